/*
 * Drives the lesson flow through the real screens. It opens a module's lesson list, confirms
 * readiness, chooses answers, and finishes with all or only some questions answered. It then
 * checks the status icons and the result redirect that this progress produces. Screens helpers
 * open activities and tap rows. answersInt reads single values straight from the answers database
 * so the tests can check what was saved.
 */
package br.com.cyroto.goabroad.goabroad;

import static br.com.cyroto.goabroad.goabroad.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyroto.goabroad.goabroad.dao.AnswerDao;
import br.com.cyroto.goabroad.goabroad.dao.AnswersDbHelper;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LessonFlowTest {

    @Test
    public void openModuleListsItsLessonsAndBackCloses() {
        MainActivity main = startMain();
        clickItem((ListView) main.findViewById(R.id.listview), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView lessons = dialog.findViewById(R.id.listviewquiz);
        assertTrue(dialog.isShowing());
        // The first bought module lists its two lessons in the dialog.
        assertEquals(2, lessons.getAdapter().getCount());
        View item = lessons.getAdapter().getView(1, null, lessons);
        assertEquals("Safety Demo", ((TextView) item.findViewById(R.id.name)).getText().toString());
        dialog.findViewById(R.id.backquiz).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startLessonAsksIfReadyNoClosesYesOpensTheLesson() {
        MainActivity main = startMain();
        // The first tap shows the "are you ready" dialog; answering no must close it and start no
        // activity.
        tapLesson(main, 0, 0);
        Dialog ready = ShadowDialog.getLatestDialog();
        ready.findViewById(R.id.noareyouready).performClick();
        assertFalse(ready.isShowing());
        assertEquals(null, shadowOf(main).peekNextStartedActivity());

        LessonActivity lesson = openLesson(main, 0, 0);
        // The toolbar title joins the lesson name and the module name.
        assertEquals("Welcome Aboard - Boarding", lesson.toolbar.getTitle().toString());
        ListView questions = lesson.findViewById(R.id.questionslist);
        // The first lesson has eight questions, and each row lists five lettered answers, the last
        // starting with "E - ".
        assertEquals(8, questions.getAdapter().getCount());
        View first = questions.getAdapter().getView(0, null, questions);
        assertTrue(((TextView) first.findViewById(R.id.question)).getText().toString().startsWith("Quest. 1"));
        assertTrue(((TextView) first.findViewById(R.id.name5)).getText().toString().startsWith("E - "));
    }

    @Test
    public void tappingAnAnswerCardSelectsIt() {
        LessonActivity lesson = openLesson(startMain(), 0, 0);
        // Answering B first and then tapping D checks that a new choice replaces the old one. Only
        // D is raised to elevation 3, the rest stay at 1, and the stored selection becomes 4.
        View view = answer(lesson, 1, 2);
        view.findViewById(R.id.cardD).performClick();
        for (int key = 1; key <= 5; key++) {
            // CARDS holds a view id for each answer from 1 to 5; the parent of each view is the
            // CardView whose elevation marks the choice.
            CardView card = (CardView) view.findViewById(CARDS[key - 1]).getParent();
            assertEquals(key == 4 ? 3f : 1f, card.getCardElevation(), 0f);
        }
        assertEquals(4, lesson.questions.get(1).getSelectedAnswer());
    }

    @Test
    public void finishWithEveryAnswerSavesAndOpensTheResult() {
        MainActivity main = startMain();
        LessonActivity lesson = openLesson(main, 0, 0);
        // Answer A on all eight questions, so none is left open and finishing goes straight to the
        // result.
        for (int q = 0; q < 8; q++) {
            answer(lesson, q, 1);
        }
        lesson.findViewById(R.id.buttonfinished).performClick();
        assertTrue(lesson.isFinishing());
        ResultActivity result = (ResultActivity) start(lesson);
        assertEquals(8, result.question.size());
        // Finishing stores status 2 for the lesson, status 1 for its module, and selection 1 for
        // the question with id 8.
        assertEquals(1, new AnswerDao(main).countLessonStatus(2, "Boarding"));
        assertEquals(1, answersInt("SELECT status FROM parentlesson WHERE name = 'Boarding'"));
        assertEquals(1, answersInt("SELECT selected FROM answer WHERE id = 8"));
    }

    @Test
    public void finishWithAQuestionUnansweredOffersCancelOrSaveProgress() {
        MainActivity main = startMain();
        LessonActivity lesson = openLesson(main, 0, 0);
        // Only question 0 is answered, so finishing shows the cancel or save-progress dialog
        // instead of the result.
        answer(lesson, 0, 2);
        lesson.findViewById(R.id.buttonfinished).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancelanswers).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(lesson.isFinishing());

        lesson.findViewById(R.id.buttonfinished).performClick();
        // Saving progress ends the lesson with status 1 and keeps the selection; a reopened lesson
        // shows B chosen and raised on question 0.
        dialog.findViewById(R.id.saveanswers).performClick();
        assertTrue(lesson.isFinishing());
        assertEquals(1, new AnswerDao(main).countLessonStatus(1, "Boarding"));

        LessonActivity again = openLesson(main, 0, 0);
        assertEquals(2, again.questions.get(0).getSelectedAnswer());
        ListView list = again.findViewById(R.id.questionslist);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(3f, ((CardView) first.findViewById(R.id.cardB).getParent()).getCardElevation(), 0f);
    }

    @Test
    public void progressIconsShowAndADoneLessonOpensItsResult() {
        MainActivity main = startMain();
        LessonActivity first = openLesson(main, 0, 0);
        answer(first, 0, 1);
        first.findViewById(R.id.buttonfinished).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveanswers).performClick();
        // A fresh main screen reloads the statuses, and one lesson in progress gives the module
        // the icon_whatch_xxhdpi icon.
        main = startMain();
        assertEquals(R.drawable.icon_whatch_xxhdpi, icon((ListView) main.findViewById(R.id.listview), 0));

        // Both lessons are finished with every answer set; getNextStartedActivity takes each
        // started result screen off the queue.
        for (int l = 0; l < 2; l++) {
            LessonActivity lesson = openLesson(main, 0, l);
            for (int q = 0; q < lesson.questions.size(); q++) {
                answer(lesson, q, 1);
            }
            lesson.findViewById(R.id.buttonfinished).performClick();
            shadowOf(lesson).getNextStartedActivity();
        }
        main = startMain();
        assertEquals(R.drawable.icon_ok_xxhdpi, icon((ListView) main.findViewById(R.id.listview), 0));
        // Once both lessons are done the module and the lesson both show the done icon, and
        // tapping a done lesson starts ResultActivity instead of asking if ready.
        ListView lessons = tapLesson(main, 0, 1);
        assertEquals(R.drawable.icon_ok_xxhdpi, icon(lessons, 1));
        assertEquals(ResultActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static int icon(ListView list, int position) {
        // Builds a fresh row view from the adapter and reads the status image from it.
        ImageView status = list.getAdapter().getView(position, null, list).findViewById(R.id.status);
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the first column of the first row of a query on the answers database; with no rows,
     * getInt on the unpositioned cursor throws.
     */
    static int answersInt(String sql) {
        Cursor c = new AnswersDbHelper(MyApplication.getInstance()).getReadableDatabase().rawQuery(sql, null);
        c.moveToFirst();
        int value = c.getInt(0);
        c.close();
        return value;
    }
}
