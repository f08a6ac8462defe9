package com.gallalio.android.EasyEdit;

final class ActivityTaskRunnable implements Runnable {
    final EasyEditActivity activity;

    ActivityTaskRunnable(EasyEditActivity a) {
        this.activity = a;
    }

    @Override
    public void run() {
        // Wraps the drawerToggle.syncState() call so that it can be posted to run later.
        activity.drawerToggle.syncState();
    }
}
