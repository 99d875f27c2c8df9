/*
 * Manages a SQLite database that ships prebuilt in the app's assets. Building a DB sets the static
 * database folder and creates an SQLiteOpenHelper. By default it also opens the database, first
 * copying the asset over the file when that file cannot be opened. The instance methods build SQL
 * from caller-supplied table names and clauses and run it on the one SQLiteDatabase held in sqdb,
 * so sqdb must be set by the constructor or by open() before any of them is called. The static
 * backUp and restore copy the file byte for byte to and from a backup file in the same folder,
 * using the folder set by the last constructor call.
 */
package app.mpay.wallet.Classes;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

public class DB {

    /**
     * Shared by all instances and reset by every initialize call; it stays null until a DB is
     * built, and new File(null, name) then refers to the bare file name.
     */
    public static String _DB_PATH;
    public static String _DB_NAME = "multi_db.sqlite";
    public static String _DB_BAK_NAME = "multi_backup.sqlite";
    /**
     * Lives only in memory, so it is false at each process start; restore therefore works only
     * after a successful backUp in the same process.
     */
    private static boolean hasBackUp = false;
    /**
     * Passed to the helper as the target schema version; onUpgrade handles stored versions 1 and
     * 2.
     */
    private static int _DB_VERSION = 3;
    private SQLiteDatabase sqdb;
    private Context _context;
    private DBHelper helper;
    private DBListener dbListener;

    public DB(Context context) {
        initialize(context, _DB_NAME, true);
    }

    public DB(Context context, boolean createorUpgrade) {
        initialize(context, _DB_NAME, createorUpgrade);
    }

    public DB(Context context, String db_name, boolean createorUpgrade) {
        initialize(context, db_name, createorUpgrade);
    }

    /*
     * Static Methods to do Back up and Restore
     */

    public static boolean backUp(Context context) {
        Log.d("Back Up Called", "");
        // Both files use the default _DB_NAME and _DB_BAK_NAME, not a db_name passed to a
        // constructor.
        File currentDB = new File(_DB_PATH, _DB_NAME);
        File bkpDB = new File(_DB_PATH, _DB_BAK_NAME);
        if (currentDB.exists()) {
            try {
                // Removes any earlier backup first, so the copy below starts from an empty file.
                // hasBackUp turns true only when the copy finishes without an IOException.
                context.deleteDatabase(_DB_BAK_NAME);
                bkpDB.createNewFile();
                copyDataBase(currentDB, bkpDB);
                hasBackUp = true;
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Reports whether the default database file can be opened. It opens read-write at _DB_PATH +
     * _DB_NAME, even for an instance built with another db_name, and closes the database at once.
     * A SQLiteException, for a missing or unreadable file, gives false.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(_DB_PATH + _DB_NAME, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {
            // database doesn't exist yet.
        }
        if (checkDB != null)
            checkDB.close();
        return checkDB != null ? true : false;
    }

    /**
     * Writes the asset named _DB_NAME into the given file in 10240-byte chunks. The loop stops
     * when read returns 0 or -1 at end of stream.
     */
    public static void copyDBFromAssets(Context context, File bkpDB) throws IOException {
        InputStream mInput = context.getAssets().open(_DB_NAME);
        OutputStream mOutput = new FileOutputStream(bkpDB);
        byte[] mBuffer = new byte[10240];
        int mLength;
        while ((mLength = mInput.read(mBuffer)) > 0)
            mOutput.write(mBuffer, 0, mLength);
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    /**
     * Overwrites the default database file with the asset copy; createorUpgradeDatabse closes the
     * helper before calling this.
     */
    private void copyDataBase() throws IOException {

        InputStream mInput = _context.getAssets().open(_DB_NAME);
        String outFileName = _DB_PATH + _DB_NAME;
        OutputStream mOutput = new FileOutputStream(outFileName);
        byte[] mBuffer = new byte[10240];
        int mLength;
        while ((mLength = mInput.read(mBuffer)) > 0) {
            mOutput.write(mBuffer, 0, mLength);
        }

        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    private static void copyDataBase(File curr, File bak) throws IOException {
        InputStream mInput = new FileInputStream(curr);
        OutputStream mOutput = new FileOutputStream(bak);
        byte[] mBuffer = new byte[10240];
        int mLength;
        while ((mLength = mInput.read(mBuffer)) > 0) {
            mOutput.write(mBuffer, 0, mLength);
        }
        mOutput.flush();
        mOutput.close();
        mInput.close();

    }

    /**
     * Each map entry becomes a string column value; an empty map gives empty ContentValues.
     */
    private ContentValues createContentValues(HashMap<String, String> map) {
        ContentValues values = new ContentValues();
        Set<String> keys = map.keySet();
        String keySet[] = keys.toArray(new String[0]);
        for (String key : keySet) {
            values.put(key, map.get(key));
        }
        return values;
    }

    /*
     * initialize stuff
     */
    @SuppressLint("SdCardPath")
    private void initialize(Context context, String db_name, boolean createorUpgrade) {
        _context = context;
        // The folder is built from the package name, for example /data/data/<package>/databases/,
        // and is shared through the static field with backUp and restore.
        _DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        helper = new DBHelper(_context, db_name, null, _DB_VERSION);
        if (createorUpgrade) {
            createorUpgradeDatabse();
        }
    }

    public static synchronized boolean restore(Context context) {
        boolean flag = false;

        File bkpDb = new File(_DB_PATH, _DB_BAK_NAME);

        File currentDB = new File(_DB_PATH, _DB_NAME);
        // Needs both the backup file and a successful backUp earlier in this process. Otherwise it
        // returns false and touches nothing. It also returns false when the copy fails.
        if (bkpDb.exists() && hasBackUp) {
            // deleteDatabase also removes the journal files of the current database before the
            // backup is copied in.
            context.deleteDatabase(_DB_NAME);

            try {
                currentDB.createNewFile();
                copyDataBase(bkpDb, currentDB);
            } catch (IOException e) {
                e.printStackTrace();
                // The backup stays, and so does hasBackUp, so a restore can be tried again.
                return false;
            }
            // Taken together, these two lines leave hasBackUp false, so each backup can be
            // restored once before backUp has to run again.
            hasBackUp = true;
            hasBackUp = false;

            Log.d("FIle name ", "src " + bkpDb.getName() + "  BC" + currentDB.getName());
            Log.d("CheckDB", "main" + bkpDb.exists() + "    BC" + currentDB.exists());
            flag = true;
        }
        Log.d("Restore Completed", "***********");
        return flag;
    }

    public void autoInsertUpdate(String tablename, HashMap<String, String> values,
                                 String where, String[] Whereargs) {
        Log.e("autoInsertUpdate", " where " + where);
        Log.e("autoInsertUpdate", " values " + values);
        // isRecordExist returns the first column of the first matching row, not a count. A match
        // whose first column reads as 0 is therefore handled like no match and inserted. A null
        // where always inserts.
        if (where != null && isRecordExist(tablename, where, Whereargs) != 0) {
            if (tablename.equalsIgnoreCase("sg_users")) {
                Log.e("updated", " Updated to database.................................");
            }

            update(tablename, values, where, Whereargs);
            Log.e("update", " where " + where);
            Log.e("update", " where " + values);
        } else {
            if (tablename.equalsIgnoreCase("sg_users")) {
                Log.e("updated", " added to database.................................");
            }

            insert(tablename, values);
            Log.e("insert", " where " + where);
            Log.e("insert", " where " + values);
        }
    }

    /**
     * Drops the references only; the connection is closed by close(), not here. Afterwards open()
     * and every query method fail on the null helper or database.
     */
    public void clear() {
        _context = null;
        sqdb = null;
        helper = null;
        dbListener = null;
    }

    /**
     * The where text is placed into the SQL as given; null deletes every row of the table.
     */
    public void clear(String tablename, String where) {
        getSqliteDB().execSQL(
                "delete from " + tablename + (where == null ? "" : " where " + where));
    }

    public void close() {
        if (sqdb != null && sqdb.isOpen()) {
            sqdb.close();
        }
    }

    /**
     * If the file is missing, getWritableDatabase runs first, creating the file through onCreate,
     * and the asset copy then overwrites it while the connection is closed. Exceptions from the
     * first two steps are only logged.
     */
    public void createorUpgradeDatabse() {
        boolean dbExist = checkDataBase();
        Log.d("ash_db", "Database Existence === " + dbExist);

        if (!dbExist) {
            try {
                sqdb = helper.getWritableDatabase();
            } catch (SQLException e) {
                Log.d("ash_exp", e.getMessage() + " at open(database not open for writing)");
            }
            // The connection is closed while the asset is copied over its file, then opened again.
            helper.close();
            try {
                copyDataBase();
                Log.d("ash_db", "Database Copied");
            } catch (IOException e) {
                Log.d("ash_exp", e.getMessage() + " at open (Database not Copied)");
            }
            // Unlike the first open, this call is not wrapped, so a failure here reaches the
            // caller.
            sqdb = helper.getWritableDatabase();
        } else {
            // When the file exists, the helper opens it and runs onUpgrade if its stored version
            // is below _DB_VERSION.
            sqdb = helper.getWritableDatabase();
        }
    }

    public int delete(String tablename, String where, String[] whereargs) {
        return getSqliteDB().delete(tablename, where, whereargs);
    }

    /**
     * order is appended after a space, so the caller passes a full clause. For example
     * ("operator", "serviceName=?", {"Mobile"}, "order by operatorName") builds "select * from
     * operator where serviceName=? order by operatorName". The caller must close the returned
     * cursor.
     */
    public Cursor findCursor(String tablename, String where, String[] args, String order) {
        String sql = "select * from " + tablename
                + (where == null ? "" : " where " + where)
                + (order == null ? "" : " " + order);
        Log.d("Find Cursor Query == ", "" + sql);
        return findCursor(sql, args);
    }

    public Cursor findCursor(String sql, String[] args) {
        Log.d("SQL STRING IS", "" + sql);
        return getSqliteDB().rawQuery(sql, args);
    }

    /**
     * Here the where text is appended without the WHERE keyword, so the caller supplies the whole
     * clause, for example "where operatorId=5".
     */
    public Cursor findCursorNoWhere(String tablename, String where, String[] args, String order) {
        String sql = "select * from " + tablename
                + (where == null ? "" : " " + where)
                + (order == null ? "" : " " + order);
        Log.d("Find Cursor Query == ", "" + sql);
        return findCursor(sql, args);
    }

    public int getCount(String tablename, String where) {
        String sql = "SELECT COUNT(*) FROM " + tablename;
        if (where != null)
            sql += " WHERE " + where;
        // COUNT(*) always yields one row, so the count is set even for an empty table.
        Cursor c = findCursor(sql, null);
        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    public int getMaxValue(String tablename, String field, String where) {
        String sql = "SELECT MAX(" + field + ") FROM " + tablename;
        if (where != null)
            sql += " WHERE " + where;
        // MAX over no rows yields NULL, which getInt reads as 0. Non-integer values are read as
        // integers.
        Cursor c = findCursor(sql, null);
        int purchase_max_Id = 0;
        if (c.moveToNext()) {
            purchase_max_Id = c.getInt(0);
        }
        c.close();
        return purchase_max_Id;
    }

    /**
     * Like getMaxValue, an empty match reads as 0, so 0 is also returned when no row matches.
     */
    public int getMinValue(String tablename, String field, String where) {
        String sql = "SELECT MIN(" + field + ") FROM " + tablename;
        if (where != null)
            sql += " WHERE " + where;
        Cursor c = findCursor(sql, null);
        int purchase_min_id = 0;
        if (c.moveToNext()) {
            purchase_min_id = c.getInt(0);
        }
        c.close();
        return purchase_min_id;
    }

    public SQLiteDatabase getSqliteDB() {
        return sqdb;
    }

    public long insert(String tablename, HashMap<String, String> map) {
        ContentValues values = createContentValues(map);
        Log.d("Inserting data ", values.toString());
        return getSqliteDB().insert(tablename, null, values);
    }

    /**
     * Selects every column of the matching rows and returns the first column of the first row, for
     * example the operatorId of the first operator row that matches. It returns 0 when no row
     * matches.
     */
    public int isRecordExist(String tableName, String where, String[] whereargs) {
        Log.e("isRecordExist", "tableName " + tableName + " where " + where);
        int count = 0;
        Cursor countCursor = getSqliteDB().query(tableName, null, where, whereargs, null, null,
                null);

        if (countCursor.getCount() > 0) {
            countCursor.moveToNext();
            count = countCursor.getInt(0);
        }
        countCursor.close();
        Log.e("isRecordExist", "status " + count);

        return count;

    }

    /**
     * Gives a real count when sql is a COUNT query, such as "select count(*) from operator where
     * operatorId=?".
     */
    public int isRecordExist(String sql, String[] args) {
        int count = 0;
        Cursor countCursor = getSqliteDB().rawQuery(sql, args);

        if (countCursor.getCount() > 0) {
            countCursor.moveToNext();
            count = countCursor.getInt(0);
        }
        countCursor.close();
        return count;
    }

    /**
     * Reopens the connection after close(), or sets it for the first time when the DB was built
     * with createorUpgrade false.
     */
    public void open() {
        sqdb = helper.getWritableDatabase();
    }

    public void setDBListener(DBListener listener) {
        dbListener = listener;
    }

    public void truncate(String tablename) {
        Log.v("truncate", tablename);
        // Removes all rows but keeps the table and its columns.
        getSqliteDB().execSQL("delete from " + tablename);
    }

    public int update(String tablename, HashMap<String, String> map, String where,
                      String[] whereargs) {
        ContentValues values = createContentValues(map);
        Log.v("UPDATING", values.toString());
        // Returns the number of rows changed; 0 means nothing matched the where clause.
        return getSqliteDB().update(tablename, values, where, whereargs);
    }

    /*
     * Data Base Listener
     */
    public interface DBListener {
        void onDataFetchedSucessfully(int status, Cursor dataCursor);
    }


    class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, String db_name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, db_name, factory, version);
        }


        private void insertAnyInitialRecords(SQLiteDatabase db) {

        }

        /**
         * Creates the operator table in an empty file. On a first install, createorUpgradeDatabse
         * then overwrites this file with the asset, and any error here is dropped.
         */
        public void onCreate(SQLiteDatabase db) {
            try {

                db.execSQL("CREATE TABLE " + Table.Name.operator + "("

                        + Table.Name.operatorId + " INTEGER, " +
                        Table.Name.operatorName + " VARCHAR, " +
                        Table.Name.serviceName + " VARCHAR, " +
                        Table.Name.imgUrl + " VARCHAR, " +
                        Table.Name.operatorCode + " VARCHAR, " +
                        Table.Name.instantPayCode + " VARCHAR" +

                        ");");

            } catch (Exception exc) {
            }
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Only the exact moves 2→3 and 1→3 change the schema; a stored version of 2 gains
            // instantPayCode, while 1 gains operatorCode and then instantPayCode. Any other pair
            // of versions changes nothing.
            if (oldVersion == 2 && newVersion == 3) {
                db.execSQL("ALTER TABLE " + Table.Name.operator + " ADD Column " + Table.Name.instantPayCode + " VARCHAR");
            }

            if (oldVersion == 1 && newVersion == 3) {
                db.execSQL("ALTER TABLE " + Table.Name.operator + " ADD Column " + Table.Name.operatorCode + " VARCHAR");
                db.execSQL("ALTER TABLE " + Table.Name.operator + " ADD Column " + Table.Name.instantPayCode + " VARCHAR");
            }
        }

    }

    public static class Table {

        public static class Name {
            /**
             * operator is final; the column names below are not, so they can be reassigned at run
             * time.
             */
            public static final String operator = "operator";

            public static String operatorId = "operatorId";
            public static String operatorName = "operatorName";
            public static String serviceName = "serviceName";
            public static String imgUrl = "imgUrl";
            public static String operatorCode = "operatorCode";
            public static String instantPayCode = "instantPayCode";

        }
    }

}
