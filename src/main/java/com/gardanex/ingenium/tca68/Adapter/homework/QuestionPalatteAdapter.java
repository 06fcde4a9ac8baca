/*
 * Shows one numbered circle per question. Its colour comes from the status string at the same
 * index in questionAttemptList, the list that QuestionAdapter fills with "Viewed", "Review",
 * "Attempted" and "Answered and review". Tapping a circle marks that entry "Current" and passes
 * the whole list to the listener, which must handle any other state change and the redraw. The
 * status strings must match the switch cases exactly.
 */
package com.gardanex.ingenium.tca68.Adapter.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.gardanex.ingenium.tca68.Model.local.QuestionAttemptModel;
import com.gardanex.ingenium.tca68.Model.response.questionList.QuestionList;
import com.gardanex.ingenium.tca68.R;
import com.gardanex.ingenium.tca68.interfaces.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class QuestionPalatteAdapter extends RecyclerView.Adapter<QuestionPalatteAdapter.ViewHolder> {
    private Context context;
    /**
     * Only its size is read, as the row count. questionAttemptList therefore needs at least as
     * many entries.
     */
    private List<QuestionList> questionList;

    private ArrayList<QuestionAttemptModel> questionAttemptList;

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // Constructor
    public QuestionPalatteAdapter(Context context, List<QuestionList> questionList,
                                  ArrayList<QuestionAttemptModel> questionAttemptList) {
        this.context = context;
        this.questionList = questionList;
        this.questionAttemptList = questionAttemptList;
        this.mInflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_question_palatte, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Resets the number, the text colour and the background to grey first, so a status that
        // matches no case is drawn as grey with black text.
        holder.clearViews();
        // Shows position + 1, so row 0 reads "1".
        holder.tvQuestionNo.setText((position+1)+"");
        // A switch on a String compares with equals, so case matters: "review" matches nothing. A
        // null status throws NullPointerException. ivTick is set only inside the cases, and
        // clearViews does not reset it.
        switch (questionAttemptList.get(position).getAttemptStatus()) {
            case "Current":
                holder.tvQuestionNo.setTextColor(context.getResources().getColor(R.color.white));
                holder.tvQuestionNo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blue_bg_round_circle));
                holder.ivTick.setVisibility(View.GONE);
                break;
            case "Not viewed":
                holder.tvQuestionNo.setTextColor(context.getResources().getColor(R.color.black));
                holder.tvQuestionNo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.grey_round_circle));
                holder.ivTick.setVisibility(View.GONE);
                break;
            case "Viewed":
                holder.tvQuestionNo.setTextColor(context.getResources().getColor(R.color.white));
                holder.tvQuestionNo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_bg_round_circle));
                holder.ivTick.setVisibility(View.GONE);
                break;
            case "Review":
                holder.tvQuestionNo.setTextColor(context.getResources().getColor(R.color.white));
                holder.tvQuestionNo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.purple_bg_round_circle));
                holder.ivTick.setVisibility(View.GONE);
                break;
            case "Attempted":
                holder.tvQuestionNo.setTextColor(context.getResources().getColor(R.color.white));
                holder.tvQuestionNo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_bg_round_circle));
                holder.ivTick.setVisibility(View.GONE);
                break;
            // Shares the purple of "Review"; the visible tick is the only thing that tells the two
            // apart.
            case "Answered and review":
                holder.tvQuestionNo.setTextColor(context.getResources().getColor(R.color.white));
                holder.tvQuestionNo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.purple_bg_round_circle));
                holder.ivTick.setVisibility(View.VISIBLE);
                break;
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return questionList.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The circle itself; it takes the click, not the whole row.
         */
        AppCompatTextView tvQuestionNo;
        AppCompatImageView ivTick;

        ViewHolder(View itemView) {
            super(itemView);
            tvQuestionNo = itemView.findViewById(R.id.tvQuestionNo);
            ivTick = itemView.findViewById(R.id.ivTick);
            tvQuestionNo.setOnClickListener(this);
        }


        /**
         * Does not touch ivTick, whose visibility is set by each switch case.
         */
        public void clearViews() {
            tvQuestionNo.setText("");
            tvQuestionNo.setTextColor(context.getResources().getColor(R.color.black));
            tvQuestionNo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.grey_round_circle));
        }

        @Override
        public void onClick(View view) {
            // Only the tapped entry becomes "Current", and the entry that was current before keeps
            // its status here. The adapter is not notified, so the change shows only after the
            // caller refreshes.
            questionAttemptList.get(getLayoutPosition()).setAttemptStatus("Current");
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition(), true, questionAttemptList);
            }

        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        // Replaces any earlier listener; with null, taps still set "Current" but nothing is
        // notified.
        this.mClickListener = itemClickListener;
    }

}
