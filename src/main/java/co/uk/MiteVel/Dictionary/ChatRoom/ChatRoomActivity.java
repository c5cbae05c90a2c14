package co.uk.MiteVel.Dictionary.ChatRoom;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import b.b.k.c_2;
import b.m.d.u;

import app.chat.ChatFragment;

import co.uk.SpeedSwedish.R;

import i.o.c.g_2;

public final class ChatRoomActivity extends c_2 {
    public final void showFragment(Fragment frag) {
        g_2.c(frag, "frag");
        u transaction = this.t1().i();
        transaction.s(R.id.frag_frame, frag);
        transaction.k();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the button theme
        setTheme(R.style.ButtonTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        showFragment(new ChatFragment());
    }
}
