package com.bytedance.ttgame.framework.module.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/** A dialog tied to its activity: it is dismissed when the activity is destroyed and never shown on a dying one. */
public class LifecycleDialog extends Dialog {
    private final Activity activity;
    private final LifecycleEventObserver observer = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) {
            dismissLifecycleDialog();
        }
    };

    public LifecycleDialog(@NonNull Context context) {
        this(context, 0);
    }

    public LifecycleDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        activity = c instanceof Activity ? (Activity) c : null;
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(observer);
        }
    }

    /** Shows the dialog unless it is already showing or its activity is finishing or destroyed. */
    public void showDialog() {
        if (isShowing() || (activity != null && (activity.isFinishing() || activity.isDestroyed()))) {
            return;
        }
        show();
    }

    /** Dismisses the dialog and stops following the activity. */
    public void dismissLifecycleDialog() {
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().removeObserver(observer);
        }
        if (isShowing()) {
            dismiss();
        }
    }
}
