// Stand-in for the Creative SDK's sign-in environments (not served here).
package com.adobe.creativesdk.foundation.internal.auth;

public enum AdobeAuthIMSEnvironment {
    AdobeAuthIMSEnvironmentProductionUS
}
