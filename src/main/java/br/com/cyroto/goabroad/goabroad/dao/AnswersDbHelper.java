/*
 * Opens the learner's answers database, a file kept apart from the bundled content database, and
 * creates its three tables the first time the file is made. It is at schema version 1 and defines
 * no upgrade steps.
 */
package br.com.cyroto.goabroad.goabroad.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AnswersDbHelper extends SQLiteOpenHelper {

    Context ctx;
    private SQLiteDatabase db;

    /**
     * SqlLiteDbHelper.init skips this file name in its cleanup, which is what keeps saved progress
     * when the content database is replaced.
     */
    private static final String DATABASE_NAME = "goabroadanswers.db";
    private static final int DATABASE_VERSION = 1;


    public AnswersDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Runs only when the database file has no schema yet, so the tables are created once per
     * install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        version1(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Creates the answer, lesson and parentlesson tables. parentlesson.name is UNIQUE because
     * AnswerDao finds and updates parent rows by name, while answer and lesson rows are found by
     * id.
     */
    private void version1(SQLiteDatabase db){

        //insere a tabela de respostas
        db.execSQL("create table answer " +
                "(id INTEGER NOT NULL PRIMARY KEY," +
                "parentid INTEGER NOT NULL," +
                "question TEXT NOT NULL," +
                "answers TEXT NOT NULL," +
                "correct INTEGER NOT NULL," +
                "selected INTEGER DEFAULT 0," +
                "ord INTEGER DEFAULT 0);");

        //cria a tabela de aulas em respostas
        db.execSQL("create table lesson " +
                "(`id` INTEGER NOT NULL PRIMARY KEY," +
                "`parentid` TEXT NOT NULL," +
                "`status` INTEGER NOT NULL," +
                "`name` TEXT NOT NULL," +
                "`text` TEXT NOT NULL," +
                "`audio` TEXT NOT NULL" +
                ");");

        //insere a tabela de aula pai em respostas
        db.execSQL("CREATE TABLE parentlesson (" +
                "`id`INTEGER NOT NULL PRIMARY KEY," +
                "`status`INTEGER NOT NULL DEFAULT 0," +
                "`name`TEXT NOT NULL UNIQUE," +
                "`bought`INTEGER NOT NULL DEFAULT 0" +
                ");");
    }
}
