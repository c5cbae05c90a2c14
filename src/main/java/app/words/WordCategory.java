/*
 * Defines the fixed word and phrase categories offered for browsing. Each has a display title, the
 * key string returned by getDbCategoryName, icon resource ids and a 1-based position. The title
 * goes to the parent class constructor, which must also supply getTitle for CategoryItem because
 * it is not declared here. Both factory methods build a new list on every call, in position order.
 * Word categories carry a single icon, while phrase categories also carry a premium icon id.
 */
package app.words;

import android.content.Context;

import co.uk.MiteVel.Models.FavWordsGroup;
import co.uk.SpeedSwedish.R;

import java.util.ArrayList;
import java.util.List;

public class WordCategory extends FavWordsGroup implements CategoryItem {
    /**
     * Lower-case key that can differ from the title; for example, "Transport" maps to
     * "transportation".
     */
    public String dbCategoryName;
    public int drawableId;
    /**
     * 1-based order matching the category's place in the list its factory method builds.
     */
    public int position;
    /**
     * Stays 0 for categories made with the four-argument constructor, which covers every word
     * category.
     */
    public int premiumDrawableId;

    /**
     * Used for word categories, which get no premium icon.
     */
    public WordCategory(String title, String dbCategoryName, int drawableId, int position) {
        super(title);
        this.drawableId = drawableId;
        this.dbCategoryName = dbCategoryName;
        this.position = position;
    }

    /**
     * Used for phrase categories, which pass both a standard and a premium icon.
     */
    public WordCategory(String title, String dbCategoryName, int drawableId, int premiumDrawableId, int position) {
        super(title);
        this.drawableId = drawableId;
        this.dbCategoryName = dbCategoryName;
        this.position = position;
        this.premiumDrawableId = premiumDrawableId;
    }

    /**
     * Returns a fresh list on each call, so a caller can change it without affecting other
     * callers. Titles come from string resources, so they follow the context's current locale.
     */
    public static List<WordCategory> getWordCategories(final Context context) {
        return new ArrayList<WordCategory>() {{
            // Each entry pairs a localised title with a fixed key, an icon and a position from 1
            // to 33 in list order.
            add(new WordCategory(context.getString(R.string.family), "family", R.drawable.ic_family_silhouette, 1));
            add(new WordCategory(context.getString(R.string.locations), "locations", R.drawable.ic_earth, 2));
            add(new WordCategory(context.getString(R.string.travel), "travel", R.drawable.ic_car_front, 3));
            add(new WordCategory(context.getString(R.string.colours), "colours", R.drawable.ic_paint_board_and_brush, 4));
            add(new WordCategory(context.getString(R.string.numbers), "numbers", R.drawable.ic_countdown, 5));
            add(new WordCategory(context.getString(R.string.time), "time", R.drawable.ic_clock_circular_outline, 6));
            // Keys are kept verbatim, including spaces and hyphens such as "days of the week" and
            // "sea-life".
            add(new WordCategory(context.getString(R.string.days_of_week), "days of the week", R.drawable.ic_calendar, 7));
            // Some icons are shared, such as the calendar for days and months and the paint board
            // for colours and art.
            add(new WordCategory(context.getString(R.string.months), "months", R.drawable.ic_calendar, 8));
            add(new WordCategory(context.getString(R.string.technology), "technology", R.drawable.ic_monitor_tablet_and_smartohone, 9));
            add(new WordCategory(context.getString(R.string.sports), "sports", R.drawable.ic_target, 10));
            add(new WordCategory(context.getString(R.string.music), "music", R.drawable.ic_musical_note, 11));
            add(new WordCategory(context.getString(R.string.emotions), "emotions", R.drawable.ic_smiley, 12));
            add(new WordCategory(context.getString(R.string.furniture), "furniture", R.drawable.ic_family_sofa, 13));
            add(new WordCategory(context.getString(R.string.education), "education", R.drawable.ic_college_graduation, 14));
            add(new WordCategory(context.getString(R.string.space), "space", R.drawable.ic_startup, 15));
            add(new WordCategory(context.getString(R.string.nature), "nature", R.drawable.ic_tree_silhouette, 16));
            add(new WordCategory(context.getString(R.string.human_body), "human body", R.drawable.ic_eye_open, 17));
            add(new WordCategory(context.getString(R.string.shopping), "shopping", R.drawable.ic_shopping_cart, 18));
            add(new WordCategory(context.getString(R.string.weather), "weather", R.drawable.ic_sun, 19));
            add(new WordCategory(context.getString(R.string.food), "food", R.drawable.ic_bread_silhouette_side_view, 20));
            add(new WordCategory(context.getString(R.string.fruit), "fruit", R.drawable.ic_apple_black_silhouette_with_a_leaf, 21));
            add(new WordCategory(context.getString(R.string.vegetables), "vegetables", R.drawable.ic_carrot, 22));
            add(new WordCategory(context.getString(R.string.drinks), "drinks", R.drawable.ic_hot_cup_of_coffee, 23));
            add(new WordCategory(context.getString(R.string.animals), "animals", R.drawable.ic_animal_paw_print, 24));
            add(new WordCategory(context.getString(R.string.sea_life), "sea-life", R.drawable.ic_fish, 25));
            add(new WordCategory(context.getString(R.string.insects), "insects", R.drawable.ic_butterfly, 26));
            add(new WordCategory(context.getString(R.string.work), "work", R.drawable.ic_handyman_tools, 27));
            add(new WordCategory(context.getString(R.string.buildings), "buildings", R.drawable.ic_home, 28));
            add(new WordCategory(context.getString(R.string.clothing), "clothing", R.drawable.ic_casual_t_shirt_, 29));
            add(new WordCategory(context.getString(R.string.accessories), "accessories", R.drawable.ic_hat, 30));
            add(new WordCategory(context.getString(R.string.bathroom), "bathroom", R.drawable.ic_bath, 31));
            add(new WordCategory(context.getString(R.string.art), "art", R.drawable.ic_paint_board_and_brush, 32));
            add(new WordCategory(context.getString(R.string.shapes), "shapes", R.drawable.ic_geometry, 33));
        }};
    }

    /**
     * Phrase titles are fixed English strings except the restaurant title, which comes from a
     * string resource; that is the only use of the context here.
     */
    public static List<WordCategory> getPhraseCategories(final Context context) {
        return new ArrayList<WordCategory>() {{
            // The first drawable becomes drawableId and the second becomes premiumDrawableId.
            add(new WordCategory("Basic", "basic", R.drawable.ic_d_basic, R.drawable.ic_basic, 1));
            add(new WordCategory("Communication", "communication", R.drawable.ic_d_communication, R.drawable.ic_communication, 2));
            add(new WordCategory("Airport", "airport", R.drawable.ic_d_airport, R.drawable.ic_airport, 3));
            add(new WordCategory("Taxi", "taxi", R.drawable.ic_d_taxi, R.drawable.ic_taxi, 4));
            add(new WordCategory("Checking In", "checking in", R.drawable.ic_d_check_in, R.drawable.ic_check_in, 5));
            // The key differs from the title here and for "Sport Activity", whose key is "holiday
            // sports".
            add(new WordCategory("Transport", "transportation", R.drawable.ic_d_train, R.drawable.ic_transport, 6));
            add(new WordCategory(context.getString(R.string.restaurant), "restaurant", R.drawable.ic_d_restaurant, R.drawable.ic_restaurant, 7));
            add(new WordCategory("Sightseeing", "sightseeing", R.drawable.ic_d_sightseeing, R.drawable.ic_sightseeing, 8));
            add(new WordCategory("Sport Activity", "holiday sports", R.drawable.ic_d_sports_activity, R.drawable.ic_sports_activity, 9));
            add(new WordCategory("Nightclub", "nightclub", R.drawable.ic_d_disco, R.drawable.ic_nightclub, 10));
        }};
    }

    @Override
    public String getDbCategoryName() {
        return dbCategoryName;
    }

    @Override
    public int getDrawableId() {
        return drawableId;
    }

    @Override
    public int getPremiumDrawableId() {
        // Returns 0 when the category was built without a premium icon.
        return premiumDrawableId;
    }

    public int getPosition() {
        return position;
    }
}
