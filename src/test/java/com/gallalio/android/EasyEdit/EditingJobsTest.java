/*
 * Robolectric tests for the editing jobs: paging, find and replace with their histories, charset
 * choice, date insertion, sharing, night brightness, barcode input, full-screen scrolling and
 * clearing histories from settings. Helpers pick items from the editor's real options menu, fill
 * the find and replace dialogs, and send touch drags, so each job runs through the editor's own
 * handlers. fill sizes the text, and 5120 characters make one full page, as the three-page count
 * shows.
 */
package com.gallalio.android.EasyEdit;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditingJobsTest extends EditorTestBase {

    /** n characters (n even): lines of the one character c. */
    static String fill(char c, int n) {
        // n/2 copies of c followed by a newline, so fill('a', 4) is "a\na\n". An odd n gives one
        // character fewer.
        return new String(new char[n / 2]).replace("\0", c + "\n");
    }

    static Spinner pageSpinner(Activity activity) {
        return (Spinner) activity.findViewById(R.id.spinnerPage);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Picks the options-menu item with the given id from the activity's real menu. */
    static void menu(EasyEditActivity activity, int id) {
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(id));
        idle();
    }

    /**
     * Types the word into the find dialog and presses its positive button.
     */
    static void find(EasyEditActivity activity, String word) {
        menu(activity, R.id.item_find);
        ((EditText) latestDialog().findViewById(R.id.editTextFind)).setText(word);
        press(BUTTON_POSITIVE);
    }

    /** Opens Replace from the menu and presses Replace (BUTTON_POSITIVE) or Replace all (BUTTON_NEUTRAL). */
    static void replace(EasyEditActivity activity, String word, String with, int button) {
        menu(activity, R.id.item_replace);
        ((EditText) latestDialog().findViewById(R.id.editTextFind)).setText(word);
        ((EditText) latestDialog().findViewById(R.id.editTextReplace)).setText(with);
        press(button);
    }

    /**
     * The selected text on the shown page only.
     */
    static String selection(EasyEditActivity activity) {
        EditText note = note(activity);
        return note.getText().subSequence(note.getSelectionStart(), note.getSelectionEnd()).toString();
    }

    @Test
    public void longTextIsPagedAndEditsAreKeptWhilePaging() {
        EasyEditActivity activity = launch(null);
        // 5120 + 5120 + 3 characters give three pages: two full pages and "end".
        String a = fill('a', 5120), b = fill('b', 5120);
        activity.currentDocument().loadText(a + b + "end");
        idle();
        Spinner spinner = pageSpinner(activity);
        assertEquals(3, spinner.getCount());
        assertEquals("1/3", spinner.getItemAtPosition(0));
        assertEquals("3/3", spinner.getItemAtPosition(2));
        assertEquals(a, note(activity).getText().toString());

        // Prev on the first page stays on page 0.
        click(activity, R.id.imageButton_Prev);
        assertEquals(0, spinner.getSelectedItemPosition());
        click(activity, R.id.imageButton_Next);
        assertEquals(b, note(activity).getText().toString());
        // The edit on page 2 survives paging away and back, and getFullText joins it with the
        // other pages.
        note(activity).getText().append("X");
        click(activity, R.id.imageButton_Next);
        click(activity, R.id.imageButton_Next);
        assertEquals("end", note(activity).getText().toString());
        assertEquals(2, spinner.getSelectedItemPosition());
        click(activity, R.id.imageButton_Prev);
        assertEquals(b + "X", note(activity).getText().toString());

        spinner.setSelection(0);
        idle();
        assertEquals(a, note(activity).getText().toString());
        View scroll = activity.findViewById(R.id.scroll);
        // The top button scrolls the view back to 0.
        scroll.scrollTo(0, 500);
        assertEquals(500, scroll.getScrollY());
        click(activity, R.id.imageButton_top);
        assertEquals(0, scroll.getScrollY());
        assertFalse(activity.currentDocument().isSaved());
        assertEquals(a + b + "X" + "end", activity.currentDocument().getFullText());
        spinner.setSelection(2);
        idle();
        // Emptying the last page still leaves the document unsaved.
        note(activity).setText("");
        assertFalse(activity.currentDocument().isSaved());
    }

    @Test
    public void findSelectsTheNextMatchOnALaterPageAndRemembersTheWordOnce() {
        EasyEditActivity activity = launch(null);
        // "word" plus 5116 filler fills page 1 exactly. Page 2 is "one word two word", so the next
        // matches are at 4 and 13 on that page.
        activity.currentDocument().loadText("word" + fill('a', 5116) + "one word two word");
        idle();
        find(activity, "word");
        assertEquals(0, note(activity).getSelectionStart());
        find(activity, "word");
        assertEquals(1, pageSpinner(activity).getSelectedItemPosition());
        assertEquals("word", selection(activity));
        assertEquals(4, note(activity).getSelectionStart());
        find(activity, "word");
        assertEquals(13, note(activity).getSelectionStart());
        // Repeated searches store the word once. A search that fails shows a toast and adds
        // nothing.
        assertEquals(1, activity.findHistory.getCount());
        assertEquals("word", activity.findHistory.getItem(0));

        find(activity, "missing");
        assertEquals("can not find \"missing\"", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.findHistory.getCount());
    }

    @Test
    public void replaceAndReplaceAllChangeTheTextAndRememberThePairOnce() {
        EasyEditActivity activity = launch(null);
        activity.currentDocument().loadText("a cat and a cat");
        idle();
        // Replace changes the first "cat" and selects "dog". Replace all changes the rest. Each
        // history then holds one entry, and a failed replace adds nothing.
        replace(activity, "cat", "dog", BUTTON_POSITIVE);
        assertEquals("a dog and a cat", note(activity).getText().toString());
        assertEquals("dog", selection(activity));
        replace(activity, "cat", "dog", BUTTON_NEUTRAL);
        assertEquals("a dog and a dog", note(activity).getText().toString());
        assertEquals(1, activity.findHistory.getCount());
        assertEquals("dog", activity.replaceHistory.getItem(0));
        assertEquals(1, activity.replaceHistory.getCount());

        replace(activity, "cow", "pig", BUTTON_NEUTRAL);
        assertEquals("can not find \"cow\"", ShadowToast.getTextOfLatestToast());
        replace(activity, "cow", "pig", BUTTON_POSITIVE);
        assertEquals(1, activity.findHistory.getCount());
        assertEquals(1, activity.replaceHistory.getCount());
    }

    @Test
    public void replaceAllOnSeveralPagesKeepsEveryPageAndTheShownPage() {
        EasyEditActivity activity = launch(null);
        // "cat" plus rest is 3 + 5117 = 5120 characters, one full page, so "end" forms the third
        // page.
        String rest = fill('a', 5116) + "a";
        activity.currentDocument().loadText("cat" + rest + "cat" + rest + "end");
        idle();
        click(activity, R.id.imageButton_Next);
        click(activity, R.id.imageButton_Next);
        // The third page holds no match; the other two do.
        replace(activity, "cat", "dog", BUTTON_NEUTRAL);
        // Replace all rewrites pages that are not shown, and page 2 stays shown.
        assertEquals("dog" + rest + "dog" + rest + "end", activity.currentDocument().getFullText());
        assertEquals(2, pageSpinner(activity).getSelectedItemPosition());
        assertEquals(3, pageSpinner(activity).getCount());
        assertEquals("end", note(activity).getText().toString());
        assertFalse(activity.currentDocument().isSaved());
        assertEquals("dog", activity.replaceHistory.getItem(0));
    }

    @Test
    public void charsetChoiceIsCheckedAndUsedForTheNextSave() throws Exception {
        EasyEditActivity activity = launch(null);
        activity.currentDocument().loadText("café");
        idle();
        menu(activity, R.id.item_charset);
        // The dialog lists every available charset in Charset's sorted order, with the document's
        // UTF-8 checked.
        List<String> names = new ArrayList<>(Charset.availableCharsets().keySet());
        assertArrayEquals(names.toArray(), shadowOf(latestDialog()).getItems());
        assertEquals(names.indexOf("UTF-8"), latestDialog().getListView().getCheckedItemPosition());

        // Choosing ISO-8859-1 sets the encoding and marks the document unsaved. Save as then
        // writes é as one byte.
        shadowOf(latestDialog()).clickOnItem(names.indexOf("ISO-8859-1"));
        idle();
        assertEquals("ISO-8859-1", activity.currentDocument().getEncoding());
        assertFalse(activity.currentDocument().isSaved());

        File file = new File(activity.getCacheDir(), "latin.txt");
        drawer(activity, 4);
        answer(activity, new Intent().putExtra("file_path", file.getPath()));
        assertArrayEquals("café".getBytes("ISO-8859-1"), Files.readAllBytes(file.toPath()));
        assertTrue(activity.currentDocument().isSaved());
    }

    @Test
    public void dateTimeGoesInAtTheCursorAndABadFormatFallsBackToTheDefault() {
        EasyEditActivity activity = launch(null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putString("DateTimeFormat", "yyyy").commit();
        activity.currentDocument().loadText("ab");
        // The date goes in at the cursor, between "a" and "b".
        note(activity).setSelection(1);
        menu(activity, R.id.item_datetime);
        assertEquals("a" + new SimpleDateFormat("yyyy").format(new Date()) + "b", note(activity).getText().toString());

        // An unclosed quote is not a valid date pattern. The default HH:mm:ss yyyy/MM/dd is used
        // and written back to the preference.
        prefs.edit().putString("DateTimeFormat", "'unclosed").commit();
        activity.currentDocument().loadText("");
        menu(activity, R.id.item_datetime);
        assertTrue(note(activity).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d \\d{4}/\\d\\d/\\d\\d"));
        assertEquals("HH:mm:ss yyyy/MM/dd", prefs.getString("DateTimeFormat", null));
    }

    @Test
    public void shareSendsTheFullTextAndNightDimsAndRestores() {
        EasyEditActivity activity = launch(null);
        String text = fill('a', 5120) + "tail";
        activity.currentDocument().loadText(text);
        idle();
        // The shared text is the full text across pages, not only the shown page.
        menu(activity, R.id.item_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));

        // Night sets the brightness to 0.1, and a second toggle restores the earlier value.
        float start = activity.getWindow().getAttributes().screenBrightness;
        menu(activity, R.id.item_night);
        assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        menu(activity, R.id.item_night);
        assertEquals(start, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    /** Lets the package manager resolve the intent to an activity, as an installed app would. */
    static void install(Activity activity, Intent intent) {
        // A made-up package and activity, only so that the package manager resolves the intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "app.example";
        info.activityInfo.name = "app.example.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Starting an activity no app declares throws, as on a device; permissions are granted. */
    static void withoutUndeclaredActivities() {
        // With both permissions granted, the launch requests none, so the next started-for-result
        // is the job's own. checkActivities makes starting an intent that does not resolve throw.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void barcodeFromAScannerAppGoesInAtTheCursor() {
        withoutUndeclaredActivities();
        EasyEditActivity activity = launch(null);
        // Only the scanner action resolves. The scan's text goes in at the cursor, giving "a123b".
        install(activity, new Intent("BarMaker.Scanner"));
        activity.currentDocument().loadText("ab");
        note(activity).setSelection(1);
        menu(activity, R.id.item_barcode);
        Intent started = answer(activity, new Intent().putExtra(Intent.EXTRA_TEXT, "123"));
        assertEquals("BarMaker.Scanner", started.getAction());
        assertEquals("a123b", note(activity).getText().toString());
    }

    @Test
    public void barcodeWithoutAScannerOffersOneAndACancelledScanInsertsNothing() {
        withoutUndeclaredActivities();
        EasyEditActivity activity = launch(null);
        // Without a scanner nothing starts for result. A dialog offers the barmaker_url link, and
        // positive opens it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.barmaker_url)));
        install(activity, link);
        menu(activity, R.id.item_barcode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.require_barmaker), shadowOf(latestDialog()).getMessage());
        press(BUTTON_POSITIVE);
        assertEquals(link.getData(), shadowOf(activity).getNextStartedActivity().getData());

        install(activity, new Intent("BarMaker.Scanner"));
        activity.currentDocument().loadText("ab");
        menu(activity, R.id.item_barcode);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled scan inserts nothing, even though its result carries text.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, new Intent().putExtra(Intent.EXTRA_TEXT, "1"));
        idle();
        assertEquals("ab", note(activity).getText().toString());
    }

    /** A finger drag over the view from one height to another, ending with ACTION_UP. */
    static void drag(View view, int fromY, int toY) {
        // A down event, five moves in equal steps 10 ms apart, then up. From 250 to 50 the moves
        // go to 210, 170, 130, 90 and 50.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, toY, 0));
        idle();
    }

    @Test
    public void fullScreenScrollHidesTheActionBarAndDownOrBackShowsIt() {
        EasyEditActivity activity = launch(null);
        activity.currentDocument().loadText(fill('a', 2000));
        idle();
        View scroll = activity.findViewById(R.id.scroll);
        // Dragging up hides the action bar and dragging down shows it. Back while it is hidden
        // shows it again without an exit prompt.
        drag(scroll, 250, 50);
        assertFalse(activity.getSupportActionBar().isShowing());
        drag(scroll, 50, 200);
        assertTrue(activity.getSupportActionBar().isShowing());
        drag(scroll, 250, 50);
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertNull(latestDialog());

        // With AllowFullscreen off and the settings result answered, a drag no longer hides the
        // bar.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("AllowFullscreen", false).commit();
        drawer(activity, 8);
        answer(activity, null);
        drag(scroll, 250, 50);
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void historiesAreKeptOverARestartAndClearedFromSettings() {
        // The histories must outlast destroy, because the new activity reads them when it
        // launches.
        ActivityController<EasyEditActivity> first = Robolectric.buildActivity(EasyEditActivity.class).setup();
        idle();
        first.get().currentDocument().loadText("apple pear");
        find(first.get(), "pear");
        replace(first.get(), "apple", "plum", BUTTON_POSITIVE);
        first.pause().stop().destroy();

        EasyEditActivity activity = launch(null);
        assertEquals(2, activity.findHistory.getCount());
        // Find history holds "pear" from the find, then "apple" from the replace, in the order
        // they were used.
        assertEquals("apple", activity.findHistory.getItem(1));
        assertEquals("plum", activity.replaceHistory.getItem(0));
        menu(activity, R.id.item_find);
        assertEquals(2, ((AutoCompleteTextView) latestDialog().findViewById(R.id.editTextFind)).getAdapter().getCount());
        latestDialog().dismiss();
        // Coming back from settings without clearing keeps both histories.
        drawer(activity, 8);
        answer(activity, null);
        assertEquals(2, activity.findHistory.getCount());

        drawer(activity, 8);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        Preferences prefs = Robolectric.buildActivity(Preferences.class, settings).setup().get();
        idle();
        ListView list = (ListView) prefs.findViewById(android.R.id.list);
        // Clicks the ClearFindHistory preference. When the settings result reaches the editor, the
        // find and replace histories are both emptied.
        for (int i = 0; i < list.getCount(); i++)
            if ("ClearFindHistory".equals(((Preference) list.getItemAtPosition(i)).getKey()))
                list.performItemClick(null, i, i);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        idle();
        assertEquals(0, activity.findHistory.getCount());
        assertEquals(0, activity.replaceHistory.getCount());
    }
}
