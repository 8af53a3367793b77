// Stand-in for the native renderer library "polaris" behind Model.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.model.Model;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer library "polaris" behind {@link Model}: a label's model is
 * known by the handle of the label it shows (see {@link ShadowLabel}).
 */
@Implements(Model.class)
public class ShadowModel {

    @Implementation
    protected long getLabelPeer(long peer, int counter) {
        return ShadowLabel.holds(peer) ? peer : 0;
    }
}
