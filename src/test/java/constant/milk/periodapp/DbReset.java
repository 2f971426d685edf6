/*
 * Closes and clears PeriodDatabase's private static fields instance and database by reflection, so
 * the next use opens a database in the current test's folder.
 */
package constant.milk.periodapp;

import android.database.sqlite.SQLiteDatabase;

import constant.milk.periodapp.dao.PeriodDatabase;

import java.lang.reflect.Field;

/** Robolectric gives each test a new data folder; the app's static database handle must go with it. */
public final class DbReset {
    private DbReset() {
    }

    public static void reset() throws Exception {
        for (String name : new String[]{"instance", "database"}) {
            Field field = PeriodDatabase.class.getDeclaredField(name);
            field.setAccessible(true);
            // Only a value that is an SQLiteDatabase is closed; any other value is just set to
            // null.
            if (field.get(null) instanceof SQLiteDatabase) {
                ((SQLiteDatabase) field.get(null)).close();
            }
            field.set(null, null);
        }
    }
}
