/*
 * Lists parent lessons by name only, using the item_card_parent_lesson_off layout with no status
 * icon. Every row is inflated anew, and all reads go to newList, which holds the same ParentLesson
 * objects as the constructor's list.
 */
package br.com.cyroto.goabroad.goabroad.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cyroto.goabroad.goabroad.R;
import br.com.cyroto.goabroad.goabroad.model.ParentLesson;

import java.util.ArrayList;

public class MainActivityAdapterOff extends BaseAdapter{


    public ArrayList<ParentLesson> newList = new ArrayList<>();
    private Context mContext;
    private ArrayList<ParentLesson> mList;
    private LayoutInflater mLayoutInflater;
    private int width;
    private int height;
    private float scale;

    public MainActivityAdapterOff(Context context, ArrayList<ParentLesson> list) {
        mContext = context;
        mList = list;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The constructor adds to the list built by the field initializer; a null list would throw
        // here.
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

        // convertView is not reused, so each visible position gets its own freshly inflated row.
        View auxiliarView = mLayoutInflater.inflate(R.layout.item_card_parent_lesson_off, parent, false);

        TextView name = (TextView) auxiliarView.findViewById(R.id.name);
        name.setText(getItem(position).getName());
        return auxiliarView;
    }
}
