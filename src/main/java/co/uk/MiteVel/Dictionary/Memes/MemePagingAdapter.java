/*
 * Feeds a RecyclerView from a Firestore paged query, binding each document as a meme card with two
 * stacked images, tag chips and like, comment, sound, see-words and report buttons. With
 * filterUnliked off, every sixth position shows a native ad card in place of the meme at that
 * index. With it on, each completed page load rebuilds hiddenPositions from the current user's tag
 * scores, and getItemViewType and onBindViewHolder turn those positions into empty views. User
 * actions go to the host's MemeListener, and tag and like actions set needsRefresh, which the host
 * reads and clears through getNeedsRefresh and setNeedsRefresh.
 */
package co.uk.MiteVel.Dictionary.Memes;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentManager;
import androidx.paging.PagedList;

import co.uk.MiteVel.Models.Meme.Meme;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.PreferenceHelper;
import app.util.RemoteDataStore;
import app.util.SpeechHelper;
import app.util.UiUtils;
import app.meme.comments.ReportMemeDialog;
import app.meme.comments.TagMemeDialog;
import app.dictionary.tools.ArticleSentenceDialog;

import com.google.android.gms.ads.LoadAdError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemePagingAdapter extends FirestorePagingAdapter<Meme, MemePagingAdapter.MemeViewHolder> {

    /**
     * onCreateViewHolder compares incoming view types against these two values, and any other type
     * inflates a regular meme card.
     */
    public static int VIEW_TYPE_AD = 2;
    public static int VIEW_TYPE_EMPTY = 3;
    public MemeListener listener;
    public Context context;
    public FragmentManager fragmentManager;
    /**
     * Each ad bind overwrites this one field, so the ad callback's isLoading check always refers
     * to the most recently built loader.
     */
    public com.google.android.gms.ads.AdLoader adLoader;
    /**
     * Holds indices into getCurrentList and is rebuilt from scratch on every LOADED state; an
     * index is added once per hidden tag, so it can appear more than once.
     */
    public List<Integer> hiddenPositions = new ArrayList<>();//positions of memes hidden by the user's tags
    /**
     * needsRefresh is set by tag and like actions and is only read or cleared by the host;
     * filterUnliked selects between ad mode and hiding mode, which are never active together.
     */
    public boolean needsRefresh = false, filterUnliked;
    public Resources resources;
    public FirebaseAnalytics analytics;
    /**
     * When true, the Swedish image ("sv") goes on top and the English one below; when false the
     * two are swapped.
     */
    public boolean tapLang;

    public MemePagingAdapter(com.firebase.ui.firestore.paging.FirestorePagingOptions<Meme> options, Resources resources, Context context, FragmentManager fragmentManager,
                             MemeListener listener, boolean filterUnliked) {
        super(options);
        this.resources = resources;
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.listener = listener;
        this.filterUnliked = filterUnliked;
        analytics = FirebaseAnalytics.getInstance(context);
        // Reads the preference only once here, so the host must call readTapLanguage again to pick
        // up a change.
        readTapLanguage();
    }

    @Override
    public void onLoadingStateChanged(com.firebase.ui.firestore.paging.LoadingState state) {
        super.onLoadingStateChanged(state);
        // The listener is told of every state before the adapter reacts, and on LOADED the hidden
        // positions are recomputed so that they cover the newly loaded page.
        listener.onLoadingState(state);
        switch (state) {
            case LOADING_INITIAL:
                Log.d("kesD", "onLoadingStateChanged: init load: " + state.name());
                break;
            case LOADING_MORE:
                Log.d("kesD", "onLoadingStateChanged: more load: " + state.name() + " list: " + getCurrentList());
                break;
            case LOADED:
                hideUnlikedMemes();
                Log.d("kesD", "onLoadingStateChanged: previous load complete: " + state.name());
                break;
            case ERROR:
                Log.d("kesD", "onLoadingStateChanged: error load: " + state.name());
                break;

        }
    }

    public void readTapLanguage() {
        // Defaults to true when the "memeTapLang" key has never been stored.
        tapLang = PreferenceHelper.getPreferences(context).getBoolean("memeTapLang", true);
    }

    public boolean getNeedsRefresh() {
        return needsRefresh;
    }

    @Override
    public int getItemViewType(int position) {
        // The ad check runs first and only outside filter mode; position 0 is excluded, so for
        // example positions 6, 12 and 18 become ads while 0 and 5 stay memes.
        if (!filterUnliked && position != 0 && position % 6 == 0)
            return VIEW_TYPE_AD;
        if (filterUnliked && hiddenPositions.contains(position)) {
            Log.d("kesD", "getItemViewType: return no view for: " + position);
            return VIEW_TYPE_EMPTY;
        }

        return super.getItemViewType(position);
    }

    @Override
    public MemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // All three layouts share MemeViewHolder, so any view id a layout lacks leaves that field
        // null; onBindViewHolder relies on imageFrame being null to recognise the ad layout.
        if (viewType == VIEW_TYPE_AD)
            return new MemeViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_meme_ad, viewGroup, false));
        else if (viewType == VIEW_TYPE_EMPTY)
            return new MemeViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.empty_view, viewGroup, false));

        return new MemeViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_meme, viewGroup, false));
    }

    public final void hideUnlikedMemes() {
        // Does nothing outside filter mode, which leaves the previous list in place.
        if (!filterUnliked) return;
        hiddenPositions = new ArrayList<>();

        Map<String, Integer> userTags = User.getCurrentUser().getTags();
        // A user with no tag map gets an empty one, so no meme is hidden.
        if (userTags == null)
            userTags = new HashMap<>();
        PagedList<com.google.firebase.firestore.DocumentSnapshot> snapshots = getCurrentList();
        if (snapshots != null) {
            for (int i = 0; i < snapshots.size(); i++) {
                // Reads the raw "tags" field from the snapshot rather than a Meme object, and a
                // document without that field yields null and is skipped.
                List<String> memeTags = (List<String>) snapshots.get(i).get("tags");
                if (memeTags != null)
                    for (String tag : memeTags) {
                        // The null check must come first, because comparing a null Integer with -1
                        // would unbox it and throw; for example, user tags {cats: -1, food: 1} and
                        // a meme at index 4 tagged [food, cats] add 4 once.
                        if (userTags.get(tag) != null && userTags.get(tag) == -1) {//tag is marked as never show
                            Log.d("kesD", "removeUnlikedMemes: removing meme with tag: " + tag + " at pos: " + i);
                            hiddenPositions.add(i);
                        }
                    }
            }
        }
    }

    @Override
    public void onBindViewHolder(MemeViewHolder memeViewHolder, int position, Meme meme) {

        if (filterUnliked) {
            // Hidden positions return before any binding and keep the empty layout chosen in
            // getItemViewType.
            if (hiddenPositions.contains(position)) {
                Log.d("kesD", "onBindViewHolder: not showing meme: " + position + " tag: " + meme.getTags());
                return;
            }
        }
        memeViewHolder.itemView.setVisibility(View.VISIBLE);

        // A null frame or a null meme sends the holder to the ad branch below.
        if (memeViewHolder.imageFrame != null && meme != null) {//if meme not ad
            memeViewHolder.infoText.setText(UiUtils
                    .formatRelativeTime(resources, meme.getDate().getTime(), true, false).toLowerCase());
            memeViewHolder.errorText.setVisibility(View.GONE);

            // Meme.url is formatted with the language code, id and file format; the top image gets
            // HIGH priority so the visible layer loads before the one beneath it.
            RequestCreator topImageCreator = Picasso.get()
                    .load(String.format(Meme.url
                            , tapLang ? "sv" : "en", meme.getId(), meme.getFormat()));
            topImageCreator.placeholder(R.drawable.meme_placeholder);
            topImageCreator.priority(Picasso.Priority.HIGH);

            // Both images report to the same errorText, so a failure on either one shows the error
            // message.
            topImageCreator.into(memeViewHolder.topImage, new MemeImageCallback(memeViewHolder.imageSpinner,
                    memeViewHolder.errorText));


            RequestCreator bottomImageCreator = Picasso.get()
                    .load(String.format(Meme.url
                            , tapLang ? "en" : "sv", meme.getId(), meme.getFormat()));
            bottomImageCreator.placeholder(R.drawable.meme_placeholder);
            bottomImageCreator.priority(Picasso.Priority.NORMAL);
            bottomImageCreator.into(memeViewHolder.bottomImage, new MemeImageCallback(memeViewHolder.bottomImageSpinner
            , memeViewHolder.errorText));
            memeViewHolder.topImage.setVisibility(View.VISIBLE);
            // While a finger is down or moving, the top image is hidden to reveal the other
            // language underneath, and it returns on release or cancel; returning true consumes
            // ACTION_DOWN, which the frame needs in order to receive the later MOVE and UP events.
            memeViewHolder.imageFrame.setOnTouchListener((v, event) -> {
                memeViewHolder.topImage.setVisibility((event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) ? View.GONE : View.VISIBLE);
                return true;
            });


            // Recycled holders still hold the previous meme's chips, and without this call the
            // chips would pile up.
            memeViewHolder.tagsHolder.removeAllViews();
            boolean user_did_like_meme = false;
            Map<String, Integer> tagsForUser = null;
            User user = User.getCurrentUser();
            if (user != null) {
                user_did_like_meme = user.hasLikedThisMeme(meme.getId());
                tagsForUser = User.getCurrentUser().getTags();
                // Logged-in users record the meme date on the user object, which MemesActivity
                // uploads on pause.
                user.scrolledToMeme(meme.getDate());
                // Cancels the two image requests started above and shows placeholders, so a
                // reported meme's images never appear.
                if (user.reportedThisMeme(meme.getId())) {//current user reported (dont show) meme
                    Picasso.get().cancelRequest(memeViewHolder.topImage);
                    Picasso.get().cancelRequest(memeViewHolder.bottomImage);
                    memeViewHolder.topImage.setImageResource(R.drawable.meme_placeholder);
                    memeViewHolder.bottomImage.setImageResource(R.drawable.meme_placeholder);
                    memeViewHolder.errorText.setText("Meme reported.");
                    memeViewHolder.errorText.setVisibility(View.VISIBLE);
                }
            } else {//not logged in
                // Keeps the oldest meme date seen while logged out; the Long.MAX_VALUE default
                // makes the first meme always stored, so with 1000 stored a meme at 900 replaces
                // it and one at 1200 does not.
                Long memeNotLoggedInDate = PreferenceHelper.getPreferences(context)
                        .getLong("memeNotLoggedInDate", Long.MAX_VALUE);
                if (memeNotLoggedInDate > meme.getDate().getTime())
                    PreferenceHelper.putPreference("memeNotLoggedInDate", meme.getDate().getTime(), context);
            }

            // The icon is set on every bind so a recycled holder never keeps the previous meme's
            // like state.
            memeViewHolder.likeButton.setBackgroundResource(user_did_like_meme
                    ? R.drawable.ic_liked : R.drawable.ic_unliked);

            if (meme.getTags() != null) {
                for (String tag : meme.getTags()) {
                    Chip chip = new Chip(context);
                    chip.setText(tag);
                    chip.setOnClickListener(v -> {
                        // The tag dialog's callback marks the list for refresh and redraws all
                        // items, but only for a logged-in, subscribed user.
                        listener.onTagClicked(tag, () -> {
                            //mark memes for refresh
                            if (User.getCurrentUser() == null || !User.getCurrentUser().isSubscribed())
                                return;
                            needsRefresh = true;
                            notifyDataSetChanged();
                        });
                    });
                    if (tagsForUser != null) {
                        // Scores follow the never-show convention above: a missing or 0 score
                        // shows grey, -1 red and 1 green, any other value keeps the default
                        // colour, and no colour is set when nobody is logged in.
                        if (tagsForUser.get(tag) == null || !tagsForUser.containsKey(tag) ||
                                tagsForUser.get(tag) == 0)
                            chip.setChipBackgroundColorResource(R.color.light_grey);
                        else if (tagsForUser.get(tag) == -1)
                            chip.setChipBackgroundColorResource(R.color.light_red);
                        else if (tagsForUser.get(tag) == 1)
                            chip.setChipBackgroundColorResource(R.color.light_green);
                    }

                    memeViewHolder.tagsHolder.addView(chip);

                }
            }


            memeViewHolder.seeWordsButton.setOnClickListener(v -> {
                analytics.logEvent("meme_see_words", null);
                new ArticleSentenceDialog(meme.getDefWords(context), false).show(fragmentManager,
                        null);
            });

            //reset bg
            memeViewHolder.soundButton.setBackgroundTintList(ColorStateList
                    .valueOf(Color.parseColor("#555555")));
            // The tint switches to the primary colour while speech plays, and SpeechHelper's
            // completion callback restores the grey that each bind also resets.
            memeViewHolder.soundButton.setOnClickListener(v -> {
                analytics.logEvent("meme_listen", null);
                //sound playing
                memeViewHolder.soundButton.setBackgroundTintList(ColorStateList
                        .valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.primary)));
                SpeechHelper.speakWords(context, meme.getTargetWords(), false, () -> {
                    memeViewHolder.soundButton.setBackgroundTintList(ColorStateList
                            .valueOf(Color.parseColor("#555555")));
                });

            });

            memeViewHolder.moreButton.setOnClickListener(v -> {
                analytics.logEvent("meme_more", null);
                new ReportMemeDialog(meme, () -> {
                    // Rebinding this position lets the reported-meme branch above take effect.
                    notifyItemChanged(position);
                }).show(fragmentManager, null);
            });
            if (user_did_like_meme)//to display meme as user sees it
                meme.setLikes(meme.getLikes() + 1);
            int likes = meme.getLikes();
            // getQuantityString picks the plural form from likes and also formats the number into
            // it.
            memeViewHolder.likesText.setText(context.getResources()
                    .getQuantityString(R.plurals.likes, likes, likes));
            // Zero comments shows a prompt instead of a count, and larger counts are passed
            // through roundToSignificant before display.
            memeViewHolder.commentsText.setText(meme.getComments().size() == 0
                    ? "Add comment" :
                    String.format("%s comments", UiUtils.roundToSignificant(meme.getComments().size())));

            // Pressing the like button shrinks it to 0.8 scale over 300 ms.
            PushDownAnim properties = PushDownAnim.setPushDownAnimTo(memeViewHolder.likeButton);
            properties.setScale((float) 0.8);
            properties.setDurationPush(300);

            // The click handlers capture the user as of this bind, so a login after binding is
            // only seen once the item is rebound.
            User finalUser = user;
            memeViewHolder.likeButton.setOnClickListener(v -> {
                if (finalUser != null) {
                    // The liked state is read at click time, so repeated taps alternate: the first
                    // tap on an unliked meme sends true, adds a like and calls addLikedMeme, and
                    // the next tap reverses each of these.
                    boolean didLike = finalUser.hasLikedThisMeme(meme.getId());//status presently is opposite of action
                    memeViewHolder.likeButton.setBackgroundResource(!didLike ? R.drawable.ic_liked
                            : R.drawable.ic_unliked);
                    listener.onLikeClicked();
                    needsRefresh = true;
                    // The remote write happens before the local count and the user's liked set are
                    // updated.
                    RemoteDataStore.setMemeLike(meme.getId(), !didLike);//toggle like
                    meme.changeLikes(!didLike);
                    memeViewHolder.likesText.setText(context.getResources().getQuantityString(R.plurals.likes,
                            meme.getLikes(), meme.getLikes()));

                    if (!didLike) {//just liked meme
                        if (meme.getTags() != null && meme.getTags().size() > 0) {
                            Bundle bundle = new Bundle();
                            // Only the meme's first tag is sent with the like event.
                            bundle.putString("meme_tag", meme.getTags().get(0));
                            analytics.logEvent("meme_like", bundle);
                        } else {
                            analytics.logEvent("meme_like", null);
                        }
                        finalUser.addLikedMeme(meme.getId());
                    } else {//unliked
                        finalUser.removeLikedMeme(meme.getId());
                    }

                } else {
                    //show login alert
                    if (context instanceof Activity) {
                        // The alert needs an Activity, so nothing is shown when the adapter was
                        // built with another kind of Context.
                        UiUtils.showErrorAlert("Login Required", "Login to like memes", 7500
                                , ((Activity) context));
                    }
                }
            });
            memeViewHolder.commentButton.setOnClickListener(v -> {
                if (finalUser != null) {
                    analytics.logEvent("meme_view_comments", null);
                    listener.onCommentsClicked(meme, memeViewHolder.topImage);
                } else {
                    //show login alert
                    if (context instanceof Activity) {
                        UiUtils.showErrorAlert("Login Required", "Login to view comments", 7500
                                , ((Activity) context));
                    }
                }
            });
            // The comment count text behaves exactly like the comment button above, including the
            // login check.
            memeViewHolder.commentsText.setOnClickListener(v -> {

                if (finalUser != null) {
                    analytics.logEvent("meme_view_comments", null);
                    listener.onCommentsClicked(meme, memeViewHolder.topImage);
                } else {
                    //show login alert
                    if (context instanceof Activity) {
                        UiUtils.showErrorAlert("Login Required", "Login to view comments", 7500
                                , ((Activity) context));
                    }
                }
            });

        } else {//ad meme
            // The spinner shows and the ad view stays invisible until an ad arrives, and every
            // bind of an ad position builds a new loader and requests a fresh ad.
            memeViewHolder.imageSpinner.setVisibility(View.VISIBLE);
            UnifiedNativeAdView adView = memeViewHolder.itemView.findViewById(R.id.ad_view);
            adView.setVisibility(View.INVISIBLE);
            memeViewHolder.moreButton.setOnClickListener(v -> listener.onAdMoreClicked());
            com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(context, resources.getString(R.string.meme_ad_id));
            builder.forUnifiedNativeAd(nativeAd -> {
                Log.d("kesD", "onBindViewHolder: ad: " + nativeAd);
                // The ad is shown only once the latest loader has finished; otherwise the spinner
                // stays visible.
                if (!adLoader.isLoading()) {
                    //ad finished loading
                    memeViewHolder.imageSpinner.setVisibility(View.GONE);
                    MediaView mediaView = adView.findViewById(R.id.media_view);
                    TextView headline = adView.findViewById(R.id.headline_txt);
                    TextView body = adView.findViewById(R.id.body_txt);
                    Button action = adView.findViewById(R.id.cta_btn);
                    ImageView icon = adView.findViewById(R.id.icon_img);
                    adView.setMediaView(mediaView);


                    if (nativeAd.getIcon() != null) {
                        icon.setImageDrawable(nativeAd.getIcon().getDrawable());
                        icon.setVisibility(View.VISIBLE);
                    } else {
                        icon.setVisibility(View.GONE);
                    }

                    // Advertiser and headline go on separate lines, each skipped when null, so
                    // with both missing the headline is empty.
                    String headText = "";
                    if (nativeAd.getAdvertiser() != null)
                        headText += nativeAd.getAdvertiser() + "\n";
                    if (nativeAd.getHeadline() != null)
                        headText += nativeAd.getHeadline();

                    String cta = nativeAd.getCallToAction();
                    // A null or empty call to action hides the button.
                    if (cta == null || cta.length() <= 0)
                        action.setVisibility(View.GONE);
                    else
                        action.setVisibility(View.VISIBLE);

                    action.setText(nativeAd.getCallToAction());
                    headline.setText(headText);
                    body.setText(nativeAd.getBody());
                    mediaView.setMediaContent(nativeAd.getMediaContent());
                    // The ad is attached to its view only after every asset is filled, and the
                    // view is then made visible.
                    adView.setNativeAd(nativeAd);
                    adView.setVisibility(View.VISIBLE);

                } else {
                    memeViewHolder.imageSpinner.setVisibility(View.VISIBLE);
                }
            });
            builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // On failure only the spinner is hidden, and the ad view stays invisible.
                    memeViewHolder.imageSpinner.setVisibility(View.GONE);
                    Log.d("kesD", "onAdFailedToLoad: err: " + adError);
                }
            });
            com.google.android.gms.ads.formats.NativeAdOptions options = new com.google.android.gms.ads.formats.NativeAdOptions.Builder().build();
            builder.withNativeAdOptions(options);
            adLoader = builder.build();
            adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }

    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /**
     * Looks up every id used by any of the three layouts, so fields whose id a layout lacks stay
     * null.
     */
    public class MemeViewHolder extends RecyclerView.ViewHolder {

        public ImageView topImage, bottomImage;
        public TextView infoText, errorText, likesText, commentsText;
        public ChipGroup tagsHolder;
        public Button soundButton, commentButton, seeWordsButton, likeButton, moreButton;
        public FrameLayout imageFrame;
        public ProgressBar imageSpinner, bottomImageSpinner;

        public MemeViewHolder(View itemView) {
            super(itemView);
            topImage = itemView.findViewById(R.id.top_img);
            bottomImage = itemView.findViewById(R.id.bottom_img);
            infoText = itemView.findViewById(R.id.info_txt);
            tagsHolder = itemView.findViewById(R.id.tags_holder);
            soundButton = itemView.findViewById(R.id.sound_btn);
            seeWordsButton = itemView.findViewById(R.id.see_words_btn);
            imageFrame = itemView.findViewById(R.id.img_frame);
            moreButton = itemView.findViewById(R.id.more_btn);
            errorText = itemView.findViewById(R.id.err_mg);
            imageSpinner = itemView.findViewById(R.id.img_spinner);
            likesText = itemView.findViewById(R.id.likes_txt);
            commentsText = itemView.findViewById(R.id.comments_txt);
            commentButton = itemView.findViewById(R.id.comment_btn);
            likeButton = itemView.findViewById(R.id.like_btn);
            bottomImageSpinner = itemView.findViewById(R.id.bottom_img_spinner);
        }
    }

    /**
     * As an inner class it shares the adapter's analytics, and it hides its own spinner on both
     * success and failure.
     */
    public class MemeImageCallback implements com.squareup.picasso.Callback {
        public ProgressBar progressBar;
        public TextView textView;

        public MemeImageCallback(ProgressBar progressBar, TextView textView) {
            this.progressBar = progressBar;
            this.textView = textView;
        }

        @Override
        public void onSuccess() {
            progressBar.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }

        @Override
        public void onError(Exception e) {
            progressBar.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText("Error loading meme");
            analytics.logEvent("meme_error_loading", null);
            Log.d("kesD", "onError: e: " + e);
        }
    }

    /**
     * Implemented by the host; onTagClicked receives the adapter's refresh callback, which the
     * host passes on to the tag dialog.
     */
    public interface MemeListener {

        void onTagClicked(String tag, TagMemeDialog.TagDialogListener listener);

        void onLoadingState(com.firebase.ui.firestore.paging.LoadingState state);

        void onCommentsClicked(Meme meme, ImageView imageView);

        void onLikeClicked();

        void onAdMoreClicked();
    }
}
