/*
 * Stand-in for ActiveAndroid's Select (the ORM is served by no registry): starts a query of a
 * model's rows.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

	public From from(Class<? extends Model> table) {
		return new From(table, false);
	}
}
