/*
 * Pairs a meme id with the date it was reported. Both fields are public and also reachable through
 * getters and setters, and @Keep stops code shrinking from removing or renaming them.
 */
package co.uk.MiteVel.Models.Meme;

import androidx.annotation.Keep;

import java.util.Date;

@Keep
public class ReportedMeme {
    public String memeId;
    public Date reportedDate;

    public ReportedMeme() {
    }

    public ReportedMeme(String memeId, Date reportedDate) {
        this.memeId = memeId;
        this.reportedDate = reportedDate;
    }

    public String getMemeId() {
        return memeId;
    }

    public Date getReportedDate() {
        return reportedDate;
    }

    public void setMemeId(String memeId) {
        this.memeId = memeId;
    }

    public void setReportedDate(Date reportedDate) {
        this.reportedDate = reportedDate;
    }
}
