package co.uk.MiteVel.Models.Article;

import androidx.annotation.Keep;

import java.util.Date;

/**
 * The preview of an article, as listed in the Firestore document articles/world.
 * Article adds the content for the reader.
 */
@Keep
public class ArticleBase {
    public String id;
    public String title;
    public String descr;
    public String imageUrl;
    public String category;
    public Date date;
    public int popularity;
    public int wordCount;

    public ArticleBase() {

    }

    public ArticleBase(String id, String title, String descr, String imageUrl, Date date, int popularity) {
        this.id = id;
        this.title = title;
        this.descr = descr;
        this.imageUrl = imageUrl;
        this.date = date;
        this.popularity = popularity;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The picture shown in the article list: the article's image. */
    public String getThumbnail() {
        return imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public Date getDate() {
        return date;
    }

    public int getWordCount() {
        return wordCount;
    }
}
