/*
 * Callback reporting a selected tag's name, description and JSON.
 */
package app.util;

public interface ThreeStringListener {
    void onTagSelected(String name, String description, String json);
}
