// Stand-in for the outside image editor's Intent builder (Aviary SDK, not served here). It builds
// an ACTION_EDIT Intent for the editor app, carrying the image to edit as its data, the output
// Uri as MediaStore.EXTRA_OUTPUT and the output size and quality as extras.
package com.aviary.android.feather.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;

public class AviaryIntent {
    public static final String EXTRA_OUTPUT_SIZE = "output-size";
    public static final String EXTRA_OUTPUT_QUALITY = "output-quality";

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_EDIT);

        public Builder(Context context) {
        }

        public Builder setData(Uri data) {
            intent.setData(data);
            return this;
        }

        public Builder withOutput(Uri output) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            return this;
        }

        public Builder withOutputSize(MegaPixels size) {
            intent.putExtra(EXTRA_OUTPUT_SIZE, size);
            return this;
        }

        public Builder withOutputQuality(int quality) {
            intent.putExtra(EXTRA_OUTPUT_QUALITY, quality);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
