/*
 * Keeps one player's side of an online match, stored as a Firestore document in the "games"
 * collection. A host calls createGame and a joiner calls joinGame; each sets gameRef and game and
 * then calls listenForUpdates, which reloads game on every change and passes the opponent's status
 * to handleStatus. This player's own changes go out through setStatus, incrementPoint, recordTime
 * and resetPoints, which write the host or joiner field chosen by isHost. Apart from setStatus,
 * the methods that write to gameRef need createGame or joinGame to have set it first.
 */
package app.multiplayer.game;

import android.content.res.Resources;

import co.uk.MiteVel.Models.OnlineGame;
import co.uk.SpeedSwedish.R;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.List;

public class OnlineGameSession {
    public DocumentReference gameRef;
    public CollectionReference gamesCollection;
    public String gameId;
    public MultiplayerResultView listener;
    public boolean isHost;
    public OnlineGame game;
    /**
     * This player's own status: set to 1 after a create or join and changed through setStatus. The
     * opponent's status is only ever read from game.
     */
    public int status;
    /**
     * Kept so that stopListening can remove the snapshot listener.
     */
    public ListenerRegistration statusRegistration;

    public Resources resources;


    public OnlineGameSession(MultiplayerResultView listener,
                             boolean isHost, Resources resources){

        gamesCollection = FirebaseFirestore.getInstance().collection("games");
        this.listener = listener;
        this.isHost = isHost;
        this.resources = resources;
    }



    /**
     * FieldValue.increment adds 1 on the server, so no read is needed and concurrent increments
     * are not lost.
     */
    public void incrementPoint(){
        String field = isHost ? "hostPoint": "joinerPoint";
        gameRef.update(field, FieldValue.increment(1));
    }



    /**
     * The new id comes from a counter document that is read and incremented inside one
     * transaction, so two hosts creating games at once get different ids. Firestore may rerun the
     * lambda on contention, which is why gameId, gameRef and game are reassigned on each run.
     * Example: a counter of 41 gives game "41" and leaves the counter at 42.
     */
    public void createGame(String hostId, String listTitle, List<String> esIds, String dbTitle, int mode){

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.runTransaction(transaction -> {
            String idCoordHandle = "new_game_identifier";
            // Get the identifier for the new game
            DocumentReference coordRef = gamesCollection.document(idCoordHandle);
            DocumentSnapshot coordSnap = transaction.get(coordRef);
            // Record the id string
            gameId = String.valueOf(coordSnap.getLong("new_id"));
            // Increment id coordinator in database
            transaction.update(coordRef, "new_id", FieldValue.increment(1));
            gameRef = gamesCollection.document(gameId);
            // Create the game object
            game = new OnlineGame(
                    1, 0, 0, 0, mode, 0, 0, esIds, dbTitle, listTitle, hostId);
            // Save the new game
            transaction.set(gameRef, game);

            return null;
        })
                .addOnSuccessListener(command -> {
                    // Only after the commit does the session set its status to 1, report the id
                    // and start listening.
                    status = 1;
                    listener.showResultMessage(true, gameId);
                    listenForUpdates();
                })
                .addOnFailureListener((Exception error) -> listener.showLoadError(
                        "An Error Has Occured",
                        error.getLocalizedMessage(),
                        error
                ));
    }

    public int getStatus(){
        return status;
    }

    public DocumentReference getGameRef(){
        return gameRef;
    }

    /**
     * game must already be loaded; the host gets the joiner's id and the joiner gets the host's.
     */
    public String getOpponentId(){
        return isHost ? game.getJoinerId() : game.getHostId();
    }


    /**
     * Reads the game once and accepts the join only while joinerStatus is 0 or less and hostStatus
     * is at most 2, so hostStatus 3 is refused as already started. A game missing any of hostId,
     * listTitle, esIds or dbTitle is refused as corrupt. On acceptance it shows the game's data,
     * writes joinerId and joinerStatus 1, and starts listening. The returned task completes with
     * the read, not with that write.
     */
    public Task<DocumentSnapshot> joinGame(String gameId, String joinerId){
        gameRef = gamesCollection.document(gameId);
        Task<DocumentSnapshot> task = gameRef.get();
        task.addOnSuccessListener((DocumentSnapshot doc) -> {
            if (doc.exists()){
                game = doc.toObject(OnlineGame.class);
                if (game == null) {
                    listener.showLoadError(
                            "Issue Joining Game", "Sorry, there was an issue " +
                                    "joining the game.", null);
                    return;
                }
                // Check that games status is open
                if (game.getJoinerStatus() > 0 ||
                        game.getHostStatus() > 2){
                    // Game not open for joining anymore
                    listener.showLoadError(
                            resources.getString(R.string.wrong_id),
                            resources.getString(R.string.game_already_started), null
                    );

                }else{
                    if (game.getHostId() == null ||
                            game.getListTitle() == null ||
                            game.getEsIds() == null ||
                            game.getDbTitle() == null){
                        listener.showLoadError(
                                resources.getString(R.string.cannot_join_game),
                                resources.getString(R.string.game_corrupt), null
                        );
                        return;
                    }
                    // Show data about the game
                    listener.showPlayerScores(
                            game.getEsIds(),
                            game.getListTitle(),
                            game.getDbTitle(),
                            game.getGameMode()
                    );
                    status = 1;
                    gameRef.update("joinerId", joinerId, "joinerStatus", 1);
                    listenForUpdates();
                }
            }else{
                // No matching gameId
                listener.showLoadError(
                        resources.getString(R.string.wrong_id),
                        resources.getString(R.string.no_game_with_id), null
                        );

            }
        }).addOnFailureListener((Exception error) -> listener.showLoadError(
                resources.getString(R.string.an_error_has_occurred),
                error.getMessage(),
                error
        ));
        return task;
    }


    /**
     * Each snapshot replaces game, and errors and empty snapshots are skipped. When both statuses
     * are 2 the points are reset for a new round, and while either status is 3 the opponent's
     * points go to listener.setCount.
     */
    public final void listenForUpdates(){
        statusRegistration =  gameRef.addSnapshotListener((DocumentSnapshot snap, FirebaseFirestoreException error) -> {
            if (error != null || snap == null) return;
            OnlineGame updated = snap.toObject(OnlineGame.class);
            if (updated == null) return;
            game = updated;
            // Only the opponent's status drives handleStatus; this player's own changes come
            // through setStatus.
            int opponentStatus = isHost ?
                    game.getJoinerStatus() :
                    game.getHostStatus();
            handleStatus(opponentStatus);
            // Check if both are ready for a new round
            if (game.getHostStatus() == 2 && game.getJoinerStatus() == 2){
                resetPoints();
            }
            // Update the points counter
            if (game.getHostStatus() == 3 ||
                    game.getJoinerStatus() == 3){
                // Opponent has recorded a new point
                int opponentPoints = isHost ?
                        game.getJoinerPoint() : game.getHostPoint();
                listener.setCount(opponentPoints);
            }
        });
    }


    /**
     * The parameter is the opponent's status and shadows the field: 1 shows loading, 2 shows win
     * or loss according to which sides are at 2, 5 ends listening, and any other value does
     * nothing.
     */
    public final void handleStatus(int status){
        switch (status){
            case 1:
                listener.showLoading();
                break;
            case 2:
                listener.showWinLoss(
                        game.getHostStatus() == 2, game.getJoinerStatus() == 2
                );
                break;
            case 5:
                // Opponent has quit
                listener.setProgress2(this.status);
                stopListening();
                break;
        }
    }

    /**
     * Both local point values go to 0, but only this player's field is written; the other session
     * writes its own field when it also sees both statuses at 2.
     */
    public final void resetPoints(){
        listener.hideProgress();
        game.setHostPoint(0);
        game.setJoinerPoint(0);
        String field = isHost ? "hostPoint" : "joinerPoint";
        gameRef.update(field, 0);
    }




    /**
     * Does nothing if listening never started.
     */
    public void stopListening(){
        if (statusRegistration != null){
            statusRegistration.remove();
        }
    }


    /**
     * Updates the local status first, then the remote field when a game document exists. Status 5
     * also stops listening, so no further updates arrive.
     */
    public void setStatus(int status){
        this.status = status;
        if (gameRef != null){
            String field = isHost ? "hostStatus" : "joinerStatus";
            gameRef.update(field, status);
        }
        if (status == 5)
            stopListening();
    }



    /**
     * Writes this player's time, then moves the status to 4 through setStatus.
     */
    public void recordTime(long time){
        String field = isHost ? "hostTime" : "joinerTime";
        gameRef.update(field, time);
        setStatus(4);
    }


}
