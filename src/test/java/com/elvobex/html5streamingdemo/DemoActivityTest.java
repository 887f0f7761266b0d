/*
 * Runs the demo screens end to end under Robolectric. Each test launches MainActivity, presses a
 * row's play button, builds the started activity from its intent, and waits until the WebView
 * loads. A local GameStreamingServer on port 80 serves the streaming pages for the whole class;
 * tests that stop it start it again in finally. Time moves only when the paused main looper is
 * idled, which makes the delay and countdown checks exact to the millisecond. Page callbacks are
 * simulated by calling the registered JavaScript interface directly.
 */
package com.elvobex.html5streamingdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.GameStreamingServer;

/**
 * Playing a demo from its row, and the popup's install button, against the streaming
 * stand-in (the pom points the demo hosts at it).
 */
@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
    /**
     * The game in tab 0 loads this asset URL directly, not through loadDataWithBaseURL.
     */
    private static final String ASSET_PAGE = "file:///android_asset/game/index.html";
    /**
     * Shared by every test, and replaced whenever a test stops and restarts the server.
     */
    private static HttpServer streaming;

    /**
     * Set by play; the recreate, pause and resume calls in the tests go through it.
     */
    private ActivityController<? extends DemoPortraitActivity> controller;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Port 80, because the page base URLs the tests expect carry no port.
        streaming = GameStreamingServer.start(80);
    }

    @AfterClass
    public static void stopStandIn() {
        // A delay of 0 means open exchanges are not waited for.
        streaming.stop(0);
    }

    /** Presses the button of a row as the user does; returns the intent that it started, if any. */
    private static Intent press(int tab, int row, int button) {
        // A fresh MainActivity on each press, so tab and row state never carry over from one press
        // to the next.
        MainActivity main = MainActivityTest.launch();
        MainActivityTest.bindRow(MainActivityTest.showTab(main, tab), row).itemView.findViewById(button).performClick();
        // Null when the click started nothing, as when the network check refuses a streaming game.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Plays a row's game, and waits until its page is loaded or the activity gives up. */
    private DemoPortraitActivity play(int tab, int row) throws Exception {
        Intent intent = press(tab, row, R.id.play);
        // asSubclass needs the landscape activity to extend DemoPortraitActivity, or it throws
        // ClassCastException.
        controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(DemoPortraitActivity.class), intent).setup();
        DemoPortraitActivity activity = controller.get();
        // Polls up to 500 times at 20 ms each, about 10 s. The real sleep lets the background
        // download progress, and idling runs whatever it posted. The loop ends early once either
        // load method has been called or the activity is finishing after a failure.
        for (int i = 0; i < 500 && !activity.isFinishing() && web(activity).getLastLoadedUrl() == null
                && web(activity).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(20);
            idle(Duration.ZERO);
        }
        return activity;
    }

    private static ShadowWebView web(DemoPortraitActivity activity) {
        // The shadow records load calls and registered JavaScript interfaces.
        return shadowOf((BlurWebView) activity.findViewById(R.id.webView));
    }

    /** Plays the page's part: calls the app's JavaScript bridge. */
    private static void callPage(DemoPortraitActivity activity, String method) throws Exception {
        // The page calls the app under this interface name.
        Object bridge = web(activity).getJavascriptInterface("__GLOBAL_DEMO_APP");
        ReflectionHelpers.callInstanceMethod(bridge, method);
        // Runs whatever the bridge call posted to the main thread.
        idle(Duration.ZERO);
    }

    private static void idle(Duration duration) {
        // Moves the looper clock forward by the duration and runs the tasks that fall due. ZERO
        // runs only the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static View view(DemoPortraitActivity activity, Class<? extends Fragment> fragment, int id) {
        // Returns the first attached fragment of the given class. An id of 0 means the fragment's
        // root view itself.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return id == 0 ? f.getView() : f.getView().findViewById(id);
            }
        }
        throw new AssertionError(fragment + " is not shown");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void playOpensTheDemoOfTheGamesOrientation() throws Exception {
        // screenOrientation comes from the manifest, so these asserts also check each activity's
        // declared orientation.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent landscape = press(0, 0, R.id.play);
        assertEquals(DemoLandscapeActivity.class.getName(), landscape.getComponent().getClassName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                pm.getActivityInfo(landscape.getComponent(), 0).screenOrientation);

        // The row at tab 1, position 1 uses the play2 button id rather than play.
        Intent portrait = press(1, 1, R.id.play2);
        assertEquals(DemoPortraitActivity.class.getName(), portrait.getComponent().getClassName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                pm.getActivityInfo(portrait.getComponent(), 0).screenOrientation);
        assertEquals("2048", ((Game) portrait.getSerializableExtra(DemoPortraitActivity.EXTRA_GAME)).title);
    }

    @Test
    public void withoutNetworkOnlyTheBundledDemoOpens() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, AndroidUtils.isNetworkConnected returns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // The streaming row starts nothing and shows the network_error toast instead.
        assertNull(press(1, 0, R.id.play));
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // The tab 0 row still opens, since its page comes from the assets.
        assertNotNull(press(0, 0, R.id.play));
    }

    @Test
    public void recreationAddsNoFragmentAgain() throws Exception {
        play(0, 0);
        // The fragments come back from saved state and onCreate skips its transaction, so there
        // are three fragments rather than six.
        controller.recreate();
        assertEquals(3, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void html5DemoLoadsTheBundledPage() throws Exception {
        DemoPortraitActivity activity = play(0, 0);

        assertEquals(ASSET_PAGE, web(activity).getLastLoadedUrl());
        assertEquals("Gem Legends", text(activity.findViewById(R.id.gameTitle)));
        assertEquals("HTML5", text(activity.findViewById(R.id.title)));
        assertNotNull(((ImageView) activity.findViewById(R.id.icon)).getDrawable());
        // The shadow never runs the page's script, so the page's own call to the bridge is checked
        // in its source.
        String page = IOUtils.toString(activity.getAssets().open("game/index.html"), StandardCharsets.UTF_8);
        assertTrue(page.contains("__GLOBAL_DEMO_APP.onGameLoaded()"));
    }

    @Test
    public void streamingDemoLoadsTheRewrittenPageWithTheGameUrlAsBase() throws Exception {
        DemoPortraitActivity activity = play(1, 1);

        // The downloaded page is loaded as data with the game's URL as its base, so relative links
        // still resolve against the game's host.
        ShadowWebView.LoadDataWithBaseURL loaded = web(activity).getLastLoadDataWithBaseURL();
        assertEquals("http://stream2html5.demo-streaming.example/?game=2048", loaded.baseUrl);
        assertTrue(loaded.data.contains("<body style=\"margin: 0px; padding: 0px; background: #fafafa;\">"));
        assertTrue(loaded.data.contains("<div class=\"xxx\" style=\"display: none; height: 0px;\">"));
        assertTrue(loaded.data.contains("// the game is ready\n__GLOBAL_DEMO_APP.onGameLoaded();"));
        // The tests expect this fixed user agent on the streaming WebView.
        assertEquals("DemoAppShow", ((BlurWebView) activity.findViewById(R.id.webView)).getSettings().getUserAgentString());
    }

    @Test
    public void failedDownloadToastsAndFinishes() throws Exception {
        // With the server stopped the download fails, and play returns as soon as the activity is
        // finishing.
        streaming.stop(0);
        try {
            DemoPortraitActivity activity = play(2, 0);
            assertTrue(activity.isFinishing());
            assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        } finally {
            // The server is restarted even when an assertion fails, so later tests still have it.
            streaming = GameStreamingServer.start(80);
        }
    }

    @Test
    public void downloadThatFailsAfterTheUserLeftIsIgnored() throws Exception {
        // AsyncTask work waits in a paused executor until runAll, so the download fails only after
        // the activity is gone.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        streaming.stop(0);
        try {
            // The activity goes all the way to destroy before the download has run at all.
            Robolectric.buildActivity(DemoPortraitActivity.class, press(2, 0, R.id.play)).setup().pause().stop().destroy();
            background.runAll();
            idle(Duration.ZERO);
            // No toast at all means the late failure was ignored.
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            streaming = GameStreamingServer.start(80);
        }
    }

    @Test
    public void loadedPageStartsTheCountdownAfterTwoSeconds() throws Exception {
        DemoPortraitActivity activity = play(0, 0);
        callPage(activity, "onGameLoaded");

        // 1999 ms after onGameLoaded the progress still shows, and one more millisecond hides it.
        // The countdown then starts at 2:00 and drops by one each second.
        idle(Duration.ofMillis(1999));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        idle(Duration.ofMillis(1));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals("2:00", text(activity.findViewById(R.id.countDownTimer)));
        idle(Duration.ofSeconds(1));
        assertEquals("1:59", text(activity.findViewById(R.id.countDownTimer)));
    }

    @Test
    public void androidStreamingWaitsFourSeconds() throws Exception {
        // This game's delay is four seconds: the progress still shows at 3 s and is gone at 4 s.
        DemoPortraitActivity activity = play(2, 0);
        callPage(activity, "onGameLoaded");

        idle(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        idle(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void onlyABlobHttpResourceCountsAsLoaded() throws Exception {
        DemoPortraitActivity activity = play(0, 0);
        BlurWebView webView = activity.findViewById(R.id.webView);

        // A plain http resource leaves the progress up, even 3 s later.
        web(activity).getWebViewClient().onLoadResource(webView, "http://stream2html5.demo-streaming.example/app.js");
        idle(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());

        // A blob: resource counts as the game loading and starts the 2 s delay. After it, the
        // bridge is expected to be gone.
        web(activity).getWebViewClient().onLoadResource(webView, "blob:http://stream2html5.demo-streaming.example/1");
        assertNull(web(activity).getJavascriptInterface("__GLOBAL_DEMO_APP"));
        idle(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void countdownEndBlursThePageUnderThePopup() throws Exception {
        DemoPortraitActivity activity = play(1, 1);
        callPage(activity, "onGameLoaded");
        assertEquals(View.GONE, view(activity, PopupFragment.class, R.id.blurPanel).getVisibility());

        // First 2 s for the countdown to start, then its full 120 s.
        idle(Duration.ofSeconds(2));
        idle(Duration.ofSeconds(120));
        BlurWebView webView = activity.findViewById(R.id.webView);
        // blurEnabled is private, so it is read by reflection.
        assertTrue(ReflectionHelpers.<Boolean>getField(webView, "blurEnabled"));
        // A blurred page is expected to consume touches, so onTouchEvent returns true.
        assertTrue(webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertEquals("", text(activity.findViewById(R.id.countDownTimer)));
        assertEquals(View.VISIBLE, view(activity, PopupFragment.class, R.id.blurPanel).getVisibility());
        assertEquals("2048", text(view(activity, PopupFragment.class, R.id.title)));
        assertNotNull(((ImageView) view(activity, PopupFragment.class, R.id.icon)).getDrawable());
    }

    @Test
    public void firstCloseEndsTheDemoAndTheSecondFinishes() throws Exception {
        DemoPortraitActivity activity = play(0, 0);
        // The first close ends the demo and shows the popup instead of leaving.
        activity.findViewById(R.id.close).performClick();
        idle(Duration.ZERO);
        assertEquals(View.VISIBLE, view(activity, PopupFragment.class, R.id.blurPanel).getVisibility());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void demoEndedWhilePausedShowsThePopupOnResume() throws Exception {
        DemoPortraitActivity activity = play(0, 0);
        callPage(activity, "onGameLoaded");
        idle(Duration.ofSeconds(2));
        // The countdown runs out while the activity is paused, and the popup waits for resume.
        controller.pause();
        idle(Duration.ofSeconds(120));
        assertEquals(View.GONE, view(activity, PopupFragment.class, R.id.blurPanel).getVisibility());

        controller.resume();
        idle(Duration.ZERO);
        assertEquals(View.VISIBLE, view(activity, PopupFragment.class, R.id.blurPanel).getVisibility());
    }

    @Test
    public void pageErrorShowsTheStubAndCloseFinishes() throws Exception {
        DemoPortraitActivity activity = play(1, 0);
        // The stub is attached from the start but stays hidden until an error.
        assertEquals(View.GONE, view(activity, ServerErrorStubFragment.class, 0).getVisibility());

        callPage(activity, "onError");
        assertEquals(View.VISIBLE, view(activity, ServerErrorStubFragment.class, 0).getVisibility());
        assertEquals("Gem Legends", text(view(activity, ServerErrorStubFragment.class, R.id.title)));
        // An error also hides the progress.
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        // With the stub shown, one close finishes the activity, unlike the two presses a running
        // demo needs.
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popupReplaysAndInstalls() throws Exception {
        DemoPortraitActivity activity = play(1, 1);
        activity.findViewById(R.id.close).performClick();
        idle(Duration.ZERO);

        view(activity, PopupFragment.class, R.id.replay).performClick();
        Intent replay = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getComponentName(), replay.getComponent());
        // Replay restarts the same activity with CLEAR_TOP and the same game, with no enter
        // animation.
        assertTrue((replay.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("2048", ((Game) replay.getSerializableExtra(DemoPortraitActivity.EXTRA_GAME)).title);
        assertEquals(0, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        view(activity, PopupFragment.class, R.id.install).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=im.delight.a2048", install.getDataString());
    }
}
