/*
 * Fills one container with a banner ad, trying the Kakao AdFit banner first and building an AdMob
 * banner only when AdFit fails. A promotional view sits behind them and is hidden as soon as
 * either network loads, so it stays visible while both fail. Any ad or promo click sets
 * BaseActivity.lockSuppressed. The host must forward its lifecycle to pause, resume and destroy,
 * which act on whichever ad views exist at that moment.
 */
package constant.milk.periodapp.pref;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.R;

public class AdBannerController {
    private FrameLayout container;
    private TextView fallbackView;
    private Context context;
    private BannerAdView bannerView;
    private AdView adView;

    public AdBannerController(Context context, FrameLayout container, TextView fallbackView) {
        this.context = context;
        this.container = container;
        this.fallbackView = fallbackView;
        // The promo is wired before any ad loads, so the fallback can be clicked from the start.
        setupPromoBanner();
        loadKakaoBanner();
    }

    private void loadAdMobBanner() {
        // The initialization callback is empty; the banner is built and loaded right away without
        // waiting for it.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {

            }
        });
        adView = new AdView(context);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // This view goes into the same container as the AdFit view, so both are children until a
        // later AdFit success removes this one.
        container.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                fallbackView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                BaseActivity.lockSuppressed = true;
            }
        });
        // The unit id and ad size are both set before loadAd, which AdView requires.
        adView.loadAd(adRequest);
    }

    private void loadKakaoBanner() {
        bannerView = new BannerAdView(context);
        bannerView.setClientId("YOUR_ADFIT_CLIENT_ID");
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                fallbackView.setVisibility(View.GONE);

                // When AdFit succeeds after an AdMob fallback was created, the AdMob view is
                // destroyed and detached, and adView is nulled so a later AdFit failure may build
                // a fresh one.
                if (adView != null) {
                    try {
                        adView.setVisibility(View.GONE);
                        adView.destroy();
                        container.removeView(adView);
                        adView = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onAdFailed(int errorCode) {
                // The null check keeps at most one AdMob view alive: AdFit failures while one
                // exists add no second view.
                if (adView == null) {
                    loadAdMobBanner();
                }
            }

            @Override
            public void onAdClicked() {
                BaseActivity.lockSuppressed = true;
            }
        });
        container.addView(bannerView);

        bannerView.loadAd();
    }

    private void setupPromoBanner() {
        fallbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.lockSuppressed = true;
                final String appPackageName = "com.example.app";
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    // No store app on the device: the banner stays as it is.
                    e.printStackTrace();
                }
            }
        });
        fallbackView.setBackgroundResource(R.drawable.ad_goodcashbook);
    }

    public void destroy() {
        if (bannerView != null) {
            // Only views created so far are touched; adView stays null unless AdFit has failed.
            bannerView.destroy();
        }

        if (adView != null) {
            adView.destroy();
        }
    }

    public void pause() {
        if (bannerView != null) {
            bannerView.pause();
        }

        if (adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        if (bannerView != null) {
            bannerView.resume();
        }

        if (adView != null) {
            adView.resume();
        }
    }
}
