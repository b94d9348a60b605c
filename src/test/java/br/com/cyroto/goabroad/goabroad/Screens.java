package br.com.cyroto.goabroad.goabroad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Taps through the app as a user does. */
final class Screens {

    static final int[] CARDS = {R.id.cardA, R.id.cardB, R.id.cardC, R.id.cardD, R.id.cardE};

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The host's part: Robolectric's player plays nothing, so it is told each track's length, and
     * it answers calls in a wrong state as a device does.
     */
    static MainActivity startMain() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static View clickItem(ListView list, int position) {
        View item = list.getAdapter().getView(position, null, list);
        list.performItemClick(item, position, position);
        idle();
        return item;
    }

    /** Taps a bought module, then one of its lessons; returns the lesson list of the dialog. */
    static ListView tapLesson(MainActivity main, int module, int lesson) {
        clickItem((ListView) main.findViewById(R.id.listview), module);
        ListView lessons = ShadowDialog.getLatestDialog().findViewById(R.id.listviewquiz);
        clickItem(lessons, lesson);
        return lessons;
    }

    /** Taps a module's lesson, answers Yes and opens the LessonActivity that it starts. */
    static LessonActivity openLesson(MainActivity main, int module, int lesson) {
        tapLesson(main, module, lesson);
        ShadowDialog.getLatestDialog().findViewById(R.id.yesareyouready).performClick();
        return (LessonActivity) start(main);
    }

    /** Builds and shows the activity that this one started last. */
    static Activity start(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Finishes the first lesson with 7 of its 8 questions right (the last one answered A). */
    static ResultActivity finishLesson() {
        LessonActivity lesson = openLesson(startMain(), 0, 0);
        int[] right = {1, 2, 3, 4, 5, 1, 2, 3};
        for (int q = 0; q < 8; q++) {
            answer(lesson, q, q == 7 ? 1 : right[q]);
        }
        lesson.findViewById(R.id.buttonfinished).performClick();
        return (ResultActivity) start(lesson);
    }

    /** Taps answer key (1 = A ... 5 = E) of a question; returns the question's view. */
    static View answer(Activity lesson, int question, int key) {
        ListView list = lesson.findViewById(R.id.questionslist);
        View view = list.getAdapter().getView(question, null, list);
        view.findViewById(CARDS[key - 1]).performClick();
        return view;
    }

    private Screens() {
    }
}
