/*
 * Immutable record of one comment, carrying the answered comment's text and author so a row can
 * quote it without looking that comment up.
 */
package com.pelreno.app.model;

/**
 * One comment on a symbol. replyId is the id of the comment it answers ("" when it answers none),
 * replyMessage and replyName that comment's text and author.
 */
public class CommentItem {
    private String id="";
    private String name="";
    private String message="";
    private String imageUrl="";
    private String time="";
    private String replyId="";
    private String replyMessage="";
    private String replyName="";
    /**
     * The three reply values are stored independently; nothing here checks that they agree with
     * each other or with replyId being empty.
     */
    public CommentItem(String id,String name,String message,String imageUrl,String time,String replyId,String replyMessage,String replyName){
        this.id=id;
        this.name=name;
        this.message=message;
        this.imageUrl=imageUrl;
        this.time=time;
        this.replyId=replyId;
        this.replyMessage=replyMessage;
        this.replyName=replyName;
    }

    /**
     * The value that other comments' replyId refers to.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTime() {
        return time;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public String getReplyName() {
        return replyName;
    }
}
