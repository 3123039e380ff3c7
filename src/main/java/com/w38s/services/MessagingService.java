package com.w38s.services;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.core.AppSession;

/**
 * The app's push side. A message whose data carries "token" (Base64 of "code:token", the
 * verification the server sends back for a WhatsApp registration) goes to the screens waiting
 * for it as the com.w38s.TOKEN_RECEIVER broadcast. A new FCM token is stored for the server.
 */
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String token = message.getData().get("token");
        // The receivers are registered not exported, so the broadcast is kept inside the app.
        if (token != null) sendBroadcast(new Intent("com.w38s.TOKEN_RECEIVER").setPackage(getPackageName()).putExtra("token", token));
    }

    @Override
    public void onNewToken(String token) {
        AppSession.getInstance(this).setFcmToken(token);
    }
}
