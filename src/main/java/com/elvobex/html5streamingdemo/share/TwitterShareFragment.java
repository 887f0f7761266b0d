/*
 * Posts a Twitter status from a retained dialog. On creation it asks the adapter to share the
 * status held in the arguments, and it closes on success. If the adapter reports that the user is
 * not authorized, it fetches an authentication URL and shows it in the WebView, watching each
 * navigation for the callback URL. That URL is exchanged for an access token, and then a new
 * instance of this fragment is shown, which starts the share again. Results are handled on the
 * main thread, and every subscription goes into one CompositeSubscription that is released in
 * onDestroy.
 */
package com.elvobex.html5streamingdemo.share;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elvobex.html5streamingdemo.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import twitter4j.TwitterException;

/**
 * A fragment that will go through the entire twitter authentication and status submission process all by itself.
 *
 * If no user has authorized the application, it will go through the whole authentication sequence using a WebView,
 * and then once authenticated will reshow itself with a normal loading dialog.
 *
 * If a user is already known, it will just do the status submission.
 *
 */
public class TwitterShareFragment extends DialogFragment {

    private static final String ARG_STATUS = "status";

    private WebView webview;
    private View progress;
    private TwitterShareAdapter adapter = new TwitterShareAdapter();
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // A retained instance keeps the adapter and its running subscriptions across configuration
        // changes, and onCreate is not run again, so the share starts only once.
        setRetainInstance(true);

        // This reads the arguments before any view exists, so show(String, FragmentManager) must
        // have set them first. The value from a successful share is ignored.
        subscriptions.add(adapter
            .share(getTwitterStatus())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (ignore) -> closeDialog(),
                        (error) -> handleShareError(error)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Results that arrive after the dialog is gone have no activity to reach.
        subscriptions.unsubscribe();
    }

    private String getTwitterStatus() {
        return getArguments().getString(ARG_STATUS);
    }

    void handleShareError(Throwable error) {
        if(error instanceof TwitterShareAdapter.NotAuthorizedException) {
            subscriptions.add(adapter
                    .getAuthenticationURL()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            (url) -> {
                                // The spinner hides once the login page is ready, revealing the
                                // WebView set up in onCreateView.
                                progress.setVisibility(View.GONE);
                                webview.loadUrl(url);
                                webview.setWebViewClient(new WebViewClientImpl());
                            },
                            (e) -> showErrorMessageAndCloseDialog(e)));
        } else {
            showErrorMessageAndCloseDialog(error);
        }
    }

    private void showErrorMessageAndCloseDialog(Throwable error) {
        // Code 187 gets the duplicate-status message. Any other failure, including errors that are
        // not TwitterExceptions, gets the generic network error.
        if(error instanceof TwitterException && ((TwitterException)error).getErrorCode()==187)  {
            Toast.makeText(getActivity(), R.string.twitter_duplicate_status_error, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
        }
        closeDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_twitter_share, container, false);
        webview = view.findViewById(R.id.webview);
        webview.getSettings().setSaveFormData(false);
        progress = view.findViewById(R.id.progress);
        return view;
    }

    private void closeDialog() {
        // This variant does not throw if results arrive after the activity has saved its state.
        dismissAllowingStateLoss();
    }

    /**
     * This is the entry point to use, because the status argument must exist before onCreate reads
     * it.
     */
    public void show(String status, FragmentManager fm) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_STATUS, status);
        setArguments(bundle);

        show(fm, null);
    }

    class WebViewClientImpl extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The callback URL is never loaded. Only its parameters are passed to the adapter.
            if(adapter.isCallbackUrl(url)) {
                handleCallbackUrl(url);
            } else {
                view.loadUrl(url);
            }
            // Returning true stops the WebView from loading the URL itself, so the only loads are
            // the explicit one above or none at all.
            return true;
        }

        private void handleCallbackUrl(String url) {
            progress.setVisibility(View.VISIBLE);
            subscriptions.add(adapter
                    .tryGetAccessToken(url)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            (ignore) -> reshowSelf(),
                            (error) -> showErrorMessageAndCloseDialog(error)));
        }

        private void reshowSelf() {
            closeDialog();
            // If the fragment is no longer resumed, the flow ends with the dismissal above and the
            // status is not posted.
            if(isResumed()) {
                new TwitterShareFragment().show(getTwitterStatus(), getFragmentManager());
            }
        }
    }
}
