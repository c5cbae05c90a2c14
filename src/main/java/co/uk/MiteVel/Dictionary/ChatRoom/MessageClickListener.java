/*
 * Toggles a translation beneath one chat bubble. A click while the divider is GONE asks
 * TranslationManager to translate the body; on success it shows the translated text, the divider
 * and the time label. The next click hides the divider and translation, and also hides the time
 * label for the user's own messages or for others' messages whose sender name is gone. The holder
 * and position are captured at bind time, and the asynchronous result is checked against the
 * holder's current position before it touches any view.
 */
package co.uk.MiteVel.Dictionary.ChatRoom;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import co.uk.MiteVel.Models.ChatRoom.Message;

import co.uk.SpeedSwedish.R;
import app.util.TranslationManager;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.internal.Intrinsics;

public final class MessageClickListener implements View.OnClickListener {
    /**
     * Adapter position at bind time. It is compared with holder.getAdapterPosition() to detect a
     * holder that was recycled in the meantime.
     */
    public final int position;
    public final ChatRecyclerAdapter.MessageViewHolder holder;
    public final Message message;
    public final boolean isOwnMessage;

    public MessageClickListener(int position,
                                ChatRecyclerAdapter.MessageViewHolder holder,
                                Message message,
                                boolean isOwnMessage) {
        this.position = position;
        this.holder = holder;
        this.message = message;
        this.isOwnMessage = isOwnMessage;
    }

    public final void onClick(View v) {
            Log.d("kesD", "onBindViewHolder: click on pos: "+ position);
            // On each bubble click, toggle the translation of the message
            View view = this.holder.itemView;
            Intrinsics.checkNotNullExpressionValue(view, "holder.itemView");
            // The divider's visibility is the toggle state. The adapter resets it to GONE on every
            // bind, so a freshly bound row always starts untranslated.
            if (view.findViewById(R.id.divider).getVisibility() == View.GONE) {
                // Only a success listener is attached. If translation fails, the divider stays
                // GONE and the next click simply tries again.
                Object translateTask = TranslationManager.translate(message.getBody(),
                            true)
                        .addOnSuccessListener(new OnSuccessListener<String>() {
                            @Override
                            public final void onSuccess(String translatedText) {
                                // If the holder was rebound to another row during translation, the
                                // result belongs to a message no longer shown there and is
                                // dropped.
                                if (holder.getAdapterPosition() != position) {
                                    return;
                                }
                                View view = holder.itemView;
                                Intrinsics.checkNotNullExpressionValue(view, "holder.itemView");
                                TextView textView = (TextView)view.findViewById(R.id.msg_translated_txt);
                                Intrinsics.checkNotNullExpressionValue(textView, "holder.itemView.msg_translated_txt");
                                textView.setText((CharSequence)translatedText);
                                view = holder.itemView;
                                Intrinsics.checkNotNullExpressionValue(view, "holder.itemView");
                                textView = (TextView)view.findViewById(R.id.msg_translated_txt);
                                Intrinsics.checkNotNullExpressionValue(textView, "holder.itemView.msg_translated_txt");
                                textView.setVisibility(View.VISIBLE);
                                view = holder.itemView;
                                Intrinsics.checkNotNullExpressionValue(view, "holder.itemView");
                                view = view.findViewById(R.id.divider);
                                Intrinsics.checkNotNullExpressionValue(view, "holder.itemView.divider");
                                view.setVisibility(View.VISIBLE);
                                view = holder.itemView;
                                Intrinsics.checkNotNullExpressionValue(view, "holder.itemView");
                                textView = (TextView)view.findViewById(R.id.time_txt);
                                Intrinsics.checkNotNullExpressionValue(textView, "holder.itemView.time_txt");
                                textView.setVisibility(View.VISIBLE);
                            }
                        });
                    Intrinsics.checkNotNullExpressionValue(translateTask, "Translator.translate(msg…VISIBLE\n                }");
            } else {
                View target = this.holder.itemView;
                Intrinsics.checkNotNullExpressionValue(target, "holder.itemView");
                target = target.findViewById(R.id.divider);
                Intrinsics.checkNotNullExpressionValue(target, "holder.itemView.divider");
                target.setVisibility(View.GONE);
                target = this.holder.itemView;
                Intrinsics.checkNotNullExpressionValue(target, "holder.itemView");
                ((TextView)target.findViewById(R.id.msg_translated_txt)).setVisibility(View.GONE);
                TextView textView;
                // A message from another user keeps its time label while its sender name shows,
                // matching the adapter, which shows the time for such rows. For own messages, and
                // for others' follow-ups whose name the adapter hid, the time label is hidden.
                if (!isOwnMessage) {
                    target = this.holder.itemView;
                    Intrinsics.checkNotNullExpressionValue(target, "holder.itemView");
                    textView = (TextView)target.findViewById(R.id.sender_txt);
                    Intrinsics.checkNotNullExpressionValue(textView, "holder.itemView.sender_txt");
                    if (textView.getVisibility() != View.GONE) {
                        if (!isOwnMessage) {
                            return;
                        }
                    }
                }

                target = this.holder.itemView;
                Intrinsics.checkNotNullExpressionValue(target, "holder.itemView");
                textView = (TextView)target.findViewById(R.id.time_txt);
                Intrinsics.checkNotNullExpressionValue(textView, "holder.itemView.time_txt");
                textView.setVisibility(View.GONE);
            }
        }

}
