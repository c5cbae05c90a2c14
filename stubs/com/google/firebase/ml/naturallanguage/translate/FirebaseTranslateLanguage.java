package com.google.firebase.ml.naturallanguage.translate;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateLanguage: the ML Kit language
 * numbers (the alphabetical order of the 59 supported BCP-47 codes, so EN = 11, SV = 48) and their codes.
 */
public class FirebaseTranslateLanguage {
    public static final int EN = 11;
    private static final List<String> CODES = Arrays.asList("af", "ar", "be", "bg", "bn", "ca", "cs", "cy", "da", "de",
            "el", "en", "eo", "es", "et", "fa", "fi", "fr", "ga", "gl", "gu", "he", "hi", "hr", "ht", "hu", "id", "is",
            "it", "ja", "ka", "kn", "ko", "lt", "lv", "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru", "sk",
            "sl", "sq", "sv", "sw", "ta", "te", "th", "tl", "tr", "uk", "ur", "vi", "zh");

    /** null for a code ML Kit cannot translate. */
    public static Integer languageForLanguageCode(String code) {
        int index = code == null ? -1 : CODES.indexOf(code);
        return index < 0 ? null : index;
    }

    public static String languageCodeForLanguage(int language) {
        return language >= 0 && language < CODES.size() ? CODES.get(language) : "";
    }
}
