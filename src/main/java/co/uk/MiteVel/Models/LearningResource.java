/*
 * Plain serializable bean describing a learning resource. It holds an id, link, title, body text,
 * thumbnail, language list, instaUsername, start and end dates, and visible and pending flags.
 * Every field is public and also has a getter and setter that read or write it directly, with no
 * checks, copies or defaults. Any field may be null until it is set.
 */
package co.uk.MiteVel.Models;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unused")
@Keep
public class LearningResource implements Serializable {
    public String id;
    public String link;
    public String instaUsername;
    public Date start;
    public Date end;
    /**
     * The list is stored by reference. setLangs keeps the caller's list and getLangs hands it
     * back, so a change made through either reference shows in this object; the Date fields behave
     * the same way.
     */
    public List<String> langs;
    public String body;
    public String thumbnail;
    public String title;
    public boolean visible;
    public boolean pending;

    /**
     * The empty public constructor allows an instance to be created first and filled later through
     * the setters or the public fields.
     */
    public LearningResource() {
    }

    public String getBody() {
        return body;
    }

    public Date getEnd() {
        return end;
    }

    public String getId() {
        return id;
    }

    public String getInstaUsername() {
        return instaUsername;
    }

    public List<String> getLangs() {
        return langs;
    }

    public String getLink() {
        return link;
    }

    public Date getStart() {
        return start;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInstaUsername(String instaUsername) {
        this.instaUsername = instaUsername;
    }

    public void setLangs(List<String> langs) {
        this.langs = langs;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
