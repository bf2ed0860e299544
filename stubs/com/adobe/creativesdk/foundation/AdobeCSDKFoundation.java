// Stand-in for the Creative SDK's start-up (not served here): there is no service to sign in to,
// so initializing does nothing.
package com.adobe.creativesdk.foundation;

import android.content.Context;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;

public class AdobeCSDKFoundation {
    public static void initializeCSDKFoundation(Context context, AdobeAuthIMSEnvironment environment) {
    }
}
