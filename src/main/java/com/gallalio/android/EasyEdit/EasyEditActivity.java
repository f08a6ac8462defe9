/*
 * A multi-document text editor activity: each open document is an EditorFragment in `documents`,
 * and its display name sits at the same index in `titles`. The action bar's list navigation shows
 * those titles, swaps the selected fragment into the content area and records its position in
 * currentIndex. Shared text, shared streams, viewed URIs, file paths, draft data and
 * child-activity results all pass through handleIntent, which loads text into an empty document or
 * a new untitled one from findOrCreateDocument. Find and replace histories are read from private
 * preferences in onCreate and written back in onDestroy.
 */
package com.gallalio.android.EasyEdit;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.zeus.mimo.sdk.BannerAd;
import com.gallalio.android.common.filedialog.FileChoiceActivity;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;

/**
 * Implementing OnNavigationListener lets onCreate register this activity as the callback for the
 * action bar's title spinner.
 */
public class EasyEditActivity extends AppCompatActivity
        implements ActionBar.OnNavigationListener {

    /**
     * Static, so it outlives a single instance until onDestroy resets it; each untitled document
     * created by findOrCreateDocument takes the next number.
     */
    public static int untitledCount = 0;
    /**
     * Backing list of titleAdapter. Entry i names documents.get(i), so the two lists must always
     * grow and shrink together.
     */
    private final ArrayList<String> titles = new ArrayList<>();
    ArrayAdapter<String> titleAdapter;
    /**
     * Entries are stored in a private preferences file under the keys "0" to "n-1", with the count
     * under a separate size key.
     */
    ArrayAdapter<String> findHistory;
    ArrayAdapter<String> replaceHistory;
    /**
     * Set by the navigation callback onNavigationItemSelected(). Used to index documents and titles.
     */
    int currentIndex = 0;
    /**
     * Parallel to titles. Loops over documents use titleAdapter.getCount() as their bound, which
     * relies on the two lists having equal length.
     */
    ArrayList<EditorFragment> documents = new ArrayList<>();
    ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawerLayout;
    /**
     * Window brightness captured in onCreate. The night toggle returns to it, and
     * currentBrightness tracks the level in effect so it can be passed to FileChoiceActivity.
     */
    private float originalBrightness = 0.0f;
    float currentBrightness = 0.0f;
    private long lastBackTime = 0;
    /**
     * Replaced by loadBannerAd, which destroys any previous instance first, and destroyed again in
     * onDestroy.
     */
    BannerAd bannerAd;

    /**
     * java.net.URI and File(URI) only accept an absolute, hierarchical file URI. Any other input,
     * including a null uri that throws on toString(), yields an empty string.
     */
    private static String uriToPath(Uri uri) {
        try {
            return new File(new URI(uri.toString())).getAbsolutePath();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Notifying the adapter is what makes the navigation spinner redraw the renamed entry.
     */
    private void setTitleAt(int index, String title) {
        titles.set(index, title);
        titleAdapter.notifyDataSetChanged();
    }

    /**
     * Static helper that acts on the activity's current document. Without mounted external storage
     * it only shows a toast. If saving in place is not possible, it launches FileChoiceActivity in
     * save mode under request code 2, and onActivityResult finishes the save with the chosen path.
     */
    static void saveDocument(EasyEditActivity activity, boolean saveAs) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(activity, R.string.ins_sd, Toast.LENGTH_LONG).show();
            return;
        }
        // Save in place when the document already has a file
        if (!saveAs && activity.documents.get(activity.currentIndex).hasFile()) {
            activity.documents.get(activity.currentIndex).saveToFile(null);
            return;
        }
        // The brightness extra lets the chooser match the night-mode level set in this activity.
        Intent intent = new Intent(activity, FileChoiceActivity.class);
        intent.putExtra("brightness", activity.currentBrightness);
        intent.putExtra("file_path", Preferences.getWorkingFolder(activity));
        intent.putExtra("type", FileChoiceActivity.TYPE_SAVE);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Returns true when the intent was consumed or is null, and false otherwise, so that onCreate
     * knows to create an empty document. Branches are tried in order: ACTION_SEND, ACTION_VIEW, a
     * "file_path" extra, then draft data. A SEND whose text is null falls through and returns
     * false.
     */
    private boolean handleIntent(Intent intent) {
        if (intent == null)
            return true;
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (text != null) {
                    handleText(text);
                    return true;
                }
            } else {
                // With no EXTRA_TEXT on the intent, the extras bundle is checked directly, and an
                // EXTRA_STREAM URI is opened like a viewed one.
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey(Intent.EXTRA_TEXT)) {
                        String text = extras.getString(Intent.EXTRA_TEXT);
                        if (text != null) {
                            handleText(text);
                            return true;
                        }
                    } else if (extras.containsKey(Intent.EXTRA_STREAM)) {
                        Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                        openUri(uri);
                        return true;
                    }
                }
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            openUri(intent.getData());
            return true;
        } else if (intent.hasExtra("file_path")) {
            String filePath = intent.getStringExtra("file_path");
            if (filePath != null) {
                // Case-insensitive and DOTALL, and matches() must cover the whole path, so the
                // path must end in a dot and one listed extension. For example "/sdcard/notes.TXT"
                // matches and opens directly, while "/sdcard/photo.png" does not and brings up a
                // yes/no dialog. The "php.+" alternative also accepts names such as "index.php5".
                String extPat = "(?si).+\\.(txt|html?|json|csv|java|pas|asp|nfo|php.+|c|cpp|conf|bat|bas|python|js|javascript|" +
                        "scala|xml|kml|css|ps|xslt?|tpl|tsv|bash|cmd|pl|pm|ps1|ps1xml|psc1|" +
                        "psd1|psm1|py|pyc|pyo|r|rc|rb|sdl|sh|tcl|vbs|xpl|ada|adb|ads|clj|cls|cob|cbl|cxx|cs|csproj|d|e|el|go|h|hpp|hxx|l|m)";
                if (filePath.matches(extPat)) {
                    openFile(filePath);
                } else {
                    // NamedActionClickListener is given the path so the yes button can act on this
                    // file.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.no_text_warn)
                            .setPositiveButton(android.R.string.yes, new NamedActionClickListener(this, filePath))
                            .setNegativeButton(android.R.string.no, null)
                            .show();
                }
            }
            // Reports the intent as handled even when the extra's value is null.
            return true;
        } else if (intent.hasExtra(DraftMgrActivity.EXTRA_DRAFTS_DATA)) {
            // Draft text is placed in an empty or newly created document rather than replacing
            // edited text.
            String data = intent.getStringExtra(DraftMgrActivity.EXTRA_DRAFTS_DATA);
            if (data != null) {
                int docIndex = findOrCreateDocument();
                if (docIndex != -1) {
                    documents.get(docIndex).loadText(data);
                    return true;
                }
            }
        }
        // Reached for unrecognised actions and for SEND or draft intents without usable text.
        return false;
    }

    /**
     * A content URI names no file, so its text is read through the content resolver into a
     * document; any other URI opens the file at its path.
     */
    private void openUri(Uri uri) {
        // A null uri also takes this route, and uriToPath turns it into an empty path.
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            openFile(uriToPath(uri));
            return;
        }
        // try-with-resources closes the stream. The content is copied in 8 KB chunks until read
        // returns -1.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                bytes.write(buffer, 0, n);
            int docIndex = findOrCreateDocument();
            if (docIndex != -1)
                documents.get(docIndex).loadText(bytes.toString("UTF-8"));
        } catch (Exception ex) {
            // Any failure, including an open that does not produce a stream, ends here with the
            // unable_to_load toast.
            Toast.makeText(this, R.string.unable_to_load, Toast.LENGTH_LONG).show();
        }
    }

    private void handleText(String text) {
        if (!text.contains(" ")) {
            // Math.min keeps short input safe: "hi" gives the prefix "hi" instead of throwing.
            String prefix = text.substring(0, Math.min(10, text.length()));
            prefix = prefix.toLowerCase();
            if (prefix.startsWith("http://") || prefix.startsWith("https://")) {
                new UrlLoadTask().execute(text);
                return;
            }
        }
        int docIndex = findOrCreateDocument();
        if (docIndex != -1)
            documents.get(docIndex).loadText(text);
    }

    /**
     * If a document already has this path, its tab is selected and nothing is reloaded. Otherwise
     * the file is loaded into an empty or new document, and the tab is titled with the document's
     * file name.
     */
    final void openFile(String fileName) {
        try {
            for (int i = 0; i < titleAdapter.getCount(); i++) {
                if (documents.get(i).getFilePath().equals(fileName)) {
                    getSupportActionBar().setSelectedNavigationItem(i);
                    return;
                }
            }
            int docIndex = findOrCreateDocument();
            if (docIndex == -1)
                return;
            documents.get(docIndex).loadFile(fileName);
            setTitleAt(docIndex, documents.get(docIndex).getFileName());
        } catch (Exception ex) {
        }
    }

    /**
     * Called from onCreate and again once every requested permission is granted. Destroying first
     * means only one banner is held at a time.
     */
    private void loadBannerAd() {
        if (bannerAd != null) bannerAd.destroy();
        bannerAd = new BannerAd(this);
        bannerAd.loadAd("YOUR_BANNER_AD_ID", new AdLoadListener(this));
    }

    /**
     * Static helper reading the current document. An empty path is shown as the localized
     * "untitled" label; the line and character counts come from the fragment.
     */
    static void showDocumentInfo(EasyEditActivity activity) {
        EditorFragment frag = activity.currentDocument();
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_info, null);
        TextView textFile = v.findViewById(R.id.textViewFile);
        TextView textCharset = v.findViewById(R.id.textViewCharset);
        TextView textLines = v.findViewById(R.id.textViewLines);
        TextView textSize = v.findViewById(R.id.textViewSize);
        String filePath = frag.getFilePath();
        textFile.setText(filePath.length() == 0 ? activity.getString(R.string.untitled) : filePath);
        textCharset.setText(frag.getEncoding());
        textLines.setText(Integer.toString(frag.getLineCount()));
        textSize.setText(Integer.toString(frag.getCharCount()));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.details)
                .setView(v)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    /**
     * Returns null instead of throwing when currentIndex is out of range, for example while
     * documents is empty.
     */
    final EditorFragment currentDocument() {
        try {
            return documents.get(currentIndex);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * A saved document is closed at once. Otherwise the prompt depends on whether the document has
     * a file: prompt_close with Discard and Confirm listeners if it does, prompt_close_draft with
     * SaveDraft and Continue listeners if it does not. The dialog title is the document's tab
     * title.
     */
    static void promptCloseDocument(EasyEditActivity activity) {
        if (activity.currentDocument().isSaved()) {
            activity.closeCurrentDocument();
            return;
        }
        AlertDialog.Builder builder;
        DialogInterface.OnClickListener noListener;
        if (activity.currentDocument().hasFile()) {
            builder = new AlertDialog.Builder(activity)
                    .setTitle(activity.titleAdapter.getItem(activity.currentIndex))
                    .setMessage(R.string.prompt_close)
                    .setPositiveButton(android.R.string.yes, new DiscardClickListener(activity));
            noListener = new ConfirmClickListener(activity);
        } else {
            builder = new AlertDialog.Builder(activity)
                    .setTitle(activity.titleAdapter.getItem(activity.currentIndex))
                    .setMessage(R.string.prompt_close_draft)
                    .setPositiveButton(android.R.string.yes, new SaveDraftClickListener(activity));
            noListener = new ContinueClickListener(activity);
        }
        builder.setNegativeButton(android.R.string.no, noListener)
                .create()
                .show();
    }

    /**
     * Finishes when every document is saved; otherwise selects the first unsaved one and asks
     * about closing it.
     */
    final void requestExit() {
        for (int i = 0; i < titleAdapter.getCount(); i++) {
            if (!documents.get(i).isSaved()) {
                // Selecting the item first moves currentIndex to the unsaved document, because
                // promptCloseDocument acts on currentIndex.
                getSupportActionBar().setSelectedNavigationItem(i);
                promptCloseDocument(this);
                return;
            }
        }
        finish();
    }

    final void closeCurrentDocument() {
        // With fewer than two documents the activity finishes, so the list is never left empty.
        if (titleAdapter.getCount() < 2) {
            finish();
            return;
        }
        EditorFragment editorFrag = currentDocument();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The neighbour is the previous document, or the next one when the first is closed. For
        // example, closing index 0 of three shows the old index 1, which becomes index 0 after the
        // removals below.
        transaction.replace(R.id.content, documents.get(
                currentIndex > 0 ? currentIndex - 1 : currentIndex + 1));
        transaction.remove(editorFrag);
        transaction.commit();
        // The list entries are removed only after the transaction is built, because the indices
        // above refer to the lists before removal.
        documents.remove(currentIndex);
        titles.remove(currentIndex);
        titleAdapter.notifyDataSetChanged();
        // Selecting item 0 also updates currentIndex through onNavigationItemSelected().
        getSupportActionBar().setSelectedNavigationItem(0);
    }

    /**
     * Lists every charset the runtime offers, in the SortedMap's name order, and pre-selects the
     * current document's encoding by exact name comparison.
     */
    private void showCharsetDialog() {
        final EditorFragment frag = currentDocument();
        if (frag == null)
            return;
        String currCharset = frag.getEncoding();
        SortedMap<String, Charset> charsets;
        CharSequence names[];
        int checked = 0;
        charsets = Charset.availableCharsets();
        Iterator<String> it = charsets.keySet().iterator();
        names = new CharSequence[charsets.size()];
        int i = 0;
        while (it.hasNext()) {
            names[i++] = it.next();
        }
        while (checked < names.length) {
            if (currCharset.equals(names[checked])) break;
            checked++;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.charset)
                .setSingleChoiceItems(names, checked, new SelectCharSequenceClickListener(this, names))
                .setPositiveButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Reuses the first empty document if there is one. Otherwise it appends a title and a fragment
     * and selects the new position. For example, with two non-empty documents and untitledCount at
     * 1, the counter becomes 2, the title ends in " 2", and 2 is returned.
     */
    final int findOrCreateDocument() {
        int position = -1;
        for (int i = 0; i < titleAdapter.getCount(); i++) {
            if (documents.get(i).isEmpty()) {
                position = i;
                break;
            }
        }
        if (position == -1) {
            untitledCount++;
            // Adding through the adapter also appends to `titles`, its backing list.
            titleAdapter.add(getResources().getString(R.string.untitled) + " " + untitledCount);
            position = titleAdapter.getCount() - 1;
            documents.add(new EditorFragment());
            // Selection comes after both lists have grown, so the navigation callback can find the
            // new fragment.
            getSupportActionBar().setSelectedNavigationItem(position);
        }
        return position;
    }

    /**
     * A copy of a history for a dialog's drop-down. Typing filters the drop-down's adapter, and a
     * filtered adapter would hide entries from the history that is checked, added to and stored.
     */
    private ArrayAdapter<String> dropDownOf(ArrayAdapter<String> history) {
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < history.getCount(); i++)
            items.add(history.getItem(i));
        // Built on a fresh list, so filtering while typing cannot touch the shared history.
        return new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, items);
    }

    /**
     * The can_not_find string is used as a format pattern with the query as its argument.
     */
    public final void showNotFound(String query) {
        Toast.makeText(this, String.format(getResources().getString(R.string.can_not_find), query), Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public final boolean onNavigationItemSelected(int position, long id) {
        try {
            // If the commit throws IllegalStateException, the exception is ignored, but
            // currentIndex and the options menu are still updated.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content, documents.get(position));
            transaction.commit();
        } catch (IllegalStateException ex) {
        }
        currentIndex = position;
        // Invalidating makes the options menu rebuild for the newly selected document.
        invalidateOptionsMenu();
        return true;
    }

    /**
     * Requests only the permissions not yet granted, and nothing when all are held. Request code
     * 200 is matched in onRequestPermissionsResult.
     */
    public final void requestPermissions() {
        String[] requiredPermissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
        ArrayList<String> permissions = new ArrayList<>();
        for (int i = 0; i < requiredPermissions.length; i++) {
            String p = requiredPermissions[i];
            if (ContextCompat.checkSelfPermission(this, p)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(p);
            }
        }
        if (permissions.size() > 0) {
            String[] permArray = new String[permissions.size()];
            permissions.toArray(permArray);
            ActivityCompat.requestPermissions(this, permArray, 200);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            // Codes 1 and 4 route the returned intent through handleIntent, typically opening the
            // "file_path" it carries.
            if (requestCode == 1) {
                handleIntent(intent);
            } else if (requestCode == 2) {
                String path = intent.getStringExtra("file_path");
                if (path != null) {
                    final boolean addExt = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("AutoAddExt", true);
                    String defaultExt = PreferenceManager.getDefaultSharedPreferences(this).getString("Ext", ".txt");
                    // An extension is added only when AutoAddExt is on (the default) and there is
                    // no dot after the last separator. For example "/sdcard/notes" becomes
                    // "/sdcard/notes.txt" with the default Ext, "/sdcard/notes.md" is kept, and
                    // "/sdcard/v1.2/notes" still gains ".txt" because its dot precedes the last
                    // separator.
                    final String filePath = addExt && path.indexOf('.', path.lastIndexOf(File.separator)) == -1 ? path + defaultExt : path;
                    documents.get(currentIndex).saveToFile(filePath);
                    setTitleAt(currentIndex, new File(filePath).getName());
                }
            } else if (requestCode == 3) {
                // Code 3 re-applies preferences to every open document. The in-memory histories
                // are emptied when their stored size is zero.
                for (int i = 0; i < titleAdapter.getCount(); i++)
                    documents.get(i).applyPreferences();
                if (getSharedPreferences("find_history", MODE_PRIVATE).getInt("find_size", 0) == 0)
                    findHistory.clear();
                if (getSharedPreferences("replace_history", MODE_PRIVATE).getInt("replace_size", 0) == 0)
                    replaceHistory.clear();
            } else if (requestCode == 4) {
                handleIntent(intent);
            } else if (requestCode == 5) {
                final EditorFragment frag = currentDocument();
                if (frag != null) {
                    // Code 5 carries scanned text, which is inserted into the current document.
                    frag.insertText(intent.getStringExtra(Intent.EXTRA_TEXT));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first restores a hidden action bar, then closes an open drawer, and only after that
        // asks whether to exit.
        EditorFragment frag = currentDocument();
        if (frag != null && frag.isActionBarHidden()) {
            frag.setActionBarHidden(false);
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.prompt_exit)
                .setPositiveButton(android.R.string.yes, new ExitConfirmClickListener(this))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        // The ad is loaded before permissions are checked, and loaded again from
        // onRequestPermissionsResult once everything is granted.
        loadBannerAd();
        requestPermissions();
        XiaomiUpdateAgent.setCheckUpdateOnlyWifi(false);
        XiaomiUpdateAgent.update(this, false);

        setTitle("");
        // Cloned so the adapter never holds the array returned by the resources.
        String[] names = getResources().getStringArray(R.array.drawer_name).clone();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, names);

        drawerLayout = findViewById(R.id.drawer_layout);
        ListView drawerList = findViewById(R.id.drawer);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new MenuItemClickListener(this));

        drawerToggle = new DrawerToggle(this, this, drawerLayout);
        drawerLayout.setDrawerListener(drawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Posting defers ActivityTaskRunnable until the drawer layout's message queue runs it,
        // after onCreate returns.
        drawerLayout.post(new ActivityTaskRunnable(this));

        // A negative screenBrightness means the window follows the system setting, and the night
        // toggle relies on that.
        originalBrightness = getWindow().getAttributes().screenBrightness;
        currentBrightness = originalBrightness;
        findHistory = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        replaceHistory = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        SharedPreferences sp = getSharedPreferences("find_history", MODE_PRIVATE);
        int size = sp.getInt("find_size", 0);
        // Reads keys "0" to size-1 in the format onDestroy writes, skipping empty or missing
        // entries.
        for (int i = 0; i < size; ++i) {
            String s = sp.getString(Integer.toString(i), "");
            if (!TextUtils.isEmpty(s)) findHistory.add(s);
        }
        sp = getSharedPreferences("replace_history", MODE_PRIVATE);
        size = sp.getInt("replace_size", 0);
        for (int i = 0; i < size; ++i) {
            String s = sp.getString(Integer.toString(i), "");
            if (!TextUtils.isEmpty(s)) replaceHistory.add(s);
        }
        Context themeContext = getSupportActionBar().getThemedContext();
        // The themed context gives the spinner entries the action bar's styling. titleAdapter must
        // exist before handleIntent and findOrCreateDocument run, since both use it.
        titleAdapter = new ArrayAdapter<>(themeContext,
                android.R.layout.simple_spinner_item, titles);
        titleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(titleAdapter, this);
        // An intent that was not consumed still leaves the user with one empty untitled document.
        if (!handleIntent(getIntent()))
            findOrCreateDocument();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options, menu);

        // The second menu item is always shown in the action bar instead of the overflow.
        MenuItemCompat.setShowAsAction(menu.getItem(1),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the static counter so the next instance numbers untitled documents from 1 again.
        untitledCount = 0;
        if (bannerAd != null) bannerAd.destroy();
        SharedPreferences.Editor ed = getSharedPreferences("find_history", MODE_PRIVATE).edit();
        // Clearing first removes entries left over from a longer history. The size key and the
        // indexed keys match what onCreate reads.
        ed.clear();
        ed.putInt("find_size", findHistory.getCount());
        for (int i = 0; i < findHistory.getCount(); ++i)
            ed.putString(Integer.toString(i), findHistory.getItem(i));
        ed.commit();

        ed = getSharedPreferences("replace_history", MODE_PRIVATE).edit();
        ed.clear();
        ed.putInt("replace_size", replaceHistory.getCount());
        for (int i = 0; i < replaceHistory.getCount(); ++i)
            ed.putString(Integer.toString(i), replaceHistory.getItem(i));
        ed.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The boolean result is ignored here, so an unhandled intent does not add an empty
        // document to a running instance.
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            case R.id.item_datetime:
                final EditorFragment frag = currentDocument();
                if (frag != null) {
                    // The date and time text comes from the document and is inserted at its own
                    // insertion point.
                    frag.insertText(frag.getDateTimeString());
                }
                return true;
            case R.id.item_replace: {
                View v = LayoutInflater.from(this).inflate(R.layout.dialog_replace, null);
                final AutoCompleteTextView findInput = v.findViewById(R.id.editTextFind);
                final AutoCompleteTextView replaceInput = v.findViewById(R.id.editTextReplace);
                findInput.setAdapter(dropDownOf(findHistory));
                // Both fields start with the current document's last search and replacement. Their
                // drop-downs are copies of the histories.
                findInput.setText(currentDocument().getLastSearch());
                replaceInput.setAdapter(dropDownOf(replaceHistory));
                replaceInput.setText(currentDocument().getLastReplacement());

                new AlertDialog.Builder(this)
                        .setTitle(R.string.replace)
                        .setView(v)
                        .setPositiveButton(R.string.replace,
                                new UpdatePairClickListener(this, findInput, replaceInput))
                        .setNeutralButton(R.string.replace_all,
                                new AddPairClickListener(this, findInput, replaceInput))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
                return true;
            }
            case R.id.item_find: {
                View v = LayoutInflater.from(this).inflate(R.layout.dialog_find, null);
                final AutoCompleteTextView findInput = v.findViewById(R.id.editTextFind);
                findInput.setAdapter(dropDownOf(findHistory));
                findInput.setText(documents.get(currentIndex).getLastSearch());
                new AlertDialog.Builder(this)
                        .setTitle(R.string.find)
                        .setView(v)
                        .setPositiveButton(android.R.string.ok, new AddEntryClickListener(this, findInput))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
                return true;
            }
            case R.id.item_charset:
                showCharsetDialog();
                return true;
            case R.id.item_share:
                try {
                    // Sends the full text as text/plain through a chooser. A NullPointerException
                    // while building it is ignored.
                    Intent intent = new Intent(Intent.ACTION_SEND, null);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, documents.get(currentIndex).getFullText());
                    startActivity(Intent.createChooser(intent, null));
                } catch (NullPointerException ex) {
                }
                return true;
            case R.id.item_night: {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // Toggles between dim and original. For example, with the original at -1 (system
                // default), the first tap sets 0.1 and the second returns to -1.
                params.screenBrightness = params.screenBrightness < 0 ? 0.1f : originalBrightness;
                currentBrightness = params.screenBrightness;
                getWindow().setAttributes(params);
                return true;
            }
            case R.id.item_barcode:
                try {
                    // Starts the activity for the "BarMaker.Scanner" action under code 5. If the
                    // start fails, the catch offers OpenBarmakerClickListener instead.
                    startActivityForResult(new Intent("BarMaker.Scanner"), 5);
                } catch (Exception ex) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.require_barmaker)
                            .setPositiveButton(android.R.string.yes, new OpenBarmakerClickListener(this))
                            .setNeutralButton(android.R.string.no, null)
                            .create()
                            .show();
                }
                return true;
            case android.R.id.home:
                // The home button toggles the drawer on the left edge.
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            // Looping to the shorter array's length keeps the indices valid. Empty arrays skip the
            // loop and go straight to reloading the ad.
            for (int i = 0; i < Math.min(permissions.length, grantResults.length); i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // Shown for the first denied permission only; it cannot be dismissed without
                    // choosing the editor or the exit listener.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.app_name)
                            .setCancelable(false)
                            .setMessage(R.string.permission_denied)
                            .setPositiveButton(android.R.string.ok, new EditorClickListener(this))
                            .setNegativeButton(android.R.string.cancel, new ExitClickListener(this))
                            .create()
                            .show();
                    return;
                }
            }
            loadBannerAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The progress dialog is shown on construction, so the task must be created on the UI thread.
     * The download runs in doInBackground, and onPostExecute loads the result and dismisses the
     * dialog.
     */
    private final class UrlLoadTask extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog;

        public UrlLoadTask() {
            progressDialog = ProgressDialog.show(EasyEditActivity.this,
                            getString(R.string.app_name),
                            getString(R.string.loading),
                            true);
        }

        /**
         * Reads the response line by line and ends every line with '\n', so CRLF endings become LF
         * and a final newline is always present: "a\r\nb" becomes "a\nb\n". Bytes are decoded with
         * the platform default charset. On any failure the URL string itself is returned, and it
         * is loaded as the document's text.
         */
        private String downloadText(String... urls) {
            String text = urls[0];
            if (text == null) return text;
            HttpURLConnection urlConnection = null;
            try {
                // This is a process-wide system property. The User-Agent header set below is what
                // this request sends.
                System.setProperty("http.agent", "");
                URL url = new URL(text);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", "EasyEdit HTML Viewer");
                urlConnection.setRequestMethod("GET");
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                while ((line = bufferedReader.readLine()) != null)
                    stringBuilder.append(line).append('\n');
                return stringBuilder.toString();
            } catch (Exception ex) {
                return text;
            } finally {
                // Disconnecting in finally releases the connection on success and on failure
                // alike.
                if (urlConnection != null) urlConnection.disconnect();
            }
        }

        @Override
        protected final String doInBackground(String... params) {
            return downloadText(params);
        }

        @Override
        protected final void onPostExecute(String text) {
            // Text is null only when the task was given a null URL, since download failures return
            // the URL instead.
            if (text != null) {
                int docIndex = findOrCreateDocument();
                if (docIndex != -1)
                    documents.get(docIndex).loadText(text);
            } else {
                Toast.makeText(EasyEditActivity.this, R.string.unable_to_load, Toast.LENGTH_LONG)
                        .show();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
