/*
 * Stand-in for ActiveAndroid's From (the ORM is served by no registry): the table, where clause
 * (its arguments bound as parameters) and order of a Select or Delete, run on the app's database.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {

	private final Class<? extends Model> type;
	private final boolean delete;
	private String where;
	private String[] arguments;
	private String orderBy;

	From(Class<? extends Model> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	public From where(String clause, Object... args) {
		where = clause;
		arguments = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			arguments[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
		}
		return this;
	}

	public From orderBy(String order) {
		orderBy = order;
		return this;
	}

	/**
	 * The rows found, or null after a Delete.
	 */
	public <T extends Model> List<T> execute() {
		return query(null);
	}

	public <T extends Model> T executeSingle() {
		List<T> rows = query("1");
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	@SuppressWarnings("unchecked")
	private <T extends Model> List<T> query(String limit) {
		SQLiteDatabase database = ActiveAndroid.getDatabase();
		String table = Model.tableName(type);
		if (delete) {
			database.delete(table, where, arguments);
			return null;
		}
		List<T> rows = new ArrayList<T>();
		Cursor cursor = database.query(table, null, where, arguments, null, null, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				rows.add((T) Model.load(type, cursor));
			}
		} finally {
			cursor.close();
		}
		return rows;
	}
}
