/*
 * Opens the address in the barmaker_url string resource with a view intent in a new task. If
 * parsing that address or starting the intent throws, it tries again with a fixed fallback
 * address.
 */
package com.gallalio.android.EasyEdit;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenBarmakerClickListener implements DialogInterface.OnClickListener {
    final EasyEditActivity activity;

    OpenBarmakerClickListener(EasyEditActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Uri uri = Uri.parse(activity.getString(R.string.barmaker_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception ignored) {
            Uri uri = Uri.parse("http://app.mi.com/download/49649");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
