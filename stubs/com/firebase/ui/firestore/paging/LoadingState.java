// Stand-in for FirebaseUI for Cloud Firestore (not served on Maven Central): what a FirestorePagingAdapter is doing.
package com.firebase.ui.firestore.paging;

public enum LoadingState {
    LOADING_INITIAL,
    LOADING_MORE,
    LOADED,
    FINISHED,
    ERROR
}
