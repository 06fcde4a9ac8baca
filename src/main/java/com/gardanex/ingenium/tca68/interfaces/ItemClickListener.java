package com.gardanex.ingenium.tca68.interfaces;

import android.view.View;

import com.gardanex.ingenium.tca68.Model.local.QuestionAttemptModel;

import java.util.ArrayList;

/**
 * A tap on a question of the palette, with the attempt list it changed.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position, boolean isSelected, ArrayList<QuestionAttemptModel> list);
}
