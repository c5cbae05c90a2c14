package co.uk.MiteVel.Models.Meme;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a meme, stored in the meme document under comments.{id}.
 */
@Keep
public class Comment implements Serializable {
    public String id;
    public String userId;
    public String username;
    public String comment;
    public Date date;
    public int likes;
    public boolean premium;
    public String picUri;

    public Comment() {

    }

    /**
     * A new comment; its id is made from the author and the time, so that it is unique within the meme.
     */
    public Comment(String userId, String username, String comment, Date date, int likes, boolean premium, String picUri) {
        this.userId = userId;
        this.username = username;
        this.comment = comment;
        this.date = date;
        this.likes = likes;
        this.premium = premium;
        this.picUri = picUri;
        this.id = userId + date.getTime();
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getComment() {
        return comment;
    }

    public Date getDate() {
        return date;
    }

    public int getLikes() {
        return likes;
    }

    public boolean isPremium() {
        return premium;
    }

    public String getPicUri() {
        return picUri;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }
}
