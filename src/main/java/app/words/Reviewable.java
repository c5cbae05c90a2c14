/*
 * Contract for items exposing when they were last tested and the user's confidence.
 */
package app.words;

public interface Reviewable {

    String getLastTested();
    int getUserConfidence();

}
