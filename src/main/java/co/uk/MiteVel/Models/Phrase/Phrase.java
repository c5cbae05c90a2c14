/*
 * A reviewable, translatable, favouriteable phrase holding a def/es text pair, optional fillers
 * for phrases with a "…" blank, a confidence score and a dd/MM/yyyy last-tested string.
 * getFillerNum drives filler rotation through randIndex, and getPractisePair, getDefPhraseFilled
 * and getEsPhraseFilled each advance it by calling it. The static highlightWords looks up each
 * word of a text through a WordViewModel and makes the found ones tappable. validateCustomPhrase
 * checks user-typed text and shows an alert on failure.
 */
package co.uk.MiteVel.Models.Phrase;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.uk.MiteVel.Models.Word.Word;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.words.Favouriteable;
import app.words.Reviewable;
import app.words.Translatable;
import app.words.TranslationPair;
import app.words.repository.WordCallback;
import app.data.repository.WordViewModel;
import app.util.AppUtils;
import app.util.UiUtils;
import app.util.WordActionFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@Keep
public class Phrase implements Reviewable, Translatable, Favouriteable, Serializable {
    public String id;
    public String defPhrase;
    public String esPhrase;
    public int relevance;
    public List<Filler> fillers;
    public List<String> category;
    public String lastTested;
    public int userConfidence;
    public List<String> favouriteGroup;
    /**
     * -1 means no filler has been picked yet; getFillerNum replaces it with a random start and
     * then steps it on each call.
     */
    public int randIndex = -1;

    public Phrase() {
    }

    /**
     * Only this constructor turns "#" into "…" in both phrases, which is what getFillerNum looks
     * for; null phrase arguments throw here.
     */
    public Phrase(String id, String defPhrase, String esPhrase, int relevance, List<Filler> fillers, List<String> category, String lastTested, int userConfidence, List<String> favouriteGroup) {
        this.id = id;
        this.defPhrase = defPhrase.replace("#", "…"); // ascii -> unicode
        this.esPhrase = esPhrase.replace("#", "…");
        this.relevance = relevance;
        this.fillers = fillers;
        this.category = category;
        this.lastTested = lastTested;
        this.userConfidence = userConfidence;
        this.favouriteGroup = favouriteGroup;
    }

    // accepts space separated strings
    public static List<Word> highlightWords(WordViewModel wordRepo, String targetString, boolean targetLangPri, TextView textView, FragmentManager fromFragment, FrameLayout container, WordCallback wordCallback) {
        // Without a repository the plain text is shown and null is returned, not an empty list.
        if (wordRepo == null) {
            textView.setText(targetString);
            return null;
        }

        targetString = targetString.replaceAll("\\+ ", "\n"); // sentence section divider

        // Punctuation is stripped only to build lookup tokens; spans are still placed on the
        // unstripped targetString.
        String condensedString = targetString.replaceAll("\\p{Punct}", "");
        int wcharIndex = 0;
        // Keyed by each token's start offset in the stripped string, so repeated words get
        // separate keys. HashMap iteration has no fixed order, which sets the order of foundWords
        // but not where spans go.
        Map<Integer, String> indexMap = new HashMap<>();
        List<String> arr = Arrays.asList(condensedString.split(" "));

        for (String word : arr) {
            indexMap.put(wcharIndex, word);
            // Advances by the word plus one space: for "ja tack", "ja" is at 0 and "tack" at 3.
            wcharIndex = wcharIndex + (1 + word.length());
        }

        SpannableString ss = new SpannableString(targetString);
        List<Word> foundWords = new ArrayList<>();
        List<String> wordStrs = new ArrayList<>();

        for (Map.Entry<Integer, String> item : indexMap.entrySet()) {
            // The lookup key is the lowercased token with "sv" or "def" appended, chosen by
            // targetLangPri.
            Word w = wordRepo.findWord(item.getValue().toLowerCase() + (targetLangPri ? "sv" : "def"), true);

            if (w != null) {
                // Stripping punctuation only deletes characters, so the real position is at or
                // after the stripped offset: in "Hej, du", "du" is at 4 when stripped, and indexOf
                // from 4 finds it at 5.
                int wIndex = targetString.indexOf(item.getValue(), item.getKey());

                if (wIndex == -1)
                    continue;

                // The span captures this word's w, wIndex and length, so each tap acts on its own
                // word.
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // no container: use callback
                        if (container != null || wordCallback == null) {
                            // The container path shows a WordActionFragment for the word in the
                            // given container and fades it in over 200; the other branch hands the
                            // word to wordCallback.
                            FragmentTransaction transaction = fromFragment.beginTransaction();
                            transaction.replace(container.getId(), new WordActionFragment(w));
                            transaction.commit();

                            container.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeIn).duration(200).playOn(container);
                        } else {
                            wordCallback.onWordSelected(w);
                        }

                        // reset highlighted word span
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#8a000000")), 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        // The grey span over the whole text is added first, so this span over the
                        // tapped word lies on top of it; spans keep building up on ss with each
                        // tap.
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#edbf00")), wIndex, wIndex + item.getValue().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        // The text is set again so the TextView picks up the changed spans.
                        textView.setText(ss);
                    }
                }, wIndex, wIndex + item.getValue().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                // foundWords is de-duplicated by lowercase text, so "Tack tack" yields one Word,
                // though both occurrences get a span.
                if (!wordStrs.contains(item.getValue().toLowerCase())) {
                    foundWords.add(w);
                    wordStrs.add(item.getValue().toLowerCase());
                }
            }
        }

        textView.setText(ss);
        // ClickableSpan only receives taps when the TextView has LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        return foundWords;
    }

    public static boolean validateCustomPhrase(String phrase, Activity fromActivity) {
        Pattern special_chars = Pattern.compile("(\u00a9|\u00ae|[\u2000-\u3300]|\ud83c[\ud000-\udfff]|\ud83d[\ud000-\udfff]|\ud83e|[\ud000-\udfff]|[@#$%^&*()\":{}\\]\\[|<>\u00a3_\\-+=~';/\\\\`\u00ac]|[1-9])");

        String errorTitle = "";
        String errorBody = "";

        boolean valid = false;

        if (phrase.length() < 1) {
            errorTitle = "Please type something.";
        } else if (phrase.length() > 150) {
            errorTitle = "Phrase too long";
            errorBody = "Please ensure the phrase is less than 150 characters.";
        } else if (special_chars.matcher(phrase).find()) {
            errorTitle = "Phrase contains invalid characters";
            errorBody = "Phrase can only be letters and the following punctuation: . , ! ?";
        } else {
            valid = true;
        }

        if (!valid)
            UiUtils.showErrorAlert(errorTitle, errorBody, 5000, fromActivity);

        return valid;
    }

    /**
     * Creates the list when needed and returns true only when the name was not already present.
     */
    @Override
    public boolean addFavouriteGroup(String name) {
        if (favouriteGroup == null) {
            favouriteGroup = new ArrayList<>();
        }

        if (!favouriteGroup.contains(name)) {
            favouriteGroup.add(name);
            return true;
        }
        return false;
    }

    @Override
    public String getLanguage() {
        // Always null for phrases.
        return null;
    }

    public List<String> getCategory() {
        return category;
    }

    public String getDefPhrase() {
        return defPhrase;
    }

    /**
     * getFillerNum is called as a blank test, and the call still advances randIndex; the first
     * filler's def is what is returned.
     */
    public String getDefPhraseFilled() {
        if (getFillerNum() != -1)
            return fillers.get(0).getDef();

        return defPhrase;
    }

    /**
     * Searches for the word padded with spaces and bolds from just after the leading space. When
     * there is no match, indexOf gives -1, so the span starts at 0: for "hej" it covers characters
     * 0 to 3.
     */
    public SpannableStringBuilder getDefPhraseHighlighted(String primaryWordAndLang) {
        SpannableStringBuilder SS = new SpannableStringBuilder(defPhrase);
        int startIndex = defPhrase.indexOf(" " + primaryWordAndLang + " ") + 1;
        int endIndex = startIndex + primaryWordAndLang.length();
        SS.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return SS;
    }

    public String getEsPhrase() {
        return esPhrase;
    }

    public String getEsPhraseFilled() {
        if (getFillerNum() != -1)
            return fillers.get(0).getTar();

        return esPhrase;
    }

    public SpannableStringBuilder getEsPhraseHighlighted(String primaryWordAndLang) {
        SpannableStringBuilder SS = new SpannableStringBuilder(esPhrase);
        int startIndex = esPhrase.indexOf(" " + primaryWordAndLang + " ") + 1;
        int endIndex = startIndex + primaryWordAndLang.length();
        SS.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return SS;
    }

    public List<String> getFavouriteGroup() {
        return favouriteGroup;
    }

    /**
     * Returns -1 when defPhrase has no "…". Otherwise the first call takes AppUtils.randomInt(0,
     * size - 1), and each later call steps by one and wraps at size: with 3 fillers and a start of
     * 1, calls give 1, 2, 0, 1. fillers must be non-empty whenever a blank is present.
     */
    public int getFillerNum() {
        if (defPhrase.contains("…")) {
            if (randIndex == -1) {
                randIndex = AppUtils.randomInt(0, fillers.size() - 1);
            } else {
                randIndex = randIndex + 1;

                if (randIndex == fillers.size())
                    randIndex = 0;
            }
        } else {
            return -1;
        }
        Log.d("kesD", "getRandomFillerNum: filler size: " + fillers.size() + " index 0 size: " + fillers.size() + " | rand index: " + randIndex);
        return randIndex;
    }

    public List<Filler> getFillers() {
        return fillers;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getLastTested() {
        return lastTested;
    }

    /**
     * Parses lastTested with the same pattern setLastTested(Date) writes, giving midnight in the
     * default time zone, and returns seconds since the epoch cast to int; a null lastTested gives
     * 0.
     */
    public int getLastTestedMilli() {
        if (lastTested == null)
            return 0;

        Date date = null;
        try {
            date = new SimpleDateFormat("dd/MM/yyyy").parse(lastTested);
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return (int) (date.getTime() / 1000);
    }

    public int getOrderConf() {
        // Untested phrases get -999, below any confidence reachable through increaseUserConfidence
        // and decreaseUserConfidence, which keep it within -5 to 5.
        return lastTested == null ? -999 : userConfidence;
    }

    @Override
    public int getPopularity() {
        return relevance;
    }

    /**
     * reverse swaps which side is primary. With fillers, the pair comes from the filler at the
     * index this call's getFillerNum just advanced to, so two calls can return different fillers.
     */
    public TranslationPair getPractisePair(boolean reverse) {
        TranslationPair translationPair = new TranslationPair();
        int filledValue = getFillerNum();
        String translation;

        if (filledValue == -1) {
            // set phrase (no fillers)
            translationPair.setPrimary(reverse ? esPhrase : defPhrase);
            translation = reverse ? defPhrase : esPhrase;
        } else {
            // set phrase (after pre-select filler)
            Filler f = fillers.get(filledValue);
            translationPair.setPrimary(reverse ? f.getTar() : f.getDef());
            translation = reverse ? f.getDef() : f.getTar();
        }
        translationPair.setTranslation(translation);

        return translationPair;
    }

    @Override
    public String getPrimary(boolean reverse) {
        return reverse ? esPhrase : defPhrase;
    }

    @Override
    public String getPrimarySimplified(boolean reverse) {
        return reverse ? esPhrase : defPhrase;
    }

    public int getRelevance() {
        return relevance;
    }

    @Override
    public String getTranslation(boolean reverse) {
        return reverse ? defPhrase : esPhrase;
    }

    @Override
    public int getUserConfidence() {
        return userConfidence;
    }

    /**
     * Capped at 5, so a phrase already at 5 stays there.
     */
    public void increaseUserConfidence() {
        if (userConfidence < 5) {
            userConfidence = userConfidence + 1;
        }
    }

    /**
     * Floored at -5.
     */
    public void decreaseUserConfidence() {
        if (userConfidence > -5) {
            userConfidence = userConfidence - 1;
        }
    }

    @Override
    public boolean isPhrase() {
        return true;
    }

    /**
     * When the last name is removed, the list is set back to null, and addFavouriteGroup recreates
     * it later.
     */
    public void removeFavouriteGroup(String name) {
        if (favouriteGroup == null) {
            return;
        }
        favouriteGroup.remove(name);

        if (favouriteGroup.size() == 0) {
            favouriteGroup = null;
        }
    }

    public void setCategory(List<String> category) {
        this.category = category;
    }

    /**
     * Unlike the constructor, the setters store text as given, without turning "#" into "…".
     */
    public void setDefPhrase(String defPhrase) {
        this.defPhrase = defPhrase;
    }

    public void setEsPhrase(String esPhrase) {
        this.esPhrase = esPhrase;
    }

    public void setFavouriteGroup(List<String> favouriteGroup) {
        this.favouriteGroup = favouriteGroup;
    }

    public void setFillers(List<Filler> fillers) {
        this.fillers = fillers;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastTested(String lastTested) {
        this.lastTested = lastTested;
    }

    public void setLastTested(Date date) {
        // Keeps only the day, in dd/MM/yyyy, and drops the time of day.
        this.lastTested = new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    public void setRelevance(int relevance) {
        this.relevance = relevance;
    }

    public void setUserConfidence(int userConfidence) {
        this.userConfidence = userConfidence;
    }

    @Override
    public String toString() {
        // Includes randIndex, so the output shows the current filler position.
        return "Phrase{" +
                "id='" + id + '\'' +
                ", defPhrase='" + defPhrase + '\'' +
                ", esPhrase='" + esPhrase + '\'' +
                ", relevance=" + relevance +
                ", fillers=" + fillers +
                ", category=" + category +
                ", lastTested='" + lastTested + '\'' +
                ", userConfidence=" + userConfidence +
                ", favouriteGroup=" + favouriteGroup +
                ", randIndex=" + randIndex +
                '}';
    }
}
