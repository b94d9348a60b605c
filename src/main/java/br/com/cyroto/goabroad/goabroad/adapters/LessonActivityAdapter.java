/*
 * Shows a quiz as a list with one row per question, each offering five answer cards labelled A to
 * E, and records the user's choice on the question object. getView builds a fresh row from the
 * question text and the first five answers, then restores any saved choice through makeSelected.
 * Each card's click listener also calls makeSelected, which highlights the chosen card, flattens
 * the others and stores the 1-based choice in the Question held by newList. Because newList holds
 * the caller's Question objects, the stored choices are also visible through the list passed to
 * the constructor.
 */
package br.com.cyroto.goabroad.goabroad.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyroto.goabroad.goabroad.R;
import br.com.cyroto.goabroad.goabroad.model.Question;

import java.util.ArrayList;

public class LessonActivityAdapter extends BaseAdapter{


    /**
     * Backing list for every adapter method; getCount, getItem and makeSelected all index into it,
     * so positions always refer to this list rather than mList.
     */
    public ArrayList<Question> newList = new ArrayList<>();
    private Context mContext;
    private ArrayList<Question> mList;
    private LayoutInflater mLayoutInflater;

    public LessonActivityAdapter(Context context, ArrayList<Question> list) {
        mContext = context;
        mList = list;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Replaces the list created by the field initializer; addAll copies only element
        // references, so later additions or removals on the caller's list do not reach the adapter
        // while the Question objects themselves stay shared.
        newList = new ArrayList<>();
        newList.addAll(mList);
    }

    @Override
    public int getCount() {
        return newList.size();
    }

    @Override
    public Question getItem(int position) {
        return newList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable if newList were reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is never reused, so each row's
        // listeners capture their own view and position; parent is passed only for layout params,
        // and false leaves attaching to the ListView.
        final View auxiliarView = mLayoutInflater.inflate(R.layout.lesson_layout, parent, false);

        ((TextView)auxiliarView.findViewById(R.id.question)).setText(Html.fromHtml("<strong>Quest. " + (position + 1) + "</strong> - " + getItem(position).getQuestion()));

        ((TextView)auxiliarView.findViewById(R.id.name1)).setText("A - " + getItem(position).getAnswers()[0]);

        ((TextView)auxiliarView.findViewById(R.id.name2)).setText("B - " + getItem(position).getAnswers()[1]);

        ((TextView)auxiliarView.findViewById(R.id.name3)).setText("C - " + getItem(position).getAnswers()[2]);

        ((TextView)auxiliarView.findViewById(R.id.name4)).setText("D - " + getItem(position).getAnswers()[3]);

        ((TextView)auxiliarView.findViewById(R.id.name5)).setText("E - " + getItem(position).getAnswers()[4]);

        // Restores a saved choice when a row is rebuilt after scrolling; for a selected answer of
        // 3, only i = 3 matches and card C is highlighted, while 0 or any value outside 1 to 5
        // leaves every card at the layout's default look.
        for (int i = 1; i <= 5; i++) {

            if (getItem(position).getSelectedAnswer() == i) {
                makeSelected(i, position, auxiliarView);
            }

        }


        // Card listeners pass fixed keys 1 to 5, matching the 1-based values stored by
        // setSelectedAnswer and checked by the loop above.
        auxiliarView.findViewById(R.id.cardA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeSelected(1, position, auxiliarView);
            }
        });

        auxiliarView.findViewById(R.id.cardB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeSelected(2, position, auxiliarView);
            }
        });

        auxiliarView.findViewById(R.id.cardC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeSelected(3, position, auxiliarView);
            }
        });

        auxiliarView.findViewById(R.id.cardD).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeSelected(4, position, auxiliarView);
            }
        });

        auxiliarView.findViewById(R.id.cardE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeSelected(5, position, auxiliarView);
            }
        });

        return auxiliarView;
    }

    /**
     * Applies the selection look to one row and saves the choice: key 1 to 5 picks card A to E,
     * and any other key matches no case, so nothing changes on screen or in the model; view must
     * be a row inflated from lesson_layout.
     */
    public void makeSelected(int key, int position, View view) {
        LinearLayout cardA = (LinearLayout) view.findViewById(R.id.cardA);
        // Each answer LinearLayout must sit directly inside a CardView, since elevation is set on
        // that parent and the cast fails otherwise.
        CardView cardAParent = (CardView) cardA.getParent();

        LinearLayout cardB = (LinearLayout) view.findViewById(R.id.cardB);
        CardView cardBParent = (CardView) cardB.getParent();

        LinearLayout cardC = (LinearLayout) view.findViewById(R.id.cardC);
        CardView cardCParent = (CardView) cardC.getParent();

        LinearLayout cardD = (LinearLayout) view.findViewById(R.id.cardD);
        CardView cardDParent = (CardView) cardD.getParent();

        LinearLayout cardE = (LinearLayout) view.findViewById(R.id.cardE);
        CardView cardEParent = (CardView) cardE.getParent();

        // Every case resets all five cards, so only one card ever stays active per row even when
        // the user changes their mind; the chosen card gets elevation 3 and the rest elevation 1.
        switch (key) {
            case 1:
                cardA.setBackgroundResource(R.drawable.round_corners_active);
                cardB.setBackgroundResource(R.drawable.round_corners_normal);
                cardC.setBackgroundResource(R.drawable.round_corners_normal);
                cardD.setBackgroundResource(R.drawable.round_corners_normal);
                cardE.setBackgroundResource(R.drawable.round_corners_normal);

                cardAParent.setCardElevation(3);
                cardBParent.setCardElevation(1);
                cardCParent.setCardElevation(1);
                cardDParent.setCardElevation(1);
                cardEParent.setCardElevation(1);

                // Writing the choice into the shared Question is what lets the restore loop in
                // getView redraw it when the row is rebuilt.
                newList.get(position).setSelectedAnswer(1);

                break;
            case 2:
                cardA.setBackgroundResource(R.drawable.round_corners_normal);
                cardB.setBackgroundResource(R.drawable.round_corners_active);
                cardC.setBackgroundResource(R.drawable.round_corners_normal);
                cardD.setBackgroundResource(R.drawable.round_corners_normal);
                cardE.setBackgroundResource(R.drawable.round_corners_normal);

                cardAParent.setCardElevation(1);
                cardBParent.setCardElevation(3);
                cardCParent.setCardElevation(1);
                cardDParent.setCardElevation(1);
                cardEParent.setCardElevation(1);

                newList.get(position).setSelectedAnswer(2);


                break;
            case 3:
                cardA.setBackgroundResource(R.drawable.round_corners_normal);
                cardB.setBackgroundResource(R.drawable.round_corners_normal);
                cardC.setBackgroundResource(R.drawable.round_corners_active);
                cardD.setBackgroundResource(R.drawable.round_corners_normal);
                cardE.setBackgroundResource(R.drawable.round_corners_normal);

                cardAParent.setCardElevation(1);
                cardBParent.setCardElevation(1);
                cardCParent.setCardElevation(3);
                cardDParent.setCardElevation(1);
                cardEParent.setCardElevation(1);

                newList.get(position).setSelectedAnswer(3);

                break;
            case 4:
                cardA.setBackgroundResource(R.drawable.round_corners_normal);
                cardB.setBackgroundResource(R.drawable.round_corners_normal);
                cardC.setBackgroundResource(R.drawable.round_corners_normal);
                cardD.setBackgroundResource(R.drawable.round_corners_active);
                cardE.setBackgroundResource(R.drawable.round_corners_normal);

                cardAParent.setCardElevation(1);
                cardBParent.setCardElevation(1);
                cardCParent.setCardElevation(1);
                cardDParent.setCardElevation(3);
                cardEParent.setCardElevation(1);

                newList.get(position).setSelectedAnswer(4);

                break;
            case 5:
                cardA.setBackgroundResource(R.drawable.round_corners_normal);
                cardB.setBackgroundResource(R.drawable.round_corners_normal);
                cardC.setBackgroundResource(R.drawable.round_corners_normal);
                cardD.setBackgroundResource(R.drawable.round_corners_normal);
                cardE.setBackgroundResource(R.drawable.round_corners_active);

                cardAParent.setCardElevation(1);
                cardBParent.setCardElevation(1);
                cardCParent.setCardElevation(1);
                cardDParent.setCardElevation(1);
                cardEParent.setCardElevation(3);

                newList.get(position).setSelectedAnswer(5);

                break;
        }
    }

}
