/*
 * Shows a meme's comments in a RecyclerView, each with avatar, premium marker, relative date, like
 * count, bold tappable username and a like toggle. The constructor takes the meme's comment list,
 * orders it once, and the adapter then reads that list directly through getItem and getItemCount.
 * So every later change must go through addComment or the delete dialog, which edit both the list
 * and the meme's comment map and then notify the view. Likes are sent to RemoteDataStore, counted
 * locally, and recorded on the User under the meme id, with each comment identified by its date.
 */
package app.meme.comments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import co.uk.MiteVel.Models.Meme.Comment;
import co.uk.MiteVel.Models.Meme.Meme;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.google.firebase.auth.FirebaseAuth;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.util.RemoteDataStore;
import app.util.UiUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class CommentAdapter extends ListAdapter<Comment, CommentAdapter.CommentViewHolder> {
    /**
     * Two comments count as the same item only when both texts are non-null and equal.
     */
    public final static DiffUtil.ItemCallback<Comment> diffCallback = new DiffUtil.ItemCallback<Comment>() {
        @Override
        public boolean areItemsTheSame(@NonNull Comment comment, @NonNull Comment t1) {
            return comment.getComment() != null && t1.getComment() != null && comment.getComment().equals(t1.getComment());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Comment comment, @NonNull Comment t1) {
            return comment.getComment() == t1.getComment();
        }
    };

    /**
     * Receives username and avatar taps, passing the commenter's id and picture URI.
     */
    public CommentUserClickListener userClickListener;
    /**
     * resourceId is the meme id, used as the key for remote like and delete calls and for the
     * user's liked-comment map; currentUserId stays null when nobody is signed in.
     */
    public String resourceId, currentUserId;
    /**
     * The meme's own comment list, sorted in place by the constructor and then edited directly by
     * addComment and the delete dialog.
     */
    public List<Comment> comments;
    public Meme meme;
    public Context context;
    public User user;

    public Resources resources;

    public CommentAdapter(Context context, User user, Meme meme, CommentUserClickListener listener) {
        super(diffCallback);
        resources = context.getResources();
        this.context = context;
        this.userClickListener = listener;
        this.resourceId = meme.getId();
        this.user = user;
        this.meme = meme;
        comments = meme.getCommentList();
        // Collections.sort is stable, so comments the second sort treats as equal (both with 4
        // likes or fewer) keep this oldest-first order. For example, likes 2, 7, 0, 5 from oldest
        // to newest end up as 7, 5, 2, 0.
        Collections.sort(comments, (c, c1) -> c.getDate().compareTo(c1.getDate()));
        // Comments with more than 4 likes move to the top, most liked first
        Collections.sort(comments, (c, c1) -> c1.getLikes() <= 4 && c.getLikes() <= 4 ? 0 : c1.getLikes() - c.getLikes());
        // With no signed-in user the uid lookup throws; the exception is recorded and
        // currentUserId stays null, which hides the delete option in onBindViewHolder.
        try {
            currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Appends at the end rather than in sorted position, so a new comment shows last until the
     * adapter is built again.
     */
    public void addComment(Comment comment) {
        meme.getComments().put(comment.getId(), comment);
        comments.add(comment);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Reads the local list instead of a submitted ListAdapter list, so positions match the list
     * that addComment and the delete dialog change.
     */
    @Override
    public Comment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder commentViewHolder, int i) {
        // Every listener is set again here or cleared, because a recycled holder still carries the
        // listeners of the comment it showed before.
        Comment comment = getItem(i);

        Picasso.get().load(comment.getPicUri())
                .placeholder(R.drawable.default_profile_pic)
                .resize(48, 48)
                .centerCrop()
                .into(commentViewHolder.getProfileImage());
        // Premium commenters get a gold ring around the avatar; everyone else gets a white one.
        commentViewHolder.getProfileImage().setBorderColor(Color.parseColor(comment.isPremium() ? "#D4AF37" : "#ffffff"));
        commentViewHolder.getPremiumBadge().setVisibility(comment.isPremium() ? View.VISIBLE : View.GONE);

        String dateLikeText = UiUtils.formatRelativeTime(resources, comment.getDate().getTime(), true, true);

        // The count is only added when above zero; with 3 likes the text becomes the relative
        // time, four spaces, then the plural string for 3.
        dateLikeText = comment.getLikes() > 0 ?
                String.format("%s    %s", dateLikeText, resources.getQuantityString(R.plurals.likes, comment.getLikes(), comment.getLikes()))
                : dateLikeText;

        commentViewHolder.getDateLikesText().setText(dateLikeText);

        // The text is the username, a space, then the comment, so the first username.length()
        // characters cover exactly the name.
        SpannableString spannableString = new SpannableString(String.format("%s %s", comment.getUsername(), comment.getComment()));
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(bold, 0, comment.getUsername().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                userClickListener.onUserClicked(comment.getUserId(), comment.getPicUri());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) { // override updateDrawState
                ds.setUnderlineText(false); // set to false to remove underline
                ds.setColor(Color.parseColor("#555555"));
            }
        };
        spannableString.setSpan(clickableSpan, 0, comment.getUsername().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        commentViewHolder.getUsernameText().setText(spannableString, TextView.BufferType.SPANNABLE);
        // A ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
        commentViewHolder.getUsernameText().setMovementMethod(LinkMovementMethod.getInstance());

        // Removed before setChecked so that restoring the state of a recycled row does not fire a
        // like or unlike for this comment.
        commentViewHolder.getLikeToggle().setOnCheckedChangeListener(null);
        // The toggle is checked when the user's liked set for this meme contains this comment's
        // date.
        if (user != null && user.getLikedComments() != null &&
                user.getLikedComments().get(resourceId) != null)
            commentViewHolder.getLikeToggle().setChecked(user.getLikedComments().get(resourceId).contains(comment.getDate()));
        else
            commentViewHolder.getLikeToggle().setChecked(false);

        // Tapping the larger frame toggles the button, which runs the same listener as tapping the
        // button itself.
        commentViewHolder.getLikeFrame().setOnClickListener(view -> commentViewHolder.getLikeToggle().toggle());

        // Runs only on real user changes, because it is attached after the initial setChecked.
        commentViewHolder.getLikeToggle().setOnCheckedChangeListener((compoundButton, like) -> {
            String tempDateLikeText = UiUtils.formatRelativeTime(resources, comment.getDate().getTime(), true, true);

            // The remote like is sent and the local count changes even without a User object; only
            // the per-user record below is skipped when user is null.
            RemoteDataStore.setCommentLike(resourceId, like, comment);
            comment.setLikes(comment.getLikes() + (like ? 1 : -1));
            // Unlike the bind path, the count is always shown here, even when it drops to zero.
            tempDateLikeText = String.format("%s    %s", tempDateLikeText, resources.getQuantityString(R.plurals.likes, comment.getLikes(), comment.getLikes()));
            commentViewHolder.getDateLikesText().setText(tempDateLikeText);

            if (user == null)
                return;
            if (like)
                user.addLikedComment(resourceId, comment.getDate());
            else
                user.removeLikedComment(resourceId, comment.getDate());
        });

        commentViewHolder.getProfileImage().setOnClickListener(view -> userClickListener.onUserClicked(comment.getUserId(), comment.getPicUri()));

        //If the user is the owner of this comment, let them delete it.
        if (currentUserId != null && currentUserId.equals(comment.getUserId())) {
            // Only the comment's author gets the long-press delete dialog; other rows have the
            // listener cleared in the else branch.
            commentViewHolder.itemView.setOnLongClickListener(view -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(new CharSequence[]{"Delete"}, (dialogInterface, idx) -> {
                    // The position is read when the dialog item is chosen, since earlier inserts
                    // or removals may have shifted this row after binding.
                    int pos = commentViewHolder.getAdapterPosition();
                    // Index 0 is the only item, "Delete"; NO_POSITION means the row has already
                    // left the adapter.
                    if (idx == 0 && pos != RecyclerView.NO_POSITION) {
                        RemoteDataStore.deleteComment(resourceId, comment);
                        comments.remove(pos);
                        meme.getComments().remove(comment.getId());
                        notifyItemRemoved(pos);
                    }
                });
                builder.show();
                return true;
            });
        } else
            commentViewHolder.itemView.setOnLongClickListener(null);
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_comment, viewGroup, false);
        return new CommentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public interface CommentUserClickListener {
        void onUserClicked(String userId, String picUrl);
    }

    /**
     * Looks up each child view once when the row is inflated, so binding does no findViewById
     * calls.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public View premiumBadge;
        public TextView usernameText, dateLikesText;
        public CircularImageView profileImage;
        public ToggleButton likeToggle;
        public FrameLayout likeFrame;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);

            usernameText = itemView.findViewById(R.id.username_and_comment_txt);
            profileImage = itemView.findViewById(R.id.profile_img);
            premiumBadge = itemView.findViewById(R.id.premium_badge);
            likeToggle = itemView.findViewById(R.id.like_toggle);
            dateLikesText = itemView.findViewById(R.id.date_and_likes_txt);
            likeFrame = itemView.findViewById(R.id.like_frame);
        }

        public TextView getDateLikesText() {
            return dateLikesText;
        }

        public TextView getUsernameText() {
            return usernameText;
        }

        public CircularImageView getProfileImage() {
            return profileImage;
        }

        public ToggleButton getLikeToggle() {
            return likeToggle;
        }

        public FrameLayout getLikeFrame() {
            return likeFrame;
        }

        public View getPremiumBadge() {
            return premiumBadge;
        }
    }
}
