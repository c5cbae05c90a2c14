/*
 * Contract for a word or phrase with primary and translated text, either official or not, plus
 * language and popularity.
 */
package app.words;

public interface Translatable {

    boolean isPhrase();
    String getPrimary(boolean official);
    String getTranslation(boolean official);
    String getLanguage();
    String getPrimarySimplified(boolean official);
    int getPopularity();
}
