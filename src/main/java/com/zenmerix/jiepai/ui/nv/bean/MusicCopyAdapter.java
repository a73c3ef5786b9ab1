/*
 * Backs a list view with TypeBean rows, showing each bean's type name and a play icon whose
 * selected state follows the bean's isPlay flag. setData replaces the list and triggers a redraw,
 * and getView inflates a row layout only when no recycled row is offered, keeping its two child
 * views in a ViewHolder stored as the row's tag so later binds skip the lookups.
 */
package com.zenmerix.jiepai.ui.nv.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmerix.jiepai.R;

import java.util.ArrayList;
import java.util.List;

public class MusicCopyAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty so getCount returns 0 until setData is called.
     */
    private List<TypeBean> beans = new ArrayList<>();

    public MusicCopyAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setData(List<TypeBean> beans) {
        // The list is kept as given rather than copied, and it must not be null because getCount
        // calls size on it.
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_music_copy, parent, false);
            viewHolder.name = convertView.findViewById(R.id.item_music_name);
            viewHolder.play = convertView.findViewById(R.id.item_music_play);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row always carries the holder set when it was first inflated, so the cast
            // holds.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(beans.get(position).getTypeName());
        // The icon's selected state changes with isPlay, which lets the layout show a playing or
        // stopped look.
        viewHolder.play.setSelected(beans.get(position).isPlay());

        return convertView;
    }

    class ViewHolder {
        TextView name;
        ImageView play;
    }
}
