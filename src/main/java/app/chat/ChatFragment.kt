/*
 * Shows a chat room backed by a live Firestore query. onCreateView inflates the layout, reads the
 * current user, then sets up the input area, the message list and the toolbar title, in that
 * order. A signed-in user's message must pass a bad-word check before it is written through
 * RemoteDataStore, and an observer on the adapter scrolls the list when rows are inserted. Tapping
 * a message opens the sender's profile. The context menu flags or deletes the message at the
 * adapter's selected position.
 */
package app.chat

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.uk.MiteVel.Club.Users.UserActivity
import co.uk.MiteVel.Dictionary.ChatRoom.ChatRecyclerAdapter
import co.uk.MiteVel.Models.ChatRoom.Message
import co.uk.MiteVel.Models.User.User
import co.uk.SpeedSwedish.R

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso

import app.util.RemoteDataStore
import app.util.AppUtils
import app.util.BadWordFilter
import app.util.PreferenceHelper
import app.util.UiUtils

import kotlinx.android.synthetic.main.fragment_chat.*
import kotlinx.android.synthetic.main.fragment_chat.view.*

import java.util.Arrays
import java.util.Date

class ChatFragment : Fragment(), ChatRecyclerAdapter.OnMessageClickListener {
    private lateinit var rootView : View
    private var adapter : ChatRecyclerAdapter? = null
    private var analytics : FirebaseAnalytics? = null
    private var profanityChecker = BadWordFilter()
    /**
     * Read once per view creation. Null disables sending and makes flagMessage do nothing.
     */
    private var user: User? = null

    private fun setupUserUi() {
        // Without a user the input shows a prompt and is disabled. Returning here also skips
        // attaching the send click and text listeners.
        if(user == null) {
            rootView.newMsgInp.setText("Login to send messages.")
            rootView.newMsgInp.isEnabled = false
            rootView.sendBtn.isEnabled = false
            rootView.premiumBadge.visibility = View.GONE
            return
        }
        val prefs = PreferenceHelper.getPreferences(context)
        // The profile URI cached in preferences is both shown here and attached to every message
        // this user sends.
        val profileUri = prefs.getString("profileUri", null)

        Picasso.get().load(profileUri)
                .noFade()
                .placeholder(R.drawable.default_profile_pic)
                .resize(48,48)
                .centerCrop()
                .into(rootView.profileImg)

        // Subscribed users get a distinct border colour and the premium badge, and everyone else
        // gets the plain border and no badge.
        rootView.profileImg.borderColor =
            Color.parseColor(if (user?.isSubscribed!!) "#D4AF37" else "#ffffff")
        rootView.premiumBadge.visibility =
            if (user?.isSubscribed!!) View.VISIBLE else View.GONE

        rootView.sendBtn.setOnClickListener {
            sendMessage(newMsgInp.text.toString().trim(), profileUri)
        }

        rootView.newMsgInp.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(input: CharSequence, start: Int, before: Int, count: Int) {
                val btn = rootView.sendBtn
                // Keeps send disabled while the input is blank or whitespace only, matching the
                // trim applied before sending.
                btn.isEnabled = input.trim().isNotEmpty()
            }
            override fun afterTextChanged(editable: Editable) { }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_chat, container, false)
        if(context != null) { analytics = FirebaseAnalytics.getInstance(requireActivity()) }

        // Must be assigned before setupUserUi, which branches on it.
        user = User.getCurrentUser()
        setupUserUi()
        setupRecycler()
        setToolbarTitle()

        return rootView
    }

    private fun setupRecycler() {
        // setLifecycleOwner makes the adapter start and stop listening with the fragment's
        // lifecycle, so no manual start or stop calls are needed.
        val options = FirestoreRecyclerOptions.Builder<Message>()
            .setLifecycleOwner(this)
            .setQuery(RemoteDataStore.getMessagesQuery(), Message::class.java)
            .build()

        adapter = ChatRecyclerAdapter(options, AppUtils.getCurrentUserId(), this)

        val mLayoutManager = LinearLayoutManager(context)
        rootView.recycler.adapter = adapter
        rootView.recycler.layoutManager = mLayoutManager

        // Scroll to the end of the list when new messages are inserted
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // Targets the adapter's current item count, or the size of the inserted range when
                // the adapter reference is null.
                mLayoutManager.smoothScrollToPosition(recycler, null, adapter?.itemCount ?: itemCount)
            }
        })
    }

    private fun setToolbarTitle() {
        activity?.findViewById<TextView>(R.id.toolbar_title)?.text = "Chat Room"
    }

    private fun sendMessage(message: String, profileUri: String?) {
        // Check the message for Bad Words
        val badWordsFound = profanityChecker.badWordsFound(message)
        // The first matched word is logged to analytics and the full list is shown in a 10-second
        // alert. Nothing is written.
        if (badWordsFound.size > 0) {
            val badWordAnalytics = Bundle()
            badWordAnalytics.putString("bad_word", badWordsFound[0])
            analytics?.logEvent("meme_bad_comment", badWordAnalytics)
            val alertText = String.format("This message was blocked because the word(s): %s are not allowed", Arrays.toString(badWordsFound.toTypedArray()))
            UiUtils.showErrorAlert("Bad Words Found", alertText, 10000, activity)
            return
        }

        // If no bad words are found continue
        val user = AppUtils.getCurrentUserId()
        // The local user is the id string, while this.user supplies the username and subscription
        // flag, which defaults to false.
        val msg = Message(user, this.user?.username, message, Date(), this.user?.isSubscribed ?: false, profileUri)
        val ref = RemoteDataStore.addMessage(msg)
        ref.addOnCompleteListener { task ->
            if(task.isSuccessful) {
                rootView.newMsgInp.setText("")
                // Takes count minus 2 as the message before the newest one. With 5 items, index 3
                // is rebound if its userId matches the sender. With fewer than 2 items nothing is
                // checked.
                val itemIndex = (adapter?.itemCount ?: 0) - 2
                if(itemIndex >= 0) {
                    val lastMsg = adapter?.getItem(itemIndex)
                    if (lastMsg?.userId == user) {
                        adapter?.notifyItemChanged(itemIndex)
                    }
                }
            }
            else {
                // The input text is kept on failure, the error stays for 7.5 seconds and the send
                // button shakes.
                UiUtils.showErrorAlert("Error sending message", task.exception?.message, 7500, activity)
                YoYo.with(Techniques.Shake)
                    .playOn(rootView.sendBtn)
            }
        }
    }

    override fun onMessageClick(userId: String?, uri: String?) {
        val intent = Intent(context, UserActivity::class.java)
        intent.putExtra("USER_ACTIVITY_FRAG", 1)
        intent.putExtra("USER_PROFILE_ID", userId)
        intent.putExtra("USER_PROFILE_PIC_URI", uri)
        startActivity(intent)
    }

    private fun deleteMessage(position: Int) {
        // The position is mapped to a document id through the adapter's snapshot list. A null
        // adapter passes a null id on.
        val messageId = adapter?.snapshots?.getSnapshot(position)?.id
        RemoteDataStore.deleteMessage(messageId)
    }

    private fun flagMessage(position: Int) {
        user?.apply {
            val messageId = adapter?.snapshots?.getSnapshot(position)?.id
            // Admins pass 5 and other users pass 1 as the flag value.
            RemoteDataStore.flagMessage(messageId, if(isAdmin) 5 else 1)
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // Uses the position the adapter recorded for the pressed row, or 0 when there is no
        // adapter.
        val pos = adapter?.selectedPosition ?: 0
        when (item.itemId) {
            -1 -> flagMessage(pos)
            1 -> deleteMessage(pos)
        }
        return super.onContextItemSelected(item)
    }
}
