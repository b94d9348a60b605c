/*
 * Sends a quiz result to a remote mail endpoint. The constructor stores the quiz name, subject,
 * recipient name and email, lesson text, score and answered questions, and Send starts an
 * AsyncTask that posts them as one JSON object. The listener receives the integer "result" from
 * the response, or 0 when the status is neither 200 nor 201 or any step throws. It is called from
 * onPostExecute.
 */
package br.com.cyroto.goabroad.goabroad;

import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import br.com.cyroto.goabroad.goabroad.interfaces.OnMessageSendListener;
import br.com.cyroto.goabroad.goabroad.model.Question;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMail {

    private String quizname;
    private String name;
    private String email;
    private String text;
    private String score;
    private ArrayList<Question> questions;
    private String subject;
    private String[] prefixo = {"A", "B", "C", "D", "E"};
    private OnMessageSendListener listener;

    public SendMail(String quizname, String subject, String name, String email, String text, String score, ArrayList<Question> questions) {

        this.quizname = quizname;
        this.name = name;
        this.email = email;
        this.text = text;
        this.score = score;
        this.questions = questions;
        this.subject = subject;

    }

    /**
     * Each call starts a new task that reads the fields set in the constructor; AsyncTask.execute
     * must be called on the main thread.
     */
    public void Send(OnMessageSendListener listener) {


        SendMailAsync sendmail = new SendMailAsync(listener);
        sendmail.execute();
    }


    class SendMailAsync extends AsyncTask<Void, Void, Integer> {

        OnMessageSendListener listener;

        SendMailAsync(OnMessageSendListener listener) {
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            try {

                JSONObject jsonParam = new JSONObject();

                JSONArray jsonQuestions = new JSONArray();

                JSONObject jsonQuestion;
                JSONArray jsonAnswers;

                // Each question becomes an object with "question", "answers", "correctQuestion"
                // and "selectedAnswer". The answers array holds exactly five labeled entries such
                // as "B - text", so getAnswers must return at least five elements.
                for (int i = 0; i < questions.size(); i++) {

                    jsonQuestion = new JSONObject();
                    jsonAnswers = new JSONArray();

                    jsonQuestion.put("question", questions.get(i).getQuestion());

                    for (int j = 0; j < 5; j++) {

                        jsonAnswers.put(prefixo[j] + " - " + questions.get(i).getAnswers()[j]);

                    }

                    jsonQuestion.put("answers", jsonAnswers);
                    jsonQuestion.put("correctQuestion", questions.get(i).getCorrectQuestion());
                    jsonQuestion.put("selectedAnswer", questions.get(i).getSelectedAnswer());

                    jsonQuestions.put(jsonQuestion);

                }

                jsonParam.put("name", name);
                jsonParam.put("email", email);
                jsonParam.put("subject", subject);
                // Only the text is HTML-escaped before it is sent; the other fields go as given.
                jsonParam.put("text",  Html.escapeHtml(text));
                jsonParam.put("quizname", quizname);
                jsonParam.put("score", score);
                jsonParam.put("questions", jsonQuestions);

                URL url = new URL("https://sendmail.example/goabroad.php");

                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                con.setDoOutput(true);
                con.setDoInput(true);
                // Redirects are not followed, so a 3xx status counts as a failure and returns 0.
                con.setInstanceFollowRedirects(false);
                con.setRequestMethod("POST");
                con.setRequestProperty("Accept", "application/json");
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                con.setRequestProperty("charset", "UTF-8");
                con.setUseCaches(false);

                DataOutputStream wr = new DataOutputStream(con.getOutputStream());

                Log.i("Script", "\njsonParam: \n" + jsonParam.toString());

                wr.write(jsonParam.toString().getBytes("UTF-8"));
                wr.flush();
                wr.close();


                // Only the first line of the body is parsed. It must be a JSON object with an
                // integer "result"; for example, {"result":1} returns 1, while a missing key
                // throws and ends in 0.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK || con.getResponseCode() == HttpURLConnection.HTTP_CREATED) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));

                    String line = reader.readLine();

                    JSONObject jResult = new JSONObject(line);

                    return jResult.getInt("result");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer aInt) {
            // Runs on the main thread with the code from doInBackground, so a failure also reaches
            // the listener, as 0.
            listener.onMessageSended(aInt);
            super.onPostExecute(aInt);
        }
    }

}
