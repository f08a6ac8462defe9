/*
 * Builds the real editor activity once and reports its state, much as the shared test helpers do
 * but without assertions. The open property picks between the launcher intent and a file view
 * intent. The main looper is drained before anything is read, so the tabs, text and drawn window
 * reflect finished startup work.
 */
package com.gallalio.android.EasyEdit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the editor as the host would (see README): the launcher intent, or ACTION_VIEW of the
 * file named by -Dopen=PATH. Prints the open tabs and the current text, and writes
 * target/screenshot.png. Not named like a test, so the normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    @Test
    public void start() throws Exception {
        // AsyncTask work runs inside execute(), and its result is delivered during the looper idle
        // that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String open = System.getProperty("open", "");
        Intent intent;
        if (open.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            // getAbsoluteFile resolves a relative path against the working directory before it
            // becomes a file URI.
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(open).getAbsoluteFile()));
            // Makes the view intent explicit for the editor activity.
            intent.setClass(RuntimeEnvironment.getApplication(), EasyEditActivity.class);
        }
        EasyEditActivity activity = Robolectric.buildActivity(EasyEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < activity.titleAdapter.getCount(); i++)
            System.out.println("tab " + (i + 1) + ": " + activity.titleAdapter.getItem(i));
        System.out.println("text of the current document:");
        System.out.println(activity.currentDocument().getFullText());

        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes this draw produce real pixels at the laid-out window size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
