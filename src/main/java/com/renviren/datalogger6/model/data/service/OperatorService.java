/*
 * Creates the operator table and saves, lists, finds and deletes operator rows as Operator
 * objects. Each data method opens the database through DatabaseManager and calls closeDatabase
 * when it is done. getCursorAll is the exception: it hands back an open cursor and leaves the
 * closing to its caller, which listAll does.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.Operator;

import java.util.ArrayList;
import java.util.List;

public class OperatorService {
    private static final String TAG = OperatorService.class.getSimpleName();
    private Operator operator;

    public OperatorService() {
        operator = new Operator();
    }

    public static String createTable(){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS operator(");
        sql.append("_id INTEGER PRIMARY KEY,");
        sql.append("operatorName Text  ,");
        sql.append("operatorIdNumber Text  ,");
        sql.append("idIssuer Text  ,");
        sql.append("image Blob ,");
        sql.append("createTime Long )");
        return sql.toString();
    }

    public static String dropTable(){
        return "DROP TABLE IF EXISTS operator";
    }

    /**
     * The replace conflict rule makes save an upsert keyed on _id. It returns the row id, or -1 if
     * the insert fails.
     */
    public static int save(Operator operator){
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int res = (int)database.insertWithOnConflict("operator", null, operator.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        DatabaseManager.getInstance().closeDatabase();
        return res;
    }

    /**
     * Returns an open cursor sorted by operatorName and leaves the database open. The caller must
     * close the cursor and then call closeDatabase.
     */
    public static Cursor getCursorAll(){
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from operator order by operatorName";
        Cursor cursor = database.rawQuery(query, null);
        return cursor;

    }
    public static int delete(Operator operator){
        // A null operator, a null id, or an id of 0 or below returns 0 without touching the
        // database.
        if (operator == null || operator.getId() == null || operator.getId() <= 0){
            return 0;
        }
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int res = database.delete("operator", "_id=?", new String[]{operator.getId().toString()});
        DatabaseManager.getInstance().closeDatabase();
        return res;
    }
    /**
     * Copies every row from getCursorAll in name order, then closes the cursor and the database
     * that call left open.
     */
    public static List<Operator> listAll(){
        List<Operator> operators = new ArrayList<Operator>();
        Cursor cursor = getCursorAll();
        if (cursor.moveToFirst()) {
            do {
                operators.add(new Operator(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return operators;
    }
    public static Operator findById(Integer id){
        Operator found = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // _id is the primary key, so at most one row matches. A null id builds "_id = null",
        // matches nothing, and the method returns null.
        String query = " SELECT * from operator where _id = " + id;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                found = new Operator(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return found;
    }
}
