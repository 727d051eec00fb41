// Plain stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): loading reports a blank ad as loaded.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
