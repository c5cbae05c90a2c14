package com.google.firebase.iid;

/** Stand-in for com.google.firebase.iid.InstanceIdResult: the messaging token of this app instance. */
public interface InstanceIdResult {
    String getToken();
}
