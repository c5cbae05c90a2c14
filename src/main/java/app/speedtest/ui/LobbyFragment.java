/*
 * Shows the lobby screen before a speed test. onCreateView reads the practised-word count from the
 * arguments, binds the views and fills them in with that count, the xp the test could earn and,
 * for a signed-in user, the streak bonus. The host activity must implement OnStartTestListener,
 * which onAttach checks, and the start button hands the tap to that host.
 */
package app.speedtest.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.uk.MiteVel.Models.User.BasicUser;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

public class LobbyFragment extends Fragment {
    public Button startTestButton;
    public TextView practisedNumText;
    public TextView potentialScoreText;
    public OnStartTestListener listener;
    public int practisedCount;
    public TextView streakPointsText;
    public TextView streakTitleText;
    public View streakDivider;

    public LobbyFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the callback, so attaching to any other activity fails
        // at once with a RuntimeException.
        if (context instanceof OnStartTestListener) {
            listener = (OnStartTestListener) context;
        }else{
            throw new RuntimeException("context must use iStartTest");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_test_lobby, container, false);
        // The order matters: setupViews reads practisedCount and the bound view fields, so
        // loadArguments and bindViews must run first.
        loadArguments();
        bindViews(v);
        setupViews();
        return v;
    }

    public final void bindViews(View view) {
        startTestButton = view.findViewById(R.id.start_test_btn);
        practisedNumText = view.findViewById(R.id.words_practised_num_txt);
        potentialScoreText = view.findViewById(R.id.potential_score_txt);
        streakPointsText = view.findViewById(R.id.streak_points_txt);
        streakTitleText = view.findViewById(R.id.streak_title_txt);
        streakDivider = view.findViewById(R.id.streak_div);
    }

    public final void loadArguments() {
        // Bundle.getInt gives 0 when "PRACTISED_NUM" is absent, so the lobby then shows 0 and "0 /
        // 0xp".
        practisedCount = getArguments().getInt("PRACTISED_NUM");
    }

    public final void setupViews() {
        // The button is disabled after the first tap, so further taps on this view cannot call
        // start() again.
        startTestButton.setOnClickListener(v->{listener.start(); startTestButton.setEnabled(false);});
        practisedNumText.setText("" + practisedCount);
        // Each practised word is worth 10 xp, so 12 practised words show "12 / 120xp".
        potentialScoreText.setText(practisedCount + " / " + (practisedCount * 10) + "xp");
        BasicUser user = User.getCurrentUser();
        if(user!=null) {
            // The streak is shown as the one this test would reach: a stored streak of 3 becomes
            // 4, passed as the plural quantity and first argument, with 40 points as the second.
            int testStreak = user.getTestStreak()+1;
            streakPointsText.setText(getResources().getQuantityString(R.plurals.days_n_points, testStreak, testStreak, testStreak * 10));
        }else{
            // With no signed-in user the streak title and divider are hidden.
            streakTitleText.setVisibility(View.GONE);
            streakDivider.setVisibility(View.GONE);
        }
    }

    public interface OnStartTestListener{
        void start();
    }
}
