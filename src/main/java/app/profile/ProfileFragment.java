/*
 * Shows the user's profile screen: name, level progress, medals, premium state, payment warnings,
 * an invite button, starting tasks and a stats child fragment. When signed out, it shows a login
 * button instead. onCreateView binds the views, then runs a fixed chain: loadUserState fills
 * loggedIn, mUser, user and profilePicRef, and updateProfileUi, setupStartingTasks and
 * updateStatsVisibility then read those fields. If no cached User exists, updateProfileUi fetches
 * it remotely and re-runs itself and the task setup on success. A picture change goes through a
 * dialog, the system document picker and onActivityResult, which saves the URI in preferences and
 * uploads the file; a name change goes to Firebase Auth, then to local preferences and the remote
 * store.
 */
package app.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.MiteVel.Login.StartActivity;
import co.uk.MiteVel.MainActivity;
import co.uk.MiteVel.Models.PastRank;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Profile.PreferenceFrag;
import co.uk.MiteVel.Profile.PremiumAd.PaymentFailActivity;
import co.uk.MiteVel.Profile.PremiumAd.PremiumAdActivity;
import co.uk.MiteVel.Profile.SettingsActivity;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.leaderboard.ui.UserProfileFragment;

import app.util.RemoteDataStore;
import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.UiUtils;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.auth.FirebaseUser;
import com.squareup.picasso.Picasso;

import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * Implements AllTasksDoneListener because setupStartingTasks passes this fragment to
 * StartingTasksAdapter, which reports completion back through onAllTasksDone.
 */
public class ProfileFragment extends Fragment implements StartingTasksAdapter.AllTasksDoneListener {

    /**
     * All view fields are filled by bindViews during onCreateView, so any method that touches them
     * must run after the view has been created.
     */
    public TextView profileNameText, levelText, nextLevelText, xpStatText;
    public Button uploadButton, changeNameButton, loginButton, tryPremiumButton;
    public Button inviteFriendButton, fixPaymentButton;
    public View goldImg, silverImg, bronzeImg;
    public TextView goldText, silverText, bronzeText, premiumTitleText;
    public TextView paymentIssueText, plsLoginText, saleCountdownText;
    public ProgressBar levelProgressBar, loadProgressBar;
    public CircularImageView profileImage;

    public NestedScrollView profileScroll;
    public LinearLayout statsDiv, startingTasksDiv, leaderboardMedalsHolder;
    public LinearLayout paymentIssueHolder, inviteFriendHolder;
    public FrameLayout startTaskFrame;
    public View topShadow;

    /**
     * user is the app's own model and mUser is the Firebase Auth account; loadUserState only sets
     * them when loggedIn is true, so code that reads mUser relies on the signed-in check having
     * passed first.
     */
    public User user;
    public FirebaseUser mUser;
    /**
     * Recomputed in loadUserState and again in every onResume, so it follows sign-in changes made
     * in other screens.
     */
    public boolean loggedIn;
    public View profilePicBackboard;

    //this is needed to update profile pic when getting the result
    public Uri selectedImageUri;
    /**
     * Derived in updateProfileUi from whether the "profileUri" preference is empty; it picks which
     * variant of the picture dialog showProfilePicDialog builds.
     */
    public boolean hasNoProfilePic;

    /**
     * Points at profilePics/<uid> in Firebase Storage; uploadSelectedImage writes to it and
     * deletePicture removes it, and it stays null while signed out.
     */
    public StorageReference profilePicRef;

    /**
     * Set in onAttach and handed to each StartingTasksAdapter so a tapped task can tell the host
     * activity which task number to open.
     */
    public TaskGoToListener taskListener;

    /**
     * The host activity must implement this; onAttach refuses any context that does not.
     */
    public interface TaskGoToListener {
        public void goToTask(int taskNum);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //this makes sure that the container activity has implemented
        //the callback interface. If not, it throws an exception
        if (!(context instanceof TaskGoToListener)) {
            // Failing at attach time surfaces a missing interface immediately, rather than as a
            // null listener when a task is first tapped.
            throw new IllegalStateException(context + " must implement taskGoTo interface");
        }
        taskListener = (TaskGoToListener) context;
    }


    /**
     * Returns early when signed out, so mUser, user and profilePicRef keep whatever values they
     * had before (null on a first run).
     */
    public final void loadUserState() {
        loggedIn = AppUtils.isSignedIn();
        if (!loggedIn) return;

        mUser = FirebaseAuth.getInstance().getCurrentUser();

        user = User.getCurrentUser();

        profilePicRef = FirebaseStorage.getInstance().getReference("profilePics")
                .child(mUser.getUid());


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one openImagePicker uses; other codes, such as the 0 used for the
        // invite share chooser, fall through with no action.
        super.onActivityResult(requestCode, resultCode, data);
        //if a request was sent to choose a file to upload and it succeeded
        //and we got back data as a result
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null &&
                data.getData() != null) {
            //save the selected image uri
            selectedImageUri = data.getData();
            //keep the right to read it, as the uri is saved for later starts
            getContext().getContentResolver().takePersistableUriPermission(selectedImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            //Set the profile image to the one selected
            profileImage.setImageDrawable(null); //remove any images that might already be there
            // Picasso loads the picked image asynchronously, scaled to 150x150 and center-cropped,
            // and shows the default picture until it arrives.
            Picasso.get().load(selectedImageUri)
                    .placeholder(R.drawable.default_profile_pic)
                    .resize(150, 150)
                    .centerCrop()
                    .into(profileImage);
            // Cleared so the next showProfilePicDialog offers change and delete instead of only
            // add.
            hasNoProfilePic = false;
            //save image uri to shared prefs
            saveProfileUri();

            //upload the selected image
            uploadSelectedImage();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This only appears because setupToolbar calls setHasOptionsMenu(true);
        // onOptionsItemSelected handles its settings item.
        inflater.inflate(R.menu.profile_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.main_fragment_profile, container, false);

        new Handler();

        // Casts the host to MainActivity, so this fragment only works inside that activity.
        setupToolbar();

        // Must run before every call below, since each of them reads the view fields this fills.
        bindViews(v);

        // Must precede updateProfileUi, which branches on loggedIn and reads mUser.
        loadUserState();

        updateProfileUi();

        updateProfileBorder();

        logScreenView();

        // Receives v directly because getView() still returns null until onCreateView has
        // returned.
        setupStartingTasks(v);

        // Uses the child fragment manager, so the stats fragment lives and dies with this one.
        updateStatsVisibility();

        setupScrollFade();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * On API 23 and above, the top shadow starts hidden and fades with scrolling; on older
     * versions it is removed entirely.
     */
    public final void setupScrollFade() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //makes the top shadow invisible
            YoYo.with(Techniques.FadeOut)
                    .duration(1)
                    .playOn(topShadow);

            // Only crossings of the top edge animate. For example, scrolling from 0 to 40 fades
            // the shadow in, 40 to 80 does nothing, and 80 back to 0 fades it out, so continuous
            // scroll events don't restart the fade.
            profileScroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                    (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                //when scrolled to top, fade the top out
                if (scrollY <= 0 && oldScrollY > 0) {
                    YoYo.with(Techniques.FadeOut)
                            .duration(250)
                            .playOn(topShadow);
                }
                //when scrolled away from the top, fade the top in
                else if (scrollY > 0 && oldScrollY <= 0) {
                    YoYo.with(Techniques.FadeIn)
                            .duration(250)
                            .playOn(topShadow);
                }
            });
        }
        else {
            // GONE rather than faded, so on older versions the shadow takes no space and never
            // shows.
            topShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Because && binds tighter than ||, stats are hidden when signed out, or when a loaded user
     * has zero weekly wins, zero all-time wins and no practised words. A signed-in session with a
     * null user falls to the else branch and shows the stats.
     */
    public final void updateStatsVisibility() {
        if (!loggedIn || user != null && user.getWeekWins().getWins() == 0
                && user.getAllTimeWins() == 0 && (user.getAllPractisedWords() == null
                || user.getAllPractisedWords().size() == 0)) {
            statsDiv.setVisibility(View.GONE);
        }
        else {
            //pass the userID of the user whose profile we are viewing to UserProfileFragment
            Bundle args = new Bundle();
            // Passes the signed-in user's own uid, so the embedded UserProfileFragment shows this
            // user's stats.
            args.putString("USER_PROFILE_ID", mUser.getUid());
            //hide the user's credentials
            args.putBoolean("HIDE_USER_CREDENTIALS", true);

            Fragment fragment = new UserProfileFragment();
            fragment.setArguments(args);

            statsDiv.setVisibility(View.VISIBLE);
            // replace swaps out any fragment already in user_stat_frag, so repeated calls don't
            // stack copies of the stats view.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.user_stat_frag, fragment);
            transaction.commit();
        }
    }

    /**
     * Reports this screen by name to Firebase Analytics, against the host activity.
     */
    public final void logScreenView() {
        //log what screen is being viewed
        FirebaseAnalytics.getInstance(getContext())
                .setCurrentScreen(getActivity(), "ProfileFragment", null);
    }

    /**
     * Does nothing when signed out, and shows an error instead of the dialog when offline, because
     * every path out of the dialog reaches Firebase Storage.
     */
    public final void showProfilePicDialog() {
        if (!loggedIn) return;

        if (!AppUtils.isNetworkAvailable(getContext())) {
            UiUtils.showErrorAlert(getString(R.string.cant_change_pic),
                    getString(R.string.internet_for_pic),
                    7500, getActivity());
            return;
        }

        //add messages and buttons as necessary
        String title = (hasNoProfilePic) ? getString(R.string.add_profile_pic) :
                getString(R.string.change_or_delete_pic);
        String message = (hasNoProfilePic) ? getString(R.string.add_profile_pic_msg) :
                getString(R.string.change_pic_msg);
        String posButton = (hasNoProfilePic) ? getString(R.string.add) : getString(R.string.change);
        AlertDialog.Builder addProfilePicBuilder;
        // The add variant has only add and cancel. The change variant puts cancel on the neutral
        // slot so that delete can take the negative slot.
        if (hasNoProfilePic) {
            addProfilePicBuilder = new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(posButton, (dialog, which) -> openImagePicker())
                    .setNegativeButton(getString(R.string.cancel), null);
        } else {
            addProfilePicBuilder = new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(posButton, (dialog, which) -> openImagePicker())
                    .setNeutralButton(getString(R.string.cancel), null)
                    .setNegativeButton(getString(R.string.delete), (dialog, which) -> deletePicture());
        }

        AlertDialog dialog = addProfilePicBuilder.create();
        // Button colours are set in the show listener because AlertDialog creates its buttons only
        // when it is shown; getButton returns null before that.
        dialog.setOnShowListener(dialogInterface -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(Color.parseColor("#000000"));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(Color.parseColor("#000000"));
            // The neutral button only exists in the change variant, so it is skipped when there is
            // no picture.
            if (!hasNoProfilePic) {
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                        .setTextColor(Color.parseColor("#000000"));
            }
        });
        dialog.show();
    }

    /**
     * Same gating as the picture dialog: silent when signed out, and an error alert when offline.
     */
    public final void showChangeNameDialog() {
        if (!loggedIn) return;

        if (!AppUtils.isNetworkAvailable(getContext())) {
            UiUtils.showErrorAlert(getString(R.string.cant_change_username),
                    getString(R.string.internet_for_username),
                    7500, getActivity());
            return;
        }

        //Get username and show the change name dialog
        String oldUsername = PreferenceHelper.getPreferences(getContext()).getString("username", "");
        // This uses the AndroidX AlertDialog, unlike the framework one in showProfilePicDialog,
        // because UiUtils.createInputDialogView is given this dialog instance.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.username));
        builder.setNegativeButton(getString(R.string.cancel), null);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.setView(UiUtils.createInputDialogView(
                getContext(), oldUsername, dialog, 3, 30, true, null));
        // -1 is DialogInterface.BUTTON_POSITIVE. The handler reads dialog_edit_text from the
        // dialog, so the input view must contain an EditText with that id.
        dialog.setButton(-1, getString(R.string.change),
                        (dialog2, which) -> {
                            EditText edittext = (EditText) dialog.findViewById(R.id.dialog_edit_text);
                            updateUsername(edittext.getText().toString());
                        });
        dialog.show();
    }

    /**
     * ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE is what lets onActivityResult take a persistable
     * read grant, which updateProfileUi needs to reload the saved URI on a later start.
     */
    public final void openImagePicker() {
        //intent to open picker for user to pick image
        Intent imagePicker = new Intent();
        imagePicker.setType("image/*"); //This makes sure only images can be opened
        imagePicker.setAction(Intent.ACTION_OPEN_DOCUMENT); //its pictures stay readable after a restart
        imagePicker.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(imagePicker, 1); //the result is delivered to onActivityResult
    }

    /**
     * Stores under "profileUri", which updateProfileUi reads and deletePicture removes; it needs
     * selectedImageUri to be set first.
     */
    public final void saveProfileUri() {
        PreferenceHelper.putPreference("profileUri", selectedImageUri.toString(), getContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens SettingsActivity straight on PreferenceFrag with the header list hidden, using the
        // PreferenceActivity extras, and returns true to consume the click.
        if (item.getItemId() == R.id.profile_menu_settings) {
            Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
            settingsIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PreferenceFrag.class.getName() );
            settingsIntent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true );
            startActivity(settingsIntent);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Counts ranks 1, 2 and 3 and ignores any other rank. For example, ranks [1, 3, 1, 7] show
     * gold "x 2" and bronze "x 1", leave silver untouched, and reveal the holder. This method only
     * turns medal views on; it never hides them.
     */
    public final void showMedals(List<PastRank> pastRank) {
        if (pastRank == null || pastRank.size() == 0) return;
        int goldCount = 0;
        int silverCount = 0;
        int bronzeCount = 0;
        for (PastRank pastRanking : pastRank) {
            switch (pastRanking.getRank()) {
                case 1:
                    goldCount++;
                    goldText.setVisibility(View.VISIBLE);
                    goldImg.setVisibility(View.VISIBLE);
                    // Rewritten on every hit, so the text ends up showing the final count.
                    goldText.setText("x " + goldCount);
                    break;
                case 2:
                    silverCount++;
                    silverImg.setVisibility(View.VISIBLE);
                    silverText.setVisibility(View.VISIBLE);
                    silverText.setText("x " + silverCount);
                    break;
                case 3:
                    bronzeCount++;
                    bronzeImg.setVisibility(View.VISIBLE);
                    bronzeText.setVisibility(View.VISIBLE);
                    bronzeText.setText("x " + bronzeCount);
                    break;
            }
        }
        if (goldCount != 0 || silverCount != 0 || bronzeCount != 0) {
            leaderboardMedalsHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales the bar with the user's own maximum rather than a fixed 100; does nothing before a
     * user is loaded.
     */
    public final void updateLevelProgress() {
        if (user == null) return;
        levelProgressBar.setMax(user.getProgressMax());
        levelProgressBar.setProgress(user.getLevelProgress());

        //hides the little end dot if level progress bar is less than 10% full
        if ((float)user.getLevelProgress()/(float)user.getProgressMax() < 0.1) {
            LayerDrawable progressDrawable = (LayerDrawable) levelProgressBar.getProgressDrawable();
            LayerDrawable secondDrawable = (LayerDrawable) progressDrawable.getDrawable(1);
            secondDrawable.getDrawable(1).setAlpha(0);
        }
    }

    @Override
    public void onPause() {
        // Dismissed here so an alert from UiUtils does not stay tied to a screen that is going
        // away.
        UiUtils.dismissAlert(); //dismiss any alert that may be open
        super.onPause();
    }

    //updates the profile UI, including the profile pic
    public void updateProfileUi() {

        // The signed-out variant shows level 0 with 0 of 100 xp, hides tasks, stats and premium,
        // shows the login prompt and disables the name and upload buttons.
        if (!loggedIn) {
            profileNameText.setText("Not Logged In");
            levelText.setText( getString(R.string.level_number, 0));
            nextLevelText.setText(getString(R.string.progress_to_level_num, 1));
            xpStatText.setText(String.format("%dxp / %dxp", 0, 100));
            levelProgressBar.setProgress(0);

            Picasso.get().load(Uri.parse(""))
                    .placeholder(R.drawable.default_profile_pic)
                    .resize(150, 150)
                    .centerCrop()
                    .into(profileImage);

            startingTasksDiv.setVisibility(View.GONE);
            statsDiv.setVisibility(View.GONE);

            loginButton.setVisibility(View.VISIBLE);
            plsLoginText.setVisibility(View.VISIBLE);
            changeNameButton.setEnabled(false);
            uploadButton.setEnabled(false);
            tryPremiumButton.setVisibility(View.GONE);

            return;
        }

        // Read again because the cached user may have been set after loadUserState ran, for
        // example by the remote fetch below.
        user = User.getCurrentUser();

        // With no cached user, the level and button views are hidden behind a spinner while the
        // user document is fetched.
        if (user == null) {
            setLoadingState(true);
            loadProgressBar.setVisibility(View.VISIBLE);

            //this is a re-attempt to get user data
            RemoteDataStore.getUserSnapshot().addOnCompleteListener(task -> {
                // The fetch can finish after the fragment is detached; getContext() is null then,
                // and the getString calls below would throw.
                if (getContext() == null) return;

                if (task.isSuccessful()) {
                    // Caching the result makes the recursive updateProfileUi call below find a
                    // user and take the normal path.
                    User.setCurrentUser(task.getResult().toObject(User.class));

                    // Runs the same refresh onResume does (login check, deferred progress update,
                    // task list) now that user is non-null.
                    onResume();

                    updateProfileUi();
                    setLoadingState(false);
                    updateLevelProgress();

                    View v = getView();
                    if (v != null) setupStartingTasks(v);
                }
                else {
                    UiUtils.showErrorAlert(getContext().getString(R.string.no_profile_data_title),
                            getString(R.string.no_profile_data_msg), 7500, getActivity());
                }
                // Runs on both success and failure, so the spinner never stays up after the fetch
                // completes.
                loadProgressBar.setVisibility(View.GONE);
            });
            return;
        }

        // The shown name comes from the Firebase Auth profile, which updateUsername changes, not
        // from the User model.
        profileNameText.setText(mUser.getDisplayName());
        levelText.setText(getString(R.string.level_number, user.getLevel()));
        nextLevelText.setText(getString(R.string.progress_to_level_num, user.getLevel() + 1));
        xpStatText.setText(String.format("%dxp / %dxp", user.getLevelProgress(), user.getProgressMax()));

        // Three premium states: subscribed shows the title and a "Premium" button; otherwise a
        // sale ad when shouldShowPremiumAd allows it, else a plain trial button.
        premiumTitleText.setVisibility( (user.isSubscribed()) ? View.VISIBLE : View.GONE );
        if (user.isSubscribed())  {
            tryPremiumButton.setTextSize(14);
            tryPremiumButton.setText("Premium");
        } else if (AppUtils.shouldShowPremiumAd()) {
            saleCountdownText.setVisibility(View.VISIBLE);
            tryPremiumButton.setText("Get Discounted\nPremium");
            saleCountdownText.setOnClickListener(view -> startActivity(new Intent(getContext(), PremiumAdActivity.class)));
            // Counts down to the next local midnight. Start of today plus one day means that at
            // 21:30 it shows 02:30:00, in hours, minutes and seconds.
            UiUtils.startCountdown(org.joda.time.DateTime.now().withTimeAtStartOfDay().plusDays(1), saleCountdownText, "SALE ENDS IN:\n%02d:%02d:%02d");
        } else {
            tryPremiumButton.setText("Try\nPremium");
        }

        String profileImageUri = PreferenceHelper.getPreferences(getActivity()).getString("profileUri", "");
        // Whether a picture exists is judged only by this device's preference, not by what is in
        // Firebase Storage.
        hasNoProfilePic = profileImageUri.length() == 0;
        Picasso.get().load(Uri.parse(profileImageUri))
                .placeholder(R.drawable.default_profile_pic)
                .resize(150, 150)
                .centerCrop()
                .into(profileImage);

        // showMedals returns early on a null or empty list, so a user with no past ranks keeps the
        // medal views as the layout set them.
        showMedals(user.getPastRanks());

        updatePaymentIssue();

        updateInviteVisibility();

        // Repeats the hide rule of updateStatsVisibility, so a run after the remote fetch hides
        // stats for a user with no wins or practised words; it never makes them visible.
        if (!loggedIn || user != null && user.getWeekWins().getWins() == 0
                && user.getAllTimeWins() == 0
                && (user.getAllPractisedWords() == null
                || user.getAllPractisedWords().size() == 0)) {
            statsDiv.setVisibility(View.GONE);
        }
    }

    public final void updateInviteVisibility() {

        // Shown only when signed in, with a user of level above 0, who is either not subscribed or
        // has subscription status 99.
        if (loggedIn && user != null && (!user.isSubscribed() ||
                user.getPremium().getSubscriptionStatus() == 99) && user.getLevel() > 0) {
            inviteFriendHolder.setVisibility(View.VISIBLE);

            //make button pulse here
            com.thekhaeng.pushdownanim.PushDownAnim.setPushDownAnimTo(inviteFriendButton);

            // Each tap asks AppUtils for a fresh invite link asynchronously; nothing happens on
            // screen until that task completes.
            inviteFriendButton.setOnClickListener(v -> {

                //create a shareable invite link
                AppUtils.createInviteLink(user, getContext()).addOnCompleteListener(task -> {
                    // the user may have left the screen before the link was made
                    if (getContext() == null) return;
                    // On success, the short link is sent as plain text through the system share
                    // chooser with request code 0, which onActivityResult ignores.
                    if (task.isSuccessful()) {
                        //assign the sharable link to this uri
                        Uri shareableUri = task.getResult().getShortLink();

                        //this opens the default android share menu
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareableUri.toString());
                        startActivityForResult(Intent.createChooser(sharingIntent,
                                getString(R.string.invite_friend)), 0);
                    } else {
                        // On failure, the exception's localized message is shown as the alert
                        // body.
                        UiUtils.showErrorAlert(getString(R.string.err_creating_inv),
                                task.getException().getLocalizedMessage(), 5000, getActivity());
                    }
                });
            });
        } else {
            inviteFriendHolder.setVisibility(View.GONE);
        }

    }

    //links up the fragment with the main MainActivity and sets the title
    public final void setupToolbar() {
        // Needed before onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true); //tells fragment that it has a menu to show

        MainActivity activity = (MainActivity) getActivity();
        activity.setToolbarTitle(getString(R.string.profile));
    }

    /**
     * Hides both task containers when signed out, when there is no user, or when the task list is
     * null, which onAllTasksDone sets once everything is finished.
     */
    public final void setupStartingTasks(View v) {
        if (user == null || user.getStartingTasks() == null || !loggedIn) {
            startTaskFrame.setVisibility(View.GONE);
            startingTasksDiv.setVisibility(View.GONE);
            return;
        }
        startTaskFrame.setVisibility(View.VISIBLE);
        startingTasksDiv.setVisibility(View.VISIBLE);

        // A new adapter is built on every call (from onCreateView, onResume and after the remote
        // fetch), so the list always reflects the user's current tasks.
        final StartingTasksAdapter tasksAdapter =
                new StartingTasksAdapter(getContext(), this, taskListener);
        tasksAdapter.submitList(user.getStartingTasks());

        // Looks the list up in the given view rather than getView(), because during onCreateView
        // that would still be null.
        RecyclerView taskList = (RecyclerView) v.findViewById(R.id.task_recycler);
        taskList.setHasFixedSize(true);
        taskList.setLayoutManager(new LinearLayoutManager(getContext()));
        taskList.setAdapter(tasksAdapter);

    }

    /**
     * Hides eight views while loading and makes all eight visible afterwards, whatever visibility
     * they had before.
     */
    public final void setLoadingState(boolean isLoading) {
        View[] views = new View[] { levelProgressBar, levelText, nextLevelText,
                xpStatText, uploadButton, profilePicBackboard, changeNameButton, tryPremiumButton };

        for (View v : views) {
            v.setVisibility( (isLoading) ? View.GONE : View.VISIBLE );
        }
    }

    //re-check the login state and refresh the progress bar and tasks
    @Override
    public void onResume() {

        //skip the refresh while the user data has not been loaded yet
        loggedIn = AppUtils.isSignedIn();
        // super.onResume() is called on both paths, because Fragment requires it.
        if (user == null || !loggedIn) {
            super.onResume();
            return;
        }
        //defer the progress bar update to the view's message queue
        final View v = getView();
        // post runs updateLevelProgress on a later turn of the view's message queue instead of
        // inline; without a view, neither refresh runs.
        if (v != null) {
            v.post(this::updateLevelProgress);
            setupStartingTasks(v);
        }

        super.onResume();
    }

    /**
     * The border is 32 only when the EnableLandscape preference is true and the device is in
     * portrait; every other combination gives 16, including landscape with the preference on.
     */
    public final void updateProfileBorder() {
        SharedPreferences sharedPreferences = PreferenceHelper.getPreferences(getContext());
        boolean enableLandscape = sharedPreferences.getBoolean("EnableLandscape", false);

        if (!enableLandscape || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            profileImage.setBorderWidth(16);
        }
        else {
            profileImage.setBorderWidth(32);
        }
    }

    /**
     * The "straightToLogin" extra tells StartActivity to open its login step directly.
     */
    public final void openLogin() {
        Intent intent = new Intent(getContext(), StartActivity.class);
        intent.putExtra("straightToLogin", true);
        startActivity(intent);
    }

    /**
     * The 2000 ms fade ends by removing both task containers. Only the frame is animated, so the
     * outer div disappears at the end without fading.
     */
    @Override
    public void onAllTasksDone() {
        YoYo.with(Techniques.FadeOut)
                .duration(2000)
                .onEnd(animator -> {
                    startTaskFrame.setVisibility(View.GONE);
                    startingTasksDiv.setVisibility(View.GONE);
                })
                .playOn(startTaskFrame);

        // Relies on user being non-null, which holds because the adapter is only built when a user
        // exists. Clearing the tasks makes later setupStartingTasks calls hide the section, and
        // the preference and remote update record completion.
        user.setStartingTasks(null);
        PreferenceHelper.putPreference("doneTasks", Boolean.TRUE, getContext());

        RemoteDataStore.updateUser(user);

    }

    /**
     * Changes the Firebase Auth display name first; prefs, the cached User and the remote store
     * are only updated after Auth accepts the change.
     */
    public final void updateUsername(String username) {

        final UserProfileChangeRequest profileUpdate = new UserProfileChangeRequest.Builder()
                .setDisplayName(username)
                .build();

        mUser.updateProfile(profileUpdate).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {

                // Reads the name back from mUser so every store saves what Auth actually holds.
                final String newUsername = mUser.getDisplayName();
                //update preference, leaderboard username and user object username
                PreferenceHelper.putPreference("username", newUsername, getContext());

                if (user != null) {
                    user.setUsername(newUsername);
                    User.setCurrentUser(user);
                }
                RemoteDataStore.updateUsername(newUsername);

                // The animations and getString need an attached fragment; when detached, only the
                // text view is updated.
                if (getActivity() != null) {
                    UiUtils.showSuccessAlert(getString(R.string.username_changed), "", 2500, getActivity());
                    // Zooms the old name out, swaps the text when that ends, then zooms the new
                    // name in, taking 2 seconds in total.
                    YoYo.with(Techniques.ZoomOutRight)
                            .onEnd(animator -> {
                                profileNameText.setText(newUsername);
                                YoYo.with(Techniques.ZoomInDown)
                                        .duration(1000)
                                        .playOn(profileNameText);
                            })
                            .duration(1000)
                            .playOn(profileNameText);
                } else {
                    profileNameText.setText(newUsername);
                }
            } else {
                // A detached fragment cannot resolve strings or show alerts, so the error is
                // dropped.
                if (getContext() == null) return;
                UiUtils.showErrorAlert(
                        getString(R.string.username_not_changed),
                        task.getException().getLocalizedMessage(), 7000, getActivity());
            }
        });

    }

    //upload the image when we have it
    public final void uploadSelectedImage() {
        // The catch only covers exceptions thrown while starting the upload; the returned upload
        // task has no listener attached here.
        if (selectedImageUri != null) { //make sure they chose an image to upload
            try {
                profilePicRef.putFile(selectedImageUri);
            } catch (Exception exception) {
                UiUtils.showErrorAlert("Sorry, something went wrong",
                        "Unable to upload file.", 7500, getActivity());
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception);
            }
        }
    }

    /**
     * Each cast must match the widget type in main_fragment_profile. The name and picture
     * listeners go through dialog methods that return early when signed out.
     */
    public final void bindViews(View v) {
        profileNameText = (TextView) v.findViewById(R.id.users_profile_name_txt);
        levelProgressBar = (ProgressBar) v.findViewById(R.id.profile_progress_bar);
        profileImage = (CircularImageView) v.findViewById(R.id.you_img);
        levelText = (TextView) v.findViewById(R.id.level_txt);
        nextLevelText = (TextView) v.findViewById(R.id.next_level_txt);
        xpStatText = (TextView) v.findViewById(R.id.xp_stat_txt);
        uploadButton = (Button) v.findViewById(R.id.upload_btn);
        loadProgressBar = (ProgressBar) v.findViewById(R.id.profile_load_progress);
        profilePicBackboard = v.findViewById(R.id.profile_pic_backboard);
        changeNameButton = (Button) v.findViewById(R.id.change_name_btn);
        profileScroll = (NestedScrollView) v.findViewById(R.id.profile_scroll);
        topShadow = v.findViewById(R.id.top_shadow_profile);
        startTaskFrame = (FrameLayout) v.findViewById(R.id.start_task_frame);
        loginButton = (Button) v.findViewById(R.id.login_btn);
        statsDiv = (LinearLayout) v.findViewById(R.id.stats_div);
        startingTasksDiv = (LinearLayout) v.findViewById(R.id.starting_tasks_div);
        leaderboardMedalsHolder = (LinearLayout) v.findViewById(R.id.leaderboard_medals_holders);
        goldImg = v.findViewById(R.id.gold_img);
        goldText  = (TextView) v.findViewById(R.id.gold_txt);
        silverImg = v.findViewById(R.id.silver_img);
        silverText = (TextView) v.findViewById(R.id.silver_txt);
        bronzeImg = v.findViewById(R.id.bronze_img);
        bronzeText = (TextView) v.findViewById(R.id.bronze_txt);
        premiumTitleText = (TextView) v.findViewById(R.id.premium_title_txt);
        tryPremiumButton = (Button) v.findViewById(R.id.try_premium_btn);
        fixPaymentButton = (Button) v.findViewById(R.id.fix_payment_btn);
        paymentIssueHolder = (LinearLayout) v.findViewById(R.id.payment_issue_holder);
        paymentIssueText = (TextView) v.findViewById(R.id.payment_issue_txt);
        inviteFriendHolder = (LinearLayout) v.findViewById(R.id.invite_a_friend_holder);
        inviteFriendButton = (Button) v.findViewById(R.id.invite_friend_btn);
        plsLoginText = (TextView) v.findViewById(R.id.pls_login_txt);
        saleCountdownText = (TextView) v.findViewById(R.id.sale_countdown_txt);

        //User sees this when not logged in
        loginButton.setOnClickListener((view) -> openLogin());
        //users can only use these features if they are logged in
        changeNameButton.setOnClickListener((b) -> showChangeNameDialog());
        profileImage.setOnClickListener((b) -> showProfilePicDialog());
        profileNameText.setOnClickListener((b) -> showChangeNameDialog());
        uploadButton.setOnClickListener((b) -> showProfilePicDialog());
        tryPremiumButton.setOnClickListener((b) -> startActivity(new Intent(getContext(), PremiumAdActivity.class)));
        fixPaymentButton.setOnClickListener((b) -> openSubscriptions());
    }

    /**
     * Logs an analytics event, then opens the store's subscription management page for this app's
     * package with ACTION_VIEW.
     */
    public final void openSubscriptions() {
        FirebaseAnalytics.getInstance(getContext()).logEvent("payment_issue_addressed_2", null);

        //link to play store subscription URL
        String subsURL = "https://play.google.com/store/account/subscriptions?package=%s";

        String packageStr = "co.uk.SpeedSwedish";

        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format(subsURL, packageStr) ));

        startActivity(link);
    }

    /**
     * Only subscribers with status 5 or 6 get the warning row; every other case hides it at the
     * end.
     */
    public final void updatePaymentIssue() {
        int issue = 0;
        if (user != null && user.isSubscribed()) {
            int status = user.getPremium().getSubscriptionStatus();

            //subscription statuses 5 and 6 are payment issues
            issue = ( status == 6 || status == 5 ) ? 1 : 0;

            if (issue != 0) {
                String issueText = getString(R.string.payment_issue_6);
                if (status == 5) {
                    issueText = getString(R.string.payment_issue_5);
                }
                paymentIssueText.setText(issueText);

                //only send them to the error screen if its reminder is still enabled
                boolean showFailScreen = (status == 5 && PreferenceHelper
                        .getPreferences(getContext()).getBoolean("paymentReminder5", true))
                        || (status == 6 && PreferenceHelper
                        .getPreferences(getContext()).getBoolean("paymentReminder6", true));

                // Runs on every updateProfileUi, so while the reminder preference for that status
                // stays true (it defaults to true), each refresh can open PaymentFailActivity
                // again. For example, status 5 with "paymentReminder5" unset opens it with
                // paymentIssueNum 5.
                if (showFailScreen) {
                    Intent intent = new Intent(getContext(), PaymentFailActivity.class);
                    //tell PaymentFailActivity what type of issue it is
                    intent.putExtra("paymentIssueNum", status);
                    startActivity(intent);
                }
            }
        }

        // Hidden for non-subscribers and for any status other than 5 or 6.
        int visibility = (issue == 0) ? View.GONE : View.VISIBLE;
        paymentIssueHolder.setVisibility(visibility);
    }

    /**
     * Both storage deletes run asynchronously and their results are only logged. The preference
     * and the shown image are reset at once, without waiting for them.
     */
    public final void deletePicture() {
        //delete picture
        profilePicRef.delete().addOnSuccessListener(aVoid -> Log.d("devD", "deletePicture: success") )
                .addOnFailureListener(e -> Log.d("devD", "deletePicture: failed: " + e.getMessage()));

        //also delete the picture from the leaderboards reference
        FirebaseStorage.getInstance().getReference("profilePics/leaderboard_profilepics")
                .child(mUser.getUid() + "_150x150")
                .delete()
                .addOnSuccessListener(aVoid -> Log.d("devD", "deletePicture: (leaderboard) success") )
                .addOnFailureListener(e -> Log.d("devD", "deletePicture: (leaderboard) failed: " + e.getMessage()));

        //delete profile from shared preferences
        PreferenceHelper.removePreference("profileUri", getContext());

        //change the actual profile picture
        profileImage.setImageDrawable(getResources().getDrawable(R.drawable.default_profile_pic));

        // Switches showProfilePicDialog back to its add-only variant.
        hasNoProfilePic = true;
    }
}
