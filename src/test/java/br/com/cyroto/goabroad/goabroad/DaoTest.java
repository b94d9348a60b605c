/*
 * Exercises LessonDao against the bundled content database and AnswerDao against the answers
 * database. It covers lookups that hit and miss, saving modules, and deleting a lesson. It also
 * checks that questions and statuses are inserted once and only updated after that. answersInt
 * from LessonFlowTest reads raw values from the answers database where no DAO call exposes them.
 */
package br.com.cyroto.goabroad.goabroad;

import static br.com.cyroto.goabroad.goabroad.LessonFlowTest.answersInt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.cyroto.goabroad.goabroad.dao.AnswerDao;
import br.com.cyroto.goabroad.goabroad.dao.LessonDao;
import br.com.cyroto.goabroad.goabroad.model.Lesson;
import br.com.cyroto.goabroad.goabroad.model.ParentLesson;
import br.com.cyroto.goabroad.goabroad.model.Question;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private final LessonDao lessons = new LessonDao(MyApplication.getInstance());
    private final AnswerDao answers = new AnswerDao(MyApplication.getInstance());

    @Test
    public void lessonDaoCallsWorkOnTheBundledDatabase() {
        assertEquals("In Flight", lessons.getParentName(2));
        // Misses give an empty string or false rather than null, since id 99 is not in the bundled
        // data.
        assertEquals("", lessons.getParentName(99));
        assertTrue(lessons.isBought(1));
        assertFalse(lessons.isBought(2));
        assertFalse(lessons.isBought(99));
        assertTrue(lessons.getLessonText(1).startsWith("<h3>Welcome aboard</h3>"));
        assertEquals("", lessons.getLessonText(99));

        // A module whose name already exists adds no row and keeps its bought flag: the three
        // bundled modules plus Boarding and Arrival give 4, with Arrival last and module 1 still
        // bought.
        assertTrue(lessons.saveAllParent(new ArrayList<>(Arrays.asList(
                new ParentLesson(0, 0, "Boarding", false), new ParentLesson(0, 0, "Arrival", false)))));
        ArrayList<ParentLesson> parents = lessons.getAllParent();
        assertEquals(4, parents.size());
        assertEquals("Arrival", parents.get(3).getName());
        assertTrue(lessons.isBought(1));

        // Deleting lesson 6 leaves one lesson under Emergencies and five in all.
        assertTrue(lessons.delete(6));
        assertEquals(1, lessons.countLesson("Emergencies"));
        assertEquals(5, lessons.getAllLessons().size());
    }

    @Test
    public void saveQuestionsInsertsFirstThenUpdatesOnlyTheSelection() {
        // Questions are keyed by module name joined to lesson name, as in "In FlightTurbulence";
        // the answers database holds none of them until the first save.
        ArrayList<Question> questions = lessons.getQuestions("In FlightTurbulence");
        assertEquals(0, answers.countAnswers("In FlightTurbulence"));
        assertTrue(answers.saveQuestions(questions));
        assertEquals(2, answers.countAnswers("In FlightTurbulence"));

        Question first = questions.get(0);
        // A second save of the same question id, with new text, right answer 1, selection 5 and
        // ord 9, changes only the stored selection. The text, right answer and five answers keep
        // their first values.
        ArrayList<Question> changed = new ArrayList<>(Arrays.asList(new Question(first.getQuestionId(),
                first.getParentLessonId(), "changed", first.getAnswerstext(), first.getAnswers(), 1, 5, 9)));
        assertTrue(answers.saveQuestions(changed));
        Question saved = answers.getQuestions("In FlightTurbulence").get(0);
        assertEquals(5, saved.getSelectedAnswer());
        assertEquals(first.getQuestion(), saved.getQuestion());
        assertEquals(first.getCorrectQuestion(), saved.getCorrectQuestion());
        assertEquals(5, saved.getAnswers().length);
    }

    @Test
    public void statusesInsertOnceThenUpdateAndAreCounted() {
        ArrayList<Lesson> all = lessons.getAllLessons();
        // Lesson statuses are counted per module name: after the first lesson is set to 1 and the
        // second to 2, Boarding has one of each and In Flight none.
        assertTrue(answers.changeLessonStatus(all.get(0), 1));
        assertTrue(answers.changeLessonStatus(all.get(1), 2));
        assertEquals(1, answers.countLessonStatus(1, "Boarding"));
        assertEquals(1, answers.countLessonStatus(2, "Boarding"));
        assertEquals(0, answers.countLessonStatus(2, "In Flight"));
        // Changing the first lesson again updates its row instead of adding one, so status 1 drops
        // to 0 and status 2 rises to 2, and getAllLessons then reports the saved status.
        assertTrue(answers.changeLessonStatus(all.get(0), 2));
        assertEquals(0, answers.countLessonStatus(1, "Boarding"));
        assertEquals(2, answers.countLessonStatus(2, "Boarding"));
        assertEquals(2, lessons.getAllLessons().get(0).getStatus());

        ParentLesson boarding = lessons.getParentLesson("Boarding");
        assertTrue(answers.changeParentStatus(boarding, 1));
        // A second change for the same module id, even through a new object with bought false,
        // updates the single parentlesson row: status becomes 2 and bought stays 1.
        assertTrue(answers.changeParentStatus(new ParentLesson(boarding.getId(), 0, "Boarding", false), 2));
        assertEquals(1, answersInt("SELECT count(*) FROM parentlesson"));
        assertEquals(2, answersInt("SELECT status FROM parentlesson WHERE name = 'Boarding'"));
        assertEquals(1, answersInt("SELECT bought FROM parentlesson WHERE name = 'Boarding'"));
    }
}
