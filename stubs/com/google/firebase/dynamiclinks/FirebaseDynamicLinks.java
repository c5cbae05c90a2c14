package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for com.google.firebase.dynamiclinks.FirebaseDynamicLinks. getDynamicLink reads the Intent's data Uri:
 * a short link built by this process gives its deep link, a long link ("...?link=DEEP_LINK") its link parameter,
 * any other Uri itself; an Intent without data gives null, as the real one does for a normal start.
 */
public class FirebaseDynamicLinks {
    static final Map<String, Uri> shortLinks = new ConcurrentHashMap<>();
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) return Tasks.forResult(null);
        Uri link = shortLinks.get(data.toString());
        if (link == null && data.isHierarchical() && data.getQueryParameter("link") != null)
            link = Uri.parse(data.getQueryParameter("link"));
        return Tasks.forResult(new PendingDynamicLinkData(link != null ? link : data));
    }
}
