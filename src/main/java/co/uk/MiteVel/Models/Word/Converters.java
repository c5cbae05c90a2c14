/*
 * Converts a list of Translation objects to a JSON array string with Gson and back again, so a
 * whole translation list can be carried as one string.
 */
package co.uk.MiteVel.Models.Word;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Keep
public class Converters {

    public static String fromTranslationList(List<Translation> options) {
        Gson gson = new Gson();
        return gson.toJson(options.toArray());
    }

    public static List<Translation> fromTranslationString(String optionsString) {
        Type type = new TypeToken<Translation[]>() {}.getType();
        Gson gson = new Gson();
        Translation[] options = gson.fromJson(optionsString, type);
        // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList that callers
        // can add to or remove from.
        return new ArrayList<>(Arrays.asList(options));
    }
}
