/*
 * Lists recent opponents with head-to-head scores and an invite button per row. onBindViewHolder
 * fills each row and wires two actions: tapping the row reports the opponent through
 * PlayerSelectListener, and tapping invite sends a push invite through NotificationHelper. The
 * invite button carries its row's profile as a tag, and the completion callbacks check that tag
 * before changing the button, because the holder may have been recycled to another opponent while
 * the send was in flight. Default button text and background are captured when each holder is
 * created and restored on every bind.
 */
package app.multiplayer;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DiffUtil;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import co.uk.MiteVel.Models.PastOppProfile;
import co.uk.SpeedSwedish.R;

import com.mikhaellopez.circularimageview.CircularImageView;

import app.util.NotificationHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class RecentOpponentsAdapter extends androidx.recyclerview.widget.ListAdapter<PastOppProfile, RecentOpponentsAdapter.RecentOpponentViewHolder> {

    public String currentUserId;
    public String senderName;
    public ClubFragment.PlayerSelectListener playerListener;
    /**
     * Both checks return false, so every submitted list is treated as all new items and every row
     * is rebound.
     */
    public static final DiffUtil.ItemCallback<PastOppProfile> diffCallback = new DiffUtil.ItemCallback<PastOppProfile>() {

        @Override
        public boolean areContentsTheSame(PastOppProfile oldItem, PastOppProfile newItem) {
            return false;
        }

        @Override
        public boolean areItemsTheSame(PastOppProfile oldItem, PastOppProfile newItem) {
            return false;
        }
    };

    public RecentOpponentsAdapter(Resources resources, String currentUserId, String senderName, ClubFragment.PlayerSelectListener playerListener) {
        super(diffCallback);
        this.currentUserId = currentUserId;
        this.senderName = senderName;
        this.playerListener = playerListener;
    }

    @Override
    public RecentOpponentsAdapter.RecentOpponentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        return new RecentOpponentsAdapter.RecentOpponentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecentOpponentViewHolder holder, int position) {
        PastOppProfile oppProfile = getItem(position);


        Log.d("devD", "onBindViewHolder: opp uri: " + oppProfile.getPicUri());
        RecentOpponentViewHolder.getUsernameText(holder).setText(oppProfile.getUsername());
        // "W" is the current user's wins against this opponent and "L" the opponent's wins.
        RecentOpponentViewHolder.getWinsText(holder).setText("W: " + oppProfile.getUserWins());
        RecentOpponentViewHolder.getLosesText(holder).setText("L: " + oppProfile.getOppWins());

        // A null path shows only the placeholder; pictures are resized to 48 by 48 and
        // centre-cropped.
        RequestCreator picRequest = Picasso.get().load(oppProfile.getPicUri());
        picRequest.placeholder(R.drawable.default_profile_pic);
        picRequest.resize(48, 48);
        picRequest.centerCrop();
        picRequest.into(RecentOpponentViewHolder.getProfilePic(holder));

        RecentOpponentViewHolder.getInnerLayout(holder).setOnClickListener(view -> {
            Log.d("devD", "onBindViewHolder: click");
            playerListener.onPlayerSelected(oppProfile.getOppId(), oppProfile.getPicUri());
        }
        );

        // The tag records which opponent the button belongs to now; the completion callbacks
        // compare against it.
        RecentOpponentViewHolder.getInviteButton(holder).setTag(oppProfile);
        // Reset on every bind because a recycled holder may still show "Sent" or "Failed" from
        // another opponent.
        RecentOpponentViewHolder.getInviteButton(holder).setEnabled(true);
        RecentOpponentViewHolder.getInviteButton(holder).setText(holder.inviteDefaultText);
        RecentOpponentViewHolder.getInviteButton(holder).setBackground(holder.inviteDefaultBackground);
        RecentOpponentViewHolder.getInviteButton(holder).setOnClickListener(view -> {
            // Starts the progress animation; the callback given here does nothing.
            RecentOpponentViewHolder.getInviteButton(holder).startAnimation(() -> null);
            Log.d("devD", "onBindViewHolder: fcm token present: " + (oppProfile.getFcmToken() != null));
            // Sends this user's name and id to the opponent's push token; a missing token is only
            // logged here.
            NotificationHelper.sendMultiplayerInvite(senderName, oppProfile.getFcmToken(), currentUserId)
                    .addOnCompleteListener(task -> {
                        // Either outcome first reverts the spinner, then marks and disables the
                        // button, so each send leaves the row in one final state until it is
                        // rebound.
                        if (task.isSuccessful()) {
                            Log.d("devD", "onBindViewHolder: success");
                            RecentOpponentViewHolder.getInviteButton(holder).revertAnimation(() -> {
                                // Reference check: if the holder now shows a different opponent,
                                // the result is dropped rather than marking the wrong row.
                                if (RecentOpponentViewHolder.getInviteButton(holder).getTag() != oppProfile) return null;
                                RecentOpponentViewHolder.getInviteButton(holder).setBackgroundColor(Color.parseColor("#cccccc"));
                                RecentOpponentViewHolder.getInviteButton(holder).setText("Sent");
                                RecentOpponentViewHolder.getInviteButton(holder).setEnabled(false);
                                return null;
                            });
                        } else {
                            Log.d("devD", "onBindViewHolder: fail: " + task.getException());
                            // The failure goes to Crashlytics before the button turns red.
                            FirebaseCrashlytics.getInstance().recordException(task.getException());
                            RecentOpponentViewHolder.getInviteButton(holder).revertAnimation(() -> {
                                if (RecentOpponentViewHolder.getInviteButton(holder).getTag() != oppProfile) return null;
                                RecentOpponentViewHolder.getInviteButton(holder).setBackgroundColor(Color.parseColor("#ff0000"));
                                RecentOpponentViewHolder.getInviteButton(holder).setText("Failed");
                                RecentOpponentViewHolder.getInviteButton(holder).setEnabled(false);
                                return null;
                            });
                        }
                    });
        });

    }



    public static class RecentOpponentViewHolder extends RecyclerView.ViewHolder {

        public TextView usernameText;
        public TextView winsText;
        public TextView losesText;
        public CircularImageView profilePic;
        public CircularProgressButton inviteButton;
        public LinearLayout innerLayout;
        /**
         * Captured from the inflated layout so onBindViewHolder can undo an earlier "Sent" or
         * "Failed" state.
         */
        private CharSequence inviteDefaultText;
        private Drawable inviteDefaultBackground;

        public RecentOpponentViewHolder(View itemView) {
            super(itemView);
            usernameText = itemView.findViewById(R.id.username_txt);
            winsText = itemView.findViewById(R.id.wins_txt);
            losesText = itemView.findViewById(R.id.loses_txt);
            profilePic = itemView.findViewById(R.id.ranking_profile_pic);
            inviteButton = itemView.findViewById(R.id.invite_btn);
            inviteDefaultText = inviteButton.getText();
            inviteDefaultBackground = inviteButton.getBackground();
            innerLayout = itemView.findViewById(R.id.inner_item_layout);
        }

        public static TextView getUsernameText(RecentOpponentsAdapter.RecentOpponentViewHolder holder) {
            return holder.usernameText;
        }

        public static TextView getWinsText(RecentOpponentsAdapter.RecentOpponentViewHolder holder) {
            return holder.winsText;
        }

        public static TextView getLosesText(RecentOpponentsAdapter.RecentOpponentViewHolder holder) {
            return holder.losesText;
        }

        public static CircularImageView getProfilePic(RecentOpponentsAdapter.RecentOpponentViewHolder holder) {
            return holder.profilePic;
        }

        public static LinearLayout getInnerLayout(RecentOpponentsAdapter.RecentOpponentViewHolder holder) {
            return holder.innerLayout;
        }

        public static CircularProgressButton getInviteButton(RecentOpponentsAdapter.RecentOpponentViewHolder holder) {
            return holder.inviteButton;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout id, which onCreateViewHolder inflates directly.
        return R.layout.list_item_invite_recent_opp;
    }
}
