/*
 * Shows a full-screen menu built in code with three buttons: enter the browser, watch an ad, and
 * rate the app in the store. onCreate first starts the interstitial ad SDK with automatic
 * interstitials at a randomly chosen interval. It then builds the views, preloads a rewarded video
 * on API 14 and up, and wires the buttons. The video is shown as soon as it loads, and the ad
 * button falls back to an interstitial when the video is not ready or the device is older.
 */
package com.rennolix.downloaderall;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.core.callbacks.OnAdLoaded;
import com.cynorel.android.app.activity.BrowserActivity;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Random;

public class SplashActivity extends Activity {

    RewardedVideo appNextV;

	/** Called when the activity is first created. */
    @Override protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        try {
            StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
            StartAppAd.enableAutoInterstitial();

            // nextInt(3) returns 0, 1 or 2 with equal odds, which map to 180, 240 or 300 seconds
            // between automatic interstitials.
            int mRand = new Random().nextInt(3);
            if (mRand == 0) {
            StartAppAd.setAutoInterstitialPreferences( new AutoInterstitialPreferences().setSecondsBetweenAds(180) );
            } else if (mRand == 1) {
                StartAppAd.setAutoInterstitialPreferences( new AutoInterstitialPreferences().setSecondsBetweenAds(240) );
            } else {
                StartAppAd.setAutoInterstitialPreferences( new AutoInterstitialPreferences().setSecondsBetweenAds(300) );
            }

       //layout
       LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
       // The outer layout fills the screen and carries the dark background, and the inner vertical
       // layout stacks the buttons at full width.
       LinearLayout ll = new LinearLayout(this);
       ll.setLayoutParams(lp);



       lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

       LinearLayout ll1 = new LinearLayout(this);
       ll1.setLayoutParams(lp);
       ll1.setOrientation(LinearLayout.VERTICAL);
       //Buttons
       Button btnStart = new Button(this);
       Button btnAdvertisment = new Button(this);
       Button btnrateApps = new Button(this);

       btnrateApps.setText("Rate App");
       btnStart.setText("ENTER");
       btnAdvertisment.setText("WATCH NEW APPS");

       btnStart.setTextColor(Color.parseColor("#eeb11f"));
       btnrateApps.setTextColor(Color.parseColor("#eeb11f"));
       btnAdvertisment.setTextColor(Color.parseColor("#eeb11f"));

       ll.setBackgroundColor(Color.parseColor("#212121"));

       ll1.addView(btnStart);
       ll1.addView(btnAdvertisment);
       ll1.addView(btnrateApps);

       ll.addView(ll1);

         setContentView ( ll );

            // appNextV is created only on API 14 and up and stays null below it, so every later
            // use repeats this check.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                appNextV = new RewardedVideo(this, "YOUR_APPNEXT_PLACEMENT_ID");
                appNextV.loadAd();
            }

            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SplashActivity.this,BrowserActivity.class));
                }
            });
            btnAdvertisment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        // Falls back to an interstitial while the rewarded video has not finished
                        // loading.
                        if (appNextV.isAdLoaded()) {
                            appNextV.showAd();
                        } else {
                            showAds();
                        }
                    } else {
                        showAds();
                    }
                }
            });
            btnrateApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("market://details?id=" + SplashActivity.this.getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // The store app's market scheme is tried first; if no app handles it, the web
                    // store page is opened instead.
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            });

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Shows the video the moment it loads, so it can appear over the menu without any
                // button press.
                appNextV.setOnAdLoadedCallback(new OnAdLoaded() {
                    @Override
                    public void adLoaded() {
                        if (appNextV.isAdLoaded()) {
                            appNextV.showAd();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // A failure anywhere in setup is only printed, and the activity stays open with
            // whatever was set up before it.
            ex.printStackTrace();
        }
   }


    /**
     * Shows an interstitial from the ad SDK immediately, with this activity as its host.
     */
    private void showAds() {
            StartAppAd.showAd(this);
    }

}
