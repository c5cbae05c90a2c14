package com.google.firebase.inappmessaging.model;

/** Stand-in for com.google.firebase.inappmessaging.model.InAppMessage (a campaign message; none exist here). */
public class InAppMessage {
}
