// Plain stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): loading reports a blank ad as loaded.
package com.google.android.gms.ads;

public class VideoController {
    // A blank ad plays no video: no callback is ever due.
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
