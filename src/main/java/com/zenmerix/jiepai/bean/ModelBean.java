/*
 * Holds a time signature for the grid: its fixed name and beat count, and a selected flag that can
 * change as the user picks.
 */
package com.zenmerix.jiepai.bean;

/**
 * A time signature: its name and its beats per bar.
 */
public class ModelBean {
    /**
     * The only mutable field; the name and beat count are fixed at construction.
     */
    private boolean selected;
    private final String name;
    private final int count;

    public ModelBean(boolean selected, String name, int count) {
        this.selected = selected;
        this.name = name;
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
