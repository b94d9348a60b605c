/*
 * Shows quiz results in a RecyclerView, one full-width card per question with its text and five
 * answers colour-coded against the correct and selected choices. onCreateViewHolder inflates and
 * sizes a card, onBindViewHolder hands the matching Result to prepareResult, which builds the
 * answer block as HTML. Taps on a card go through ViewHolder.onClick to the listener set by
 * setRecyclerViewOnClickListenerHack, if any.
 */
package br.com.cyroto.goabroad.goabroad.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyroto.goabroad.goabroad.R;
import br.com.cyroto.goabroad.goabroad.ResultActivity;
import br.com.cyroto.goabroad.goabroad.interfaces.RecyclerViewOnClickListenerHack;
import br.com.cyroto.goabroad.goabroad.model.Result;

import java.util.ArrayList;

public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public ArrayList<Result> newList = new ArrayList<>();
    private Context mContext;
    private ArrayList<Result> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    /**
     * Letters for answer indices 0 to 4, so each Result must carry at least five answers.
     */
    private String[] txt = {"A", "B", "C", "D", "E"};


    public ResultAdapter(Context context, ArrayList<Result> list) {
        mContext = context;
        mList = list;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        newList = new ArrayList<>();
        newList.addAll(mList);
    }

    public Result getItem(int position) {
        return newList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        v = mLayoutInflater.inflate(R.layout.item_card_result, viewGroup, false);

        // The context must be a ResultActivity, because the next line casts it to reach the window
        // manager; any other context throws a ClassCastException.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((ResultActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // Forces each card to the full screen width in pixels, with height following its content.
        v.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewHolder vh = new ViewHolder(v,i);
        return vh;
    }

    View v;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Result result = newList.get(i);
        prepareResult((ViewHolder) viewHolder, result, i);
    }

    private void prepareResult(ViewHolder viewHolder, Result result, int position){

        viewHolder.question.setText(Html.fromHtml("<strong>Quest. " + (position + 1) + " -</strong> " + getItem(position).getQuestion()));

        String ans = "";

        // Here correct and selected answers are compared with 0-based indices j from 0 to 4.
        for(int j = 0; j < 5; j++){

            // When the user picked the correct answer, that line is shown in blue bold like any
            // correct answer.
            if(j == getItem(position).getCorrectAnswer() && j == getItem(position).getSelectedAnswer()){
                ans += "<font color=\"#0000FF\"><strong>" + txt[j] + "- " + getItem(position).getAnswers()[j] + "</font></strong><br>";

            }else if(j == getItem(position).getCorrectAnswer() && j != getItem(position).getSelectedAnswer()){

                // Correct answer the user missed: still shown in blue so the right choice is
                // always visible.
                ans += "<font color=\"#0000FF\"><strong>" + txt[j] + " - " + getItem(position).getAnswers()[j] + "</font></strong><br>";

            }else if(j == getItem(position).getSelectedAnswer()){
                // A wrong pick is shown in red; for correct 2 and selected 0, A is red, C is blue
                // and B, D and E stay plain.
                ans += "<font color=\"#d1021c\"><strong>" + txt[j] + "</strong> - " + getItem(position).getAnswers()[j] + "</font><br>";
            }else{
                ans += "<strong>" + txt[j] + "</strong> - " + getItem(position).getAnswers()[j] + "<br>";
            }

        }

        // All five lines are joined with <br> and parsed once, so the whole answer block is one
        // TextView.
        viewHolder.answer.setText(Html.fromHtml(ans));
    }

    @Override
    public int getItemCount() {
        return newList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView question;
        public TextView answer;

        /**
         * This constructor does not look up question or answer and registers no click listener;
         * onCreateViewHolder uses the two-argument form.
         */
        public ViewHolder(View v) {
            super(v);
        }

        public ViewHolder(View v, int viewType) {
            super(v);

            question = (TextView) v.findViewById(R.id.question);
            answer = (TextView) v.findViewById(R.id.answers);

            // The holder is its own click listener, so a tap anywhere on the card is reported with
            // the holder's position.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are dropped until a listener is set through setRecyclerViewOnClickListenerHack.
            if(mRecyclerViewOnClickListenerHack != null){
                mRecyclerViewOnClickListenerHack.onClickListener(view, getPosition());
            }
        }
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

}
