/*
 * A single-screen activity that applies the button theme and shows ChatFragment in its frame.
 */
package co.uk.MiteVel.Dictionary.ChatRoom;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.chat.ChatFragment;

import co.uk.SpeedSwedish.R;

import kotlin.jvm.internal.Intrinsics;

public final class ChatRoomActivity extends AppCompatActivity {
    public final void showFragment(Fragment frag) {
        Intrinsics.checkNotNullParameter(frag, "frag");
        // The replace has no back-stack entry, so Back leaves the activity instead of returning to
        // an earlier fragment.
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frag_frame, frag);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the button theme
        setTheme(R.style.ButtonTheme);
        // The theme is set before this call and before setContentView so that the inflated views
        // use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        showFragment(new ChatFragment());
    }
}
