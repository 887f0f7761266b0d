/*
 * Wraps twitter4j's OAuth sign-in and status posting in RxJava observables. For a first share,
 * getAuthenticationURL fetches a request token and the page to show. That page ends on the
 * callback URL, and tryGetAccessToken trades its verifier for an access token saved in private
 * preferences. Every later share reads that token and posts without a new sign-in.
 */
package com.elvobex.html5streamingdemo.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.elvobex.html5streamingdemo.common.AndroidUtils;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Posts statuses through twitter4j, which reads the consumer key and secret from its own settings.
 * The access token of a sign-in is kept for later shares. Each call runs off the main thread.
 */
public class TwitterShareAdapter {
    /**
     * The sign-in page ends by loading this URL. isCallbackUrl lets the caller spot it and pass it
     * to tryGetAccessToken.
     */
    private static final String CALLBACK_URL = "html5streamingdemo://twitter-callback";
    private static final String PREFERENCES = "twitter";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_TOKEN_SECRET = "access_token_secret";

    /**
     * One client per adapter. share sets the kept token on it again on every call.
     */
    private final Twitter twitter = new TwitterFactory().getInstance();
    /**
     * getAuthenticationURL sets this and tryGetAccessToken reads it, so both must run on the same
     * adapter and in that order. Otherwise null is passed as the request token.
     */
    private RequestToken requestToken;

    /**
     * Tells the caller that a sign-in must come before the share.
     */
    public static class NotAuthorizedException extends Exception {
    }

    /**
     * Fails with NotAuthorizedException while no access token is kept.
     */
    public Observable<Status> share(String status) {
        return inBackground(() -> {
            SharedPreferences preferences = getPreferences();
            String token = preferences.getString(KEY_TOKEN, null);
            // With no token kept, the call fails before any network request is made.
            if (token == null) {
                throw new NotAuthorizedException();
            }
            // tryGetAccessToken always writes the token and the secret together, so the secret is
            // present whenever the token is.
            twitter.setOAuthAccessToken(new AccessToken(token, preferences.getString(KEY_TOKEN_SECRET, null)));
            return twitter.updateStatus(status);
        });
    }

    public Observable<String> getAuthenticationURL() {
        return inBackground(() -> {
            // Each call fetches a fresh request token and replaces the previous one.
            requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
            return requestToken.getAuthorizationURL();
        });
    }

    public boolean isCallbackUrl(String url) {
        // A prefix match, so the callback URL matches with any query string after it.
        return url.startsWith(CALLBACK_URL);
    }

    public Observable<AccessToken> tryGetAccessToken(String callbackUrl) {
        return inBackground(() -> {
            // The verifier comes from the callback URL's query.
            String verifier = Uri.parse(callbackUrl).getQueryParameter("oauth_verifier");
            AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
            getPreferences().edit()
                    .putString(KEY_TOKEN, token.getToken())
                    .putString(KEY_TOKEN_SECRET, token.getTokenSecret())
                    .apply();
            return token;
        });
    }

    private static SharedPreferences getPreferences() {
        return AndroidUtils.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static <T> Observable<T> inBackground(Callable<T> work) {
        // fromCallable defers the work until subscription, and subscribeOn runs it on the io
        // scheduler. Results arrive on that thread unless the subscriber adds observeOn.
        return Observable.fromCallable(work).subscribeOn(Schedulers.io());
    }
}
