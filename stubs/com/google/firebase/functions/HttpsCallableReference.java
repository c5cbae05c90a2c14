package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for com.google.firebase.functions.HttpsCallableReference: records the call and completes. */
public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    /**
     * Sends nothing, unlike the real one: it records the call and succeeds.
     */
    public Task<HttpsCallableResult> call(Object data) {
        FirebaseFunctions.calls.add(new FirebaseFunctions.Call(name, data));
        return Tasks.forResult(new HttpsCallableResult());
    }
}
