/*
 * Opens and upgrades the app's SQLite database, kept as one process-wide helper and writable
 * handle in static fields. getInstance creates both on its first call. getDatabase goes through
 * ensureOpen, so a handle closed by closeDatabase is reopened on the next request. On a fresh
 * install onCreate builds every table through TableCreator and then seeds YAC_KIND. On a version
 * bump onUpgrade applies each step whose threshold the old version is below, adding a column only
 * after hasColumn reports it absent.
 */
package constant.milk.periodapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PeriodDatabase extends SQLiteOpenHelper {
    /**
     * Shared by all callers; set by the first getInstance or ensureOpen call and never cleared.
     */
    private static PeriodDatabase instance;
    /**
     * The writable handle that getDatabase returns; closeDatabase sets it to null so ensureOpen
     * knows to open it again.
     */
    private static SQLiteDatabase database;

    private PeriodDatabase(Context context) {
        // Version 12 is the target that onUpgrade's thresholds are measured against; a stored
        // version of 12 or more runs none of its steps.
        super(context, "PeriodApp.db", null, 12);
    }

    public static PeriodDatabase getInstance(Context context) {
        // Only the first call creates the helper and opens the database; later calls ignore their
        // context and return the same object.
        if (instance == null) {
            instance = new PeriodDatabase(context);
            database = instance.getWritableDatabase();
        }
        return instance;

    }

    /**
     * Takes the column names from the cursor metadata of a full-table SELECT and never reads the
     * rows; the match uses String.equals, so case must agree exactly.
     */
    public boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        String query = "SELECT * FROM " + tableName;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor == null) {
            return false;
        }
        boolean found = false;
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            if (name.equals(columnName)) {
                found = true;
                break;
            }
        }
        cursor.close();
        return found;
    }

    /**
     * Reopens in two cases: the handle was nulled by closeDatabase, or it still exists but has
     * been closed.
     */
    public void ensureOpen(Context context) {
        if (instance == null)
            instance = new PeriodDatabase(context);
        if (database == null) {
            database = getWritableDatabase();
        }
        if (!database.isOpen())
            database = instance.getWritableDatabase();
    }

    public void insertDefaultYacKinds(SQLiteDatabase db) {
        // Clears YAC_KIND first, so repeated calls leave the twelve default names without
        // duplicates, and any other rows in the table are removed as well.
        db.delete("YAC_KIND", null, null);
        ContentValues values = new ContentValues();
        values.put("name", "경구피임약");
        db.insert("YAC_KIND", null, values);
        // Clearing between inserts keeps each row down to the single name column.
        values.clear();
        values.put("name", "사후피임약");
        db.insert("YAC_KIND", null, values);
        values.clear();
        values.put("name", "종합비타민");
        db.insert("YAC_KIND", null, values);
        values.clear();
        values.put("name", "멀티비타민");
        db.insert("YAC_KIND", null, values);
        values.clear();
        values.put("name", "엽산");
        db.insert("YAC_KIND", null, values);
        values.clear();
        values.put("name", "오메가3");
        db.insert("YAC_KIND", null, values);
        values.clear();
        values.put("name", "철분제");
        db.insert("YAC_KIND", null, values);
        values.clear();
        values.put("name", "유산균");
        db.insert("YAC_KIND", null, values);
        values.clear();
        values.put("name", "위장약");
        db.insert("YAC_KIND", null, values);
        values.clear();
        values.put("name", "두통약");
        db.insert("YAC_KIND", null, values);
        values.clear();
        values.put("name", "다이어트약");
        db.insert("YAC_KIND", null, values);
        values.clear();
        values.put("name", "피부과약");
        db.insert("YAC_KIND", null, values);
    }

    /**
     * Creates ten tables in a fixed order through TableCreator; onUpgrade also calls it at its
     * below-7, below-8 and below-11 steps.
     */
    public void createTables(SQLiteDatabase db) {
        TableCreator creator = new TableCreator(db);
        creator.createPeriodDateTable();
        creator.createStickerTable();
        creator.createBabyDateTable();
        creator.createYacKindTable();
        creator.createPhotoTable();
        creator.createAlarmTable();
        creator.createPeriodAmountTable();
        creator.createYacTable();
        creator.createMemoTable();
        creator.createSexDateTable();
    }

    /**
     * Only the handle is closed; the helper instance stays, so a later getDatabase reopens the
     * database through ensureOpen.
     */
    public void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The tables must exist before the YAC_KIND seed rows can be inserted.
        createTables(sqLiteDatabase);
        insertDefaultYacKinds(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // i is the stored version and i1 the new one; each block runs when the stored version is
        // below its threshold, so blocks stack. Example: upgrading from 7 to 12 skips the below-5
        // and below-7 blocks and runs the below-8, below-9, below-11 and below-12 ones in that
        // order.
        if (i < i1 && i < 5) {
            if (!hasColumn(sqLiteDatabase, "SEX_DATE", "type")) {
                // If the ALTER throws, the exception is caught and endTransaction rolls the change
                // back, because setTransactionSuccessful was never reached; the upgrade then
                // continues with the next step.
                try {
                    sqLiteDatabase.beginTransaction();
                    String sql = "ALTER TABLE SEX_DATE ADD COLUMN type integer NOT NULL DEFAULT 0";
                    sqLiteDatabase.execSQL(sql);
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            }
        }

        if (i < i1 && i < 7) {
            createTables(sqLiteDatabase);
        }
        if (i < i1 && i < 8) {
            createTables(sqLiteDatabase);

            // Existing YAC rows take the column defaults: count 1 and an empty name.
            if (!hasColumn(sqLiteDatabase, "YAC", "count")) {
                try {
                    sqLiteDatabase.beginTransaction();
                    String sql = "ALTER TABLE YAC ADD COLUMN count integer NOT NULL DEFAULT 1";
                    sqLiteDatabase.execSQL(sql);
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            }
            if (!hasColumn(sqLiteDatabase, "YAC", "name")) {
                try {
                    sqLiteDatabase.beginTransaction();
                    String sql = "ALTER TABLE YAC ADD COLUMN name text NOT NULL DEFAULT ''";
                    sqLiteDatabase.execSQL(sql);
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            }
        }
        if (i < i1 && i < 9) {
            // Existing YAC rows get -1 for both hour and minute from the defaults.
            if (!hasColumn(sqLiteDatabase, "YAC", "hour")) {
                try {
                    sqLiteDatabase.beginTransaction();
                    String sql = "ALTER TABLE YAC ADD COLUMN hour integer NOT NULL DEFAULT -1";
                    sqLiteDatabase.execSQL(sql);
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            }
            if (!hasColumn(sqLiteDatabase, "YAC", "minute")) {
                try {
                    sqLiteDatabase.beginTransaction();
                    String sql = "ALTER TABLE YAC ADD COLUMN minute integer NOT NULL DEFAULT -1";
                    sqLiteDatabase.execSQL(sql);
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            }
        }
        if (i < i1 && i < 11) {
            createTables(sqLiteDatabase);
        }
        if (i < i1 && i < 12) {
            // Here the column check runs inside the transaction, so the check and the ALTER commit
            // or roll back together.
            try {
                sqLiteDatabase.beginTransaction();
                if (!hasColumn(sqLiteDatabase, "PHOTO", "choice")) {
                    String sql = "ALTER TABLE PHOTO ADD COLUMN choice integer NOT NULL DEFAULT -1";
                    sqLiteDatabase.execSQL(sql);
                }
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                sqLiteDatabase.endTransaction();
            }

        }
    }

    /**
     * Calls ensureOpen each time, so callers get an open handle even after closeDatabase has run.
     */
    public SQLiteDatabase getDatabase(Context context) {
        this.ensureOpen(context);
        return database;
    }
}
