package app.data.repository;

/**
 * Implemented by the activities and fragments that own a {@link WordViewModel}, so that
 * their child fragments and dialogs can share it.
 */
public interface ViewModelHost {

    WordViewModel getViewModel();

    // other names callers use for getViewModel()

    default WordViewModel getWordViewModel() {
        return getViewModel();
    }

    default WordViewModel a() {
        return getViewModel();
    }
}
