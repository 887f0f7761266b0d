/*
 * A click listener that opens the mail composer. The address comes from the support_email string
 * resource and the subject is the app name.
 */
package com.elvobex.html5streamingdemo.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elvobex.html5streamingdemo.R;

public class SendEmailCommand implements View.OnClickListener {
    private final Activity activity;

    public SendEmailCommand(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A mailto URI with ACTION_SENDTO limits the handlers to mail apps. The subject travels as
        // an extra, not inside the URI.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", activity.getString(R.string.support_email), null))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name)));
    }
}
