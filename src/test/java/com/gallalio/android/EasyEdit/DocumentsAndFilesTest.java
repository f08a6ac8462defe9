/*
 * Robolectric tests for opening, saving, closing and loading documents in the editor. Helpers
 * write files into a temporary folder and build view intents. They also start chooser screens from
 * the intents the editor started and feed each chooser's result back, so every flow runs through
 * the real text-file list and file chooser. A content provider under the "media" authority gives
 * the text-file list one row. Other tests cover intents from other apps, HTTP pages, charset and
 * byte-order-mark handling, drafts, recent files and failure messages.
 */
package com.gallalio.android.EasyEdit;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.gallalio.android.common.filedialog.FileChoiceActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DocumentsAndFilesTest extends EditorTestBase {
    /**
     * A fresh folder for each test. Every file() goes here, and setWorkingFolder points the editor
     * at it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Stands in for the device's media provider: one text/plain row when asked for text/plain. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric, not the test, creates the provider. It must be set before
         * the list screen queries.
         */
        static String path;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] columns, String where, String[] args, String order) {
            // addRow needs exactly one value per requested column, so the row fits a two-column
            // query whose second column is the file path.
            MatrixCursor c = new MatrixCursor(columns);
            if (where.contains("'text/plain'")) c.addRow(new Object[]{"listed", path});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Files.write creates the file or truncates an existing one, then writes the bytes.
     */
    File file(String name, byte[] bytes) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    File file(String name, String text) throws Exception {
        return file(name, text.getBytes("UTF-8"));
    }

    /**
     * A file: Uri view intent, the form an app uses to ask the editor to open a file.
     */
    static Intent view(File f) {
        return new Intent(Intent.ACTION_VIEW, Uri.fromFile(f));
    }

    static void type(EasyEditActivity a, String text) {
        note(a).setText(text);
    }

    static void tab(EasyEditActivity a, int i) {
        a.getSupportActionBar().setSelectedNavigationItem(i);
        idle();
    }

    static String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * Drawer item 4 starts the save chooser. Answering at once with a file_path result skips the
     * chooser screen.
     */
    static void saveAs(EasyEditActivity a, String path) {
        drawer(a, 4);
        answer(a, new Intent().putExtra("file_path", path));
    }

    /**
     * With this preference the explorer and Save as both work in the temporary folder, so the bare
     * name "notes" lands there.
     */
    void setWorkingFolder() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("WorkingFolder", tmp.getRoot().getPath()).commit();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /** Taps the entry of a FileChoiceActivity list that reads name. */
    static void tapEntry(Activity chooser, String name) {
        ListView list = (ListView) chooser.findViewById(R.id.listFiles);
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
    }

    @Test
    public void newAddsUntitledDocumentAndChoosingATabShowsIt() {
        EasyEditActivity a = launch(null);
        type(a, "first");
        // Drawer item 0 adds an empty second document titled "Untitled 2" and shows it. Each tab
        // keeps its own text.
        drawer(a, 0);
        assertEquals("Untitled 2", a.titleAdapter.getItem(1));
        assertEquals("", note(a).getText().toString());
        type(a, "second");
        tab(a, 0);
        assertEquals("first", note(a).getText().toString());
        tab(a, 1);
        assertEquals("second", note(a).getText().toString());
    }

    @Test
    public void openListsMediaTextFilesAndExplorerReturnsThePickedFile() throws Exception {
        MediaProvider.path = file("listed.txt", "from the list").getPath();
        file("picked.txt", "from the explorer");
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        setWorkingFolder();
        EasyEditActivity a = launch(null);

        drawer(a, 1);
        // The real text-file list is built from the editor's started intent, so it queries the
        // provider above.
        Intent started = shadowOf(a).peekNextStartedActivityForResult().intent;
        TextFileChoiceActivity list = start(TextFileChoiceActivity.class, started);
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        answer(a, shadowOf(list).getResultIntent());
        assertEquals("listed.txt", a.titleAdapter.getItem(0));
        assertEquals("from the list", note(a).getText().toString());

        drawer(a, 1);
        list = start(TextFileChoiceActivity.class, shadowOf(a).peekNextStartedActivityForResult().intent);
        // The explorer button starts the file chooser in open mode. Its result goes back through
        // the list and then to the editor, so two answers are needed.
        list.findViewById(R.id.buttonExplorer).performClick();
        Intent explorer = shadowOf(list).peekNextStartedActivityForResult().intent;
        assertEquals(FileChoiceActivity.class.getName(), explorer.getComponent().getClassName());
        assertEquals(0, explorer.getIntExtra("type", 0));
        Activity chooser = start(FileChoiceActivity.class, explorer);
        tapEntry(chooser, "picked.txt");
        answer(list, shadowOf(chooser).getResultIntent());
        answer(a, shadowOf(list).getResultIntent());
        // The picked file opens in a new tab at index 1, because tab 0 now holds listed.txt.
        assertEquals("picked.txt", a.titleAdapter.getItem(1));
        assertEquals("from the explorer", note(a).getText().toString());
    }

    @Test
    public void otherAppsOpenFilesTextStreamsAndFilePathExtras() throws Exception {
        File f = file("viewed.txt", "viewed text");
        EasyEditActivity a = launch(view(f));
        assertEquals("viewed.txt", a.titleAdapter.getItem(0));
        assertEquals("viewed text", note(a).getText().toString());

        a = launch(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "shared words"));
        assertEquals("shared words", note(a).getText().toString());

        a = launch(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f)));
        assertEquals("viewed text", note(a).getText().toString());

        Uri shared = Uri.parse("content://other.app/shared.txt");
        ActivityController<EasyEditActivity> c = Robolectric.buildActivity(EasyEditActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, shared));
        // The stream is registered before setup, because the shared Uri is read while the activity
        // is set up.
        shadowOf(c.get().getContentResolver()).registerInputStream(shared,
                new ByteArrayInputStream("streamed text".getBytes("UTF-8")));
        a = c.setup().get();
        idle();
        assertEquals("streamed text", note(a).getText().toString());

        // An upper-case ".TXT" name opens at once. A ".log" file opens no tab until the positive
        // button of the dialog is pressed.
        a = launch(new Intent().putExtra("file_path", file("b.TXT", "bee").getPath()));
        assertEquals("bee", note(a).getText().toString());

        a = launch(new Intent().putExtra("file_path", file("c.log", "log").getPath()));
        assertEquals(0, a.titleAdapter.getCount());
        press(BUTTON_POSITIVE);
        assertEquals("c.log", a.titleAdapter.getItem(0));
        assertEquals("log", note(a).getText().toString());
    }

    @Test
    public void sendOfAnHttpUrlLoadsThePageTextOrTheUrlItselfWhenTheDownloadFails() throws Exception {
        // Local server on a free port. The path /page answers 200 with two paragraphs; any other
        // path answers 404 with the same body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] page = "<p>one</p>\n<p>two</p>\n".getBytes("UTF-8");
            x.sendResponseHeaders(x.getRequestURI().getPath().equals("/page") ? 200 : 404, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        server.start();
        try {
            // The scheme is upper-case, and the page text is loaded with its markup. A 404 leaves
            // the URL itself as the text.
            String url = "HTTP://127.0.0.1:" + server.getAddress().getPort() + "/";
            EasyEditActivity a = launch(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, url + "page"));
            assertEquals("<p>one</p>\n<p>two</p>\n", note(a).getText().toString());
            a = launch(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, url + "gone"));
            assertEquals(url + "gone", note(a).getText().toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void recentReopensAClosedFileAtItsPageAndSelectionAndClearEmptiesTheList() throws Exception {
        // 6000 'a' then "bcdefgh", 6007 characters. Next shows the page starting at offset 5120,
        // which holds the last 887 characters. The selection 881 to 884 covers offsets 6001 to
        // 6004, "cde".
        String longText = new String(new char[6000]).replace('\0', 'a') + "bcdefgh";
        File f = file("long.txt", longText);
        EasyEditActivity a = launch(null);
        type(a, "keeps this tab");
        a.onNewIntent(view(f));
        idle();
        a.currentDocument().getView().findViewById(R.id.imageButton_Next).performClick();
        note(a).setSelection(881, 884);
        // Drawer item 6 closes long.txt, leaving one tab. Recent files (drawer item 2) must
        // restore its page and its selection.
        drawer(a, 6);
        assertEquals(1, a.titleAdapter.getCount());

        drawer(a, 2);
        latestDialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("long.txt", a.titleAdapter.getItem(1));
        assertEquals(longText.substring(5120), note(a).getText().toString());
        assertEquals(881, note(a).getSelectionStart());
        assertEquals(884, note(a).getSelectionEnd());

        // The positive button clears the recent list, so opening it again only shows a toast.
        drawer(a, 2);
        press(BUTTON_POSITIVE);
        drawer(a, 2);
        assertEquals("No recent files", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesInPlaceAndSaveAsWritesTheChosenNameWithTheDefaultExtension() throws Exception {
        setWorkingFolder();
        File f = file("s.txt", "old");
        EasyEditActivity a = launch(view(f));
        type(a, "new text");
        // Drawer item 3 writes over the open file and shows "Saved".
        drawer(a, 3);
        assertEquals("new text", text(f));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        type(a, "copy");
        drawer(a, 4);
        Intent save = shadowOf(a).peekNextStartedActivityForResult().intent;
        // Save as starts the chooser in save mode. The typed "notes" gets ".txt", and the document
        // moves to the new file while s.txt keeps the earlier text.
        assertEquals(1, save.getIntExtra("type", 0));
        Activity chooser = start(FileChoiceActivity.class, save);
        ((EditText) chooser.findViewById(R.id.editTextFileName)).setText("notes");
        chooser.findViewById(R.id.buttonOk).performClick();
        answer(a, shadowOf(chooser).getResultIntent());
        assertEquals("copy", text(new File(tmp.getRoot(), "notes.txt")));
        assertEquals("notes.txt", a.titleAdapter.getItem(0));
        assertEquals("new text", text(f));
    }

    @Test
    public void closeAsksOnlyForUnsavedDocumentsAndClosingTheLastFinishes() throws Exception {
        File f = file("c.txt", "file");
        EasyEditActivity a = launch(view(f));
        // An unchanged document opened from a file closes without a prompt.
        drawer(a, 0);
        drawer(a, 6);
        assertEquals(1, a.titleAdapter.getCount());

        // For untitled text, positive keeps it as a draft in EasyEdit_Drafts and negative drops
        // it, so exactly one draft is stored.
        drawer(a, 0);
        type(a, "keep me as a draft");
        drawer(a, 6);
        press(BUTTON_POSITIVE);
        drawer(a, 0);
        type(a, "drop me");
        drawer(a, 6);
        press(BUTTON_NEGATIVE);
        assertEquals(1, a.titleAdapter.getCount());
        assertEquals(1, a.getSharedPreferences("EasyEdit_Drafts", 0).getAll().size());
        assertTrue(a.getSharedPreferences("EasyEdit_Drafts", 0).getAll().containsValue("keep me as a draft"));

        // A changed file asks with prompt_close. Positive writes the change and the editor stays
        // open; later, negative leaves the file as last saved and finishes.
        type(a, "changed");
        drawer(a, 6);
        assertEquals(a.getString(R.string.prompt_close), shadowOf(latestDialog()).getMessage().toString());
        press(BUTTON_POSITIVE);
        assertEquals("changed", text(f));
        assertFalse(a.isFinishing());
        type(a, "changed again");
        drawer(a, 6);
        press(BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertEquals("changed", text(f));
    }

    @Test
    public void exitAsksAboutTheFirstUnsavedDocumentAndFinishesWhenAllAreSaved() throws Exception {
        EasyEditActivity a = launch(view(file("e.txt", "saved")));
        drawer(a, 0);
        type(a, "unsaved");
        // Tab 0 is current and unchanged, but tab 1 is unsaved. Positive on the exit prompt moves
        // to tab 1 and asks about it by its title. After negative there, a second back and
        // positive finishes.
        tab(a, 0);
        a.onBackPressed();
        assertEquals(a.getString(R.string.prompt_exit), shadowOf(latestDialog()).getMessage().toString());
        press(BUTTON_POSITIVE);
        assertEquals(1, a.currentIndex);
        assertEquals("Untitled 2", shadowOf(latestDialog()).getTitle().toString());
        press(BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        press(BUTTON_POSITIVE);
        assertTrue(a.isFinishing());

        a = launch(null);
        type(a, "unsaved");
        // With one unsaved untitled document, drawer item 7 asks with prompt_close_draft, and
        // negative finishes.
        drawer(a, 7);
        assertEquals(a.getString(R.string.prompt_close_draft), shadowOf(latestDialog()).getMessage().toString());
        press(BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void loadDecodesUtf8Utf16WithAByteOrderMarkAndADetectedCharsetReopenSwitchesAndUnreadableFails() throws Exception {
        File utf8 = file("u8.txt", "naïve ☃ text");
        EasyEditActivity a = launch(view(utf8));
        assertEquals("naïve ☃ text", note(a).getText().toString());
        // FF FE is the UTF-16 little-endian byte order mark. It selects UTF-16LE, and the mark is
        // not part of the text.
        a.onNewIntent(view(file("u16.txt", withMark(new byte[]{(byte) 0xFF, (byte) 0xFE}, "wide ☃", "UTF-16LE"))));
        idle();
        assertEquals("u16.txt", a.titleAdapter.getItem(1));
        assertEquals("wide ☃", note(a).getText().toString());
        assertEquals("UTF-16LE", a.currentDocument().getEncoding());
        String latin = "Déjà vu, très élégant, naïve façade, où est le café? Ça coûte cher à Zürich.";
        // Latin text written without a mark is detected and reported as windows-1252.
        a.onNewIntent(view(file("latin.txt", latin.getBytes("ISO-8859-1"))));
        idle();
        assertEquals(latin, note(a).getText().toString());
        assertEquals("windows-1252", a.currentDocument().getEncoding());

        // Opening a file that is already open switches to its tab, index 0, and adds none. A file
        // that does not exist shows a toast.
        a.onNewIntent(view(utf8));
        idle();
        assertEquals(3, a.titleAdapter.getCount());
        assertEquals(0, a.currentIndex);
        a.onNewIntent(view(new File(tmp.getRoot(), "missing.txt")));
        idle();
        assertEquals("unable to load", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileOpenedIntoAnEmptyTabInTheBackgroundShowsWhenThatTabIsChosen() throws Exception {
        EasyEditActivity a = launch(null);
        type(a, "busy");
        // The second tab is empty and not shown. The file loads into it and shows once that tab is
        // chosen.
        drawer(a, 0);
        tab(a, 0);
        a.onNewIntent(view(file("bg.txt", "background")));
        idle();
        assertEquals("bg.txt", a.titleAdapter.getItem(1));
        tab(a, 1);
        assertEquals("background", note(a).getText().toString());
    }

    /**
     * Mark bytes followed by the text encoded in the charset. An empty mark gives only the encoded
     * text.
     */
    static byte[] withMark(byte[] mark, String text, String charset) throws Exception {
        byte[] body = text.getBytes(charset), all = new byte[mark.length + body.length];
        System.arraycopy(mark, 0, all, 0, mark.length);
        System.arraycopy(body, 0, all, mark.length, body.length);
        return all;
    }

    @Test
    public void saveKeepsTheCharsetAndByteOrderMarkAndFailuresSaveNothing() throws Exception {
        // Matched by index: UTF-16BE with FE FF, UTF-8 with EF BB BF, and windows-1252 with no
        // mark. Each save must reproduce the same mark and charset.
        byte[][] marks = {{(byte) 0xFE, (byte) 0xFF}, {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, {}};
        String[] charsets = {"UTF-16BE", "UTF-8", "windows-1252"};
        EasyEditActivity a = null;
        for (int i = 0; i < 3; i++) {
            File f = file("m" + i + ".txt", withMark(marks[i], "Ça coûte cher à Zürich, déjà vu " + i, charsets[i]));
            a = launch(view(f));
            type(a, "élégant façade " + i);
            drawer(a, 3);
            assertArrayEquals(withMark(marks[i], "élégant façade " + i, charsets[i]), Files.readAllBytes(f.toPath()));
        }

        // The target's parent is an existing plain file, so the write fails and the toast starts
        // with "unable to save".
        saveAs(a, file("plain", "x").getPath() + "/x.txt");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("unable to save"));

        // With storage unmounted, Save only asks for a card. Save as starts no chooser, and the
        // file keeps its text.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        File f = file("kept.txt", "kept");
        a = launch(view(f));
        type(a, "lost");
        drawer(a, 3);
        assertEquals("Please insert a storage card", ShadowToast.getTextOfLatestToast());
        drawer(a, 4);
        assertEquals(200, shadowOf(a).getNextStartedActivityForResult().requestCode); // the launch's permission request
        assertEquals("kept", text(f));
    }

    @Test
    public void saveAsAddsTheDefaultExtensionOnlyToANameWithoutOne() throws Exception {
        EasyEditActivity a = launch(null);
        type(a, "x");
        String dir = tmp.getRoot().getPath() + "/dotted.dir/";
        // Ext sets ".md" as the default extension. "plain" gets it, "named.log" keeps its own, and
        // the dot in "dotted.dir" does not count. The missing folder is created.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("Ext", ".md").commit();
        saveAs(a, dir + "plain");
        saveAs(a, dir + "named.log");
        String[] names = new File(dir).list();
        java.util.Arrays.sort(names);
        assertArrayEquals(new String[]{"named.log", "plain.md"}, names);
    }
}
