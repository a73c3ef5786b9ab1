/*
 * Shows a waiting dialog in a single call: it sets the layout, fills in the message, applies the
 * cancel settings and shows the dialog, then returns it so the caller can dismiss it later.
 */
package com.zenmerix.jiepai.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.zenmerix.jiepai.R;

/**
 * A small waiting dialog with a spinner and a message.
 */
public class CustomProgress extends Dialog {

    private CustomProgress(Context context) {
        super(context);
    }

    public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context);
        // The content has to be set before the message view can be found by its id.
        dialog.setContentView(R.layout.dialog_progress);
        ((TextView) dialog.findViewById(R.id.dialog_progress_message)).setText(message);
        dialog.setCancelable(cancelable);
        // The listener runs when the dialog is cancelled, for example by Back when it is
        // cancelable.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
