/*
 * Robolectric test of the draft manager. openDrafts stores drafts, starts the manager from the
 * intent the editor started with request code 4, and finds its list fragment. tap checks rows,
 * which drives the list's action mode, and action runs an item of that mode's menu: item 2 deletes
 * after a confirmation, and item 1 opens the single checked draft in the editor. The manager's
 * result is fed back to the editor by hand.
 */
package com.gallalio.android.EasyEdit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DraftsTest extends EditorTestBase {
    EasyEditActivity main;
    IntentForResult started;
    DraftMgrActivity drafts;
    DraftMgrActivity.DraftListFragment list;

    void openDrafts(String... texts) {
        main = launch(null);
        for (String text : texts)
            DraftMgrActivity.saveDraft(main, text);
        drawer(main, 5);
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        drafts = Robolectric.buildActivity(DraftMgrActivity.class, started.intent).setup().get();
        idle();
        list = (DraftMgrActivity.DraftListFragment) drafts.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(texts.length, list.adapter.getCount());
    }

    void tap(int position) {
        list.getListView().performItemClick(list.getListView().getChildAt(position), position, position);
        idle();
    }

    void action(int id) {
        list.actionMode.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void deleteRemovesTheConfirmedCheckedDraftsAndEditOpensTheOneCheckedAsADocument() {
        openDrafts("first draft, longer than twenty", "second draft, longer than twenty", "third draft, longer than twenty");
        // The row text is the first twenty characters plus "...", as the final check shows.
        String kept = list.adapter.getItem(2);
        tap(0);
        tap(1);
        // With two rows checked, the edit item (id 1) is hidden. It shows again when only one row
        // is checked.
        assertFalse(list.actionMode.getMenu().findItem(1).isVisible());
        action(2);
        // Negative cancels the delete and all three rows stay.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, list.adapter.getCount());
        action(2);
        press(DialogInterface.BUTTON_POSITIVE);
        // Drafts are keyed by the same label the list shows, so only the unchecked draft's key
        // remains, and its row is no longer checked.
        assertEquals(Collections.singleton(kept), drafts.getSharedPreferences("EasyEdit_Drafts", 0).getAll().keySet());
        assertEquals(1, list.adapter.getCount());
        assertFalse(list.getListView().isItemChecked(0));

        tap(0);
        assertTrue(list.actionMode.getMenu().findItem(1).isVisible());
        action(1);
        assertTrue(drafts.isFinishing());
        // The result is passed back with the request intent, as the system would do when the
        // manager finishes.
        shadowOf(main).receiveResult(started.intent, shadowOf(drafts).getResultCode(), shadowOf(drafts).getResultIntent());
        idle();
        assertEquals(1, main.titleAdapter.getCount());
        String text = main.currentDocument().getFullText();
        // The document receives the full draft text; only the list label is cut short.
        assertEquals(kept, text.substring(0, 20) + "...");
        assertTrue(text.endsWith(" draft, longer than twenty"));
    }
}
