package com.google.firebase.functions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for com.google.firebase.functions.FirebaseFunctions: no server logic here. Every call of a callable
 * function is recorded in {@link #calls} (name and data) and completes successfully with a null result.
 */
public class FirebaseFunctions {
    /** Every call made, oldest first. */
    public static final List<Call> calls = new CopyOnWriteArrayList<>();
    private static final FirebaseFunctions instance = new FirebaseFunctions();

    public static FirebaseFunctions getInstance() {
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }

    /** One recorded call. */
    public static final class Call {
        public final String name;
        public final Object data;

        Call(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + "(" + data + ")";
        }
    }
}
