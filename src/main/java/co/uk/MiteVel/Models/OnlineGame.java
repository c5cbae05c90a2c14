/*
 * Holds the shared state of one online match between a host and a joiner. Each side has its own
 * status, points and time, and both statuses use the status codes declared below. The word list is
 * identified by esIds, listTitle and dbTitle, and gameMode picks the kind of match. Every field is
 * public and changed only through plain setters, so this class enforces no order between statuses
 * or between the two players.
 */
package co.uk.MiteVel.Models;

import androidx.annotation.Keep;

import java.util.List;

/**
 * This class is responsible for serving all data necessary for online matches.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
@Keep
public class OnlineGame {
    // The status codes run from 0 to 5 and are used by both hostStatus and joinerStatus. Nothing
    // here limits a status to these values or forces it to move through them in order.
    public static final int NOT_JOINED = 0;
    public static final int JOINED = 1;
    public static final int READY = 2;
    public static final int PLAYING = 3;
    public static final int FINISHED = 4;
    public static final int LEFT = 5;
    // Because NOT_JOINED is 0, an object made with the empty constructor starts with both players
    // not joined.
    public int hostStatus;
    public int hostPoint;
    public int joinerStatus;
    public int joinerPoint;
    // This is a plain int with no constants defined for it in this class.
    public int gameMode;
    public long hostTime;
    public long joinerTime;
    // The getter and setter pass this same list object, and the full constructor stores the
    // caller's list without copying it.
    public List<String> esIds;
    public String dbTitle;
    public String listTitle;

    // The full constructor does not set joinerId, so it stays null until setJoinerId is called.
    public String hostId, joinerId;

    public OnlineGame() {
    }

    // The parameters are ordered differently from the fields: both statuses come first, then both
    // points, and listTitle comes before dbTitle. Arguments of the same type can be swapped
    // without a compile error.
    public OnlineGame(int hostStatus, int joinerStatus, int hostPoint, int joinerPoint, int gameMode,
                      long hostTime, long joinerTime, List<String> esIds, String hostId, String listTitle,
                      String dbTitle) {
        this.hostStatus = hostStatus;
        this.joinerStatus = joinerStatus;
        this.hostPoint = hostPoint;
        this.joinerPoint = joinerPoint;
        this.gameMode = gameMode;
        this.hostTime = hostTime;
        this.joinerTime = joinerTime;
        this.esIds = esIds;
        this.hostId = hostId;
        this.listTitle = listTitle;
        this.dbTitle = dbTitle;
    }

    public String getDbTitle() {
        return dbTitle;
    }

    public List<String> getEsIds() {
        return esIds;
    }

    public int getGameMode() {
        return gameMode;
    }

    public String getHostId() {
        return hostId;
    }

    public int getHostPoint() {
        return hostPoint;
    }

    public int getHostStatus() {
        return hostStatus;
    }

    public long getHostTime() {
        return hostTime;
    }

    public String getJoinerId() {
        return joinerId;
    }

    public int getJoinerPoint() {
        return joinerPoint;
    }

    public int getJoinerStatus() {
        return joinerStatus;
    }

    public long getJoinerTime() {
        return joinerTime;
    }

    public String getListTitle() {
        return listTitle;
    }

    public void setDbTitle(String dbTitle) {
        this.dbTitle = dbTitle;
    }

    public void setEsIds(List<String> esIds) {
        this.esIds = esIds;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setHostPoint(int hostPoint) {
        this.hostPoint = hostPoint;
    }

    public void setHostStatus(int hostStatus) {
        this.hostStatus = hostStatus;
    }

    public void setHostTime(long hostTime) {
        this.hostTime = hostTime;
    }

    public void setJoinerId(String joinerId) {
        this.joinerId = joinerId;
    }

    public void setJoinerPoint(int joinerPoint) {
        this.joinerPoint = joinerPoint;
    }

    public void setJoinerStatus(int joinerStatus) {
        this.joinerStatus = joinerStatus;
    }

    public void setJoinerTime(long joinerTime) {
        this.joinerTime = joinerTime;
    }

    public void setListTitle(String listTitle) {
        this.listTitle = listTitle;
    }
}
