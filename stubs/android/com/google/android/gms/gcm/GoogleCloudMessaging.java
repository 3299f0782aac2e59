// Stand-in for Google Play services' GoogleCloudMessaging: the scope of the instance ID tokens
// that push messages are sent to.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
