/*
 * Shows the reached level number and an interstitial ad on the way back to the game. onCreate
 * starts loading an ad at once, so it may be ready by the time xbtn is tapped. The tap reopens
 * MakeMoneyScreen, shows the ad only if it has loaded, and then requests another. Back presses do
 * nothing here, so xbtn is the only way out.
 */
package com.obravik.money;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Level extends MakeMoney {
    Button xbtn;
    TextView showlevel;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.level);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        showlevel = findViewById(R.id.showlevel);
        xbtn = findViewById(R.id.xbtn);



        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.a));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);


        // levelc has already been raised by MakeMoneyScreen before it started this screen, so the
        // new level is shown.
        showlevel.setText(String.valueOf(levelc));

        close();
    }
    private void showInterstitial() {
        // If the ad has not finished loading, nothing is shown and the tap does not wait for it.
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
    }
    /**
     * Called directly after showInterstitial, so a new ad starts loading whether or not one was
     * shown.
     */
    public void loadNextAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
    public void close(){
        xbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Level.this, MakeMoneyScreen.class);
                // CLEAR_TOP closes this screen and puts the new MakeMoneyScreen in place of the
                // one below, so screens do not pile up with each level.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                showInterstitial();
                loadNextAd();
            }
        });

    }

    /**
     * Empty body, so the back key is ignored and the player must leave through xbtn.
     */
    @Override
    public void onBackPressed() {

    }
}
