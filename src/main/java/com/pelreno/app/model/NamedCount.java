/*
 * Holds a name and an integer count, both set in the constructor and exposed only through getters.
 */
package com.pelreno.app.model;

public class NamedCount {
    private String name="";
    private int count;
    public NamedCount(int count,String name,String time){
        this.count=count;
        this.name=name;
    }


    public String getName() {
        return name;
    }

    public int getCount(){
        return count;
    }
}
