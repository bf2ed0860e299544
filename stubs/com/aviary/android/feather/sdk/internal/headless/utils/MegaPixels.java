// Stand-in for the outside image editor's output sizes (Aviary SDK, not served here).
package com.aviary.android.feather.sdk.internal.headless.utils;

public enum MegaPixels {
    Mp5
}
