/*
 * Reads and writes the learner's progress in the separate answers database opened through
 * AnswersDbHelper: questions with their selected answers, lesson status and parent-lesson status.
 * Each method opens its own helper, runs its queries and closes the database before it returns, so
 * no connection or cursor outlives a call. Writes are upserts. They first count rows by key,
 * insert a full row when none exists, and otherwise change only the progress column. Questions are
 * grouped under a text key passed as parentid, and LessonDao builds that key and seeds these rows
 * from the content database before reading them back here.
 */
package br.com.cyroto.goabroad.goabroad.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.cyroto.goabroad.goabroad.model.Lesson;
import br.com.cyroto.goabroad.goabroad.model.ParentLesson;
import br.com.cyroto.goabroad.goabroad.model.Question;

import java.util.ArrayList;

public class AnswerDao {
    private Context ctx;

    public AnswerDao(Context ctx){
        this.ctx = ctx;
    }

    /**
     * Loads a lesson's questions in ord order, with an empty list when the key has no rows. The
     * answers column holds options joined by ';', so "a;b;c" becomes the array ["a","b","c"], and
     * the raw string is kept beside it.
     */
    public ArrayList<Question> getQuestions(String lessonName) {

        SQLiteDatabase db = new AnswersDbHelper(ctx).getReadableDatabase();

        ArrayList<Question> listQuestion = new ArrayList<Question>();

        Cursor c = db.rawQuery("SELECT id,parentid,question,answers,correct,selected,ord  FROM answer WHERE parentid =  ? order by ord", new String[]{String.valueOf(lessonName)});

        if (c.moveToFirst()) {
            do {
                String[] res = c.getString(3).split(";");
                Question q = new Question(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
                        res, c.getInt(4), c.getInt(5),c.getInt(6) );
                listQuestion.add(q);
            } while (c.moveToNext());
        }
        c.close();

        db.close();

        return listQuestion;
    }

    /**
     * Saves a batch in one transaction. A question whose id is new is inserted with all its
     * fields, while an existing one has only its selected answer overwritten, so its text,
     * options, correct index and order stay as first stored. Returns true after committing,
     * including for an empty list, and false after rolling back when any step throws.
     */
    public boolean saveQuestions(ArrayList<Question> questions){

        SQLiteDatabase db = new AnswersDbHelper(ctx).getWritableDatabase();

        db.beginTransaction();

        try{
            for(int i = 0; i < questions.size(); i++){
                Cursor csr = db.rawQuery("SELECT count(*) FROM `answer` WHERE `id` = ?", new String[]{ String.valueOf(questions.get(i).getQuestionId()) });

                int count = 0;
                if (csr.moveToFirst()) {
                    do {
                        count = csr.getInt(0);
                    } while (csr.moveToNext());
                }
                csr.close();

                // The id is the primary key, so count is either 0 or 1.
                if(count == 0){
                    db.execSQL("insert into answer" +
                                    "(id,parentid,question,answers,correct,selected,ord) " +
                                    "values(?,?,?,?,?,?,?) "
                            , new Object[]{
                                    questions.get(i).getQuestionId(),
                                    questions.get(i).getParentLessonId(),
                                    questions.get(i).getQuestion(),
                                    questions.get(i).getAnswerstext(),
                                    questions.get(i).getCorrectQuestion(),
                                    questions.get(i).getSelectedAnswer(),
                                    questions.get(i).getOrd()
                            });
                } else {
                    db.execSQL("UPDATE answer SET " +
                                    "`selected` = ? " +
                                    "WHERE `id` = ?"
                            , new String[]{
                                    String.valueOf(questions.get(i).getSelectedAnswer()),
                                    String.valueOf(questions.get(i).getQuestionId())
                            });
                }
            }
            // Marking success before endTransaction is what commits the writes. If an exception
            // skips this line, the endTransaction in the catch discards every write of the batch.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            return true;
        }catch (Exception e){
            Log.e("AnswerDao", "saveQuestions: ",e );
            try{
                // The exception may come from the close after the commit, when the transaction has
                // already ended, so endTransaction is called only while one is still open.
                if (db.inTransaction()) db.endTransaction();
                db.close();
            } catch (Exception ex){
                Log.e("AnswerDao", "saveQuestions: ",ex );
            }
            return false;
        }
    }

    /**
     * Counts the answer rows stored under a lesson key by stepping through the cursor. A result of
     * 0 means the lesson's questions were never copied into this database, which is how LessonDao
     * decides to seed them.
     */
    public int countAnswers(String aula){
        SQLiteDatabase db = new AnswersDbHelper(ctx).getReadableDatabase();


        Cursor c = db.rawQuery("SELECT * FROM `answer` WHERE  `parentid` = ?", new String[]{String.valueOf(aula)});

        int count = 0;
        if (c.moveToFirst()) {
            do {
                count ++;
            } while (c.moveToNext());
        }
        c.close();

        db.close();

        return count;
    }

    /**
     * Counts the lessons of a parent that are in the given status, with both values matched as
     * text against the lesson table of the answers database.
     */
    public int countLessonStatus(int status, String parentid){

        SQLiteDatabase db = new AnswersDbHelper(ctx).getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM `lesson` WHERE `status` = ? AND `parentid` = ?", new String[]{String.valueOf(status),String.valueOf(parentid)});

        int count = 0;

        if (c.moveToFirst()) {
            do {
                count++;
            } while(c.moveToNext());
        }
        c.close();

        db.close();

        return count;
    }

    /**
     * Upserts a parent lesson keyed by its unique name. A new name is inserted with its id, the
     * given status and bought stored as 1 or 0, while an existing one gets only its status
     * changed. Returns false when any step throws.
     */
    public boolean changeParentStatus(ParentLesson parent, int status) {

        try {

            SQLiteDatabase db = new AnswersDbHelper(ctx).getWritableDatabase();

            Cursor c = db.rawQuery("SELECT count(*) FROM `parentlesson` WHERE `name` = ?", new String[]{parent.getName()});
            int count = 0;
            if (c.moveToFirst()) {
                do {
                    count = c.getInt(0);
                } while (c.moveToNext());
            }
            c.close();
            if (count == 0) {
                db.execSQL("insert into parentlesson(id,status,name,bought) values(?,?,?,?);",
                        new Object[]{
                                parent.getId(), status, parent.getName(), parent.isBought()?1:0
                        });
            } else {
                // Only status is updated, so an id or bought flag stored earlier is left as it
                // was.
                db.execSQL("UPDATE `parentlesson` SET `status` = ? WHERE `name` = ?"
                        , new String[]
                                {
                                        String.valueOf(status), parent.getName()
                                });
            }
            db.close();
            return  true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Upserts a lesson by id in the same way: the first call stores the whole lesson with the
     * given status, and later calls change only its status.
     */
    public boolean changeLessonStatus(Lesson lesson, int status) {

        try {

            SQLiteDatabase db = new AnswersDbHelper(ctx).getWritableDatabase();

            Cursor c = db.rawQuery("SELECT count(*) FROM `lesson` WHERE `id` = ?", new String[]{String.valueOf(lesson.getId())});
            int count = 0;
            if (c.moveToFirst()) {
                do {
                    count = c.getInt(0);
                } while (c.moveToNext());
            }
            c.close();
            if (count == 0) {
                db.execSQL("insert into lesson(id,parentid,status,name,text,audio) values(?,?,?,?,?,?);",
                        new Object[]{
                                lesson.getId(),
                                lesson.getParentId(),
                                status,
                                lesson.getName(),
                                lesson.getText(),
                                lesson.getAudio()
                        });
            } else {
                db.execSQL("UPDATE `lesson` SET `status` = ? WHERE `id` = ?"
                        , new String[]{
                                String.valueOf(status), String.valueOf(lesson.getId())
                        });
            }
            db.close();
            return  true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the lesson with this id from the answers database, carrying its stored status, or
     * null when none is stored. LessonDao uses it to lay progress over the content lessons.
     */
    public Lesson getLessonsByid(int id){
        SQLiteDatabase db = new AnswersDbHelper(ctx).getReadableDatabase();

        Cursor c = db.rawQuery("SELECT id,parentid,status,name,text,audio FROM `lesson` where id = ?", new String[]{String.valueOf(id)});

        Lesson lesson = null;
        if (c.moveToFirst()) {
            do {
                lesson = new Lesson(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4), c.getString(5));
            }while (c.moveToNext());

            c.close();
            db.close();
            return lesson;
        }

        c.close();
        db.close();
        return null;
    }
}
