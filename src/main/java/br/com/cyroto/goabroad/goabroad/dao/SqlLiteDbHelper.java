/*
 * Opens the bundled content database, whose file name comes from a string resource, after init has
 * copied it from the app's assets into the databases directory. init copies only when no file with
 * that name exists yet. The helper creates no tables and has no upgrade steps, so the schema is
 * whatever the asset holds.
 */
package br.com.cyroto.goabroad.goabroad.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.cyroto.goabroad.goabroad.MyApplication;
import br.com.cyroto.goabroad.goabroad.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SqlLiteDbHelper extends SQLiteOpenHelper {
    Context ctx;
    private SQLiteDatabase db;

    private static final int DATABASE_VERSION = 1;
    /**
     * Resolved once when the class loads, so the application instance must exist before this class
     * is first used.
     */
    private static final String DATABASE_NAME = MyApplication.getInstance().getResources().getString(R.string.banco_dados);

    public SqlLiteDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context;
    }

    /**
     * Must run before any helper opens the database. An open on a missing file makes an empty
     * database under this name, after which init sees the file and skips the copy. Failures are
     * logged, not thrown.
     */
    public static void init(Context context) {

        try {
            InputStream myinput = context.getAssets().open("goabroad.db");

            String applicationDataPath = context.getDatabasePath(DATABASE_NAME).getParent() + "/";

            String outputFileName = applicationDataPath + DATABASE_NAME;

            File f = new File(applicationDataPath);

            if (!f.exists()) {
                f.mkdir();
            }

            if (!(new File(outputFileName)).exists()) {
                // remove older copies of the bundled database, keeping the answers database
                for (File arq : new File(applicationDataPath).listFiles()) {
                    try {
                        if (arq.getName().contains("goabroad") && !arq.getName().equalsIgnoreCase("goabroadanswers.db"))
                            arq.delete();
                    } catch (Exception e) {
                    }
                }

                // The copy is written under a temporary name and renamed once complete, so a copy
                // that fails midway is never taken for the database (the next start deletes it).
                OutputStream myoutput = new FileOutputStream(outputFileName + ".tmp");

                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the stream, which ends the loop, and each pass
                // writes only the bytes actually read.
                while ((length = myinput.read(buffer))
                        > 0) {
                    myoutput.write(buffer, 0, length);
                }

                myoutput.flush();
                myoutput.close();
                myinput.close();
                new File(outputFileName + ".tmp").renameTo(new File(outputFileName));
            }
        } catch (Exception e){
            Log.e("MyApplication", "SqlLiteDbHelper.init()",e);
        }
    }


    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Left empty because the tables come from the copied file. If that file's schema version is 0,
     * the library calls this on the first open and then records version 1.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
