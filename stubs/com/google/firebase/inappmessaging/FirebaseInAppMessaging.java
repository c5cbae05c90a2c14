package com.google.firebase.inappmessaging;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for com.google.firebase.inappmessaging.FirebaseInAppMessaging: there are no campaigns, so no message is
 * ever shown or clicked. Triggered events are logged and recorded in {@link #triggeredEvents}.
 */
public class FirebaseInAppMessaging {
    public static final List<String> triggeredEvents = new CopyOnWriteArrayList<>();
    private static final FirebaseInAppMessaging instance = new FirebaseInAppMessaging();
    private final List<FirebaseInAppMessagingClickListener> clickListeners = new CopyOnWriteArrayList<>();

    public static FirebaseInAppMessaging getInstance() {
        return instance;
    }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.add(listener);
    }

    public void triggerEvent(String eventName) {
        triggeredEvents.add(eventName);
        Log.d("FirebaseInAppMessaging", "triggerEvent " + eventName);
    }
}
