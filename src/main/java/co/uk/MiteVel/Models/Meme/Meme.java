/*
 * A serializable model of a meme that a mapper can fill field by field through the no-arg
 * constructor and setters. It carries tags, languages, per-language word strings, a like counter,
 * a date, a report count and comments keyed by string. Callers read the words for a language by
 * scanning the words list for a matching code. The comments map is flattened into a fresh list on
 * request.
 */
package co.uk.MiteVel.Models.Meme;

import android.content.Context;

import androidx.annotation.Keep;

import app.words.Language;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class Meme implements Serializable {
    /**
     * Three int codes 0, 1 and -1; changeLikes below takes a boolean rather than one of these.
     */
    public static final int NEUTRAL = 0;
    public static final int MORE = 1;
    public static final int LESS = -1;
    public String id;
    public List<String> tags;
    public List<String> langs;
    public List<WordsAndLang> words;
    public String format;
    public int likes;
    public Date date;
    public Map<String, Comment> comments;
    public int reportedCount;
    /**
     * A template with three %s slots for String.format; it is a mutable static, so every instance
     * shares one value.
     */
    public static String url = "https://storage.googleapis.com/example-bucket/memes/%s/%s.%s";

    public Meme() {

    }

    /**
     * The count has no bounds and can go below zero: 0 with more=false gives -1.
     */
    public void changeLikes(boolean more) {
        likes = more ? likes + 1 : likes - 1;
    }

    /**
     * Builds a new list of the map's values on each call, and an empty one when comments is null;
     * edits to the list never reach the map, and the order follows the map's iteration order.
     */
    public List<Comment> getCommentList() {
        if (comments == null) {
            return new ArrayList<>();
        }

        List<Comment> commentList = new ArrayList<>();

        for (Map.Entry<String, Comment> entry : comments.entrySet()) {
            commentList.add(entry.getValue());
        }
        return commentList;
    }

    /**
     * Unlike getCommentList, this stores the new empty map, so callers can put entries into it and
     * see them kept on the meme.
     */
    public Map<String, Comment> getComments() {
        if (comments == null) {
            comments = new HashMap<>();
        }
        return comments;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Looks up the code from Language.getSavedLanguage and returns the words of the first entry
     * whose lang equals it, or null if none match; words and each entry's lang must be non-null
     * here.
     */
    public String getDefWords(Context context) {
        String savedLang = Language.getSavedLanguage(context).getCode();

        for (WordsAndLang word : words) {
            if (word.getLang().equals(savedLang)) {
                return word.getWords();
            }
        }
        return null;
    }

    /**
     * The default "jpeg" is written back to the field, so later reads and serialization see it
     * too.
     */
    public String getFormat() {
        if (format == null) {
            format = "jpeg";
        }
        return format;
    }

    public String getId() {
        return id;
    }

    public List<String> getLangs() {
        return langs;
    }

    public int getLikes() {
        return likes;
    }

    public int getReportedCount() {
        return reportedCount;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * The same scan as getDefWords but against the fixed code "sv", with no Context needed.
     */
    public String getTargetWords() {
        for (WordsAndLang word : words) {
            if (word.getLang().equals("sv")) {
                return word.getWords();
            }
        }
        return null;
    }

    public List<WordsAndLang> getWords() {
        return words;
    }

    public void setComments(Map<String, Comment> comments) {
        this.comments = comments;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLangs(List<String> langs) {
        this.langs = langs;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setReportedCount(int reportedCount) {
        this.reportedCount = reportedCount;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setWords(List<WordsAndLang> words) {
        this.words = words;
    }
}
