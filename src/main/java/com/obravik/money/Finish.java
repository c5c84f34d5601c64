/*
 * Collects an email once the score has run out, sends it with the device ID and a timestamp
 * through BackgroundTask, and starts the next round. onCreate copies userscore into score before
 * setting the shared static back to 100000, so the next MakeMoneyScreen counts down from the start
 * again. The send button rejects a blank entry with a shake and a toast. Otherwise it closes this
 * screen and reopens MakeMoneyScreen with CLEAR_TOP.
 */
package com.obravik.money;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Finish extends MakeMoney {
    Button send;
    EditText paypalaccount;
    String score;
    private Animation shake;
    String email;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.finish);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        paypalaccount = findViewById(R.id.paypalaccount);
        send = findViewById(R.id.send);


        // Played on the send button only when the email field is blank.
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        // Keep the finished score, then start a new round
        score = String.valueOf(userscore);
        userscore = 100000;

        senddata();
    }

    public void senddata() {
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blank check uses trimmed text, so spaces alone count as empty, but the email
                // stored below keeps the raw text with any surrounding spaces.
                if (paypalaccount.getText().toString().trim().equals("")) {
                    send.startAnimation(shake);
                    Toast.makeText(getApplicationContext(),
                            "Enter your email!",
                            Toast.LENGTH_SHORT).show();
                } else {

                    email = paypalaccount.getText().toString();
                    // Per-device ID from secure settings, passed as the last argument to identify
                    // the device.
                    String userid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                    String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());


                    String method = "register";
                    BackgroundTask backgroundTask = new BackgroundTask(Finish.this);
                    // Arguments go in the order method, email, time, device ID, which differs from
                    // the order backgr() in MakeMoneyScreen uses.
                    backgroundTask.execute(method, email, currentDateTimeString, String.valueOf(userid));

                    // finish() only marks the activity for closing, so the toast and startActivity
                    // below still run from this context.
                    finish();

                    Toast.makeText(getApplicationContext(),
                            "You will get your payment on sundays!",
                            Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(Finish.this, MakeMoneyScreen.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                }
            }
        });
    }
}
