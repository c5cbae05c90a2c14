/*
 * Adapts JsonValues.readVariantB to JsonValues.ValueReader: read forwards its JsonReader and
 * returns the result, while getInstance hands out the shared INSTANCE.
 */
package app.json.variants;

import android.util.JsonReader;

public final class JsonVariantReaderB implements JsonValues.ValueReader {
  public static final JsonVariantReaderB INSTANCE = new JsonVariantReaderB();

  public static JsonValues.ValueReader getInstance() { return INSTANCE; }

  @Override public Object read(final JsonReader reader) { return JsonValues.readVariantB(reader); }
}
