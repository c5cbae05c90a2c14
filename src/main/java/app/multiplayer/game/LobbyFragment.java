/*
 * Runs the pre-match lobby screen for a multiplayer word game. The attaching activity must
 * implement MultiplayerResultView and serves as `host`, which supplies the user name, the word
 * list and the player role, and receives the ready, progress and loading calls. After the views
 * are bound, the fragment shows the words as an animated, tappable list that speaks each word
 * aloud. In online games it marks the opponent ready after a random delay on a Handler, and
 * onDestroyView cancels that pending work. startCountdown plays a chained animation from a given
 * number down to "GO!".
 */
package app.multiplayer.game;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.practise.WordAdapter;
import app.util.AppUtils;
import app.util.SpeechHelper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class LobbyFragment extends Fragment implements WordAdapter.WordClickListener
{

    public TextView hostNameTxt, hostLevelTxt, joinerNameTxt, joinerLevelTxt, countdownTxt, matchTitle;
    public ImageView joinerReadyImg, hostReadyImg;
    public RecyclerView wordsRecycler;
    public Button readyUpBtn;
    /**
     * Set in onAttach, before onCreateView runs, so every later method can call it without a null
     * check.
     */
    public MultiplayerResultView host;
    public WordAdapter wordAdapter;
    public View countdownShadow, premiumBadgeJoiner, premiumBadgeHost;
    /**
     * Created only by scheduleOpponentReady, so it stays null in games that are not online.
     */
    public Handler handler;
    public CircularImageView youImg;
    public CircularImageView joinerProfilePic;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Any other context fails fast here, so no later method has to handle a missing host.
        if (context instanceof MultiplayerResultView)
        {
            host = (MultiplayerResultView) context;
        }
        else
        {
            throw new RuntimeException("context must implement iMultiplayer");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_lobby, container, false);
        // Must run first, because the title, the word preview and the ready callbacks all use the
        // view fields it assigns.
        bindViews(view);

        host.setTitle(getString(R.string.lobby));

        matchTitle.setText(host.getUserName());

        setupWordPreview();

        if (host.isOnlineGame())
        {
            scheduleOpponentReady();
        }

        // Text-to-speech is set up here so onItemClick can speak words when they are tapped.
        SpeechHelper.initTextToSpeech(getActivity());
        return view;
    }

    /**
     * Marks the opponent as ready after a random delay.
     */
    public final void scheduleOpponentReady()
    {
        handler = new Handler();

        // The host compares against the range 1..5 and the joiner against 1..7, so the two roles
        // reach the quick branch at different rates.
        int max = host.isHostPlayer() ? 5 : 7;

        if (AppUtils.randomInt(1, max) == 1)
        {
            // Quick branch: the seconds value is scaled to milliseconds, so a roll of 10 posts
            // setProgress2(1) after 10000 ms.
            handler.postDelayed(() -> host.setProgress2(1), AppUtils.randomInt(4, 15) * 1000);
        }
        else
        {

            int randomLength;

            // 1 in 5 chance of a long delay, 30 - 75 seconds
            if (AppUtils.randomInt(1, 5) == 1)
            {
                randomLength = AppUtils.randomInt(30, 75);
            }
            // otherwise 1 in 4 chance of a short delay, 3 - 7 seconds
            else if (AppUtils.randomInt(1, 4) == 1)
            {
                randomLength = AppUtils.randomInt(3, 7);
            }
            else
            {
                randomLength = AppUtils.randomInt(3, 45);
            }

            // Converts seconds to the milliseconds postDelayed expects, so a roll of 40 becomes
            // 40000 ms.
            randomLength *= 1000;

            handler.postDelayed(() ->
            {
                // The delay can outlast the fragment's attachment, and getResources would fail
                // once the fragment is detached, so the callback returns early.
                if (getActivity() == null)
                {
                    return;
                }

                // Picks the other player's tick: a host player marks the joiner image, and a
                // joiner marks the host image.
                ImageView opponentReady = host.isHostPlayer() ? joinerReadyImg : hostReadyImg;
                opponentReady.setImageDrawable(getResources().getDrawable(R.drawable.correct_tick));

                host.onRetry();

            }, randomLength);

        }
    }

    @Override
    public void onDestroyView()
    {
        if (handler != null)
        {
            // A null token removes every pending callback on this handler, so neither delayed
            // runnable can touch views after they are destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    /**
     * Shows a preview list of the match's words.
     */
    public final void setupWordPreview()
    {
        // Depends on bindViews having already assigned wordsRecycler. Taps come back to this
        // fragment through onItemClick.
        wordAdapter = new WordAdapter(this, false, null, getActivity());
        wordAdapter.setWords(host.getWords2());

        wordsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        wordsRecycler.setHasFixedSize(false);
        wordsRecycler.setAdapter(wordAdapter);

        // Animate the words
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.grid_item_anim);
        // A delay of 0.2 starts each row's animation one fifth of the animation's duration after
        // the previous row's.
        LayoutAnimationController controller = new LayoutAnimationController(animation, 0.2f);
        wordsRecycler.setLayoutAnimation(controller);

    }

    public final void bindViews(View view)
    {
        hostNameTxt = view.findViewById(R.id.host_name_txt);
        hostLevelTxt = view.findViewById(R.id.host_level_txt);
        hostReadyImg = view.findViewById(R.id.host_ready_img);
        youImg = view.findViewById(R.id.you_img);

        joinerNameTxt = view.findViewById(R.id.joiner_name_txt);
        joinerLevelTxt = view.findViewById(R.id.joiner_level_txt);
        joinerReadyImg = view.findViewById(R.id.joiner_ready_img);
        joinerProfilePic = view.findViewById(R.id.joiner_profile_pic);

        wordsRecycler = view.findViewById(R.id.preview_words_recycler);
        countdownTxt = view.findViewById(R.id.countdown_txt);
        countdownShadow = view.findViewById(R.id.countdown_shadow);
        matchTitle = view.findViewById(R.id.match_title);

        premiumBadgeJoiner = view.findViewById(R.id.premium_badge_joiner);
        premiumBadgeHost = view.findViewById(R.id.premium_badge_host);

        readyUpBtn = view.findViewById(R.id.ready_up_btn);
        readyUpBtn.setOnClickListener(view1 ->
        {
            if (getActivity() == null)
            {
                return;
            }

            // Disabled right away so a second tap cannot repeat the ready step.
            readyUpBtn.setEnabled(false);

            // Marks the local player's own tick, the mirror of the opponent choice in
            // scheduleOpponentReady.
            ImageView playerReady = host.isHostPlayer() ? hostReadyImg : joinerReadyImg;
            playerReady.setImageDrawable(getResources().getDrawable(R.drawable.correct_tick));

            host.showProgress();
        });

    }

    @Override
    public void onItemClick(int position)
    {
        // The position comes from the adapter's click, so it indexes the same list the adapter
        // shows.
        Word word = wordAdapter.getWord2(position);

        //If Definition read the first translation - otherwise read the word
        String text = word.getLanguage().equals("def")
                ? word.getTranslations().get(0).getWord()
                : word.getWord();

        SpeechHelper.speakText(getActivity(), text, false, null);
    }


    /**
     * Shows the countdown.
     *
     * @param currentNumber the number to be displayed
     */
    public void startCountdown(final int currentNumber)
    {
        countdownTxt.setVisibility(View.VISIBLE);
        countdownShadow.setVisibility(View.VISIBLE);

        // The chain stops only when it reaches 0, so the caller should start from a non-negative
        // number.
        if (currentNumber == 0)
        {
            countdownTxt.setText("GO!");
            YoYo.with(Techniques.Landing).duration(500).onEnd(animator ->
            {

                YoYo.with(Techniques.FadeOut).duration(500).playOn(countdownTxt);
                YoYo.with(Techniques.FadeOut).duration(500).playOn(countdownShadow);
            })
                    .playOn(countdownTxt);

            // Called as soon as "GO!" is set, without waiting for the landing and fade animations
            // to finish.
            host.hideLoading();

        }
        else
        {
            countdownTxt.setText("" + currentNumber);

            // For a start of 3, this shows "3", plays the landing for 1000 ms, then slides right
            // for 500 ms before it calls itself with 2. Then 2 slides left and 1 slides down
            // before "GO!" appears.
            YoYo.with(Techniques.Landing).duration(1000).onEnd(animator ->
            {
                Techniques transition = currentNumber == 3 ? Techniques.SlideOutRight
                        : currentNumber == 2 ? Techniques.SlideOutLeft : Techniques.SlideOutDown;

                // Each recursive call is made from the end of the exit animation, so only one
                // number is on screen at a time.
                YoYo.with(transition).duration(500).onEnd(animator1 -> startCountdown(currentNumber - 1)).playOn(countdownTxt);

            }).playOn(countdownTxt);
        }
    }

    public void loadProfilePics(String hostPic, String joinerPic)
    {
        // A null address sets the default picture directly, and getContext is checked first
        // because the fragment may not be attached.
        if (hostPic == null && getContext() != null)
        {
            youImg.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.default_profile_pic));
        }

        if (joinerPic == null && getContext() != null)
        {
            joinerProfilePic.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.default_profile_pic));
        }

        RequestCreator requestCreatorHost = Picasso.get().load(hostPic);
        requestCreatorHost.placeholder(R.drawable.default_profile_pic);
        // Both pictures are resized to 100 by 100 and centre-cropped to fill the circular views,
        // with the default picture as placeholder while they load.
        requestCreatorHost.resize(100, 100);
        requestCreatorHost.centerCrop();
        requestCreatorHost.into(youImg);

        RequestCreator requestCreatorJoiner = Picasso.get().load(joinerPic);
        requestCreatorJoiner.placeholder(R.drawable.default_profile_pic);
        requestCreatorJoiner.resize(100, 100);
        requestCreatorJoiner.centerCrop();
        requestCreatorJoiner.into(joinerProfilePic);
    }

    public void showPlayers(String userName2, int level2, String userName, int level, boolean you2Premium, boolean you1Premium)
    {
        if (getActivity() == null)
        {
            return;
        }
        joinerNameTxt.setText(userName2);
        // Levels are placed into the level_number string resource through String.format.
        joinerLevelTxt.setText(String.format(getString(R.string.level_number), level2));

        hostNameTxt.setText(userName);
        hostLevelTxt.setText(String.format(getString(R.string.level_number), level));

        // GONE removes a badge from the layout entirely, instead of leaving blank space.
        premiumBadgeJoiner.setVisibility(you1Premium ? View.VISIBLE : View.GONE);
        premiumBadgeHost.setVisibility(you2Premium ? View.VISIBLE : View.GONE);
    }

    public void showReadyStatus(boolean user2Ready, boolean user1Ready)
    {
        if (getActivity() == null)
        {
            return;
        }
        // A true flag shows the tick and a false flag shows the cross. user1Ready drives the host
        // image and user2Ready drives the joiner image.
        hostReadyImg.setImageDrawable(getResources().getDrawable(user1Ready ? R.drawable.correct_tick : R.drawable.incorrect_cross));
        joinerReadyImg.setImageDrawable(getResources().getDrawable(!user2Ready ? R.drawable.incorrect_cross : R.drawable.correct_tick));
    }
}
