/*
 * Shared base activity: its static fields carry the score, tap count, level progress, level number
 * and per-tap step across every subclass. onCreate sets fullscreen, portrait and layout zero,
 * which subclasses replace with their own layout.
 */
package com.obravik.money;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

public abstract class MakeMoney extends Activity {
    static int userscore = 100000;
    static int clicks = 0;
    static float levelScore = 0;
    static int levelc = 1;
    static float increment = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zero);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


}
