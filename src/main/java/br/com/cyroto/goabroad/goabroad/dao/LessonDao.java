/*
 * Reads course content from the bundled database opened through SqlLiteDbHelper and merges it with
 * the learner's progress held by AnswerDao. Each method opens its own helper, reads columns by
 * position, and closes the cursor and database before it returns. Loading one lesson by id first
 * makes sure its questions exist in the answers database, copying them from the content question
 * table the first time, and then returns those copies so that selected answers survive. Listing
 * all lessons swaps in the answers-database version of each lesson when one exists.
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

public class LessonDao {
    private Context ctx;

    public LessonDao(Context ctx){
        this.ctx = ctx;
    }

    /**
     * Creates the parentlesson, lesson and question tables in the content database. The statements
     * run in order, so the first failure stops the rest, is logged, and gives false.
     */
    public boolean createTables(){
        try{
            SQLiteDatabase db = new SqlLiteDbHelper(ctx).getWritableDatabase();
            db.execSQL("CREATE TABLE `parentlesson` (" +
                    "`id`INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE," +
                    "`status`INTEGER NOT NULL DEFAULT 2," +
                    "`name`TEXT NOT NULL UNIQUE," +
                    "`bought`INTEGER NOT NULL DEFAULT 0" +
                    ");");

            db.execSQL("CREATE TABLE `lesson` (" +
                    "`id`INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE," +
                    "`parentid`INTEGER NOT NULL," +
                    "`parentname`TEXT," +
                    "`status`INTEGER NOT NULL DEFAULT 2," +
                    "`name`TEXT NOT NULL," +
                    "`text`TEXT NOT NULL," +
                    ");");

            db.execSQL("CREATE TABLE `question` (" +
                    "`id`INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE," +
                    "`parentid`INTEGER NOT NULL," +
                    "`question`TEXT NOT NULL," +
                    "`answers`TEXT NOT NULL," +
                    "`correct`INTEGER NOT NULL," +
                    "`selected`INTEGER DEFAULT 0" +
                    ");");
            db.close();
            return true;
        }catch (Exception e){
            Log.e("save", "LessonDao",e);
            return false;
        }
    }

    /**
     * Inserts each parent with its status and with bought as 1 or 0, letting the table assign the
     * id. A name already present is skipped because of INSERT OR IGNORE and the UNIQUE name
     * column. Each insert stands alone, so one that throws leaves the earlier ones in place and
     * the method returns false.
     */
    public boolean saveAllParent(ArrayList<ParentLesson> parents){
        try{
            SQLiteDatabase db = new SqlLiteDbHelper(ctx).getWritableDatabase();

            for(int i = 0; i < parents.size(); i++){
                db.execSQL("INSERT or ignore INTO `parentlesson`(`status`, `name`, `bought`) VALUES (?,?,?);", new Object[]{
                        parents.get(i).getStatus(),
                        parents.get(i).getName(),
                        parents.get(i).isBought()?1:0
                });
            }

            db.close();
            return  true;
        } catch (Exception e){
            Log.e("save", "LessonDao",e);
            return false;
        }
    }

    /**
     * Builds every parent from columns 0 to 3 (id, status, name, bought). bought is true only when
     * the stored value is exactly 1, and an empty table gives an empty list.
     */
    public ArrayList<ParentLesson> getAllParent(){

        SQLiteDatabase db = new SqlLiteDbHelper(ctx).getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM parentlesson",null);
        ArrayList<ParentLesson> lessons = new ArrayList<>();

        if(c.moveToFirst()){
            do{
                ParentLesson parent = new ParentLesson(c.getInt(0),c.getInt(1),
                        c.getString(2),c.getInt(3)==1);
                lessons.add(parent);
            } while(c.moveToNext());
        }
        c.close();

        db.close();

        return lessons;
    }

    /**
     * Returns the parent's name from column 2, or an empty string when no parent has this id.
     */
    public String getParentName(int id){

        SQLiteDatabase db = new SqlLiteDbHelper(ctx).getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM `parentlesson` WHERE `id` = ? ",new String[] {String.valueOf(id)});

        String name = new String();
        if(c.moveToFirst()){
            name = c.getString(2);
        }
        c.close();

        db.close();
        return name;
    }

    /**
     * Gives false when no parent has this id.
     */
    public boolean isBought(int id) {

        SQLiteDatabase db = new SqlLiteDbHelper(ctx).getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM `parentlesson` WHERE `id` = ? ",new String[] {String.valueOf(id)});

        boolean bought = false;
        if(c.moveToFirst()){
            bought = c.getInt(3)==1;
        }
        c.close();

        db.close();
        return bought;
    }

    /**
     * Sets bought to 1 for this id and returns true even when no row matched, since execSQL
     * reports no row count. It returns false only when an exception is thrown.
     */
    public boolean doBought(int id){
        try{
            SQLiteDatabase db = new SqlLiteDbHelper(ctx).getWritableDatabase();

            db.execSQL(
                    "UPDATE `parentlesson` SET `bought` = 1 WHERE `id` = ?",
                    new String[]{""+id});

            db.close();

            return  true;
        }catch (Exception ex){
            return false;
        }
    }

    public boolean drop(){
        try {
            SQLiteDatabase db = new SqlLiteDbHelper(ctx).getWritableDatabase();
            db.rawQuery("DROP table `lesson`", null);

            db.rawQuery("DROP table `parentlesson`", null);

            db.rawQuery("DROP table `question`", null);

            db.close();
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Loads a lesson and attaches its questions, which the answers database keys by parent id
     * followed by lesson name, so parent "3" and name "Intro" give "3Intro". Returns null when no
     * lesson has this id.
     */
    public Lesson getLessonById(int id){
        SQLiteDatabase db = new SqlLiteDbHelper(ctx).getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM `lesson` WHERE id =  ?",new String[] {String.valueOf(id)});

        Lesson lesson = null;
        if(c.moveToFirst()){
            do{
                lesson = new Lesson(c.getInt(0),c.getString(1),c.getString(3),new ArrayList<Question>(),c.getString(4),c.getString(5));
             } while (c.moveToNext());

            c.close();
            db.close();
            if(lesson!=null) {
                String parentlesson = lesson.getParentId()+lesson.getName();
                // Seeding happens only when the answers database holds no row for the key, so
                // later loads never overwrite the learner's selected answers. The questions are
                // then always read back from the answers database, not from the content table.
                if(new AnswerDao(ctx).countAnswers(parentlesson)== 0){
                    new AnswerDao(ctx).saveQuestions(getQuestions(parentlesson));
                }
                lesson.setQuestions(new AnswerDao(ctx).getQuestions(parentlesson));
            }

            return lesson;
        }

        c.close();
        db.close();
        return null;
    }

    /**
     * Matches the argument against the name column and returns null when no row matches. Here any
     * nonzero bought value counts as bought, whereas getAllParent and isBought require exactly 1.
     */
    public ParentLesson getParentLesson(String parentid){

        SQLiteDatabase db = new SqlLiteDbHelper(ctx).getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM `parentlesson` WHERE `name` =  ?",new String[]{parentid});

        ParentLesson parent = null;
        if(c.moveToFirst()){
            do{
                parent = new ParentLesson(c.getInt(0),c.getInt(1),c.getString(2),c.getInt(3)!=0);
            } while(c.moveToNext());

            c.close();
            db.close();

            return parent;
        }
        c.close();
        db.close();
        return null;
    }

    /**
     * Returns an empty string when no lesson has this id. Column 4, the text, is read by position.
     */
    public String getLessonText(int id){


        SQLiteDatabase db = new SqlLiteDbHelper(ctx).getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM `lesson` WHERE id =  ?",new String[] {String.valueOf(id)});

        String description = "";
        if(c.moveToFirst()){
            description = c.getString(4);
        }
        c.close();
        db.close();

        return description;
    }

    /**
     * Returns every content lesson, each replaced by the answers-database copy with the same id
     * when one exists, so its status reflects progress. Lessons not yet stored keep their content
     * values. Returns null, not an empty list, when the table is empty.
     */
    public ArrayList<Lesson> getAllLessons() {

        SQLiteDatabase db = new SqlLiteDbHelper(ctx).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM `lesson`",null);
        ArrayList<Lesson> lessons = new ArrayList<>();

        if(c.moveToFirst()) {
            do {
                Lesson lesson = new Lesson(
                        c.getInt(0),
                        c.getString(1),
                        c.getInt(2),
                        c.getString(3),
                        c.getString(4),
                        c.getString(5));

                lessons.add(lesson);
            } while(c.moveToNext());

            c.close();
            db.close();

            for (int i=0; i < lessons.size(); i ++){
                Lesson l = new AnswerDao(ctx).getLessonsByid(lessons.get(i).getId());
                if(l!= null){
                    lessons.set(i,l);
                }
            }

            return lessons;
        }

        c.close();
        db.close();
        return null;
    }

    /**
     * Returns column 1, the parent id as text, or an empty string when no lesson has this id.
     */
    public String getLessonParentId(int id) {

        SQLiteDatabase db = new SqlLiteDbHelper(ctx).getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM `lesson` WHERE `id`= ? ",new String[]{String.valueOf(id)});
        String parentid = "";
        if(c.moveToFirst()){
            parentid = c.getString(1);
        }
        c.close();

        db.close();
        return parentid;
    }

    /**
     * Returns column 5, the audio field, or an empty string when no lesson has this id.
     */
    public String getLessonAudio(int id) {
        SQLiteDatabase db = new SqlLiteDbHelper(ctx).getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM `lesson` WHERE `id` = ? ",new String[] {String.valueOf(id)});

        String audio = new String();
        if(c.moveToFirst()){
            audio = c.getString(5);
        }
        c.close();

        db.close();
        return audio;

    }

    /**
     * Reads a lesson's questions from the content question table in ord order, splitting each
     * answers string on ';' as AnswerDao.getQuestions does. This is the source that is copied into
     * the answers database on the first load.
     */
    public ArrayList<Question> getQuestions(String lessonName) {

        SQLiteDatabase db = new SqlLiteDbHelper(ctx).getReadableDatabase();

        ArrayList<Question> listQuestion = new ArrayList<Question>();

        Cursor c = db.rawQuery("SELECT id,parentid,question,answers,correct,selected,ord FROM `question` WHERE parentid =  ? order by ord", new String[]{String.valueOf(lessonName)});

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
     * Counts the lessons of a parent by stepping through the cursor, giving 0 when there are none.
     */
    public int countLesson(String parentid) {

        SQLiteDatabase db = new SqlLiteDbHelper(ctx).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM `lesson` WHERE `parentid` = ?",new String[]{String.valueOf(parentid)});

        int found = 0;
        if(c.moveToFirst()){
            do {
                found ++;
            } while(c.moveToNext());
        }
        c.close();
        db.close();

        return found;
    }

    /**
     * Deletes the lesson with this id from the content database only, so its copy and questions in
     * the answers database remain. Returns false only on an exception.
     */
    public boolean delete(int id){
        try{
            SQLiteDatabase db = new SqlLiteDbHelper(ctx).getWritableDatabase();

            db.execSQL("DELETE FROM `lesson` WHERE id = ?", new String[] { String.valueOf(id) });

            db.close();
            return  true;
        } catch (Exception e){
            return false;
        }
    }
}
