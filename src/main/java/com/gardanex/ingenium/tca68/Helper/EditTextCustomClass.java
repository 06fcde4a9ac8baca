/*
 * Extends AppCompatEditText so a form can ask isHaveError whether a message is showing.
 */
package com.gardanex.ingenium.tca68.Helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that remembers whether an error is set on it.
 */
public class EditTextCustomClass extends AppCompatEditText {

    private boolean haveError;

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public EditTextCustomClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
        // Passing null clears the error and the flag.
        haveError = error != null;
    }

    public boolean isHaveError() {
        return haveError;
    }
}
