/*
 * Lists database backup files found under the backup directory, lets the user pick one, and
 * restores it into the app database. On creation, RestoreTask scans the folder off the UI thread
 * and fills the shared restoreArray, sorted newest first and trimmed to fifteen, then binds it to
 * the list. A row tap stores its position in pos and opens a confirmation dialog. Confirming runs
 * restoreDatabase on that entry; on success it clears the files under the database directory,
 * records the restore time and asks TagNDiaryActivity.PopActivity to update its views. isRestore
 * exposes the outcome to whoever listens for dismissal.
 */
package com.zenreno.sync;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenreno.dialog.CustomDialog;
import com.zenreno.helper.AsyncTaskExecutorService;
import com.zenreno.lib.loadingview.CircularLoadingView;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class RestoreDbDialog extends Dialog {
	
	/**
	 * Shared by the background scan, the adapter and the restore action; a list row at position p
	 * maps to index p - 1 because of the header.
	 */
	private ArrayList<Restore> restoreArray = new ArrayList<>();
	private Activity activity;
	private ListView restore_list;
	private LinearLayout restore_empty;
	private RestoreDbAdapter restoreDbAdapter;
	private View headerView;
	/**
	 * Set only by the confirm action; RestoreStorage reads it through isRestore() when this dialog
	 * is dismissed.
	 */
	private boolean isRestore;
	/**
	 * Raw ListView position of the tapped row, header included, so backup entries start at 1.
	 */
	private int pos;
	private CustomDialog CustomDialog;

	public RestoreDbDialog(Activity a) {
		super(a, R.style.BottomPager);
		activity = a;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restore_database);
		getWindow().setWindowAnimations(R.style.DialogAnimationFadeIn);
		initToolbar();
		// RestoreTask's constructor looks up views, so it must be created after setContentView.
		new RestoreTask().execute();
	}

	private void initToolbar() {
		TextView title = findViewById(R.id.toolbar_title);
		title.setText(activity.getString(R.string.backup_42));
		ImageView close = findViewById(R.id.toolbar_close);
		close.setImageResource(R.drawable.ic_action_back_a);
		close.setOnClickListener(v -> dismiss());
	}

	// 리스토어 다이얼로그 뒤로가기
	private View.OnClickListener dismissClickListener = v -> CustomDialog.dismiss();

	// 리스토어 본 동작
	private View.OnClickListener resroreClickListener = v -> {
		// pos still carries the header offset; restoreDatabase subtracts it.
		isRestore = restoreDatabase(pos);
		if (isRestore) {
			// removeDirectory deletes only files, so the directory tree itself stays after a
			// successful import.
			File dbBackup = new File(PathUtils.DIRECTORY_DATABASE);
			removeDirectory(dbBackup);
			saveTime();
			TagNDiaryActivity a = (TagNDiaryActivity) TagNDiaryActivity.PopActivity;
			// If the main activity is gone or finishing, only the toast and the dismissals happen.
			if(a != null && !a.isFinishing()) {
				a.RestoreUpdateViews();
			}
			Utils.showToast(activity, activity.getString(R.string.backup_51));
			CustomDialog.dismiss();
			RestoreDbDialog.this.dismiss();
		} else {
			// On failure only the confirmation closes, so the user can pick another backup.
			Utils.showToast(activity, activity.getString(R.string.backup_38));
			CustomDialog.dismiss();
		}
	};

	// 백업 목록 정보를 보여준다.
	private class RestoreTask extends AsyncTaskExecutorService<Void, Void, ArrayList<Restore>> {
		private File backupfolder;
		private CircularLoadingView loading = findViewById(R.id.restore_loading);

		private RestoreTask() {
			restore_list = findViewById(R.id.restore_list);
			restore_empty = findViewById(R.id.restore_empty);
			backupfolder = new File(PathUtils.DIRECTORY_BACKUP);
		}

		@Override
		protected void onPreExecute() {
			restore_list.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			loading.startAnim();
		}

		@Override
		protected ArrayList<Restore> doInBackground(Void v) {
			// Writes into restoreArray from the worker thread; the returned list is that same
			// object.
			getFileList(backupfolder);
			return restoreArray;
		}

		@Override
		protected void onPostExecute(ArrayList<Restore> array) {
			restore_list.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			loading.stopAnim();

			if (headerView == null) {
				View view = getLayoutInflater().inflate(R.layout.restore_list_header, null, false);
				TextView header_text2 = view.findViewById(R.id.info_list_text);
				Utils.setReplaceText(header_text2, activity.getString(R.string.backup_39));
				// Passing false for isSelectable keeps taps on the header from being treated as a
				// row.
				restore_list.addHeaderView(view, null, false);
				headerView = view;
			}

			restoreDbAdapter = new RestoreDbAdapter(activity, R.layout.restore_database_item, array);
			restore_list.setAdapter(restoreDbAdapter);
			restore_list.setEmptyView(restore_empty);

			// 헤더가 있으므로 position 은 1부터 시작
			restore_list.setOnItemClickListener((parent, view, position, l) -> {
				pos = position;
				showCustomDialog();
			});
		}
	}

	private void showCustomDialog() {
		// The message inserts the formatted date of the tapped entry: the first backup row is
		// position 1, index 0.
		CustomDialog = new CustomDialog(
				activity,
				activity.getString(R.string.backup_40), String.format(activity.getString(R.string.backup_41),
						restoreArray.get(pos - 1).getRestoreDate()),
				activity.getString(R.string.dialog_01),
				activity.getString(R.string.dialog_11),
				dismissClickListener,
				resroreClickListener);

		CustomDialog.show();
	}

	private class RestoreDbAdapter extends ArrayAdapter<Restore> {
		private ArrayList<Restore> array;
		private int layoutResourceId;
		private LayoutInflater inflater;

		private RestoreDbAdapter(Context context, int layoutResourceId, ArrayList<Restore> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.array = data;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			final RestoreHolder holder;
			Restore restore = array.get(position);

			// A row is inflated and its TextViews cached in a RestoreHolder tag only when
			// convertView is null; recycled rows reuse the cached holder.
			if (convertView == null) {
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new RestoreHolder();
				holder.name = row.findViewById(R.id.restore_name);
				holder.date = row.findViewById(R.id.restore_date);
				holder.size = row.findViewById(R.id.restore_size);
				row.setTag(holder);
			} else {
				row = convertView;
				holder = (RestoreHolder) row.getTag();
			}

			holder.name.setText(restore.getRestoreName());
			holder.date.setText(restore.getRestoreDate());
			holder.size.setText(restore.getRestoreSize());
			return row;
		}

		private class RestoreHolder {
			TextView name;
			TextView date;
			TextView size;
		}
	}

	/**
	 * Besides listing, this deletes surplus backup files on disk once anything is found.
	 */
	private ArrayList<Restore> getFileList(File file) {
		populateFileList(file);
		if (!restoreArray.isEmpty()) {
			sortArray();
			deleteOldestFile();
		}
		return restoreArray;
	}

	private void populateFileList(File file) {
		File[] files = file.listFiles();
		if (files != null && files.length > 0) {
			for (File fileList : files) {
				if (fileList.isDirectory()) {
					populateFileList(fileList);
				} else {
					fileList2Array(fileList);
				}
			}
		}
	}


	private void fileList2Array(File file){
		if (file == null)
			return;

		String fileName = file.getName();


		// Only files whose names start with this prefix count as backups.
		if (fileName.startsWith("tagndiary.20")) {
			Restore restore = new Restore();
			long fileSize = file.length();
			String backupSize;
			String[] name = fileName.split("\\.");
			// Sizes of 1 MB and more keep one decimal, truncated by integer division before
			// rounding: 2,700,000 bytes gives 27,000,000 / 1,048,576 = 25, then 25 / 10.0 = 2.5MB.
			// Smaller files show whole kilobytes, e.g. 1,500 bytes gives 1kB.
			if (fileSize >= (1024 * 1024)) {
				backupSize =
						(Math.round(fileSize * 10 / (1024 * 1024))
								/ 10.0) + "MB";
			}
			else {
				backupSize = String.valueOf(Math.round(fileSize / 1024)) + "kB";
			}
			restore.setRestoreName(fileName);
			// The prefix check guarantees a second dot-separated field, so name[1] exists and
			// starts with 20.
			restore.setRestoreDate(dateFormat(name[1]));
			restore.setRestoreSize(backupSize);
			restoreArray.add(restore);
		}

	}
	/**
	 * Parses a yyyyMMddHHmmss string; Korean and Japanese locales get their own 12-hour pattern
	 * with AM/PM, any other language goes to DateUtils.format3. Returns null for empty input or a
	 * parse failure in the two local patterns.
	 */
	private String dateFormat(String date) {
		if (!TextUtils.isEmpty(date)) {
			SimpleDateFormat old = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			SimpleDateFormat withoutDays;
			String s = activity.getResources().getConfiguration().locale.getLanguage();

			switch (s) {
				case "ko":
					withoutDays = new SimpleDateFormat("yyyy년 MM월 dd일 aa hh시 mm분", Locale.KOREA);
					break;
				case "ja":
					withoutDays = new SimpleDateFormat("yyyy年MM月dd日aahh時mm分", Locale.JAPAN);
					break;
				default:
					return DateUtils.format3(date);
			}

			try {
				String dateString = withoutDays.format(old.parse(date));
				return dateString;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void sortArray() {
		// Case-insensitive ascending order is reversed, so names sharing the prefix and a
		// fixed-width timestamp end up newest first.
		Comparator<Restore> restoreComparator = (restore, t1) -> restore.getRestoreName().compareToIgnoreCase(t1.getRestoreName());
		Collections.sort(restoreArray, restoreComparator);
		Collections.reverse(restoreArray);
	}

	private void deleteOldestFile() {
		// Keeps the first 15 entries, the newest after sortArray. Walking from the end keeps
		// remaining indices valid: with 18 entries, indices 17, 16 and 15 are deleted from disk
		// and the list.
		if (restoreArray.size() > 15) {
			for (int i = restoreArray.size() - 1; i >= 15; i--) {
				Restore restore = restoreArray.get(i);
				String fileName = restore.getRestoreName();
				File file = new File(PathUtils.DIRECTORY_BACKUP + fileName);
				file.delete();
				restoreArray.remove(i);
			}
		}
	}

	private class Restore {
		private String restore_name;
		private String restore_date;
		private String restore_size;

		private Restore() {
		}

		private Restore(String restore_name, String restore_date, String restore_size) {
			this.restore_name = restore_name;
			this.restore_date = restore_date;
			this.restore_size = restore_size;
		}

		private String getRestoreName() {
			return restore_name;
		}

		private void setRestoreName(String restore_name) {
			this.restore_name = restore_name;
		}

		private String getRestoreDate() {
			return restore_date;
		}

		private void setRestoreDate(String restore_date) {
			this.restore_date = restore_date;
		}

		private String getRestoreSize() {
			return restore_size;
		}

		private void setRestoreSize(String restore_size) {
			this.restore_size = restore_size;
		}
	}

	/**
	 * pos is a list position, so pos - 1 selects the entry. The backup is copied over tagndiarydb,
	 * which createNewFile makes if absent, then DbExportRestore.restoreDb() imports it; an
	 * IOException or a false result returns false.
	 */
	private boolean restoreDatabase(int pos) {
		File dbFile = new File(PathUtils.DIRECTORY_DATABASE, "tagndiarydb");
		File backUp = new File(PathUtils.DIRECTORY_BACKUP + restoreArray.get(pos - 1).getRestoreName());

		try {
			dbFile.createNewFile();
			PathUtils.CopyFile(backUp, dbFile);
		} catch (IOException e) {
			return false;
		}

		if (!dbFile.exists() || !DbExportRestore.restoreDb())
			return false;

		return true;
	}

	/**
	 * Recursively deletes every plain file below the argument, leaving directories in place.
	 */
	private void removeDirectory(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) removeDirectory(child);
		} else fileOrDirectory.delete();
	}

	/**
	 * Stores the current time under SAVE_TIME in the same yyyyMMddHHmmss form that dateFormat
	 * parses.
	 */
	public void saveTime() {
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		Date date = new Date();
		Utils.savePrefs("SAVE_TIME",time.format(date));
	}

	public boolean isRestore() {
		return isRestore;
	}
}
