/*
 * Plays a game demo in a WebView, limits it with a countdown, then blurs it and signals other
 * screens through local broadcasts. onActivityCreated starts GetPageAsyncTask, which either passes
 * an asset URL through or downloads and rewrites the game page; onPostExecute sends the result to
 * one of three callbacks that load it or report a network error. ObserveGameLoadedWebViewClient
 * waits for the page's JavaScript bridge call or a blob resource load, then after a delay
 * onDemoStarted hides the progress view and starts DemoCountDownTimer. The timeout or the close
 * button leads to onDemoEnded, and onResume replays an end that arrived while the fragment was not
 * resumed.
 */
package com.elvobex.html5streamingdemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.elvobex.html5streamingdemo.common.AndroidUtils;
import com.elvobex.html5streamingdemo.common.Consumer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class WebViewPlayerFragment extends Fragment {
    /**
     * Argument key for the serialized Game; getGame deserializes it again on every call rather
     * than caching it.
     */
    private static final String ARG_GAME = "arg_game";
    private static final long GAME_TIMEOUT = 120000; /* 2min */

    private BlurWebView webView;
    private View progress;
    private TextView timerTitle;
    private CountDownTimer timer;
    private AsyncTask<Void, Void, String> pageTask;
    private final Handler handler = new Handler();
    /**
     * Set when the demo ends while the fragment is not resumed, so onResume can send the end
     * broadcast later.
     */
    private boolean pendingIsDemoEnded;
    /**
     * False until the demo ends or fails; the first close tap ends the demo, and any tap after
     * that finishes the activity.
     */
    private boolean closeMustFinishActivity;

    public static Fragment newInstance(Game game) {
        WebViewPlayerFragment f = new WebViewPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GAME, game);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_webviewplayer, null);

        webView = root.findViewById(R.id.webView);
        progress = root.findViewById(R.id.progress);
        timerTitle = root.findViewById(R.id.countDownTimer);

        ((WebImageView) root.findViewById(R.id.icon)).setSource(getGame().icon);
        ((TextView) root.findViewById(R.id.gameTitle)).setText(getGame().title);

        // Only Html5 demos are pushed below the custom action bar by its height; other streaming
        // types keep the layout's margin.
        if (getGame().streamingType == Game.StreamType.Html5) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
            lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.custom_actionbar_height);
            webView.setLayoutParams(lp);
        }

        return root;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The client registers the JavaScript bridge in its constructor, so it must be set before
        // the page is loaded below.
        webView.setWebViewClient(new ObserveGameLoadedWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);

        getView().findViewById(R.id.close).setOnClickListener(v -> {
            if(closeMustFinishActivity) {
                getActivity().finish();
            } else {
                onDemoEnded();
            }
        });

        ((TextView) getView().findViewById(R.id.title)).setText(getStreamingModeName());

        // Kept in a field so onDestroyView can cancel it.
        pageTask = new GetPageAsyncTask(getGameUrl())
                .setOnLoadPageFromWebCallback(data -> {

                    // The custom user agent is set only on the downloaded-page path, not for asset
                    // URLs.
                    webView.getSettings().setUserAgentString("DemoAppShow");
                    // The game URL is the base so relative links in the rewritten page resolve
                    // against the original site.
                    webView.loadDataWithBaseURL(getGameUrl(), data, null, null, null);
                })
                .setOnLoadPageFromAssetsCallback(webView::loadUrl)
                .setOnErrorCallback(()-> {
                    Toast.makeText(getActivity(), R.string.network_error,
                            Toast.LENGTH_LONG).show();
                    getActivity().finish();
                })
                .execute();
    }

    private static class GetPageAsyncTask extends AsyncTask<Void, Void, String> {

        private Consumer<String> onPageLoaded;
        private Consumer<String> onPageLoadedByUrl;
        private Runnable onError;
        private String url;

        public GetPageAsyncTask(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Asset URLs are returned unchanged so onPostExecute can recognise them with the
                // same prefix check; any exception becomes null and later triggers onError.
                return isAssetUrl(url) ? url : preProcessPage(downloadPage());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // Removes the body margins and hides the page's top bar
        private String preProcessPage(String page) {
            // replaceAll takes a regex and swaps every body opening tag, whatever its attributes,
            // for one with fixed styles; the second replace is a literal match.
            return page
                    .replaceAll("<body[^>]*>", "<body style=\"margin: 0px; padding: 0px; background: #fafafa;\">")
                    .replace("b-top js-top\"", "xxx\" style=\"display: none; height: 0px;\"");
        }

        public String downloadPage() throws Exception {
            URL website = new URL(url);
            URLConnection connection = website.openConnection();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(
                            connection.getInputStream()));

            StringBuilder response = new StringBuilder();
            String inputLine;

            // readLine drops line terminators, so each line gets its newline back: inline scripts
            // may end statements or line comments with it.
            try {
                // Line-by-line reading uses the connection's default charset through
                // InputStreamReader.
                while ((inputLine = in.readLine()) != null)
                    response.append(inputLine).append('\n');
            } finally {
                in.close();
            }

            return response.toString();
        }

        @Override
        final protected void onPostExecute(String data) {
            // Null is checked first because isAssetUrl would throw on it.
            if (data == null) {
                onError.run();
            } else if (isAssetUrl(data)) {
                onPageLoadedByUrl.accept(data);
            } else {
                onPageLoaded.accept(data);
            }
        }

        private boolean isAssetUrl(String data) {
            return data.startsWith("file:///android_asset/");
        }

        public GetPageAsyncTask setOnLoadPageFromWebCallback(Consumer<String> onPageLoaded) {
            this.onPageLoaded = onPageLoaded;
            return this;
        }

        public GetPageAsyncTask setOnLoadPageFromAssetsCallback(Consumer<String> onPageLoadedByUrl) {
            this.onPageLoadedByUrl = onPageLoadedByUrl;
            return this;
        }

        public GetPageAsyncTask setOnErrorCallback(Runnable onError) {
            this.onError = onError;
            return this;
        }
    }

    private String getStreamingModeName() {
        return Game.getStreamingModeTitle(getActivity(), getGame().streamingType);
    }

    /**
     * Runs from the handler after the delay chosen by getDelay, once the page has signalled it is
     * loaded.
     */
    private void onDemoStarted() {
        progress.setVisibility(View.GONE);
        timer = new DemoCountDownTimer().start();
    }

    private void onDemoEnded() {
        // Set first so a close tap after the end, including the timeout path, finishes the
        // activity.
        closeMustFinishActivity = true;
        if (timer != null)
            timer.cancel();
        // Clears the remaining-time text left by the last tick.
        timerTitle.setText(null);
        webView.setBlurEnabled(true);
        webView.setClickEnabled(false);
        // The broadcast is only sent while resumed; otherwise it waits for onResume.
        if (isResumed()) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                    new Intent(PopupFragment.BROADCAST_FILTER));
        } else {
            pendingIsDemoEnded = true;
        }
    }

    /**
     * Reached from the page's JavaScript onError call; the server-error stub is shown instead of
     * the popup.
     */
    final void onDemoFailed() {
        closeMustFinishActivity = true;
        progress.setVisibility(View.GONE);
        LocalBroadcastManager.getInstance(getActivity())
                .sendBroadcast(new Intent(ServerErrorStubFragment.ACTION_SHOW));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The page task, a pending start and the timer are cancelled here so that their callbacks
        // don't touch views that are gone.
        pageTask.cancel(true);
        // Drops an onDemoStarted still waiting in postDelayed, which would otherwise start a timer
        // on a destroyed view.
        handler.removeCallbacksAndMessages(null);
        webView.destroy();

        if (timer != null)
            timer.cancel();
    }

    private class DemoCountDownTimer extends CountDownTimer {
        public DemoCountDownTimer() {
            // Ticks once per second for GAME_TIMEOUT milliseconds.
            super(GAME_TIMEOUT, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (timerTitle != null)
                timerTitle.setText(ticksToTimeString(millisUntilFinished));
        }

        /**
         * Minutes and seconds are truncated, so 125000 ms gives 2 and 125 % 60 = 5, shown as
         * "2:05"; 119500 ms gives "1:59".
         */
        private String ticksToTimeString(long millisUntilFinished) {
            return String.format("%d:%02d",
                    millisUntilFinished / 60000,
                    (millisUntilFinished / 1000) % 60);
        }

        @Override
        public void onFinish() {
            // Timeout takes the same path as the first close tap.
            onDemoEnded();
        }
    }

    private String getGameUrl() {
        return getGame().html5DemoUrl;
    }

    private Game getGame() {
        return (Game) getArguments().getSerializable(ARG_GAME);
    }

    class ObserveGameLoadedWebViewClient extends WebViewClient {

        /**
         * Name the page's scripts use to reach the bridge object, calling its onGameLoaded or
         * onError.
         */
        public static final String GLOBAL_DEMO_APP = "__GLOBAL_DEMO_APP";

        @SuppressLint("JavascriptInterface")
        ObserveGameLoadedWebViewClient() {
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void onGameLoaded() {
                    // WebView calls JavaScript interface methods on a background thread, so the UI
                    // work is handed to invokeOnMain.
                    AndroidUtils.invokeOnMain(ObserveGameLoadedWebViewClient.this::onGameLoaded);
                }

                @JavascriptInterface
                public void onError() {
                    AndroidUtils.invokeOnMain(() -> {
                        destroyWebClient();
                        onDemoFailed();
                    });

                }
            }, GLOBAL_DEMO_APP);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Loading a blob URL with an http origin counts as the game being loaded, the same
            // signal as the JavaScript callback.
            if (url.startsWith("blob:http")) {
                onGameLoaded();
            }
        }

        final void onGameLoaded() {
            // Detaching this client first stops later blob loads from reaching onLoadResource and
            // posting another start.
            destroyWebClient();

            handler.postDelayed(WebViewPlayerFragment.this::onDemoStarted, getDelay());
        }

        final void destroyWebClient() {
            webView.removeJavascriptInterface(GLOBAL_DEMO_APP);
            webView.setWebViewClient(null);
        }

        private int getDelay() {
            // AndroidStreaming demos wait 4000 ms before the timer starts; all other types wait
            // 2000 ms.
            return getGame().streamingType == Game.StreamType.AndroidStreaming ? 4000 : 2000;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared before the call because onDemoEnded sets it again if the fragment is somehow
        // still not resumed.
        if (pendingIsDemoEnded) {
            pendingIsDemoEnded = false;
            onDemoEnded();
        }
    }
}
