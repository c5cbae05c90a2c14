/*
 * Article model that extends ArticleBase with an author, content, publication and web link. It
 * also has a static helper that sorts a flat list of ArticleBase items into ArticleGroup buckets
 * by category. groupIntoCategories builds each group, has it compute its average age through
 * calculatePublishDate, and then orders the groups by that value. The other members are plain
 * accessors.
 */
package co.uk.MiteVel.Models.Article;

import android.util.Log;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class Article extends ArticleBase {
    public String author;
    public String content;
    public String publication;
    public String webUrl;

    public Article() {

    }

    public Article(String id, String title, String descr, String imageUrl, Date date, String author, String content, String publication, String webUrl, int popularity) {
        super(id, title, descr, imageUrl, date, popularity);
        this.author = author;
        this.content = content;
        this.publication = publication;
        this.webUrl = webUrl;
    }

    /**
     * Returns null for null input and an empty list for empty input. Articles whose getCategory
     * values are equal share one group and keep their input order inside it. A null category is a
     * valid HashMap key, so it forms its own group.
     */
    public static List<ArticleGroup> groupIntoCategories(List<ArticleBase> articles) {
        if (articles == null) {
            return null;
        }

        Map<String, ArticleGroup> groupMap = new HashMap<>();
        List<ArticleGroup> articleGroups = new ArrayList<>();

        for (ArticleBase a : articles) {
            ArticleGroup group = groupMap.get(a.getCategory());

            if (group != null) {
                group.getArticlePreviews().add(a);
            } else {
                List<ArticleBase> previews = new ArrayList<>();
                previews.add(a);
                groupMap.put(a.getCategory(), new ArticleGroup(previews, a.getCategory()));
            }
        }

        // calculatePublishDate has to run before the sort, because the comparator reads the value
        // it sets; without it every group would hold 0 and compare as equal.
        for (Map.Entry<String, ArticleGroup> entry : groupMap.entrySet()) {
            ArticleGroup group = entry.getValue();
            group.calculatePublishDate();

            articleGroups.add(group);
        }

        // Sorts ascending by mean age in seconds, so the group with the most recent articles comes
        // first; sortValue is used only in the log line.
        Collections.sort(articleGroups, (o1, o2) -> {
            Long sortValue = o1.getAveragePublicationDate() - o2.getAveragePublicationDate();
            Log.d("kesD", "groupIntoCategories: sort value: " + sortValue.intValue());
            return Long.compare(o1.getAveragePublicationDate(), o2.getAveragePublicationDate());
        });
        return articleGroups;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getPublication() {
        return publication;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPublication(String publication) {
        this.publication = publication;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
