/*
 * Empty final class declaring no fields, methods or constructors.
 */
package app.morph.button;

public final class StateSwitchMap {
    
}
