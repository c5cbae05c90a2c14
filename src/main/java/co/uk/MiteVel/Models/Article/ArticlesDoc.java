/*
 * Wrapper around a single list of ArticleBase items, exposed through a getter and a setter.
 */
package co.uk.MiteVel.Models.Article;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ArticlesDoc {
    public List<ArticleBase> list;

    public List<ArticleBase> getList() {
        return list;
    }

    public void setList(List<ArticleBase> list) {
        this.list = list;
    }
}
