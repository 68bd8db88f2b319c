// Stand-in for the Crashlytics kit (not served by any registry here): it collects and sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public final class Crashlytics extends Kit {
}
