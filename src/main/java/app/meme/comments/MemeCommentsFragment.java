/*
 * Shows one meme as two stacked images in two languages, with its like count and toggle, its
 * comment list and an input for posting a new comment. onCreateView binds the views and reads the
 * current user, then runs setupMemeViews, setupComments and setupCommentInput in that order,
 * because later steps use fields set by earlier ones, such as currentUser and commentsAdapter. The
 * meme comes in through the constructor and the argument bundle. The enter transition waits until
 * Picasso finishes the top image, whether it loads or fails. Posting checks the text with the
 * bad-word filter and writes the comment remotely, and the comment is added to the list only when
 * that write succeeds.
 */
package app.meme.comments;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.transition.TransitionInflater;
import androidx.core.content.ContextCompat;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import co.uk.MiteVel.Club.Users.UserActivity;
import co.uk.MiteVel.Models.Meme.Comment;
import co.uk.MiteVel.Models.Meme.Meme;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.util.BadWordFilter;
import app.util.PreferenceHelper;
import app.util.RemoteDataStore;
import app.util.SpeechHelper;
import app.util.UiUtils;
import app.dictionary.tools.ArticleSentenceDialog;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MemeCommentsFragment extends Fragment{

    // Data
    public User currentUser;
    /**
     * Set by the one-argument constructor or restored from the "meme" argument in onCreate; every
     * setup method dereferences it, so it must be non-null by the time onCreateView runs.
     */
    public Meme meme;

    /**
     * Created in onCreateView and used by the like listener and postComment to log events.
     */
    public FirebaseAnalytics analytics;

    // Utils
    public BadWordFilter badWordFilter;

    // Views
    public ImageView topImage;
    public ImageView bottomImage;
    public Button seeWordsButton;
    public Button soundButton;
    public Button moreButton;
    public FrameLayout imageFrame;
    public TextView likesText;
    public TextView errorText;
    public ToggleButton likeToggle;

    public RecyclerView commentsRecycler;

    /**
     * Created in setupComments; postComment appends each successfully posted comment to it so the
     * list updates without reloading.
     */
    public CommentAdapter commentsAdapter;

    public EditText newCommentInput;
    public CircularProgressButton postButton;
    public CircularImageView profileImage;
    public View premiumBadge;


    /**
     * Used when the system recreates the fragment; meme is then filled only from the arguments
     * bundle in onCreate.
     */
    public MemeCommentsFragment() {
    }

    public MemeCommentsFragment(Meme meme) {
        this.meme = meme;
        // kept in the arguments too: the system recreates the fragment with the empty constructor
        Bundle args = new Bundle();
        // putSerializable needs Meme to be Serializable, and onCreate reads the same "meme" key
        // back.
        args.putSerializable("meme", meme);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the field with the copy from the arguments whenever arguments exist, including
        // after recreation.
        if (getArguments() != null) meme = (Meme) getArguments().getSerializable("meme");
        // inflate a transition
        postponeEnterTransition();
        // The shared-element transition uses the platform move transition and stays postponed
        // until imageLoadCallback calls startPostponedEnterTransition.
        setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meme_comments, container, false);

        // bindViews must come first because every setup method touches the bound views, and
        // currentUser must be read before setupMemeViews and setupCommentInput test it for null.
        bindViews(view);
        currentUser = User.getCurrentUser();
        badWordFilter = new BadWordFilter();
        analytics = FirebaseAnalytics.getInstance(getContext());

        setupMemeViews();
        setupComments();
        setupCommentInput();

        return view;
    }

    /**
     * findViewById returns null for an id that is not in the inflated layout, so each id here must
     * exist in fragment_meme_comments.
     */
    public final void bindViews(View v){
        topImage = v.findViewById(R.id.top_img);
        bottomImage = v.findViewById(R.id.bottom_img);
        soundButton = v.findViewById(R.id.sound_btn);
        seeWordsButton = v.findViewById(R.id.see_words_btn);
        imageFrame = v.findViewById(R.id.img_frame);
        moreButton = v.findViewById(R.id.more_btn);
        errorText = v.findViewById(R.id.err_mg);
        likesText = v.findViewById(R.id.likes_txt);
        likeToggle = v.findViewById(R.id.like_toggle);
        commentsRecycler = v.findViewById(R.id.comments_recycler);
        newCommentInput = v.findViewById(R.id.new_comment_input);
        postButton = v.findViewById(R.id.post_btn);
        profileImage = v.findViewById(R.id.profile_img);
        premiumBadge = v.findViewById(R.id.premium_badge);

    }

    public final void setupComments(){
        // The adapter calls this with the tapped comment's user id and profile URI, which are
        // forwarded as extras to UserActivity together with the fixed value 1 for
        // USER_ACTIVITY_FRAG.
        commentsAdapter = new CommentAdapter(getContext(), currentUser, meme, (userId, profileUri) -> {
            Intent intent = new Intent(getContext(), UserActivity.class);
            intent.putExtra("USER_ACTIVITY_FRAG", 1);
            intent.putExtra("USER_PROFILE_ID", userId);
            intent.putExtra("USER_PROFILE_PIC_URI", profileUri);
            startActivity(intent);
        });
        // Not fixed size, because the list grows when a posted comment is added.
        commentsRecycler.setHasFixedSize(false);
        commentsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        commentsRecycler.setAdapter(commentsAdapter);
    }

    public final void setupMemeViews(){

        // When "memeTapLang" has never been saved, the default is true.
        boolean isEnglish = PreferenceHelper.getPreferences(getContext())
                .getBoolean("memeTapLang", true);

        // Meme.url is formatted with a language code, the meme id and the format; with isEnglish
        // true the top image gets "sv" and the bottom "en", and with false they swap. The top
        // image loads at high priority and reports to imageLoadCallback, which releases the
        // postponed transition.
        Picasso.get()
                .load(String.format(Meme.url, isEnglish ? "sv" : "en", meme.getId(), meme.getFormat()))
                .placeholder(R.drawable.meme_placeholder) // placeholder until the image loads
                .priority(Picasso.Priority.HIGH)
                .into(topImage, imageLoadCallback);

        // The bottom image has no callback, so the transition never waits for it.
        Picasso.get()
                .load(String.format(Meme.url, isEnglish ? "en" : "sv", meme.getId(), meme.getFormat()))
                .placeholder(R.drawable.meme_placeholder) // placeholder until the image loads
                .priority(Picasso.Priority.NORMAL)
                .into(bottomImage);

        topImage.setVisibility(View.VISIBLE);

        // Pressing the like toggle shrinks it to 0.8 of its size over 300 ms.
        PushDownAnim viewHelper = PushDownAnim.setPushDownAnimTo(likeToggle);
        viewHelper.setScale(0.8f);
        viewHelper.setDurationPush(300L);

        // show and hide the top image on touch to see two memes
        imageFrame.setOnTouchListener((view, motionEvent) -> {
            // DOWN and MOVE hide the top image and every other action, such as UP or CANCEL, shows
            // it again, so the bottom image is visible only while a finger is held on the frame;
            // returning true consumes the gesture so the later events still arrive here.
            topImage.setVisibility(motionEvent.getAction() == MotionEvent.ACTION_DOWN
                    || (motionEvent.getAction() == MotionEvent.ACTION_MOVE) ? View.GONE : View.VISIBLE);
            return true;
        });

        // The initial state is set before the change listener is attached below, so it does not
        // trigger a like write.
        if(currentUser != null) likeToggle.setChecked(currentUser.hasLikedThisMeme(meme.getId()));
        // Sets the idle tint that the speech completion callback restores.
        soundButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#555555")));
        seeWordsButton.setOnClickListener((view) -> {
            final ArticleSentenceDialog articleSentenceDialog = new ArticleSentenceDialog(meme.getDefWords(getContext()), false);
            articleSentenceDialog.show(getParentFragmentManager(), null);

        });
        soundButton.setOnClickListener(view -> {
            // The button takes the primary colour while the target words are spoken, and the
            // callback restores the idle tint when speech ends.
            soundButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.primary)));
            SpeechHelper.speak(getContext(), meme.getTargetWords(), false, () -> {
                soundButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#555555")));
            });
        });

        moreButton.setOnClickListener(view -> {
            ReportMemeDialog reportDialog = new ReportMemeDialog(meme, null);
            reportDialog.show(getParentFragmentManager(), null);
        });

        // getQuantityString chooses the plural form by the count and also formats the count into
        // the text.
        likesText.setText(getResources().getQuantityString(R.plurals.likes, meme.getLikes(), meme.getLikes()));
        likeToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {

            // The remote write, the local count change and the label refresh also run when no user
            // is logged in; only the analytics event and the user model update need currentUser.
            RemoteDataStore.setMemeLike(meme.getId(), isChecked);
            meme.changeLikes(isChecked);
            likesText.setText(getResources().getQuantityString(R.plurals.likes, meme.getLikes(), meme.getLikes()));

            // update the user model
            if(currentUser == null) return;
            if(isChecked){
                // Only the first tag is logged, so tags [a, b] log "a"; if there are no tags, the
                // event is logged without parameters.
                if(meme.getTags() != null && meme.getTags().size() > 0) {
                    final Bundle bundle = new Bundle();
                    bundle.putString("meme_tag", meme.getTags().get(0));
                    analytics.logEvent("meme_like", bundle);
                } else {
                    analytics.logEvent("meme_like", null);
                }
                currentUser.addLikedMeme(meme.getId());
            } else {
                currentUser.removeLikedMeme(meme.getId());
            }

        });
    }

    public final void setupCommentInput(){
        // When logged out, the message is written into the input itself and both the input and the
        // post button are disabled.
        if(currentUser == null) {
            newCommentInput.setText("You must be logged in to comment.");
            newCommentInput.setEnabled(false);
            postButton.setEnabled(false);
            premiumBadge.setVisibility(View.GONE);
            return;
        }

        // set up profile image
        String profileImageUri = PreferenceHelper.getPreferences(getContext()).getString("profileUri", null);
        final RequestCreator request = Picasso.get().load(profileImageUri);
        // The profile picture is shown without a fade, resized to 48x48 and centre-cropped, with
        // the default picture as placeholder.
        request.noFade()
                .placeholder(R.drawable.default_profile_pic)
                .resize(48, 48).centerCrop().into(profileImage);
        // The border colour and the premium badge both follow the subscription flag.
        profileImage.setBorderColor(Color.parseColor(currentUser.isSubscribed() ? "#D4AF37" : "#ffffff"));
        premiumBadge.setVisibility(currentUser.isSubscribed() ? View.VISIBLE : View.GONE);


        // set up post button listener
        postButton.setOnClickListener(v -> {
            // Starts the loading animation; each path in postComment calls revertAnimation to stop
            // it.
            postButton.startAnimation(() -> null);
            final String commentText = newCommentInput.getText().toString().trim();

            // filter out bad words
            final List<String> badWords = badWordFilter.findBadWords(commentText);

            postComment(badWords, commentText, profileImageUri);

        });

        // set up text input listener
        newCommentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Enables posting only when the trimmed text is non-empty, so input made only of
                // spaces keeps the button disabled.
                postButton.setEnabled(charSequence.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

    }

    /**
     * If any bad word is found, the first one is logged, an alert is shown, the animation stops
     * and nothing is written; otherwise the comment is built and sent remotely.
     */
    public final void postComment(List<String> badWords, String commentText, String profileImageUri){
        if(badWords.size() > 0){
            final Bundle bundle = new Bundle();
            bundle.putString("bad_word", badWords.get(0));
            analytics.logEvent("meme_bad_comment", bundle);
            // Arrays.toString joins the words in brackets, so the words x and y give "[x, y] are
            // not allowed"; 10000 is passed as the alert's duration argument.
            UiUtils.showErrorAlert("Bad Words Found", "This comment was blocked because the word(s): " + String.format("%s are not allowed", Arrays.toString(badWords.toArray())), 10000, getActivity());
            postButton.revertAnimation();
        } else {
            String postTitle = currentUser.getUsername();
            // Every new comment is built with id 0, the signed-in Firebase uid as author id and
            // the current time.
            int id = 0;
            boolean isSubscribed = currentUser.isSubscribed();
            Comment comment = new Comment(FirebaseAuth.getInstance().getUid(), postTitle, commentText,
                    new Date(), id, isSubscribed, profileImageUri);

            Log.d("kesD", "showComments: meme: " + meme + " comments: " + meme.getComments().size());

            // The adapter gets the comment only after the remote write succeeds. On failure only
            // the button animation is reverted, so the typed text stays in the input for another
            // try.
            RemoteDataStore.addComment(meme.getId(), comment).addOnCompleteListener(task -> {
                if(task.isSuccessful()){
                    analytics.logEvent("meme_new_comment", null);
                    commentsAdapter.addComment(comment);
                    // Resets the button label and clears the input once the write has succeeded.
                    postButton.setText("Post");
                    newCommentInput.setText("");
                    postButton.revertAnimation();
                    UiUtils.hideKeyboard(getActivity(), getView());
                } else {
                    postButton.revertAnimation();
                }
            });
        }
    }

    /**
     * Both outcomes start the postponed transition, so the screen still appears when the top image
     * fails to load.
     */
    public Callback imageLoadCallback = new Callback() {
        @Override
        public void onError(Exception e) {
            // image may not have loaded but start the transition regardless
            startPostponedEnterTransition();
        }

        @Override
        public void onSuccess() {
            // image did load so start transition
            startPostponedEnterTransition();
        }
    };
}
