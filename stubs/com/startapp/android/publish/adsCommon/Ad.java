// Stand-in for the StartApp SDK's ad base type (no registry serves the SDK).
package com.startapp.android.publish.adsCommon;

public class Ad {
}
