/*
 * Callback for dialog buttons; DialogUtils passes 0 for cancel and 1 for confirm.
 */
package com.zenmerix.jiepai.utils.my;

public interface OnConfirmListener {
    void onConfirmClick(int code);

}
