// Stand-in for Fabric (crash reporting is not served by any registry here): takes the kits and
// reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    /**
     * Returns nothing here, while Fabric's own with returns the Fabric instance.
     */
    public static void with(Context context, Kit... kits) {
    }
}
