// Stand-in for the Kakao AdFit SDK, which no registry serves to this build.
// There is no ad network here: only the members the app calls, and every load reports failure.
package com.kakao.adfit.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
