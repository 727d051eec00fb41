// Plain stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): loading reports a blank ad as loaded.
package com.google.android.gms.ads;

public class VideoOptions {
    private VideoOptions() {
    }

    // A blank ad plays no video, so the options are not kept.
    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
