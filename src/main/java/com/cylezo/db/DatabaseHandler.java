/*
 * Stores transaction records as rows of a single SQLite table and converts them to and from
 * Transactions objects. onCreate builds the table and onUpgrade rebuilds it. The other methods
 * add, read, update, delete and count rows. Each of them gets a database through the helper, and
 * add, single read, list and delete close it afterwards. Every column except the integer id is
 * text, so sums, dates and statuses are stored and returned as strings. Listing first checks that
 * the database file can be opened, so on a fresh install it returns an empty list without creating
 * the file.
 */
package com.cylezo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {


    /**
     * Kept so checkDataBase can resolve the database file path for DB_NAME.
     */
    Context mContext;
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * rebuilds the table.
     */
    private static final int DB_VERSION = 2;
    private static final String DB_NAME = "MyCylezo";
    private static final String TB_NAME = "transactions";

    private static final String KEY_ID = "id";
    private static final String KEY_DATE = "date";
    private static final String KEY_SUM = "sum";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_CARD = "card";
    /**
     * Holds the transaction's own identifier string, separate from the autoincrement row id in
     * KEY_ID.
     */
    private static final String KEY_TRANS = "id_trans";
    private static final String KEY_STATUS = "status";



    public DatabaseHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;

    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // The column order here matches the read projections, where cursor index 0 is the id and
        // index 6 the status.
        String CREATE_TRANS_TB = "create table " + TB_NAME + "(" +
                KEY_ID + " integer primary key autoincrement," +
                KEY_DATE + " text, " +
                KEY_SUM + " text, " +
                KEY_PHONE + " text, " +
                KEY_CARD + " text, " +
                KEY_TRANS + " text, " +
                KEY_STATUS + " text); ";

        db.execSQL(CREATE_TRANS_TB);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {



        // Dropping and recreating discards every stored row on any upgrade, whatever oldVersion
        // and newVersion are.
        db.execSQL("DROP TABLE IF EXISTS " + TB_NAME);
        onCreate(db);
    }


    /**
     * Adding new transaction
     */


    public void addTransaction(Transactions tran) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The id is not put into values, so SQLite assigns the next autoincrement id and any id
        // held by tran is ignored.
        ContentValues values = new ContentValues();
        values.put(KEY_DATE, tran.getDate()); // Date
        values.put(KEY_SUM, tran.getSum()); // Sum
        values.put(KEY_PHONE, tran.getPhone()); // Phone
        values.put(KEY_CARD, tran.getCard());
        values.put(KEY_TRANS, tran.getTrans());
        values.put(KEY_STATUS, tran.getStatus());

        // Inserting Row
        db.insert(TB_NAME, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Getting single transaction
     */
    public Transactions getTranscation(String id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Matches on the integer primary key, not on the id_trans column.
        Cursor cursor = db.query(TB_NAME,
                new String[]{KEY_ID, KEY_DATE, KEY_SUM, KEY_PHONE, KEY_CARD, KEY_TRANS, KEY_STATUS},
                KEY_ID + "=?",
                new String[]{id}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();


        // Columns are read by position in projection order, and the integer id comes back as text
        // and is parsed to int.
        Transactions tran = new Transactions(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)
        , cursor.getString(5), cursor.getString(6));

        cursor.close();
        db.close();

        return tran;
    }

    /**
     * Getting all transactions
     */
    public List<Transactions> getAllTranscations() {

        List<Transactions> allLst = new ArrayList<Transactions>();
        // When the file cannot be opened, the helper is not asked for a database, so nothing is
        // created just to list rows.
        if (checkDataBase()) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                // Ordering by id descending puts the newest inserts first, so ids 1, 2 and 3 come
                // back as 3, 2, 1.
                Cursor cursor = db.query(TB_NAME, new String[]{KEY_ID, KEY_DATE, KEY_SUM, KEY_PHONE,
                        KEY_CARD, KEY_TRANS, KEY_STATUS}, null, null, null, null, KEY_ID + " desc ");
                if (cursor.moveToFirst()) {
                    do {
                        Transactions tran = new Transactions(Integer.parseInt(cursor.getString(0)),
                                cursor.getString(1), cursor.getString(2), cursor.getString(3),
                                cursor.getString(4), cursor.getString(5), cursor.getString(6));

                        allLst.add(tran);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.close();
            } catch (Exception e) {

            }
        }
        return allLst;
    }

    /**
     * Updating single transaction
     */
    public int updateTransaction(Transactions tran) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DATE, tran.getDate());
        values.put(KEY_SUM, tran.getSum());
        values.put(KEY_PHONE, tran.getPhone());
        values.put(KEY_CARD, tran.getCard());
        values.put(KEY_TRANS, tran.getTrans());
        values.put(KEY_STATUS, tran.getStatus());
        // updating row
        return db.update(TB_NAME, values, KEY_ID + " = ?",
                new String[]{String.valueOf(tran.getID())});
    }

    /**
     * Deleting single transaction
     */
    public void deleteTransaction(Transactions tran) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on the row id, so a tran whose id has no row deletes nothing.
        db.delete(TB_NAME, KEY_ID + " =?",
                new String[]{String.valueOf(tran.getID())});
        db.close();
    }

    /**
     * Getting transactions count
     */
    public int getTransactionCounts() {
        // The count comes from the cursor's row count over all rows, not from an SQL COUNT.
        String countQ = "SELECT * FROM " + TB_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQ, null);
        int count = cursor.getCount();
        cursor.close();
        // return count
        return count;
    }

    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            // Resolves the path in the app's database directory under the same name the helper
            // uses.
            String myPath = mContext.getDatabasePath(DB_NAME).toString();
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        } catch (SQLiteException e) {
            // database does't exist yet.
        }
        // checkDB is non-null only when openDatabase returned, because the exception path leaves
        // it null.
        return checkDB != null;
    }



}
