package com.google.firebase.functions;

/** Stand-in for com.google.firebase.functions.HttpsCallableResult: a function's result (no data: there is no server). */
public class HttpsCallableResult {
    HttpsCallableResult() {
    }

    @Override
    public String toString() {
        return "HttpsCallableResult(data=null)";
    }
}
