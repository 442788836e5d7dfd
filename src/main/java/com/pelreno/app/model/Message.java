/*
 * Immutable holder for one message's three display strings.
 */
package com.pelreno.app.model;

/**
 * One message: its title (mail), text (content) and date (time). The id is passed but not kept:
 * nothing reads it.
 */
public class Message {
    private String mail="";
    private String content="";
    private String time="";
    /**
     * The leading id is discarded, so two messages with equal text cannot be told apart here.
     */
    public Message(String id,String mail,String content,String time){
        this.mail=mail;
        this.content=content;
        this.time=time;
    }

    public String getMail() {
        return mail;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
