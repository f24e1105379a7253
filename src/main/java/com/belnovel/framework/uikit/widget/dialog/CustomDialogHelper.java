/*
 * Builds and shows app-wide dialogs from one shared layout, plus two loading dialogs kept in
 * static fields. Every public builder goes through create, which picks an activity window via
 * host, fills title and message, and can add a custom view. setButton then wires each button to
 * dismiss the dialog before running its callback, and show displays the dialog and returns it.
 * Loading dialogs are replaced rather than stacked: each show first dismisses the previous one of
 * the same kind, and each dismiss clears its field.
 */
package com.belnovel.framework.uikit.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnovel.framework.R;
import com.belnovel.framework.uikit.base.ActivityCollector;

/**
 * 全局的加载框与提示框
 */
public class CustomDialogHelper {

    /**
     * Callbacks for the two-button dialogs; each runs after its button has already dismissed the
     * dialog.
     */
    public interface OnDialogActionListener {
        void doPositiveAction();

        void doCancelAction();
    }

    /**
     * The native and the hybrid loading dialogs are kept apart, so hiding one leaves the other.
     */
    private static Dialog sProgressDialog;
    private static Dialog sHybridProgressDialog;

    /**
     * Dismissing first means at most one native loading dialog is tracked; calling twice leaves
     * only the second on screen.
     */
    public static void showProgress(Context context) {
        dismissProgress();
        sProgressDialog = show(new CustomProgressDialog(host(context)));
    }

    public static void dismissProgress() {
        // dismiss always returns null, so the field is cleared even when the dialog had already
        // been closed some other way.
        sProgressDialog = dismiss(sProgressDialog);
    }

    public static void showHybridProgress(Context context) {
        dismissHybridProgress();
        sHybridProgressDialog = show(new CustomProgressDialog(host(context)));
    }

    public static void dismissHybridProgress() {
        sHybridProgressDialog = dismiss(sHybridProgressDialog);
    }

    /**
     * 一个按钮的提示框：点击后关闭并执行listener
     */
    public static Dialog OnePositiveButtonDialog(Context context, String title, String message, String buttonText, View.OnClickListener listener) {
        // Only the positive button is wired here; the negative button keeps whatever state the
        // layout gives it.
        Dialog dialog = create(context, title, message, null);
        // A null listener is allowed: the button still closes the dialog.
        setButton(dialog, R.id.dialog_positive, buttonText, listener);
        return show(dialog);
    }

    public static Dialog TwoButtonDialog(Context context, String title, String message, String positiveText, String negativeText, OnDialogActionListener listener) {
        return actionDialog(context, title, message, null, positiveText, negativeText, listener);
    }

    public static Dialog CustomViewDialog(Context context, String title, View view, String positiveText, String negativeText, OnDialogActionListener listener) {
        return actionDialog(context, title, null, view, positiveText, negativeText, listener);
    }

    /**
     * 自定义View的对话框，没有按钮，由调用方关闭
     *
     * @param cancelable      back key closes it
     * @param cancelOnOutside a tap outside closes it (only when cancelable)
     */
    public static Dialog CustomViewDialog(Context context, boolean cancelable, View view, String title, DialogInterface.OnDismissListener onDismissListener, boolean cancelOnOutside) {
        // No button is wired, so closing is left to the caller, the back key or an outside tap.
        Dialog dialog = create(context, title, null, view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnOutside);
        // The dismiss listener runs for any close, whether by the caller, the back key or an
        // outside tap.
        dialog.setOnDismissListener(onDismissListener);
        return show(dialog);
    }

    private static Dialog actionDialog(Context context, String title, String message, View view, String positiveText, String negativeText, final OnDialogActionListener listener) {
        Dialog dialog = create(context, title, message, view);
        // Both buttons dismiss first, in setButton, and then call the matching listener method.
        setButton(dialog, R.id.dialog_positive, positiveText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.doPositiveAction();
            }
        });
        setButton(dialog, R.id.dialog_negative, negativeText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.doCancelAction();
            }
        });
        return show(dialog);
    }

    /**
     * A dialog needs an activity window; for any other context the top activity is used.
     */
    private static Context host(Context context) {
        Activity top = ActivityCollector.getTopActivity();
        // Example: an Application context with an activity on top yields that activity; an
        // Activity is used as is, even if it is not on top; with no activity tracked, the given
        // context is returned unchanged.
        return context instanceof Activity || top == null ? context : top;
    }

    /**
     * An empty title or message is hidden; the buttons stay hidden until setButton.
     */
    private static Dialog create(Context context, String title, String message, View view) {
        Dialog dialog = new Dialog(host(context), R.style.Dialog);
        dialog.setContentView(R.layout.layout_custom_dialog);
        setText(dialog, R.id.dialog_title, title);
        setText(dialog, R.id.dialog_message, message);
        if (view != null) {
            ((ViewGroup) dialog.findViewById(R.id.dialog_content)).addView(view);
        }
        return dialog;
    }

    private static void setText(Dialog dialog, int id, String text) {
        TextView textView = (TextView) dialog.findViewById(id);
        textView.setText(text);
        // TextUtils.isEmpty treats null and "" alike, so a null negativeText in TwoButtonDialog
        // hides that button and leaves only the positive one.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static void setButton(final Dialog dialog, int id, String text, final View.OnClickListener listener) {
        setText(dialog, id, text);
        dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the callback runs with this dialog already
                // gone, so it may open another one.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    private static Dialog show(Dialog dialog) {
        dialog.show();
        return dialog;
    }

    private static Dialog dismiss(Dialog dialog) {
        // The isShowing check skips dialogs that are already closed; a null dialog is simply
        // cleared.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        return null;
    }
}
