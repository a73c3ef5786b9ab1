/*
 * Builds centered DialogX custom dialogs from layouts and reports button taps through
 * OnConfirmListener, with 0 for cancel and 1 for confirm. The confirm dialog fills its title,
 * message and button labels from the arguments. The pay dialog shows a price, opens an agreement
 * page from a link, and uses window mode. Both methods return the configured dialog without
 * showing it, so the caller must show it.
 */
package com.zenmerix.jiepai.utils.my;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.zenmerix.jiepai.R;
import com.zenmerix.jiepai.ui.HomeActivity;
import com.zenmerix.jiepai.ui.TextWebViewActivity;

public class DialogUtils {
    public static CustomDialog createConfirmDialog(String title, String msg, OnConfirmListener listener) {
        // Uses the default labels "取消" (cancel) and "确定" (OK).
        return createConfirmDialog(title, msg, "取消", "确定", listener);
    }

    public static CustomDialog createConfirmDialog(String title, String msg,
                                                   String cancelStr, String sureStr,
                                                   OnConfirmListener listener) {
        // onBind runs when the dialog's view is created, and it reads the captured method
        // arguments at that time.
        CustomDialog customDialog = CustomDialog.build(new OnBindView<CustomDialog>(R.layout.dialog_confirm_tip) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView textView = v.findViewById(R.id.dialog_title);
                TextView tvSubTitle = v.findViewById(R.id.sub_title);
                textView.setText(title);
                tvSubTitle.setText(msg);

                TextView tvCancel = v.findViewById(R.id.tvCancel);
                TextView tvSure = v.findViewById(R.id.tvSure);
                tvCancel.setText(cancelStr);
                tvSure.setText(sureStr);

                // The listener is optional, and the dialog closes whether or not a listener was
                // given.
                tvCancel.setOnClickListener(v1 -> {
                    if (listener != null) {
                        listener.onConfirmClick(0);
                    }
                    dialog.dismiss();
                });
                tvSure.setOnClickListener(v1 -> {
                    // Code 1 is sent only while the network is available; otherwise the dialog
                    // just closes with no callback.
                    if (listener != null && HomeActivity.isNetworkAvailable()) {
                        listener.onConfirmClick(1);
                    }
                    dialog.dismiss();
                });

            }
        });

        // Being non-cancelable, the dialog closes only through its buttons. The mask is black with
        // alpha 0x7F, which is about half opacity.
        return customDialog.setAlign(CustomDialog.ALIGN.CENTER).setCancelable(false)
                .setMaskColor(Color.parseColor("#7F000000"));
    }

    public static CustomDialog createPayTipDialog(String myPrice, OnConfirmListener listener) {
        CustomDialog customDialog = CustomDialog.build(new OnBindView<CustomDialog>(R.layout.dialog_pay_tip) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView textView = v.findViewById(R.id.tv_money);
                textView.setText(myPrice);
                v.findViewById(R.id.pop_cancel).setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onConfirmClick(0);
                    }
                    dialog.dismiss();
                });
                // Opens the membership agreement page with type 2 and leaves the dialog open, so
                // the user can come back and decide.
                v.findViewById(R.id.tv_pop_pay_hint).setOnClickListener(view -> {
                    Intent intent = new Intent(v.getContext(), TextWebViewActivity.class);
                    intent.putExtra("title", "会员协议");
                    intent.putExtra("type", 2);
                    v.getContext().startActivity(intent);
                });
                v.findViewById(R.id.pop_confirm).setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onConfirmClick(1);
                    }
                    dialog.dismiss();
                });
            }
        });
        // Uses DialogX's window implementation mode instead of its default, and is centered and
        // non-cancelable like the confirm dialog.
        return customDialog.setAlign(CustomDialog.ALIGN.CENTER).setCancelable(false)
                .setDialogImplMode(DialogX.IMPL_MODE.WINDOW)
                .setMaskColor(Color.parseColor("#7F000000"));
    }
}
