/*
 * Checks audio in the lesson and result screens under Robolectric. The play menu item toggles the
 * MediaPlayer and swaps its icon, and the seek bar and time text follow the track. Pausing an
 * activity pauses playback, and destroying it leaves the player released. Media-button broadcasts
 * sent through the application reach whichever screen is in front. Screens helpers open the
 * activities, and press spaces presses apart so that each one counts as new.
 */
package br.com.cyroto.goabroad.goabroad;

import static br.com.cyroto.goabroad.goabroad.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    /**
     * Resource id the menu icon was created from, so the play and pause states can be told apart
     * by drawable.
     */
    private static int icon(MenuItem item) {
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void lessonAudioPlaysTogglesFollowsTheTrackAndPausesOnLeaving() {
        // Opening the first lesson of the first module starts its track at once, with the pause
        // icon shown.
        LessonActivity lesson = openLesson(startMain(), 0, 0);
        assertEquals("lesson1_1.mp3", lesson.audiourl);
        assertTrue(lesson.mPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_white_24dp, icon(lesson.playbtn));

        lesson.onOptionsItemSelected(lesson.playbtn);
        assertFalse(lesson.mPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, icon(lesson.playbtn));
        lesson.onOptionsItemSelected(lesson.playbtn);
        assertTrue(lesson.mPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_white_24dp, icon(lesson.playbtn));

        // Advances the main looper one second so the posted progress updates run before the bar
        // and time text are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        SeekBar bar = lesson.findViewById(R.id.progressbar);
        assertEquals(15, bar.getMax());
        assertEquals(10, bar.getProgress());
        assertEquals("0:01/0:01", ((TextView) lesson.findViewById(R.id.progresstxt)).getText().toString());

        // Pausing must stop playback and reset the icon to play; destroying then must leave the
        // shadow player in END, the state after release.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(lesson);
        assertFalse(lesson.mPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, icon(lesson.playbtn));
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(lesson);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lesson.mPlayer).getState());
    }

    @Test
    public void resultAudioPlaysFromThePlayItemThenToggles() {
        ResultActivity result = finishLesson();
        // Unlike the lesson screen, the result screen stays silent until the play item is tapped,
        // and that first tap sets the track and starts it.
        assertFalse(result.mPlayer.isPlaying());
        result.onOptionsItemSelected(result.playbtn);
        assertEquals("lesson1_2.mp3", result.audiourl);
        assertTrue(result.mPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_white_24dp, icon(result.playbtn));
        result.onOptionsItemSelected(result.playbtn);
        assertFalse(result.mPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, icon(result.playbtn));
        result.onOptionsItemSelected(result.playbtn);
        assertTrue(result.mPlayer.isPlaying());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(result);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(result);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(result.mPlayer).getState());
    }

    @Test
    public void mediaButtonsReachTheScreenInFront() throws InterruptedException {
        LessonActivity lesson = openLesson(startMain(), 0, 0);
        // A headset hook press toggles, turning the playing lesson off.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(lesson.mPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, icon(lesson.playbtn));
        // This down event comes with no wait after the last press, so it falls inside the 100 ms
        // window and playback stays paused.
        pressAtOnce(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(lesson.mPlayer.isPlaying());
        Thread.sleep(150);
        // An up event after a gap still leaves playback paused, so only down events toggle.
        send(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(lesson.mPlayer.isPlaying());
        // The play and pause keys set the state directly instead of toggling it.
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(lesson.mPlayer.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(lesson.mPlayer.isPlaying());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(lesson);

        // With the lesson paused, the result screen is in front and takes the buttons; a hook
        // press starts its track.
        ResultActivity result = finishLesson();
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(result.mPlayer.isPlaying());
        assertEquals("lesson1_2.mp3", result.audiourl);
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(result.mPlayer.isPlaying());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(result.mPlayer.isPlaying());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(result);

        // A result screen opened fresh from the main list, by tapping the done lesson, also
        // answers the play key and then the hook.
        MainActivity main = startMain();
        tapLesson(main, 0, 0);
        ResultActivity fresh = (ResultActivity) start(main);
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(fresh.mPlayer.isPlaying());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(fresh.mPlayer.isPlaying());
    }

    /** A press more than 100 ms after the one before. */
    private static void press(int keyCode) throws InterruptedException {
        // Waits past the 100 ms window so the down event that follows counts as a new press.
        Thread.sleep(150);
        pressAtOnce(keyCode);
    }

    private static void pressAtOnce(int keyCode) {
        send(KeyEvent.ACTION_DOWN, keyCode);
    }

    /**
     * Broadcasts the key from the application context as ACTION_MEDIA_BUTTON, then idles so the
     * queued work runs before the caller asserts.
     */
    private static void send(int action, int keyCode) {
        MyApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        idle();
    }
}
