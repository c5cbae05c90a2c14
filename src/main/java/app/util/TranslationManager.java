package app.util;

import android.content.Context;

import app.words.Language;

import e.c.b.c.p.l_2;
import e.c.f.e0.b.b.a_2;
import e.c.f.e0.b.d.b_2;
import e.c.f.e0.b.d.c_2;
import e.c.f.e0.b.d.d_2;

import java.util.Set;

public class TranslationManager {
    public static c_2 wordTranslator;
    public static c_2 phraseTranslator;

    public static a_2 dictionary;

    public static void initTranslators(int langID) {

        String unstripped = getLanguageCode();
        Integer code = e.c.f.e0.b.d.a_2.c(unstripped);
        int cloudCode = code == null ? 13 : code;

        e.c.f.e0.b.a_2 instance = e.c.f.e0.b.a_2.a();
        d_2.a_2 wordOpts = new d_2.a_2();
        wordOpts.b(langID);
        wordOpts.c(cloudCode);

        wordTranslator = instance.d(wordOpts.a());

        d_2.a_2 phraseOpts = new d_2.a_2();
        phraseOpts.b(cloudCode);
        phraseOpts.c(langID);

        phraseTranslator = instance.d(phraseOpts.a());
        e.c.f.e0.b.b.b_2.a_2 lid = new e.c.f.e0.b.b.b_2.a_2();
        lid.b(0.1f);
        dictionary = instance.c(lid.a());
    }

    public static void downloadTranslations(Context context, Language target, boolean force) {

        Integer code = e.c.f.e0.b.d.a_2.c(getLanguageCode());
        int cloudCode = code == null ? 13 : code;

        e.c.f.e0.b.a_2 instance = e.c.f.e0.b.a_2.a();
        d_2.a_2 wordOpts = new d_2.a_2();
        wordOpts.b(target.getLanguageId());
        wordOpts.c(cloudCode);

        wordTranslator = instance.d(wordOpts.a());

        e.c.f.e0.b.a_2 phraseInstance = e.c.f.e0.b.a_2.a();
        d_2.a_2 phraseOpts = new d_2.a_2();
        phraseOpts.b(cloudCode);
        phraseOpts.c(target.getLanguageId());

        phraseTranslator = phraseInstance.d(phraseOpts.a());

        c_2[] translators = { wordTranslator, phraseTranslator };

        for (c_2 translator : translators) {
            e.c.f.e0.a.c.b_2.a_2 opts;
            if (force) {
                opts = new e.c.f.e0.a.c.b_2.a_2();
                opts.b();
            } else {
                opts = new e.c.f.e0.a.c.b_2.a_2();
            }
            translator.a(opts.a())
                    .j(result -> PreferenceHelper.putPreference("TranslatedDownloaded", true, context))
                    .g(e -> PreferenceHelper.putPreference("translation_download_fail", true, context))
                    .a(() -> PreferenceHelper.putPreference("translation_download_fail", true, context));
        }
    }

    public static String getLanguageCode() {
        return "sv";
    }

    public static l_2<Set<b_2>> observeTranslators() {

        try {
            return e.c.f.e0.a.c.c_2
                    .b()
                    .a(b_2.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static a_2 getDictionary() {
        return dictionary;
    }

    public static l_2<String> translate(String input, boolean phrase) {

        c_2 translator = phrase ? phraseTranslator : wordTranslator;
        return translator.b(input);
    }
}
