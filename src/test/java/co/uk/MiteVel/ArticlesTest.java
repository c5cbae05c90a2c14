package co.uk.MiteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.google.firebase.firestore.FirebaseFirestore;

import app.article.list.ArticleReaderFragment;
import co.uk.MiteVel.Dictionary.Articles.ArticleActivity;
import co.uk.SpeedSwedish.R;

/**
 * Articles: the list from articles/world, grouped by category (newest group first) with each article's age and
 * word count; an opened article is loaded, and as no translation model exists here the reader ends in its
 * "Unable to load article" message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticlesTest {

    /** An article as the server lists it in articles/world. */
    private static Map<String, Object> article(String id, String title, String category, int daysAgo, int words) {
        Map<String, Object> article = new HashMap<>();
        article.put("id", id);
        article.put("title", title);
        article.put("category", category);
        // Multiplying by a long avoids int overflow, e.g. 5 days is 432,000,000 ms.
        article.put("date", new Date(System.currentTimeMillis() - daysAgo * 86_400_000L));
        article.put("wordCount", words);
        return article;
    }

    @Test
    public void articlesAreListedByCategoryAndAnOpenedOneEndsInTheUnableToLoadMessage() throws Exception {
        Map<String, Object> world = new HashMap<>();
        world.put("list", Arrays.asList(article("a1", "Bridge opens in Malmö", "News", 5, 80),
                article("a2", "Sweden wins the cup", "Sport", 2, 120), article("a3", "Rain all week", "News", 6, 0)));
        FirebaseFirestore.getInstance().collection("articles").document("world").set(world);
        // The article's content lives in its own document under articles/world/articles, and the
        // list entry has none.
        Map<String, Object> cup = article("a2", "Sweden wins the cup", "Sport", 2, 120);
        cup.put("content", "Sweden won the cup. The fans were happy.");
        FirebaseFirestore.getInstance().collection("articles").document("world")
                .collection("articles").document("a2").set(cup);

        MainActivity main = AppStart.continueWithoutAccount();
        main.findViewById(R.id.dictionary_nav_bottom).performClick();
        AppStart.idle();
        // no row of the tools list offers articles: this is the call a row for tool 4 would make
        main.dictionaryFragment.onToolSelected(4);
        ArticleActivity articles = AppStart.next(main, ArticleActivity.class);

        List<String> shown = AppStart.show("articles", articles);
        // Sport comes first because its article is 2 days old against 5 and 6 for News. Within
        // News the newer article leads, and a zero word count drops the " - N words" part.
        assertEquals(Arrays.asList("Latest Articles", "Sport", "Sweden wins the cup", "2 days ago - 120 words",
                "News", "Bridge opens in Malmö", "5 days ago - 80 words", "Rain all week", "6 days ago"), shown);

        AppStart.clickText(articles.getWindow().getDecorView(), "Sweden wins the cup");
        // The failure message comes from worker threads, so it is polled for rather than expected
        // after one idle.
        AppStart.waitForText(articles, "Unable to load article");
        shown = AppStart.show("article", articles);
        ArticleReaderFragment reader =
                (ArticleReaderFragment) articles.getSupportFragmentManager().findFragmentById(R.id.article_frame);
        // The content was loaded into the reader even though it ends in the failure message.
        assertEquals("Sweden won the cup. The fans were happy.", reader.article.getContent());
        assertEquals("Sweden wins the cup", shown.get(0));
        assertTrue(shown.contains("Unable to load article"));
    }
}
