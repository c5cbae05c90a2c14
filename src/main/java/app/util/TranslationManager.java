/*
 * Builds two Firebase ML translators running in opposite directions between a caller-given
 * language id and the language from getLanguageCode, plus a language identifier. All three are
 * kept in static fields that translate and getLanguageIdentifier read. initTranslators, or
 * setLanguage which wraps it, must run before translate, since the translators stay null until
 * then. downloadTranslations rebuilds the same pair from a Language and starts model downloads,
 * recording each outcome as a preference flag. getDownloadedModels asks the model manager which
 * translate models are already on the device.
 */
package app.util;

import android.content.Context;

import app.words.Language;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.naturallanguage.languageid.FirebaseLanguageIdentification;
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateRemoteModel;
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslator;
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslatorOptions;

import java.util.Set;

public class TranslationManager {
    public static FirebaseTranslator wordTranslator;
    public static FirebaseTranslator phraseTranslator;

    public static FirebaseLanguageIdentification dictionary;

    public static void initTranslators(int langID) {

        String unstripped = getLanguageCode();
        Integer code = com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateLanguage.languageForLanguageCode(unstripped);
        // A code the translate library does not know falls back to the fixed id 13.
        int cloudCode = code == null ? 13 : code;

        com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage instance = com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage.getInstance();
        FirebaseTranslatorOptions.Builder wordOpts = new FirebaseTranslatorOptions.Builder();
        // The word translator goes from langID into cloudCode; the phrase translator built below
        // runs the other way.
        wordOpts.setSourceLanguage(langID);
        wordOpts.setTargetLanguage(cloudCode);

        wordTranslator = instance.getTranslator(wordOpts.build());

        FirebaseTranslatorOptions.Builder phraseOpts = new FirebaseTranslatorOptions.Builder();
        phraseOpts.setSourceLanguage(cloudCode);
        phraseOpts.setTargetLanguage(langID);

        phraseTranslator = instance.getTranslator(phraseOpts.build());
        com.google.firebase.ml.naturallanguage.languageid.FirebaseLanguageIdentificationOptions.Builder lid = new com.google.firebase.ml.naturallanguage.languageid.FirebaseLanguageIdentificationOptions.Builder();
        // With a 0.1 confidence threshold, only guesses below that confidence are dropped.
        lid.setConfidenceThreshold(0.1f);
        dictionary = instance.getLanguageIdentification(lid.build());
    }

    public static void downloadTranslations(Context context, Language target, boolean force) {

        Integer code = com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateLanguage.languageForLanguageCode(getLanguageCode());
        // Same fallback as initTranslators, so both methods build identical directions for the
        // same language id.
        int cloudCode = code == null ? 13 : code;

        com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage instance = com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage.getInstance();
        FirebaseTranslatorOptions.Builder wordOpts = new FirebaseTranslatorOptions.Builder();
        wordOpts.setSourceLanguage(target.getLanguageId());
        wordOpts.setTargetLanguage(cloudCode);

        wordTranslator = instance.getTranslator(wordOpts.build());

        com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage phraseInstance = com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage.getInstance();
        FirebaseTranslatorOptions.Builder phraseOpts = new FirebaseTranslatorOptions.Builder();
        phraseOpts.setSourceLanguage(cloudCode);
        phraseOpts.setTargetLanguage(target.getLanguageId());

        phraseTranslator = phraseInstance.getTranslator(phraseOpts.build());

        // Both translators go through the same download step, each with its own listeners.
        FirebaseTranslator[] translators = { wordTranslator, phraseTranslator };

        for (FirebaseTranslator translator : translators) {
            com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions.Builder opts;
            // force only adds a Wi-Fi requirement; otherwise the default conditions allow any
            // network.
            if (force) {
                opts = new com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions.Builder();
                opts.requireWifi();
            } else {
                opts = new com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions.Builder();
            }
            // Each translator reports separately, so one success and one failure leave both flags
            // set; nothing here clears them.
            translator.downloadModelIfNeeded(opts.build())
                    .addOnSuccessListener(result -> PreferenceHelper.putPreference("TranslatedDownloaded", true, context))
                    .addOnFailureListener(e -> PreferenceHelper.putPreference("translation_download_fail", true, context))
                    .addOnCanceledListener(() -> PreferenceHelper.putPreference("translation_download_fail", true, context));
        }
    }

    public static String getLanguageCode() {
        // Fixed code used as cloudCode by both setup methods and returned by
        // getTargetLanguageCode.
        return "sv";
    }

    public static Task<Set<FirebaseTranslateRemoteModel>> getDownloadedModels() {

        try {
            return com.google.firebase.ml.common.modeldownload.FirebaseModelManager
                    .getInstance()
                    .getDownloadedModels(FirebaseTranslateRemoteModel.class);
        } catch (Exception e) {
            // Any exception yields null, so callers must check for null before adding listeners.
            return null;
        }
    }

    public static FirebaseLanguageIdentification getLanguageIdentifier() {
        return dictionary;
    }

    public static Task<String> translate(String input, boolean phrase) {

        // phrase selects the cloudCode-to-langID direction; otherwise the langID-to-cloudCode
        // translator is used.
        FirebaseTranslator translator = phrase ? phraseTranslator : wordTranslator;
        return translator.translate(input);
    }

    public static void setLanguage(int langID) {
        initTranslators(langID);
    }

    public static void downloadModels(Context context, Language target, boolean force) {
        downloadTranslations(context, target, force);
    }

    public static String getTargetLanguageCode() {
        return getLanguageCode();
    }
}
