/*
 * Declares, without behaviour, the display operations and queries a multiplayer results screen
 * must provide: showing win or loss, loading and progress states, errors, scores and word lists,
 * and looking up an opponent by id.
 */
package app.multiplayer.game;

import android.widget.TextView;

import co.uk.MiteVel.Models.Word.Word;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.List;

public interface MultiplayerResultView {
    void showWinLoss(boolean win, boolean isHost);
    String getUserName();
    boolean isHostPlayer();
    boolean isOnlineGame();
    /**
     * Returns a Task of DocumentSnapshot, so the lookup completes asynchronously and callers react
     * through the task's listeners.
     */
    Task<DocumentSnapshot> lookupOpponent(String id, TextView textView);
    void animateTextUpdate(String text, String ready, TextView textView, int delay);
    void setTitle(String title);
    void showLoading();
    void hideLoading();
    void showProgress();
    void hideProgress();
    void showLoadError(String title, String desc, Exception e);
    void showResultMessage(boolean win, String text);
    void setProgress2(int progress);
    void onRetry();
    List<Word> getWords2();
    void setCount(int count);
    void showPlayerScores(List<String> words2, String userName, String usname, int listSize);
    void onStatusUpdate(int status, String uid);
}
