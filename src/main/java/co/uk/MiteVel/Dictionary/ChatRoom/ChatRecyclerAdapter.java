package co.uk.MiteVel.Dictionary.ChatRoom;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.dictionary.ViewIds;

import co.uk.MiteVel.Models.ChatRoom.Message;
import co.uk.SpeedSwedish.R;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.mikhaellopez.circularimageview.CircularImageView;

import e.b.a.c.d_2;
import e.e.b.u;
import e.e.b.y;

import i.o.c.g_2;
import i.r.i_2;

import java.text.SimpleDateFormat;

public final class ChatRecyclerAdapter extends FirestoreRecyclerAdapter<Message, ChatRecyclerAdapter.MessageViewHolder> {

    public int selectedPosition;
    public final OnMessageClickListener messageClickListener;
    public final String currentUserId;

    public ChatRecyclerAdapter(d_2<Message> options,
                               String userId,
                               OnMessageClickListener messageClickListener) {
        super(options);
        g_2.c(options, "options");
        g_2.c(messageClickListener, "listener");
        currentUserId = userId;
        this.messageClickListener = messageClickListener;
        this.selectedPosition = -1;
    }

    @Override
    public MessageViewHolder K(ViewGroup parent,
                               int viewType) {
        g_2.c(parent, "parent");
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        g_2.b(view, "LayoutInflater.from(pare…(viewType, parent, false)");
        return new MessageViewHolder(view);
    }

    @Override
    public int t(int position) {
        String userId = U(position).getUserId();
        if (i_2.b(userId, currentUserId, false, 2, null)){
            return R.layout.list_item_message_you;
        }else {
            return R.layout.list_item_message_others;
        }
    }

    @Override
    public void W(MessageViewHolder holder,
                  final int position,
                  final Message msg) {
        g_2.c(holder, "holder");
        g_2.c(msg, "msg");
        TextView txtView = holder.b_4.findViewById(ViewIds.msg_txt);
        txtView.setText(msg.getBody());
        boolean userSame = i_2.b(currentUserId, msg.getUserId(), false, 2, null);
        // If it is another userin the room, not the current user
        int layoutId;
        if (!userSame) {
            TextView sender = holder.b_4.findViewById(ViewIds.sender_txt);
            sender.setText(msg.getUsername());
            sender.setVisibility(View.VISIBLE);
            layoutId = R.drawable.reciever_msg;
            if (sender.getVisibility() == View.VISIBLE) {
                TextView time = holder.b_4.findViewById(ViewIds.time_txt);
                time.setVisibility(View.VISIBLE);
            }
        }else {
            layoutId = R.drawable.sender_mg;
        }
        y requestCreator = u.h().k(msg.getPicUri());
        requestCreator.k(R.drawable.default_profile_pic);
        // Resize the image to 30x30
        requestCreator.m(30, 30);
        requestCreator.a();
        requestCreator.h((CircularImageView) holder.b_4.findViewById(ViewIds.profileImg));
        TextView timeText = holder.b_4.findViewById(ViewIds.time_txt);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE HH:mm");
        timeText.setText(simpleDateFormat.format(msg.getDate()));
        // Set the premium color and icon if applicable
        holder.b_4.findViewById(ViewIds.premiumBadge)
                .setVisibility(msg.getPremium() ? View.VISIBLE : View.INVISIBLE);
        ((CircularImageView) holder.b_4.findViewById(ViewIds.profileImg)).setBorderColor(
                Color.parseColor(msg.getPremium() ? "#D4AF37" : "#ffffff"));
        // Set a click listener to show the users profile
        holder.b_4.findViewById(ViewIds.profileImg).setOnClickListener(v -> messageClickListener
                .onMessageClick(msg.getUserId(), msg.getPicUri()));
        // On item click toggle the translation of the message
        holder.b_4.findViewById(ViewIds.inner_msg_holder).setOnClickListener(
                new MessageClickListener(position, holder, msg, userSame));

        holder.b_4.findViewById(ViewIds.inner_msg_holder).setOnLongClickListener(v -> {
            selectedPosition = position;
            return false;
        });

        holder.b_4.findViewById(ViewIds.inner_msg_holder).setOnCreateContextMenuListener(
                new MessageContextMenuListener(userSame));

        holder.b_4.findViewById(ViewIds.msg_translated_txt).setVisibility(View.GONE);
        holder.b_4.findViewById(ViewIds.divider).setVisibility(View.GONE);

        holder.b_4.findViewById(ViewIds.profileImg).setVisibility(View.VISIBLE);
        // Check if the next message is from the same user
        Message nextMessage = null;
        if (position < r() - 1) {
            nextMessage = U(position + 1);
            if (i_2.b(nextMessage.getUserId(), msg.getUserId(), false, 2, null)) {
                // If so, only show the profile pic for the first in the pair and also have
                // the top corners rounded like the bubble
                Log.d("kesD", "onBindViewHolder: next msg is from same user");
                holder.b_4.findViewById(ViewIds.profileImg).setVisibility(View.INVISIBLE);
                // Also hide the icon if it is enabled
                holder.b_4.findViewById(ViewIds.premiumBadge).setVisibility(View.INVISIBLE);
                if (userSame) {
                    layoutId = R.drawable.sender_msg_top;
                }else {
                    layoutId = R.drawable.reciever_msg_top;
                }
            }
        }
        Message previousMsg = null;
        if (position > 0) {
            previousMsg = U(position - 1);
            // Check if previous message is from the same user
            if (i_2.b(previousMsg.getUserId(), msg.getUserId(), false, 2, null)) {
                // If so, do not show the sender name and have the bottom corners rounded
                // like the bubble
                TextView senderTxt = holder.b_4.findViewById(ViewIds.sender_txt);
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
            if (i_2.b(nextMessage.getUserId(), msg.getUserId(), false, 2, null)
                    && i_2.b(previousMsg.getUserId(), msg.getUserId(), false, 2, null)) {
                if (userSame) {
                    layoutId = R.drawable.sender_mg_middle;
                }else {
                    layoutId = R.drawable.reciever_msg_middle;
                }
            }
        }
        holder.b_4.findViewById(ViewIds.inner_msg_holder).setBackgroundResource(layoutId);
    }

    @Override
    public void m() {
        super.m();
        Log.d("kesD", "onDataChanged: data changed");
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    public final void setSelectedPosition(int i) {
        this.selectedPosition = i;
    }

    public interface OnMessageClickListener {
        void onMessageClick(String user, String imageURL);
    }

    public static final class MessageViewHolder extends RecyclerView.e0 {
        public MessageViewHolder(View itemView) {
            super(itemView);
            g_2.c(itemView, "itemView");
        }
    }
}
