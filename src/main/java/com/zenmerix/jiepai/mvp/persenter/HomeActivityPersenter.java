/*
 * Keeps the home view and a context; it has no methods of its own beyond the constructor.
 */
package com.zenmerix.jiepai.mvp.persenter;

import android.content.Context;

import com.zenmerix.jiepai.mvp.views.IHomeActivityViews;

public class HomeActivityPersenter {

    private IHomeActivityViews views;
    private Context mContext;

    public HomeActivityPersenter(IHomeActivityViews views, Context mContext) {
        this.views = views;
        this.mContext = mContext;
    }
}
