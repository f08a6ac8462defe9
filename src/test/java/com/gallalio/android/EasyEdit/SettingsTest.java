/*
 * Drives the settings screen the way a user reaches it and checks what the editor applies when it
 * returns. openSettings taps drawer entry 8, builds Preferences from the intent the editor started
 * for a result, and keeps that screen's preference fragment. click, the dialog helpers and chooser
 * then act on that fragment, so openSettings must run first. back hands the settings result to the
 * editor, which is the point where changes reach the open document. chooser and chosen work the
 * same way one level deeper, between the settings screen and a file chooser.
 */
package com.gallalio.android.EasyEdit;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.*;
import android.text.InputType;
import android.text.util.Linkify;
import android.view.ViewGroup;
import android.widget.*;

import com.gallalio.android.common.filedialog.FileChoiceActivity;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends EditorTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    EasyEditActivity main;
    /**
     * started is the editor's request for the settings screen; request is the settings screen's
     * request for a file chooser.
     */
    IntentForResult started, request;
    Preferences settings;
    Preferences.PrefsFragment fragment;
    /**
     * Set by chooser and read by select to find entries by label.
     */
    ListView files;

    /**
     * The default preferences of the application, read to check what the settings screen did or
     * did not store.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Seeds one saved search, stored as a size under find_size and entries keyed by index, so the
     * editor starts with a find history of one.
     */
    static void storeFindHistory() {
        RuntimeEnvironment.getApplication().getSharedPreferences("find_history", 0).edit()
                .putInt("find_size", 1).putString("0", "sought").commit();
    }

    void openSettings() {
        drawer(main, 8);
        started = shadowOf(main).getNextStartedActivityForResult();
        settings = Robolectric.buildActivity(Preferences.class, started.intent).setup().get();
        idle();
        // The preference fragment fills the activity's content view, so it is looked up by
        // android.R.id.content.
        fragment = (Preferences.PrefsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    void click(String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        int i = 0;
        // Walks the adapter until a Preference with this key is found; the position counts every
        // row, visible or not.
        while (!key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
            i++;
        // Scrolls the row into view first, because getChildAt counts only visible rows; position
        // 12 with first visible position 5 is child 7.
        list.setSelection(i);
        idle();
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
        idle();
    }

    void chooseCustomFont() {
        click("Font");
        // The Font list has four entries; position 3 is the custom one, whose summary then reads
        // Custom.
        assertEquals(4, latestDialog().getListView().getCount());
        latestDialog().getListView().performItemClick(null, 3, 3);
        idle();
    }

    void pickColor(String key, int color, int button) {
        click(key);
        ((ColorPicker) latestDialog().findViewById(R.id.picker)).setColor(color);
        // The colour is set on the picker directly; only the positive button stores it, while the
        // negative one leaves the stored value as it was.
        press(button);
    }

    void setText(String key, String text) {
        click(key);
        ((EditTextPreference) fragment.findPreference(key)).getEditText().setText(text);
        press(BUTTON_POSITIVE);
    }

    void slideFontSize(int progress, int button) {
        click("FontSize");
        TextView preview = ((TextSizeSeekBarPreference) fragment.findPreference("FontSize")).previewText;
        ((SeekBar) ((ViewGroup) preview.getParent()).getChildAt(1)).setProgress(progress);
        // The preview's size tracks progress plus 10, so progress 20 shows 30 and the note later
        // shows 30 as well.
        assertEquals(progress + 10f, preview.getTextSize(), 0.01f);
        press(button);
    }

    void back() {
        // Passes the settings screen's result code and intent to the editor as the answer to its
        // request, as if the user had returned.
        shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
    }

    /** Taps the preference, opens the chooser it started and walks from / into dir. */
    FileChoiceActivity chooser(String key, File dir) {
        click(key);
        request = shadowOf(settings).getNextStartedActivityForResult();
        FileChoiceActivity chooser = Robolectric.buildActivity(FileChoiceActivity.class, request.intent).setup().get();
        files = (ListView) chooser.findViewById(R.id.listFiles);
        // Climbs with .. until the path shows /, so the walk below starts from the root whatever
        // folder the chooser opened in.
        while (!((TextView) chooser.findViewById(R.id.textViewPath)).getText().toString().equals("/"))
            select("..");
        // substring(1) drops the leading slash so split yields no empty first name; /tmp/junit1
        // gives tmp/ then junit1/.
        for (String name : dir.getAbsolutePath().substring(1).split("/"))
            select(name + "/");
        return chooser;
    }

    void select(String label) {
        int i = 0;
        // Labels must match exactly; folders are listed with a trailing slash.
        while (!label.equals(files.getAdapter().getItem(i)))
            i++;
        files.performItemClick(null, i, i);
    }

    void chosen(FileChoiceActivity chooser) {
        // Answers the settings screen's chooser request with the chooser's own result, as back
        // does one level up.
        shadowOf(settings).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
    }

    int lineColor() throws Exception {
        // linePaint is private in LinedEditText, so reflection reads the colour the ruled lines
        // are drawn with.
        Field line = LinedEditText.class.getDeclaredField("linePaint");
        line.setAccessible(true);
        return ((Paint) line.get(note(main))).getColor();
    }

    @Test
    public void fontCustomFontFileColoursAndSizeChosenInTheirDialogsApplyToTheDocumentOnReturn() throws Exception {
        File font = tmp.newFile("face.ttf");
        tmp.newFile("notes.txt");
        main = launch(null);
        openSettings();

        FileChoiceActivity chooser = chooser("FontPath", tmp.getRoot());
        assertEquals(2, files.getCount());
        select("face.ttf");
        chosen(chooser);
        assertEquals(font.getAbsolutePath(), fragment.findPreference("FontPath").getSummary());

        chooseCustomFont();
        assertEquals("Custom", fragment.findPreference("Font").getSummary());

        pickColor("FontColor", 0xFFFF0000, BUTTON_POSITIVE);
        pickColor("LineColor", 0xFF00FF00, BUTTON_POSITIVE);
        // Dismissed with the negative button, so the background colour is not stored.
        pickColor("BackgroundColor", 0xFF0000FF, BUTTON_NEGATIVE);
        slideFontSize(20, BUTTON_POSITIVE);
        back();

        EditText note = note(main);
        assertEquals(0xFFFF0000, note.getCurrentTextColor());
        assertEquals(30f, note.getTextSize(), 0.01f);
        assertEquals(0xFF00FF00, lineColor());
        // The typeface is loaded from the chosen file, whose path shows in the font description.
        assertTrue(shadowOf(note.getTypeface()).getFontDescription().getFamilyName().contains("face.ttf"));
    }

    @Test
    public void workingFolderExtensionAndAutoAddExtShapeTheNextExplorerAndSaveAs() throws Exception {
        File folder = tmp.newFolder("work");
        tmp.newFile("work/old.txt");
        main = launch(null);
        openSettings();

        FileChoiceActivity chooser = chooser("WorkingFolder", folder);
        // The WorkingFolder chooser is asked for a folder, not a file.
        assertEquals(FileChoiceActivity.TYPE_FOLDER, request.intent.getIntExtra("type", -1));
        assertEquals(1, files.getCount());
        // OK accepts the folder currently shown rather than a file.
        chooser.findViewById(R.id.buttonOk).performClick();
        chosen(chooser);
        assertEquals(folder.getAbsolutePath(), fragment.findPreference("WorkingFolder").getSummary());
        setText("Ext", ".md");
        back();

        drawer(main, 1);
        TextFileChoiceActivity open = Robolectric.buildActivity(TextFileChoiceActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        open.findViewById(R.id.buttonExplorer).performClick();
        // The open dialog's explorer starts in the working folder just chosen.
        assertEquals(folder.getAbsolutePath(), shadowOf(open).getNextStartedActivityForResult().intent.getStringExtra("file_path"));

        drawer(main, 4);
        // Save As is drawer entry 4; it starts in the working folder and is answered with a name
        // without an extension, which gets the Ext value .md added.
        Intent saveAs = answer(main, new Intent().putExtra("file_path", folder + "/notes"));
        assertEquals(folder.getAbsolutePath(), saveAs.getStringExtra("file_path"));
        assertEquals("notes.md", main.titleAdapter.getItem(0));

        openSettings();
        // Tapping AutoAddExt toggles it, so the next save keeps the name plain as given.
        click("AutoAddExt");
        back();
        drawer(main, 4);
        answer(main, new Intent().putExtra("file_path", folder + "/plain"));
        assertEquals("plain", main.titleAdapter.getItem(0));
    }

    @Test
    public void switchesDateFormatAndClearFindHistoryApplyOnReturn() throws Exception {
        storeFindHistory();
        main = launch(null);
        assertEquals(1, main.findHistory.getCount());
        openSettings();
        // Each switch is toggled once from its default.
        for (String key : new String[] {"SentenceCase", "AutoLink", "SpellCheck", "ShowLine", "AllowFullscreen"})
            click(key);
        // The quoted word is a literal in the date pattern, so inserting gives year followed by
        // the current year.
        setText("DateTimeFormat", "'year' yyyy");
        click("ClearFindHistory");
        // Clearing the history disables its own entry.
        assertFalse(fragment.findPreference("ClearFindHistory").isEnabled());
        back();

        int type = note(main).getInputType();
        assertTrue((type & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0);
        // Toggling SpellCheck shows up as the no-suggestions flag.
        assertTrue((type & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0);
        assertEquals(Linkify.ALL, note(main).getAutoLinkMask());
        // With ShowLine toggled, the line paint's colour reads 0.
        assertEquals(0, lineColor());
        // An upward scroll with AllowFullscreen toggled leaves the action bar showing.
        main.currentDocument().onUpOrCancelMotionEvent(ScrollState.UP);
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals(0, main.findHistory.getCount());
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.item_datetime));
        // The date and time go into an empty document, so the full text is exactly the formatted
        // pattern.
        assertEquals("year " + Calendar.getInstance().get(Calendar.YEAR), main.currentDocument().getFullText());
    }

    @Test
    public void cancelledChoosersAndDialogsKeepValuesAndCustomFontWithoutAFileFallsBackToSansSerif() {
        storeFindHistory();
        main = launch(null);
        openSettings();
        FileChoiceActivity chooser = chooser("FontPath", tmp.getRoot());
        chooser.findViewById(R.id.buttonCancel).performClick();
        chosen(chooser);
        // Cancelling the chooser stores no font path.
        assertFalse(prefs().contains("FontPath"));

        pickColor("BackgroundColor", 0xFF0000FF, BUTTON_NEGATIVE);
        click("BackgroundColor");
        press(BUTTON_POSITIVE);
        // Confirming without touching the picker stores white, which shows that the earlier
        // cancelled blue was not kept.
        assertEquals(0xFFFFFFFF, prefs().getInt("BackgroundColor", 0));
        slideFontSize(40, BUTTON_NEGATIVE);
        // Cancelling the slider stores no size, so the note stays at 20 after return.
        assertFalse(prefs().contains("FontSize"));

        chooseCustomFont();
        back();

        // ClearFindHistory was not tapped here, so the seeded entry survives.
        assertEquals(1, main.findHistory.getCount());
        assertEquals(20f, note(main).getTextSize(), 0.01f);
        assertEquals(Typeface.SANS_SERIF, note(main).getTypeface());
        // Custom with no font file falls back to sans serif and rewrites the stored Font choice.
        assertEquals("Sans Serif", prefs().getString("Font", null));
    }
}
