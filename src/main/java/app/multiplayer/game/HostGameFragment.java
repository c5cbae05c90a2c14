/*
 * Runs the hosting screen. The player picks a game mode in a spinner and a word category in a
 * grid, and tapping a category starts hosting through the attached activity, which must implement
 * MultiplayerResultView. The chosen category and mode go out through listener.animateTextUpdate.
 * Once the game exists, onGameReady shows its id, stores it in hostedGameId and loads recent
 * opponents. hostedGameId feeds both the invite link from createInviteLink and the
 * recent-opponents adapter, so it must be set before either runs. Invites go through the system
 * chooser with request code 1, which onActivityResult matches to show a sent message.
 */
package app.multiplayer.game;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.MiteVel.Club.Users.UserActivity;
import co.uk.MiteVel.Models.PastOppProfile;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.util.RemoteDataStore;
import app.util.UiUtils;
import app.multiplayer.RecentOpponentsAdapter;
import app.ui.browse.CategoryAdapter;
import app.ui.browse.BrowseListener;
import app.words.WordCategory;

import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the BrowseListener for the category grid, so a category tap arrives in
 * openBrowse.
 */
public class HostGameFragment extends Fragment implements BrowseListener {

    public ProgressBar makingGameProgress;
    public TextView progressHostingText;
    public TextView gameIdText;
    public TextView gameIdTitleText;
    public TextView gameIdMsgText;
    public TextView chooseWordsText;
    public TextView chooseGameModeText;
    public Spinner gameModeSpinner;
    public FrameLayout gridFrame;
    public GridView categoryGrid;
    public Button sendInviteButton;
    public TextView sendInviteText;
    /**
     * Read from the "anyone" argument; when true, progressHostingText is shown while hosting.
     */
    public boolean anyoneMode;
    /**
     * Read from the "auto-inv" argument; when true, onGameReady opens the share chooser without a
     * button tap.
     */
    public boolean autoInvite;
    /**
     * Id of the created game, null until onGameReady; createInviteLink puts it in the link's id
     * query parameter.
     */
    public String hostedGameId;

    public ConstraintLayout recentOppsHolder;
    public RecyclerView recentOppsRecycler;
    public RecentOpponentsAdapter oppsAdapter;


    /**
     * Host activity cast in onAttach; every hosting step reports through it without a null check.
     */
    public MultiplayerResultView listener;
    public CategoryAdapter categoryAdapter;


    public HostGameFragment() {
        // Required empty public constructor
    }


    /**
     * Fails fast with a RuntimeException when the host activity is not a MultiplayerResultView,
     * because onCreateView and the hosting steps call listener unchecked.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MultiplayerResultView){
            listener = (MultiplayerResultView)context;
        }else{
            throw new RuntimeException("context must implement iMultiplayer");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_host_game, container, false);

        listener.setTitle(getString(R.string.host_game));


        // Views are bound first because setupGameModeSpinner and every later step use these
        // fields.
        bindViews(view);
        // getArguments() must be non-null here; a missing key reads as false, so both modes
        // default to off.
        anyoneMode = getArguments().getBoolean("anyone");
        autoInvite = getArguments().getBoolean("auto-inv");

        // Setup the spinner
        setupGameModeSpinner();
        // Bind the category grid after a short delay
        new Handler().postDelayed(() -> { if (getContext() != null && getView() != null) setupCategoryGrid(); }, 500);


        return view;
    }


    /**
     * Builds the short link asynchronously, then opens the system share chooser with the link as
     * plain text. The getContext() check drops the result when the fragment has detached
     * meanwhile, since getString and startActivityForResult need an attached fragment. On failure
     * an error alert shows the exception's message. Request code 1 is what onActivityResult looks
     * for.
     */
    @SuppressLint("SetTextI18n")
    public final void shareGameInvite(){
        // Start creating the invite url
        UiUtils.animateTextChange(gameIdMsgText, "Creating Invite...");
        createInviteLink().addOnCompleteListener((Task<ShortDynamicLink> dynamicLink) -> {
            if (getContext() == null) return;
            if (dynamicLink.isSuccessful()){
                Uri shortLink = dynamicLink.getResult().getShortLink();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.send_game_inv)),1);
            }else{
                // Error in creating resource
                UiUtils.showErrorAlert(
                        getString(R.string.err_creating_inv),
                        dynamicLink.getException().getLocalizedMessage(),
                        5000,
                        getActivity()
                );
            }
        });
    }



    /**
     * Fills the grid with the categories from WordCategory, with this fragment as the tap
     * listener, and staggers each cell's entry animation by 0.2 of its duration along both columns
     * and rows.
     */
    public final void setupCategoryGrid(){
        categoryAdapter = new CategoryAdapter(
                WordCategory.getWordCategories(getContext()), getContext(), this
        );
        categoryGrid.setAdapter(categoryAdapter);
        Animation gridAnim = AnimationUtils.loadAnimation(getContext(), R.anim.grid_item_anim);
        GridLayoutAnimationController animationController = new GridLayoutAnimationController(
                gridAnim, .2F, .2F);
        categoryGrid.setLayoutAnimation(animationController);
    }

    /**
     * The item order fixes the mode numbers, since hideOptionsAndHost sends position + 1:
     * MultiChoice becomes mode 1 and Typed becomes mode 2.
     */
    public final void setupGameModeSpinner(){
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(),
                R.layout.filter_spinner_item,
                new ArrayList<String>(){{
                    add("MultiChoice");
                    add("Typed");
                }}
        );
        gameModeSpinner.setAdapter(adapter);
    }


    /**
     * Uses GONE rather than INVISIBLE, so hidden views give up their layout space; only the game
     * id and invite views are toggled, not the progress bar.
     */
    public final void setViewsVisible(boolean visible){
        int visibility = visible ? View.VISIBLE : View.GONE;
        gameIdText.setVisibility(visibility);
        gameIdTitleText.setVisibility(visibility);
        gameIdMsgText.setVisibility(visibility);
        sendInviteButton.setVisibility(visibility);
        sendInviteText.setVisibility(visibility);
    }



    /**
     * Request code 1 comes from the chooser in shareGameInvite; the sent message is set for any
     * result code of that request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("appDebug", "onActivityResult: result code: " + resultCode);
        if (requestCode == 1){
            gameIdMsgText.setText(getString(R.string.invite_sent));
        }
    }

    /**
     * Opens the profile screen of a tapped recent opponent; it is reached through the adapter
     * callback set in loadRecentOpponents.
     */
    public final void openUserProfile(String userId, String imageUri){
        Log.d("appDebug", "showUser: creating intent");
        Intent intent = new Intent(getContext(), UserActivity.class);
        intent.putExtra("USER_ACTIVITY_FRAG", 1);
        intent.putExtra("USER_PROFILE_ID", userId);
        intent.putExtra("USER_PROFILE_PIC_URI", imageUri);
        startActivity(intent);
        Log.d("appDebug", "showUser: started act");
    }

    /**
     * A category tap starts hosting at once; wordCount is not used here.
     */
    @Override
    public void openBrowse(String dbGroup, String listTitle, int wordCount) {
        hideOptionsAndHost(dbGroup, listTitle);
    }

    /**
     * Shows the progress bar, fades out the four choice views and starts hosting straight away,
     * without waiting for the fades. Each fade sets its view GONE at its end, so after 250 the
     * faded views stop taking space.
     */
    public final void hideOptionsAndHost(final String dbGroup, final String listTitle){
        makingGameProgress.setVisibility(View.VISIBLE);
        // The hosting text appears only in anyone mode; otherwise only the progress bar shows.
        progressHostingText.setVisibility(anyoneMode ? View.VISIBLE : View.GONE);

        YoYo.with(Techniques.FadeOut)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        gridFrame.setVisibility(View.GONE);
                    }
                })
                .duration(250)
                .playOn(gridFrame);

        YoYo.with(Techniques.FadeOut)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        chooseWordsText.setVisibility(View.GONE);
                    }
                })
                .duration(250)
                .playOn(chooseWordsText);

        YoYo.with(Techniques.FadeOut)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        chooseGameModeText.setVisibility(View.GONE);
                    }
                })
                .duration(250)
                .playOn(chooseGameModeText);

        YoYo.with(Techniques.FadeOut)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        gameModeSpinner.setVisibility(View.GONE);
                    }
                })
                .duration(250)
                .playOn(gameModeSpinner);

        // Begin hosting process
        int selectedGameMode = gameModeSpinner.getSelectedItemPosition() + 1;
        // The spinner is only starting to fade here, so its selection is still readable. Position
        // 0 (MultiChoice) sends mode 1 and position 1 (Typed) sends mode 2, and
        // progressHostingText is passed to the listener along with the category.
        listener.animateTextUpdate(dbGroup, listTitle, progressHostingText, selectedGameMode);


    }

    /**
     * Must run before any other method here, because every view field stays null until it is set.
     * It also wires the invite button, so a tap shares a link for the current hostedGameId.
     */
    public final void bindViews(View view){
        gameIdMsgText = view.findViewById(R.id.game_id_msg_txt);
        gameIdText = view.findViewById(R.id.game_id_txt);
        gameIdTitleText = view.findViewById(R.id.game_id_title_txt);
        makingGameProgress = view.findViewById(R.id.making_game_progress);

        chooseWordsText = view.findViewById(R.id.choose_words_txt);
        chooseGameModeText = view.findViewById(R.id.choose_game_mode_txt);
        gridFrame = view.findViewById(R.id.grid_frame);
        categoryGrid = view.findViewById(R.id.multiplayer_category_grid);

        progressHostingText = view.findViewById(R.id.progress_hosting_txt);

        sendInviteText = view.findViewById(R.id.send_invite_txt);
        sendInviteButton = view.findViewById(R.id.send_invite_btn);

        recentOppsRecycler = view.findViewById(R.id.recent_opps_recycler);
        recentOppsHolder = view.findViewById(R.id.recent_opps_holder);
        gameModeSpinner = view.findViewById(R.id.game_mode_selection);


        sendInviteButton.setOnClickListener((View v) -> shareGameInvite());
    }

    /**
     * hostedGameId is stored before shareGameInvite and loadRecentOpponents run, because the
     * invite link and the opponents adapter both read it. With auto-invite on, the share chooser
     * opens right away.
     */
    public void onGameReady(String gameId){
        makingGameProgress.setVisibility(View.GONE);
        setViewsVisible(true);
        gameIdText.setText(gameId);
        hostedGameId = gameId;
        if (autoInvite) shareGameInvite();
        loadRecentOpponents();
        Log.d("appDebug", "gameReady: autoInv: " + autoInvite);
    }

    /**
     * Starts with the plain title and description, then swaps in versions formatted with the
     * current user's name. Any exception there, such as a null current user, is recorded to
     * Crashlytics and the plain texts are kept. The deep link carries hostedGameId as its id
     * parameter, the Android parameters set a minimum app version of 15, and the social meta tags
     * supply the preview title, description and image. The returned Task resolves to a short link
     * with a short path suffix.
     */
    public Task<ShortDynamicLink> createInviteLink() {
        String title = getString(R.string.inv_title_1);
        String description = getString(R.string.inv_description_1);

        try{
            String userName = User.getCurrentUser().getUsername();
            title = String.format(getString(R.string.inv_title_2), userName);
            description = String.format(getString(R.string.inv_description_2), userName);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.getInstance();
        DynamicLink.Builder builder = dynamicLinks.createDynamicLink();

        builder.setLink(Uri.parse(String.format("https://wordgame.example/game?id=%s", hostedGameId)));
        builder.setDomainUriPrefix("https://wordgame-invite.example");

        DynamicLink.AndroidParameters.Builder androidBuilder =
                new DynamicLink.AndroidParameters.Builder("co.uk.MiteVel");
        androidBuilder.setMinimumVersion(15);
        builder.setAndroidParameters(androidBuilder.build());

        DynamicLink.SocialMetaTagParameters.Builder stBuilder =
                new DynamicLink.SocialMetaTagParameters.Builder();
        stBuilder.setTitle(title);
        stBuilder.setDescription(description);
        stBuilder.setImageUrl(Uri.parse("https://wordgame.example/assets/images/multiplayer/sv.jpg"));

        builder.setSocialMetaTagParameters(stBuilder.build());

        return builder.buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT);
    }


    /**
     * Hides the opponents section when there is no user, the opponent list is null or empty, or
     * there is no context. Otherwise it shows the section at once with an empty adapter, which
     * receives hostedGameId, the username and a callback that opens a tapped opponent's profile.
     */
    public final void loadRecentOpponents(){
        User user = User.getCurrentUser();


        if (user == null ||
                user.getPastOpps() == null ||
                user.getPastOpps().size() == 0 ||
                getContext() == null
        ){
            recentOppsHolder.setVisibility(View.GONE);
            return;
        }

        recentOppsHolder.setVisibility(View.VISIBLE);

        oppsAdapter = new RecentOpponentsAdapter(
                getResources(),
                hostedGameId,
                user.getUsername(),
                (userId, imageUri) -> openUserProfile(userId, imageUri)
        );
        recentOppsRecycler.setAdapter(oppsAdapter);
        recentOppsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recentOppsRecycler.setHasFixedSize(true);


        // Profiles load asynchronously. A null result hides the section again, while any list,
        // even an empty one, is submitted to the adapter.
        RemoteDataStore.loadPastOppProfiles(user.getPastOpps(), (List<PastOppProfile> profiles) -> {
            Log.d("appDebug", "getOppProfiles: profiles: " + profiles);
            if (profiles != null){
                oppsAdapter.submitList(profiles);
            }else{
                recentOppsHolder.setVisibility(View.GONE);
            }
        });

    }




    /**
     * Callback with one method that takes the loaded profiles; it has the same shape as the lambda
     * passed to loadPastOppProfiles.
     */
    public interface OppProfilesCallback{
        void onProfilesLoaded(List<PastOppProfile> profiles);
    }

}
