/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which needs
 * Google Play services and Google's servers: a received message, its sender and its notification.
 */
package com.google.firebase.messaging;

public class RemoteMessage {

    private final String from;
    private final Notification notification;

    public RemoteMessage(String from, String body) {
        this.from = from;
        // A message with no notification body carries only data, and has no notification part.
        this.notification = body == null ? null : new Notification(body);
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
