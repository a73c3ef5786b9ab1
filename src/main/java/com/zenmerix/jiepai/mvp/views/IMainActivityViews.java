/*
 * Callbacks through which the presenter hands the signature list and the beat dot list to the
 * view.
 */
package com.zenmerix.jiepai.mvp.views;

import com.zenmerix.jiepai.bean.DianBean;
import com.zenmerix.jiepai.bean.ModelBean;

import java.util.List;

public interface IMainActivityViews {
    void updateJpData(List<ModelBean> list);

    void updateDianData(List<DianBean> list);
}
