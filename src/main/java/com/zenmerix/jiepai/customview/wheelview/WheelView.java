/*
 * A NumberPicker that shows a list of texts in place of numbers and returns the chosen text.
 */
package com.zenmerix.jiepai.customview.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker over a list of texts.
 */
public class WheelView extends NumberPicker {
    private List<String> items = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocks the picker's inner text field from taking focus, so it stays a wheel.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setItems(List<String> items, int selected) {
        this.items = items;
        // Clearing the old labels first stops NumberPicker rejecting a new range wider than the
        // old label array.
        setDisplayedValues(null);
        setMinValue(0);
        // The list must not be empty, since an empty list would give a max of -1.
        setMaxValue(items.size() - 1);
        setDisplayedValues(items.toArray(new String[0]));
        setWrapSelectorWheel(false);
        // selected must be in the range 0 to size - 1.
        setValue(selected);
    }

    public String getSelectedItem() {
        return items.get(getValue());
    }
}
