/*
 * Keeps one process-wide SQLiteDatabase for "test.db" version 1 in a static field and hands it to
 * callers. openDB and closeDB pair up through an atomic counter: each openDB call adds one, each
 * closeDB subtracts one, and the database is closed and the field cleared only when the count
 * reaches zero. openDBOnlyOnce and closeDBOnlyOnce use the same field without touching the
 * counter. All four methods are static synchronized, so calls to them never interleave.
 */
package com.ixtavio.cmn.an.io.db.ig;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixtavio.cmn.an.ext.StringTool;
import com.ixtavio.cmn.an.io.db.CmnSqliteHelper;
import com.ixtavio.cmn.an.io.db.DBOutContext;
import com.ixtavio.cmn.an.io.db.DBParams;
import com.ixtavio.cmn.an.io.db.IDBAction;
import com.ixtavio.cmn.an.logan.LogTool;

import java.util.concurrent.atomic.AtomicInteger;

public final class IgSqliteHelper {
    private static final String TAG = "IgSqliteHelper";
    private static SQLiteDatabase sqLiteDatabase;
    /**
     * Number of openDB calls not yet matched by closeDB; only openDB and closeDB change it.
     */
    private static AtomicInteger sOpenCount = new AtomicInteger(0);
    /**
     * Lifecycle callbacks handed to the helper; their bodies are empty, so creating, upgrading or
     * downgrading the file runs no schema work here.
     */
    private static final IDBAction IDB_ACTION = new IDBAction() {
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    };


    // Shared database with a reference count; closeDB closes it once the count drops to zero
    public synchronized static SQLiteDatabase openDB(Context context){
        try {
            // Builds the database only when none is held, so repeated calls return the same
            // instance; a null context with nothing held returns null.
            if(sqLiteDatabase == null && context != null){
                DBParams params = new DBParams.Builder()
                        .setDbName("test.db")
                        .setDbVer(1)
                        .setIdbAction(IDB_ACTION)
                        .setOut(false)
                        .setOurDir("")
                        .build();

                CmnSqliteHelper cmnSqliteHelper;

                if(params.isOut && !StringTool.isNullOrEmpty(params.outDir)){
                    // When the params ask for an outDir, the helper is given a DBOutContext built
                    // from that directory instead of the plain application context.
                    DBOutContext dbOutContext = new DBOutContext(context.getApplicationContext(), params.outDir);
                    cmnSqliteHelper =  new CmnSqliteHelper(dbOutContext, params);
                }else {
                    cmnSqliteHelper = new CmnSqliteHelper(context.getApplicationContext(), params);
                }

                sqLiteDatabase = cmnSqliteHelper.getReadableDatabase();
            }
        } catch (Exception e){
            // The failure is swallowed, the field stays null and null is returned.
            LogTool.w(TAG, "");
        } finally {
            // Runs on every path, including failure or a null context, so every openDB must still
            // be matched by one closeDB.
            sOpenCount.incrementAndGet();
        }
        return sqLiteDatabase;
    }



    public synchronized static void  closeDB(){
        try {
            // Example: openDB twice gives a count of 2; the first closeDB leaves 1 and the
            // database open, the second reaches 0 and closes it.
            int number = sOpenCount.decrementAndGet();
            if(sqLiteDatabase != null && sqLiteDatabase.isOpen() && number == 0){
                sqLiteDatabase.close();
                sqLiteDatabase = null;
            }
        } catch (Exception e){
            LogTool.w(TAG, "");
        }

    }

    /**
     * Same lazy open as openDB but uncounted, and the caller's context is passed directly rather
     * than its application context.
     */
    public synchronized static SQLiteDatabase openDBOnlyOnce(Context context){
        try {
            if(sqLiteDatabase == null && context != null){

                DBParams params = new DBParams.Builder()
                        .setDbName("test.db")
                        .setDbVer(1)
                        .setIdbAction(IDB_ACTION)
                        .setOut(false)
                        .setOurDir("")
                        .build();

                CmnSqliteHelper cmnSqliteHelper;

                if(params.isOut && !StringTool.isNullOrEmpty(params.outDir)){
                    DBOutContext dbOutContext = new DBOutContext(context, params.outDir);
                    cmnSqliteHelper =  new CmnSqliteHelper(dbOutContext, params);
                }else {
                    cmnSqliteHelper = new CmnSqliteHelper(context, params);
                }

                sqLiteDatabase = cmnSqliteHelper.getReadableDatabase();

            }
        } catch (Exception e){
            LogTool.w(TAG, "");
        }
        return sqLiteDatabase;
    }



    /**
     * Closes whatever is held regardless of the counter, so callers that got the database from
     * openDB lose it too; the counter is left unchanged.
     */
    public synchronized static void  closeDBOnlyOnce(){
        try {
            if(sqLiteDatabase != null && sqLiteDatabase.isOpen() ){
                sqLiteDatabase.close();
                sqLiteDatabase = null;
            }
        } catch (Exception e){
            LogTool.w(TAG, "");
        }

    }


}
