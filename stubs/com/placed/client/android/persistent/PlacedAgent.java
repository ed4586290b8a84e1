// Stand-in for the Placed location analytics agent (an analytics service no registry serves): it
// keeps what it was told and sends nothing.
package com.placed.client.android.persistent;

import android.app.Activity;
import android.content.Context;

public class PlacedAgent {
    public static boolean restrictDeviceIds;
    public static String appId;
    public static int registrations;

    public static void setRestrictDeviceIds(Context context, boolean restrict) {
        restrictDeviceIds = restrict;
    }

    public static void registerAppWithDialog(Activity activity, String appId) {
        PlacedAgent.appId = appId;
        registrations++;
    }
}
