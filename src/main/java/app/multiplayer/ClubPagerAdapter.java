/*
 * Supplies the two leaderboard fragments to the club pager in a fixed order: position 0 is the
 * weekly board and position 1 the all-time board, which ClubFragment opens first.
 */
package app.multiplayer;

import androidx.fragment.app.Fragment;

import app.leaderboard.ui.LeaderboardFragment;

public class ClubPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    public LeaderboardFragment weeklyBoard;
    public LeaderboardFragment allTimeBoard;

    /**
     * Takes the all-time board first, the reverse of their page order.
     */
    public ClubPagerAdapter(androidx.fragment.app.FragmentManager fm, LeaderboardFragment allTimeBoard, LeaderboardFragment weeklyBoard) {
        super(fm);
        this.weeklyBoard = weeklyBoard;
        this.allTimeBoard = allTimeBoard;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return weeklyBoard;
            case 1:
                return allTimeBoard;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
