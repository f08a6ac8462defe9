/*
 * Holds an editable text file split into 5120-character pages, with one page shown in the editor
 * at a time and a spinner to switch between pages. LoadTask reads the file on a background thread,
 * picks its encoding from a byte order mark or a detector, and then hands the text to
 * setPagesText. Edits to the shown page reach the pages list only through syncPageText, which
 * getFullText, isEmpty and the page-switching methods call first. SaveTask writes the joined text
 * back with a byte order mark that matches the encoding. Page and selection are stored in
 * RecentsManager on destroy and restored on the next load.
 */
package com.gallalio.android.EasyEdit;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.UnicodeDetector;

public final class EditorFragment extends Fragment implements ObservableScrollViewCallbacks {
	/**
	 * An empty string here means UTF-8 written with a byte order mark; load and save both test for
	 * it.
	 */
	private String encoding = "UTF-8";
	private String lastSearch = "";
	private String lastReplacement = "";
	/**
	 * Set true after a successful save or a fresh setPagesText, and false on any edit that is
	 * recorded in pages or on an encoding change.
	 */
	private boolean saved = true;
	private File file;
	private EasyEditActivity activity;
	private LinedEditText editor;
	ObservableScrollView scrollView;
	private boolean fullscreenAllowed = true;
	/**
	 * The pages hold the whole text in order, so joining them gives the full text; the list is
	 * never empty once setPagesText has run.
	 */
	private final ArrayList<String> pages = new ArrayList<String>();
	/**
	 * Stays -1 until setPagesText picks a valid page.
	 */
	private int pageIndex = -1;
	private Spinner pageSpinner;
	private ArrayAdapter<String> pageAdapter;
	private final ArrayList<String> pageLabels = new ArrayList<String>();
	/**
	 * Lets onAttach know whether a file set before attach still has to be read.
	 */
	private boolean loaded = false;

	/**
	 * Applied when page text is put into the editor; LoadTask sets these from the recents entry
	 * before it calls setPagesText.
	 */
	private int selectionStart = 0;
	private int selectionEnd = 0;

	/**
	 * Asks the chardet, ASCII and Unicode detectors through one proxy, and falls back to the
	 * platform default charset on a null result, on a "void" name, on any exception or on running
	 * out of memory.
	 */
	public static String detectEncoding(File file) {
		CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
		detector.add(JChardetFacade.getInstance());
		detector.add(ASCIIDetector.getInstance());
		detector.add(UnicodeDetector.getInstance());

		String charsetName = Charset.defaultCharset().toString();
		try {
			Charset detectedCharset = detector.detectCodepage(file.toURL());
			if (detectedCharset != null) {
				charsetName = detectedCharset.name();
				if (charsetName.equalsIgnoreCase("void")) // void, not null
				{
					charsetName = Charset.defaultCharset().toString();
				}
			} else {
				charsetName = Charset.defaultCharset().toString();
			}
		} catch (Exception e) {
			charsetName = Charset.defaultCharset().toString();
		} catch (OutOfMemoryError e) {
			charsetName = Charset.defaultCharset().toString();
		}

		return charsetName;
	}

	private class LoadTask extends AsyncTask<Void, Void, String> {

		private final ProgressDialog progressDialog;

		public LoadTask() {
			progressDialog = ProgressDialog
					.show(activity,
							getString(R.string.app_name),
							getString(R.string.loading), true);
		}

		private String load() {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// Reads the whole file into one array sized from its length, with a single read
				// call.
				byte[] buffer = new byte[(int) file.length()];
				int readSize = fis.read(buffer);
				String text = null;

				// For files of two bytes or fewer, the encoding field keeps its current value.
				if (readSize > 2) {
					if (buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xFE) {
						encoding = "UTF-16LE";
					} else if (buffer[0] == (byte) 0xEF
							&& buffer[1] == (byte) 0xBB
							&& buffer[2] == (byte) 0xBF) {
						// an empty encoding name marks UTF-8 with a byte order mark
						encoding = "";
					} else if (buffer[0] == (byte) 0xFE
							&& buffer[1] == (byte) 0xFF) {
						encoding = "UTF-16BE";
					} else {
						encoding = detectEncoding(file);
					}
				}
				if (encoding.equals("")) {
					text = new String(buffer, "UTF-8");
				} else {
					text = new String(buffer, encoding);
				}
				// Drops a byte order mark character left at the start of the decoded text.
				if (text.startsWith("\uFEFF"))
					text = text.substring(1);
				fis.close();

				return text;
			} catch (Exception e) {
				// A null result makes onPostExecute show the load error instead of replacing the
				// text.
				return null;
			} catch (OutOfMemoryError e) {
				return null;
			} finally {
				if (fis != null)
					try { fis.close(); } catch (Exception e) { }
			}
		}

		@Override
		protected String doInBackground(Void... arg0) {
			return load();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				final RecentsManager manager = new RecentsManager(activity);
				final RecentsManager.RecentEntry re = manager.get(file.getAbsolutePath());
				// A known file resumes at its stored page and selection; a new file opens at page
				// 0.
				if (re != null) {
					selectionStart = re.selStart;
					selectionEnd = re.selEnd;
					setPagesText(result, re.page);
				} else {
					loadText(result);
				}
				loaded = true;
			} else {
				Toast.makeText(activity, R.string.unable_to_load,
						Toast.LENGTH_LONG).show();
			}
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	private class SaveTask extends AsyncTask<String, Void, String> {

		private final ProgressDialog progressDialog;

		public SaveTask() {
			progressDialog = ProgressDialog
					.show(activity,
							getString(R.string.app_name),
							getString(R.string.saving), true);
		}

		private String save(String... args) {
			FileOutputStream fos = null;
			try {
				// A null path reuses the current file; a given path replaces the file field, and
				// its parent directories are created first.
				final String filePath = args[0];
				if (filePath != null) {
					final int slashIndex = filePath.lastIndexOf("/");
					if (slashIndex != -1) {
						final String dirPath = filePath.substring(0,
								slashIndex);
						final File dir = new File(dirPath);
						if (!dir.exists()) {
							dir.mkdirs();
						}
					}
					file = new File(filePath);
				}
				if (file != null) {
					file.createNewFile();
					fos = new FileOutputStream(file);
					// The byte order mark is written before the text, so a reload detects the same
					// encoding again.
					if (encoding.equals("")) {
						fos.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
					}
					if (encoding.equals("UTF-16LE")) {
						fos.write(new byte[] { (byte) 0xFF, (byte) 0xFE });
					}
					if (encoding.equals("UTF-16BE")) {
						fos.write(new byte[] { (byte) 0xFE, (byte) 0xFF });
					}

					fos.write(args[1].getBytes(encoding.equals("") ? "UTF-8"
							: encoding));
					fos.close();
					saved = true;
				}
			} catch (Exception e) {
				String errorMessage = getString(R.string.unable_to_save);
				if (e.getLocalizedMessage() != null) {
					errorMessage += e.getLocalizedMessage();
				}
				// Returns the message for onPostExecute; null means success.
				return errorMessage;
			} catch (OutOfMemoryError e) {
				String errorMessage = getString(R.string.unable_to_save);
				if (e.getLocalizedMessage() != null) {
					errorMessage += e.getLocalizedMessage();
				}
				return errorMessage;
			} finally {
				if (fos != null)
					try { fos.close(); } catch (Exception e) { }
			}
			return null;
		}

		@Override
		protected String doInBackground(String... args) {
			return save(args);
		}

		@Override
		protected void onPostExecute(String result) {
			Toast toast;
			if (result != null) {
				toast = Toast.makeText(activity, result, Toast.LENGTH_LONG);
			} else {
				// Asks the media scanner to index the saved file, and also uses scanFile where the
				// platform version allows it.
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(file)));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					MediaScannerConnection.scanFile(activity,
							new String[] { file.getAbsolutePath() }, null, null);
				}
				toast = Toast.makeText(activity, R.string.saved,
						Toast.LENGTH_LONG);
			}
			toast.show();
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	/**
	 * Sets the file and reads it with LoadTask; before attach, onAttach starts the load.
	 */
	public final void loadFile(String filePath) {
		file = new File(filePath);
		loaded = false;
		if (activity != null)
			new LoadTask().execute();
	}

	/**
	 * Always opens at the first page.
	 */
	public final void loadText(String str) {

		setPagesText(str, -1);
	}

	/**
	 * Requires a valid pageIndex; it marks the document unsaved only when the editor text differs
	 * from the stored page.
	 */
	private void syncPageText() {
		final String t = editor.getText().toString();
		if (!t.equals(pages.get(pageIndex))) {
			saved = false;
			pages.set(pageIndex, t);
		}
	}

	public final void setPagesText(String str, int page) {

		pages.clear();
		final int len = str.length();
		if (len > 0) {
			// Example: 12000 characters give 12000/5120 = 2 full pages, followed by the rest from
			// offset 10240, so 3 pages of 5120, 5120 and 1760 characters.
			for (int i = 0; i < len / 5120; i++) {
				pages.add(str.substring(i * 5120,
						(i + 1) * 5120));
			}
			pages.add(str.substring((len / 5120)
					* 5120));
		} else {
			pages.add("");
		}

		// An out-of-range or negative page falls back to the first page.
		pageIndex = page >= 0 && page < pages.size() ? page : 0;

		if (editor != null) {
			final String pt = pages.get(pageIndex);

			editor.setText(pt);
			editor.setSelection(selectionStart, selectionEnd);

			// The text has just been replaced, so it counts as saved; callers that change the
			// content must clear this flag afterwards.
			saved = true;
		}

		if (pageSpinner != null) {
			// Labels read "1/3", "2/3" and so on, and a new adapter is built because the page
			// count may have changed.
			pageLabels.clear();
			for (int i = 0; i < pages.size(); i++) {
				pageLabels.add(String.format("%d/%d", (i + 1), pages.size()));
			}

			pageAdapter = new ArrayAdapter<String>(activity,
					android.R.layout.simple_spinner_item, pageLabels);
			pageAdapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			pageSpinner.setAdapter(pageAdapter);
			pageSpinner.setSelection(pageIndex);
		}
	}

	public final void setEncoding(String encoding) {
		this.encoding = encoding;
		saved = false;
	}

	public final boolean isEmpty() {
		syncPageText();
		return pages.size() == 1 && pages.get(0).length() == 0;
	}

	public final boolean isSaved() {
		// A single page with an empty editor always counts as saved.
		if (pages.size() == 1 && (editor.getText() == null || editor.getText().length() == 0))
			return true;
		if (saved) {
			// the current page may have been edited since the last sync
			return editor.getText().toString().equals(pages.get(pageIndex));
		}
		return false;
	}

	public final void saveToFile(String filePath) {
		if (isAdded()) {
			// The full text is captured on the UI thread before the task starts, so edits made
			// during the save are not written.
			new SaveTask().execute(filePath, getFullText());
		}
	}

	public final boolean hasFile() {
		return file != null;
	}

	public final int getLineCount() {
		return editor.getLineCount();
	}

	public final String getFilePath() {
		return file != null ? file.getAbsolutePath() : "";
	}

	public final String getFileName() {
		return file != null ? file.getName() : getString(R.string.untitled);
	}

	public final String getFullText() {
		syncPageText();
		StringBuffer fullText = new StringBuffer("");
		for (final String page : pages) {
			fullText.append(page);
		}
		return fullText.toString();
	}

	/**
	 * Sums the stored pages only; unlike getFullText, it does not call syncPageText first.
	 */
	public final int getCharCount() {
		int len = 0;
		for (final String page : pages) {
			len += page.length();
		}
		return len;
	}

	public final String getEncoding() {
		return encoding;
	}

	public final String getLastSearch() {
		return lastSearch;
	}

	public final boolean findNext(String toFind) {
		// With a selection, the search starts at the shown page; without one, it starts at page 0.
		int i = editor.hasSelection() ? pageIndex : 0;
		for (; i < pages.size(); i++) {
			final String page = pages.get(i);
			// the page shown counts only with a match after the cursor
			if (i == pageIndex ? page.indexOf(toFind, editor.getSelectionEnd()) != -1
					: page.contains(toFind)) {
				showPage(i);
				break;
			}
		}
		final Editable content = editor.getText();
		if (content != null) {
			String entireContent = content.toString();
			final int start = editor.getSelectionEnd();
			// If the cursor is at the end of the text, the search wraps to offset 0. Example: in
			// "abab" with the cursor at 4, searching "ab" selects 0 to 2.
			int index = entireContent.indexOf(toFind, start == entireContent
					.length() ? 0 : start);
			if (index != -1) {
				editor.setSelection(index, index + toFind.length());
				lastSearch = toFind;
				return true;
			}
		}
		return false;
	}

	public final void focusEditor() {
		editor.requestFocus();
	}

	public final boolean replaceSelection(String toFind, String replaceTo) {
		Editable replaced = null;
		final Editable content = editor.getText();
		if (content != null) {
			String entireContent = content.toString();
			// Replaces the next match from the selection end, which need not be the selected text
			// itself.
			final int start = editor.getSelectionEnd();
			int index = entireContent.indexOf(toFind, start == entireContent
					.length() ? 0 : start);

			final Editable editable = editor.getEditableText();
			if (index != -1 && editable != null) {
				replaced = editable
						.replace(index, index + toFind.length(), replaceTo);
				editor.setText(replaced);
				editor.setSelection(index, index + replaceTo.length());
				// Writes the edited page back directly, because this change does not go through
				// syncPageText.
				pages.set(pageIndex, replaced.toString());
				saved = false;
				lastSearch = toFind;
				lastReplacement = replaceTo;
				return true;
			}
		}
		return false;
	}

	public final boolean replaceAll(String toFind, String replaceTo) {
		String content = null;
		final Editable c = editor.getText();
		if (c != null) {
			// Works on the joined text, so matches that span a page boundary are replaced too.
			content = getFullText();
			if (content.contains(toFind)) {
				content = content.replace(toFind, replaceTo);
				setPagesText(content, pageIndex);
				// Must come after setPagesText, which sets saved back to true.
				saved = false;
			} else
				return false;
		} else
			return false;

		lastSearch = toFind;
		lastReplacement = replaceTo;
		return true;
	}

	public final void insertText(String s) {
		if (editor == null) {
			return;
		}
		final int cursorPosition = editor.getSelectionStart();
		// Inserts at the selection start and puts the whole result back into the editor.
		final Editable content = editor.getText().insert(cursorPosition, s);
		editor.setText(content.toString());
	}

	public final String getDateTimeString() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		try {
			Date date = new Date();
			String format = prefs.getString("DateTimeFormat",
					"HH:mm:ss yyyy/MM/dd");
			// A stored pattern that SimpleDateFormat rejects lands in the catch block, which
			// resets the preference to the default pattern.
			return new SimpleDateFormat(format).format(date);
		} catch (Exception e) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("DateTimeFormat", "HH:mm:ss yyyy/MM/dd");
			editor.commit();
			Date date = new Date();
			return new SimpleDateFormat("HH:mm:ss yyyy/MM/dd")
					.format(date);
		}
	}

	public final String getLastReplacement() {
		return lastReplacement;
	}

	public final void setActionBarHidden(boolean hidden) {
		if (activity == null)
			return;
		final ActionBar bar = activity.getSupportActionBar();
		if (bar == null) {
			return;
		}
		if (hidden) {
			if (bar.isShowing()) {
				bar.hide();
			}
		} else {
			if (!bar.isShowing()) {
				bar.show();
			}
		}
	}

	public final boolean isActionBarHidden() {
		if (activity == null)
			return false;
		final ActionBar bar = activity.getSupportActionBar();
		if (bar == null)
			return false;
		return !bar.isShowing();
	}

	public final void applyPreferences() {
		// Needs editor and scrollView, so it can run only after onCreateView; onActivityCreated
		// meets that order.
		editor.applyPreferences();
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(activity);
		fullscreenAllowed = pref.getBoolean("AllowFullscreen", true);
		scrollView.setBackgroundColor(pref.getInt("BackgroundColor", 0xffffffff));
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		applyPreferences();
	}

	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);

		// The host must be an EasyEditActivity, or this cast throws.
		this.activity = (EasyEditActivity) activity;

		// Starts a load that loadFile asked for before the fragment was attached.
		if (file != null && !loaded) {
			new LoadTask().execute();
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final View view = inflater
				.inflate(R.layout.editor, container, false);

		editor = view.findViewById(R.id.note);
		editor.applyPreferences();

		// When the view is recreated and pages already exist, the shown page and selection are
		// restored instead of clearing the text.
		if (pages.isEmpty()) {
			loadText("");
			saved = true;
		} else {
			final String pt = pages.get(pageIndex);

			editor.setText(pt);
			editor.setSelection(selectionStart, selectionEnd);

			saved = true;
		}

		{
			scrollView = view.findViewById(R.id.scroll);
			scrollView.setScrollViewCallbacks(this);
			pageSpinner = view.findViewById(R.id.spinnerPage);
			// An adapter from an earlier view is reused, so its page labels stay as they were.
			if (pageAdapter == null) {
				pageLabels.clear();
				for (int i = 0; i < pages.size(); i++) {
					pageLabels.add(String.format("%d/%d", (i + 1), pages.size()));
				}

				pageAdapter = new ArrayAdapter<String>(activity,
						android.R.layout.simple_spinner_item, pageLabels);
				pageAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			}

			pageSpinner.setAdapter(pageAdapter);
			pageSpinner.setSelection(pageIndex);
			pageSpinner.setOnItemSelectedListener(new PageSpinnerListener(this));

			final ImageButton btn = view
					.findViewById(R.id.imageButton_top);
			btn.setOnClickListener(new TopButtonListener(this));
			final ImageButton btnNext = view
					.findViewById(R.id.imageButton_Next);
			btnNext.setOnClickListener(new NextPageClickListener(this));
			final ImageButton btnPrev = view
					.findViewById(R.id.imageButton_Prev);
			btnPrev.setOnClickListener(new PreviousPageClickListener(this));
		}

		return view;
	}

	@Override
	public final void onUpOrCancelMotionEvent(ScrollState state) {
		if (!fullscreenAllowed)
			return;

		// Scrolling up hides the action bar and scrolling down shows it again, but only while the
		// AllowFullscreen preference is on.
		if (state == ScrollState.UP) {
			if (!isActionBarHidden()) {
				setActionBarHidden(true);
			}
		} else if (state == ScrollState.DOWN) {
			setActionBarHidden(false);
		}
	}

	@Override
	public final void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
	}

	@Override
	public final void onDownMotionEvent() {
	}

	@Override
	public final void onDestroy() {

		// Page and selection are stored so that the next LoadTask of this file can restore them.
		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();
		if (file != null) {
			RecentsManager manager = new RecentsManager(activity);
			manager.put(file.getAbsolutePath(), pageIndex, start, end);
		}
		super.onDestroy();
	}

	public final void nextPage() {
		if (pageIndex < pages.size() - 1) {
			// Syncs before switching pages, so edits on the page being left are kept.
			syncPageText();
			final String pt = pages.get(++pageIndex);
			editor.setText(pt);
			// This spinner change calls showPage through the listener, which returns at once
			// because pageIndex already matches.
			pageSpinner.setSelection(pageIndex);
			scrollView.scrollTo(0, 0);
		}
	}

	public final void previousPage() {
		if (pageIndex > 0) {
			syncPageText();
			final String pt = pages.get(--pageIndex);
			editor.setText(pt);
			pageSpinner.setSelection(pageIndex);
			scrollView.scrollTo(0, 0);
		}
	}

	/**
	 * The page already shown is left alone, so the spinner's selection callback, which this
	 * method triggers again, ends there.
	 */
	public final void showPage(int page) {
		if (page >= 0 && page < pages.size() && page != pageIndex) {
			syncPageText();
			final String pt = pages.get(page);
			editor.setText(pt);
			// Updated before the spinner call, so the listener's showPage sees this page as
			// already shown.
			pageIndex = page;
			pageSpinner.setSelection(pageIndex);
			scrollView.scrollTo(0, 0);
		}
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		// Cleared so that setActionBarHidden and isActionBarHidden return early while the fragment
		// is detached.
		activity = null;
	}

}
