/*
 * Wraps one SQLiteDatabase taken from PeriodDatabase and exposes insert, update, delete, raw query
 * and transaction calls over it. Most methods first call ensureOpen, so callers need no separate
 * open step. Map-based writes turn String pairs into ContentValues through toContentValues.
 * Transactions follow Android's order: beginTransaction, then the work, then
 * setTransactionSuccessful, then endTransaction, which rolls back unless setTransactionSuccessful
 * came first.
 */
package constant.milk.periodapp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DatabaseManager {

    private PeriodDatabase dbHelper;
    private SQLiteDatabase database;
    private Context context;

    /**
     * Opens at once, so database is already set before seedYacKinds runs, which does not call
     * ensureOpen itself.
     */
    public DatabaseManager(Context ctx) {
        this.context = ctx;
        ensureOpen();
    }

    public void beginTransaction() {
        ensureOpen();
        database.beginTransaction();
    }


    public void createTables() {
        ensureOpen();

        dbHelper.createTables(database);
    }

    public void deleteRows(String table, String where, String[] args) {
        ensureOpen();
        database.delete(table, where, args);
    }


    /**
     * A null where clause deletes every row, but the ten tables stay and AUTOINCREMENT ids keep
     * counting up. Each delete commits on its own unless the caller wraps this call in a
     * transaction.
     */
    public void clearAllTables() {
        ensureOpen();

        deleteRows("PERIOD_DATE", null, null);
        deleteRows("SEX_DATE", null, null);
        deleteRows("MEMO", null, null);
        deleteRows("YAC", null, null);
        deleteRows("PHOTO", null, null);
        deleteRows("ALARM", null, null);
        deleteRows("BABY_DATE", null, null);
        deleteRows("YAC_KIND", null, null);
        deleteRows("PERIOD_AMOUNT", null, null);
        deleteRows("STICKER", null, null);

    }

    public void endTransaction() {
        ensureOpen();
        database.endTransaction();
    }


    public String getDatabasePath() {
        ensureOpen();
        return database.getPath();
    }

    public ContentValues toContentValues(HashMap<String, String> mappedValues) {
        Iterator<Map.Entry<String, String>> itr = mappedValues.entrySet().iterator();
        Map.Entry<String, String> entry;
        final ContentValues retValue = new ContentValues();
        // Runs size() times, which matches the entry count, so next() is never called past the
        // end; an empty map yields empty ContentValues.
        for (int i = 0; i < mappedValues.size(); i++) {
            entry = itr.next();
            retValue.put(entry.getKey(), entry.getValue());
        }
        return retValue;
    }


    /**
     * SQLiteDatabase.insert signals failure by returning -1 rather than by throwing; this turns
     * that into an Exception with no message.
     */
    public long insertOrThrow(String tableName, ContentValues values) throws Exception {
        ensureOpen();
        long id = database.insert(tableName, null, values);
        if (id == -1)
            throw new Exception();
        return id;
    }


    /**
     * Returns -1 on failure without throwing.
     */
    public long insertMap(HashMap<String, String> mappedValues, String table) {
        ensureOpen();
        ContentValues values = toContentValues(mappedValues);
        return database.insert(table, null, values);
    }

    /**
     * The helper is fetched once and kept, but the database handle is requested again on every
     * call.
     */
    public void ensureOpen() {
        if (dbHelper == null) {

            dbHelper = PeriodDatabase.getInstance(context);

        }
        database =dbHelper.getDatabase(context);
    }


    /**
     * The caller owns the returned Cursor and must close it.
     */
    public Cursor rawQuery(String query) {
        ensureOpen();
        return database.rawQuery(query, null);
    }

    public Cursor rawQueryWithArgs(String query, String[] selectionArgs) {
        ensureOpen();
        return database.rawQuery(query, selectionArgs);
    }

    /**
     * After the helper is closed, ensureOpen asks it for a database again, so database is set when
     * this returns.
     */
    public void close() {
        if (dbHelper != null) {
            dbHelper.close();

        }
        ensureOpen();
    }

    public void setTransactionSuccessful() {
        ensureOpen();
        database.setTransactionSuccessful();
    }


    /**
     * Empties YAC_KIND, then inserts twelve fixed names. Only name is written, so count takes its
     * column default of 1. Insert results are not checked.
     */
    public void seedYacKinds() {
        database.delete("YAC_KIND", null, null);
        ContentValues iniValues = new ContentValues();
        iniValues.put("name", "경구피임약");
        database.insert("YAC_KIND", null, iniValues);
        // Clearing before each put keeps the reused ContentValues to one name column per row.
        iniValues.clear();
        iniValues.put("name", "사후피임약");
        database.insert("YAC_KIND", null, iniValues);
        iniValues.clear();
        iniValues.put("name", "종합비타민");
        database.insert("YAC_KIND", null, iniValues);
        iniValues.clear();
        iniValues.put("name", "멀티비타민");
        database.insert("YAC_KIND", null, iniValues);
        iniValues.clear();
        iniValues.put("name", "엽산");
        database.insert("YAC_KIND", null, iniValues);
        iniValues.clear();
        iniValues.put("name", "오메가3");
        database.insert("YAC_KIND", null, iniValues);
        iniValues.clear();
        iniValues.put("name", "철분제");
        database.insert("YAC_KIND", null, iniValues);
        iniValues.clear();
        iniValues.put("name", "유산균");
        database.insert("YAC_KIND", null, iniValues);
        iniValues.clear();
        iniValues.put("name", "위장약");
        database.insert("YAC_KIND", null, iniValues);
        iniValues.clear();
        iniValues.put("name", "두통약");
        database.insert("YAC_KIND", null, iniValues);
        iniValues.clear();
        iniValues.put("name", "다이어트약");
        database.insert("YAC_KIND", null, iniValues);
        iniValues.clear();
        iniValues.put("name", "피부과약");
        database.insert("YAC_KIND", null, iniValues);
    }


    /**
     * Returns the number of changed rows; a null where updates every row.
     */
    public long updateFromMap(HashMap<String, String> mappedValues, String table, String where, String[] selectionArgs) {
        ensureOpen();
        ContentValues values = toContentValues(mappedValues);
        return database.update(table, values, where, selectionArgs);
    }

    /**
     * Same as updateFromMap, but takes ContentValues directly and drops the row count.
     */
    public void update(String table, ContentValues values, String where, String[] selectionArgs) {
        ensureOpen();
        database.update(table, values, where, selectionArgs);
    }
}
