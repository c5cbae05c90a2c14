/*
 * Hosts the tools screen of the main activity. onCreateView binds the RecyclerView and fills it
 * through ToolsAdapter with DictionaryTool.getTools. It then sets the toolbar and, depending on
 * the fragment's arguments, either shows a delayed hint or fires a first-visit in-app message.
 * Taps come back as tool ids to onToolSelected, which logs an analytics event and opens the
 * matching activity, dialog, tab or premium offer.
 */
package app.dictionary.tools;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.MiteVel.Dictionary.Articles.ArticleActivity;
import co.uk.MiteVel.Dictionary.Browse.BrowseActivity;
import co.uk.MiteVel.Dictionary.ChatRoom.ChatRoomActivity;
import co.uk.MiteVel.Dictionary.Memes.MemesActivity;
import co.uk.MiteVel.Dictionary.ToolsActivity;
import co.uk.MiteVel.MainActivity;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.ui.dialogs.HelpFeedbackDialog;
import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.UiUtils;

public class ToolsFragment extends Fragment{

    public RecyclerView toolsRecycler;
    public FirebaseAnalytics analytics;
    public ToolsAdapter toolsAdapter;


    // ToolsAdapter
    public final void setupScreen() {
        ((MainActivity) getActivity()).setToolbarTitle("Tools");
        setHasOptionsMenu(true);

        analytics = FirebaseAnalytics.getInstance(getContext());

        // Any arguments at all skip the first-visit event. Arguments carrying a word id, or a
        // travel pack or custom phrase flag, also skip the hint.
        final Bundle intentExtras = getArguments();
        if(intentExtras != null) {
            if(intentExtras.getString("word_id") != null || intentExtras.getBoolean("travel_pack", false)
                    || intentExtras.getBoolean("custom_phrase", false))
                return;

            // Display hint message after slight delay:
            new Handler().postDelayed(() -> {
                // The hint runs 500 ms later, when the fragment may already be detached and
                // getString would fail, so it stops here.
                if(getContext() == null)
                    return;
                String toolTipMsg1;
                if (intentExtras.getBoolean("load_search")){
                    toolTipMsg1 = getString(R.string.search_for_a_word);
                } else if (intentExtras.getBoolean("load_translator"))
                    toolTipMsg1 = getString(R.string.start_typing_exclam);
                else if (intentExtras.getBoolean("load_browser"))
                    toolTipMsg1 = getString(R.string.select_cat_to_browse);
                else
                    return;
                // Reached only for the three load_* flags; any other arguments end at the return
                // above. onPause dismisses this alert.
                UiUtils.showColoredAlert(toolTipMsg1, "",
                        10000, "#1E88E5",
                        R.drawable.ic_arrow_downward_white_24dp, getActivity());

            }, 500);
        } else {
            logFirstVisit();
        }
    }


    /**
     * Initialize the RecyclerView which presents all the different tools of the app
     */
    public final void setupToolList(){

        // Needs bindViews to have run first, or toolsRecycler is still null.
        toolsRecycler.setHasFixedSize(true);
        toolsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        toolsAdapter = new ToolsAdapter(toolId -> onToolSelected(toolId), DictionaryTool
                .getTools(getContext()));
        toolsRecycler.setAdapter(toolsAdapter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.main_fragment_dictionary, container, false);

        // Order matters: setupToolList uses the RecyclerView found here, and setupScreen runs
        // after the list exists.
        bindViews(view);

        setupToolList();

        setupScreen();

        return view;
    }


    public final void onToolSelected(int toolId){

        Bundle args = new Bundle();
        // The id is logged as a string parameter, e.g. tool 5 becomes "5".
        args.putString("tool_id", "" + toolId);
        analytics.logEvent("tool_selected", args);

        // Id 0 (Dictionary) opens the browse screen with a fixed group value and no category
        // instead of ToolsActivity.
        if(toolId == 0) {
            openBrowse("$$$any$$$", null,
                    R.drawable.ic_dictionary_white_48dp);
        } else {
            Intent toolIntent;
            if (toolId == 4) {
                toolIntent = new Intent(getContext(), ArticleActivity.class);
            } else if (toolId == 99) {
                // Show dialog instead
                new HelpFeedbackDialog(HelpFeedbackDialog.MODE_TOOL_REQUEST).show(getChildFragmentManager(), null);
                return;
            } else if(toolId == 5 && (User.getCurrentUser() != null
                    && !User.getCurrentUser().isSubscribed() || !AppUtils.isSignedIn())) {
                // Reached for tool 5 when nobody is signed in, or when a loaded user is not
                // subscribed. Other cases for tool 5 continue to the ToolsActivity branch below.
                AppUtils.openPremiumAd(getActivity(), 2);
                     return;
            } else if (toolId == 6)
                toolIntent = new Intent(getContext(), MemesActivity.class);
            else if(toolId == 8){
                ((MainActivity) getActivity()).openClubTab();
                // Multiplayer (8) only switches the main activity's tab; no activity is started.
                return;
            } else if (toolId == 10) { // Chat room
                toolIntent = new Intent(getContext(), ChatRoomActivity.class);
            } else {
                // Open the tool in ToolsActivity
                toolIntent = new Intent(getContext(), ToolsActivity.class);
                toolIntent.putExtra("TOOL_ID", toolId);
                // Phrase Book is started from the activity with request code 8, so the result goes
                // to the activity rather than to this fragment.
                if(toolId == 5){
                    getActivity().startActivityForResult(toolIntent, 8);
                    return;
                }
            }
            // Reached for ids 4, 6 and 10, and for every id handled by the ToolsActivity branch
            // except 5.
            startActivity(toolIntent);
        }
    }


    public void openBrowse(String favGroup, String categoryGroup,
                           @DrawableRes int iconRes) {
        final Intent intent = new Intent(getContext(),
                BrowseActivity.class);
        intent.putExtra("FAV_GROUP", favGroup);
        intent.putExtra("PHRASE_BROWSE", false);
        if(categoryGroup != null) {
            intent.putExtra("CATEGORY_GROUP", categoryGroup);
        }
        // Uses the same request code 8 as Phrase Book and prefers the activity, so the activity
        // receives the result.
        if(getActivity() != null)
            getActivity().startActivityForResult(intent, 8);
        else
            startActivityForResult(intent, 8);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Removes a hint alert that may still be showing when the screen is left.
        UiUtils.dismissAlert();
    }


    public final void logFirstVisit() {

        // Triggers the in-app messaging event only when checkFirstRun returns false for this key.
        if(!PreferenceHelper.checkFirstRun("firstDictFragRun", getContext()))
            com.google.firebase.inappmessaging.FirebaseInAppMessaging.getInstance().triggerEvent("dictionary_frag_visible");
    }


    public final void bindViews(View view) {
        toolsRecycler = view.findViewById(R.id.tools_recycler);
    }
}
