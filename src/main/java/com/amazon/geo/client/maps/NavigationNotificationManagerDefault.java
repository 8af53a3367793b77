package com.amazon.geo.client.maps;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.Required;

/**
 * Default NavigationNotificationManager, which posts an ongoing system Notification related to
 * navigation.
 * <p/>
 * This allows the notification to either be shown or hidden at any time.
 * 
 */
public class NavigationNotificationManagerDefault extends ApplicationComponentAdapter implements NavigationNotificationManager {

    /**
     * Triggers a cancellation of the Notification.
     * @param notificationId The id of the notification to cancel
     * @param context The current application context
     */
    @Override
    public void cancel(Context context, int notificationId) {
        NotificationManager notificationManager = Required.from(context, NotificationManager.class);
        notificationManager.cancel(notificationId);
    }

    /**
     * Sends a new navigation notification.
     * 
     * @param context
     *            Used to get resources.
     * @param notificationId
     *            Id of the notification that will be updated.
     * @param iconId
     *            Resource id of the notification icon.
     * @param contentTitle
     *            Text of the notification title.
     * @param contentText
     *            Text of the notification.
     * @param additionalText
     *            Extra text. May be null.
     * @param intent
     *            Intent to be fired when notification is clicked.
     */
    @Override
    public void notify(Context context, int notificationId, int iconId, String contentTitle, String contentText, String additionalText, PendingIntent intent) {
        // setOngoing(true) keeps the user from dismissing the notification, so it goes away only
        // through cancel with the same id. additionalText may be null.
        Notification.Builder noteBuilder = new Notification.Builder(context).setContentIntent(intent).setContentTitle(contentTitle).setContentText(contentText)
                .setContentInfo(additionalText).setOngoing(true).setSmallIcon(iconId);

         // getNotification is used here rather than build, which only exists from API 16.
         Notification note = noteBuilder.getNotification();

        NotificationManager notificationManager = Required.from(context, NotificationManager.class);
        // Posting again with the same id replaces the shown notification instead of adding
        // another.
        notificationManager.notify(notificationId, note);
    }

    /** Returns whether the current OS version is at least Jelly Bean (16). */
    private static boolean atLeastJellyBean() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN /* API 16 */;
    }

    /**
     * Does nothing below API 16, where Notification has no priority field.
     */
    public static void makeLowPriority(Notification note) {
        if (atLeastJellyBean()) {
            makeLowPriority16(note);
        }
    }

    /**
     * TargetApi only silences the API-level lint check, so callers must guard by SDK version, as
     * makeLowPriority does.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void makeLowPriority16(Notification note) {
        note.priority = Notification.PRIORITY_LOW;
    }
    
    @Override
    public boolean usePersistentFormat() {
        // This default never uses the persistent format.
        return false;
    }
}
