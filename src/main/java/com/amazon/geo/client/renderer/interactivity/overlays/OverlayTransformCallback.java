/*
 * Callback interface that an OverlayTransform carries, set through its last constructor or
 * setCallback.
 */
package com.amazon.geo.client.renderer.interactivity.overlays;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.annotations.NativeAccess;

public interface OverlayTransformCallback {
	/**
	 * Marked for native access and restricted to the Renderer thread.
	 */
	@NativeAccess
	@ThreadRestricted("Renderer")
	public void onTransformComplete();
}
