/*
 * Opens or creates a SQLite file in the app's database directory and reads its whitelist table
 * into WhitelistEntry objects. Each row holds a package name and an integer description id. The
 * constructor creates the table if it is absent. If opening fails, the error is printed and
 * database stays null, and getWhitelist then returns an empty list. The connection is closed only
 * in finalize.
 */
package me.pridaria.smartcleaner.mini.ui.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WhitelistDatabase {
	private final String dbName = "uesrwhitelistdb";
	private final String tableName = "userwhitelist";

	private final String packageColumn = "packagename";
	private final String descriptionColumn = "description";

	private Context context;
	private SQLiteDatabase database = null;
	private File databaseFile;


	public WhitelistDatabase(Context context) {
		this.context = context;
		databaseFile = context.getDatabasePath(dbName);
		try {
			database = SQLiteDatabase.openOrCreateDatabase(databaseFile.getAbsolutePath(), null);
			database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + packageColumn +
					" varchar(100) not null, " + descriptionColumn + " int not null " + ")");
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	public List<WhitelistEntry> getWhitelist() {
		List<WhitelistEntry> entries = new ArrayList<WhitelistEntry>();

		try {
			if (database != null) {
				Cursor cursor = database.rawQuery("select * from " + tableName, null);

				if (cursor != null) {
					while (cursor.moveToNext()) {
						// Columns are looked up by name, so the reads do not depend on the column
						// order that select * returns.
						String packageName = cursor.getString(cursor.getColumnIndex(packageColumn));
						int descriptionId = cursor.getInt(cursor.getColumnIndex(descriptionColumn));
						entries.add(new WhitelistEntry(packageName, descriptionId));
					}

					cursor.close();
				}
			}
		} catch (SQLiteException e) {
			// On a query error, the error is printed and the entries read so far are still
			// returned.
			e.printStackTrace();
		}
		return entries;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			database.close();
		} finally {
			super.finalize();
		}
	}
}
