package app.data.repository;

/**
 * Anything that holds a single word, e.g. a {@code Word} or one of its {@code Translation}s.
 */
public interface WordEntry {

    /**
     * The single word this entry holds, whatever kind of entry it is.
     */
    String getWord();
}
