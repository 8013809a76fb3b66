/*
 * Stand-in for Google Mobile Ads' AdRequest (an ad service, not rebuilt here): the placeholder
 * banner needs nothing from it, so the test devices are taken and dropped.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * Ignores the id, which the real builder records as a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
