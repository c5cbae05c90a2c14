/*
 * Contract for a browsable category: title, category key and two icon resource ids.
 */
package app.words;

public interface CategoryItem {

    String getTitle();
    String getDbCategoryName();
    int getDrawableId();
    int getPremiumDrawableId();

}
