package com.gallalio.android.EasyEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherStartShowsOneUntitledTabAndTheTenDrawerEntries() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        EasyEditActivity activity = Robolectric.buildActivity(EasyEditActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(1, activity.titleAdapter.getCount());
        assertEquals("Untitled 1", activity.titleAdapter.getItem(0));
        assertTrue(activity.currentDocument().isAdded());
        ListView drawer = (ListView) activity.findViewById(R.id.drawer);
        assertEquals(10, drawer.getAdapter().getCount());
        assertEquals("New", drawer.getAdapter().getItem(0));
        assertEquals("About", drawer.getAdapter().getItem(9));
    }
}
