/*
 * Lists the metronome sounds. Each row shows a MusicBean's name, and its play flag sets the
 * selected state of the tick icon.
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
import com.zenmerix.jiepai.bean.MusicBean;

import java.util.List;

/**
 * The metronome's sound list; the sound in use is ticked.
 */
public class MusicAdapter extends ArrayAdapter<MusicBean> {

    public MusicAdapter(Context context, List<MusicBean> beans) {
        // The adapter keeps the passed list, so flags changed in it show after
        // notifyDataSetChanged.
        super(context, R.layout.item_music_copy, beans);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_music_copy, parent, false);
        MusicBean bean = getItem(position);
        ((TextView) view.findViewById(R.id.item_music_name)).setText(bean.getName());
        // The selected state, not a visibility change, is what draws the tick for the sound in
        // use.
        view.findViewById(R.id.item_music_play).setSelected(bean.isPlay());
        return view;
    }
}
