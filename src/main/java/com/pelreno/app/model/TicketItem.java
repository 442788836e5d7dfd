/*
 * Holds one ticket, or one message inside a ticket, as display strings; the same fields serve
 * both.
 */
package com.pelreno.app.model;

/**
 * One ticket or one message of a ticket. sender is the writer's user name ("Admin" for support);
 * state is the record's state and stateOpen "T" while the ticket is open, "F" once closed. The
 * child id is passed but not kept: nothing reads it.
 */
public class TicketItem {
    private String id="";
    private String sender="";
    private String title="";
    private String description="";
    private String date="";
    private String state="";
    private String stateOpen="";
    /**
     * Seven of the eight arguments are kept; childId, the seventh, is dropped, so stateOpen is the
     * last argument.
     */
    public TicketItem(String id,String sender,String title,String description,String date,String state,String childId,String stateOpen){
        this.id=id;
        this.sender=sender;
        this.title=title;
        this.description=description;
        this.date=date;
        this.state=state;
        this.stateOpen=stateOpen;
    }

    /**
     * The ticket's id as given; every getter returns exactly what the constructor received.
     */
    public String getId() {
        return id;
    }

    public String getSender() {
        return sender;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getState() {
        return state;
    }

    public String getStateOpen() {
        return stateOpen;
    }
}
