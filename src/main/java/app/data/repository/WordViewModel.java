/*
 * Sits between screens and WordRepository: the constructor builds the repository, triggers its
 * word and phrase preloads and caches five LiveData streams that the getters return as they are.
 * queryWords and queryPhrases turn filter choices into a SQL string with bind arguments and hand
 * it to the repository's paged queries. The distractor methods combine several repository lookups
 * to build wrong answers for quizzes, and most other methods are one-line delegations. The static
 * practise lists are shared by every instance and pass a selection from one screen to the next: a
 * setter stores the list, and the matching take method copies it and clears the field.
 */
package app.data.repository;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SimpleSQLiteQuery;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.Phrase.PractisedPhrase;
import co.uk.MiteVel.Models.Word.ShortPractisedWord;
import co.uk.MiteVel.Models.Word.Translation;
import co.uk.MiteVel.Models.Word.Word;

import app.util.RemoteDataStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WordViewModel extends AndroidViewModel {

    /**
     * Created once in the constructor; every delegating method below goes through it.
     */
    public WordRepository repository;

    /**
     * Static, so one pair of lists is shared by all instances; each is null until set and again
     * after each take.
     */
    public static List<Phrase> practisePhrases;
    public static List<Word> practiseWords;

    /**
     * Assigned once in the constructor, so observers of these fields and of the matching getters
     * see the same LiveData objects.
     */
    public LiveData<List<Phrase>> livePhrasesPractise;
    public LiveData<List<Phrase>> livePhrases;
    public LiveData<List<Word>> liveWords;
    public LiveData<List<Word>> liveWordsFiltered;
    public LiveData<List<Word>> liveWordsPractise;

    public WordViewModel(Application application) {
        super(application);
        // The repository is created first because each following line uses it; the results of the
        // two preload calls are discarded.
        repository = new WordRepository(application);

        //preload the words
        repository.getWordsWithClass();

        liveWords =         repository.getWordsLive();
        liveWordsPractise = repository.getAllWordsLive();
        liveWordsFiltered = repository.getRecentWordsLive();

        livePhrases =         repository.getPractisedPhrasesLive();
        livePhrasesPractise = repository.getPhrasesLive();

        //load phrases into memory
        repository.getPhrasesLiveData();
    }

    /**
     * Copies the stored list, then clears the field, so each selection is handed over once.
     * Calling it again before setPractisePhrases throws NullPointerException, because the
     * ArrayList copy constructor rejects null.
     */
    public static List<Phrase> takePractisePhrases(){
        List<Phrase> phrases = new ArrayList<>(practisePhrases);
        practisePhrases = null;
        return phrases;
    }

    /**
     * Same hand-over as takePractisePhrases, but for words: a second take without setPractiseWords
     * throws NullPointerException.
     */
    public static List<Word> takePractiseWords(){
        List<Word> words = new ArrayList<>(practiseWords);
        practiseWords = null;
        return words;
    }

    /**
     * Stores the caller's list itself rather than a copy; the copy is made only when the list is
     * taken.
     */
    public static void setPractisePhrases(List<Phrase> phrases){
        practisePhrases = phrases;
    }

    public static void setPractiseWords(List<Word> words){
        practiseWords = words;
        Log.d("WordViewModel", "setToPractiseWords: words: " + words);
    }

    public List<Phrase> getTodaysPhrases(){
        // Formats the current date as a two-digit day, a two-digit month and a four-digit year
        // separated by slashes, then looks phrases up with that string as the tag.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        return getPhrasesForDate(today);
    }

    public LiveData<List<Phrase>> queryPhrases(String category, String lastTested, String favGroup,
                                               int confidenceLevel, String anyWord){

        // Every optional filter ends in AND, and the fixed defPhrase IS NOT NULL clause closes the
        // chain. With no filters the query is just SELECT * FROM Phrase WHERE defPhrase IS NOT
        // NULL.
        StringBuilder queryString = new StringBuilder();
        queryString.append("SELECT * FROM Phrase WHERE");
        //user values are passed as bind arguments
        List<Object> queryArgs = new ArrayList<>();

        // anyWord is the sentinel for no filter, and category must be non-null since equals is
        // called on it. The category is matched as a substring, so cat becomes the bind value
        // %cat%.
        if (!category.equals(anyWord)) {
            queryString.append(" category LIKE ? AND");
            queryArgs.add("%" + category + "%");
        }

        // A null lastTested keeps only rows that have been tested, anyWord skips the filter, and
        // any other value must match exactly.
        if (lastTested == null){
            queryString.append(" lastTested IS NOT NULL AND");
        } else if (!lastTested.equals(anyWord)) {
            queryString.append(" lastTested = ? AND");
            queryArgs.add(lastTested);
        }

        if (!favGroup.equals(anyWord)) {
            //find favgroup in string as in [ "group" ]
            queryString.append(" favouriteGroup LIKE ? AND");
            // The quotes tie the match to a whole quoted entry: group verbs becomes %"verbs"%,
            // which does not match an entry "myverbs".
            queryArgs.add("%\"" + favGroup + "\"%");
        }
        // Levels 1, 2 and 3 select confidence below -2.5, strictly between -2.5 and 2.5, and above
        // 2.5. A confidence of exactly -2.5 or 2.5 fits none of them, and any level other than 1
        // to 3 adds no clause.
        if (confidenceLevel != -1){
            if (confidenceLevel == 1) {
                queryString.append(" userConfidence < -2.5 AND");
            } else if (confidenceLevel == 2) {
                queryString.append(" userConfidence > -2.5 AND userConfidence < 2.5 AND");
            } else if (confidenceLevel == 3) {
                queryString.append(" userConfidence > 2.5 AND");
            }
        }

        queryString.append(" defPhrase IS NOT NULL");

        Log.d("WordViewModel", "getPhraseRawQuery: " + queryString.toString());
        // The collected values become the bind arguments, in the same order as the ? placeholders
        // were appended.
        return repository.getPhrasesPaged(new SimpleSQLiteQuery(queryString.toString(), queryArgs.toArray()));
    }

    public List<Word> getAllWords(){return repository.getWordsAll(); }

    public List<Word> getTodaysWords(){
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        return repository.getWordsByText(today);
    }

    public List<Phrase> getPhrasesByPopularity(int popularity){return repository.getPhrasesRandom(popularity); }

    public List<Word> getWordsByPopularity(int popularity){return repository.getRandomWords(popularity); }

    public List<Word> getWordsByPrefix(String categoryKey){
        // Uses the first three characters, lower-cased, as the class key, so Verbs gives ver. A
        // key shorter than three characters throws StringIndexOutOfBoundsException.
        return repository.getWordsByClass(categoryKey.substring(0,3).toLowerCase());
    }

    /**
     * Builds up to size wrong answers for a word. The word's first translation plus the other
     * language's suffix forms the counterpart id: for a word in sv whose first translation is
     * house the lookup is housedef, and for any other language it is housesv. The word must have
     * at least one translation, or get(0) throws.
     */
    public List<String> getDistractorWords(Word word, int size) {
        boolean swedish = word.getLanguage().equals("sv");

        //look up the first translation in the other language
        String firstTranslation = word.getTranslations().get(0).getWord();
        String otherLanguage = swedish ? "def" : "sv";

        Word counterpart = repository.getWordById(firstTranslation+otherLanguage);

        // Stays empty when no counterpart is found, so then nothing is excluded.
        List<String> counterpartTranslations = new ArrayList<>();
        if (counterpart != null)
        for (Translation trans : counterpart.getTranslations()){
            counterpartTranslations.add(trans.getWord());
        }

        List<String> similarWords = repository.getWordTranslations(word);
        List<String> distractors = new ArrayList<>();

        // A null result from the repository yields an empty list rather than an exception.
        if (similarWords == null)
            return distractors;

        // Shuffles the repository's list in place, so each call can pick a different subset.
        Collections.shuffle(similarWords);
        for (String sWord : similarWords) {
            if (!counterpartTranslations.contains(sWord))
                distractors.add(sWord);
            // The size check runs after each add, so a size of 0 never matches and every eligible
            // word is returned.
            if (distractors.size() == size)
                break;
        }
        return distractors;
    }

    //returns similar words that aren't translations of the correct answers
    public List<String> getDistractorPhrases(List<String> wordIds, boolean def, String[] correctAnswers){
        // The correct answers plus the def or sv suffix give the words whose translations are
        // excluded: with def true, answer hus is looked up as husdef.
        List<String> existingTranslations = new ArrayList<>();
        List<String> suffixedWordIds = new ArrayList<>();
        for (String wordId : correctAnswers){
            suffixedWordIds.add(wordId+= def ? "def" : "sv");
        }
        List<Word> correctedWords = repository.getWordsByIds(suffixedWordIds);
        for (Word word : correctedWords){
            for (Translation trans : word.getTranslations()){
                existingTranslations.add(trans.getWord());
            }
        }

        List<String> distractors = new ArrayList<>();

        // The target words take the opposite suffix, so with def true a word id house becomes
        // housesv.
        List<String> correctWordIds = new ArrayList<>();
        for (String wordId : wordIds)
            correctWordIds.add(wordId+= !def ? "def" : "sv");

        List<Word> correctWords = repository.getWordsByIds(correctWordIds);

        // Carries across all target words, so no two consecutive distractors start with the same
        // character. The '.' start value also rejects a first candidate that begins with a full
        // stop.
        char previousFirstLetter = '.';

        for (Word word : correctWords) {
            List<String> similarWords = repository.getSimilarWords(word);
            // getSimilarWords must return a non-null, modifiable list, since it is shuffled in
            // place.
            Collections.shuffle(similarWords);
            // There is no size limit: every candidate that passes both checks is returned,
            // possibly several per target word. Each candidate must be non-empty, because
            // charAt(0) is read.
            for (String sWord : similarWords) {
                //skip translations of the correct answers and words starting with the previous first letter
                if (!existingTranslations.contains(sWord) && previousFirstLetter != sWord.charAt(0)) {
                    previousFirstLetter = sWord.charAt(0);
                    distractors.add(sWord);
                }
            }
        }
        return distractors;
    }

    public List<Phrase> getAllPhrases(){return repository.getPhrasesList(); }

    public List<Word> getWordsList() {
        return repository.getWordsList();
    }

    /**
     * Returns null when the id is unknown; unless preventError is set, the missing id is also
     * reported through RemoteDataStore.
     */
    public Word findWord(String wordId, boolean preventError) {
        Word word = repository.getWordById(wordId);
        if (word == null && !preventError){
            RemoteDataStore.logDatabaseException(wordId);
        }
        return word;
    }

    public List<Word> getWordsByIds(List<String> wordIds){
        // A null id list gives a fresh empty list, so callers can iterate the result without a
        // null check.
        if (wordIds == null) {
            return new ArrayList<>();
        }
        return repository.getWordsByIds(wordIds);
    }

    /**
     * Builds the word query in the same way as queryPhrases, with extra filters for word class and
     * language; wordClass, category, language and favGroup must all be non-null.
     */
    public LiveData<List<Word>> queryWords(String wordClass, String category, int leftBand, int rightBand,
                                           String lastTested, String language,
                                           String favGroup, int confidenceLevel, String anyWord){

        StringBuilder queryString = new StringBuilder();
        queryString.append("SELECT * FROM Word WHERE");
        //user values are passed as bind arguments
        List<Object> queryArgs = new ArrayList<>();

        if (!wordClass.equals(anyWord)) {
            queryString.append(" wordClass = ? AND");
            queryArgs.add(wordClass);
        }

        if (!category.equals(anyWord)) {
            queryString.append(" wordCategory LIKE ? AND");
            queryArgs.add("%" + category + "%");
        }

        if (lastTested == null){
            queryString.append(" lastTested IS NOT NULL AND");
        } else if (!lastTested.equals(anyWord)) {
            queryString.append(" lastTested = ? AND");
            queryArgs.add(lastTested);
        }

        if (!language.equals(anyWord)) {
            queryString.append(" language = ? AND");
            queryArgs.add(language);
        }

        if (!favGroup.equals(anyWord)) {
            //find favgroup in string as in [ "group" ]
            queryString.append(" favouriteGroup LIKE ? AND");
            queryArgs.add("%\"" + favGroup + "\"%");
        }

        // Spanish verbs are further limited to words ending in ir, ar or er; this clause has no
        // bind arguments.
        if (language.equals("es") && wordClass.equals("ver")){
            queryString.append(" (word LIKE '%ir' OR word LIKE '%ar' OR word LIKE '%er') AND");
        }

        if (confidenceLevel != -1){
            if (confidenceLevel == 1) {
                queryString.append(" userConfidence < -2.5 AND");
            } else if (confidenceLevel == 2) {
                queryString.append(" userConfidence > -2.5 AND userConfidence < 2.5 AND");
            } else if (confidenceLevel == 3) {
                queryString.append(" userConfidence > 2.5 AND");
            }
        }

        // A leftBand of exactly 20001 also requires wordCategory to be set.
        if (leftBand == 20001)
            queryString.append(" wordCategory IS NOT NULL AND");

        // The popularity range is inclusive at both ends and always closes the query, so bands 1
        // and 500 append popularity BETWEEN 1 AND 500. Locale.ENGLISH keeps the digits ASCII
        // whatever the device locale.
        queryString.append(String.format(Locale.ENGLISH," popularity BETWEEN %d AND %d",
                leftBand, rightBand));

        // Records the finished SQL in the Crashlytics log so it appears with any later crash
        // report; bound values show there only as ?.
        FirebaseCrashlytics.getInstance().log("query: "+ queryString.toString());
        Log.d("WordViewModel", "getWordsRawQuery: " + queryString.toString());
        return repository.getWordsPaged(new SimpleSQLiteQuery(queryString.toString(), queryArgs.toArray()));
    }

    public void insertPhrase(Phrase phrase){repository.insertPhrase(phrase);}

    public void insertWord(Word word){repository.insertWord(word);}

    public void clearWords(){repository.deleteAllWords();}

    public void clearPhrases(){repository.deleteAllPhrases();}

    public void resetStats() {
        repository.resetWordsAndPhrases();
    }

    public void savePractisedWords(List<ShortPractisedWord> words) {
        repository.insertPractisedWords(words);
    }

    public void savePractisedPhrases(List<PractisedPhrase> phrases) {
        repository.insertPractisedPhrases(phrases);
    }

    public void addWordIds(List<String> ids) {
        repository.addWordIds(ids);
    }

    public void resetPractised() {
        repository.clearPractisedWords();
    }

    public void updatePhrase(Phrase savePhrase) {
        repository.updatePhrase(savePhrase);
    }

    public void updateWord(Word word) {
        repository.updateWord(word);
    }

    public void renameGroup(String oldCategory, String newCategory) {
        repository.saveWordPair(oldCategory, newCategory);
    }

    /**
     * Returns whatever fillDatabase reports and passes the listener straight through.
     */
    public boolean isPractised(WordRepository.FillProgressListener listener){
        return repository.fillDatabase(listener);
    }

    public List<Phrase> getPhrasesList() {
        return repository.getPhrasesAll();
    }

    public LiveData<List<Phrase>> getLivePhrasesPractise() {
        return livePhrasesPractise;
    }

    /**
     * Builds the same date string as getTodaysWords but looks it up through getWordsByLevel.
     */
    public List<Word> getWordsForToday(){
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        return repository.getWordsByLevel(today);
    }

    public List<Word> getFavouriteWords() {return repository.getAllWords(); }

    public LiveData<List<Word>> getLiveWordsPractise() {
        return liveWordsPractise;
    }

    public List<Phrase> getPhrasesPractised() {
        return repository.getPhrasesPractised();
    }

    public LiveData<List<Word>> getLiveWordsFiltered() {
        return liveWordsFiltered;
    }

    public List<Word> getWordsByGroup(String filteredGroup) {
        return repository.getWordsByPrefix(filteredGroup);
    }

    public List<Phrase> getPhrasesSorted() {
        return repository.getPhrasesSorted();
    }

    public LiveData<List<Phrase>> getLivePhrases() {
        return livePhrases;
    }

    public List<Word> getPractiseWords() {
        return repository.getRandomWordList();
    }

    public LiveData<List<Word>> getLiveWords() {
        return liveWords;
    }

    public List<Phrase> getPhrasesByGroup() {
        return repository.getPhrasesByLevelList();
    }

    public List<Word> getWordsPractised() {
        return repository.getWordsPractised();
    }

    /**
     * Looks up candidates from both texts and returns the first whose def text contains phrEng and
     * whose es text contains phrDef. contains succeeds only where the stored text has a space on
     * both sides of the word. Returns null when the lookup is empty or nothing fits.
     */
    public Phrase findPhrase(String phrEng, String phrDef) {
        List<Phrase> phrases = repository.getPhrasesByTextArray(new String[]{phrEng, phrDef});
        if (phrases.size() == 0)
            return null;
        for (Phrase foundPhrase : phrases) {
            //check the normal phrase
            if ((foundPhrase.getDefPhrase().contains(' ' + phrEng + ' ') &&
                    foundPhrase.getEsPhrase().contains(' ' + phrDef+ ' '))) {
                return foundPhrase;
            }
        }
        return null;
    }

    public Phrase getPhraseById(String id) {
        return repository.getPhraseById(id);
    }

    public List<Phrase> getPhrasesByWord(String enteredText) {
        return (repository.getPhrasesByText(enteredText));
    }

    public List<Phrase> getPhrasesForDate(String selectedTag){
        return repository.getPhrasesByWord(selectedTag);
    }

    /**
     * A null id list gives a fresh empty list instead of reaching the repository.
     */
    public List<Phrase> getPhrasesByIds(List<String> phrasePracIds) {
        //catch if no list
        if (phrasePracIds == null) {
            return new ArrayList<>();
        }
        return repository.getPhrasesByIds(phrasePracIds);
    }

    public List<Phrase> getAllPhrasesPractise() {
        return repository.getPhrasesWithStatus();
    }

    // names used by callers elsewhere in the app

    public Word getWord(String wordId, boolean preventError) {return findWord(wordId, preventError); }

    /**
     * These aliases delegate to the methods above and return the same results; for example
     * getPractisedWords returns every word from getAllWords.
     */
    public List<Word> getWords() {return repository.getAllWords(); }

    public List<Word> getWordsToTest() {return getTodaysWords(); }

    public List<Word> getPractisedWords() {return getAllWords(); }

    public List<Phrase> getPractisedPhrases() {return getAllPhrasesPractise(); }

    public List<Phrase> getFavouritePhrases() {return getPhrasesSorted(); }

    public LiveData<List<Word>> getFavWords() {return getLiveWords(); }

    // finds the phrase whose English or Swedish text is exactly the given text
    public Phrase findPhrase(String text) {
        // Runs the text lookup twice, with the text in each position of the array, and merges both
        // results. It returns the first phrase whose def or es text equals the text ignoring case,
        // or null when none does.
        List<Phrase> phrases = new ArrayList<>(repository.getPhrasesByTextArray(new String[]{text, ""}));
        phrases.addAll(repository.getPhrasesByTextArray(new String[]{"", text}));
        for (Phrase foundPhrase : phrases) {
            if (text.equalsIgnoreCase(foundPhrase.getDefPhrase()) || text.equalsIgnoreCase(foundPhrase.getEsPhrase()))
                return foundPhrase;
        }
        return null;
    }
}
