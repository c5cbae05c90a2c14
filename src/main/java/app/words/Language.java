/*
 * Defines the supported languages and resolves the user's saved choice. getLanguages builds one
 * static list on first use, with English first and then thirteen learnable languages. findById
 * searches that list by numeric id, and getSavedLanguage reads the stored id from preferences and
 * looks it up. Ids are fixed identifiers, not list positions.
 */
package app.words;

import android.content.Context;
import android.graphics.drawable.Drawable;

import co.uk.SpeedSwedish.R;

import app.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class Language {

    public String name;
    public String code;
    public Drawable flag;
    /**
     * False only for the English entry; every other entry is built with true.
     */
    public boolean learnable;
    public int languageId;

    /**
     * Lazily filled cache shared by all callers; once built, it keeps the strings and drawables
     * resolved from the first context passed in.
     */
    public static List<Language> languages;

    public Language(String name, String code, Drawable flag, boolean learnable, int languageId) {
        this.name = name;
        this.code = code;
        this.flag = flag;
        this.learnable = learnable;
        this.languageId = languageId;
    }

    public static Language getSavedLanguage(Context context) {
        // The default 11 is the English entry's id, so a missing preference resolves to English.
        int languageId = PreferenceHelper.getPreferences(context).getInt("languageChoice", 11);
        return Language.findById(languageId, context);
    }

    public static Language get(Context context) {return getSavedLanguage(context); }

    public static Language findById(int id, Context context) {

        // Linear search: for example, id 48 matches the Swedish entry, which sits at index 7 once
        // English has been inserted at index 0.
        for (Language lang : Language.getLanguages(context)) {
            if (lang.getLanguageId() == id) {
                return lang;
            }
        }

        // Returns null for an unknown id, so getSavedLanguage also returns null when the stored id
        // matches no entry.
        return null;
    }

    public static List<Language> getLanguages(final Context context) {
        if (languages != null) {
            return languages;
        } else {

            // Double-brace initialisation creates an anonymous ArrayList subclass whose
            // initialiser block adds the entries in this order.
            languages = new ArrayList<Language>() {{

                add(new Language(context.getString(R.string.french), "fr", context.getDrawable(R.drawable.ic_france), true, 17));
                add(new Language(context.getString(R.string.italian), "it", context.getDrawable(R.drawable.ic_italy), true, 28));
                add(new Language(context.getString(R.string.german), "de", context.getDrawable(R.drawable.ic_germany), true, 9));
                add(new Language(context.getString(R.string.dutch), "nl", context.getDrawable(R.drawable.ic_netherlands), true, 39));
                add(new Language(context.getString(R.string.portuguese), "pt", context.getDrawable(R.drawable.ic_portugal), true, 42));
                add(new Language(context.getString(R.string.polish), "pl", context.getDrawable(R.drawable.ic_poland), true, 41));
                add(new Language(context.getString(R.string.swedish), "sv", context.getDrawable(R.drawable.ic_sweden), true, 48));
                add(new Language(context.getString(R.string.lithuanian), "lt", context.getDrawable(R.drawable.ic_lithuania), true, 33));
                add(new Language(context.getString(R.string.icelandic), "is", context.getDrawable(R.drawable.ic_iceland), true, 27));
                add(new Language(context.getString(R.string.danish), "da", context.getDrawable(R.drawable.ic_denmark), true, 8));
                add(new Language(context.getString(R.string.hindi), "hi", context.getDrawable(R.drawable.ic_india), true, 22));
                add(new Language(context.getString(R.string.malay), "ms", context.getDrawable(R.drawable.ic_malasya), true, 37));
                add(new Language(context.getString(R.string.thai), "th", context.getDrawable(R.drawable.ic_thailand), true, 52));
            }};

            // Add English to list (select flag based on user zone)
            if (TimeZone.getDefault() != null && TimeZone.getDefault().getID().equals("Europe/London")) {
                languages.add(0, new Language(context.getString(R.string.english), "en", context.getDrawable(R.drawable.ic_united_kingdom), false, 11));
            } else {
                languages.add(0, new Language(context.getString(R.string.english), "en", context.getDrawable(R.drawable.ic_usa), false, 11));
            }
        }
        return languages;
    }

    public int getLanguageId() {
        return languageId;
    }

    public Drawable getFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isLearnable() {
        return learnable;
    }
}
