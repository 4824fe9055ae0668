// Stand-in for com.facebook.appevents.AppEventsLogger: app-event reporting is a remote service, so
// activating it only records that the app did.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    private static volatile boolean activated;

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        activated = application != null;
    }
}
