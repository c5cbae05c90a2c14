/*
 * Callbacks the article adapters use to report a tapped article's id and title.
 */
package app.article.list;

public interface ArticleListener {
    void onArticleClick(String id, String title);
    void setTitle(String id);
}
