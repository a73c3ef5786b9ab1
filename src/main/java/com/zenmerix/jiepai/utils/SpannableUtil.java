/*
 * Turns two bracketed titles inside a text into clickable links that call back into a listener.
 */
package com.zenmerix.jiepai.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenmerix.jiepai.interfaces.SpannerListener;

public class SpannableUtil {

    /**
     * Makes 《隐私政策》 call onServiceClick and 《用户协议》 call onYinSiClick; each opens the page
     * that carries its title.
     */
    public static SpannableStringBuilder setSpannable(Context context, String text, SpannerListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        setClick(builder, text, "《隐私政策》", listener::onServiceClick);
        setClick(builder, text, "《用户协议》", listener::onYinSiClick);
        return builder;
    }

    private static void setClick(SpannableStringBuilder builder, String text, String word, Runnable click) {
        // Only the first occurrence becomes a link, and an absent word leaves the text plain; the
        // index comes from text, so text must match the builder's content.
        int start = text.indexOf(word);
        if (start < 0) {
            return;
        }
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                click.run();
            }
        }, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
