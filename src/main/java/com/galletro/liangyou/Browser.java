/*
 * Builds and starts an ACTION_VIEW intent for a link, first swapping a liangyou-scheme wrapper for
 * its trimmed inner url.
 */
package com.galletro.liangyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's links: "liangyou://browser?url=..." opens its url in a browser, any other link
 * opens as it is.
 */
public class Browser {

    public static void open(Context context, String url) {
        Uri uri = Uri.parse(url.trim());
        if ("liangyou".equals(uri.getScheme())) {
            uri = Uri.parse(uri.getQueryParameter("url").trim());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A context that is not an Activity has no task to start into, so Android needs
        // FLAG_ACTIVITY_NEW_TASK here.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
