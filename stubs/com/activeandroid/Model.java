/*
 * Stand-in for ActiveAndroid's Model (the ORM is served by no registry): a row of the table named
 * by @Table, whose @Column fields (int, long, boolean or String) are saved and loaded by reflection.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {

	private Long id = null;

	public final Long getId() {
		return id;
	}

	public final void save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(getClass())) {
				Object value = field.get(this);
				if (value instanceof Boolean) {
					value = (Boolean) value ? 1 : 0;
				}
				values.put(columnName(field), value == null ? null : value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		String table = tableName(getClass());
		if (id == null) {
			id = ActiveAndroid.getDatabase().insert(table, null, values);
		} else {
			ActiveAndroid.getDatabase().update(table, values, "Id=?", new String[] { id.toString() });
		}
	}

	public static <T extends Model> T load(Class<T> type, Cursor cursor) {
		try {
			java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			T model = constructor.newInstance();
			((Model) model).id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
			for (Field field : columns(type)) {
				int index = cursor.getColumnIndexOrThrow(columnName(field));
				Class<?> kind = field.getType();
				if (kind == String.class) {
					field.set(model, cursor.getString(index));
				} else if (kind == boolean.class) {
					field.setBoolean(model, cursor.getInt(index) != 0);
				} else if (kind == long.class) {
					field.setLong(model, cursor.getLong(index));
				} else {
					// Every field type other than String, boolean and long is read with setInt.
					// This widens into float or double fields but throws for boxed fields such as
					// Long or Integer, whereas ActiveAndroid itself maps many more column types.
					field.setInt(model, cursor.getInt(index));
				}
			}
			return model;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String tableName(Class<?> type) {
		return type.getAnnotation(Table.class).name();
	}

	static String columnName(Field field) {
		return field.getAnnotation(Column.class).name();
	}

	static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}
}
