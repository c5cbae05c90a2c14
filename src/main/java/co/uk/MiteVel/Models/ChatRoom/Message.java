/*
 * Holds one chat message as plain data, filled either by the full constructor or field by field
 * after the empty one, and read back through getters that return the fields unchanged.
 */
package co.uk.MiteVel.Models.ChatRoom;

import androidx.annotation.Keep;

import java.util.Date;

/**
 * A message in the chat room, stored in chat-room/sv/chat.
 */
@Keep
public class Message {
    public String userId;
    public String username;
    public String body;
    public Date date;
    public boolean premium;
    public String picUri;

    public Message() {

    }

    public Message(String userId, String username, String body, Date date, boolean premium, String picUri) {
        this.userId = userId;
        this.username = username;
        this.body = body;
        this.date = date;
        this.premium = premium;
        this.picUri = picUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getBody() {
        return body;
    }

    public Date getDate() {
        return date;
    }

    public boolean getPremium() {
        return premium;
    }

    public String getPicUri() {
        return picUri;
    }
}
