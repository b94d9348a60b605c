/*
 * Checks the result screen: the per-question summary, score, lesson text and answer cards. It also
 * covers sending results by mail, both through the send dialog and through SendMailService, and
 * leaving with back or home. Mail goes to a MailEndpoint started in the test with a temporary
 * outbox folder, and each delivered message lands there as a file that onlyMail reads.
 * stopEndpoint shuts it down after each test that started one.
 */
package br.com.cyroto.goabroad.goabroad;

import static br.com.cyroto.goabroad.goabroad.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import br.com.cyroto.goabroad.goabroad.dao.LessonDao;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import mailendpoint.MailEndpoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    /**
     * Stays null in tests that never start it, which stopEndpoint checks before stopping.
     */
    private MailEndpoint endpoint;
    private Path outbox;

    @After
    public void stopEndpoint() {
        if (endpoint != null) {
            endpoint.stop();
        }
    }

    private void startEndpoint() throws Exception {
        outbox = Files.createTempDirectory("outbox");
        // Built on port 443 with the keystore file under target, writing into the fresh outbox.
        endpoint = new MailEndpoint(443, outbox, "target/keystore.p12");
    }

    @Test
    public void resultShowsSummaryScoreTextAndCards() {
        // With every answer A, question 1 is right and shows in the textScore colour, while
        // question 8 is wrong and shows in textWrong.
        ResultActivity result = finishLesson();
        TextView first = result.findViewById(R.id.txt1);
        TextView last = result.findViewById(R.id.txt8);
        assertEquals("1-A", first.getText().toString());
        assertEquals(result.getResources().getColor(R.color.textScore), first.getCurrentTextColor());
        assertEquals("8-A", last.getText().toString());
        assertEquals(result.getResources().getColor(R.color.textWrong), last.getCurrentTextColor());
        // The screen shows the score to one decimal, 8.8, while the mail carries the full 8.75.
        assertEquals("Score = 8.8", ((TextView) result.findViewById(R.id.score)).getText().toString());
        assertTrue(((TextView) result.findViewById(R.id.text)).getText().toString().startsWith("Welcome aboard"));

        RecyclerView cards = result.findViewById(R.id.rv_result);
        RecyclerView.ViewHolder holder = cards.getAdapter().createViewHolder(cards, 0);
        // Binds the card for question 8 at position 7, where the right answer C and the chosen
        // wrong A carry different colour spans.
        cards.getAdapter().bindViewHolder(holder, 7);
        Spanned answers = (Spanned) ((TextView) holder.itemView.findViewById(R.id.answers)).getText();
        assertEquals(0xFF0000FF, colourOf(answers, "C - "));
        assertEquals(0xFFD1021C, colourOf(answers, "A"));
    }

    /**
     * Colour of the first span over the first character of start; with no span there, reading
     * spans[0] throws.
     */
    private static int colourOf(Spanned text, String start) {
        ForegroundColorSpan[] spans = text.getSpans(text.toString().indexOf(start), text.toString().indexOf(start) + 1,
                ForegroundColorSpan.class);
        return spans[0].getForegroundColor();
    }

    @Test
    public void sendByMailWarnsOnAnEmptyFieldThenDeliversTheResults() throws Exception {
        startEndpoint();
        ResultActivity result = finishLesson();
        // An empty name is caught before any post: a warning toast, and the outbox stays empty.
        send(result, "", "ana@example.com");
        assertEquals("Preencha todos os campos!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, outbox.toFile().list().length);

        // A non-ASCII name must come through intact, which is why onlyMail decodes the file as
        // UTF-8.
        send(result, "Ana Lúcia", "ana@example.com");
        assertEquals("Sending...", ShadowToast.getTextOfLatestToast());
        assertEquals("Success!", awaitToast("Sending..."));
        String mail = onlyMail();
        // The mail opens with the recipient and the lesson title, lists each question with its
        // answers and its Chosen and Right letters, and ends with the unrounded score.
        assertTrue(mail, mail.startsWith("To: Ana Lúcia <ana@example.com>\nSubject: Result Welcome Aboard - Boarding\n"));
        assertTrue(mail, mail.contains("8. Boarding is complete. You tell the captain:\n   A - We are lost.\n"));
        assertTrue(mail, mail.contains("   Chosen: A   Right: C\n"));
        assertTrue(mail, mail.endsWith("Score: 8.75\n"));

        // Reopening the done lesson and its result prefills the mail dialog with the last name
        // used.
        MainActivity main = startMain();
        tapLesson(main, 0, 0);
        ResultActivity again = (ResultActivity) start(main);
        again.onOptionsItemSelected(new RoboMenuItem(R.id.send));
        assertEquals("Ana Lúcia", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void incompleteDataAndNoEndpointAreReported() throws Exception {
        ResultActivity result = finishLesson();
        // With no endpoint running the post fails, and the error code 0 shows as "Error!".
        send(result, "Ana", "ana@example.com");
        assertEquals("Error!", awaitToast("Sending..."));

        startEndpoint();
        // A name of one space passes the empty check on the device, but the endpoint answers with
        // code 2, "Incomplete data!", and writes no mail.
        send(result, " ", "ana@example.com");
        assertEquals("Incomplete data!", awaitToast("Sending..."));
        assertEquals(0, outbox.toFile().list().length);
    }

    @Test
    public void sendMailServicePostsTheSameResultsAndNothingWithoutExtras() throws Exception {
        startEndpoint();
        // One start with an empty Intent and one with null; neither may post, which onlyMail
        // confirms later by finding exactly one mail.
        Robolectric.buildService(SendMailService.class, new Intent()).create().startCommand(0, 1);
        Robolectric.buildService(SendMailService.class).create().get().onStartCommand(null, 0, 1);
        // The questions list travels as a Serializable extra; a fresh lesson's questions have
        // selection 0, which the mail prints as "Chosen: -".
        Intent extras = new Intent()
                .putExtra("questions", new LessonDao(MyApplication.getInstance()).getLessonById(3).getQuestions())
                .putExtra("toolbar", "Meal Service - In Flight").putExtra("name", "Bó")
                .putExtra("email", "bo@example.com").putExtra("text", "<p>Meals</p>").putExtra("score", 5f);
        Robolectric.buildService(SendMailService.class, extras).create().startCommand(0, 2);
        // Polls every 50 ms, at most 100 times, for the first mail file, then waits 200 ms more
        // before reading it.
        for (int i = 0; i < 100 && outbox.toFile().list().length == 0; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        String mail = onlyMail();
        assertTrue(mail, mail.startsWith("To: Bó <bo@example.com>\nSubject: Meal Service - In Flight\n"));
        assertTrue(mail, mail.contains("   Chosen: -   Right: B\n"));
        assertTrue(mail, mail.endsWith("Score: 5.0\n"));
    }

    @Test
    public void backAndHomeReturnToTheMainScreen() {
        // The first finish marks the lesson done, so each tap below opens its result directly.
        finishLesson();
        // Back and the home item must both finish the screen and start MainActivity with
        // CLEAR_TOP, which clears any activities above an existing main screen.
        for (int way = 0; way < 2; way++) {
            MainActivity main = startMain();
            tapLesson(main, 0, 0);
            ResultActivity result = (ResultActivity) start(main);
            assertEquals("Score = 8.8", ((TextView) result.findViewById(R.id.score)).getText().toString());
            if (way == 0) {
                result.onBackPressed();
            } else {
                result.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            }
            assertTrue(result.isFinishing());
            Intent next = shadowOf(result).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    /** The one mail in the outbox. */
    private String onlyMail() throws Exception {
        // Fails unless exactly one mail has been delivered.
        File[] mails = outbox.toFile().listFiles();
        assertEquals(1, mails.length);
        return new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.UTF_8);
    }

    private static Dialog send(ResultActivity result, String name, String email) {
        result.onOptionsItemSelected(new RoboMenuItem(R.id.send));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        dialog.findViewById(R.id.sendmail).performClick();
        return dialog;
    }

    /** Waits for the post in the background, then for the toast that its answer shows. */
    private static String awaitToast(String before) throws InterruptedException {
        // Polls every 50 ms, at most 200 times (about 10 seconds), idling so the answer's toast
        // can be posted; if nothing comes it returns before unchanged.
        for (int i = 0; i < 200 && before.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
