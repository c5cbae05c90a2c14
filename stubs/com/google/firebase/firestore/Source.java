// Stand-in for Firebase Cloud Firestore (not served on Maven Central): where a get reads from (all in memory here).
package com.google.firebase.firestore;

public enum Source {
    DEFAULT,
    CACHE
}
