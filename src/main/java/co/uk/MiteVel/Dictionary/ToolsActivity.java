/*
 * Hosts one learning tool at a time, chosen by the integer "TOOL_ID" extra of the launching intent
 * (0 when absent). onCreate creates the activity-scoped WordViewModel, decides whether to show a
 * banner ad and wires the toolbar. showTool then places the matching fragment in the frame, with
 * the intent's extras as its arguments. onActivityResult handles request codes 3, 4 and 8. It
 * passes a camera photo or a speech result to the TranslateFragment on screen, and for code 8
 * forwards the result to this activity's caller.
 */
package co.uk.MiteVel.Dictionary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.words.alphabet.AlphabetFragment;
import app.article.list.ArticleReaderFragment;
import app.ui.browse.BrowseFragment;
import app.conjugation.ConjugationFragment;
import app.dorbeno.DorbeNoFragment;
import app.resource.LearningResourcesFragment;
import app.search.adapter.DictionarySearchFragment;
import app.translate.ui.TranslateFragment;
import app.util.AppUtils;
import app.util.UiUtils;

import co.uk.MiteVel.Models.User.BasicUser;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.AdRequest;

import java.util.List;

public class ToolsActivity extends AppCompatActivity implements ViewModelHost, ConjugationFragment.ConjugationHost {

    public AdView adView;
    public View shadowView;
    public FrameLayout adFrame;
    public WordViewModel viewModel;
    public TextView titleView;

    @Override
    public WordViewModel getViewModel() {
        return viewModel;
    }

    public final void setupAds() {
        adFrame = findViewById(R.id.ad_frame);
        adView = findViewById(R.id.tool_box_ad);
        BasicUser user = User.getCurrentUser();
        // Ads are hidden for a signed-in user who is subscribed or whose user object is null.
        // Signed-out users and signed-in non-subscribers get an ad request loaded into the banner.
        if (AppUtils.isSignedIn() && (user == null || user.isSubscribed())){
            adFrame.setVisibility(View.GONE);
        }else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    public final void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar_with_close_icon);
        shadowView = findViewById(R.id.shadow);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        titleView = findViewById(R.id.toolbar_title);
    }

    /**
     * Shows the proper tool specified by the integer passed
     * @param extraId - tells the activity which tool to show
     */
    public final void showTool(int extraId) {
        Fragment frag;
        // Ids 6 and 8 have no case. They, and any other unknown id, fall back to the dictionary
        // browser and leave the title as the layout set it. Id 4 opens the reader fragment
        // directly.
        switch (extraId) {
            case 0:
                frag = new BrowseFragment();
                titleView.setText("Dictionary");
                break;
            case 2:
                titleView.setText("Search");
                frag = new DictionarySearchFragment();
                break;
            case 1:
                titleView.setText("Translator");
                frag = new TranslateFragment();
                break;
            case 3:
                titleView.setText("Conjugator");
                frag = new ConjugationFragment();
                break;
            case 4:
                titleView.setText("Articles");
                frag = new ArticleReaderFragment();
                break;
            case 5:
                titleView.setText("Phrase Book");
                frag = new DorbeNoFragment();
                break;
            case 9:
                titleView.setText("Alphabet");
                frag = new AlphabetFragment();
                break;
            case 7:
                titleView.setText("Resources");
                frag = new LearningResourcesFragment();
                break;
            default:
                frag = new BrowseFragment();
                break;
        }
        // Every tool receives the full launch extras as its arguments, including TOOL_ID itself.
        frag.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // There is no back-stack entry, and showTool runs on every onCreate, so after recreation a
        // new fragment of the same tool replaces the restored one.
        transaction.replace(R.id.tools_frame, frag);
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 carries a camera thumbnail in the "data" extra. It goes to the fragment at index
        // 0 of the manager's list, cast to TranslateFragment, so this result is only handled as
        // expected while the translator tool is showing.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                Bitmap photo = (Bitmap) extras.get("data");
                TranslateFragment frag = (TranslateFragment) getSupportFragmentManager().getFragments().get(0);
                frag.onCameraBitmap(photo);
            }else if (resultCode == RESULT_CANCELED){
                UiUtils.showWarningAlert(
                        getString(R.string.pic_not_loaded),
                        getString(R.string.pic_capture_fail),
                        3000,
                        this,
                        R.drawable.ic_error_outline_white_24dp);
            }
        }else if (requestCode == 4) {
            if (resultCode == RESULT_OK){
                List<String> resultList = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Recognizer results are ordered by decreasing confidence, so index 0 is the best
                // match.
                String result = resultList.get(0);
                TranslateFragment frag = (TranslateFragment) getSupportFragmentManager().getFragments().get(0);
                frag.onSpeechResult(result);
            }
        }else if (requestCode == 8){
            // Code 8 passes a successful result unchanged to whoever started this activity and
            // then closes it. A cancelled result, or one without data, leaves the activity open.
            if (resultCode == RESULT_OK && data != null) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme goes before super.onCreate. setupToolbar must run before showTool because
        // showTool writes to titleView, which is null until setupToolbar assigns it.
        setTheme(R.style.ButtonTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        viewModel = ViewModelProviders.of(this).get(WordViewModel.class);
        setupAds();
        setupToolbar();
        showTool(getIntent().getIntExtra("TOOL_ID", 0));
    }

}
