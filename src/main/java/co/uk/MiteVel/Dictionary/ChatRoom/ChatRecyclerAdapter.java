/*
 * Binds a live Firestore query of chat messages to a RecyclerView and picks one of two item
 * layouts per message by comparing its user id with the current user's. Each bind fills in the
 * text, sender name, time and profile picture and marks premium senders. It then chooses a bubble
 * background from the neighbouring messages, so that runs of messages from one user look grouped.
 * A tap on the bubble goes to MessageClickListener to toggle a translation, and a tap on the
 * picture goes to the supplied OnMessageClickListener. A long press records the row in
 * selectedPosition before MessageContextMenuListener builds the delete or report menu.
 */
package co.uk.MiteVel.Dictionary.ChatRoom;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.uk.MiteVel.Models.ChatRoom.Message;
import co.uk.SpeedSwedish.R;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.mikhaellopez.circularimageview.CircularImageView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;

public final class ChatRecyclerAdapter extends FirestoreRecyclerAdapter<Message, ChatRecyclerAdapter.MessageViewHolder> {

    /**
     * Row whose bubble was last long-pressed, or -1 when none has been. It is readable through
     * getSelectedPosition after the context menu appears.
     */
    public int selectedPosition;
    public final OnMessageClickListener messageClickListener;
    public final String currentUserId;

    public ChatRecyclerAdapter(FirestoreRecyclerOptions<Message> options,
                               String userId,
                               OnMessageClickListener messageClickListener) {
        super(options);
        // These Kotlin checks throw NullPointerException when the argument is null.
        Intrinsics.checkNotNullParameter(options, "options");
        Intrinsics.checkNotNullParameter(messageClickListener, "listener");
        currentUserId = userId;
        this.messageClickListener = messageClickListener;
        this.selectedPosition = -1;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent,
                               int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // The view type is itself a layout resource id, as returned by getItemViewType, so it can
        // be inflated directly.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(pare…(viewType, parent, false)");
        return new MessageViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        String userId = getItem(position).getUserId();
        // StringsKt.equals with ignoreCase false is a null-tolerant exact comparison, so two null
        // ids also count as equal.
        if (StringsKt.equals(userId, currentUserId, false)){
            return R.layout.list_item_message_you;
        }else {
            return R.layout.list_item_message_others;
        }
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder,
                  final int position,
                  final Message msg) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(msg, "msg");
        TextView txtView = holder.itemView.findViewById(R.id.msg_txt);
        txtView.setText(msg.getBody());
        boolean userSame = StringsKt.equals(currentUserId, msg.getUserId(), false);
        // If it is another userin the room, not the current user
        int layoutId;
        if (!userSame) {
            TextView sender = holder.itemView.findViewById(R.id.sender_txt);
            sender.setText(msg.getUsername());
            sender.setVisibility(View.VISIBLE);
            // layoutId holds a bubble drawable, not a layout. It starts as the single-message
            // shape, and the neighbour checks below may replace it.
            layoutId = R.drawable.reciever_msg;
            // Messages from other users also get their time label made visible.
            if (sender.getVisibility() == View.VISIBLE) {
                TextView time = holder.itemView.findViewById(R.id.time_txt);
                time.setVisibility(View.VISIBLE);
            }
        }else {
            layoutId = R.drawable.sender_mg;
        }
        RequestCreator requestCreator = Picasso.get().load(msg.getPicUri());
        requestCreator.placeholder(R.drawable.default_profile_pic);
        // Resize the image to 30x30
        requestCreator.resize(30, 30);
        // centerCrop fills the 30 by 30 pixel target without distortion and cuts off whatever
        // overflows. The placeholder shows until loading finishes.
        requestCreator.centerCrop();
        requestCreator.into((CircularImageView) holder.itemView.findViewById(R.id.profileImg));
        TextView timeText = holder.itemView.findViewById(R.id.time_txt);
        // The pattern gives a short weekday and 24-hour time. For example, a message sent on a
        // Tuesday at 14:05 shows "Tue 14:05" in an English locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE HH:mm");
        timeText.setText(simpleDateFormat.format(msg.getDate()));
        // Set the premium color and icon if applicable
        holder.itemView.findViewById(R.id.premiumBadge)
                .setVisibility(msg.getPremium() ? View.VISIBLE : View.INVISIBLE);
        ((CircularImageView) holder.itemView.findViewById(R.id.profileImg)).setBorderColor(
                Color.parseColor(msg.getPremium() ? "#D4AF37" : "#ffffff"));
        // Set a click listener to show the users profile
        holder.itemView.findViewById(R.id.profileImg).setOnClickListener(v -> messageClickListener
                .onMessageClick(msg.getUserId(), msg.getPicUri()));
        // On item click toggle the translation of the message
        holder.itemView.findViewById(R.id.inner_msg_holder).setOnClickListener(
                new MessageClickListener(position, holder, msg, userSame));

        // Returning false leaves the long press unconsumed, so the view goes on to open its
        // context menu. The position is recorded first so that it is already known when the menu
        // appears.
        holder.itemView.findViewById(R.id.inner_msg_holder).setOnLongClickListener(v -> {
            selectedPosition = position;
            return false;
        });

        holder.itemView.findViewById(R.id.inner_msg_holder).setOnCreateContextMenuListener(
                new MessageContextMenuListener(userSame));

        // Rows are recycled, so any translation and divider opened on a previous message are
        // hidden again. The picture is made visible before the neighbour checks decide whether to
        // hide it.
        holder.itemView.findViewById(R.id.msg_translated_txt).setVisibility(View.GONE);
        holder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);

        holder.itemView.findViewById(R.id.profileImg).setVisibility(View.VISIBLE);
        // Check if the next message is from the same user
        Message nextMessage = null;
        // Grouping example: another user posts three messages in a row at positions 4, 5 and 6.
        // Position 4 gets reciever_msg_top because only the next message matches. Position 5 gets
        // reciever_msg_middle because both neighbours match. Position 6 gets reciever_msg_bottom
        // because only the previous one matches. Only 6 keeps the picture, and only 4 keeps the
        // sender name. The last item has no next message to compare.
        if (position < getItemCount() - 1) {
            nextMessage = getItem(position + 1);
            if (StringsKt.equals(nextMessage.getUserId(), msg.getUserId(), false)) {
                // If so, only show the profile pic for the first in the pair and also have
                // the top corners rounded like the bubble
                Log.d("kesD", "onBindViewHolder: next msg is from same user");
                holder.itemView.findViewById(R.id.profileImg).setVisibility(View.INVISIBLE);
                // Also hide the icon if it is enabled
                holder.itemView.findViewById(R.id.premiumBadge).setVisibility(View.INVISIBLE);
                if (userSame) {
                    layoutId = R.drawable.sender_msg_top;
                }else {
                    layoutId = R.drawable.reciever_msg_top;
                }
            }
        }
        Message previousMsg = null;
        if (position > 0) {
            previousMsg = getItem(position - 1);
            // Check if previous message is from the same user
            if (StringsKt.equals(previousMsg.getUserId(), msg.getUserId(), false)) {
                // If so, do not show the sender name and have the bottom corners rounded
                // like the bubble
                TextView senderTxt = holder.itemView.findViewById(R.id.sender_txt);
                // findViewById returns null when the inflated layout has no sender label, and this
                // check covers that case.
                if (senderTxt != null) {
                    senderTxt.setVisibility(View.GONE);
                }
                if (userSame) {
                    layoutId = R.drawable.sender_mg_bottom;
                }else {
                    layoutId = R.drawable.reciever_msg_bottom;
                }
            }
        }
        // Set the inner area of the message to have corners which are rounded
        // on the appropriate side depending on who it is from
        if (previousMsg != null && nextMessage != null) {
            // This runs after both single-neighbour checks, so a message matching both neighbours
            // ends with the middle shape, which overrides the bottom shape set just above.
            if (StringsKt.equals(nextMessage.getUserId(), msg.getUserId(), false)
                    && StringsKt.equals(previousMsg.getUserId(), msg.getUserId(), false)) {
                if (userSame) {
                    layoutId = R.drawable.sender_mg_middle;
                }else {
                    layoutId = R.drawable.reciever_msg_middle;
                }
            }
        }
        holder.itemView.findViewById(R.id.inner_msg_holder).setBackgroundResource(layoutId);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        Log.d("kesD", "onDataChanged: data changed");
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    public final void setSelectedPosition(int i) {
        this.selectedPosition = i;
    }

    /**
     * Receives the poster's user id and picture URI when their profile picture is tapped.
     */
    public interface OnMessageClickListener {
        void onMessageClick(String user, String imageURL);
    }

    public static final class MessageViewHolder extends RecyclerView.ViewHolder {
        public MessageViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
        }
    }
}
