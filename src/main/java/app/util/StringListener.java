/*
 * Callback that hands a single string to its receiver.
 */
package app.util;

public interface StringListener {
    void onString(String data);
}
