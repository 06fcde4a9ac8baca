package com.gardanex.ingenium.tca68.interfaces;

import android.view.View;

/**
 * Told when the work on an item is done.
 */
public interface ItemClickViewPositionListener {
    void onItemClick(int position, View view);
}
