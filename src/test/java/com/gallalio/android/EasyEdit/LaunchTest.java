/*
 * Starts the editor from the launcher intent and checks its first screen: exactly one tab, titled
 * from the untitled counter, with its document fragment attached, and a drawer whose ten entries
 * run from New to About.
 */
package com.gallalio.android.EasyEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends EditorTestBase {
    @Test
    public void launcherStartShowsOneUntitledTabAndTheTenDrawerEntries() {
        EasyEditActivity activity = launch(null);

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(1, activity.titleAdapter.getCount());
        // The base class sets the untitled counter to 0 before each test, so the first document
        // created at launch is numbered 1.
        assertEquals("Untitled 1", activity.titleAdapter.getItem(0));
        assertTrue(activity.currentDocument().isAdded());
        ListView drawer = (ListView) activity.findViewById(R.id.drawer);
        assertEquals(10, drawer.getAdapter().getCount());
        assertEquals("New", drawer.getAdapter().getItem(0));
        assertEquals("About", drawer.getAdapter().getItem(9));
    }
}
