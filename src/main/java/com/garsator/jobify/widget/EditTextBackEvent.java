/*
 * Edit field that tells one listener, set through setOnEditTextImeBackListener, when Back is
 * released before the input method handles it. With no listener set, nothing is reported.
 */
package com.garsator.jobify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that reports Back pressed while its keyboard is open (the keyboard consumes that Back,
 * so the activity never sees it).
 */
public class EditTextBackEvent extends AppCompatEditText {

    public interface EditTextImeBackListener {
        void onImeBack(EditTextBackEvent ctrl);
    }

    private EditTextImeBackListener mOnImeBack;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release triggers the call, so one press of Back reports once rather than for
        // both down and up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mOnImeBack != null) {
                mOnImeBack.onImeBack(this);
            }
        }
        // The superclass result is returned unchanged, so the listener only observes Back and does
        // not change whether the key is consumed.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }
}
