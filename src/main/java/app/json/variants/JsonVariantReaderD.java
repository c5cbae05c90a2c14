/*
 * Adapts JsonValues.readVariantD to JsonValues.ValueReader: read forwards its JsonReader and
 * returns the result, while getInstance hands out the shared INSTANCE.
 */
package app.json.variants;

import android.util.JsonReader;

public final class JsonVariantReaderD implements JsonValues.ValueReader {
  public static final JsonVariantReaderD INSTANCE = new JsonVariantReaderD();

  public static JsonValues.ValueReader getInstance() { return INSTANCE; }

  @Override public Object read(final JsonReader reader) { return JsonValues.readVariantD(reader); }
}
