package com.gallalio.android.EasyEdit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared steps for tests that drive the editor as the program joins it. */
abstract class EditorTestBase {
    @Before
    public void runTasksInline() {
        // AsyncTask work runs inside execute(); its result still arrives through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Static, and only an activity's onDestroy resets it; the tests' activities stay alive.
        EasyEditActivity.untitledCount = 0;
    }

    /** The editor view of the current document. */
    static EditText note(EasyEditActivity activity) {
        return (EditText) activity.currentDocument().getView().findViewById(R.id.note);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static EasyEditActivity launch(Intent intent) {
        if (intent == null)
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        EasyEditActivity activity = Robolectric.buildActivity(EasyEditActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the drawer entry at the given position (New 0 … About 9). */
    static void drawer(EasyEditActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.drawer);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, …) of the newest dialog. */
    static void press(int which) {
        latestDialog().getButton(which).performClick();
        idle();
    }

    /** Answers the activity's newest startActivityForResult with RESULT_OK and the data. */
    static Intent answer(Activity activity, Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        idle();
        return started;
    }
}
