/*
 * Contract for items that report whether they are phrases and can join a named group.
 */
package app.words;

public interface Favouriteable {

    boolean isPhrase();
    boolean addFavouriteGroup(String groupName);

}
