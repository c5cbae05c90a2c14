/*
 * Holds the state of the most recent practice session: the lesson subject, a confidence value for
 * that subject, whether the session was quit, a correct-first-time figure and the exercise type.
 * These are public fields with matching getters and setters, and the class is marked @Keep.
 */
package co.uk.MiteVel.Models.User;

import androidx.annotation.Keep;

@Keep
public class LastPractiseInfo {

    public String lastLessonSubject;
    /**
     * Stored as a double, although the full constructor takes a float and widens it; the setter
     * accepts a double directly.
     */
    public double confidenceOfSubject;
    public boolean didQuit;
    public double correctFirstTime;
    public int lastExerciseType;

    /**
     * Leaves all fields at their defaults: a null subject, zeros, and didQuit false.
     */
    public LastPractiseInfo() {
    }

    public LastPractiseInfo(String lastLessonSubject, float confidenceOfSubject,
                            boolean didQuit, double correctFirstTime, int lastExerciseType) {
        this.lastLessonSubject = lastLessonSubject;
        this.confidenceOfSubject = confidenceOfSubject;
        this.didQuit = didQuit;
        this.correctFirstTime = correctFirstTime;
        this.lastExerciseType = lastExerciseType;
    }

    public double getConfidenceOfSubject() {
        return confidenceOfSubject;
    }

    public double getCorrectFirstTime() {
        return correctFirstTime;
    }

    public int getLastExerciseType() {
        return lastExerciseType;
    }

    public String getLastLessonSubject() {
        return lastLessonSubject;
    }

    public boolean isDidQuit() {
        return didQuit;
    }

    public void setConfidenceOfSubject(double confidenceOfSubject) {
        this.confidenceOfSubject = confidenceOfSubject;
    }

    public void setCorrectFirstTime(double correctFirstTime) {
        this.correctFirstTime = correctFirstTime;
    }

    public void setDidQuit(boolean didQuit) {
        this.didQuit = didQuit;
    }

    public void setLastExerciseType(int lastExerciseType) {
        this.lastExerciseType = lastExerciseType;
    }

    public void setLastLessonSubject(String lastLessonSubject) {
        this.lastLessonSubject = lastLessonSubject;
    }

    /**
     * Prints every field, with the subject in single quotes, in a form suited to logging.
     */
    @Override
    public String toString() {
        return "LastPractiseInfo{" +
                "lastLessonSubject='" + lastLessonSubject + '\'' +
                ", confidenceOfSubject=" + confidenceOfSubject +
                ", didQuit=" + didQuit +
                ", correctFirstTime=" + correctFirstTime +
                ", lastExerciseType=" + lastExerciseType +
                '}';
    }
}
