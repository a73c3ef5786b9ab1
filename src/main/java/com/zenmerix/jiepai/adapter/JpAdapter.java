/*
 * Fills a grid with time signatures from ModelBean: each cell is a single TextView showing the
 * name, and its selected state marks the chosen signature.
 */
package com.zenmerix.jiepai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenmerix.jiepai.R;
import com.zenmerix.jiepai.bean.ModelBean;

import java.util.List;

/**
 * Grid of time signatures; the selected one is marked.
 */
public class JpAdapter extends ArrayAdapter<ModelBean> {

    public JpAdapter(Context context) {
        super(context, R.layout.item_jp);
    }

    public void setData(List<ModelBean> beans) {
        // Turning off auto-notify stops clear and addAll from each refreshing the grid; the one
        // notifyDataSetChanged below does it once and turns auto-notify back on.
        setNotifyOnChange(false);
        clear();
        addAll(beans);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The item layout's root must be a TextView, because a recycled view is cast straight to
        // it.
        TextView name = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_jp, parent, false));
        name.setText(getItem(position).getName());
        name.setSelected(getItem(position).isSelected());
        return name;
    }
}
