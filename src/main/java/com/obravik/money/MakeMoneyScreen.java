/*
 * Runs the tapping game. Each touch-down on the image lowers userscore by one and adds increment
 * to the level bar; at 100 the bar resets, levelc rises and Level opens, and at zero or below
 * Finish opens. Score, bar and level are read from SharedPreferences in onCreate and written by
 * save(), which runs there and again in onStart, onResume, onStop and onDestroy. Each of those
 * lifecycle methods also calls backgr() to send the score with the device ID. rate() gives a
 * one-time 10000-point cut for opening the store page, tracked in its own preferences file.
 */
package com.obravik.money;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MakeMoneyScreen extends MakeMoney {
    ImageView click;
    TextView count;
    Button rate;
    TextView rateText;
    private Animation zoom;
    SharedPreferences save;
    SharedPreferences.Editor edit;
    private AdView mAdView;
    ProgressBar levelstatus;
    TextView level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.makemoney);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        OneSignal.startInit(this).init();
        zoom = AnimationUtils.loadAnimation(this, R.anim.zoomin);

        //BANNER//
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        save = getSharedPreferences("010100", Context.MODE_PRIVATE);
        edit = save.edit();


        // The current statics are the defaults, so a missing key keeps the in-memory value and a
        // stored key replaces it.
        userscore = save.getInt("userscore", userscore);
        levelScore = save.getFloat("levelScore", levelScore);
        levelc = save.getInt("levelc", levelc);



        click = findViewById(R.id.click);
        count = findViewById(R.id.count);

        rate = findViewById(R.id.rate);
        rateText = findViewById(R.id.textView5);
        levelstatus = findViewById(R.id.progressBar);
        level = findViewById(R.id.level);

        count.setText(String.valueOf(userscore));
        levelstatus.getProgressDrawable().setColorFilter(Color.WHITE,
                android.graphics.PorterDuff.Mode.SRC_IN);
        // The float is cast down for the bar, so 37.9 shows as 37.
        levelstatus.setProgress((int) levelScore);
        level.setText("Lvl\b" + String.valueOf(levelc));

        save();
        play();
        load();
        rate();
        // When no network is active, the helper has already finished this activity and shown its
        // own toast, so this second toast follows and the screen closes.
        if (!isConnectingToInternet(getApplicationContext())){
            Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
        }

    }
    private boolean isConnectingToInternet(Context applicationContext){
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            finish();
            Toast.makeText(getApplicationContext(), "No Internet!", Toast.LENGTH_LONG).show();
            return false;
        }else{
            return true;
        }
    }

    public void load() {
        // Calls rate() a second time; setOnClickListener replaces the earlier listener, so only
        // one handler stays active.
        rate();
    }

    public void rate() {

        final SharedPreferences settings = this.getSharedPreferences("Rate",
                MODE_PRIVATE);
        // canRate is read once, when the listener is set. After the first tap the button is
        // hidden, and the stored false only takes effect the next time rate() runs.
        final boolean canRate = settings.getBoolean("rate", true);

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (canRate) {
                    SharedPreferences.Editor edit = settings.edit();
                    edit.putBoolean("rate", false);
                    edit.apply();

                    // The score is neither saved nor redrawn here. For example, 100000 becomes
                    // 90000 in memory, and save() stores it when the store page opens and onStop
                    // runs.
                    userscore = (userscore - 10000);

                    rate.setVisibility(View.INVISIBLE);
                    rateText.setVisibility(View.INVISIBLE);
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obravik.money")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.obravik.money")));
                    }
                } else {
                    rate.setVisibility(View.INVISIBLE);
                    rateText.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(), "You already rated this app!", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    public void backgr() {
        String userid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        String method = "register";
        BackgroundTask backgroundTask = new BackgroundTask(this);
        // The order here is method, time, device ID, score, unlike Finish, which sends an email in
        // second place.
        backgroundTask.execute(method, currentDateTimeString, String.valueOf(userid), String.valueOf(userscore));

    }

    public void save() {
        edit.putInt("userscore", userscore);
        edit.putFloat("levelScore", levelScore);
        edit.putInt("levelc", levelc);
        // commit() writes the file synchronously before returning.
        edit.commit();

    }

    public void play() {
        click.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                {
                    // Only the press counts, so holding or dragging a finger adds one tap, not
                    // many.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        click.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        click.startAnimation(zoom);

                        userscore--;
                        clicks++;

                        count.setText(String.valueOf(userscore));
                        // With increment at 1, every 100 taps fills the bar. For example, 99 + 1 =
                        // 100 resets it to 0 and moves levelc from 1 to 2.
                        levelScore += increment;
                        levelstatus.setProgress((int) levelScore);
                        levelstatus.getProgressDrawable().setColorFilter(Color.WHITE,
                                android.graphics.PorterDuff.Mode.SRC_IN);


                        if (levelScore >= 100) {
                            levelScore = 0;
                            levelc++;
                            level.setText("Lvl\b" + String.valueOf(levelc));
                            Intent i = new Intent(MakeMoneyScreen.this, Level.class);
                            startActivity(i);

                            Toast.makeText(getApplicationContext(), "Level up!\b" + levelc, Toast.LENGTH_SHORT).show();
                        }
                        // Both blocks run on the same tap; Finish is started once, and SINGLE_TOP
                        // keeps taps made before it shows from stacking more copies.
                        if (userscore <= 0) {
                            Toast.makeText(getApplicationContext(), "You win!", Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(MakeMoneyScreen.this, Finish.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(i);
                        }
                        if (userscore <= 0) {
                            count.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // Returning false leaves the touch event unconsumed by this listener.
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        // onStart and onResume both run on each return to the foreground, so save() and backgr()
        // run twice and two requests are sent.
        super.onStart();

        count.setText(String.valueOf(userscore));
        level.setText("Lvl\b" + String.valueOf(levelc));
        save();
        backgr();

    }

    @Override
    protected void onResume() {
        super.onResume();

        count.setText(String.valueOf(userscore));
        level.setText("Lvl\b" + String.valueOf(levelc));
        save();
        backgr();
    }

    @Override
    protected void onStop() {
        // Runs when the screen is hidden, for example when Level, Finish or the store page opens,
        // so the latest score is stored and sent at that point.
        super.onStop();

        count.setText(String.valueOf(userscore));
        level.setText("Lvl\b" + String.valueOf(levelc));
        save();
        backgr();
    }

    @Override
    protected void onDestroy() {
        // The same save-and-send runs once more as the activity is torn down.
        super.onDestroy();

        count.setText(String.valueOf(userscore));
        level.setText("Lvl\b" + String.valueOf(levelc));
        save();
        backgr();
    }

}
