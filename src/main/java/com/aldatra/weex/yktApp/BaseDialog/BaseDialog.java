/*
 * A DialogFragment whose layout and behavior come entirely from a Builder: the caller configures
 * it, calls create, then show. onCreateDialog drops the title bar unless hasTitle is set.
 * onCreateView inflates the layout, hands a ViewHolder to the bind listener and wires one click
 * handler to each listed id. onStart applies the size, gravity and dim to the window. All state
 * lives in the Builder the fragment points to.
 */
package com.aldatra.weex.yktApp.BaseDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 通用对话框：布局由 setResId 指定，控件绑定和点击交给监听
 */
public class BaseDialog extends DialogFragment {
    /**
     * Set only by Builder.create. A fragment the system recreates through the empty constructor
     * has this null, and onCreateView handles that by dismissing itself.
     */
    private Builder mBuilder;

    public BaseDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content is set, which is why
        // it is done here and not in onStart.
        if (mBuilder != null && !mBuilder.hasTitle) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no builder there is no layout to inflate, so the fragment closes itself and returns
        // no view.
        if (mBuilder == null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(mBuilder.resId, container, false);
        ViewHolder holder = new ViewHolder(view);
        if (mBuilder.bindViewListener != null) {
            mBuilder.bindViewListener.bindView(holder);
        }
        if (mBuilder.clickIds != null) {
            for (int id : mBuilder.clickIds) {
                View child = view.findViewById(id);
                if (child != null) {
                    // One handler serves every listed id and reads viewClickListener at click
                    // time, so a listener set on the builder after create still receives the
                    // clicks.
                    child.setOnClickListener(v -> {
                        if (mBuilder.viewClickListener != null) {
                            mBuilder.viewClickListener.onViewClick(holder, v, BaseDialog.this);
                        }
                    });
                }
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, hence the check before
        // touching the window.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null && mBuilder != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // A width of 0 or less falls back to wrap content, and a height of 0 or less keeps the
            // window's current height.
            params.width = mBuilder.dialogWidth > 0 ? mBuilder.dialogWidth : WindowManager.LayoutParams.WRAP_CONTENT;
            if (mBuilder.dialogHeight > 0) {
                params.height = mBuilder.dialogHeight;
            }
            // Gravity is 0 unless setGravity was called, and the dim amount defaults to 0.5.
            params.gravity = mBuilder.gravity;
            params.dimAmount = mBuilder.dimAmount;
            window.setAttributes(params);
        }
    }

    public void show() {
        // Uses the builder's fragment manager. The tag defaults to "BaseDialog", so dialogs shown
        // without setTag all share that tag.
        show(mBuilder.fragmentManager, mBuilder.tag);
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private boolean hasTitle;
        private int gravity;
        private int resId;
        private int dialogWidth;
        private int dialogHeight;
        private String tag = "BaseDialog";
        private float dimAmount = 0.5f;
        private OnBindViewListener bindViewListener;
        private OnViewClickListener viewClickListener;
        private int[] clickIds;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setHasTitle(boolean hasTitle) {
            this.hasTitle = hasTitle;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setResId(int resId) {
            this.resId = resId;
            return this;
        }

        public Builder setDialogWidth(int dialogWidth) {
            this.dialogWidth = dialogWidth;
            return this;
        }

        public Builder setDialogHeight(int dialogHeight) {
            this.dialogHeight = dialogHeight;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public Builder setOnBindViewListener(OnBindViewListener listener) {
            this.bindViewListener = listener;
            return this;
        }

        public Builder addOnClickListener(int... ids) {
            // Replaces any ids passed earlier instead of adding to them, so calling it twice keeps
            // only the second set.
            this.clickIds = ids;
            return this;
        }

        public Builder setOnViewClickListener(OnViewClickListener listener) {
            this.viewClickListener = listener;
            return this;
        }

        public BaseDialog create() {
            BaseDialog dialog = new BaseDialog();
            // The dialog keeps this Builder itself, not a copy, so later setter calls still change
            // what the dialog does.
            dialog.mBuilder = this;
            return dialog;
        }
    }
}
