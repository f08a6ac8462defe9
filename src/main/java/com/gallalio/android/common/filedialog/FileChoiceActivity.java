/*
 * Lets the user walk the folder tree and returns a chosen path through setResult. onCreate reads
 * the mode and the extension filter from the intent, shapes the layout for the mode, and passes
 * the start folder to showFolder. showFolder refills the entries list and the adapter in step.
 * onItemClick maps a tapped row back to its File, then either descends into a folder or finishes
 * with a file. onClick finishes with the folder on screen, or with that folder plus the typed
 * name, which is why folder must be set before any click.
 */
package com.gallalio.android.common.filedialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalio.android.EasyEdit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Browses folders and returns the chosen path as the "file_path" extra. The "type" extra picks
 * the mode: 0 (or absent) picks a file, limited to "accepted_file_extensions" when given; 1 picks
 * a folder and a typed name to save under; 2 picks a folder. "file_path" is the folder to start
 * in, "title" the window title and "brightness" the window brightness.
 */
public class FileChoiceActivity extends Activity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final int TYPE_OPEN = 0;
    public static final int TYPE_SAVE = 1;
    public static final int TYPE_FOLDER = 2;

    private int type;
    /**
     * Suffixes matched against the lower-cased file name; null or empty means every file is
     * accepted.
     */
    private ArrayList<String> extensions;
    private File folder;
    /**
     * Kept parallel to the adapter's rows: index i is the File behind row i. onItemClick depends
     * on this, so showFolder adds to both lists together.
     */
    private final ArrayList<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private EditText nameEdit;
    private Button okButton;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_choice);

        final Intent intent = getIntent();
        type = intent.getIntExtra("type", TYPE_OPEN);
        extensions = intent.getStringArrayListExtra("accepted_file_extensions");
        if (intent.hasExtra("title"))
            setTitle(intent.getStringExtra("title"));
        if (intent.hasExtra("brightness")) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // If the extra holds another type, getFloatExtra returns the window's current
            // brightness, leaving it unchanged.
            lp.screenBrightness = intent.getFloatExtra("brightness", lp.screenBrightness);
            getWindow().setAttributes(lp);
        }

        pathView = findViewById(R.id.textViewPath);
        nameEdit = findViewById(R.id.editTextFileName);
        okButton = findViewById(R.id.buttonOk);
        cancelButton = findViewById(R.id.buttonCancel);
        ListView list = findViewById(R.id.listFiles);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The name field is shown only when saving. OK is hidden when opening, because a tap on a
        // file already finishes.
        nameEdit.setVisibility(type == TYPE_SAVE ? View.VISIBLE : View.GONE);
        okButton.setVisibility(type == TYPE_OPEN ? View.GONE : View.VISIBLE);

        String start = intent.getStringExtra("file_path");
        File dir = start == null ? null : new File(start);
        // A path to a file opens its parent folder. In save mode the file's name is also copied
        // into the name field.
        if (dir != null && dir.isFile()) {
            if (type == TYPE_SAVE)
                nameEdit.setText(dir.getName());
            dir = dir.getParentFile();
        }
        // Falls back to the filesystem root when no path was given or when the path names no
        // existing folder.
        showFolder(dir != null && dir.isDirectory() ? dir : new File("/"));
    }

    /**
     * Folders always pass, so the user can navigate. Files pass only in open mode, and only if
     * their lower-cased name ends with one of the lower-cased extensions, so "notes.TXT" passes
     * the filter ".txt".
     */
    private boolean accepted(File f) {
        if (f.isDirectory())
            return true;
        if (type != TYPE_OPEN)
            return false;
        if (extensions == null || extensions.isEmpty())
            return true;
        final String name = f.getName().toLowerCase(Locale.ROOT);
        for (String ext : extensions)
            if (name.endsWith(ext.toLowerCase(Locale.ROOT)))
                return true;
        return false;
    }

    /**
     * Lists the parent ("..") first, then the folders, then the files this mode accepts, each
     * group by name.
     */
    final void showFolder(File dir) {
        folder = dir;
        pathView.setText(dir.getAbsolutePath());
        entries.clear();
        adapter.clear();
        // The ".." row comes first. It is absent at the root, whose getParentFile is null.
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            adapter.add("..");
        }
        // listFiles returns null for a folder it cannot read. An empty array then leaves only the
        // ".." row.
        File[] files = dir.listFiles();
        if (files == null)
            files = new File[0];
        // File compares by path, and all entries share this folder, so the array ends up in name
        // order.
        Arrays.sort(files);
        // Pass 0 takes folders and pass 1 takes files. Folders therefore come before files, and
        // each group keeps the sorted order.
        for (int pass = 0; pass < 2; pass++) {
            for (File f : files) {
                if (f.isDirectory() == (pass == 0) && accepted(f)) {
                    entries.add(f);
                    // Folder rows get a trailing "/". Anything that matches rows by text must
                    // include it.
                    adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
                }
            }
        }
    }

    private void finishWith(String path) {
        Intent result = new Intent();
        result.putExtra("file_path", path);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes entries directly. ".." therefore resolves to the parent folder
        // and moves up a level.
        File f = entries.get(position);
        if (f.isDirectory())
            showFolder(f);
        else if (type == TYPE_SAVE)
            nameEdit.setText(f.getName());
        else
            finishWith(f.getAbsolutePath());
    }

    @Override
    public void onClick(View v) {
        // Open mode has no branch here because its OK button is hidden.
        if (v == cancelButton) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (type == TYPE_FOLDER) {
            finishWith(folder.getAbsolutePath());
        } else if (type == TYPE_SAVE) {
            // A name that is blank after trimming shows an error and keeps the chooser open.
            // Otherwise the name is resolved against the folder on screen.
            final String name = nameEdit.getText().toString().trim();
            if (name.length() == 0)
                nameEdit.setError(getString(R.string.file_name_required));
            else
                finishWith(new File(folder, name).getAbsolutePath());
        }
    }
}
