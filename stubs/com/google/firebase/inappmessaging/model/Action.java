package com.google.firebase.inappmessaging.model;

/** Stand-in for com.google.firebase.inappmessaging.model.Action: the url a message's button opens. */
public class Action {
    private final String actionUrl;

    public Action(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
