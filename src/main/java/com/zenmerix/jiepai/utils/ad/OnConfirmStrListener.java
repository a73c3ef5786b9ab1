/*
 * Callback that receives an integer code together with a typed value when a confirm action fires.
 */
package com.zenmerix.jiepai.utils.ad;

public interface OnConfirmStrListener<T> {
    void onConfirmClick(int code, T t);

}
