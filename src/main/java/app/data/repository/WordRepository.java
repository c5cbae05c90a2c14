/*
 * Wraps one Room DAO for words and one for phrases behind a single repository, so callers never
 * reach the database thread directly. Reads come in two forms. The first is LiveData streams,
 * built once in the constructor and handed out unchanged. The second is one-shot lists: each
 * starts a small AsyncTask and blocks on get() until it finishes, and returns null when the wait
 * is interrupted or the background work throws. Writes start a task and return at once, except
 * insertPractisedPhrases and fillDatabase, which wait. AsyncTask.execute uses a shared serial
 * executor, so tasks started here run one after another in start order, and a blocking read
 * started after a write runs once that write has finished.
 */
package app.data.repository;

import android.app.Application;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteQuery;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.Phrase.PractisedPhrase;
import co.uk.MiteVel.Models.Word.ShortPractisedWord;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.MiteVel.Models.Word.WordDb;

import app.phrase.dao.PhraseDao;
import app.util.ContentDatabase;
import app.util.ProgressListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class WordRepository {

    /**
     * Phrase DAO, taken from WordDb.getWordDao(). Every phrase method uses it, and so do the
     * clear, fill, reset and word-pair tasks, which each also use wordDao.
     */
    private final PhraseDao phraseDao;
    /**
     * Word DAO, taken from WordDb.getPractisedWordDao(). Every word read and write goes through
     * it.
     */
    private final WordDao wordDao;

    /**
     * Stream from observeAllWords, exposed by getAllWordsLive.
     */
    private final LiveData<List<Word>> wordClassesLive;
    /**
     * Stream from observeCategorizedWords, exposed by getRecentWordsLive.
     */
    private final LiveData<List<Word>> recentWordsLive;
    /**
     * Stream from observeFavouriteWords, exposed by getWordsLive.
     */
    private final LiveData<List<Word>> allWordsLive;
    /**
     * Stream from getPhraseLevelsLive, exposed by getPhrasesLiveData.
     */
    private final LiveData<List<Phrase>> phraseLevelsLive;
    /**
     * Stream from getAllPhrasesLive, exposed by getPhrasesLive.
     */
    private final LiveData<List<Phrase>> allPhrasesLive;
    /**
     * Stream from getPractisedPhrasesLive, exposed by the getter of the same name.
     */
    private final LiveData<List<Phrase>> practisedPhrasesLive;


    /**
     * Builds all six streams up front, so every caller of a given getter observes the same
     * LiveData object from this repository. Room runs a LiveData query once the stream gains an
     * active observer, so creating them here does not by itself query anything.
     */
    public WordRepository(Application application){
        WordDb wordDb = WordDb.getInstance(application);
        wordDao = wordDb.getPractisedWordDao();
        phraseDao = wordDb.getWordDao();

        allWordsLive = wordDao.observeFavouriteWords();
        wordClassesLive = wordDao.observeAllWords();
        recentWordsLive = wordDao.observeCategorizedWords();
        allPhrasesLive = phraseDao.getAllPhrasesLive();
        practisedPhrasesLive = phraseDao.getPractisedPhrasesLive();
        phraseLevelsLive = phraseDao.getPhraseLevelsLive();

    }

    /**
     * Blocks the calling thread until the task finishes. The result holds numberOfWords entries,
     * one per getRandomWord call. A count of zero or less gives an empty list. It returns null if
     * the wait is interrupted or the task throws.
     */
    public List<Word> getRandomWords(int numberOfWords) {
        try {
            return new GetRandomWordsTask(wordDao).execute(numberOfWords).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes one DAO call per requested word inside a single background run, so a request for 10
     * words makes 10 separate queries on the worker thread.
     */
    private static class GetRandomWordsTask extends AsyncTask<Integer, Void, List<Word>> {

        private WordDao wordDao;

        GetRandomWordsTask(WordDao wordDao) {
            this.wordDao = wordDao;
        }

        @Override
        protected List<Word> doInBackground(Integer... integers) {
            List<Word> wordList = new ArrayList<>();
            // Only integers[0] is read; any further varargs are ignored.
            for (int i = 0; i < integers[0]; i++) {
                wordList.add(wordDao.getRandomWord());
            }
            return wordList;
        }
    }

    /**
     * Passes the level string unchanged to getWordsTestedOn through GetWordsByLevelTask. It blocks
     * until that finishes and gives null on interruption or a failed task.
     */
    public List<Word> getWordsByLevel(String level) {
        try {
            return new GetWordsByLevelTask(wordDao).execute(level).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike most blocking reads here, it catches any Exception. It reports the exception to
     * Crashlytics as both a log line and a recorded exception before returning null.
     */
    public List<Word> getAllWords() {
        try {
            return new GetWordsListTask(wordDao).execute().get();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Getting all words exception: "+e.getMessage());
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * Background task for getAllWords; it wraps the DAO's getAllWords call with no extra logic.
     */
    private static class GetWordsListTask extends AsyncTask<Void, Void, List<Word>> {

        private WordDao wordDao;

        GetWordsListTask(WordDao wordDao) {
            this.wordDao = wordDao;
        }

        @Override
        protected List<Word> doInBackground(Void... voids) {
            return wordDao.getAllWords();
        }
    }

    /**
     * Returns the observeAllWords stream from the constructor, the same object on every call.
     */
    public LiveData<List<Word>> getAllWordsLive(){
        return this.wordClassesLive;
    }

    /**
     * Runs getNegativeConfidenceWords through GetAllWordsTask and blocks for it. Any Exception is
     * printed and turned into a null result without reaching Crashlytics.
     */
    public List<Word> getWordsList() {
        try {
            return new GetAllWordsTask(wordDao).execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passes text unchanged to getWordsByCategory through GetWordsByTextTask. It blocks and gives
     * null on interruption or failure.
     */
    public List<Word> getWordsByPrefix(String text) {
        try {
            return new GetWordsByTextTask(wordDao).execute(text).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs getTestedWords on the word DAO through GetPhrasesWithLevelTask, so the result is a list
     * of Word rows.
     */
    public List<Word> getWordsAll() {
        try {
            return new GetPhrasesWithLevelTask(wordDao).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts no task. The DAO returns LiveData that Room queries off the main thread once
     * observed, so this is usable from the UI thread. The query object, SQL and bind arguments
     * included, is passed through as the caller built it.
     */
    public LiveData<List<Word>> getWordsPaged(SupportSQLiteQuery FactoryQuery){
        return wordDao.getWordsByQuery(FactoryQuery);
    }

    /**
     * Background half of getWordTranslations; only words[0] is used.
     */
    private static class GetWordTranslationsTask extends AsyncTask<Word,Void, List<String>>{

        private final WordDao wordDao;

        GetWordTranslationsTask(WordDao wordDao){
            this.wordDao = wordDao;
        }

        @Override
        protected List<String> doInBackground(Word... words) {
            Word word = words[0];
            // Searches within a length window of two characters either side of the word. For
            // "house" (5 letters) the bounds are 3 and 7, and a one-letter word gives a lower
            // bound of -1. A null word text throws here, which the blocking caller sees as
            // ExecutionException.
            return wordDao.findSimilarWords(word.getWord(),word.getWordClass(),word.getWord().length()-2,word.getWord().length()+2,word.getLanguage());
        }
    }

    /**
     * Blocks until findSimilarWords returns. It gives null on interruption or on any failure in
     * the task, including a null word argument, since words[0].getWord() then throws.
     */
    public List<String> getWordTranslations(Word word){
        try {
            return new GetWordTranslationsTask(wordDao).execute(word).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Runs getRandomWordsByClass with the class string unchanged and blocks for the result. The
     * task logs the string before querying.
     */
    public List<Word> getWordsByClass(String wordClass) {
        try {
            return  new GetRandomWordsByClassTask(wordDao).execute(wordClass).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs getFavouriteWords through GetRandomWordListTask. Any Exception, not just the two
     * checked ones, becomes null.
     */
    public List<Word> getRandomWordList(){
        try {
            return  new GetRandomWordListTask(wordDao).execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the observeFavouriteWords stream, the same object on every call.
     */
    public LiveData<List<Word>> getWordsLive(){
        return this.allWordsLive;
    }

    private static class GetRandomWordListTask extends  AsyncTask<Void, Void, List<Word>>{

        private WordDao wordDao;
        GetRandomWordListTask(WordDao wordDao){
            this.wordDao = wordDao;
        }

        @Override
        protected List<Word> doInBackground(Void... voids) {
            return wordDao.getFavouriteWords();
        }
    }

    /**
     * Blocks on GetSimilarWordsTask. A null word, a null text or an empty text each make the
     * background step throw, so all three come back here as null.
     */
    public List<String> getSimilarWords(Word word){
        try {
            return new GetSimilarWordsTask(wordDao).execute(word).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static class GetSimilarWordsTask extends AsyncTask<Word, Void, List<String>>{
        private final WordDao wordDao;

        GetSimilarWordsTask(WordDao wordDao){
            this.wordDao = wordDao;
        }

        @Override
        protected List<String> doInBackground(Word... words) {
            // Passes the full text, its first character as a one-letter string, the class, a
            // length window of two either side and the language. For "table" that is "t", 3 and 7.
            // charAt(0) throws on an empty text.
            Word word = words[0];
            return wordDao.searchWordsByPrefix(word.getWord(),
                    String.valueOf(word.getWord().charAt(0)),
                    word.getWordClass(),
                    word.getWord().length()-2,
                    word.getWord().length()+2,
                    word.getLanguage());
        }
    }

    /**
     * Background task for getWordsList; it returns the result of getNegativeConfidenceWords.
     */
    private static class GetAllWordsTask extends  AsyncTask<Void, Void, List<Word>>{

        private WordDao wordDao;

        GetAllWordsTask(WordDao wordDao){
            this.wordDao = wordDao;
        }

        @Override
        protected List<Word> doInBackground(Void... voids) {
            return wordDao.getNegativeConfidenceWords();
        }
    }

    /**
     * Background task for getWordsByClass; only strings[0] is used.
     */
    private static class GetRandomWordsByClassTask extends AsyncTask<String, Void, List<Word>> {

        private final WordDao wordDao;

        GetRandomWordsByClassTask(WordDao wordDao) {
            this.wordDao = wordDao;
        }

        @Override
        protected List<Word> doInBackground(String... strings) {
            Log.d("kesD", "GetRandomWordsByClass doInBackground: the string: " + strings[0]);
            return wordDao.getRandomWordsByClass(strings[0]);
        }
    }

    /**
     * Background task for getWordById; it passes strings[0] unchanged to the DAO.
     */
    private static class GetWordByIdTask extends AsyncTask<String, Void, Word> {

        private final WordDao wordDao;

        GetWordByIdTask(WordDao wordDao) {
            this.wordDao = wordDao;
        }

        @Override
        protected Word doInBackground(String... strings) {
            return wordDao.getWordById(strings[0]);
        }
    }

    /**
     * Logs which exception happened before falling through to the shared null return. A null
     * caused by an exception therefore produces two log lines, while a null returned by the DAO
     * itself produces none.
     */
    public Word getWordById(String id){
        try {
            return new GetWordByIdTask(wordDao).execute(id).get();
        } catch (ExecutionException e) {
            Log.d("kesD", "getWordById: ExecutionException");
            e.printStackTrace();
        } catch (InterruptedException e) {
            Log.d("kesD", "getWordById: InterruptedException");
            e.printStackTrace();
        }
        Log.d("kesD", "getWordById: null returned");
        return null;
    }

    /**
     * Background task for getWordsByIds; the whole id list goes to one DAO call.
     */
    private static class GetWordsByIdsTask extends AsyncTask<List<String>, Void, List<Word>>{
        private final WordDao wordDao;

        GetWordsByIdsTask(WordDao wordDao) {
            this.wordDao = wordDao;
        }

        @Override
        protected List<Word> doInBackground(List<String>... lists) {
            return wordDao.getWordsByIds(lists[0]);
        }
    }

    /**
     * Blocks until getWordsByIds returns for the given list. It gives null on interruption or
     * failure.
     */
    public List<Word> getWordsByIds(List<String> wordIds) {
        try {
            return new GetWordsByIdsTask(wordDao).execute(wordIds).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Background task for getWordsPractised; it returns getMostPopularWords.
     */
    private static class GetWordsPractisedTask extends AsyncTask<Void, Void, List<Word>> {

        private WordDao wordDao;

        GetWordsPractisedTask(WordDao wordDao) {
            this.wordDao = wordDao;
        }

        @Override
        protected List<Word> doInBackground(Void... voids) {
            return wordDao.getMostPopularWords();
        }
    }

    /**
     * Blocks on getMostPopularWords and gives null on interruption or failure.
     */
    public List<Word> getWordsPractised() {
        try {
            return new GetWordsPractisedTask(wordDao).execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Background task for getWordsByText; it returns getDefaultWordsTestedOn for strings[0].
     */
    private static class GetWordsByTextAltTask extends AsyncTask<String, Void, List<Word>> {

        private WordDao wordDao;

        GetWordsByTextAltTask(WordDao wordDao) {
            this.wordDao = wordDao;
        }

        @Override
        protected List<Word> doInBackground(String... strings) {
            return wordDao.getDefaultWordsTestedOn(strings[0]);
        }
    }

    /**
     * Passes text unchanged to getDefaultWordsTestedOn through GetWordsByTextAltTask and blocks
     * for the result.
     */
    public List<Word> getWordsByText(String text) {
        try {
            return new GetWordsByTextAltTask(wordDao).execute(text).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Background task used by getWordsByPrefix; it calls getWordsByCategory.
     */
    private static class GetWordsByTextTask extends AsyncTask<String, Void, List<Word>> {

        private WordDao wordDao;

        GetWordsByTextTask(WordDao wordDao) {
            this.wordDao = wordDao;
        }

        @Override
        protected List<Word> doInBackground(String... strings) {
            return wordDao.getWordsByCategory(strings[0]);
        }
    }

    /**
     * Background task used by getWordsByLevel; it calls getWordsTestedOn.
     */
    private static class GetWordsByLevelTask extends AsyncTask<String, Void, List<Word>> {

        private WordDao wordDao;

        GetWordsByLevelTask(WordDao wordDao) {
            this.wordDao = wordDao;
        }

        @Override
        protected List<Word> doInBackground(String... strings) {
            return wordDao.getWordsTestedOn(strings[0]);
        }
    }

    /**
     * Returns before the row is written, so the caller cannot learn whether the word was stored or
     * skipped as a constraint violation. A blocking read started after this call runs after the
     * insert.
     */
    public void insertWord(Word word) {
        new InsertWordTask(wordDao).execute(word);

    }

    /**
     * Queues the update and returns immediately; nothing reports whether a row changed.
     */
    public void updateWord(Word word){
        new UpdateWordTask(wordDao).execute(word);
    }

    /**
     * Queues deletion of every word row through the DAO and returns before it runs.
     */
    public void deleteAllWords() {
        new DeleteAllWordsTask(wordDao).execute();
    }

    /**
     * Queues one task that clears the favourite groups on words and then the practised phrases, in
     * that order. It returns immediately.
     */
    public void clearPractisedWords(){
        new ClearPractisedWordsTask(wordDao,phraseDao).execute();
    }

    /**
     * Blocks until the whole load finishes and returns true only when ContentDatabase.initProgress
     * succeeded and at least one word was loaded. Failures are logged to Crashlytics and give
     * false. If this is called on the main thread, progress values wait in the main queue until it
     * returns, because onProgressUpdate is delivered on that thread.
     */
    public boolean fillDatabase(FillProgressListener fillProgressListener) {
        try {
            return new FillDatabaseTask(wordDao,phraseDao,fillProgressListener).execute().get();
        } catch (ExecutionException e) {
            Log.d("kesD", "fillDB: exception: "+e.getMessage());
            FirebaseCrashlytics.getInstance().log("filling db execution exception: "+e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } catch (InterruptedException e) {
            Log.d("kesD", "fillDB: exception: "+e.getMessage());
            FirebaseCrashlytics.getInstance().log("filling db interrupted exception: "+e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stamps today's date onto every listed word id through updateLastTestedForIds. It returns
     * before the update runs.
     */
    public void addWordIds(List<String> wordIds){
        new InsertWordClassesTask(wordDao).execute(wordIds);
    }

    /**
     * Queues one DAO insert per entry and returns immediately.
     */
    public void insertPractisedWords(List<ShortPractisedWord> shortPractisedWords){
        new InsertPractisedWordsTask(wordDao).execute(shortPractisedWords);
    }

    /**
     * Queues resetTestHistory on words and then resetPhrases on phrases, both in one background
     * task.
     */
    public void resetWordsAndPhrases(){
        new ResetDatabaseTask(wordDao,phraseDao).execute();
    }

    /**
     * Background insert for insertWord; only words[0] is inserted.
     */
    static class InsertWordTask extends AsyncTask<Word, Void, Void> {

        private WordDao wordDao;

        InsertWordTask(WordDao wordDao) {
            this.wordDao = wordDao;
        }

        @Override
        protected Void doInBackground(Word... words) {
            // Only SQLiteConstraintException is caught and logged with the word text. Any other
            // exception leaves doInBackground uncaught.
            try {
                wordDao.insertWord(words[0]);
            } catch (SQLiteConstraintException e) {

                Log.d("kesD", "insertWord: the word '" + words[0].getWord() + "' is already in the room db");
            }
            return null;
        }
    }

    /**
     * Background update for updateWord; only words[0] is updated.
     */
    static class UpdateWordTask extends AsyncTask<Word, Void, Void> {

        private WordDao wordDao;

        UpdateWordTask(WordDao wordDao) {
            this.wordDao = wordDao;
        }

        @Override
        protected Void doInBackground(Word... words) {
            wordDao.updateWord(words[0]);
            return null;
        }
    }

    /**
     * Background task for deleteAllWords.
     */
    static class DeleteAllWordsTask extends AsyncTask<Void, Void, Void> {

        private WordDao wordDao;

        DeleteAllWordsTask(WordDao wordDao) {
            this.wordDao = wordDao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            wordDao.deleteAllWords();
            return null;
        }
    }

    /**
     * Background task for clearPractisedWords; it holds both DAOs.
     */
    static class ClearPractisedWordsTask extends AsyncTask<Void, Void, Void> {

        private WordDao wordDao;
        private PhraseDao phraseDao;

        ClearPractisedWordsTask(WordDao wordDao, PhraseDao phraseDao) {
            this.wordDao = wordDao;
            this.phraseDao = phraseDao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The two clears are separate DAO calls with no transaction around them here, so if
            // the phrase clear throws, the word clear has already been applied.
            wordDao.clearFavouriteGroups();
            phraseDao.clearPractisedPhrases();
            return null;
        }

    }

    /**
     * Acts as its own ProgressListener, so ContentDatabase can report progress from the worker
     * thread. onProgress forwards to publishProgress, AsyncTask then calls onProgressUpdate on the
     * main thread, and that passes the value to the caller's FillProgressListener.
     */
    public static class FillDatabaseTask extends AsyncTask<Void, Integer, Boolean> implements ProgressListener {

        private WordDao wordDao;
        private PhraseDao phraseDao;
        private FillProgressListener progressListener;

        FillDatabaseTask(WordDao wordDao, PhraseDao phraseDao, FillProgressListener progressListener) {
            this.wordDao = wordDao;
            this.phraseDao = phraseDao;
            this.progressListener = progressListener;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // initProgress receives this task as its listener and must return true before anything
            // loads. A false result skips loading entirely and the task returns false.
            if(ContentDatabase.initProgress(this)) {
                List<Word> wordList = ContentDatabase.loadWords();
                // Words are inserted before phrases are loaded, so a failure while loading or
                // inserting phrases leaves the words already stored.
                wordDao.insertWords(wordList);

                List<Phrase> phraseList = ContentDatabase.loadPhrases();
                phraseDao.insertPhrases(phraseList);

                Log.d("kesD", "phrases size: " + phraseList.size() + " words size: " + wordList.size());
                // Success depends only on the word count. Zero words gives false even if phrases
                // were inserted. A null list fails by the size() call at the latest, and
                // fillDatabase turns that failure into false.
                return wordList.size() != 0;
            }else{
                Log.d("kesD", "fillRoomDb: couldnt connect to db FROM DB CLASS");
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread and forwards only values[0]. progressListener must be
            // non-null, or this throws on the main thread.
            progressListener.onProgress2(values[0]);
        }

        @Override
        public void onProgress(int progress){
            // Called by ContentDatabase on the worker thread; publishProgress hands the value over
            // to the main thread.
            publishProgress(progress);
        }
    }

    /**
     * Receives fill progress on the main thread, one call per value that ContentDatabase reports.
     */
    public interface FillProgressListener {
        void onProgress2(int progress);
    }

    /**
     * Background task for resetWordsAndPhrases; it holds both DAOs.
     */
    static class ResetDatabaseTask extends AsyncTask<Void, Void, Void> {

        private WordDao wordDao;
        private PhraseDao phraseDao;

        ResetDatabaseTask(WordDao wordDao, PhraseDao phraseDao) {
            this.wordDao = wordDao;
            this.phraseDao = phraseDao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Word history is reset before phrases; as with the clear task, the two calls are
            // independent, so a throw in the second leaves the first applied.
            wordDao.resetTestHistory();
            phraseDao.resetPhrases();
            return null;
        }
    }

    /**
     * Background task for addWordIds; only lists[0] is used.
     */
    static class InsertWordClassesTask extends AsyncTask<List<String>, Void, Void> {

        private WordDao wordDao;

        public InsertWordClassesTask(WordDao wordDao) {
            this.wordDao = wordDao;
        }

        @Override
        protected Void doInBackground(List<String>... lists) {
            // SimpleDateFormat uses the default locale and renders today as two-digit day,
            // two-digit month and four-digit year separated by slashes. That one string is written
            // for every id in the list.
            String todayDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
            wordDao.updateLastTestedForIds(lists[0], todayDate);
            return null;
        }
    }

    /**
     * Background task for insertPractisedWords; only lists[0] is used.
     */
    static class InsertPractisedWordsTask extends AsyncTask<List<ShortPractisedWord>, Void, Void> {

        private WordDao wordDao;

        InsertPractisedWordsTask(WordDao wordDao) {
            this.wordDao = wordDao;
        }

        @Override
        protected Void doInBackground(List<ShortPractisedWord>... lists) {
            // Makes one DAO call per entry, passing its getI, getD and getC values in that order.
            // An empty list does nothing, and a null list throws on the worker thread.
            for (ShortPractisedWord practisedWord : lists[0]) {
                wordDao.insertPractisedWord(practisedWord.getI(), practisedWord.getD(), practisedWord.getC());
            }
            return null;
        }
    }


    /**
     * Runs getCategorizedWords through GetWordsWithClassTask and blocks for it. It gives null on
     * interruption or failure.
     */
    public List<Word> getWordsWithClass(){
        try {
            return new GetWordsWithClassTask(wordDao).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns the observeCategorizedWords stream, the same object on every call.
     */
    public LiveData<List<Word>> getRecentWordsLive(){
        return this.recentWordsLive;
    }

    /**
     * Background task for getWordsWithClass.
     */
    private static class GetWordsWithClassTask extends AsyncTask<Void, Void, List<Word>> {

        private WordDao wordDao;

        GetWordsWithClassTask(WordDao wordDao) {
            this.wordDao = wordDao;
        }

        @Override
        protected List<Word> doInBackground(Void... voids) {
            return wordDao.getCategorizedWords();
        }
    }

    /**
     * Background task used by getWordsAll; it returns getTestedWords from the word DAO.
     */
    private static class GetPhrasesWithLevelTask extends AsyncTask<Void, Void, List<Word>> {

        private WordDao wordDao;

        GetPhrasesWithLevelTask(WordDao wordDao) {
            this.wordDao = wordDao;
        }

        @Override
        protected List<Word> doInBackground(Void... voids) {
            return wordDao.getTestedWords();
        }
    }


    /***--------------------------------------------PHRASE--------------------------------------------***/

    public void insertPhrase(Phrase phrase){
        // Queues the insert and returns at once. The task logs getDefPhrase before inserting, so a
        // null phrase throws at that log call on the worker thread.
        new InsertPhraseTask(phraseDao).execute(phrase);
    }

    /**
     * Unlike the other writes, waits until every row has been inserted before returning.
     * Interruption or failure is printed and swallowed, so the caller cannot tell how many rows
     * were written.
     */
    public void insertPractisedPhrases(List<PractisedPhrase> practisedPhrases){
        try {
            new InsertPractisedPhrasesTask(phraseDao).execute(practisedPhrases).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks on getPhrasesWithStatus and gives null on interruption or failure.
     */
    public List<Phrase> getPhrasesWithStatus(){
        try {
            return new GetPhrasesListTask(phraseDao).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A non-static inner class, like every phrase task here, so each instance holds a reference to
     * this repository while it runs, even though it uses only the DAO it is given.
     */
    private class GetPhrasesListTask extends AsyncTask<Void, Void, List<Phrase>> {

        private final PhraseDao phraseDao;

        GetPhrasesListTask(PhraseDao phraseDao) {
            this.phraseDao = phraseDao;
        }

        @Override
        protected List<Phrase> doInBackground(Void... voids) {
            return phraseDao.getPhrasesWithStatus();
        }
    }

    /**
     * Passes the argument unchanged to getPhrasesByText and blocks for the result.
     */
    public List<Phrase> getPhrasesByText(String phraseId){
        try {
            return new GetPhrasesByTextTask(phraseDao).execute(phraseId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * textArray[0] is the prefix and textArray[1] the word, so {"re", "play"} queries prefix "re"
     * with word "play". Later entries are ignored, and an array shorter than two throws in the
     * background, which ends in null.
     */
    public List<Phrase> getPhrasesByTextArray(String[] textArray){
        try {
            return new GetPhrasesByTextPairTask(phraseDao).execute(textArray).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the DAO's getPhrasesByLevelList through GetAllPhrasesTask and blocks for it.
     */
    public List<Phrase> getPhrasesByLevelList(){
        try {
            return new GetAllPhrasesTask(phraseDao).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns the getPractisedPhrasesLive stream, the same object on every call.
     */
    public LiveData<List<Phrase>> getPractisedPhrasesLive(){
        return this.practisedPhrasesLive;
    }

    /**
     * Returns the getAllPhrasesLive stream, the same object on every call.
     */
    public LiveData<List<Phrase>> getPhrasesLive(){
        return this.allPhrasesLive;
    }

    /**
     * Runs the DAO's getPhrasesList through GetPhrasesFromAllTask and blocks for it.
     */
    public List<Phrase> getPhrasesList(){
        try {
            return new GetPhrasesFromAllTask(phraseDao).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs getAllPhrases through GetAllPhraseListTask and blocks for it.
     */
    public List<Phrase> getPhrasesAll(){
        try {
            return new GetAllPhraseListTask(phraseDao).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Background task for getPhrasesAll.
     */
    private class GetAllPhraseListTask extends AsyncTask<Void, Void, List<Phrase>> {

        private final PhraseDao phraseDao;

        GetAllPhraseListTask(PhraseDao phraseDao) {
            this.phraseDao = phraseDao;
        }

        @Override
        protected List<Phrase> doInBackground(Void... voids) {
            return phraseDao.getAllPhrases();
        }
    }



    /**
     * Hands count to a single DAO query, unlike getRandomWords, which makes one query per word. It
     * gives null on interruption or failure.
     */
    public List<Phrase> getPhrasesRandom(int count) {
        try {
            return new GetPhrasesByIndexTask(phraseDao).execute(count).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Background task for getPhrasesRandom; only integers[0] is used.
     */
    private class GetPhrasesByIndexTask extends AsyncTask<Integer,Void, List<Phrase>> {

        private final PhraseDao phraseDao;

        GetPhrasesByIndexTask(PhraseDao phraseDao) {
            this.phraseDao = phraseDao;
        }

        @Override
        protected List<Phrase> doInBackground(Integer... integers) {
            return phraseDao.getPhrasesRandom(integers[0]);
        }
    }

    /**
     * Like getWordsPaged, starts no task and passes the caller's query straight to the phrase DAO.
     */
    public LiveData<List<Phrase>> getPhrasesPaged(SupportSQLiteQuery FactoryQuery){
        return phraseDao.getPhrasesPaged(FactoryQuery);
    }

    /**
     * Runs getPhrasesPractised through GetPhrasesOnlyTask and blocks for it.
     */
    public List<Phrase> getPhrasesPractised(){
        try {
            return new GetPhrasesOnlyTask(phraseDao).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Background task for getPhrasesPractised.
     */
    private class GetPhrasesOnlyTask extends AsyncTask<Void, Void, List<Phrase>> {

        private final PhraseDao phraseDao;

        GetPhrasesOnlyTask(PhraseDao phraseDao) {
            this.phraseDao = phraseDao;
        }

        @Override
        protected List<Phrase> doInBackground(Void... voids) {
            return phraseDao.getPhrasesPractised();
        }
    }

    /**
     * Passes word unchanged to getPhrasesByWord and blocks for the result.
     */
    public List<Phrase> getPhrasesByWord(String word){
        try {
            return new GetPhrasesByStringTask(phraseDao).execute(word).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Background task for getPhrasesByWord; only strings[0] is used.
     */
    private class GetPhrasesByStringTask extends AsyncTask<String, Void, List<Phrase>> {

        private final PhraseDao phraseDao;

        GetPhrasesByStringTask(PhraseDao phraseDao) {
            this.phraseDao = phraseDao;
        }

        @Override
        protected List<Phrase> doInBackground(String... strings) {
            return phraseDao.getPhrasesByWord(strings[0]);
        }
    }



    /**
     * Queues deletion of every phrase row and returns before it runs.
     */
    public void deleteAllPhrases() {
        new DeletePhrasesTask(phraseDao).execute();
    }

    /**
     * Background task for getPhrasesList.
     */
    private class GetPhrasesFromAllTask extends AsyncTask<Void, Void, List<Phrase>> {

        private final PhraseDao phraseDao;

        GetPhrasesFromAllTask(PhraseDao phraseDao) {
            this.phraseDao = phraseDao;
        }

        @Override
        protected List<Phrase> doInBackground(Void... voids) {
            return phraseDao.getPhrasesList();
        }
    }


    /**
     * Background insert for insertPhrase; only phrases[0] is used.
     */
    private class InsertPhraseTask extends AsyncTask<Phrase, Void, Void>{

        private PhraseDao phraseDao;

        InsertPhraseTask(PhraseDao phraseDao){
            this.phraseDao = phraseDao;
        }

        @Override
        protected Void doInBackground(Phrase... phrases) {
            Log.d("kesD", "inserting: "+phrases[0].getDefPhrase());
            phraseDao.insertPhrase(phrases[0]);
            return null;
        }
    }

    /**
     * Queues the update and returns immediately.
     */
    public void updatePhrase(Phrase phrase){
        new UpdatePhraseTask(phraseDao).execute(phrase);
    }

    /**
     * Background update for updatePhrase; only phrases[0] is used.
     */
    private class UpdatePhraseTask extends AsyncTask<Phrase, Void, Void>{

        private final PhraseDao phraseDao;

        UpdatePhraseTask(PhraseDao phraseDao){
            this.phraseDao = phraseDao;
        }

        @Override
        protected Void doInBackground(Phrase... phrases) {
            phraseDao.updatePhrase(phrases[0]);
            return null;
        }
    }

    /**
     * Background task for getPhrasesByLevelList; unlike the other phrase tasks it is public.
     */
    public class GetAllPhrasesTask extends AsyncTask<Void,Void, List<Phrase>>{

        private final PhraseDao phraseDao;

        GetAllPhrasesTask(PhraseDao phraseDao){
            this.phraseDao = phraseDao;
        }

        @Override
        protected List<Phrase> doInBackground(Void... voids) {
            return phraseDao.getPhrasesByLevelList();
        }
    }

    /**
     * Background task for insertPractisedPhrases, which blocks on it.
     */
    private class InsertPractisedPhrasesTask extends AsyncTask<List<PractisedPhrase>, Void, Void> {

        private final PhraseDao phraseDao;

        InsertPractisedPhrasesTask(PhraseDao phraseDao) {
            this.phraseDao = phraseDao;
        }

        @Override
        protected Void doInBackground(List<PractisedPhrase>... lists) {
            List<PractisedPhrase>  practisedPhrases = lists[0];

            // Makes one DAO call per entry, with phrase id, date and user confidence in that
            // order. An empty list writes nothing.
            for(PractisedPhrase practisedPhrase : practisedPhrases){
                phraseDao.insertPractisedPhrase(practisedPhrase.getPhraseId(),practisedPhrase.getDate(),practisedPhrase.getUserConfidence());
            }
            return null;
        }
    }

    /**
     * Background task for getPhrasesSorted; it returns getPhrasesWithLevel.
     */
    private class GetPhrasesTask extends AsyncTask<Void, Void, List<Phrase>> {

        private final PhraseDao phraseDao;

        GetPhrasesTask(PhraseDao phraseDao) {
            this.phraseDao = phraseDao;
        }

        @Override
        protected List<Phrase> doInBackground(Void... voids) {
            return phraseDao.getPhrasesWithLevel();
        }
    }

    /**
     * Returns the getPhraseLevelsLive stream, the same object on every call.
     */
    public LiveData<List<Phrase>> getPhrasesLiveData(){
        return this.phraseLevelsLive;
    }

    /**
     * Blocks on getPhrasesWithLevel and gives null on interruption or failure.
     */
    public List<Phrase> getPhrasesSorted(){
        try {
            return new GetPhrasesTask(phraseDao).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Background task for getPhrasesByText; only strings[0] is used.
     */
    private class GetPhrasesByTextTask extends AsyncTask<String, Void, List<Phrase>> {

        private final PhraseDao phraseDao;

        GetPhrasesByTextTask(PhraseDao phraseDao) {
            this.phraseDao = phraseDao;
        }

        @Override
        protected List<Phrase> doInBackground(String... strings) {
            return phraseDao.getPhrasesByText(strings[0]);
        }
    }

    private class GetPhrasesByTextPairTask extends AsyncTask<String[], Void, List<Phrase>> {

        private final PhraseDao phraseDao;

        GetPhrasesByTextPairTask(PhraseDao phraseDao) {
            this.phraseDao = phraseDao;
        }

        @Override
        protected List<Phrase> doInBackground(String[]... strings) {
            // Only the first array passed to execute is read, and its first two elements are taken
            // in order.
            String prefix = strings[0][0];
            String word = strings[0][1];
            return phraseDao.getPhrasesByTextPair(prefix,word);
        }
    }

    /**
     * Background task for deleteAllPhrases.
     */
    class DeletePhrasesTask extends AsyncTask<Void, Void, Void> {

        private final PhraseDao phraseDao;

        DeletePhrasesTask(PhraseDao phraseDao) {
            this.phraseDao = phraseDao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            phraseDao.deleteAllPhrases();
            return null;
        }
    }

    /**
     * Blocks on getPhraseById. Unlike getWordById it logs nothing, so an exception and an empty
     * DAO result both look like the same null.
     */
    public Phrase getPhraseById(String id) {
        try {
            return new GetPhraseByIdTask(phraseDao).execute(id).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    private class GetPhraseByIdTask extends AsyncTask<String, Void, Phrase> {

        private final PhraseDao phraseDao;

        GetPhraseByIdTask(PhraseDao phraseDao) {
            this.phraseDao = phraseDao;
        }

        @Override
        protected Phrase doInBackground(String... strings) {
            return phraseDao.getPhraseById(strings[0]);
        }
    }

    /**
     * Passes the id list unchanged to one DAO call and blocks for the result.
     */
    public List<Phrase> getPhrasesByIds(List<String> phrase_ids) {
        try {
            return new GetPhrasesByListTask(phraseDao).execute(phrase_ids).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Background task for getPhrasesByIds; only the first list is used.
     */
    private class GetPhrasesByListTask extends  AsyncTask<List<String>, Void, List<Phrase>>{

        private final PhraseDao phraseDao;

        GetPhrasesByListTask(PhraseDao phraseDao){
            this.phraseDao = phraseDao;
        }

        @Override
        protected List<Phrase> doInBackground(List<String>... strings) {
            return phraseDao.getPhrasesByIds(strings[0]);
        }
    }

    /**
     * The try covers only starting the task. An exception inside doInBackground happens on the
     * worker thread and never reaches this catch. The method returns before either DAO call runs.
     */
    public void saveWordPair(String groupId, String word){
        try {
            new SaveWordPairTask(phraseDao,wordDao, groupId,word).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Carries the group and word into the background, where both DAOs apply the same replacement.
     */
    public class SaveWordPairTask extends AsyncTask<Void, Void, Void>{

        private final PhraseDao phraseDao;
        private final WordDao wordDao;

        private final String group;
        private final String word;

        public SaveWordPairTask( PhraseDao phraseDao, WordDao wordDao, String group, String word){
            this.phraseDao = phraseDao;
            this.wordDao = wordDao;
            this.group = group;
            this.word = word;
        }

        /**
         * Words are updated before phrases, and each DAO receives the plain group, the word and
         * the quoted group. For group abc, the third argument is the five-character string "abc"
         * with its quotes.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // the group is also passed wrapped in double quotes
            wordDao.replaceFavouriteGroup(group, word,String.format("\"%s\"",group));
            phraseDao.replaceFavouriteGroup(group,word,String.format("\"%s\"",group));
            return null;
        }
    }

}
