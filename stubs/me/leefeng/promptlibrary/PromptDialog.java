/*
 * Stand-in for the Android-PromptDialog library (me.leefeng.promptlibrary), which no registry
 * serves: a plain loading dialog with a message. Only the members the app calls.
 */
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.app.ProgressDialog;

public class PromptDialog {
    private final Activity activity;
    private final Builder builder = new Builder();
    private ProgressDialog dialog;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public Builder getDefaultBuilder() {
        return builder;
    }

    public void showLoading(String text) {
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(text);
        dialog.setCancelable(builder.touchAble);
        dialog.setCanceledOnTouchOutside(builder.touchAble);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
