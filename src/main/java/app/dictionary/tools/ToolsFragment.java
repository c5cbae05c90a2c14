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
        ((MainActivity) K()).setToolbarTitle("Tools");
        f2(true);

        analytics = FirebaseAnalytics.getInstance(T());

        final Bundle intentExtras = Q();
        if(intentExtras != null) {
            if(intentExtras.getString("word_id") != null || intentExtras.getBoolean("travel_pack", false)
                    || intentExtras.getBoolean("custom_phrase", false))
                return;

            // Display hint message after slight delay:
            new Handler().postDelayed(() -> {
                if(T() == null)
                    return;
                String toolTipMsg1;
                if (intentExtras.getBoolean("load_search")){
                    toolTipMsg1 = o0(R.string.search_for_a_word);
                } else if (intentExtras.getBoolean("load_translator"))
                    toolTipMsg1 = o0(R.string.start_typing_exclam);
                else if (intentExtras.getBoolean("load_browser"))
                    toolTipMsg1 = o0(R.string.select_cat_to_browse);
                else
                    return;
                UiUtils.showColoredAlert(toolTipMsg1, "",
                        10000, "#1E88E5",
                        R.drawable.ic_arrow_downward_white_24dp, K());

            }, 500);
        } else {
            logFirstVisit();
        }
    }


    /**
     * Initialize the RecyclerView which presents all the different tools of the app
     */
    public final void setupToolList(){

        toolsRecycler.setHasFixedSize(true);
        toolsRecycler.setLayoutManager(new LinearLayoutManager(T()));
        toolsAdapter = new ToolsAdapter(toolId -> onToolSelected(toolId), DictionaryTool
                .getTools(T()));
        toolsRecycler.setAdapter(toolsAdapter);
    }

    @Override
    public View Y0(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.main_fragment_dictionary, container, false);

        bindViews(view);

        setupToolList();

        setupScreen();

        return view;
    }


    public final void onToolSelected(int toolId){

        Bundle args = new Bundle();
        args.putString("tool_id", "" + toolId);
        analytics.a("tool_selected", args);

        if(toolId == 0) {
            openBrowse("$$$any$$$", null,
                    R.drawable.ic_dictionary_white_48dp);
        } else {
            Intent toolIntent;
            if (toolId == 4) {
                toolIntent = new Intent(T(), ArticleActivity.class);
            } else if (toolId == 99) {
                // Show dialog instead
                new HelpFeedbackDialog(HelpFeedbackDialog.MODE_TOOL_REQUEST).G2(R(), null);
                return;
            } else if(toolId == 5 && (User.getCurrentUser() != null
                    && !User.getCurrentUser().isSubscribed() || !AppUtils.isSignedIn())) {
                AppUtils.openPremiumAd(K(), 2);
                     return;
            } else if (toolId == 6)
                toolIntent = new Intent(T(), MemesActivity.class);
            else if(toolId == 8){
                ((MainActivity) K()).showClubFragment();
                return;
            } else if (toolId == 10) { // Chat room
                toolIntent = new Intent(T(), ChatRoomActivity.class);
            } else {
                // Open the tool in ToolsActivity
                toolIntent = new Intent(T(), ToolsActivity.class);
                toolIntent.putExtra("TOOL_ID", toolId);
                if(toolId == 5){
                    K().startActivityForResult(toolIntent, 8);
                    return;
                }
            }
            p2(toolIntent);
        }
    }


    public void openBrowse(String favGroup, String categoryGroup,
                           @DrawableRes int iconRes) {
        final Intent intent = new Intent(T(),
                BrowseActivity.class);
        intent.putExtra("FAV_GROUP", favGroup);
        intent.putExtra("PHRASE_BROWSE", false);
        if(categoryGroup != null) {
            intent.putExtra("CATEGORY_GROUP", categoryGroup);
        }
        if(K() != null)
            K().startActivityForResult(intent, 8);
        else
            startActivityForResult(intent, 8);
    }


    @Override
    public void k1() {
        super.k1();
        UiUtils.dismissAlert();
    }


    public final void logFirstVisit() {

        if(!PreferenceHelper.checkFirstRun("firstDictFragRun", T()))
            e.c.f.z.n_2.e().i("dictionary_frag_visible");
    }


    public final void bindViews(View view) {
        toolsRecycler = view.findViewById(R.id.tools_recycler);
    }
}
