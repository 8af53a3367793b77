package com.amazon.geo.client.maps;

import android.app.PendingIntent;
import android.content.Context;

import com.amazon.client.framework.acf.annotations.RegisteredComponent;

/**
 * A NavigationNotificationManager manages the system Notification related to navigation.
 */
@RegisteredComponent("comp.app.geo.persistentnotificationmanager")
public interface NavigationNotificationManager {

    /**
     * Cancels the Notification.
     * @param notificationId The id of the notification to cancel
     * @param context The current application context
     */
    public void cancel(Context context, int notificationId);

    /**
     * Sends a new navigation notification.
     * @param context         Used to get resources.
     * @param notificationId  Id of the notification that will be updated.
     * @param icon            Resource id of the notification icon.
     * @param title           Text of the notification's title.
     * @param text            Text of the notification.
     * @param additionalText  Extra text, may be null.
     * @param intent          Intent to be fired when notification is clicked.
     */
    public void notify(Context context, int notificationId, int icon, String title, String text, String additionalText, PendingIntent intent);

    /**
     * Returns whether the persistent notification format is used.
     */
    public boolean usePersistentFormat();
}
