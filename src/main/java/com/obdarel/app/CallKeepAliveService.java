/*
 * Runs a foreground service for the length of a call. Each start command creates the notification
 * channel on API 26 and later, then builds an ongoing notification with the contact name filled
 * in. It then moves the service to the foreground, declared as a phone-call service from API 29.
 * onDestroy takes the notification down. call_id and conversation_id arrive in the intent but are
 * not read here.
 */
package com.obdarel.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps the process in the foreground during a call, with an ongoing notification naming the
 * contact. Started with call_id, contact_name and conversation_id; stopped with stopService.
 */
public final class CallKeepAliveService extends Service {
    public static final String CHANNEL_ID = "call_runtime";
    public static final int NOTIFICATION_ID = 4101;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent; the contact then shows as empty text.
        String contactName = intent != null ? intent.getStringExtra("contact_name") : null;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Creating a channel that already exists is harmless, so every start can do it. Low
            // importance keeps the notification silent.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.call_channel_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder
                .setSmallIcon(android.R.drawable.sym_action_call)
                .setContentTitle(getString(R.string.call_notification_title))
                .setContentText(getString(R.string.call_notification_text, contactName == null ? "" : contactName))
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 this overload declares the phone-call foreground service type.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // Not sticky: if the process is killed, the service comes back only through a new start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes the notification as well as leaving the foreground state.
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }
}
