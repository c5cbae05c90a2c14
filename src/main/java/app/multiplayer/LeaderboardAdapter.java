/*
 * Renders a ranked list of UserRanking rows, optionally led by an info header showing a live
 * countdown to the next weekly reset. getItemViewType returns a layout resource id and
 * onCreateViewHolder inflates exactly that id, so the two must agree. The constructor starts a
 * one-second CountDownTimer aimed at Monday 00:00 London time; binding the header row stores its
 * time view in countdownText, which the timer then writes on every tick. Each user row shows a
 * rank or medal, name, wins, picture and premium markings, and a tap reports the player through
 * PlayerSelectListener.
 */
package app.multiplayer;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DiffUtil;

import co.uk.MiteVel.Models.User.UserRanking;
import co.uk.SpeedSwedish.R;

import com.mikhaellopez.circularimageview.CircularImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeZone;

public class LeaderboardAdapter extends androidx.recyclerview.widget.ListAdapter<UserRanking, LeaderboardAdapter.LeaderboardViewHolder> {

    public String currentUserId;
    public ClubFragment.PlayerSelectListener playerListener;
    public Drawable goldIcon;
    public Drawable silverIcon;
    public Drawable bronzeIcon;
    public Resources resources;
    /**
     * Null until the header row is bound; the timer skips its updates until then.
     */
    public TextView countdownText;
    /**
     * String resource with one format argument, filled with the row's win count.
     */
    public int winsQualifierRes;
    public boolean showInfoHeader;
    /**
     * Read once from imageGate here; on API 22 and lower it is re-read on each bind.
     */
    public boolean hidePictures;
    public static final DiffUtil.ItemCallback<UserRanking> diffCallback = new DiffUtil.ItemCallback<UserRanking>() {
        @Override
        public boolean areContentsTheSame(
                UserRanking oldItem, UserRanking newItem) {
            // Two rows match only when both ids are non-null and equal; any null id counts as a
            // change.
            if (oldItem.getId() != null && newItem.getId() != null) return oldItem.getId().equals(newItem.getId());
            else return false;
        }
        @Override
        public boolean areItemsTheSame(
                UserRanking oldItem, UserRanking newItem) {
            // Compares the id references, not their text.
            return oldItem.getId() == newItem.getId();
        }
    };

    public ClubFragment.ImageBlockPolicy imageGate;

    public LeaderboardAdapter(String currentUserId, int winsQualifierRes, Resources resources, boolean showInfoHeader, ClubFragment.PlayerSelectListener playerListener, ClubFragment.ImageBlockPolicy imageGate) {
        super(diffCallback);
        this.currentUserId = currentUserId;
        this.resources = resources;
        this.playerListener = playerListener;
        this.showInfoHeader = showInfoHeader;
        this.winsQualifierRes = winsQualifierRes;
        this.hidePictures = imageGate.isDataSaverOn();
        this.imageGate = imageGate;
        goldIcon = resources.getDrawable(R.drawable.ic_gold, null);
        silverIcon = resources.getDrawable(R.drawable.ic_silver, null);
        bronzeIcon = resources.getDrawable(R.drawable.ic_bronze, null);

        // Find the next week start in London time and count down to it

        DateTime now = DateTime.now().withZone(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/London")));

        // Moving a Monday past its first hour on to Tuesday makes the loop below run to the
        // following Monday. Example: Wednesday 15:00 becomes Wednesday 00:00 and steps forward to
        // Monday 00:00; Monday 10:00 becomes Tuesday 00:00 and likewise reaches the next Monday.
        DateTime closestNewWeekBefore = now.getDayOfWeek() == 1 && now.getHourOfDay() > 0 ?
                now.plusDays(1) : now;
        closestNewWeekBefore = closestNewWeekBefore.withTimeAtStartOfDay().plusHours(0);

        // In Joda time day-of-week 1 is Monday, so this stops on the first midnight that starts a
        // Monday.
        while (closestNewWeekBefore.get(DateTimeFieldType.dayOfWeek()) != 1) {
            closestNewWeekBefore = closestNewWeekBefore.plusDays(1);
        }

        // Remaining milliseconds from the device clock to that London midnight; the timer counts
        // this down in one-second steps.
        long timeUntil = closestNewWeekBefore.getMillis() - System.currentTimeMillis();
        new CountDownTimer(timeUntil, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Each field is what remains after the larger unit. Example: 90,061,000 ms gives 1
                // day, 25 h minus 24 h = 1 h, 1501 min minus 1500 = 1 min, 90061 s minus 90060 = 1
                // s, shown as "01 01 01 01".
                if (countdownText != null)
                    countdownText.setText(String.format("%02d %02d %02d %02d"
                            , TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
                            , TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))
                            , TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))
                            , TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
                    );
            }

            @Override
            public void onFinish() {
                // Once the target passes, the header text switches to a fixed word and is no
                // longer updated.
                if (countdownText != null) countdownText.setText("done!");
            }
        }.start();

    }

    @Override
    public LeaderboardAdapter.LeaderboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout id from getItemViewType, so it can be inflated directly.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        return new LeaderboardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LeaderboardViewHolder holder, int position) {
        UserRanking rankData = getItem(position);

        // Position 0 is treated as the header only while showInfoHeader is set; the item at that
        // position is fetched but its data is not shown.
        boolean isHeader = showInfoHeader && position == 0;

        // A header row only hands over its time view; a rank of -1 also returns early, leaving
        // whatever a recycled holder last showed.
        if (isHeader) {
            // Keeps the header's time view so the running timer can write into it.
            countdownText = LeaderboardViewHolder.getTimeText(holder);
            return;
        } else if(rankData.getRank() == -1) return;

        LeaderboardViewHolder.getRankText(holder).setText(rankData.getRank() + "");
        LeaderboardViewHolder.getUsernameText(holder).setText(rankData.getUsername());
        LeaderboardViewHolder.getWinsText(holder).setText(resources.getString(winsQualifierRes, rankData.getWins()));

        // On API 22 and lower the data-saver answer is re-checked for each row; newer versions
        // keep the value read in the constructor.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            hidePictures = imageGate.isDataSaverOn();
        }

        // Picasso treats a null path as no request and shows only the placeholder, so hidden
        // pictures still get the default image.
        String picUri = hidePictures ? null : rankData.getpicUri();

        RequestCreator picRequest = Picasso.get().load(picUri);
        picRequest.placeholder(R.drawable.default_profile_pic);
        // Decoded at 48 by 48 pixels and centre-cropped, keeping each row's bitmap small.
        picRequest.resize(48, 48);
        picRequest.centerCrop();
        picRequest.into(LeaderboardViewHolder.getProfilePic(holder));
        Log.d("devDM", "onBindViewHolder: total mem: " + Runtime.getRuntime().totalMemory() +
                " | free mem: " + Runtime.getRuntime().freeMemory() +
                " | allocated mem: " + (Runtime.getRuntime().totalMemory()  - Runtime.getRuntime().freeMemory()));

        // Ranks 1 to 3 replace the number with a medal image; higher ranks show the number and
        // hide the medal.
        if (rankData.getRank() < 4) {
            LeaderboardViewHolder.getMedalImage(holder).setVisibility(View.VISIBLE);
            LeaderboardViewHolder.getRankText(holder).setVisibility(View.GONE);

            switch (rankData.getRank()) {
                case 1:
                    LeaderboardViewHolder.getMedalImage(holder).setImageDrawable(goldIcon);
                    break;
                case 2:
                    LeaderboardViewHolder.getMedalImage(holder).setImageDrawable(silverIcon);
                    break;
                case 3:
                    LeaderboardViewHolder.getMedalImage(holder).setImageDrawable(bronzeIcon);
                    break;
            }
        } else {
            LeaderboardViewHolder.getRankText(holder).setVisibility(View.VISIBLE);
            LeaderboardViewHolder.getMedalImage(holder).setVisibility(View.GONE);
        }

        int visibility = rankData.isPremium() ? View.VISIBLE : View.GONE;
        LeaderboardViewHolder.getPremiumBadge(holder).setVisibility(visibility);

        // Premium players get a gold ring around their picture and others a white one, matching
        // the badge above.
        String borderColor = rankData.isPremium() ? "#D4AF37" : "#ffffff";
        LeaderboardViewHolder.getProfilePic(holder).setBorderColor(Color.parseColor(borderColor));

        final String bgColor;
        final String textColor;
        // getId must be non-null here; the signed-in user's own row is drawn yellow with white
        // text.
        boolean isUser = rankData.getId().equals(currentUserId);

        if (isUser) {
            bgColor = "#edbf00";
            textColor = "#ffffff";
        } else {
            bgColor = "#ffffff";
            // An ARGB value: black with partial alpha, giving grey text on the white row.
            textColor = "#8a000000";
        }

        LeaderboardViewHolder.getInnerLayout(holder).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(bgColor)));
        LeaderboardViewHolder.getUsernameText(holder).setTextColor(Color.parseColor(textColor));
        LeaderboardViewHolder.getRankText(holder).setTextColor(Color.parseColor(textColor));
        LeaderboardViewHolder.getWinsText(holder).setTextColor(Color.parseColor(textColor));

        // Set on every bind so a recycled view reports the player of its current row.
        holder.itemView.setOnClickListener(view -> {
            playerListener.onPlayerSelected(rankData.getId(), rankData.getpicUri());
        });
    }

    /**
     * Caches the child views of either row layout; a view missing from the inflated layout is
     * null, so only the fields of that layout are used.
     */
    public static class LeaderboardViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout innerLayout;
        public TextView rankText;
        public TextView usernameText;
        public TextView winsText;
        public TextView timeText;
        public CircularImageView profilePic;
        public ImageView medalImage;
        public View premiumBadge;

        public LeaderboardViewHolder(View itemView) {
            super(itemView);
            innerLayout = itemView.findViewById(R.id.inner_item_layout);
            rankText = itemView.findViewById(R.id.ranking_num_txt);
            usernameText = itemView.findViewById(R.id.username_txt);
            winsText = itemView.findViewById(R.id.wins_txt);
            profilePic = itemView.findViewById(R.id.ranking_profile_pic);
            medalImage = itemView.findViewById(R.id.ranking_medal);
            timeText = itemView.findViewById(R.id.time_txt);
            premiumBadge = itemView.findViewById(R.id.premium_badge);
        }

        public static TextView getTimeText(LeaderboardAdapter.LeaderboardViewHolder holder) {
            return holder.timeText;
        }

        public static TextView getRankText(LeaderboardAdapter.LeaderboardViewHolder holder) {
            return holder.rankText;
        }

        public static TextView getUsernameText(LeaderboardAdapter.LeaderboardViewHolder holder) {
            return holder.usernameText;
        }

        public static TextView getWinsText(LeaderboardAdapter.LeaderboardViewHolder holder) {
            return holder.winsText;
        }

        public static CircularImageView getProfilePic(LeaderboardAdapter.LeaderboardViewHolder holder) {
            return holder.profilePic;
        }

        public static ImageView getMedalImage(LeaderboardAdapter.LeaderboardViewHolder holder) {
            return holder.medalImage;
        }

        public static View getPremiumBadge(LeaderboardAdapter.LeaderboardViewHolder holder) {
            return holder.premiumBadge;
        }

        public static LinearLayout getInnerLayout(LeaderboardAdapter.LeaderboardViewHolder holder) {
            return holder.innerLayout;
        }
    }

    /**
     * Changes which position is the header; rows already bound keep their layout until the list is
     * rebound.
     */
    public void setShowInfoHeader(boolean showInfoHeader) {
        this.showInfoHeader = showInfoHeader;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the layout id itself lets onCreateViewHolder inflate it with no lookup table.
        return position == 0 && showInfoHeader ? R.layout.list_item_leaderboard_info : R.layout.list_item_leaderboard_user;
    }

}
