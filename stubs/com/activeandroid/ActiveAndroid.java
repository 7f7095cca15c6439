/*
 * Stand-in for ActiveAndroid (the ORM is served by no registry): opens the SQLite database named by
 * the AA_DB_NAME meta-data, creates the tables of the models listed in AA_MODELS, and wraps the
 * database's transactions.
 */
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.lang.reflect.Field;

public final class ActiveAndroid {

	private static SQLiteDatabase database;

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			database = context.openOrCreateDatabase(meta.getString("AA_DB_NAME"), Context.MODE_PRIVATE, null);
			for (String name : meta.getString("AA_MODELS").split(",")) {
				Class<?> type = Class.forName(name.trim());
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + Model.tableName(type)
						+ " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
				for (Field field : Model.columns(type)) {
					sql.append(", ").append(Model.columnName(field)).append(field.getType() == String.class ? " TEXT" : " INTEGER");
				}
				database.execSQL(sql.append(")").toString());
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static SQLiteDatabase getDatabase() {
		return database;
	}

	public static void beginTransaction() {
		database.beginTransaction();
	}

	public static void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public static void endTransaction() {
		database.endTransaction();
	}
}
