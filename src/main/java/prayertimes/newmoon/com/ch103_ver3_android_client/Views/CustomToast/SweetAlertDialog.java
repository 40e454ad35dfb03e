package prayertimes.newmoon.com.ch103_ver3_android_client.Views.CustomToast;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Waiting dialog: a spinning progress indicator under a title, shown while a search runs.
 */
public class SweetAlertDialog extends ProgressDialog {
    public SweetAlertDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
    }

    public SweetAlertDialog setTitleText(String text) {
        setMessage(text);
        return this;
    }
}
