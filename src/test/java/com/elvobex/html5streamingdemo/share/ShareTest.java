/*
 * Presses a row's share buttons and checks what each one starts: the Facebook SDK's activity, the
 * system chooser, or the Twitter flow against a local TwitterApiServer on port 8091. A fresh
 * server and a fresh MainActivity for each test keep the posted statuses apart. The Twitter tests
 * sign in by following the authorization redirect by hand and giving the callback URL to the
 * fragment's WebViewClient. They then poll with real sleeps while the background calls finish.
 */
package com.elvobex.html5streamingdemo.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.elvobex.html5streamingdemo.MainActivity;
import com.elvobex.html5streamingdemo.MainActivityTest;
import com.elvobex.html5streamingdemo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import standin.TwitterApiServer;

/**
 * The share buttons of a game's row; Twitter's API is the stand-in that the pom
 * points twitter4j at.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Created for each test; records the statuses posted to it.
     */
    private TwitterApiServer twitter;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        twitter = new TwitterApiServer().start(8091);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // bindService for this action returns false.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        activity = MainActivityTest.launch();
    }

    @After
    public void tearDown() {
        twitter.stop();
    }

    /** Presses a share button on the row of 2048 (tab 1) or of Monument Valley (tab 2). */
    private void press(int tab, int button) {
        // The row index is 2 - tab: row 1 on tab 1, row 0 on tab 2.
        MainActivityTest.bindRow(MainActivityTest.showTab(activity, tab), 2 - tab).itemView.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s. The final assert makes a timeout fail the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private TwitterShareFragment twitterFragment() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TwitterShareFragment) {
                return (TwitterShareFragment) f;
            }
        }
        // Null once the fragment has dismissed itself; the tests wait for that.
        return null;
    }

    /** Shares on Twitter with no kept token: signs in through the fragment's WebView. */
    private void shareSigningIn(int tab) throws Exception {
        press(tab, R.id.shareTwitter);
        // The fragment appears first, and its WebView gets the authorization URL only after the
        // background request returns.
        waitFor(() -> twitterFragment() != null && twitterWebView().getLastLoadedUrl() != null);
        // The browser's part: the authorization page leads to the callback URL.
        HttpURLConnection authorization = (HttpURLConnection) new URL(twitterWebView().getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so Location holds the callback URL itself.
        authorization.setInstanceFollowRedirects(false);
        String callback = authorization.getHeaderField("Location");
        WebView webView = twitterFragment().getView().findViewById(R.id.webview);
        // The client is expected to claim the callback URL. The fragment then closes once the
        // token is kept and the status is posted.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));
        waitFor(() -> twitterFragment() == null);
    }

    private org.robolectric.shadows.ShadowWebView twitterWebView() {
        return shadowOf((WebView) twitterFragment().getView().findViewById(R.id.webview));
    }

    @Test
    public void facebookOpensTheSdksShareDialogForTheGame() {
        press(1, R.id.shareFacebook);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", intent.getComponent().getClassName());
        // The link appears somewhere in the extras' text form, so only containment is checked.
        assertTrue(intent.getExtras().toString().contains("http://stream2html5.demo-streaming.example/?game=2048"));
    }

    @Test
    public void commonSharesTheGamesTextThroughAChooser() {
        press(2, R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Monument Valley", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play the Monument Valley demo: http://streamandroid.demo-streaming.example/?game=monument-valley",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void twitterSignsInOnceThenPostsAtOnce() throws Exception {
        shareSigningIn(1);
        assertEquals(Arrays.asList("Play the 2048 demo: http://stream2html5.demo-streaming.example/?game=2048"),
                twitter.getStatuses());

        // With the token already kept, this share posts without a sign-in.
        press(2, R.id.shareTwitter);
        waitFor(() -> twitter.getStatuses().size() == 2 && twitterFragment() == null);
    }

    @Test
    public void twitterFailuresToastTheirMessage() throws Exception {
        shareSigningIn(1);

        // The same text again: the test expects the duplicate-status toast.
        press(1, R.id.shareTwitter);
        waitFor(() -> twitterFragment() == null);
        assertEquals(activity.getString(R.string.twitter_duplicate_status_error), ShadowToast.getTextOfLatestToast());

        // With the server stopped, the post fails and network_error is toasted, and the status
        // count stays at 1.
        twitter.stop();
        press(2, R.id.shareTwitter);
        waitFor(() -> twitterFragment() == null);
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, twitter.getStatuses().size());
    }

    @Test
    public void twitterAnswerAfterTheDialogIsLeftIsDropped() throws Exception {
        shareSigningIn(1);
        PausedExecutorService io = new PausedExecutorService();
        List<Throwable> crashes = new ArrayList<>();
        // Io work goes to a paused executor, so the answer arrives only after the dialog is
        // cancelled. onError collects anything RxJava would otherwise throw.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.from(io));
        RxJavaHooks.setOnError(crashes::add);
        try {
            press(1, R.id.shareTwitter);
            twitterFragment().getDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            io.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            // An empty list means the late answer was dropped without raising an error.
            assertEquals(Arrays.asList(), crashes);
        } finally {
            // Restores the default schedulers and error handler for later tests.
            RxJavaHooks.reset();
        }
    }
}
