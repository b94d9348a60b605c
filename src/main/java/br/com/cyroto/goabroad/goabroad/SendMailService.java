/*
 * Runs the same upload as a started service. onStart reads the questions, quiz name, name, email,
 * text and a float score from the start intent, and when questions are present runs AsyncT, which
 * builds the JSON payload and posts it. The server's result code is only logged, and the service
 * calls stopSelf once the task ends. Binding returns a MyBinder through which a client can reach
 * the service or store a listener in response.
 */
package br.com.cyroto.goabroad.goabroad;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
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

public class SendMailService extends Service  {

    ArrayList<Question> questions;
    private String quizname;
    private String name;
    private String email;
    private String text;
    private String score;

    private String[] prefixo = {"A", "B", "C", "D", "E"};
    Bundle extras;

    public int responseServer;

    public OnMessageSendListener response;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // A sticky restart after the process died delivers no intent.
        extras = intent != null ? intent.getExtras() : null;

        // A start without extras or without a "questions" list leaves questions null and starts no
        // task.
        if (extras != null) {

            questions = (ArrayList<Question>) extras.getSerializable("questions");
            quizname = extras.getString("toolbar");
            name = extras.getString("name");
            email = extras.getString("email");
            text = extras.getString("text");
            // The float becomes its string form, such as 8.75f becoming "8.75"; a missing key
            // gives "0.0".
            score = String.valueOf(extras.getFloat("score"));

        } else {

            quizname = "";
            questions = null;
            name = "";
            email = "";
            score = "0";

        }

        if(questions != null) {
            AsyncT sendmail = new AsyncT();
            sendmail.execute(questions);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    /**
     * Binder handed to bound clients; getService returns the running instance and setResponse
     * stores the listener in the service's response field.
     */
    public class MyBinder extends Binder {
        OnMessageSendListener listener;

        SendMailService getService() {
            return SendMailService.this;
        }

       void setResponse(OnMessageSendListener response) {
            SendMailService.this.response = response;
        }
    }

    /**
     * One binder per service instance, returned to every client that binds.
     */
    private IBinder mBinder = new MyBinder();

    class AsyncT extends AsyncTask<ArrayList<Question>, Void, Integer> {

        OnMessageSendListener listener;

        AsyncT(){

        }

        @Override
        protected Integer doInBackground(ArrayList<Question>... params) {

            try {

                JSONObject jsonParam = new JSONObject();

                JSONArray jsonQuestions = new JSONArray();

                JSONObject jsonQuestion;

                JSONArray jsonAnswers;

                // Reads the service's questions field rather than params and builds the same
                // per-question layout as SendMail, with five labeled answers each.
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
                // Unlike SendMail, the text is sent without HTML escaping and the payload has no
                // "subject".
                jsonParam.put("text", text);
                jsonParam.put("quizname", quizname);
                jsonParam.put("score", score);
                jsonParam.put("questions", jsonQuestions);

                URL url = new URL("https://sendmail.example/goabroad.php");

                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                con.setDoOutput(true);
                con.setDoInput(true);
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


                if (con.getResponseCode() == HttpURLConnection.HTTP_OK || con.getResponseCode() == HttpURLConnection.HTTP_CREATED) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));

                    String line = reader.readLine();

                    JSONObject jResult = new JSONObject(line);

                    // Result 2 is logged as incomplete data, 0 as a send error and 1 as a sent
                    // email; any other value is returned without a log line.
                    if (jResult.getInt("result") == 2) {

                        Log.i("Script", " Dados incompletos");

                    } else if (jResult.getInt("result") == 0) {

                        Log.i("Script", " Erro ao enviar");

                    } else if (jResult.getInt("result") == 1) {

                        Log.i("Script", " Email enviado!");
                    }

                    return jResult.getInt("result");
                }
                else{

                    Log.i("Script", " Erro ao enviar!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }

            // Reached for any status other than 200 or 201 and after any exception.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Stops the service once the task finishes, whatever the result.
            stopSelf();
        }
    }

}
