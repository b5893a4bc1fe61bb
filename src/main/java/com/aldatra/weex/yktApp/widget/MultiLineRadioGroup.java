/*
 * Makes RadioButtons anywhere below this layout act as one group. After inflation, hook walks the
 * view tree and gives each RadioButton present then the shared child listener. A check then runs
 * select, which records the id and unchecks every other checked button in the tree. It also tells
 * the listener, unless silent is set, which keeps setCheckWithoutNotif from reaching it.
 */
package com.aldatra.weex.yktApp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit in several rows (nested layouts): checking one unchecks
 * the others, and the listener hears the checked id.
 */
public class MultiLineRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MultiLineRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener listener;
    private int checkedId = View.NO_ID;
    /**
     * True while the group changes buttons itself; childListener reads it to decide whether select
     * notifies.
     */
    private boolean silent;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecks are ignored here; only the newly checked button drives select.
            if (isChecked) {
                select(button.getId(), !silent);
            }
        }
    };

    public MultiLineRadioGroup(Context context) {
        super(context);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hook(this);
    }

    private void hook(ViewGroup group) {
        // Recurses into nested layouts, so buttons in several rows all share the one listener.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(childListener);
            } else if (child instanceof ViewGroup) {
                hook((ViewGroup) child);
            }
        }
    }

    private void select(int id, boolean notify) {
        checkedId = id;
        uncheckOthers(this, id);
        if (notify && listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }

    private void uncheckOthers(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton rb = (RadioButton) child;
                if (rb.getId() != id && rb.isChecked()) {
                    // The previous value is restored rather than cleared, so an uncheck made
                    // during setCheckWithoutNotif leaves silent on for the rest of that call.
                    boolean was = silent;
                    silent = true;
                    rb.setChecked(false);
                    silent = was;
                }
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, id);
            }
        }
    }

    /** Checks the button and tells the listener. */
    public void check(int id) {
        // Goes through setChecked, so childListener runs select with notify on. If the button is
        // already checked, setChecked changes nothing and the listener is not called.
        RadioButton rb = findViewById(id);
        if (rb != null) rb.setChecked(true);
    }

    /** Checks the button without telling the listener. */
    public void setCheckWithoutNotif(int id) {
        RadioButton rb = findViewById(id);
        if (rb == null) return;
        // With silent set, the select made by childListener passes notify false. The explicit
        // select below also covers a button that was already checked, where setChecked fires
        // nothing.
        silent = true;
        rb.setChecked(true);
        select(id, false);
        silent = false;
    }

    public int getCheckedRadioButtonId() {
        // Stays NO_ID until the first check.
        return checkedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
