/*
 * Lists only the lessons whose parent id matches the id given to the constructor, each as a card
 * with its name and a status icon. Filtering happens once at construction, so later changes to the
 * source list or id are not reflected until a new adapter is made.
 */
package br.com.cyroto.goabroad.goabroad.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cyroto.goabroad.goabroad.R;
import br.com.cyroto.goabroad.goabroad.model.Lesson;

import java.util.ArrayList;

public class MainActivityAdapterLesson extends BaseAdapter{


    public ArrayList<Lesson> newList = new ArrayList<>();
    private Context mContext;
    private ArrayList<Lesson> mList;
    private LayoutInflater mLayoutInflater;

    /**
     * list is the full set of lessons and id selects which parent's lessons to keep.
     */
    public MainActivityAdapterLesson(Context context, ArrayList<Lesson> list, String id) {
        mContext = context;
        mList = list;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        newList = new ArrayList<>();

        for(int i = 0; i < mList.size(); i++){
            // The match ignores case, so a parent id of "abc" also matches "ABC"; a null id
            // matches nothing, giving an empty list, while a lesson with a null parent id throws.
            if(mList.get(i).getParentId().equalsIgnoreCase(id)){
                newList.add(mList.get(i));
            }
        }

    }

    @Override
    public int getCount() {
        return newList.size();
    }

    @Override
    public Lesson getItem(int position) {
        return newList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View auxiliarView = mLayoutInflater.inflate(R.layout.item_card_quiz, parent, false);

        ImageView status = (ImageView) auxiliarView.findViewById(R.id.status);
        TextView name = (TextView) auxiliarView.findViewById(R.id.name);


        name.setText(getItem(position).getName());


        // Same mapping as the parent list: 2 shows the ok icon, 1 the watch icon, other values
        // keep the layout's image.
        if(getItem(position).getStatus() == 2){

            status.setImageResource(R.drawable.icon_ok_xxhdpi);

        }else if(getItem(position).getStatus() == 1){

            status.setImageResource(R.drawable.icon_whatch_xxhdpi);

        }

        return auxiliarView;
    }

}
