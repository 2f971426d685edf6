// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves to this build.
// There is no ad network here: only the members the app calls, and every load reports failure.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
