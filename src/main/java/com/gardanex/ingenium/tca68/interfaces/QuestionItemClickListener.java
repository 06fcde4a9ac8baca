package com.gardanex.ingenium.tca68.interfaces;

import android.view.View;

import com.gardanex.ingenium.tca68.Model.local.QuestionAttemptModel;

import java.util.ArrayList;

/**
 * Review or Save &amp; Next on a question, with the attempt list it changed.
 */
public interface QuestionItemClickListener {
    void onQuestionItemClick(View view, int position, boolean isSelected, ArrayList<QuestionAttemptModel> list);
}
