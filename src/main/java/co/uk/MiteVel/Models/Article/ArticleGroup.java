/*
 * Holds one category's articles and averagePublicationDate, which is the mean age of those
 * articles in seconds, measured when calculatePublishDate runs. The value stays 0 until that
 * method is called on a non-empty list. Because a larger value means older articles, sorting
 * ascending puts fresher groups first.
 */
package co.uk.MiteVel.Models.Article;

import android.util.Log;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ArticleGroup {
    public List<ArticleBase> articlePreviews;
    public String categoryName;
    public long averagePublicationDate;

    public ArticleGroup() {
    }

    public ArticleGroup(List<ArticleBase> articles) {
        this.articlePreviews = articles;
    }

    public ArticleGroup(List<ArticleBase> articles, String categoryName) {
        this.articlePreviews = articles;
        this.categoryName = categoryName;
    }

    public List<ArticleBase> getArticlePreviews() {
        return articlePreviews;
    }

    /**
     * Sums "now minus article date" in milliseconds, converts the total to seconds, then
     * integer-divides by the count. For example, ages of 10 s and 30 s give 40000 ms, then 40 s,
     * then an average of 20. A null or empty list leaves the previous value unchanged.
     */
    public void calculatePublishDate() {
        if (articlePreviews != null && articlePreviews.size() > 0) {
            long sumOfTimes = 0;

            for (ArticleBase a : articlePreviews) {
                long currentTime = System.currentTimeMillis();

                sumOfTimes += (currentTime - a.getDate().getTime());
            }

            Log.d("kesD", "ArticleGroup: total: " + sumOfTimes);
            sumOfTimes = sumOfTimes / 1000;
            setAveragePublicationDate(sumOfTimes / articlePreviews.size());
        }
    }

    public long getAveragePublicationDate() {
        return averagePublicationDate;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setArticlePreviews(List<ArticleBase> articlePreviews) {
        this.articlePreviews = articlePreviews;
    }

    public void setAveragePublicationDate(long averagePublicationDate) {
        Log.d("kesD", "setAveragePublicationDate: " + averagePublicationDate);
        this.averagePublicationDate = averagePublicationDate;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
