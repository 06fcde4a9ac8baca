package com.gardanex.ingenium.tca68.Activity.Introduction;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gardanex.ingenium.tca68.Helper.EditTextCustomClass;
import com.gardanex.ingenium.tca68.R;

/**
 * The screens' common base: the client's settings, the label texts and the theme colours.
 */
public class BaseActivity extends AppCompatActivity {

    public String getClientId() {
        return getString(R.string.client_id);
    }

    /**
     * The folder of the S3 bucket that this build uploads to.
     */
    public String getProductionOrDevelopment() {
        return getString(R.string.production_or_development);
    }

    /**
     * The label text stored under the string resource named key.
     */
    public String getLabel(String key) {
        return getString(getResources().getIdentifier(key, "string", getPackageName()));
    }

    public int getVariantThreeColor() {
        return ContextCompat.getColor(this, R.color.variant_three);
    }

    public int getAccentColor() {
        return ContextCompat.getColor(this, R.color.colorAccent);
    }

    /**
     * A floating label: the hint shows above the field while it has focus or text.
     */
    public void setEditTextHintAspects(EditTextCustomClass editText, String hint, TextView textViewHint) {
        editText.setOnFocusChangeListener((view, hasFocus) -> {
            boolean show = hasFocus || editText.getText().length() > 0;
            textViewHint.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            editText.setHint(show ? "" : hint);
        });
    }
}
