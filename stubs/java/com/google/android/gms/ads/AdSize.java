// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves to this build.
// There is no ad network here: only the members the app calls, and every load reports failure.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
