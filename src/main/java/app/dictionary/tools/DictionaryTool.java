/*
 * Describes the entries of the tools list and builds that list. Each DictionaryTool holds a title,
 * a description, an icon resource, a numeric tool id and a badge type. The three is* methods turn
 * badgeType into flags that the list adapter uses for its labels. getTools reads the
 * "dontLikeMemes" preference and the language registry to decide which tools appear and where the
 * Memes entry sits.
 */
package app.dictionary.tools;

import android.content.Context;

import co.uk.SpeedSwedish.R;

import app.util.PreferenceHelper;
import app.client.core.data.alphabet.LanguageRegistry;

import java.util.ArrayList;
import java.util.List;

public class DictionaryTool {
    /**
     * Badge codes stored in badgeType. A badge of 0, which most entries in getTools use, matches
     * none of them and so shows no label.
     */
    public final static int TOOL_TYPE_NEW = 3;
    public final static int TOOL_TYPE_PREMIUM = 2;
    public final static int TOOL_TYPE_UPDATING = 1;

    public String title;
    public String description;
    public int iconRes;
    /**
     * Id handed to the click listener. ToolsFragment.onToolSelected switches on it, so ids must
     * stay unique and in step with that switch.
     */
    public int toolId;
    public int badgeType;


    public DictionaryTool(String toolName, String description, int resource, int toolId, int badgeType) {
        this.title = toolName;
        this.description = description;
        this.iconRes = resource;
        this.toolId = toolId;
        this.badgeType = badgeType;
    }

    /**
     * An updating badge means the tool is listed but not usable; the adapter greys the row and
     * ignores clicks on it.
     */
    public boolean isComingSoon() {
        return badgeType == TOOL_TYPE_UPDATING;
    }

    public boolean isNew(){
        return badgeType == TOOL_TYPE_NEW;
    }

    public boolean isPremium(){
        return badgeType == TOOL_TYPE_PREMIUM;
    }

    public String getDescription() { return description; }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getToolId() {
        return toolId;
    }

    /**
     * Builds a fresh list on each call, so a changed preference shows up the next time a list is
     * made. When "dontLikeMemes" is false or unset, Memes comes first with no badge; otherwise it
     * is added after Phrase Book with the new badge. Either way it appears exactly once.
     */
    public static List<DictionaryTool> getTools(Context context){
        boolean noMemes = PreferenceHelper.getPreferences(context).getBoolean("dontLikeMemes", false);

        return new ArrayList<DictionaryTool>() {{
            if(!noMemes)
                add(new DictionaryTool("Memes", context
                        .getString(R.string.immerse_in_memes), R.drawable.ic_meme, 6, 0));
            add(new DictionaryTool("Dictionary",
                    "Filter, sort & search through thousands of words in the dictionary.",
                    R.drawable.ic_dictionary, 0, 0));
            add(new DictionaryTool("Translator", "Translate words using your keyboard, microphone or camera.",
                    R.drawable.ic_translator, 1, 0));
            add(new DictionaryTool("Search", "Search through all the words on the app.",
                    R.drawable.ic_search, 2, 0));
            add(new DictionaryTool("Resources", "Some other fantastic learning resources from our friends!",
                    R.drawable.ic_treasure, 7, 0));
            add(new DictionaryTool("Phrase Book", "Discover helpful phrases designed for travellers.",
                    R.drawable.ic_phrase_book, 5, TOOL_TYPE_PREMIUM));
            // Memes moved further down, with 'NEW' badge
            if (noMemes)
                add(new DictionaryTool("Memes", context
                        .getString(R.string.immerse_in_memes), R.drawable.ic_meme, 6, TOOL_TYPE_NEW));

            if (LanguageRegistry.languages.containsKey("sv"))
                add(new DictionaryTool("Alphabet", "The entire alphabet with pronunciation and letter names.",
                        R.drawable.ic_abc, 9, 0));

            add(new DictionaryTool("Multiplayer", "Compete against friends or other players in intense multiplayer games.",
                    R.drawable.ic_controller, 8, 0));

            // Id 99 opens no tool; the fragment shows a tool-request feedback dialog for it.
            add(new DictionaryTool("Want More?", "Tell us what kind of tool you would " +
                    "like to see in the app, make a request!", R.drawable.ic_question_mark, 99, 0));

        }};
    }

}
