/*
 * Seeds two messages from other users and a users document for Erik, registers Anna, and opens the
 * chat room through tool 10. It then walks one message through posting, reporting, deleting, and
 * opening a profile. The row positions depend on oldest-first order: msg1 (3 minutes ago) at 0,
 * msg2 (2 minutes ago) at 1, Anna's new post at 2, and only two rows are left once hers is
 * deleted. The helpers chat, message and openChatRoom are package-visible and are also used by
 * ChatRoomPostTest.
 */
package co.uk.MiteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import co.uk.MiteVel.Club.Users.UserActivity;
import co.uk.MiteVel.Dictionary.ChatRoom.ChatRoomActivity;
import co.uk.SpeedSwedish.R;

/**
 * The chat room as a signed-in user meets it: the messages with their senders; a new message stored and shown;
 * another's message reported; one's own deleted; a sender's picture opening their profile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatRoomTest {

    /**
     * This is the chat-room/sv/chat collection that both the seeding and the assertions use.
     */
    static CollectionReference chat() {
        return FirebaseFirestore.getInstance().collection("chat-room").document("sv").collection("chat");
    }

    /** A message another user posted a few minutes ago. */
    static void message(String id, String userId, String username, String body, int minutesAgo) {
        Map<String, Object> message = new HashMap<>();
        message.put("userId", userId);
        message.put("username", username);
        message.put("body", body);
        // The long literal keeps the multiplication in long; for example, 3 minutes gives a date
        // 180000 ms before now.
        message.put("date", new Date(System.currentTimeMillis() - minutesAgo * 60_000L));
        message.put("premium", false);
        // The write is not awaited here; the tests read it back only after the UI has idled.
        chat().document(id).set(message);
    }

    /** The Tools tab and the chat room, as tool 10 opens it. */
    static ChatRoomActivity openChatRoom(MainActivity main) {
        main.findViewById(R.id.dictionary_nav_bottom).performClick();
        AppStart.idle();
        // no row of the tools list offers the chat room: this is the call a row for tool 10 would make
        main.dictionaryFragment.onToolSelected(10);
        // Returns the ChatRoomActivity that the tool selection started.
        return AppStart.next(main, ChatRoomActivity.class);
    }

    /** Long-presses the message's bubble and taps this item of the context menu that opens. */
    private static void choose(View row, String item) {
        // The long press goes to the bubble inside the row, not to the row itself.
        row.findViewById(R.id.inner_msg_holder).performLongClick();
        AppStart.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // The adapter's items are matched by their toString against the wanted label, and the
        // first match is clicked.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                AppStart.idle();
                return;
            }
        }
        // The message states the expectation that failed: the label was not in the menu.
        throw new AssertionError("\"" + item + "\" is offered");
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aSignedInUserPostsReportsAnothersMessageDeletesTheirOwnAndOpensASendersProfile() throws Exception {
        message("msg1", "erik-uid-1", "Erik", "Hej allihopa!", 3);
        message("msg2", "lisa-uid-2", "Lisa", "Tjena!", 2);
        Map<String, Object> erik = new HashMap<>();
        erik.put("username", "Erik");
        erik.put("level", 3);
        FirebaseFirestore.getInstance().collection("users").document("erik-uid-1").set(erik);

        MainActivity main = AppStart.register("Anna", "anna@mail.example", "secret12");
        ChatRoomActivity room = openChatRoom(main);
        List<String> shown = AppStart.show("chat room", room);
        // A sender's name is the text immediately before their message body in the shown texts.
        assertEquals(shown.indexOf("Erik") + 1, shown.indexOf("Hej allihopa!"));
        assertEquals(shown.indexOf("Lisa") + 1, shown.indexOf("Tjena!"));

        AppStart.type(room, R.id.newMsgInp, "Hej Erik!");
        room.findViewById(R.id.sendBtn).performClick();
        AppStart.idle();
        assertTrue(AppStart.show("chat room posted", room).contains("Hej Erik!"));
        // get(0) needs at least one stored document with this body; the task's result is read
        // directly after idling.
        DocumentSnapshot posted = chat().whereEqualTo("body", "Hej Erik!").get().getResult().getDocuments().get(0);
        // The stored sender is the signed-in user's uid and name, not anything typed.
        assertEquals(FirebaseAuth.getInstance().getUid(), posted.getString("userId"));
        assertEquals("Anna", posted.getString("username"));

        RecyclerView list = room.findViewById(R.id.recycler);
        choose(row(list, 0), "Report message");
        // Firestore returns stored integers as Long, hence the 1L; Erik's message at row 0 has
        // been reported once.
        assertEquals(1L, chat().document("msg1").get().getResult().get("reportedCount"));
        AppStart.show("chat room reported", room);
        // Row 2 is Anna's own post, the only one whose menu is expected to offer deletion.
        choose(row(list, 2), "Delete message");
        assertNull(chat().document(posted.getId()).get().getResult().getData());
        AppStart.show("chat room deleted", room);
        // Deleting Anna's post leaves the two seeded messages.
        assertEquals(2, list.getAdapter().getItemCount());

        // Erik's picture is on row 0; his users document supplies the profile opened next.
        row(list, 0).findViewById(R.id.profileImg).performClick();
        UserActivity profile = AppStart.next(room, UserActivity.class);
        assertTrue(AppStart.show("profile", profile).contains("Erik"));
    }
}
