/*
 * Shows one lesson's questions in a list, plays the lesson's audio asset with a seek bar and time
 * label, and saves the answers. onCreate reads the lesson id and names from the intent extras,
 * loads the lesson and its parent through LessonDao, wires the finish button and the "answer all"
 * dialog, then starts playback with playSound(3). The toolbar play item, headset button events
 * from EventBus and the lifecycle callbacks share playback state through aStatus (1 playing, 2
 * paused) and standBy. onResume registers for EventBus and the media button receiver and onPause
 * unregisters both, so onMessageEvent only gets button events while the screen is resumed.
 */
package br.com.cyroto.goabroad.goabroad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.cyroto.goabroad.goabroad.adapters.LessonActivityAdapter;
import br.com.cyroto.goabroad.goabroad.dao.AnswerDao;
import br.com.cyroto.goabroad.goabroad.dao.LessonDao;
import br.com.cyroto.goabroad.goabroad.model.HardButtonEvent;
import br.com.cyroto.goabroad.goabroad.model.Lesson;
import br.com.cyroto.goabroad.goabroad.model.ParentLesson;
import br.com.cyroto.goabroad.goabroad.model.Question;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LessonActivity extends AppCompatActivity {

    /**
     * name and parentName form the toolbar title and the "toolbar" extra passed to ResultActivity.
     */
    public String name, parentName, parentId;
    public int lessonId;
    private ListView listView;
    MenuItem playbtn;
    AlertDialog dialogFinish;
    ArrayList<Question> questions;
    private LessonActivityAdapter lessonAdapter;
    Bundle extras;
    Toolbar toolbar;
    SeekBar progressbar;
    MediaPlayer mPlayer;
    public String audiourl;
    public Lesson lesson;
    public ParentLesson parentLesson;
    private int audiostatus = 1;
    /**
     * 1 means playing with the pause icon shown, 2 means paused with the play icon; the menu,
     * headset events, completion and onResume all write it.
     */
    private int aStatus = 1;
    View finishView;

    LayoutInflater inflater;
    /**
     * Count of answered questions, computed on each finish-button click and read afterwards by the
     * save-progress button in the dialog.
     */
    int selecteds = 0;
    private Handler mHandler = new Handler();
    /**
     * Makes only the first progress tick in SeekBarAudio wait and nudge the playback position.
     */
    private boolean first = true;

    private AudioManager mAudioManager;
    private ComponentName mRemoteControlResponder;
    /**
     * Set by onPause so that the next onResume stops playback instead of resuming it.
     */
    boolean standBy = false;

    /**
     * Time of the last accepted or ignored hardware button event, used for a 100 ms debounce.
     */
    Date lastevent = new Date();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);

        extras = getIntent().getExtras();
        // Without extras the screen falls back to lesson id 0 and placeholder names.
        if (extras != null) {
            lessonId = extras.getInt("selectedId");
            parentId = extras.getString("parentId");
            name = extras.getString("name");
            parentName = extras.getString("parentName");
        }
        else {
            lessonId = 0;
            name = "name";
            parentName = "parentName";
            parentId = "0";
        }
        // The asset name is the lesson's audio prefix plus "1.mp3", opened later under "sound/"; a
        // prefix "abc" gives "sound/abc1.mp3".
        audiourl = new LessonDao(this).getLessonAudio(lessonId)+"1.mp3";

        toolbar = (Toolbar) findViewById(R.id.tb_top_list_lesson);
        if (toolbar != null) {

            //Seta a string de titulo da Toolbar
            toolbar.setTitle(name + " - " + parentName);

            //Seta o ícone de voltar da Toolbar
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

            //Seta a cor do titulo da toolbar
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            setSupportActionBar(toolbar);
        }

        Button confirmBut = (Button)findViewById(R.id.buttonfinished);

        //Dialog para card de finalizar sem responder todas
        //Dialog
        inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once so that the lazily built dialog and its cancel and save buttons share the
        // same view.
        finishView = inflater.inflate(R.layout.answer_all_to_proceed, null, false);

        questions = new ArrayList<>();
        lesson = new LessonDao(this).getLessonById(lessonId);
        // The parent lesson is looked up from the loaded lesson's parent id, so the lesson must
        // load first.
        parentLesson = new LessonDao(this).getParentLesson(lesson.getParentId());
        // The adapter and saveQuestions use this list, while the finish button counts answers
        // through lesson.getQuestions().
        questions = lesson.getQuestions();

        confirmBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset on every click; a question counts as answered when its selected answer is
                // nonzero.
                selecteds = 0;
                for (int c = 0; c < lesson.getQuestions().size(); c++) {
                    if (lesson.getQuestions().get(c).getSelectedAnswer() != 0) {
                        selecteds++;
                    }
                }
                // When every question is answered, the answers are saved, the lesson status
                // becomes 2 and the parent status 1, then ResultActivity opens with the questions
                // and lesson text and this screen finishes.
                if (selecteds == lesson.getQuestions().size()) {
                    new AnswerDao(getApplication()).saveQuestions(questions);
                    new AnswerDao(getApplication()).changeLessonStatus(lesson, 2);
                    new AnswerDao(getApplication()).changeParentStatus(parentLesson, 1);


                    Intent intent = new Intent(getApplication(), ResultActivity.class);
                    intent.putExtra("questions", questions);
                    intent.putExtra("lessonId", lesson.getId());
                    intent.putExtra("text", lesson.getText());
                    intent.putExtra("toolbar", name+" - "+parentName);
                    // CLEAR_TOP removes activities above an existing ResultActivity in the task
                    // instead of stacking a new one on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    LessonActivity.this.finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    // The dialog is built on the first incomplete submit and reused by later
                    // clicks.
                    if (dialogFinish == null) {
                        dialogFinish = builder.create();
                        dialogFinish.setView(finishView);
                        dialogFinish.show();
                    } else{
                        dialogFinish.show();
                    }
                }
            }
        });


        Button cancel = (Button)finishView.findViewById(R.id.cancelanswers);
        Button saveprogress = (Button)finishView.findViewById(R.id.saveanswers);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFinish.dismiss();
            }
        });

        saveprogress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the count from the last finish click: with at least one answer the lesson
                // status is set to 1 before saving, otherwise only the answers are saved; both
                // paths then leave the screen.
                if (selecteds >= 1) {
                    new AnswerDao(getApplication()).changeLessonStatus(lesson, 1);
                    new AnswerDao(getApplication()).saveQuestions(questions);
                } else {
                    new AnswerDao(getApplication()).saveQuestions(questions);
                }

                dialogFinish.dismiss();
                onBackPressed();
            }
        });


        listView = (ListView) findViewById(R.id.questionslist);
        lessonAdapter = new LessonActivityAdapter(this, questions);

        listView.setAdapter(lessonAdapter);

        progressbar = (SeekBar) findViewById(R.id.progressbar);
        mPlayer = new MediaPlayer();
        // Status 3 is not 0, 1 or 2, so it takes the branch that loads the asset and starts it.
        playSound(3);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The receiver component is registered and unregistered in onResume and onPause.
        mRemoteControlResponder = new ComponentName(getPackageName(),
                RemoteControlReceiver.class.getName());

    }

    /**
     * Status codes: 0 stops and releases a playing player, 2 pauses a playing player, 1 starts,
     * and any other value loads the lesson asset from scratch and plays it.
     */
    public void playSound(int status){

        if (status == 0){
            if (mPlayer.isPlaying()){
                mPlayer.stop();
                mPlayer.release();
            }
        }else if (status == 2){
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }else if (status == 1){
            mPlayer.start();
        }else {

            //Try catch para evitar erros por file not found ou dar algum outro problema
            try {

                //Confere se tem musica tocando - stopa e limpa
                if (mPlayer.isPlaying()) {
                    // A MediaPlayer accepts setDataSource only in its idle state, so a playing
                    // player is replaced by a fresh one before loading.
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = new MediaPlayer();
                }

                //Abre o arquivo no caminho "sound/audiourl"
                AssetFileDescriptor fileDescriptor = LessonActivity.this.getAssets().openFd("sound/" + audiourl);
                //Seta o offset
                long startOffset = fileDescriptor.getStartOffset();
                //Seta a length do arquivo
                long fileLength = fileDescriptor.getLength();

                //Seta a source e o descriptor
                mPlayer.setDataSource(fileDescriptor.getFileDescriptor(), startOffset, fileLength);

                //Close
                fileDescriptor.close();

                //preapre sync
                mPlayer.prepare();

                //Seta o loop
                mPlayer.setLooping(false);

                //Inicia o player
                mPlayer.start();

                //Child listener que inicia a seekbar do audio player
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // When it fires, onPrepared starts playback and begins the progress loop in
                    // SeekBarAudio.
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayer.start();
                        SeekBarAudio();
                    }
                });

                //Listener da midia para saber quando acabar a midia
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // At the end the state becomes paused with the play icon, and the position
                        // rewinds to 0 so the next start plays from the beginning.
                        aStatus = 2;
                        if (playbtn != null) {
                            playbtn.setIcon(R.drawable.ic_play_arrow_white_24dp);
                        }
                        if(mPlayer != null){
                            mPlayer.seekTo(0);
                        }
                    }
                });


                //Listener change
                progressbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            // The seek bar counts in 100 ms units, so a drag to progress 35 seeks
                            // to 3500 ms.
                            mPlayer.seekTo(progress * 100);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

            }catch (Exception e){

                //Mostra os erros caso aconteca
                e.printStackTrace();
            }
        }
    }


    //Mostra e controla o progresso do audio
    public void SeekBarAudio() {
        //Pega a duracao do audio
        int duration = mPlayer.getDuration()/100;

        final TextView time = (TextView) findViewById(R.id.progresstxt);
        // The maximum is the duration in tenths of a second: a 95,400 ms file gives 954.
        progressbar.setMax(duration);
        final int finalDuration = duration;
        // The runnable runs once on the UI thread, then reposts itself through mHandler every 200
        // ms to refresh the bar and label.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    int currentPosition = mPlayer.getCurrentPosition() / 100;

                    progressbar.setProgress(currentPosition);
                    // Dividing by 10 turns tenths into whole seconds: position 754 gives 75, shown
                    // as "1:15", against duration 954 shown as "1:35".
                    time.setText(secToMin(currentPosition / 10) + "/" + secToMin(finalDuration / 10));
                }

                // On the first tick only, the UI thread sleeps 200 ms; if the player is still at
                // position 0 while playing, it is moved to 200 ms, and first is cleared.
                if(first) {
                    try{Thread.sleep(200);} catch (Exception e){}
                    if(mPlayer.getCurrentPosition() == 0 ){
                        if(mPlayer.isPlaying()) {
                            mPlayer.seekTo(200);
                        }
                    }
                    first=false;
                    mHandler.postDelayed(this, 200);
                } else {
                    mHandler.postDelayed(this, 200);
                }
            }
        });
    }


    /**
     * Formats whole seconds as m:ss with a zero-padded second part: 125 gives min 2 and seg 5, so
     * "2:05", and 7 gives "0:07"; minutes are not wrapped into hours, so 3600 gives "60:00".
     */
    public String secToMin(int segundos){

        if (segundos >= 60 ) {
            int min = segundos / 60;
            int seg = segundos - (min * 60);
            if( seg > 9)
                return min+":"+seg;
            else
                return min+":0"+seg;
        } else {
            if (segundos > 9)
                return "0:" + segundos;
            else
                return "0:0" + segundos;
        }
    }


    //Bloqueia os eventos dos events bus e pausa o player
    @Override
    protected void onPause() {
        super.onPause();
        // Marks the pause so onResume knows the screen is coming back rather than starting fresh.
        standBy = true;
        if (playbtn != null) {
            playbtn.setIcon(R.drawable.ic_play_arrow_white_24dp);
        }
        playSound(2);

        // These unregister calls pair with the register calls in onResume; the order keeps each
        // registration live only while resumed.
        EventBus.getDefault().unregister(this);
        mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
    }


    //Event Bus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HardButtonEvent buttonEvent){

        //Data com novo tempo com 100ms a menos
        Calendar cal = Calendar.getInstance();
        // now is the current time minus 100 ms; with a last event at 1000 ms and a new one at 1060
        // ms, now is 960, so the new event is ignored.
        cal.setTime(new Date());
        cal.add(Calendar.MILLISECOND, -100);
        long now = cal.getTimeInMillis();

        //Ignora eventos repetidos em menos de 100ms
        if(lastevent.getTime() > now){
            // An ignored event still refreshes lastevent, so presses that keep arriving under 100
            // ms apart are all ignored.
            lastevent = new Date();
        }else{
            lastevent = new Date();

            //Keycode do botao do fone - alterna play/pause
            if (buttonEvent.getKeycode() == KeyEvent.KEYCODE_HEADSETHOOK){
                // The headset hook toggles playback the same way as the toolbar play item.
                if (aStatus == 1){
                    if (playbtn != null) {
                        playbtn.setIcon(R.drawable.ic_play_arrow_white_24dp);
                    }
                    aStatus = 2;
                    playSound(aStatus);
                } else{
                    if (playbtn != null) {
                        playbtn.setIcon(R.drawable.ic_pause_white_24dp);
                    }
                    aStatus = 1;
                    playSound(aStatus);
                }
            //Keycode para play
            }else if (buttonEvent.getKeycode() == KeyEvent.KEYCODE_MEDIA_PLAY){
                // The play and pause keys set the state directly instead of toggling it.
                if (playbtn != null) {
                    playbtn.setIcon(R.drawable.ic_pause_white_24dp);
                }
                aStatus = 1;
                playSound(aStatus);
            //Keycode para pause
            } else if (buttonEvent.getKeycode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (playbtn != null) {
                    playbtn.setIcon(R.drawable.ic_play_arrow_white_24dp);
                }
                aStatus = 2;
                playSound(aStatus);
            }
        }
    }

    //Reativa os eventbus e atualiza o estado do player
    @Override
    protected void onResume() {
        super.onResume();
        // After a pause, resuming calls playSound(0) and leaves the paused state with the play
        // icon; on the first resume after onCreate, standBy is false, so the player started in
        // onCreate is started again with the pause icon.
        if (standBy){
            if (playbtn != null) {
                playbtn.setIcon(R.drawable.ic_play_arrow_white_24dp);
            }
            playSound(0);
            aStatus = 2;
        } else {
            if (playbtn != null) {
                playbtn.setIcon(R.drawable.ic_pause_white_24dp);
            }
            playSound(1);
            aStatus = 1;
        }
        // Events reach onMessageEvent only between this registration and the unregister in
        // onPause.
        EventBus.getDefault().register(this);
        mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
    }

    //OnDestroy e para a musica
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // playSound(0) stops and releases only a playing player; onPause has paused it by now.
        playSound(0);
        mPlayer.release();
        standBy = false;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lesson, menu);
        // The item is kept so that other methods can swap its icon; it is null until the menu is
        // created, which is why they check for null.
        playbtn = menu.findItem(R.id.play);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.play) {

            // Toggles between playing and paused and shows the icon for the action now available.
            if (aStatus == 1) {
                item.setIcon(R.drawable.ic_play_arrow_white_24dp);
                aStatus = 2;
                playSound(aStatus);
            } else {
                item.setIcon(R.drawable.ic_pause_white_24dp);
                aStatus = 1;
                playSound(aStatus);
            }


            return true;
        }
        // The toolbar's back arrow acts like the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
