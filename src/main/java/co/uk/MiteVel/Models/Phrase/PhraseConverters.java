/*
 * Converts filler lists to and from JSON arrays with Gson, passing null through unchanged in both
 * directions. The list read back comes from Arrays.asList, so it has a fixed size and rejects add
 * or remove.
 */
package co.uk.MiteVel.Models.Phrase;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

@Keep
public class PhraseConverters {

    public static List<Filler> fromFillersString(String stringValue) {

        if (stringValue == null) {
            return null;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<Filler[]>() {
        }.getType();
        Filler[] fillers = gson.fromJson(stringValue, type);

        return Arrays.asList(fillers);
    }

    public static String fromFillersList(List<Filler> fillers) {

        if (fillers == null) {
            return null;
        }
        Gson gson = new Gson();
        String json = gson.toJson(fillers.toArray());
        return json;
    }
}
