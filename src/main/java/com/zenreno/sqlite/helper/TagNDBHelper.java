/*
 * Stores the app's memos, tags and cover entries in one SQLite database and turns rows into Memo,
 * Tag and Cover objects. A static helper and a static writable connection are opened by
 * getInstance or reInstance. Every query method except fetchMemobyTag runs on that shared
 * connection, so one of those two must be called first. Memo reads all go through getColumnMemo
 * and writes through setValuesMemo, and list queries share ORDER BY text built by getOrder or
 * getTodoOrder. Tag filters match names wrapped in the ― character inside memo_tag, and media
 * lists are pulled out of memo_html by HtmlUtils.
 */
package com.zenreno.sqlite.helper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zenreno.sqlite.table.Cover;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.utils.HtmlUtils;

import java.util.ArrayList;
import java.util.Collections;

public class TagNDBHelper extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 2;
	// Database Name
	private static final String DATABASE_NAME = "tagndiarydb";
	// Table Name
	private static final String TABLE_MEMO = "memo";
	private static final String TABLE_TAG = "tag";
	/**
	 * Exists only while onUpgrade rebuilds the tag table; it is created and dropped within the
	 * same upgrade step.
	 */
	private static final String TEMP_TABLE_TAG_01 = "temp_memo_tag_01";  // 이미지형태 추가용 임시 테이블
	private static final String TABLE_COVER = "cover";

	// Memo Table Columns State
	private static final String COLUMN_MEMO_ID = "memo_id";
	private static final String COLUMN_MEMO_TITLE = "memo_title";
	private static final String COLUMN_MEMO_HTML = "memo_html";
	private static final String COLUMN_MEMO_NOTE = "memo_note";
	private static final String COLUMN_MEMO_CREATED = "memo_created";
	private static final String COLUMN_MEMO_EDITED = "memo_edited";
	private static final String COLUMN_MEMO_REMINDER = "memo_reminder";
	/**
	 * The tag filters below match a name only where it is wrapped in ― on both sides inside this
	 * column's text.
	 */
	private static final String COLUMN_MEMO_TAG = "memo_tag";
	/**
	 * getMemoPhotos and getAllMemoPhotos read this column back as a colon-separated list and split
	 * it into separate entries.
	 */
	private static final String COLUMN_MEMO_BGCOLOR = "memo_bgColor";
	private static final String COLUMN_MEMO_FONT = "memo_font";
	/**
	 * Queries compare this to 1, so any other value counts as not favorite.
	 */
	private static final String COLUMN_MEMO_FAVORITE = "memo_favorite";
	/**
	 * Normal lists and counts keep rows where this is 0, and getAllMemoTrashed shows rows where it
	 * is 1.
	 */
	private static final String COLUMN_MEMO_TRASHED = "memo_trashed";

	// Tag Table Columns Status
	private static final String COLUMN_TAG_ID = "tag_id";
	private static final String COLUMN_TAG_NAME = "tag_name";
	private static final String COLUMN_TAG_COLOR = "tag_color";
	/**
	 * Added by the version 2 upgrade; rows carried over from version 1 get an empty string here.
	 */
	private static final String COLUMN_TAG_IMAGE = "tag_image";  // 이미지형태 추가 컬럼
	/**
	 * Tag lists sort by this and then by id, and getTagByPos looks a tag up by it.
	 */
	private static final String COLUMN_TAG_POSITION = "tag_position";

	// Cover Table Columns Status
	private static final String COLUMN_COVER_ID = "cover_id";
	private static final String COLUMN_COVER_AVATAR = "cover_avatar";
	private static final String COLUMN_COVER_MUSIC = "cover_music";

	// Table Create Statements
	private static final String CREATE_TABLE_MEMO = "CREATE TABLE IF NOT EXISTS " + TABLE_MEMO + "("
			+ COLUMN_MEMO_ID + " INTEGER PRIMARY KEY," + COLUMN_MEMO_TITLE + " TEXT,"
			+ COLUMN_MEMO_HTML + " TEXT," + COLUMN_MEMO_NOTE + " TEXT,"
			+ COLUMN_MEMO_CREATED + " TEXT," + COLUMN_MEMO_EDITED + " TEXT,"
			+ COLUMN_MEMO_REMINDER + " TEXT," + COLUMN_MEMO_TAG + " TEXT,"
			+ COLUMN_MEMO_BGCOLOR + " TEXT," + COLUMN_MEMO_FONT + " TEXT,"
			+ COLUMN_MEMO_FAVORITE + " INTEGER," + COLUMN_MEMO_TRASHED + " INTEGER)";

	// Tag Table Create Statement (with image column)
	private static final String CREATE_TABLE_TAG_01 = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_TAG + "(" + COLUMN_TAG_ID + " INTEGER PRIMARY KEY,"
			+ COLUMN_TAG_NAME + " TEXT," + COLUMN_TAG_COLOR + " TEXT,"
			+ COLUMN_TAG_IMAGE + " TEXT," + COLUMN_TAG_POSITION + " INTEGER)";

	/**
	 * Cover rows take their id from the caller in CreateCover instead of having SQLite assign one.
	 */
	private static final String CREATE_TABLE_COVER = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_COVER + "(" + COLUMN_COVER_ID + " INTEGER PRIMARY KEY,"
			+ COLUMN_COVER_AVATAR + " TEXT," + COLUMN_COVER_MUSIC + " TEXT)";

	/**
	 * Built lazily by getInstance and replaced by reInstance; the same object is shared by all
	 * callers.
	 */
	private static TagNDBHelper instance;
	/**
	 * Stays null until getInstance or reInstance runs, so any query method called before that
	 * fails on a null reference.
	 */
	private static SQLiteDatabase db;

	/**
	 * Only the first call creates the helper and opens the writable database; later calls return
	 * the same object and ignore the context passed in.
	 */
	public static TagNDBHelper getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new TagNDBHelper(context);

			db = instance.getWritableDatabase();
		}

		return instance;
	}

	public static TagNDBHelper reInstance(Context context)
	{
		if (instance != null)
		{
			// The old connection is closed before a new helper is built, so the file does not keep
			// the previous handle open beside the new one.
			db.close();

			instance = null;
		}

		// Runs whether or not a helper existed, and opening the writable database here runs
		// onCreate or onUpgrade if the file's stored version differs.
		instance = new TagNDBHelper(context);

		db = instance.getWritableDatabase();

		return instance;
	}

	/**
	 * Returns the file path of the shared connection.
	 */
	public static String getDatabasePath()
	{
		return db.getPath();
	}

	/**
	 * DATABASE_VERSION tells SQLiteOpenHelper to call onCreate for a file with no version and
	 * onUpgrade when the stored version is lower.
	 */
	public TagNDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The drops clear any tables of the same names before the three current schemas are created,
	 * so the tag table always starts with its image column.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// creating required tables
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEMO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COVER);

		db.execSQL(CREATE_TABLE_MEMO);
		db.execSQL(CREATE_TABLE_TAG_01);
		db.execSQL(CREATE_TABLE_COVER);
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);

		// Runs on every open, so the connection stays off write-ahead logging and uses SQLite's
		// rollback journal.
		db.disableWriteAheadLogging();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an upgrade from version 1 is handled; any other old version passes through
		// unchanged. The tag rows are copied aside, the table is recreated with the image column,
		// and the rows are copied back. The second INSERT fills columns by position, so it relies
		// on CREATE_TABLE_TAG_01 keeping the order id, name, color, image, position. For example
		// an old row with id 3, name work and position 2 comes back with id 3, name work, image ''
		// and position 2.
		if (oldVersion == 1)
		{
			// 컬럼 추가
			// temp table 생성
			db.execSQL("CREATE TABLE " + TEMP_TABLE_TAG_01
					+ "(" + COLUMN_TAG_ID + " INTEGER PRIMARY KEY,"
					+ COLUMN_TAG_NAME + " TEXT," + COLUMN_TAG_COLOR + " TEXT,"
					+ COLUMN_TAG_POSITION + " INTEGER)");

			// temp 에 기존데이터 복사
			db.execSQL("INSERT INTO " + TEMP_TABLE_TAG_01 + " SELECT "
					+ COLUMN_TAG_ID + ", "
					+ COLUMN_TAG_NAME + ", "
					+ COLUMN_TAG_COLOR + ", "
					+ COLUMN_TAG_POSITION + " FROM " + TABLE_TAG);

			// 기존 테이블 삭제 (데이터도 같이 삭제됨)
			db.execSQL("DROP TABLE " + TABLE_TAG);

			// 새 테이블 생성
			db.execSQL(CREATE_TABLE_TAG_01);

			// temp 데이터 복사
			db.execSQL("INSERT INTO " + TABLE_TAG + " SELECT "
					+ COLUMN_TAG_ID + ", "
					+ COLUMN_TAG_NAME + ", "
					+ COLUMN_TAG_COLOR + ", "
					+ "''" + ", "
					+ COLUMN_TAG_POSITION + " FROM " + TEMP_TABLE_TAG_01);

			// temp 테이블 삭제
			db.execSQL("DROP TABLE " + TEMP_TABLE_TAG_01);

		}
	}

	// ===================================================
	// create memo
	public long CreateMemo(Memo memo) {
		// setValuesMemo leaves out the id, so SQLite assigns a new memo_id; insert returns it, or
		// -1 on failure, and the caller needs it on the Memo for later updates and deletes.
		ContentValues values = setValuesMemo(memo);

		// creating row
		return db.insert(TABLE_MEMO, null, values);

	}

	// Update memo
	public void updateMemo(Memo memo) {
		// Rewrites every column except the id in the row whose id matches; if no row matches,
		// nothing changes.
		ContentValues values = setValuesMemo(memo);

		// update row
		long memoId = memo.getId();
		db.update(TABLE_MEMO, values, COLUMN_MEMO_ID + " = ?",
				new String[] { String.valueOf(memoId) });
	}

	// Delete memo
	public void deleteMemo(Memo memo) {
		// Removes the row for good; the trash list keys on memo_trashed, which is written through
		// updateMemo.
		long memoId = memo.getId();
		db.delete(TABLE_MEMO, COLUMN_MEMO_ID + " = ?",
				new String[] { String.valueOf(memoId) });

	}

	/**
	 * Finds one memo by id, trashed or not, and returns null when no row matches; the cursor is
	 * closed on both paths.
	 */
	@SuppressLint("Range")
	public Memo getMemo(long memo_id) {
		String selectQuery = "SELECT  * FROM " + TABLE_MEMO + " WHERE "
				+ COLUMN_MEMO_ID + " = " + memo_id;

		Memo memo = null;
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor != null && cursor.moveToFirst()) {
			memo = getColumnMemo(cursor);
		}

		if(cursor != null)
		{
			cursor.close();
		}

		return memo;
	}

	// get all memo list
	public ArrayList<Memo> getAllMemoList(int sort) {
		// Returns every non-trashed memo in getOrder order; an empty table gives an empty list,
		// never null.
		ArrayList<Memo> memo_list = new ArrayList<>();
		String order = getOrder(sort);

		String selectQuery = "SELECT  * FROM " + TABLE_MEMO
				+ " WHERE "
				+ COLUMN_MEMO_TRASHED + " = 0" // trashed 0
				+ " ORDER BY " + order;

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				Memo memo = getColumnMemo(cursor);
				// add Memo to list
				memo_list.add(memo);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return memo_list;
	}

	/**
	 * Same filter and order as getAllMemoList, but stops after the first 100 rows.
	 */
	@SuppressLint("Range")
	public ArrayList<Memo> getAllMemoLimit(int sort)
	{
		ArrayList<Memo> list = new ArrayList<>();

		final String order = getOrder(sort);

		final String selectQuery = "SELECT * FROM " + TABLE_MEMO
				+ " WHERE "
				+ COLUMN_MEMO_TRASHED + " = 0"
				+ " ORDER BY " + order
				+ " LIMIT 100";

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst())
		{
			do
			{
				Memo memo = getColumnMemo(cursor);

				// add Memo to list
				list.add(memo);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	/**
	 * date is compared with strftime('%Y-%m', ...), so it must be a four-digit year, a dash and a
	 * two-digit month. sort 1 filters on the created month and any other value on the edited
	 * month. With sort 2 the filter uses the edited month while getOrder orders by note text.
	 */
	@SuppressLint("Range")
	public ArrayList<Memo> getMonthlyMemoList(String date, int sort)
	{
		ArrayList<Memo> memo_list = new ArrayList<>();
		String order = getOrder(sort);

		String selectQuery = "SELECT * FROM " + TABLE_MEMO + " WHERE ";
		if(sort == 1)
		{
			selectQuery += "strftime('%Y-%m', " + COLUMN_MEMO_CREATED + ") = ?";
		}
		else
		{
			selectQuery += "strftime('%Y-%m', " + COLUMN_MEMO_EDITED + ") = ?";
		}
		selectQuery += " AND " + COLUMN_MEMO_TRASHED + " = 0"
				+ " ORDER BY " + order;

		Cursor cursor = db.rawQuery(selectQuery, new String[] { date });

		if (cursor.moveToFirst()) {
			do {
				Memo memo = getColumnMemo(cursor);

				// add Memo to list
				memo_list.add(memo);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return memo_list;
	}

	/**
	 * Reads the one non-trashed memo with this id and splits its bgColor on ':'; for example
	 * "a:b:c" gives three entries. A missing or trashed memo, or an empty bgColor, gives an empty
	 * list.
	 */
	@SuppressLint("Range")
	public ArrayList<String> getMemoPhotos(long memo_id)
	{
		String selectQuery = "SELECT * FROM " + TABLE_MEMO + " WHERE ";
		selectQuery += COLUMN_MEMO_ID + " = " + memo_id + " AND " + COLUMN_MEMO_TRASHED + " = 0";

		Cursor cursor = db.rawQuery(selectQuery, null);

		Memo cur_memo = null;
		if (cursor != null && cursor.moveToFirst())
		{
			cur_memo = getColumnMemo(cursor);
		}

		if(cursor != null)
		{
			cursor.close();
		}

		ArrayList<String> photos = new ArrayList<>();
		if(cur_memo != null && !TextUtils.isEmpty(cur_memo.getBgColor()))
		{
			String[] bg = cur_memo.getBgColor().split(":");

			Collections.addAll(photos, bg);
		}

		return photos;
	}

	/**
	 * Gathers the bgColor of every non-trashed memo and flattens each one's ':' split into a
	 * single list in query order, keeping duplicates.
	 */
	@SuppressLint("Range")
	public ArrayList<String> getAllMemoPhotos(int dark, int sort)
	{
		ArrayList<String> temp_photos = new ArrayList<>();

		String order = getOrder(sort);

		String selectQuery = "SELECT * FROM " + TABLE_MEMO
				+ " WHERE " + COLUMN_MEMO_TRASHED + " = 0";

		// dark 1 puts memos with memo_favorite 1 ahead of all others and then applies getOrder
		// within each group; any other value uses getOrder alone.
		if(dark == 1)
		{
			selectQuery += " ORDER BY " + "CASE WHEN " + COLUMN_MEMO_FAVORITE + " = 1 THEN 1 ELSE 2 END, " + order;
		}
		else
		{
			selectQuery += " ORDER BY " + order;
		}

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst())
		{
			do
			{
				Memo memo = getColumnMemo(cursor);

				temp_photos.add(memo.getBgColor());

			} while (cursor.moveToNext());
		}

		cursor.close();

		ArrayList<String> photos = new ArrayList<>();

		for(String ph: temp_photos)
		{
			Collections.addAll(photos, ph.split(":"));
		}

		return photos;
	}

	@SuppressLint("Range")
	public ArrayList<Memo> getAllMemoTodo()
	{
		ArrayList<Memo> list = new ArrayList<>();

		// getTodoOrder puts today and later edit dates first, soonest first, then past ones,
		// newest first.
		final String order = getTodoOrder();

		final String selectQuery = "SELECT  * FROM " + TABLE_MEMO
				+ " WHERE "
				+ COLUMN_MEMO_HTML + " like '%〔che〕%'"
				+ " AND " + COLUMN_MEMO_TRASHED + " = 0" // trashed 0
				+ " ORDER BY " + order;

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst())
		{
			do
			{
				Memo memo = getColumnMemo(cursor);

				// add Memo to list
				list.add(memo);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	@SuppressLint("Range")
	public ArrayList<Memo> getAllUnCheckedTodo(int duration)
	{
		ArrayList<Memo> list = new ArrayList<>();

		final String order = getTodoOrder();

		// get unchecked todos
		String selectQuery = "SELECT  * FROM " + TABLE_MEMO
				+ " WHERE "
				+ COLUMN_MEMO_HTML + " like '%〔che〕%'" // only todo
				+ " AND " + COLUMN_MEMO_HTML + " like '%〔 〕 %'" // unchecked
				+ " AND " + COLUMN_MEMO_TRASHED + " = 0"; // trashed 0

		// duration 1 keeps one month, 2 keeps one year and 3 applies no date limit; any other
		// value keeps seven days, so duration 0 keeps memos edited within DATE('now', '-7 day').
		if(duration == 1)
		{
			selectQuery += " AND DATE(" + COLUMN_MEMO_EDITED + ") >= DATE('now', '-1 month')";
		}
		else if(duration == 2)
		{
			selectQuery += " AND DATE(" + COLUMN_MEMO_EDITED + ") >= DATE('now', '-1 year')";
		}
		else if(duration != 3)
		{
			selectQuery += " AND DATE(" + COLUMN_MEMO_EDITED + ") >= DATE('now', '-7 day')";
		}

		selectQuery += " ORDER BY " + order;

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst())
		{
			do
			{
				Memo memo = getColumnMemo(cursor);

				// add Memo to list
				list.add(memo);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	@SuppressLint("Range")
	public ArrayList<Memo> getAllMemoTodo(int hideChecked, int sort)
	{
		ArrayList<Memo> list = new ArrayList<>();

		final String order = getTodoOrder();

		String selectQuery = "SELECT  * FROM " + TABLE_MEMO
				+ " WHERE "
				+ COLUMN_MEMO_HTML + " like '%〔che〕%'"
				+ " AND " + COLUMN_MEMO_TRASHED + " = 0"; // trashed 0

		// hideChecked only picks the date window here, with the same mapping as duration in
		// getAllUnCheckedTodo; no check-state filter is added.
		if(hideChecked == 1)
		{
			selectQuery += " AND DATE(" + COLUMN_MEMO_EDITED + ") >= DATE('now', '-1 month')";
		}
		else if(hideChecked == 2)
		{
			selectQuery += " AND DATE(" + COLUMN_MEMO_EDITED + ") >= DATE('now', '-1 year')";
		}
		else if(hideChecked != 3)
		{
			selectQuery += " AND DATE(" + COLUMN_MEMO_EDITED + ") >= DATE('now', '-7 day')";
		}

		// sort 1 leaves out ORDER BY, so rows come back in whatever order SQLite reads them; any
		// other value uses getTodoOrder.
		if(sort != 1)
		{
			selectQuery += " ORDER BY " + order;
		}

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst())
		{
			do
			{
				Memo memo = getColumnMemo(cursor);

				// add Memo to list
				list.add(memo);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	@SuppressLint("Range")
	public ArrayList<Memo> getAllMemoLocation(int period)
	{
		ArrayList<Memo> list = new ArrayList<>();

		// A memo must carry both the 〔map〕 and the 〔img〕 markers in its html to be listed.
		final String selectQuery = "SELECT * FROM " + TABLE_MEMO
				+ " WHERE "
				+ COLUMN_MEMO_HTML + " like '%〔map〕%'"
				+ " AND " + COLUMN_MEMO_HTML + " like '%〔img〕%'"
				+ " AND " + COLUMN_MEMO_TRASHED + " = 0"; // trashed 0

		String todayStatement;

		// period 1 keeps one year, 2 keeps everything, and any other value keeps one month.
		if(period == 1)
		{
			// 1년
			todayStatement = " AND DATE(" + COLUMN_MEMO_EDITED + ") >= DATE('now', '-1 year')";
		}
		else if(period == 2)
		{
			// all
			todayStatement = "";
		}
		else
		{
			// 1개월
			todayStatement = " AND DATE(" + COLUMN_MEMO_EDITED + ") >= DATE('now', '-1 month')";
		}

		// Oldest edit first, with id ascending breaking ties between equal edit times.
		Cursor cursor = db.rawQuery(selectQuery + todayStatement + " ORDER BY DATETIME(" + COLUMN_MEMO_EDITED + ") ASC, " + COLUMN_MEMO_ID + " ASC", null);

		if (cursor.moveToFirst())
		{
			do
			{
				Memo memo = getColumnMemo(cursor);

				// add Memo to list
				list.add(memo);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	@SuppressLint("Range")
	public ArrayList<Memo> getAllMemoAttachedFiles(String startWith, int sort)
	{
		ArrayList<Memo> list = new ArrayList<>();

		final String order = getOrder(sort);

		final String selectQuery = "SELECT  * FROM " + TABLE_MEMO
				+ " WHERE "
				+ COLUMN_MEMO_HTML + " like ?"
				+ " AND " + COLUMN_MEMO_TRASHED + " = 0" // trashed 0
				+ " ORDER BY " + order;

		// startWith is bound inside %…%, so it matches anywhere in the html, not only at the
		// start, and any % or _ it contains acts as a LIKE wildcard.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + startWith + "%" });

		if (cursor.moveToFirst())
		{
			do
			{
				Memo memo = getColumnMemo(cursor);

				// add Memo to list
				list.add(memo);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	@SuppressLint("Range")
	public ArrayList<Memo> getMonthlyMemoAttachedFiles(String startWith, String date, int sort)
	{
		ArrayList<Memo> memo_list = new ArrayList<>();
		String order = getOrder(sort);

		String selectQuery = "SELECT * FROM " + TABLE_MEMO + " WHERE "
				+ COLUMN_MEMO_HTML + " like ?"
				+ " AND ";

		if(sort == 1)
		{
			selectQuery += "strftime('%Y-%m', " + COLUMN_MEMO_CREATED + ") = ?";
		}
		else
		{
			selectQuery += "strftime('%Y-%m', " + COLUMN_MEMO_EDITED + ") = ?";
		}

		selectQuery += " AND " + COLUMN_MEMO_TRASHED + " = 0"
				+ " ORDER BY " + order;

		// Arguments follow the placeholder order: the LIKE pattern first, then the year-month.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + startWith + "%", date });

		if (cursor.moveToFirst()) {
			do {
				Memo memo = getColumnMemo(cursor);

				// add Memo to list
				memo_list.add(memo);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return memo_list;
	}

	@SuppressLint("Range")
	public ArrayList<Memo> getAllMemoReminder()
	{
		ArrayList<Memo> list = new ArrayList<>();

		// Keeps non-trashed memos with a non-empty reminder, latest reminder first and id
		// ascending on ties.
		final String selectQuery = "SELECT * FROM " + TABLE_MEMO
				+ " WHERE " + COLUMN_MEMO_REMINDER
				+ " IS NOT NULL AND " + COLUMN_MEMO_REMINDER
				+ " != ''" + " AND " + COLUMN_MEMO_TRASHED + " = 0" // trashed 0
				+ " ORDER BY DATETIME(" + COLUMN_MEMO_REMINDER + ") DESC, " + COLUMN_MEMO_ID + " ASC";

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst())
		{
			do
			{
				Memo memo = getColumnMemo(cursor);

				// add Memo to list
				list.add(memo);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	@SuppressLint("Range")
	public ArrayList<Memo> getAllMemoBootReminder()
	{
		ArrayList<Memo> list = new ArrayList<>();

		// boot reminder
		final String selectQuery = "SELECT * FROM " + TABLE_MEMO
				+ " WHERE " + COLUMN_MEMO_REMINDER + " IS NOT NULL AND "
				+ COLUMN_MEMO_REMINDER + " != ''" + " AND DATETIME("
				+ COLUMN_MEMO_REMINDER + ") >= DATETIME('now', 'localtime')"
				+ " ORDER BY DATETIME(" + COLUMN_MEMO_REMINDER + ") ASC, " + COLUMN_MEMO_ID + " ASC";

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst())
		{
			do
			{
				Memo memo = getColumnMemo(cursor);

				// add Memo to list
				list.add(memo);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	public int getAllTodoReminderCount()
	{
		// Counts every memo with a non-empty reminder, trashed ones included; the ORDER BY does
		// not change a single COUNT row.
		String selectQuery = "SELECT COUNT(*) FROM " + TABLE_MEMO
				+ " WHERE " + COLUMN_MEMO_REMINDER + " IS NOT NULL"
				+ " AND " + COLUMN_MEMO_REMINDER + " != ''"
				+ " ORDER BY DATETIME(" + COLUMN_MEMO_REMINDER + ") DESC, " + COLUMN_MEMO_ID + " ASC";

		Cursor cursor = db.rawQuery(selectQuery, null);

		// COUNT(*) always returns exactly one row, so the result of moveToFirst is not checked;
		// the other count methods rely on the same thing.
		cursor.moveToFirst();
		int count = cursor.getInt(0);

		cursor.close();

		return count;
	}

	public int getMonthReminderCount(String date)
	{
		// The month is matched on memo_edited, not on the reminder time itself.
		String selectQuery = "SELECT COUNT(*) FROM " + TABLE_MEMO
				+ " WHERE " + COLUMN_MEMO_REMINDER + " IS NOT NULL"
				+ " AND " + COLUMN_MEMO_REMINDER + " != ''"
				+ " AND " + COLUMN_MEMO_TRASHED + " = 0"
				+ " AND strftime('%Y-%m', " + COLUMN_MEMO_EDITED + ") = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { date });

		cursor.moveToFirst();
		int count = cursor.getInt(0);

		cursor.close();

		return count;
	}

	@SuppressLint("Range")
	public ArrayList<Memo> getAllMemoTrashed()
	{
		ArrayList<Memo> list = new ArrayList<>();

		// Trashed memos, most recently edited first, with id descending on ties.
		final String selectQuery = "SELECT * FROM " + TABLE_MEMO + " WHERE "
				+ COLUMN_MEMO_TRASHED + " = 1"
				+ " ORDER BY DATETIME(" + COLUMN_MEMO_EDITED + ") DESC, " + COLUMN_MEMO_ID + " DESC";

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst())
		{
			do
			{
				Memo memo = getColumnMemo(cursor);

				// add Memo to list
				list.add(memo);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	// count memos
	public int getMonthMemoCount(String date, int sort)
	{
		// Counts what getMonthlyMemoList would list: sort 1 checks the created month, any other
		// value the edited month.
		String selectQuery = "SELECT COUNT(*) FROM " + TABLE_MEMO + " WHERE ";

		selectQuery += COLUMN_MEMO_TRASHED + " = 0 AND ";

		if(sort == 1)
		{
			selectQuery += "strftime('%Y-%m', " + COLUMN_MEMO_CREATED + ") = ?";
		}
		else
		{
			selectQuery += "strftime('%Y-%m', " + COLUMN_MEMO_EDITED + ") = ?";
		}

		Cursor cursor = db.rawQuery(selectQuery, new String[] { date });

		cursor.moveToFirst();
		int count = cursor.getInt(0);

		cursor.close();

		return count;
	}

	public int getAllMemoCount()
	{
		// Counts non-trashed memos only.
		String countQuery = "SELECT COUNT(*) FROM " + TABLE_MEMO
				+ " WHERE " + COLUMN_MEMO_TRASHED + " = 0";
		Cursor cursor = db.rawQuery(countQuery, null);

		cursor.moveToFirst();
		int count = cursor.getInt(0);

		cursor.close();

		return count;
	}

	public int getAllMemoTrashedCount()
	{
		String countQuery = "SELECT COUNT(*) FROM " + TABLE_MEMO
				+ " WHERE " + COLUMN_MEMO_TRASHED + " = 1";
		Cursor cursor = db.rawQuery(countQuery, null);

		cursor.moveToFirst();
		int count = cursor.getInt(0);

		cursor.close();

		return count;
	}

	/**
	 * Maps every Memo field except the id. CreateMemo and updateMemo both use it, so a new memo
	 * column has to be added here, in getColumnMemo and in CREATE_TABLE_MEMO together.
	 */
	private ContentValues setValuesMemo(Memo memo)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_MEMO_TITLE, memo.getTitle());
		values.put(COLUMN_MEMO_HTML, memo.getHtml());
		values.put(COLUMN_MEMO_NOTE, memo.getNote());
		values.put(COLUMN_MEMO_CREATED, memo.getCreated());
		values.put(COLUMN_MEMO_EDITED, memo.getEdited());
		values.put(COLUMN_MEMO_REMINDER, memo.getReminder());
		values.put(COLUMN_MEMO_TAG, memo.getTag());
		values.put(COLUMN_MEMO_BGCOLOR, memo.getBgColor());
		values.put(COLUMN_MEMO_FONT, memo.getFont());
		values.put(COLUMN_MEMO_FAVORITE, memo.getFavorite());
		values.put(COLUMN_MEMO_TRASHED, memo.getTrashed());
		return values;
	}

	/**
	 * Looks columns up by name rather than by index, so it works with any SELECT * over memo;
	 * every cursor passed in must carry all twelve memo columns.
	 */
	@SuppressLint("Range")
	private Memo getColumnMemo(Cursor cursor)
	{
		Memo memo = new Memo();
		memo.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_MEMO_ID)));
		memo.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_MEMO_TITLE)));
		memo.setHtml(cursor.getString(cursor.getColumnIndex(COLUMN_MEMO_HTML)));
		memo.setNote(cursor.getString(cursor.getColumnIndex(COLUMN_MEMO_NOTE)));
		memo.setCreated(cursor.getString(cursor.getColumnIndex(COLUMN_MEMO_CREATED)));
		memo.setEdited(cursor.getString(cursor.getColumnIndex(COLUMN_MEMO_EDITED)));
		memo.setReminder(cursor.getString(cursor.getColumnIndex(COLUMN_MEMO_REMINDER)));
		memo.setTag(cursor.getString(cursor.getColumnIndex(COLUMN_MEMO_TAG)));
		memo.setBgColor(cursor.getString(cursor.getColumnIndex(COLUMN_MEMO_BGCOLOR)));
		memo.setFont(cursor.getString(cursor.getColumnIndex(COLUMN_MEMO_FONT)));
		memo.setFavorite(cursor.getInt(cursor.getColumnIndex(COLUMN_MEMO_FAVORITE)));
		memo.setTrashed(cursor.getInt(cursor.getColumnIndex(COLUMN_MEMO_TRASHED)));

		return memo;
	}

	// 태그용 기능
	@SuppressLint("Range")
	public ArrayList<Memo> getAllMemoTag()
	{
		ArrayList<Memo> list = new ArrayList<>();

		// Non-trashed memos with a non-empty tag value, newest edit first.
		final String selectQuery = "SELECT * FROM " + TABLE_MEMO
				+ " WHERE " + COLUMN_MEMO_TAG + " IS NOT NULL"
				+ " AND " + COLUMN_MEMO_TAG + " != ''"
				+ " AND " + COLUMN_MEMO_TRASHED + " = 0" // trashed 0
				+ " ORDER BY DATETIME(" + COLUMN_MEMO_EDITED + ") DESC, " + COLUMN_MEMO_ID + " ASC";

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst())
		{
			do
			{
				Memo memo = getColumnMemo(cursor);

				// add Memo to list
				list.add(memo);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	public ArrayList<Memo> fetchMemobyTag(String word) {
        // A null or empty word returns null instead of an empty list.
        if (TextUtils.isEmpty(word)) return null;

        ArrayList<Memo> list = new ArrayList<>();

        // Quotes are doubled because the word is written straight into the SQL string literal.
        word = word.replace("'", "''");

        // No ― delimiters are used here, so any tag text containing the word matches; trashed
        // memos are included and the oldest edit comes first.
        String sqlquery = "SELECT * FROM " + TABLE_MEMO + " WHERE " + COLUMN_MEMO_TAG
                + " like '%" + word + "%' ORDER BY DATETIME(" + COLUMN_MEMO_EDITED + ") ASC";

        // Reads through getReadableDatabase instead of the shared connection used elsewhere.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlquery, null);

        if(cursor.moveToFirst()) {
            do {
                Memo memo = getColumnMemo(cursor);

                // add Memo to list
                list.add(memo);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

	@SuppressLint("Range")
	public ArrayList<Memo> fetchAllMemoByTags(ArrayList<String> word, String sep, int sort)
	{
		StringBuilder qText = new StringBuilder();

		// Each name becomes a LIKE on ―name―, and sep is placed between clauses but not after the
		// last. For example, names a and b with sep " OR " give memo_tag like '%―a―%' OR memo_tag
		// like '%―b―%'.
		for(int i = 0; i< word.size(); i++)
		{
			String temp = word.get(i);

			temp = temp.replace("'","''");

			if(i != word.size()-1)
			{
				qText.append(COLUMN_MEMO_TAG).append(" like '%").append("―").append(temp).append("―").append("%'").append(sep);
			}
			else
			{
				qText.append(COLUMN_MEMO_TAG).append(" like '%").append("―").append(temp).append("―").append("%'");
			}
		}

		String order = getOrder(sort);

		ArrayList<Memo> memo_list = new ArrayList<>();
		// The parentheses keep the sep-joined clauses together, so the trash filter applies to all
		// of them.
		String selectQuery = "SELECT * FROM " + TABLE_MEMO + " WHERE " + "(" + qText.toString() + ") AND " + COLUMN_MEMO_TRASHED + " = 0" + " ORDER BY " + order;
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst())
		{
			do
			{
				Memo memo = getColumnMemo(cursor);

				// add Memo to list
				memo_list.add(memo);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return memo_list;
	}

	public int getMonthAllTagCount(String date)
	{
		// Counts non-trashed memos with a non-empty tag whose edited month equals date.
		String selectQuery = "SELECT COUNT(*) FROM " + TABLE_MEMO
				+ " WHERE " + COLUMN_MEMO_TAG + " IS NOT NULL"
				+ " AND " + COLUMN_MEMO_TAG + " != ''"
				+ " AND " + COLUMN_MEMO_TRASHED + " = 0"
				+ " AND strftime('%Y-%m', " + COLUMN_MEMO_EDITED + ") = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { date });

		cursor.moveToFirst();
		int count = cursor.getInt(0);

		cursor.close();

		return count;
	}

	public int getMonthTagCount(ArrayList<String> word, String date, String sep)
	{
		StringBuilder qText = new StringBuilder();

		// Builds the same sep-joined ―name― clauses as fetchAllMemoByTags, then counts only memos
		// edited in the given month.
		for(int i = 0; i< word.size(); i++)
		{
			String temp = word.get(i);

			temp = temp.replace("'","''");

			if(i != word.size()-1)
			{
				qText.append(COLUMN_MEMO_TAG).append(" like '%").append("―").append(temp).append("―").append("%'").append(sep);
			}
			else
			{
				qText.append(COLUMN_MEMO_TAG).append(" like '%").append("―").append(temp).append("―").append("%'");
			}
		}

		String selectQuery = "SELECT COUNT(*) FROM " + TABLE_MEMO
				+ " WHERE " + "(" + qText.toString() + ") AND " + COLUMN_MEMO_TRASHED + " = 0"
				+ " AND strftime('%Y-%m', " + COLUMN_MEMO_EDITED + ") = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { date });

		cursor.moveToFirst();
		int count = cursor.getInt(0);

		cursor.close();

		return count;
	}

	public void replaceTagName(String oldName, String newName)
	{
		String oldtag = oldName;
		String newtag = newName;

		// Both names are doubled-quoted because they are written straight into SQL string
		// literals.
		oldtag = oldtag.replace("'", "''");
		newtag = newtag.replace("'", "''");

		// replace() rewrites every occurrence of the old text inside each matching row's memo_tag;
		// the WHERE only narrows the rows to those containing that text.
		String replaceQuery = "UPDATE " + TABLE_MEMO + " SET " + COLUMN_MEMO_TAG + " = " +
				"replace(" + COLUMN_MEMO_TAG + "," + "'" + oldtag + "', " + "'" + newtag + "') " +
				" WHERE " + COLUMN_MEMO_TAG + " like '%" + oldtag + "%'";

		db.execSQL(replaceQuery);
	}

	// 구분자만 남은 태그 값 비우기
	public void replaceSeparator(String sep)
	{
		// Only rows whose whole memo_tag equals sep are touched, and replace turns that value into
		// ''; a row holding sep plus any name is left as it is.
		String replaceQuery = "UPDATE " + TABLE_MEMO + " SET " + COLUMN_MEMO_TAG + " = " +
				"replace(" + COLUMN_MEMO_TAG + ", ?, " + "'')" + " WHERE " + COLUMN_MEMO_TAG + " = ?";

		db.execSQL(replaceQuery, new Object[] { sep, sep });
	}

	// create tag
	public long CreateTag(Tag tag)
	{
		// The id is left out, so SQLite assigns it; insert returns the new id or -1 on failure.
		ContentValues values = setValuesTag(tag);

		// creating row
		return db.insert(TABLE_TAG, null, values);
	}

	// Update tag
	public void updateTag(Tag tag) {
		// Rewrites name, color, image and position for the row with this id.
		ContentValues values = setValuesTag(tag);

		// update row
		long tagId = tag.getId();
		db.update(TABLE_TAG, values, COLUMN_TAG_ID + " = ?",
				new String[] { String.valueOf(tagId) });

	}

	// Delete tag
	public void deleteTag(Tag tag) {
		// Removes the tag row only; memo_tag text in memos is not changed here.
		long tagId = tag.getId();
		db.delete(TABLE_TAG, COLUMN_TAG_ID + " = ?",
				new String[] { String.valueOf(tagId) });

	}

	@SuppressLint("Range")
	public ArrayList<Tag> getAllTag()
	{
		ArrayList<Tag> tag_list = new ArrayList<>();

		// No ORDER BY, so rows come back in SQLite's read order; getAllTagPos gives the position
		// order.
		String selectQuery = "SELECT  * FROM " + TABLE_TAG;

		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst())
		{
			do
			{
				Tag tag = getColumnTag(cursor);

				// add Tag to list
				tag_list.add(tag);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return tag_list;
	}

	@SuppressLint("Range")
	public ArrayList<Tag> getAllTagPos()
	{
		ArrayList<Tag> tag_list = new ArrayList<>();

		// Sorted by position, with id as the tiebreak when positions are equal.
		String listQuery = "SELECT  * FROM " + TABLE_TAG + " ORDER BY " + COLUMN_TAG_POSITION + " ASC, " + COLUMN_TAG_ID + " ASC";

		Cursor cursor = db.rawQuery(listQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst())
		{
			do
			{
				Tag tag = getColumnTag(cursor);

				// add Tag to list
				tag_list.add(tag);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return tag_list;
	}

	@SuppressLint("Range")
	public ArrayList<String> getAllTagNamePos()
	{
		ArrayList<String> tag_list = new ArrayList<>();

		// Same order as getAllTagPos, but only the names are returned.
		String listQuery = "SELECT  * FROM " + TABLE_TAG + " ORDER BY " + COLUMN_TAG_POSITION + " ASC, " + COLUMN_TAG_ID + " ASC";

		Cursor cursor = db.rawQuery(listQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst())
		{
			do
			{
				String name = cursor.getString(cursor.getColumnIndex(COLUMN_TAG_NAME));

				// add tag name to list
				tag_list.add(name);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return tag_list;
	}

	@SuppressLint("Range")
	public Tag getTag(long tag_id)
	{
		// Returns null when no tag has this id.
		String selectQuery = "SELECT * FROM " + TABLE_TAG + " WHERE "
				+ COLUMN_TAG_ID + " = " + tag_id;

		Tag tag = null;
		Cursor c = db.rawQuery(selectQuery, null);

		if (c != null && c.moveToFirst())
		{
			tag = getColumnTag(c);
		}

		if(c != null)
		{
			c.close();
		}

		return tag;
	}

	@SuppressLint("Range")
	public Tag getTagByPos(int position)
	{
		// The schema does not make position unique, so when several tags share it, the first row
		// the cursor returns is used.
		String selectQuery = "SELECT * FROM " + TABLE_TAG + " WHERE "
				+ COLUMN_TAG_POSITION + " = " + position;

		Tag tag = null;
		Cursor c = db.rawQuery(selectQuery, null);

		if (c != null && c.moveToFirst())
		{
			tag = getColumnTag(c);
		}

		if(c != null)
		{
			c.close();
		}

		return tag;
	}

	@SuppressLint("Range")
	public Tag getTagByName(String tagName)
	{
		// Matches the exact name with quotes doubled for the literal, and returns the first match
		// or null.
		final String name = tagName.replace("'", "''");

		String selectQuery = "SELECT * FROM " + TABLE_TAG + " WHERE "
				+ COLUMN_TAG_NAME + " = '" + name + "'";

		Tag tag = null;
		Cursor c = db.rawQuery(selectQuery, null);

		if (c != null && c.moveToFirst())
		{
			tag = getColumnTag(c);
		}

		if(c != null)
		{
			c.close();
		}

		return tag;
	}

	public int getAllTagCount()
	{
		String countQuery = "SELECT COUNT(*) FROM " + TABLE_TAG;
		Cursor cursor = db.rawQuery(countQuery, null);

		cursor.moveToFirst();
		int count = cursor.getInt(0);

		cursor.close();

		return count;
	}

	private ContentValues setValuesTag(Tag tag)
	{
		// Every Tag field except the id, including the image column added in version 2.
		ContentValues values = new ContentValues();
		values.put(COLUMN_TAG_NAME, tag.getName());
		values.put(COLUMN_TAG_COLOR, tag.getColor());
		values.put(COLUMN_TAG_IMAGE, tag.getImage());
		values.put(COLUMN_TAG_POSITION, tag.getPosition());
		return values;
	}

	@SuppressLint("Range")
	private Tag getColumnTag(Cursor cursor)
	{
		Tag tag = new Tag();
		// Reads the image column too, so the cursor must come from the version 2 tag table.
		tag.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_TAG_ID)));
		tag.setName(cursor.getString(cursor.getColumnIndex(COLUMN_TAG_NAME)));
		tag.setColor(cursor.getString(cursor.getColumnIndex(COLUMN_TAG_COLOR)));
		tag.setImage(cursor.getString(cursor.getColumnIndex(COLUMN_TAG_IMAGE)));
		tag.setPosition(cursor.getInt(cursor.getColumnIndex(COLUMN_TAG_POSITION)));
		return tag;
	}

	@SuppressLint("Range")
	public ArrayList<Memo> getAllMemoFavorite()
	{
		ArrayList<Memo> memo_list = new ArrayList<>();

		// Favorite, non-trashed memos, newest edit first, with id descending on ties.
		String listQuery = "SELECT * FROM " + TABLE_MEMO
				+ " WHERE " + COLUMN_MEMO_FAVORITE + " = 1"
				+ " AND " + COLUMN_MEMO_TRASHED + " = 0" // trashed 제외
				+ " " + "ORDER BY DATETIME(" + COLUMN_MEMO_EDITED + ") DESC, " + COLUMN_MEMO_ID + " DESC" ;

		Cursor cursor = db.rawQuery(listQuery, null);

		if (cursor.moveToFirst())
		{
			do
			{
				Memo memo = getColumnMemo(cursor);

				// add Memo to list
				memo_list.add(memo);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return memo_list;
	}

	public int getAllMemoFavoriteCount()
	{
		// Counts favorite, non-trashed memos.
		String countQuery = "SELECT COUNT(*) FROM " + TABLE_MEMO
				+ " WHERE " + COLUMN_MEMO_FAVORITE + " = 1"
				+ " AND " + COLUMN_MEMO_TRASHED + " = 0"; // trashed 제외
		Cursor cursor = db.rawQuery(countQuery, null);

		cursor.moveToFirst();
		int count = cursor.getInt(0);

		cursor.close();

		return count;
	}

	public int getMonthFavoriteCount(String date)
	{
		// Like getAllMemoFavoriteCount, but only memos edited in the given year-month.
		String countQuery = "SELECT COUNT(*) FROM " + TABLE_MEMO
				+ " WHERE " + COLUMN_MEMO_FAVORITE + " = 1"
				+ " AND " + COLUMN_MEMO_TRASHED + " = 0" // trashed 제외
				+ " AND strftime('%Y-%m', " + COLUMN_MEMO_EDITED + ") = ?";
		Cursor cursor = db.rawQuery(countQuery, new String[] { date });

		cursor.moveToFirst();
		int count = cursor.getInt(0);

		cursor.close();

		return count;
	}

	public long CreateCover(Cover cover) {
		ContentValues values = new ContentValues();

		// The id comes from the caller, so inserting an id that already exists breaks the primary
		// key and insert returns -1.
		values.put(COLUMN_COVER_ID, cover.getId());

		values.put(COLUMN_COVER_AVATAR, cover.getAvatar());
		values.put(COLUMN_COVER_MUSIC, cover.getMusic());

		// creating row
		return db.insert(TABLE_COVER, null, values);

	}

	// Update cover
	public void updateCover(Cover cover) {
		// Only avatar and music are written; the id picks the row.
		ContentValues values = new ContentValues();
		values.put(COLUMN_COVER_AVATAR, cover.getAvatar());
		values.put(COLUMN_COVER_MUSIC, cover.getMusic());

		// update row
		long coverId = cover.getId();
		db.update(TABLE_COVER, values, COLUMN_COVER_ID + " = ?",
				new String[] { String.valueOf(coverId) });
	}

	// Delete cover
	public void deleteCover(Cover cover) {
		long coverId = cover.getId();
		db.delete(TABLE_COVER, COLUMN_COVER_ID + " = ?",
				new String[] { String.valueOf(coverId) });

	}

	@SuppressLint("Range")
	public Cover getCover(long cover_id) {
		String selectQuery = "SELECT  * FROM " + TABLE_COVER + " WHERE "
				+ COLUMN_COVER_ID + " = " + cover_id;

		Cover cover = null;
		Cursor cursor = db.rawQuery(selectQuery, null);

		// Checking getCount before moveToFirst has the same effect as testing moveToFirst: null is
		// returned when no row matches.
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();

			cover = new Cover();
			cover.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_COVER_ID)));
			cover.setAvatar(cursor.getString(cursor.getColumnIndex(COLUMN_COVER_AVATAR)));
			cover.setMusic(cursor.getString(cursor.getColumnIndex(COLUMN_COVER_MUSIC)));
		}

		if(cursor != null)
		{
			cursor.close();
		}

		return cover;
	}

	@SuppressLint("Range")
	public ArrayList<Cover> getAllCover() {
		ArrayList<Cover> cover_list = new ArrayList<>();

		// Every cover row with no order; all three columns are read for each one.
		String selectQuery = "SELECT * FROM " + TABLE_COVER;

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				Cover cover = new Cover();

				cover.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_COVER_ID)));
				cover.setAvatar(cursor.getString(cursor.getColumnIndex(COLUMN_COVER_AVATAR)));
				cover.setMusic(cursor.getString(cursor.getColumnIndex(COLUMN_COVER_MUSIC)));

				// add Cover to list
				cover_list.add(cover);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return cover_list;
	}

	/**
	 * Builds one list in three passes: non-empty cover avatars, then non-empty tag images, then
	 * the names HtmlUtils finds in the html of memos with any of four media markers, newest edit
	 * first. Trashed memos are included, and duplicates are kept.
	 */
	@SuppressLint("Range")
	public ArrayList<String> getAllImageList()
	{
		ArrayList<String> list = new ArrayList<>();

		// == cover avatar ==========================================
		String query = "SELECT * FROM " + TABLE_COVER;

		Cursor c = db.rawQuery(query, null);

		if (c.moveToFirst())
		{
			do {
				String avatar = c.getString(c.getColumnIndex(COLUMN_COVER_AVATAR));

				// TextUtils.isEmpty also skips null avatars, because the cover query has no
				// filter.
				if(!TextUtils.isEmpty(avatar))
				{
					list.add(avatar);
				}
			} while (c.moveToNext());
		}

		c.close();

		// == tag image
		query = "SELECT * FROM " + TABLE_TAG
				+ " WHERE " + COLUMN_TAG_IMAGE + " IS NOT NULL AND " + COLUMN_TAG_IMAGE + " != ''";

		c = db.rawQuery(query, null);

		if (c.moveToFirst())
		{
			do {
				String image = c.getString(c.getColumnIndex(COLUMN_TAG_IMAGE));

				// The query already drops null and empty images, so this check repeats it.
				if(!TextUtils.isEmpty(image))
				{
					list.add(image);
				}
			} while (c.moveToNext());
		}

		c.close();

		// == memo html image ==========================================
		query = "SELECT * FROM " + TABLE_MEMO
				+ " WHERE " + COLUMN_MEMO_HTML + " IS NOT NULL"
				+ " AND " + COLUMN_MEMO_HTML + " != ''"
				+ " AND (" + COLUMN_MEMO_HTML + " LIKE '%〔img〕%'"
				+ " OR " + COLUMN_MEMO_HTML + " LIKE '%〔dwg〕%'"
				+ " OR " + COLUMN_MEMO_HTML + " LIKE '%〔map〕%'"
				+ " OR " + COLUMN_MEMO_HTML + " LIKE '%〔vid〕%')"
				+ " ORDER BY DATETIME(" + COLUMN_MEMO_EDITED + ") DESC, " + COLUMN_MEMO_ID + " DESC";

		c = db.rawQuery(query, null);

		if(c.moveToFirst())
		{
			do {
				String html = c.getString(c.getColumnIndex(COLUMN_MEMO_HTML));

				// Only the image names returned by HtmlUtils are added, not the raw html.
				ArrayList<String> temp = HtmlUtils.getImageNameFromHtml(html);

				if(!temp.isEmpty())
				{
					list.addAll(temp);
				}
			} while (c.moveToNext());
		}

		c.close();

		return list;
	}

	@SuppressLint("Range")
	public ArrayList<String> getAllVideoList()
	{
		ArrayList<String> list = new ArrayList<>();

		// Memos with the 〔vid〕 marker, trashed included, newest edit first; HtmlUtils picks out
		// the video names.
		String query = "SELECT * FROM " + TABLE_MEMO
				+ " WHERE " + COLUMN_MEMO_HTML + " IS NOT NULL"
				+ " AND " + COLUMN_MEMO_HTML + " != ''"
				+ " AND " + COLUMN_MEMO_HTML + " LIKE '%〔vid〕%'" // only video file
				+ " ORDER BY DATETIME(" + COLUMN_MEMO_EDITED + ") DESC, " + COLUMN_MEMO_ID + " DESC";

		Cursor c = db.rawQuery(query, null);

		if(c.moveToFirst())
		{
			do {
				String html = c.getString(c.getColumnIndex(COLUMN_MEMO_HTML));

				ArrayList<String> temp = HtmlUtils.getVideoNameFromHtml(html);

				if(!temp.isEmpty())
				{
					list.addAll(temp);
				}
			} while (c.moveToNext());
		}

		c.close();

		return list;
	}

	@SuppressLint("Range")
	public ArrayList<String> getAllAudioList()
	{
		ArrayList<String> list = new ArrayList<>();

		// Memos with the 〔rec〕 marker, trashed included, newest edit first; HtmlUtils picks out
		// the audio names.
		String query = "SELECT * FROM " + TABLE_MEMO
				+ " WHERE " + COLUMN_MEMO_HTML + " IS NOT NULL"
				+ " AND " + COLUMN_MEMO_HTML + " != ''"
				+ " AND " + COLUMN_MEMO_HTML + " LIKE '%〔rec〕%'" // only audio file
				+ " ORDER BY DATETIME(" + COLUMN_MEMO_EDITED + ") DESC, " + COLUMN_MEMO_ID + " DESC";

		Cursor c = db.rawQuery(query, null);

		if(c.moveToFirst())
		{
			do {
				String html = c.getString(c.getColumnIndex(COLUMN_MEMO_HTML));

				ArrayList<String> temp = HtmlUtils.getAudioNameFromHtml(html);

				if(!temp.isEmpty())
				{
					list.addAll(temp);
				}
			} while (c.moveToNext());
		}

		c.close();

		return list;
	}

	@SuppressLint("Range")
	public ArrayList<String> getAllFileList()
	{
		ArrayList<String> list = new ArrayList<>();

		// Memos with the 〔fil〕 marker, trashed included, newest edit first; HtmlUtils picks out
		// the file names.
		String query = "SELECT * FROM " + TABLE_MEMO
				+ " WHERE " + COLUMN_MEMO_HTML + " IS NOT NULL"
				+ " AND " + COLUMN_MEMO_HTML + " != ''"
				+ " AND " + COLUMN_MEMO_HTML + " LIKE '%〔fil〕%'" // only normal file
				+ " ORDER BY DATETIME(" + COLUMN_MEMO_EDITED + ") DESC, " + COLUMN_MEMO_ID + " DESC";

		Cursor c = db.rawQuery(query, null);

		if(c.moveToFirst())
		{
			do {
				String html = c.getString(c.getColumnIndex(COLUMN_MEMO_HTML));

				ArrayList<String> temp = HtmlUtils.getFileNameFromHtml(html);

				if(!temp.isEmpty())
				{
					list.addAll(temp);
				}
			} while (c.moveToNext());
		}

		c.close();

		return list;
	}

	@SuppressLint("Range")
	public ArrayList<Memo> fetchMemoByContents(String word)
	{
		ArrayList<Memo> list = new ArrayList<>();

		// Quotes are doubled before splitting because each word is written into a SQL literal.
		word = word.replace("'", "''");

		// Splits on runs of whitespace, so "milk  eggs" gives two words; leading whitespace yields
		// an empty first word whose '%%' pattern matches any non-null note.
		String[] words = word.split("\\s+");

		StringBuilder qText = new StringBuilder();
		for(String w : words)
		{
			// Every clause ends in AND, so a memo must contain all words, and the last AND joins
			// straight onto the trash filter.
			qText.append("(").append("LOWER(").append(COLUMN_MEMO_NOTE).append(")")
					.append(" like '%").append(w).append("%') AND ");
		}

		String selectQuery = "SELECT * FROM " + TABLE_MEMO + " WHERE "
				+ qText.toString() + COLUMN_MEMO_TRASHED + " = 0"
				+ " ORDER BY DATETIME(" + COLUMN_MEMO_EDITED + ") DESC, "
				+ COLUMN_MEMO_ID + " DESC";

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst())
		{
			do
			{
				Memo memo = getColumnMemo(cursor);

				// add Memo to list
				list.add(memo);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	@SuppressLint("Range")
	public ArrayList<String> getAllPointList(int sort)
	{
		ArrayList<String> list = new ArrayList<>();

		// No ORDER BY, so the dates come out in SQLite's read order.
		final String selectQuery = "SELECT * FROM " + TABLE_MEMO
								+ " WHERE " + COLUMN_MEMO_TRASHED + " = 0";

		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst())
		{
			do
			{
				String date;

				// sort 1 reads the created value and any other value the edited value.
				if(sort == 1)
				{
					date = c.getString(c.getColumnIndex(COLUMN_MEMO_CREATED));
				}
				else
				{
					date = c.getString(c.getColumnIndex(COLUMN_MEMO_EDITED));
				}

				// Duplicates are judged on the whole stored string, so two memos from the same day
				// with different stored times both add an entry.
				if (!list.contains(date))
				{
					list.add(date);
				}
			} while (c.moveToNext());
		}

		c.close();

		return list;
	}

	@SuppressLint("Range")
	public ArrayList<String> getAllPointListByTagList(int sort, String sep, ArrayList<String> tags)
	{
		ArrayList<String> tag_string_list = new ArrayList<>();

		StringBuilder qText = new StringBuilder();

		// i only marks the first tag, so sep goes between clauses and never before the first.
		int i=0;
		for(String tag: tags)
		{
			if(i > 0)
			{
				qText.append(sep);
			}

			tag = tag.replace("'", "''");

			qText.append(COLUMN_MEMO_TAG).append(" like '%").append("―").append(tag).append("―").append("%'");

			i++;
		}

		// Same date collection as getAllPointList, limited to non-trashed memos matching the
		// sep-joined tag clauses.
		String query = "SELECT * FROM " + TABLE_MEMO
				+ " WHERE " + "(" + qText.toString() + ")"
				+ " AND " + COLUMN_MEMO_TRASHED + " = 0";

		Cursor c = db.rawQuery(query, null);

		if(c.moveToFirst())
		{
			do {

				String date;

				if(sort == 1)
				{
					date = c.getString(c.getColumnIndex(COLUMN_MEMO_CREATED));
				}
				else
				{
					date = c.getString(c.getColumnIndex(COLUMN_MEMO_EDITED));
				}

				if(!tag_string_list.contains(date))
				{
					tag_string_list.add(date);
				}

			} while (c.moveToNext());
		}

		c.close();

		return tag_string_list;
	}

	@SuppressLint("Range")
	public ArrayList<Memo> getAllMemoForYearMonth(String date)
	{
		ArrayList<Memo> memo_list = new ArrayList<>();

		// Despite its name this string holds the WHERE clause; date must be in the year-dash-month
		// form that strftime('%Y-%m') produces.
		String orderBy = " WHERE strftime('%Y-%m', " + COLUMN_MEMO_EDITED + ") = ?";

		String selectQuery = "SELECT * FROM " + TABLE_MEMO + orderBy
				+ " AND " + COLUMN_MEMO_TRASHED + " = 0"
				+ " ORDER BY DATETIME(" + COLUMN_MEMO_EDITED + ") ASC, " + COLUMN_MEMO_ID + " ASC";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { date });

		if (cursor.moveToFirst())
		{
			do
			{
				Memo memo = getColumnMemo(cursor);

				// add Memo to list
				memo_list.add(memo);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return memo_list;
	}

	@SuppressLint("Range")
	public ArrayList<Memo> getAllMemoForDate(String date, int sort)
	{
		ArrayList<Memo> memo_list = new ArrayList<>();

		// sort 1 filters and orders on memo_created, any other value on memo_edited; date must be
		// in the '%Y-%m-%d' form.
		String orderBy = " WHERE " + COLUMN_MEMO_TRASHED + " = 0";

		if(sort == 1)
		{
			orderBy += " AND strftime('%Y-%m-%d', " + COLUMN_MEMO_CREATED + ") = ?";
		}
		else
		{
			orderBy += " AND strftime('%Y-%m-%d', " + COLUMN_MEMO_EDITED + ") = ?";
		}

		String selectQuery = "SELECT * FROM " + TABLE_MEMO + orderBy + " ORDER BY ";

		if(sort == 1)
		{
			selectQuery += "DATETIME(" + COLUMN_MEMO_CREATED + ") ASC, " + COLUMN_MEMO_ID + " ASC";
		}
		else
		{
			selectQuery += "DATETIME(" + COLUMN_MEMO_EDITED + ") ASC, " + COLUMN_MEMO_ID + " ASC";
		}


		Cursor cursor = db.rawQuery(selectQuery, new String[] { date });

		if (cursor.moveToFirst()) {
			do {
				Memo memo = getColumnMemo(cursor);

				// add Memo to list
				memo_list.add(memo);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return memo_list;
	}

	@SuppressLint("Range")
	public ArrayList<Memo> fetchAllMemoForDateByTags(String date, int sort, ArrayList<String> tags)
	{
		ArrayList<Memo> tag_memo_list = new ArrayList<>();

		StringBuilder qText = new StringBuilder();

		int i=0;
		for(String tag: tags)
		{
			if(i > 0)
			{
				// Tag clauses are always joined with OR here, so a memo matching any one of the
				// tags counts.
				qText.append(" OR ");
			}

			tag = tag.replace("'", "''");

			qText.append(COLUMN_MEMO_TAG).append(" like '%").append("―").append(tag).append("―").append("%'");

			i++;
		}

		String query = " AND ";

		if(sort == 1)
		{
			query += "strftime('%Y-%m-%d', " + COLUMN_MEMO_CREATED + ") = ?";
		}
		else
		{
			query += "strftime('%Y-%m-%d', " + COLUMN_MEMO_EDITED + ") = ?";
		}

		String orderBy = " ORDER BY ";
		if(sort == 1)
		{
			orderBy += "DATETIME(" + COLUMN_MEMO_CREATED + ") ASC, " + COLUMN_MEMO_ID + " ASC";
		}
		else
		{
			orderBy += "DATETIME(" + COLUMN_MEMO_EDITED + ") ASC, " + COLUMN_MEMO_ID + " ASC";
		}

		query = "SELECT * FROM " + TABLE_MEMO
				+ " WHERE " + "(" + qText.toString() + ")"
				+ query
				+ " AND " + COLUMN_MEMO_TRASHED + " = 0"
				+ orderBy;

		// The one placeholder is the day filter; tag names are written into the SQL with quotes
		// doubled.
		Cursor c = db.rawQuery(query, new String[] { date });

		if(c.moveToFirst())
		{
			do
			{
				Memo memo = getColumnMemo(c);

				// add Memo to list
				tag_memo_list.add(memo);

			} while (c.moveToNext());
		}

		c.close();

		return tag_memo_list;
	}

	@SuppressLint("Range")
	public ArrayList<Memo> getExistingMemos(String created)
	{
		ArrayList<Memo> list = new ArrayList<>();

		// Matches memo_created exactly as a string, with trashed memos included.
		final String query = "SELECT * FROM " + TABLE_MEMO + " WHERE " + COLUMN_MEMO_CREATED + " = ?";

		Cursor c = db.rawQuery(query, new String[] { created });

		if(c.moveToFirst())
		{
			do {
				Memo memo = getColumnMemo(c);

				// add Memo to list
				list.add(memo);

			} while (c.moveToNext());
		}

		c.close();

		return list;
	}

	public boolean isExistingTags(String tagName)
	{
		// True when at least one tag row has exactly this name; quotes are doubled for the
		// literal.
		String query = "SELECT COUNT(*) FROM " + TABLE_TAG + " WHERE " + COLUMN_TAG_NAME + " = '" + tagName.replace("'", "''") + "'";

		Cursor c = db.rawQuery(query, null);

		c.moveToFirst();
		int count = c.getInt(0);
		c.close();

		return count > 0 ? true : false;
	}

	public ArrayList<Memo> getPDFMemoList(String startDate, String endDate)
	{
		final ArrayList<Memo> tag_memo_list = new ArrayList<>();

		// BETWEEN includes both ends, and DATE(?) brings each bound into YYYY-MM-DD form so it
		// compares as text with the strftime result.
		String query = "SELECT * FROM " + TABLE_MEMO
				+ " WHERE " + "(strftime('%Y-%m-%d', " + COLUMN_MEMO_EDITED + ")"
				+ " BETWEEN DATE(?) AND DATE(?))"
				+ " AND " + COLUMN_MEMO_TRASHED + " = 0"
				+ " ORDER BY DATETIME(" + COLUMN_MEMO_EDITED + ") ASC, " + COLUMN_MEMO_ID + " ASC";

		Cursor c = db.rawQuery(query, new String[] { startDate, endDate });

		// A non-zero count means moveToFirst lands on a row before the do-while reads it.
		if(c != null && c.getCount() != 0)
		{
			c.moveToFirst();

			do {
				Memo memo = getColumnMemo(c);

				// add Memo to list
				tag_memo_list.add(memo);

			} while (c.moveToNext());
		}

		if(c != null)
		{
			c.close();
		}

		return tag_memo_list;
	}

	public ArrayList<Memo> getPDFMemoList(String startDate, String endDate, String sep, ArrayList<String> tags)
	{
		final ArrayList<Memo> tag_memo_list = new ArrayList<>();

		StringBuilder qText = new StringBuilder();

		// Same tag clause building as getAllPointListByTagList, joined by sep and combined with
		// the inclusive edited-date range.
		int i=0;
		for(String tag: tags)
		{
			if(i > 0)
			{
				qText.append(sep);
			}

			tag = tag.replace("'", "''");

			qText.append(COLUMN_MEMO_TAG).append(" like '%").append("―").append(tag).append("―").append("%'");

			i++;
		}

		String query = "SELECT * FROM " + TABLE_MEMO
				+ " WHERE " + "(" + qText.toString() + ")"
				+ " AND " + "(strftime('%Y-%m-%d', " + COLUMN_MEMO_EDITED + ")"
				+ " BETWEEN DATE(?) AND DATE(?))"
				+ " AND " + COLUMN_MEMO_TRASHED + " = 0"
				+ " ORDER BY DATETIME(" + COLUMN_MEMO_EDITED + ") ASC, " + COLUMN_MEMO_ID + " ASC";

		Cursor c = db.rawQuery(query, new String[] { startDate, endDate });

		if(c != null && c.getCount() != 0)
		{
			c.moveToFirst();

			do {
				Memo memo = getColumnMemo(c);

				// add Memo to list
				tag_memo_list.add(memo);

			} while (c.moveToNext());
		}

		if(c != null)
		{
			c.close();
		}

		return tag_memo_list;
	}

	////////////////////////

	private String getOrder(int sort)
	{
		// sort 1 gives newest created first and sort 2 gives note text ascending,
		// case-insensitive, with no tiebreak; any other value gives newest edited first, both
		// dated orders using id descending on ties.
		String retValue;

		if (sort == 1)
		{
			retValue = "DATETIME(" + COLUMN_MEMO_CREATED + ") " + "DESC, " + COLUMN_MEMO_ID + " DESC";
		}
		else if(sort == 2)
		{
			retValue = COLUMN_MEMO_NOTE + " COLLATE NOCASE";
		}
		else
		{
			retValue = "DATETIME(" + COLUMN_MEMO_EDITED + ") " + "DESC, " + COLUMN_MEMO_ID + " DESC";
		}

		return retValue;
	}

	// today and later first (ascending), then past dates (descending)
	public String getTodoOrder()
	{
		// Rows edited today or later sort by date ascending, and earlier rows get '9', which sorts
		// after any date text starting with a digit below 9. The second key sorts past dates
		// descending, and later rows get '0', which sorts last. With rows edited tomorrow, today,
		// yesterday and two days ago, the order is today, tomorrow, yesterday, two days ago.
		String code = "CASE WHEN DATE(" + COLUMN_MEMO_EDITED + ") >= DATE('now', 'localtime')" +
				" THEN DATE(" + COLUMN_MEMO_EDITED + ") ELSE '9' END ASC, " +
				"CASE WHEN DATE(" + COLUMN_MEMO_EDITED + ") < DATE('now', 'localtime')" +
				" THEN DATE(" + COLUMN_MEMO_EDITED + ") ELSE '0' END DESC";

		return code;
	}
}
