package com.amazon.client.framework.acf.activity;

import android.content.Intent;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;

/**
 * Listens for activity results reported via the ActivityLifecycleManager.
 */
@ThreadRestricted("UI")
public interface ActivityResultListener {

    /**
     * Listens to Activity Results originating from the attached channel.
     * @component: The ActivityComponent producing this event.
     * @requestCode: The key id associated with the event.
     * @resultCode: The result of the event.
     * @intent: Optional result data of the event.
     * @return True, if the implementation has consumed the event, false otherwise.
     */
    boolean onActivityResult(ActivityComponent component, int requestCode, int resultCode,
                             Intent intent);
}
