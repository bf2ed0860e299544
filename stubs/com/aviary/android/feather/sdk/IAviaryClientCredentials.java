// Stand-in for the outside image editor's credentials interface (Aviary SDK, not served here),
// which the Application implements.
package com.aviary.android.feather.sdk;

public interface IAviaryClientCredentials {
    String getClientID();

    String getClientSecret();

    String getBillingKey();
}
