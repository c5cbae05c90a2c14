/*
 * Checks that sending a chat message is refused in two cases. One seeded message from another user
 * fills the room. Anna registers, and the room is opened through ChatRoomTest's helpers. A message
 * containing a blocked word is sent, and the test checks the dialog text and that no document with
 * that body reached the chat collection. Whitespace-only input then disables the send button.
 */
package co.uk.MiteVel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import co.uk.MiteVel.Dictionary.ChatRoom.ChatRoomActivity;
import co.uk.SpeedSwedish.R;

/** A chat message with a bad word is refused by BadWordFilter, and an empty one cannot be sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatRoomPostTest {

    @Test
    public void aMessageWithABadWordIsRefusedAndAnEmptyOneCannotBeSent() throws Exception {
        ChatRoomTest.message("msg1", "erik-uid-1", "Erik", "Hej allihopa!", 3);

        MainActivity main = AppStart.register("Anna", "anna@mail.example", "secret12");
        ChatRoomActivity room = ChatRoomTest.openChatRoom(main);
        AppStart.type(room, R.id.newMsgInp, "Din jävla idiot");
        // Send is enabled for non-blank text, so the click reaches the word check.
        assertTrue(room.findViewById(R.id.sendBtn).isEnabled());
        room.findViewById(R.id.sendBtn).performClick();
        AppStart.idle();
        List<String> shown = AppStart.show("chat room bad word", room);
        assertTrue(shown.contains("Bad Words Found"));
        assertTrue(shown.contains("This message was blocked because the word(s): [jävla] are not allowed"));
        // The query on the exact body shows that the refused message was never written.
        assertTrue(ChatRoomTest.chat().whereEqualTo("body", "Din jävla idiot").get().getResult()
                .getDocuments().isEmpty());

        // Three spaces count as empty, so send turns off.
        AppStart.type(room, R.id.newMsgInp, "   ");
        assertFalse(room.findViewById(R.id.sendBtn).isEnabled());
    }
}
