package co.uk.MiteVel.Dictionary.ChatRoom;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import co.uk.MiteVel.Models.ChatRoom.Message;

import app.core.dictionary.ViewIds;
import app.util.TranslationManager;

import e.c.b.c.p.h_2;

import i.o.c.g_2;

public final class MessageClickListener implements View.OnClickListener {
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
            View view = this.holder.b_4;
            g_2.b(view, "holder.itemView");
            if (view.findViewById(ViewIds.divider).getVisibility() == View.GONE) {
                Object translateTask = TranslationManager.translate(message.getBody(),
                            true)
                        .j(new h_2<String>() {
                            @Override
                            public final void b(String translatedText) {
                                View view = holder.b_4;
                                g_2.b(view, "holder.itemView");
                                TextView textView = (TextView)view.findViewById(ViewIds.msg_translated_txt);
                                g_2.b(textView, "holder.itemView.msg_translated_txt");
                                textView.setText((CharSequence)translatedText);
                                view = holder.b_4;
                                g_2.b(view, "holder.itemView");
                                textView = (TextView)view.findViewById(ViewIds.msg_translated_txt);
                                g_2.b(textView, "holder.itemView.msg_translated_txt");
                                textView.setVisibility(View.VISIBLE);
                                view = holder.b_4;
                                g_2.b(view, "holder.itemView");
                                view = view.findViewById(ViewIds.divider);
                                g_2.b(view, "holder.itemView.divider");
                                view.setVisibility(View.VISIBLE);
                                view = holder.b_4;
                                g_2.b(view, "holder.itemView");
                                textView = (TextView)view.findViewById(ViewIds.time_txt);
                                g_2.b(textView, "holder.itemView.time_txt");
                                textView.setVisibility(View.VISIBLE);
                            }
                        });
                    g_2.b(translateTask, "Translator.translate(msg…VISIBLE\n                }");
            } else {
                View target = this.holder.b_4;
                g_2.b(target, "holder.itemView");
                target = target.findViewById(ViewIds.divider);
                g_2.b(target, "holder.itemView.divider");
                target.setVisibility(View.GONE);
                target = this.holder.b_4;
                g_2.b(target, "holder.itemView");
                ((TextView)target.findViewById(ViewIds.msg_translated_txt)).setVisibility(View.GONE);
                TextView textView;
                if (!isOwnMessage) {
                    target = this.holder.b_4;
                    g_2.b(target, "holder.itemView");
                    textView = (TextView)target.findViewById(ViewIds.sender_txt);
                    g_2.b(textView, "holder.itemView.sender_txt");
                    if (textView.getVisibility() != View.GONE) {
                        if (!isOwnMessage) {
                            return;
                        }
                    }
                }

                target = this.holder.b_4;
                g_2.b(target, "holder.itemView");
                textView = (TextView)target.findViewById(ViewIds.time_txt);
                g_2.b(textView, "holder.itemView.time_txt");
                textView.setVisibility(View.GONE);
            }
        }

}
