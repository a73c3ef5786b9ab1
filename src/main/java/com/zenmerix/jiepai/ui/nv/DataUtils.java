/*
 * Builds the option data for the beat screen. It supplies nine time signatures with their beat
 * counts and the tempo values 40 to 240 as strings, and it maps the stored tempo to a wheel index.
 * The selection helpers mark at most the one item at the given index.
 */
package com.zenmerix.jiepai.ui.nv;

import com.zenmerix.jiepai.bean.ModelBean;
import com.zenmerix.jiepai.manager.BaseApplication;
import com.zenmerix.jiepai.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class DataUtils {


    /**
     * Each beat count is the signature's numerator, so index 2 is "4/4" with 4 beats; a
     * checkedPosition outside 0..8 leaves every item unselected.
     */
    public static List<ModelBean> initJpData(int checkedPosition) {
        List<ModelBean> list = new ArrayList<>();
        list.add(new ModelBean(false, "2/4", 2));
        list.add(new ModelBean(false, "3/4", 3));
        list.add(new ModelBean(false, "4/4", 4));
        list.add(new ModelBean(false, "3/8", 3));
        list.add(new ModelBean(false, "6/8", 6));
        list.add(new ModelBean(false, "8/8", 8));
        list.add(new ModelBean(false, "5/4", 5));
        list.add(new ModelBean(false, "7/8", 7));
        list.add(new ModelBean(false, "9/8", 9));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelected(checkedPosition == i);
        }
        return list;
    }

    /**
     * Reselects in place on the caller's list, so an adapter holding that same list shows the
     * change after it is notified.
     */
    public static void initJpData(int position, List<ModelBean> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelected(position == i);
        }
    }

    /**
     * Gives 201 entries from "40" to "240", so index i holds tempo i + 40.
     */
    public static ArrayList<String> getNumbers() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 40; i < 241; i++) {
            list.add(i + "");
        }
        return list;
    }

    public static int getNumbersPosition() {
        // Subtracts 40 to turn the stored tempo into an index for getNumbers; the default of 122
        // gives index 82.
        return SharedPreferencesUtils.getIntData(BaseApplication.getInstance(), "mei_su_du", 122) - 40;
    }


}
