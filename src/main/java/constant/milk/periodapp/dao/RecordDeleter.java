/*
 * Turns single-key deletes into DatabaseManager.deleteRows calls: each method converts its int key
 * to a String and binds it to a ? placeholder in a fixed where clause. The transaction methods
 * pass straight through, so a caller can group several deletes by calling beginTransaction, the
 * deletes, setTransactionSuccessful, then endTransaction.
 */
package constant.milk.periodapp.dao;

public class RecordDeleter {
    private DatabaseManager manager;

    public RecordDeleter(DatabaseManager manager) {
        this.manager = manager;
    }

    public void deletePeriodAmount(int id) {
        String[] arguments = {"" + id};
        manager.deleteRows("PERIOD_AMOUNT", "id = ?", arguments);
    }

    public void deleteBabyDate(int id) {
        String[] arguments = {"" + id};
        manager.deleteRows("BABY_DATE", "id = ?", arguments);
    }

    public void beginTransaction() {
        manager.beginTransaction();
    }

    public void endTransaction() {
        manager.endTransaction();
    }

    public void deleteMemo(final int id) {
        String[] selectionArgs = {"" + id};
        manager.deleteRows("MEMO", "id = ?", selectionArgs);
    }

    public void deletePeriodDate(int id) {
        String[] where = {id + ""};
        manager.deleteRows("PERIOD_DATE", "id = ?", where);

    }


    /**
     * Matches on linkid, not id, so one call removes every PHOTO row linked to that id.
     */
    public void deletePhoto(int linkId) {
        String[] selection = {"" + linkId};
        manager.deleteRows("PHOTO", "linkid = ?", selection);
    }


    public void deleteAlarm(int alarmId) {
        String[] selectionArgs = {"" + alarmId};
        manager.deleteRows("ALARM", "id = ?", selectionArgs);
    }


    /**
     * Matches the whole date, so every SEX_DATE row on that day is removed whatever its type.
     * Year, month and day are compared exactly as passed, with no conversion.
     */
    public void deleteSexDate(final int year, final int month, final int day) {
        String[] selectionArgs = {"" + year, "" + month, "" + day};
        manager.deleteRows("SEX_DATE", "year = ? AND month = ? AND day = ?", selectionArgs);
    }

    public void setTransactionSuccessful() {
        manager.setTransactionSuccessful();
    }


    public void deleteYac(int id) {
        String[] whereArgs = {"" + id};
        manager.deleteRows("YAC", "id = ?", whereArgs);
    }

    public void deleteYacKind(int kindId) {
        String[] whereArgs = {"" + kindId};
        manager.deleteRows("YAC_KIND", "id = ?", whereArgs);
    }
}
