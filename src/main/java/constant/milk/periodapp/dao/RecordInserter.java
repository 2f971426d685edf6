/*
 * Inserts one row per call into a fixed table, passing the column-to-value map and the table name
 * to the shared DatabaseManager. The transaction methods forward to the same manager, so inserts
 * made between them join one transaction.
 */
package constant.milk.periodapp.dao;

import java.util.HashMap;

public class RecordInserter {
    /**
     * The caller supplies this manager; every insert and transaction call goes through it.
     */
    private DatabaseManager helper;

    public RecordInserter(DatabaseManager helper) {
        this.helper = helper;
    }

    public void insertPeriodAmount(HashMap<String, String> values) {
        helper.insertMap(values, "PERIOD_AMOUNT");
    }

    public void insertBabyDate(HashMap<String, String> values) {
        helper.insertMap(values, "BABY_DATE");
    }

    /**
     * Starts a transaction. Call beginTransaction first, then setTransactionSuccessful after the last
     * insert, then endTransaction to end it.
     */
    public void beginTransaction() {
        helper.beginTransaction();
    }

    public void endTransaction() {
        helper.endTransaction();
    }

    public long insertMemo(HashMap<String, String> values) {
        // Only memo inserts pass back the long returned by insertMap; the other insert methods
        // drop it.
        return helper.insertMap(values, "MEMO");
    }

    public void insertPeriodDate(HashMap<String, String> values) {
        helper.insertMap(values, "PERIOD_DATE");
    }

    public void insertAlarm(HashMap<String, String> values) {
        helper.insertMap(values, "ALARM");
    }

    public void insertSexDate(HashMap<String, String> values) {
        helper.insertMap(values, "SEX_DATE");
    }

    public void setTransactionSuccessful() {
        helper.setTransactionSuccessful();
    }

    public void insertYac(HashMap<String, String> values) {
        helper.insertMap(values, "YAC");
    }

    public void insertYacKind(HashMap<String, String> values) {
        helper.insertMap(values, "YAC_KIND");
    }
}
