/*
 * Updates one row by id in a fixed table per method. Each method hands the map of new column
 * values, the where clause id = ? and the id as its argument to the shared DatabaseManager. The
 * transaction methods forward to the same manager, so updates made between beginTransaction and
 * endTransaction share its transaction.
 */
package constant.milk.periodapp.dao;

import java.util.HashMap;

public class RecordUpdater {
    private DatabaseManager helper;

    public RecordUpdater(DatabaseManager helper) {
        this.helper = helper;
    }

    public void updatePeriodAmount(int id, HashMap<String, String> values) {
        // The id is bound to the placeholder as a string argument rather than pasted into the
        // clause; for id 42, args is {"42"} and the clause stays id = ?.
        String[] args = new String[]{"" + id};
        helper.updateFromMap(values, "PERIOD_AMOUNT", "id = ?", args);

    }

    public void updateBabyDate(int id, HashMap<String, String> values) {
        String[] args = new String[]{"" + id};
        helper.updateFromMap(values, "BABY_DATE", "id = ?", args);

    }

    /**
     * Same order as RecordInserter: beginTransaction, setTransactionSuccessful, and
     * endTransaction.
     */
    public void beginTransaction() {
        helper.beginTransaction();
    }

    public void endTransaction() {
        helper.endTransaction();
    }

    public long updateMemo(int id, HashMap<String, String> values) {
        String[] args = new String[]{"" + id};
        // Only the memo update returns the long from updateFromMap to the caller.
        return helper.updateFromMap(values, "MEMO", "id = ?", args);
    }

    public void updatePeriodDate(int id, HashMap<String, String> values) {
        String[] args = new String[]{"" + id};
        helper.updateFromMap(values, "PERIOD_DATE", "id = ?", args);

    }

    public void updateAlarm(int id, HashMap<String, String> values) {
        String[] args = new String[]{"" + id};
        helper.updateFromMap(values, "ALARM", "id = ?", args);

    }

    public void setTransactionSuccessful() {
        helper.setTransactionSuccessful();
    }

    public void updateYacKind(int id, HashMap<String, String> values) {
        String[] args = new String[]{"" + id};
        helper.updateFromMap(values, "YAC_KIND", "id = ?", args);
    }

    public void updateYac(int id, HashMap<String, String> values) {
        String[] args = new String[]{"" + id};
        helper.updateFromMap(values, "YAC", "id = ?", args);
    }
}
