/*
 * Turns a list of strings into a JSON array string with Gson and parses it back. A null input
 * gives null in both directions.
 */
package co.uk.MiteVel.Models;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Converts a {@code List<String>} to a JSON array string and back.
 */
@Keep
public class ListStringConverters {

    @Nullable
    public static String fromList(List<String> someObjects) {
        if (someObjects == null) {
            return null;
        }
        Gson objectMapper = new Gson();
        // Converting to an array first makes Gson write a plain JSON array of strings.
        return objectMapper.toJson(someObjects.toArray());
    }

    @Nullable
    public static List<String> fromString(@Nullable String dataString) {
        if (dataString == null) {
            return null;
        }
        String[] someObjects;
        try {
            Type type = new TypeToken<String[]>() {
            }.getType();
            Gson objectMapper = new Gson();
            someObjects = objectMapper.fromJson(dataString, type);
        } catch (Exception e) {
            // not a JSON array: treat the whole string as a single item
            someObjects = new String[]{dataString};
        }
        // Gson can return null rather than throw, so that case is passed on as null.
        if (someObjects == null) {
            return null;
        }
        // Copying into a new ArrayList gives a list that can grow, which the fixed-size result of
        // Arrays.asList cannot.
        return new ArrayList<>(Arrays.asList(someObjects));
    }
}
