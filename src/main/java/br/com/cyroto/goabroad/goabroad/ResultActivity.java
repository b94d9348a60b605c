/*
 * Shows the graded result of a finished lesson. The answered questions passed in the intent become
 * a horizontal list, the answers of up to eight questions are shown as letters colored by
 * correctness, and a 0–10 score is computed from them. A dialog collects a name and an email,
 * stores them in the default shared preferences for the next opening, and hands the answers and
 * score to SendMail, whose listener result becomes a toast. The toolbar play item, HardButtonEvent
 * messages from EventBus and the lifecycle callbacks all drive one MediaPlayer through playSound
 * and share the aStatus state. EventBus and the media-button receiver are registered in onResume
 * and unregistered in onPause.
 */
package br.com.cyroto.goabroad.goabroad;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.goabroad.goabroad.adapters.ResultAdapter;
import br.com.cyroto.goabroad.goabroad.dao.LessonDao;
import br.com.cyroto.goabroad.goabroad.interfaces.OnMessageSendListener;
import br.com.cyroto.goabroad.goabroad.interfaces.RecyclerViewOnClickListenerHack;
import br.com.cyroto.goabroad.goabroad.model.HardButtonEvent;
import br.com.cyroto.goabroad.goabroad.model.Question;
import br.com.cyroto.goabroad.goabroad.model.Result;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResultActivity extends AppCompatActivity implements RecyclerViewOnClickListenerHack {

    ArrayList<Question> question;
    private int lessonId;
    private String text;
    /**
     * Letters for answer numbers 1 to 5: a selected answer n is shown as prefixo[n - 1], so answer
     * 3 appears as "C" and any value outside 1..5 would index out of range.
     */
    private String[] prefixo = {"A", "B", "C", "D", "E"};
    private ResultAdapter adapter;
    private ArrayList<Result> mList;
    protected RecyclerView recyclerView;
    Bundle extras;
    private String toolbartext;
    AlertDialog dialogSendMail;
    EditText name;
    EditText email;
    View viewSendMail;
    private LayoutInflater layoutInflater;
    public int total = 0;
    float score;
    SendMailService.MyBinder mLocalBinder;
    SendMailService sendMailService;
    /**
     * Score rounded to two decimals; it is shown with one decimal and sent to SendMail as its
     * string form.
     */
    double finalValue;
    Toolbar toolbar;

    MediaPlayer mPlayer;
    public String audiourl;
    private int audiostatus = 1;

    private AudioManager mAudioManager;
    private ComponentName mRemoteControlResponder;
    /**
     * Playback state shared by the menu item, the hardware buttons, onResume and the completion
     * listener: 1 paused or finished, 2 playing, 3 nothing loaded yet. Starting at 3 makes the
     * first play request load the asset.
     */
    private int aStatus = 3;
    /**
     * Time of the last handled hardware-button event, compared in onMessageEvent to drop repeats
     * that arrive within 100 ms.
     */
    Date lastevent = new Date();

    MenuItem playbtn;
    View rootView;
    public int Swidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // Expects "questions", "lessonId", "text" and "toolbar". Without extras the fields get
        // empty defaults, and the toolbar title becomes an empty string instead of "Result " plus
        // the extra.
        extras = getIntent().getExtras();
        if (extras != null) {

            question = (ArrayList<Question>) extras.getSerializable("questions");
            lessonId = extras.getInt("lessonId");
            text = extras.getString("text");
            toolbartext = "Result " + extras.getString("toolbar");
        } else {
            lessonId = 0;
            question = null;
            text = "";
            toolbartext = "";
        }

        toolbar = (Toolbar) findViewById(R.id.tb_top_list_lesson);
        if (toolbar != null) {
            toolbar.setTitle(toolbartext);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            setSupportActionBar(toolbar);
        }

        if (mList == null) {
            mList = new ArrayList<>();
        }
        recyclerView = (RecyclerView) findViewById(R.id.rv_result);

        // Builds one Result per question in the same order, so adapter position i matches question
        // i.
        for (int i = 0; i < question.size(); i++) {
            mList.add(new Result(question.get(i).getQuestion(), question.get(i).getAnswers(), question.get(i).getCorrectQuestion(), question.get(i).getSelectedAnswer()));
        }
               recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Horizontal orientation makes the results page sideways, one question after another.
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);
        adapter = new ResultAdapter(this, mList);
        adapter.setRecyclerViewOnClickListenerHack(this);
        recyclerView.setAdapter(adapter);

          layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated once per activity and reused by every showing of the send dialog, so typed text
        // stays between openings.
        viewSendMail= layoutInflater.inflate(R.layout.send_email, null, false);

        name = (EditText) viewSendMail.findViewById(R.id.name);
        email = (EditText) viewSendMail.findViewById(R.id.email);

        TextView textview = (TextView) findViewById(R.id.text);
        // The lesson text is treated as HTML, so its markup is rendered rather than shown as raw
        // tags.
        textview.setText(Html.fromHtml(text));

        TextView txt1 = (TextView) findViewById(R.id.txt1);
        TextView txt2 = (TextView) findViewById(R.id.txt2);
        TextView txt3 = (TextView) findViewById(R.id.txt3);
        TextView txt4 = (TextView) findViewById(R.id.txt4);
        TextView txt5 = (TextView) findViewById(R.id.txt5);
        TextView txt6 = (TextView) findViewById(R.id.txt6);
        TextView txt7 = (TextView) findViewById(R.id.txt7);
        TextView txt8 = (TextView) findViewById(R.id.txt8);

        // Only the first eight questions get a summary slot. Each slot shows the position and the
        // chosen letter, colored textScore when correct and textWrong otherwise; for example,
        // question 2 answered with 4 shows "2-D".
        if (question.size() >= 1) {
            txt1.setText("1-" + String.valueOf(prefixo[question.get(0).getSelectedAnswer() - 1]));
            txt1.setTextColor(getResources().getColor(question.get(0).isCorrect() ? R.color.textScore : R.color.textWrong));
        }
        if (question.size() >= 2) {
            txt2.setText("2-" + String.valueOf(prefixo[question.get(1).getSelectedAnswer() - 1]));
            txt2.setTextColor(getResources().getColor(question.get(1).isCorrect() ? R.color.textScore : R.color.textWrong));
        }
        if (question.size() >= 3) {
            txt3.setText("3-" + String.valueOf(prefixo[question.get(2).getSelectedAnswer() - 1]));
            txt3.setTextColor(getResources().getColor(question.get(2).isCorrect() ? R.color.textScore : R.color.textWrong));
        }
        if (question.size() >= 4) {
            txt4.setText("4-" + String.valueOf(prefixo[question.get(3).getSelectedAnswer() - 1]));
            txt4.setTextColor(getResources().getColor(question.get(3).isCorrect() ? R.color.textScore : R.color.textWrong));
        }
        if (question.size() >= 5) {
            txt5.setText("5-" + String.valueOf(prefixo[question.get(4).getSelectedAnswer() - 1]));
            txt5.setTextColor(getResources().getColor(question.get(4).isCorrect() ? R.color.textScore : R.color.textWrong));
        }
        if (question.size() >= 6) {
            txt6.setText("6-" + String.valueOf(prefixo[question.get(5).getSelectedAnswer() - 1]));
            txt6.setTextColor(getResources().getColor(question.get(5).isCorrect() ? R.color.textScore : R.color.textWrong));
        }
        if (question.size() >= 7) {
            txt7.setText("7-" + String.valueOf(prefixo[question.get(6).getSelectedAnswer() - 1]));
            txt7.setTextColor(getResources().getColor(question.get(6).isCorrect() ? R.color.textScore : R.color.textWrong));
        }
        if (question.size() >= 8) {
            txt8.setText("8-" + String.valueOf(prefixo[question.get(7).getSelectedAnswer() - 1]));
            txt8.setTextColor(getResources().getColor(question.get(7).isCorrect() ? R.color.textScore : R.color.textWrong));
        }

        // This local count is the one used for the score below; it hides the field of the same
        // name.
        int total = 0;

        for (int i = 0; i < question.size(); i++) {

            if (question.get(i).isCorrect()) {
                total++;
            }
        }

        // The cast forces float division before it can truncate. For example, 7 correct out of 8
        // gives 70 / 8.0 = 8.75.
        score = total * 10 / (float) question.size();

        // Rounds to two decimals by scaling by 100: 8.75 stays 8.75, and the "%.1f" format below
        // displays it as 8.8.
        finalValue = Math.round(score * 100.0) / 100.0;

        ((TextView) findViewById(R.id.score)).setText("Score = " +  String.format("%.1f", finalValue));

        Button sendMailButton = (Button) viewSendMail.findViewById(R.id.sendmail);

        Button cancel = (Button) viewSendMail.findViewById(R.id.cancelmail);

        // Cancel only hides the dialog; the fields keep their text.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSendMail.dismiss();
            }
        });

        final SharedPreferences begin= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Prefills only when a saved email exists; the saved name is restored together with it.
        if(!begin.getString("email_goabroad", "").isEmpty()){

            email.setText(begin.getString("email_goabroad", ""));
            name.setText(begin.getString("name_goabroad", ""));
        }

        sendMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If either field is empty, ShowToast warns and closes the dialog, and nothing is
                // saved or sent.
                if (name.getText().toString().isEmpty() || email.getText().toString().isEmpty()) {
                    ShowToast();
                } else {

                    // Both values are saved before sending, so the next opening is prefilled even
                    // if the send fails.
                    begin.edit().putString("email_goabroad", email.getText().toString()).commit();
                    begin.edit().putString("name_goabroad", name.getText().toString()).commit();

                    dialogSendMail.dismiss();

                    Toast.makeText(getApplication(), "Sending...", Toast.LENGTH_SHORT).show();

                    // The toolbar text serves as both quiz name and subject, and the score goes as
                    // a string such as "8.75".
                    SendMail sendmail = new SendMail(toolbartext, toolbartext, name.getText().toString(), email.getText().toString(), text, String.valueOf(finalValue), question);
                    sendmail.Send(new OnMessageSendListener() {
                        @Override
                        public void onMessageSended(int result) {
                            // SendMail reports 1 for success and 2 for incomplete data. Every
                            // other value, including the 0 it returns on a failed request, shows
                            // "Error!".
                            if (result == 1) {
                                Toast.makeText(getApplication(), "Success!", Toast.LENGTH_SHORT).show();
                            } else if (result == 2) {
                                Toast.makeText(getApplication(), "Incomplete data!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplication(), "Error!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

        LessonDao lessondao = new LessonDao(getApplication());

        // The audio asset name is the lesson's audio prefix from LessonDao plus "2.mp3"; playSound
        // opens it under "sound/" in the assets.
        audiourl = lessondao.getLessonAudio(lessonId) +  "2.mp3";

        // The player starts empty; nothing is loaded until playSound gets a load code.
        mPlayer = new MediaPlayer();
        mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // Names RemoteControlReceiver as the media-button receiver that onResume registers and
        // onPause unregisters.
        mRemoteControlResponder = new ComponentName(getPackageName(),RemoteControlReceiver.class.getName());
    }


    /**
     * Only called from the dialog's send button, so dialogSendMail already exists when it is
     * dismissed here.
     */
    public void ShowToast(){

        Toast.makeText(this, "Preencha todos os campos!", Toast.LENGTH_LONG).show();
        dialogSendMail.dismiss();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_result, menu);

        // Kept so the completion listener and the hardware-button handler can switch the icon
        // outside this callback.
        playbtn = menu.findItem(R.id.play);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        // Finishes this screen and reopens MainActivity with CLEAR_TOP, which removes any
        // activities above it on the stack; onBackPressed does the same.
        if (id == android.R.id.home) {

            finish();
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return true;

        }

        if(id == R.id.send) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // The dialog is built around viewSendMail on the first tap and reused afterwards.
            if(dialogSendMail == null){

                dialogSendMail = builder.create();
                dialogSendMail.setView(viewSendMail);

                dialogSendMail.show();

            }else{

                dialogSendMail.show();

            }
            return true;
        }

        // Toggles playback. From 1, playSound(1) resumes; from 3, playSound(3) reaches the load
        // branch; from 2, playSound(2) pauses. The icon then shows the action that is available
        // next.
        if (id == R.id.play) {

            if (aStatus == 1) {
                item.setIcon(R.drawable.ic_pause_white_24dp);
                playSound(aStatus);

                aStatus=2;

            } else {

                if (aStatus == 3) {
                    item.setIcon(R.drawable.ic_pause_white_24dp);
                    playSound(aStatus);
                    aStatus=2;
                } else {
                    item.setIcon(R.drawable.ic_play_arrow_white_24dp);
                    playSound(aStatus);
                    aStatus = 1;
                }
            }

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickListener(View view, int position) {}

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses without changing aStatus, so onResume can tell whether the track was playing.
        playSound(2);

        // Paired with register in onResume, so hardware-button events reach this screen only while
        // it is in the foreground.
        EventBus.getDefault().unregister(this);
        mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayer != null) {

            // A user pause (state 1) is kept across resume and a track not loaded yet (state 3)
            // waits for the Play item; a playing one (state 2) goes on with playSound(1).
            if (aStatus == 1) {

                playSound(2);

            } else if (aStatus != 3) {

                playSound(1);
            }
        }

        EventBus.getDefault().register(this);
        mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        playSound(0);
        // playSound(0) releases only a playing player; onPause has paused it by now.
        mPlayer.release();
    }

    // 0 = stop and release, 1 = resume, 2 = pause, anything else = load and play from the start
    public void playSound(int r) {

        if (r == 0) {

            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();

            }

        } else {
            if (r == 2) {

                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                }

            } else {

                if(r == 1){
                    if (!mPlayer.isPlaying()) {
                        mPlayer.start();
                    }
                }else{
                    // Any code other than 0, 1 or 2 loads the asset and plays it from the start. A
                    // player that is still playing is stopped, released and replaced first,
                    // because a used player cannot take a new data source.
                    try {

                        if (mPlayer.isPlaying()) {
                            mPlayer.stop();
                            mPlayer.release();
                            mPlayer = new MediaPlayer();
                        }

                        AssetFileDescriptor afd = getAssets().openFd("sound/" + audiourl);

                        // The offset and length select the asset's bytes inside the descriptor
                        // that openFd returns.
                        mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                        // The player has taken the descriptor by now, so it can be closed before
                        // prepare.
                        afd.close();
                        // prepare runs synchronously on the calling thread, the main thread here,
                        // until the file is ready.
                        mPlayer.prepare();
                        mPlayer.start();

                        // When the track ends, the state becomes 1 (paused), the icon returns to
                        // play, and the player rewinds, so the next resume plays from the
                        // beginning.
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {

                                aStatus = 1;

                                if (playbtn != null) {
                                    playbtn.setIcon(R.drawable.ic_play_arrow_white_24dp);
                                }

                                if (mPlayer != null) {
                                    mPlayer.seekTo(0);
                                }
                            }
                        });

                    }
                    catch (Exception e) {
                        // A load failure such as a missing asset is only printed; the caller still
                        // sets aStatus to 2.
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }


    // MUST BE PUBLIC
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HardButtonEvent event) {

        // Takes the current time minus 100 ms as the cutoff for the repeat check.
        Date dataAtual = Calendar.getInstance().getTime();

        Calendar calendario = Calendar.getInstance();

        calendario.setTime(dataAtual);

        calendario.add(Calendar.MILLISECOND, -100);

        Long time = calendario.getTimeInMillis();

        // ignore events arriving within 100 ms of the previous one
        if (lastevent.getTime() > time) {
            // A dropped event still refreshes the timestamp, so a burst of events is ignored until
            // there is a 100 ms gap.
            lastevent = new Date();
            return;
        }

        lastevent = new Date();

        // The headset hook toggles exactly like the toolbar play item and keeps the icon in step
        // when the menu exists.
        if (event.getKeycode() == KeyEvent.KEYCODE_HEADSETHOOK) {

            if (aStatus == 1) {

                if (playbtn != null) {

                    playbtn.setIcon(R.drawable.ic_pause_white_24dp);
                }

                playSound(aStatus);
                aStatus = 2;

            } else {

                if (aStatus == 3) {

                    if (playbtn != null) {

                        playbtn.setIcon(R.drawable.ic_pause_white_24dp);
                    }

                    playSound(aStatus);
                    aStatus = 2;
                } else {

                    if (playbtn != null) {
                        playbtn.setIcon(R.drawable.ic_play_arrow_white_24dp);
                    }
                    playSound(aStatus);
                    aStatus = 1;
                }
            }

        } else {
            // MEDIA_PLAY resumes with code 1, or loads with 3 before any load, and leaves aStatus
            // at 2 (playing). MEDIA_PAUSE pauses with code 2 and leaves a loaded track at 1
            // (paused). Other keycodes are ignored.
            if (event.getKeycode() == KeyEvent.KEYCODE_MEDIA_PLAY) {

                if (playbtn != null) {

                    playbtn.setIcon(R.drawable.ic_pause_white_24dp);
                }

                playSound(aStatus == 3 ? 3 : 1);
                aStatus = 2;
            } else {
                if (event.getKeycode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {

                    if (playbtn != null) {
                        playbtn.setIcon(R.drawable.ic_play_arrow_white_24dp);
                    }
                    playSound(2);
                    if (aStatus != 3) aStatus = 1;
                }
            }
        }
    }


}
