/*
 * Stores news items in one SQLite table keyed by id. Every public select overload routes into one
 * private query builder that picks a single filter: starred rows, one category on a given post
 * date, or one id. Results come back ordered by category and then id. insert skips ids already
 * present, and clearDatabase removes only unstarred rows.
 */
package alneRix.android.my730HK.object;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "AlneRix.android.myAM730";
	private static final String ENTRY_TABLE_NAME = "myAM730Items";
	private static final int DATABASE_VERSION = 3;

	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
			+ ENTRY_TABLE_NAME + " (id integer primary key, categoryId integer, "
			+ "postdate text, title text, content text, starred integer, thumb text, link text);";

	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases older than version 3 gain the link and thumb columns and lose their unstarred
		// rows; any SQL exception is printed and swallowed, so the upgrade completes either way.
		if (oldVersion < 3) {
			try {
				db.execSQL("ALTER TABLE " + ENTRY_TABLE_NAME + " ADD COLUMN link TEXT DEFAULT null");
				db.execSQL("ALTER TABLE " + ENTRY_TABLE_NAME + " ADD COLUMN thumb TEXT DEFAULT null");
				db.execSQL("DELETE FROM " + ENTRY_TABLE_NAME + " WHERE starred = 0");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void clearDatabase() {
		delete("starred=0");
	}

	public boolean insert(Am730NewsItem item) {
		// The existing-id check makes a duplicate a no-op; false tells the caller nothing was
		// written.
		if (select(item.getId()).length > 0) {
			return false;
		} else {
			SQLiteDatabase db = this.getReadableDatabase();
			db.insert(ENTRY_TABLE_NAME, null, item.getContentValues());
			return true;
		}
	}

	public void updateItem(Am730NewsItem item) {
		// Every column of the matching row is overwritten from the item, matched by id only.
		String whereClause = "id=?";
		String[] whereArgs = new String[] { String.valueOf(item.getId()) };

		SQLiteDatabase db = this.getReadableDatabase();
		db.update(ENTRY_TABLE_NAME, item.getContentValues(), whereClause,
				whereArgs);
	}

	public Am730NewsItem[] selectStarredOnly() {
		// An id of -1 and a null category leave only the starred filter in effect.
		return select(-1, null, null, true);
	}

	public Am730NewsItem[] select(int categoryId, String lastPostDate) {
		// The category id is passed as text and written straight into the "in (...)" clause, while
		// the post date is bound as an argument.
		return select(-1, String.valueOf(categoryId), lastPostDate, false);
	}

	public Am730NewsItem[] select(int newsid) {
		return select(newsid, null, null, false);
	}

	private Am730NewsItem[] select(int id, String categoryId,
			String lastPostDate, boolean starredOnly) {

		String table = ENTRY_TABLE_NAME;

		String[] columns = { "id", "categoryId", "postdate", "title",
				"content", "starred", "thumb", "link"};

		String selection = null;
		String[] selectionArgs = null;

		// Filters are tried in order: starred, then category, then a positive id; with none of
		// them the query has no filter, so select(0) returns every row.
		if (starredOnly) {
			selection = "starred=1";
		} else if (categoryId != null) {
			selection = String.format("categoryId in (%s)", categoryId);

			// a category listing needs a post date to filter on
			if (lastPostDate == null) {
				// A category query without a post date returns an empty array without touching the
				// database.
				return new Am730NewsItem[0];
			} else {
				selection += " and postdate=?";
				selectionArgs = new String[] { lastPostDate };
			}
		} else if (id > 0) {
			selection = "id=?";
			selectionArgs = new String[] { String.valueOf(id) };
		}
		String groupBy = null;
		String having = null;
		String orderBy = "categoryId, id";
		// Single-id lookups are capped at one row.
		String limit = (id > 0) ? "1" : null;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit);
		c.moveToFirst();

		// Columns are read as strings in the order of the columns array, which matches the
		// constructor's parameter order; the integer columns are parsed back with parseInt.
		Am730NewsItem[] newsItems = new Am730NewsItem[c.getCount()];
		for (int i = 0; i < c.getCount(); i++) {
			newsItems[i] = new Am730NewsItem(Integer.parseInt(c.getString(0)),
					Integer.parseInt(c.getString(1)), c.getString(2),
					c.getString(3), c.getString(4), Integer.parseInt(c
							.getString(5)), c.getString(6), c.getString(7));
			c.moveToNext();
		}
		c.close();
		return newsItems;
	}

	/**
	 * Returns one entry per distinct category id that has unstarred rows, not a count per
	 * category; for example, unstarred rows in categories 1, 1 and 3 give the ids 1 and 3.
	 */
	public int[] countCategory() {
		String table = ENTRY_TABLE_NAME;
		String[] columns = { "categoryId" };
		String selection = "starred=0";
		String[] selectionArgs = null;
		String groupBy = "categoryId";
		String having = null;
		String orderBy = null;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy);
		c.moveToFirst();

		int[] categoryLoaded = new int[c.getCount()];
		for (int i = 0; i < c.getCount(); i++) {
			categoryLoaded[i] = Integer.parseInt(c.getString(0));
			c.moveToNext();
		}
		c.close();

		return categoryLoaded;
	}

	/**
	 * The condition is a raw SQL where clause with no bound arguments; a null condition deletes
	 * every row.
	 */
	public void delete(String condition) {
		String table = ENTRY_TABLE_NAME;
		String whereClause = condition;
		String[] whereArgs = null;

		SQLiteDatabase db = this.getReadableDatabase();
		db.delete(table, whereClause, whereArgs);
	}
}
