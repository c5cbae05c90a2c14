/*
 * Builds a one-item context menu for a chat bubble: a delete option on the user's own messages and
 * a report option on everyone else's.
 */
package co.uk.MiteVel.Dictionary.ChatRoom;

import android.view.ContextMenu;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class MessageContextMenuListener implements View.OnCreateContextMenuListener {

    public final boolean isOwnMessage;

    public MessageContextMenuListener(boolean isOwnMessage){
        this.isOwnMessage = isOwnMessage;
    }

    public final void onCreateContextMenu(ContextMenu contextMenu,
                                          View view,
                                          ContextMenu.ContextMenuInfo contextMenuInfo) {
            Intrinsics.checkNotNullParameter(contextMenu, "contextMenu");
            int id;
            String name;
            if (isOwnMessage) {
                // Item ids 1 and -1 tell delete and report apart when the chosen item is read
                // back.
                id = 1;
                name = "Delete message";
            } else {
                id = -1;
                name = "Report message";
            }

            // Group and order are both 0, and the title is the plain label chosen above.
            contextMenu.add(0, id, 0, name);
        }

}
