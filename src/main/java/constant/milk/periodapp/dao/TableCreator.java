/*
 * Creates each of the app's ten SQLite tables, one CREATE TABLE IF NOT EXISTS statement per
 * method, on the database handed in at construction. Because of IF NOT EXISTS, a method run
 * against an existing table does nothing, so a column added here never reaches a table that
 * already exists. Every table has an autoincrement integer id, and every other column is NOT NULL
 * with a default, so an insert may leave out any column. The methods do not depend on one another
 * and may run in any order.
 */
package constant.milk.periodapp.dao;

import android.database.sqlite.SQLiteDatabase;

public class TableCreator {
    private SQLiteDatabase database;

    public TableCreator(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * The date and time parts default to -1 rather than 0; repeat defaults to 0.
     */
    public void createAlarmTable() {
        this.database.execSQL(
                "CREATE TABLE IF NOT EXISTS ALARM (id integer PRIMARY KEY autoincrement,name text NOT NULL DEFAULT '',"
                        + "year integer NOT NULL DEFAULT -1,month integer NOT NULL DEFAULT -1,day integer NOT NULL DEFAULT -1,hour integer NOT NULL DEFAULT -1,"
                        + "minute integer NOT NULL DEFAULT -1,repeat integer NOT NULL DEFAULT 0,date integer NOT NULL DEFAULT -1);");
    }

    /**
     * Columns prefixed s hold the start date and columns prefixed e the end date, each as year,
     * month and day plus one date integer; all default to -1.
     */
    public void createBabyDateTable() {
        this.database.execSQL(
                "CREATE TABLE IF NOT EXISTS BABY_DATE (id integer PRIMARY KEY autoincrement,syear integer NOT NULL DEFAULT -1,"
                        + "smonth integer NOT NULL DEFAULT -1,sday integer NOT NULL DEFAULT -1,sdate integer NOT NULL DEFAULT -1,"
                        + "eyear integer NOT NULL DEFAULT -1,emonth integer NOT NULL DEFAULT -1,eday integer NOT NULL DEFAULT -1,"
                        + "edate integer NOT NULL DEFAULT -1);");
    }

    public void createMemoTable() {
        this.database.execSQL(
                "CREATE TABLE IF NOT EXISTS MEMO (id integer PRIMARY KEY autoincrement,memo text NOT NULL DEFAULT '',year integer NOT NULL DEFAULT 0,"
                        + "month integer NOT NULL DEFAULT 0,day integer NOT NULL DEFAULT 0);");
    }

    public void createPeriodAmountTable() {
        this.database.execSQL("CREATE TABLE IF NOT EXISTS PERIOD_AMOUNT (id integer PRIMARY KEY autoincrement,year integer NOT NULL DEFAULT 0,"
                + "month integer NOT NULL DEFAULT 0,day integer NOT NULL DEFAULT 0,date integer NOT NULL DEFAULT 0,count integer NOT NULL DEFAULT 0);");
    }

    public void createPeriodDateTable() {
        this.database.execSQL("CREATE TABLE IF NOT EXISTS PERIOD_DATE (id integer PRIMARY KEY autoincrement,year integer NOT NULL DEFAULT 0,"
                + "month integer NOT NULL DEFAULT 0,day integer NOT NULL DEFAULT 0,date integer NOT NULL DEFAULT 0,term integer NOT NULL DEFAULT 0);");
    }

    /**
     * linkid defaults to -1 and is the column RecordDeleter.deletePhoto matches on.
     */
    public void createPhotoTable() {
        this.database.execSQL("CREATE TABLE IF NOT EXISTS PHOTO (id integer PRIMARY KEY autoincrement,choice integer NOT NULL DEFAULT -1,"
                + "linkid integer NOT NULL DEFAULT -1,uripath text NOT NULL DEFAULT '');");
    }

    public void createSexDateTable() {
        this.database.execSQL("CREATE TABLE IF NOT EXISTS SEX_DATE (id integer PRIMARY KEY autoincrement,type integer NOT NULL DEFAULT 0,"
                + "year integer NOT NULL DEFAULT 0,month integer NOT NULL DEFAULT 0,day integer NOT NULL DEFAULT 0);");
    }

    public void createStickerTable() {
        this.database.execSQL("CREATE TABLE IF NOT EXISTS STICKER (id integer PRIMARY KEY autoincrement,year integer NOT NULL DEFAULT 0,"
                + "month integer NOT NULL DEFAULT 0,day integer NOT NULL DEFAULT 0,date integer NOT NULL DEFAULT 0,sticker integer NOT NULL DEFAULT -1);");
    }

    /**
     * count defaults to 1, which rows inserted by DatabaseManager.seedYacKinds rely on, since they
     * set only name.
     */
    public void createYacKindTable() {
        this.database.execSQL("CREATE TABLE IF NOT EXISTS YAC_KIND (id integer PRIMARY KEY autoincrement,count integer NOT NULL DEFAULT 1,"
                + "name text NOT NULL DEFAULT '');");
    }

    /**
     * count defaults to 1 and hour and minute to -1, while the date parts default to 0.
     */
    public void createYacTable() {
        this.database.execSQL("CREATE TABLE IF NOT EXISTS YAC (id integer PRIMARY KEY autoincrement,"
                + "name text NOT NULL DEFAULT '',count integer NOT NULL DEFAULT 1,"
                + "hour integer NOT NULL DEFAULT -1,minute integer NOT NULL DEFAULT -1,"
                + "year integer NOT NULL DEFAULT 0,month integer NOT NULL DEFAULT 0,day integer NOT NULL DEFAULT 0);");
    }
}
