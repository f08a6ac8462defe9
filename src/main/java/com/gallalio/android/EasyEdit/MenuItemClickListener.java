/*
 * Handles taps on the navigation drawer menu by position. Positions 0 to 9 run, in order,
 * find-or-create document, open, recent, saveDocument with false, saveDocument with true, drafts,
 * close prompt, exit request, settings and about. Open, drafts and settings start activities for a
 * result with request codes 1, 4 and 3, so the activity's result handling must use the same codes.
 * A position outside 0 to 9 only closes the drawers.
 */
package com.gallalio.android.EasyEdit;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.gallalio.android.common.about.AboutActivity;
import com.gallalio.android.common.filedialog.FileChoiceActivity;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final EasyEditActivity activity;

    MenuItemClickListener(EasyEditActivity a) {
        this.activity = a;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        switch (position) {
            case 0:
                activity.findOrCreateDocument();
                break;
            case 1: /* open */
                // From API 11 onward, the app's own text file chooser is used. Older versions get
                // the common FileChoiceActivity, which is passed the current brightness and the
                // working folder as extras.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Intent intent = new Intent(activity, TextFileChoiceActivity.class);
                    activity.startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(activity, FileChoiceActivity.class);
                    intent.putExtra("brightness", activity.currentBrightness);
                    intent.putExtra("file_path", Preferences.getWorkingFolder(activity));
                    activity.startActivityForResult(intent, 1);
                }
                break;
            case 2: /* recent */
                final RecentsManager recentsManager = new RecentsManager(activity);
                final String[] recentNames = recentsManager.getPaths();
                // With no recent paths, a long toast is shown instead of an empty dialog.
                // Otherwise, tapping an item opens that path and the positive button clears the
                // list.
                if (recentNames.length == 0) {
                    Toast.makeText(activity, R.string.no_recent, Toast.LENGTH_LONG).show();
                } else {
                    (new AlertDialog.Builder(activity)).setTitle(R.string.recent).setItems(recentNames, new RecentItemClickListener(this, recentNames)).setPositiveButton(R.string.clear_recent, new ClearRecentClickListener(this)).create().show();
                }
                break;
            case 3:
                EasyEditActivity.saveDocument(activity, false);
                break;
            case 4:
                EasyEditActivity.saveDocument(activity, true);
                break;
            case 5: /* draft */
                activity.startActivityForResult(new Intent(activity, DraftMgrActivity.class), 4);
                break;
            case 6:
                EasyEditActivity.promptCloseDocument(activity);
                break;
            case 7:
                activity.requestExit();
                break;
            case 8: /* settings */
                // Settings receives the current brightness as an extra, just as the older file
                // chooser does.
                activity.startActivityForResult(new Intent
                        (activity, Preferences.class).putExtra("brightness", activity.currentBrightness), 3);
                break;
            case 9: /* about */
                AboutActivity.start(activity, activity.currentBrightness);
                break;
        }

        // Runs after every case, including unmatched positions.
        activity.drawerLayout.closeDrawers();
    }
}
