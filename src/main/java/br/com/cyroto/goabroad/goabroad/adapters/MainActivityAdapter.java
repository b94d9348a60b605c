/*
 * Lists parent lessons as cards showing each name and a status icon, inflating a new row for every
 * position and reading all data from newList, a reference copy of the list given to the
 * constructor.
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
import br.com.cyroto.goabroad.goabroad.model.ParentLesson;

import java.util.ArrayList;

public class MainActivityAdapter extends BaseAdapter{


    public ArrayList<ParentLesson> newList = new ArrayList<>();
    private Context mContext;
    private ArrayList<ParentLesson> mList;
    private LayoutInflater mLayoutInflater;

    /**
     * Holds whichever row getView inflated most recently, replaced on every call.
     */
    public View newView;

    public MainActivityAdapter(Context context, ArrayList<ParentLesson> list) {
        mContext = context;
        mList = list;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        newList.addAll(mList);
    }

    @Override
    public int getCount() {
        return newList.size();
    }

    @Override
    public ParentLesson getItem(int position) {
        return newList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so each call inflates a fresh item_card_parent_lesson row.
        newView = mLayoutInflater.inflate(R.layout.item_card_parent_lesson, parent, false);

        ImageView status = (ImageView) newView.findViewById(R.id.status);
        TextView name = (TextView) newView.findViewById(R.id.name);


        name.setText(getItem(position).getName());


        // Status 2 shows the ok icon and status 1 the watch icon; any other value leaves the image
        // the layout defines.
        if(getItem(position).getStatus() == 2){

            status.setImageResource(R.drawable.icon_ok_xxhdpi);

        }else if(getItem(position).getStatus() == 1){

            status.setImageResource(R.drawable.icon_whatch_xxhdpi);

        }

        return newView;
    }
}
