/*
 * Plays Swedish text-to-speech and short sound effects through one static TextToSpeech engine and
 * one static SoundPool shared by every caller. speakText reuses the engine when it exists;
 * otherwise it builds one and speaks once initialisation succeeds, at a rate derived from the
 * stored speed. An optional callback fires when an utterance ends or fails. Sound effects need
 * loadSounds to run first and are skipped while the "soundEffects" preference is off.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import co.uk.SpeedSwedish.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.data.repository.WordEntry;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

//This class handles all audio/tts functionality in the app
public class SpeechHelper {
    /**
     * Created lazily by initTextToSpeech or speakText, and set back to null only by
     * releaseTextToSpeech after a successful shutdown.
     */
    public static android.speech.tts.TextToSpeech textToSpeech;
    public static SoundPool soundPool;
    /**
     * Sample ids returned by SoundPool.load; they are valid only for the pool created in the same
     * loadSounds call.
     */
    public static int correctSoundId, tadaSoundId, sadSoundId;


    public interface SpeechCallback {
        void onComplete();
    }

    /**
     * Shuts the engine down only while a network connection is active. When offline or with no
     * engine, it leaves the field as it is, so later speech reuses the engine. If stop or shutdown
     * throws, the exception is reported and the field stays set.
     */
    public static void releaseTextToSpeech(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (textToSpeech != null && isConnected) {
            try {
                textToSpeech.stop();
                textToSpeech.shutdown();
                textToSpeech = null;
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    /**
     * Turns the stored speed step into a rate by dividing by 4: the default 4 gives 1.0, 2 gives
     * 0.5 and 6 gives 1.5. Step 0 would give 0, so it is raised to 0.25.
     */
    public static float getSpeechRate(Context c) {
        SharedPreferences preferences = PreferenceHelper.getPreferences(c);
        int speed = preferences.getInt("speechSpeed", 4);

        float val;

        if (speed == 0) {
            val = 0.25f;
        } else {
            val = (float) speed / 4;

        }

        return val;
    }

    /**
     * Does nothing when an engine already exists. Initialisation finishes asynchronously: on
     * success the callback sets the Swedish locale, otherwise it logs a "TTS_fail" analytics
     * event. The null check skips setup if a release cleared the field before initialisation
     * finished.
     */
    public static void initTextToSpeech(Context context){
        if(textToSpeech != null){
            return;
        }

        textToSpeech = new android.speech.tts.TextToSpeech(context.getApplicationContext(), status -> {
            if (status == android.speech.tts.TextToSpeech.SUCCESS && textToSpeech != null) {
                textToSpeech.setLanguage(new Locale("sv"));
            } else {
                //crash analytics
                FirebaseAnalytics.getInstance(context).logEvent("TTS_fail", null);
            }
        });
    }

    /**
     * The fast path stops any current utterance, then speaks with QUEUE_FLUSH so the new text
     * replaces anything queued, using the text itself as the utterance id. slow forces a rate of
     * 0.5 whatever the stored speed. With no engine, or when the fast path throws
     * IllegalArgumentException, a new engine is built and the same steps run in its init callback.
     */
    public static void speakText(Context context, String text, boolean slow, SpeechCallback listener) {
        try {
            if (textToSpeech != null) {
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }
                float speechRate = slow ? 0.5f : getSpeechRate(context);
                textToSpeech.setSpeechRate(speechRate);
                textToSpeech.speak(text, android.speech.tts.TextToSpeech.QUEUE_FLUSH, null, text);

                // Setting the listener after each speak ties the callback to the latest caller, so
                // an earlier caller's listener is replaced.
                setUtteranceListener(textToSpeech, listener);
                return;
            }
        } catch (IllegalArgumentException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        textToSpeech = new android.speech.tts.TextToSpeech(context.getApplicationContext(), status -> {
            if (status == android.speech.tts.TextToSpeech.SUCCESS && textToSpeech != null) {
                textToSpeech.setLanguage(new Locale("sv"));
                float speechRate = slow ? 0.5f : getSpeechRate(context);
                textToSpeech.setSpeechRate(speechRate);
                textToSpeech.speak(text, android.speech.tts.TextToSpeech.QUEUE_FLUSH, null, text);

                setUtteranceListener(textToSpeech, listener);
            } else {
                //crash analytics
                FirebaseAnalytics.getInstance(context).logEvent("TTS_fail", null);
            }
        });
    }

    /**
     * Speaks the entry's word at the stored rate with no callback, which also clears any listener
     * left over from an earlier call.
     */
    public static void speakWord(Context context, WordEntry word) {
        speakText(context, word.getWord(), false, null);
    }

    public static void setUtteranceListener(android.speech.tts.TextToSpeech speaker, SpeechCallback listener) {
        Log.d("AppLog", "setListenerOnSpeaker: listener: " + listener);
        // The engine is shared, so the old listener must be cleared here; otherwise a previous
        // caller's callback would fire for this utterance.
        if (listener == null) {

            speaker.setOnUtteranceProgressListener(null);
            return;
        }

        speaker.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                Log.d("AppLog", "onStart: s: " + s);
            }

            // onDone and onError both report completion, so callers waiting on the callback
            // continue even when speech fails.
            @Override
            public void onDone(String s) {
                Log.d("AppLog", "onDone: s: " + s + " listener: " + listener);
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onError(String s) {
                Log.d("AppLog", "onError: s: " + s);
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    /**
     * Initializes sound pool for loading audio files for sound effects
     *
     * @param context Activity's context
     */
    public static void loadSounds(Context context) {
        //Initializes SoundPool
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // At most two effects play at once. Each call replaces the pool and the ids below, and
        // loading finishes asynchronously, so a play call made before loading ends may be silent.
        soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(audioAttributes).build();

        //Loads sound files into resources via soundpool
        correctSoundId = soundPool.load(context, R.raw.correct_ding, 1);
        tadaSoundId = soundPool.load(context, R.raw.tada_ding, 1);
        sadSoundId = soundPool.load(context, R.raw.sad_trombone, 1);
    }

    /**
     * Applies tune to UI if user has not disabled it.
     *
     * @param context Any Activity's context.
     */
    public static void playCorrectSound(Context context) {
        SharedPreferences preferences = PreferenceHelper.getPreferences(context);

        if (preferences.getBoolean("soundEffects", true) && soundPool != null) {
            // Plays at 0.2 volume on both channels, priority 1, no loop and normal speed;
            // "soundEffects" counts as on when never set. The tada and sad methods follow the same
            // pattern.
            soundPool.play(correctSoundId, 0.2f, 0.2f, 1, 0, 1);
        }
    }

    /**
     * Applies tune to UI if user has not disabled it
     *
     * @param context Any Activity's context.
     */
    public static void playTadaSound(Context context) {
        SharedPreferences preferences = PreferenceHelper.getPreferences(context);

        if (preferences.getBoolean("soundEffects", true) && soundPool != null) {
            soundPool.play(tadaSoundId, 0.2f, 0.2f, 1, 0, 1);
        }
    }

    /**
     * Applies tune to UI if user has not disabled it
     *
     * @param context Any Activity's context.
     */
    public static void playSadSound(Context context) {
        SharedPreferences preferences = PreferenceHelper.getPreferences(context);

        if (preferences.getBoolean("soundEffects", true) && soundPool != null) {
            soundPool.play(sadSoundId, 0.2f, 0.2f, 1, 0, 1);
        }
    }

    /**
     * Stops only the current utterance; the engine stays alive for reuse.
     */
    public static void stopSpeaking() {
        if (textToSpeech != null && textToSpeech.isSpeaking()) {
            textToSpeech.stop();
        }
    }

    /**
     * This method and the ones below are plain aliases that pass their arguments unchanged to the
     * init, release and speakText methods above.
     */
    public static void init(Context context) {
        initTextToSpeech(context);
    }

    public static void release(Context context) {
        releaseTextToSpeech(context);
    }

    public static void speak(Context context, String text, boolean slow, SpeechCallback listener) {
        speakText(context, text, slow, listener);
    }

    public static void speakPhrase(Context context, String phrase, boolean slow, SpeechCallback listener) {
        speakText(context, phrase, slow, listener);
    }

    public static void speakWords(Context context, String words, boolean slow, SpeechCallback listener) {
        speakText(context, words, slow, listener);
    }

    public static void speakWord(Context context, String word, boolean slow, SpeechCallback listener) {
        speakText(context, word, slow, listener);
    }
}
