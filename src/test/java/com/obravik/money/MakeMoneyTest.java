/*
 * Robolectric tests drive the game's screens (MakeMoneyScreen, Level and Finish) through their
 * lifecycles, taps and clicks, then check the shown texts, progress, visibility, toasts, started
 * intents, saved preferences and the forms sent to the register address. The game's state lives in
 * static fields of MakeMoney that all screens and tests share, so newProcess resets them before
 * each test, as a fresh process would. Tests that check reports start a local HttpServer on the
 * register_url host and port, then call waitForRequests to drain AsyncTask's serial executor
 * before reading the captured forms.
 */
package com.obravik.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MakeMoneyTest {
    /** "yyyy-MM-dd HH:mm:ss" as a form encodes it. */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d\\+\\d\\d%3A\\d\\d%3A\\d\\d";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server's handler thread adds to this list while the test thread reads it, so a
     * copy-on-write list is used.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Stays null unless a test calls startServer, which is why stopServer checks for null.
     */
    private HttpServer server;

    @Before
    public void newProcess() {
        // A fresh game starts at 100000 points on level 1 with an empty bar, which the start test
        // expects to see.
        MakeMoney.userscore = 100000;
        MakeMoney.levelScore = 0;
        MakeMoney.levelc = 1;
        // A fixed ANDROID_ID lets the reported forms be matched against the literal "device-7".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
    }

    @After
    public void stopServer() {
        if (server != null) {
            // stop(0) closes the server at once, which frees the port for the next test's server.
            server.stop(0);
        }
    }

    /** Creates, starts and resumes the manifest's launcher activity. */
    private ActivityController<MakeMoneyScreen> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.obravik.money");
        // Checking the component also tests that the manifest's launcher entry is MakeMoneyScreen.
        assertEquals(MakeMoneyScreen.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MakeMoneyScreen.class, intent).setup();
    }

    private static void tap(MakeMoneyScreen screen, int times) {
        for (int i = 0; i < times; i++) {
            // Each tap sends only an ACTION_DOWN event at (0,0) to the click view, with no
            // matching up event.
            screen.click.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
    }

    /** A server on the register address of the app's setting, keeping each request's form. */
    private void startServer() throws Exception {
        // Draining first lets register tasks still queued from earlier launches run before this
        // server exists, so they don't land in this test's list.
        waitForRequests();
        URI address = URI.create(app.getString(R.string.register_url));
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext(address.getPath(), exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends a 200 with no body, and BackgroundTask reads only the status
            // code.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /** AsyncTask sends one request after another: this waits for those queued so far. */
    static void waitForRequests() throws InterruptedException {
        CountDownLatch sent = new CountDownLatch(1);
        // The serial executor runs tasks in the order they were queued, so this latch counts down
        // only after every earlier task has ended. The 10-second limit makes the test fail instead
        // of hang.
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        assertTrue(sent.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void startShowsScoreLevelCoinRateAndBanner() {
        MakeMoneyScreen screen = launch().get();
        assertEquals("100000", screen.count.getText().toString());
        // The level label has a backspace character between "Lvl" and the number, and the level-up
        // toast does too.
        assertEquals("Lvl\b1", screen.level.getText().toString());
        assertEquals(0, screen.levelstatus.getProgress());
        assertNotNull(screen.click.getDrawable());
        assertEquals(View.VISIBLE, screen.rate.getVisibility());
        assertEquals(View.VISIBLE, screen.rateText.getVisibility());
        assertTrue(screen.findViewById(R.id.adView).isShown());
    }

    @Test
    public void withoutNetworkTheScreenClosesItself() {
        ActivityController<MakeMoneyScreen> controller = Robolectric.buildActivity(MakeMoneyScreen.class);
        // The active network is cleared before create, so onCreate already finds no connection.
        shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MakeMoneyScreen screen = controller.create().get();
        assertTrue(screen.isFinishing());
        assertTrue(ShadowToast.showedToast("No Internet!"));
        assertTrue(ShadowToast.showedToast("No internet connection"));
    }

    @Test
    public void tapLowersScoreAndFillsBarAndHundredthTapLevelsUp() {
        MakeMoneyScreen screen = launch().get();
        // Worked case: 100000 becomes 99999 and the bar shows 1. After 98 more taps (99 in all)
        // nothing has been started yet, and the 100th tap moves the level to 2 and opens Level.
        tap(screen, 1);
        assertEquals("99999", screen.count.getText().toString());
        assertEquals(1, screen.levelstatus.getProgress());
        tap(screen, 98);
        assertNull(shadowOf(screen).getNextStartedActivity());
        tap(screen, 1);
        assertEquals("Lvl\b2", screen.level.getText().toString());
        assertEquals(Level.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("Level up!\b2"));
    }

    @Test
    public void scoreReachingZeroHidesItAndOpensFinishOnce() {
        // With 1 point left, a single tap brings the score to zero.
        MakeMoney.userscore = 1;
        MakeMoneyScreen screen = launch().get();
        tap(screen, 1);
        assertTrue(ShadowToast.showedToast("You win!"));
        assertEquals(View.INVISIBLE, screen.count.getVisibility());
        Intent finish = shadowOf(screen).getNextStartedActivity();
        assertEquals(Finish.class.getName(), finish.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, finish.getFlags());
        // A second check for a started activity comes back empty, so Finish was started only once.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void levelShowsLevelAndClosesOnlyThroughItsButton() {
        MakeMoney.levelc = 3;
        Level level = Robolectric.buildActivity(Level.class).setup().get();
        assertEquals("3", level.showlevel.getText().toString());
        // The back key leaves Level open, and only xbtn goes back to the main screen.
        level.onBackPressed();
        assertFalse(level.isFinishing());
        level.xbtn.performClick();
        Intent back = shadowOf(level).getNextStartedActivity();
        assertEquals(MakeMoneyScreen.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
    }

    @Test
    public void firstRateLowersScoreOnceAndOpensStore() {
        MakeMoneyScreen screen = launch().get();
        screen.rate.performClick();
        // The first rating costs 10000 points: 100000 becomes 90000.
        assertEquals(90000, MakeMoney.userscore);
        assertEquals(View.INVISIBLE, screen.rate.getVisibility());
        assertEquals(View.INVISIBLE, screen.rateText.getVisibility());
        assertEquals(Uri.parse("market://details?id=com.obravik.money"), shadowOf(screen).getNextStartedActivity().getData());
        assertFalse(app.getSharedPreferences("Rate", Context.MODE_PRIVATE).getBoolean("rate", true));
    }

    @Test
    public void rateOpensWebPageWhenNoStoreAppAnswers() {
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obravik.money"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        MakeMoneyScreen screen = launch().get();
        screen.rate.performClick();
        assertEquals(web.getData(), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void rateOnLaterVisitOnlyHidesTheButton() {
        // commit() writes at once, so the activity already reads rate=false when it launches.
        app.getSharedPreferences("Rate", Context.MODE_PRIVATE).edit().putBoolean("rate", false).commit();
        MakeMoneyScreen screen = launch().get();
        screen.rate.performClick();
        assertTrue(ShadowToast.showedToast("You already rated this app!"));
        assertEquals(View.INVISIBLE, screen.rate.getVisibility());
        assertEquals(100000, MakeMoney.userscore);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void stopSavesAndReportsAndNewLaunchResumes() throws Exception {
        startServer();
        ActivityController<MakeMoneyScreen> controller = launch();
        tap(controller.get(), 3);
        // Pausing and then stopping the screen saves the state to "010100" and sends the score
        // report.
        controller.pause().stop();
        SharedPreferences saved = app.getSharedPreferences("010100", Context.MODE_PRIVATE);
        assertEquals(99997, saved.getInt("userscore", 0));
        assertEquals(3f, saved.getFloat("levelScore", 0), 0);
        assertEquals(1, saved.getInt("levelc", 0));
        waitForRequests();
        // Launching may queue register requests of its own, so only the last request is checked:
        // time, device ID, then the saved score.
        assertTrue(requests.get(requests.size() - 1).matches("value1=" + TIME + "&value2=device-7&value3=99997"));

        // Resetting the statics again while keeping the preferences acts like a new process, so
        // the score 99997 comes back from storage.
        newProcess();
        assertEquals("99997", launch().get().count.getText().toString());
    }

    @Test
    public void claimSendsEmailAndStartsOver() throws Exception {
        startServer();
        // A score of 0 is the state in which Finish is reached.
        MakeMoney.userscore = 0;
        Finish finish = Robolectric.buildActivity(Finish.class).setup().get();
        finish.paypalaccount.setText("a@b.c");
        finish.send.performClick();
        assertTrue(finish.isFinishing());
        assertTrue(ShadowToast.showedToast("You will get your payment on sundays!"));
        Intent next = shadowOf(finish).getNextStartedActivity();
        assertEquals(MakeMoneyScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        waitForRequests();
        assertEquals(1, requests.size());
        // The claim form orders its fields as email, time, device ID, and '@' is encoded as %40.
        assertTrue(requests.get(0).matches("value1=a%40b.c&value2=" + TIME + "&value3=device-7"));
        // Opening the screen from that intent shows 100000, so claiming reset the score.
        assertEquals("100000", Robolectric.buildActivity(MakeMoneyScreen.class, next).setup().get().count.getText().toString());
    }

    @Test
    public void blankEmailShakesAndSendsNothing() throws Exception {
        startServer();
        Finish finish = Robolectric.buildActivity(Finish.class).setup().get();
        // An email made only of spaces counts as blank.
        finish.paypalaccount.setText("   ");
        finish.send.performClick();
        // The shake is an animation left on the send button.
        assertNotNull(finish.send.getAnimation());
        assertTrue(ShadowToast.showedToast("Enter your email!"));
        assertFalse(finish.isFinishing());
        assertNull(shadowOf(finish).getNextStartedActivity());
        waitForRequests();
        assertTrue(requests.isEmpty());
    }
}
