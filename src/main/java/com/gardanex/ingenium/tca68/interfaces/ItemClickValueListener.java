package com.gardanex.ingenium.tca68.interfaces;

import android.view.View;

/**
 * A tap on an item of a list, such as a subject tag.
 */
public interface ItemClickValueListener {
    void onItemSelectedValueClick(View view, int position, boolean isSelected);
}
