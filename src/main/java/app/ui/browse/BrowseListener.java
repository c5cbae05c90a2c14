/*
 * Callback that the category and list grids use to open a browse screen.
 */
package app.ui.browse;

public interface BrowseListener
{
    void openBrowse(String title, String categoryName, int drawableId);
}
