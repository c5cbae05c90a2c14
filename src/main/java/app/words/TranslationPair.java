/*
 * Holds a primary text and its translation, capitalising the first character of each when set
 * through the setters.
 */
package app.words;

public class TranslationPair {

    public String primary;
    public String translation;

    public String getPrimary() {
        return primary;
    }

    public String getTranslation() {
        return translation;
    }

    /**
     * Needs a non-empty string: "hej" is stored as "Hej", an empty string makes substring throw,
     * and null throws NullPointerException. Assigning the public fields directly skips the
     * capitalisation.
     */
    public void setPrimary(String primary) {
        this.primary = primary.substring(0, 1).toUpperCase() + primary.substring(1);
    }

    public void setTranslation(String translation) {
        this.translation = translation.substring(0, 1).toUpperCase() + translation.substring(1);
    }

    @Override
    public String toString() {
        return "TranslationPair{" +
                "primary='" + primary + '\'' +
                ", translation='" + translation + '\'' +
                '}';
    }
}
