package constant.milk.periodapp;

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
            field.set(null, null);
        }
    }
}
