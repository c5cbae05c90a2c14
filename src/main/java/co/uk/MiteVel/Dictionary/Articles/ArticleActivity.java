/*
 * Hosts the article screens in one fragment frame. onCreate initialises the translators from the
 * stored language choice (11 when none is saved), wires the toolbar, creates an activity-scoped
 * WordViewModel and shows ArticleListFragment as the root without a back-stack entry. A click
 * reported through onArticleClick puts an ArticleReaderFragment in its place with slide animations
 * and a back-stack entry, so Back or the close icon returns to the list. The toolbar title lives
 * in titleView and is carried across recreation through the saved instance state.
 */
package co.uk.MiteVel.Dictionary.Articles;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import co.uk.SpeedSwedish.R;

import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.article.list.ArticleListFragment;
import app.article.list.ArticleListener;
import app.article.list.ArticleReaderFragment;
import app.util.PreferenceHelper;
import app.util.TranslationManager;

public class ArticleActivity extends AppCompatActivity implements ArticleListener, ViewModelHost{

    public TextView titleView;
    public WordViewModel viewModel;

    @Override
    public WordViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void onArticleClick(String docId, String title) {
        // The document id goes to the reader under the "articleId" argument key. The title set
        // here is what onSaveInstanceState later keeps.
        titleView.setText(title);
        Bundle bundle = new Bundle();
        bundle.putString("articleId", docId);
        Fragment articleReader = new ArticleReaderFragment();
        articleReader.setArguments(bundle);
        showFragment(articleReader, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views that
        // setContentView inflates.
        setTheme(R.style.ButtonTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        // Get the shared prefs to initialise the translators
        SharedPreferences prefs = PreferenceHelper.getPreferences(this);
        // Gets the language choice from disk
        int languageChoice = prefs.getInt("languageChoice", 11);
        // Initialise the translators
        TranslationManager.initTranslators(languageChoice);
        setupToolbar();
        viewModel = ViewModelProviders.of(this).get(WordViewModel.class);
        // On a fresh start the list is added as the root. After recreation the fragment manager
        // restores the current fragment itself, so only the title is put back, replacing the
        // "Latest Articles" text that setupToolbar just wrote.
        if (savedInstanceState == null) {
            showFragment(new ArticleListFragment(), false);
        } else {
            titleView.setText(savedInstanceState.getCharSequence("toolbarTitle"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("toolbarTitle", titleView.getText());
    }

    public final void showFragment(Fragment articleReader, boolean addBack) {
        FragmentTransaction transaction;
        if (addBack) {
            transaction = getSupportFragmentManager().beginTransaction();
            // The pop animations reverse the slide when Back pops this entry.
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            transaction.replace(R.id.article_frame, articleReader);
            transaction.addToBackStack(null);
        }else {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.article_frame, articleReader);
        }
        transaction.commit();
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_with_close_icon);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        titleView = findViewById(R.id.toolbar_title);
        titleView.setText("Latest Articles");
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

}
