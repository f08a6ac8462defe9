package com.gallalio.android.EasyEdit;

import org.junit.After;

/** Tests here leave their main activity alive, so its onDestroy never resets the tab numbering. */
abstract class ScreensTestBase extends EditorTestBase {
    @After
    public void resetUntitledCount() {
        EasyEditActivity.untitledCount = 0;
    }
}
