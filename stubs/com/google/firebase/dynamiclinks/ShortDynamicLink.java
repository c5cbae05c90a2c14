package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Stand-in for com.google.firebase.dynamiclinks.ShortDynamicLink. */
public interface ShortDynamicLink {
    Uri getShortLink();

    /** Path length of a short link. */
    @interface Suffix {
        int UNGUESSABLE = 1;
        int SHORT = 2;
    }
}
