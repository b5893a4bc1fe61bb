/*
 * Loading dialog with an optional line of text, built through Builder. The caller sets the message
 * and cancelability, then create inflates the layout, applies the loading style and returns the
 * dialog without showing it.
 */
package com.aldatra.weex.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aldatra.weex.module.R;

/**
 * 加载中对话框：转圈加一行提示文字
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * This defaults to false, so the back key does not dismiss the dialog unless
         * setCancelable(true) is called.
         */
        private boolean cancelable = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog create() {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            TextView tipText = (TextView) view.findViewById(R.id.tv_loading_msg);
            // A null or empty message hides the text view entirely instead of leaving a blank line
            // under the spinner.
            if (TextUtils.isEmpty(message)) {
                tipText.setVisibility(View.GONE);
            } else {
                tipText.setText(message);
            }
            LoadingDialog dialog = new LoadingDialog(context, R.style.LoadingDialogStyle);
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            // A touch outside the dialog never closes it, whatever cancelable is set to.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
