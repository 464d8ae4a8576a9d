package com.quareto.sociax.net;

import android.net.Uri;

import com.quareto.sociax.thinksnsbase.network.AppSettings;

/**
 * Parameters every request carries: the signed-in account's token.
 */
public class UriParams {

    public static void appendTo(Uri.Builder builder) {
        builder.appendQueryParameter(AppSettings.KEY_OAUTH_TOKEN, AppSettings.getOauthToken());
    }
}
