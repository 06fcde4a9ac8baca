/*
 * Shows the questions of the selected subject as rows, with up to four tappable options for
 * "single" questions and a text box for every other type. Option taps and typing write into the
 * shared pending answer. Review and Save & Next reload the stored question list, pick the answer,
 * set the matching status in attemptlist, persist the list through Utility.addQAToGson, clear the
 * pending answer and notify the listener. attemptlist is indexed by row position, so it needs an
 * entry for every question of the selected subject.
 */
package com.gardanex.ingenium.tca68.Adapter.homework;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.gardanex.ingenium.tca68.Helper.Utility;
import com.gardanex.ingenium.tca68.Model.local.QuestionAttemptModel;
import com.gardanex.ingenium.tca68.Model.response.questionList.OptionArray;
import com.gardanex.ingenium.tca68.Model.response.questionList.QuestionList;
import com.gardanex.ingenium.tca68.Model.response.questionList.Result;
import com.gardanex.ingenium.tca68.R;
import com.gardanex.ingenium.tca68.interfaces.QuestionItemClickListener;

import java.util.ArrayList;

/**
 * Shows the questions of one subject, picked by subPos from questionList, with one row per
 * question. Every row shares ansOption, so Review and Save & Next store whichever answer was
 * chosen or typed last, or keep the saved answer when none was.
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> {
    /**
     * Used both for resources and as the handle Utility needs to load and save the question list.
     */
    private Context mContext;
    private boolean quePalette;
    /**
     * Outer list of subjects. Each button click replaces it with the list from
     * Utility.retrieveQAFromGson when that is non-null, so later binds read the reloaded list, not
     * the one passed to the constructor.
     */
    private ArrayList<Result> questionList;
    /**
     * Pending answer: a letter A to D for single-choice rows, or typed text for other types. Empty
     * means none since the last save, and it is reset to empty after each save.
     */
    private String ansOption = "";

    /**
     * Index of the subject being shown. It must be in range whenever questionList is non-empty,
     * since every bind and click calls get(subPos).
     */
    private int subPos;
    private int quePos;

    /**
     * Entry i holds the palette status of question i of the selected subject. Review and Save &
     * Next change it and hand the list to the listener.
     */
    private ArrayList<QuestionAttemptModel> attemptlist;

    private LayoutInflater mInflater;
    /**
     * Optional. When null, Review and Save & Next still persist answers but notify no one.
     */
    private QuestionItemClickListener mClickListener;

    // Constructor
    public QuestionAdapter(Context context, ArrayList<Result> questionList,
                           int subPos, int quePos, boolean quePalette,
                           ArrayList<QuestionAttemptModel> attemptlist ) {
        this.mContext = context;
        this.questionList = questionList;

        this.subPos = subPos;
        this.quePos = quePos;
        this.quePalette = quePalette;

        this.attemptlist = attemptlist;

        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = mInflater.inflate(R.layout.item_question, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Recycled holders keep the text, image visibility, option highlight and text watcher of
        // their previous question, so all of them are reset before binding.
        holder.etAnswerSubjective.removeTextChangedListener(holder.watcher);
        holder.clearViews();
        holder.clearBg();

        // Numbering is position + 1, so row 0 reads "Q1. " followed by the question text rendered
        // from HTML.
        holder.tvQuestion.setText("Q"+(position+1)+". "+ Utility.fromHtml(questionList.get(subPos).getQuestionList().get(position).getQuestionText()));

        // An empty image value hides the image view and anything else shows it; the comparison
        // ignores case.
        if (questionList.get(subPos).getQuestionList().get(position).getQuestionImage().equalsIgnoreCase("")) {
            holder.ivQuestion.setVisibility(View.GONE);
        } else {
            holder.ivQuestion.setVisibility(View.VISIBLE);
        }

        // "single" is matched without regard to case. Any other type shows its raw type string and
        // the text box instead of the options.
        if (questionList.get(subPos).getQuestionList().get(position).getQuestionType().equalsIgnoreCase("single")){
            holder.tvQuestionType.setText(mContext.getResources().getString(R.string.multiple_choice));

            holder.llOption.setVisibility(View.VISIBLE);
            holder.etAnswerSubjective.setVisibility(View.GONE);

            // Only indices 0 to 3 are shown, so a fifth option is dropped. With three options, D
            // keeps the "" set by clearViews. No option is highlighted from a saved answer,
            // because clearBg ran above and nothing applies a highlight here.
            for (int i = 0; i< questionList.get(subPos).getQuestionList().get(position).getOptionArray().size(); i++){

                if (i==0){
                    holder.tvOptionValueA.setText(Utility.fromHtml(questionList.get(subPos).getQuestionList().get(position).getOptionArray().get(i).getText()));
                }

                if (i==1){
                    holder.tvOptionValueB.setText(Utility.fromHtml(questionList.get(subPos).getQuestionList().get(position).getOptionArray().get(i).getText()));
                }

                if (i==2){
                    holder.tvOptionValueC.setText(Utility.fromHtml(questionList.get(subPos).getQuestionList().get(position).getOptionArray().get(i).getText()));
                }

                if (i==3){
                    holder.tvOptionValueD.setText(Utility.fromHtml(questionList.get(subPos).getQuestionList().get(position).getOptionArray().get(i).getText()));
                }

            }
        } else {
            holder.tvQuestionType.setText(questionList.get(subPos).getQuestionList().get(position).getQuestionType());

            holder.llOption.setVisibility(View.GONE);
            holder.etAnswerSubjective.setVisibility(View.VISIBLE);

            // The watcher is kept on the holder so the next bind can remove it. It is added only
            // after clearViews, so the setText("") there cannot reset ansOption.
            holder.etAnswerSubjective.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit overwrites the shared pending answer. Erasing all text leaves it
                    // "", which the buttons treat as no pending answer and replace with the saved
                    // one.
                    ansOption = s.toString();
                }
            });

        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // An empty outer list gives zero rows without calling get(subPos); a non-empty list still
        // needs subPos in range.
        if (questionList.size()>0){
            return questionList.get(subPos).getQuestionList().size();
        } else  {
            return 0;
        }

    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView tvOptionValueA, tvOptionValueB, tvOptionValueC, tvOptionValueD;
        AppCompatTextView tvQuestion, tvQuestionType;
        AppCompatEditText etAnswerSubjective;
        AppCompatButton btnSaveNext, btnClear, btnReview;

        LinearLayout llOption, llOptionA, llOptionB, llOptionC, llOptionD;
        AppCompatImageView ivQuestion;
        /**
         * The watcher currently attached to etAnswerSubjective, or null before the first
         * subjective bind.
         */
        TextWatcher watcher;

        ViewHolder(View itemView) {
            super(itemView);

            tvOptionValueA = itemView.findViewById(R.id.tvOptionValueA);
            tvOptionValueB = itemView.findViewById(R.id.tvOptionValueB);
            tvOptionValueC = itemView.findViewById(R.id.tvOptionValueC);
            tvOptionValueD = itemView.findViewById(R.id.tvOptionValueD);
            tvQuestion = itemView.findViewById(R.id.tvQuestion);
            tvQuestionType = itemView.findViewById(R.id.tvQuestionType);
            etAnswerSubjective = itemView.findViewById(R.id.etAnswerSubjective);

            btnSaveNext = itemView.findViewById(R.id.btnSaveNext);
            btnClear = itemView.findViewById(R.id.btnClear);
            btnReview = itemView.findViewById(R.id.btnReview);

            llOption = itemView.findViewById(R.id.llOption);
            llOptionA = itemView.findViewById(R.id.llOptionA);
            llOptionB = itemView.findViewById(R.id.llOptionB);
            llOptionC = itemView.findViewById(R.id.llOptionC);
            llOptionD = itemView.findViewById(R.id.llOptionD);

            ivQuestion = itemView.findViewById(R.id.ivQuestion);

            // Highlights only A, because clearBg greys all four first. It sets both the pending
            // answer and the in-memory answer of this row. The buttons reload the list before
            // saving, so the tap survives mainly through ansOption.
            llOptionA.setOnClickListener(v -> {
                clearBg();
                ansOption = "A";
                questionList.get(subPos).getQuestionList().get(getLayoutPosition()).setStudentAnswer(ansOption);
                llOptionA.setBackground(mContext.getResources().getDrawable(R.drawable.blue_small_round_border));
            });

            // Same steps as option A, with "B".
            llOptionB.setOnClickListener(v -> {
                clearBg();
                ansOption = "B";
                questionList.get(subPos).getQuestionList().get(getLayoutPosition()).setStudentAnswer(ansOption);
                llOptionB.setBackground(mContext.getResources().getDrawable(R.drawable.blue_small_round_border));
            });

            // Same steps as option A, with "C".
            llOptionC.setOnClickListener(v -> {
                clearBg();
                ansOption = "C";
                questionList.get(subPos).getQuestionList().get(getLayoutPosition()).setStudentAnswer(ansOption);
                llOptionC.setBackground(mContext.getResources().getDrawable(R.drawable.blue_small_round_border));
            });

            // Same steps as option A, with "D".
            llOptionD.setOnClickListener(v -> {
                clearBg();
                ansOption = "D";
                questionList.get(subPos).getQuestionList().get(getLayoutPosition()).setStudentAnswer(ansOption);
                llOptionD.setBackground(mContext.getResources().getDrawable(R.drawable.blue_small_round_border));
            });


            // Empties the pending answer and the saved answer of this row, then persists. It does
            // not change the attempt status, the option highlight or the typed text, and it does
            // not notify the listener.
            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ansOption = "";
                    if (Utility.retrieveQAFromGson(mContext)!=null){
                        questionList = Utility.retrieveQAFromGson(mContext);
                    }
                    questionList.get(subPos).getQuestionList().get(getLayoutPosition()).setStudentAnswer("");
                    Utility.addQAToGson(mContext, questionList);
                }
            });

            btnReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reloading first means the answer is written into the stored copy. When
                    // nothing is stored, the current list is edited and saved instead.
                    if (Utility.retrieveQAFromGson(mContext)!=null){
                        questionList = Utility.retrieveQAFromGson(mContext);
                    }

                    // With no pending answer the saved one is kept. Without either the status is
                    // "Review", otherwise "Answered and review". These strings must match the
                    // palette adapter's switch cases exactly.
                    if (ansOption.equalsIgnoreCase("")) {
                        ansOption = questionList.get(subPos).getQuestionList().get(getLayoutPosition()).getStudentAnswer();
                    }
                    if (ansOption.equalsIgnoreCase("")) {
                        attemptlist.get(getLayoutPosition()).setAttemptStatus("Review");
                    } else {
                        attemptlist.get(getLayoutPosition()).setAttemptStatus("Answered and review");
                    }

                    // The answer kept here is the pending one, or the saved one when nothing was
                    // pending.
                    questionList.get(subPos).getQuestionList().get(getLayoutPosition()).setStudentAnswer(ansOption);

                    Utility.addQAToGson(mContext, questionList);

                    // Reset so the next row starts with no pending answer; otherwise its buttons
                    // would save this row's answer.
                    ansOption = "";
                    if (mClickListener != null) {
                        // The listener receives the adapter position and the edited attemptlist so
                        // it can move on and refresh the palette.
                        mClickListener.onQuestionItemClick(view, getAdapterPosition(), true, attemptlist);
                    }
                }
            });

            // Follows the same steps as Review but uses the statuses "Viewed" and "Attempted".
            // With nothing tapped or typed and a saved answer of "B", "B" is kept and the status
            // becomes "Attempted". With no saved answer, "" is stored and the status becomes
            // "Viewed".
            btnSaveNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utility.retrieveQAFromGson(mContext)!=null){
                        questionList = Utility.retrieveQAFromGson(mContext);
                    }
                    if (ansOption.equalsIgnoreCase("")) {
                        ansOption = questionList.get(subPos).getQuestionList().get(getLayoutPosition()).getStudentAnswer();
                    }
                    if (ansOption.equalsIgnoreCase("")) {
                        attemptlist.get(getLayoutPosition()).setAttemptStatus("Viewed");
                    } else {
                        attemptlist.get(getLayoutPosition()).setAttemptStatus("Attempted");
                    }

                    questionList.get(subPos).getQuestionList().get(getLayoutPosition()).setStudentAnswer(ansOption);
                    Utility.addQAToGson(mContext, questionList);
                    ansOption = "";
                    if (mClickListener != null) {
                        mClickListener.onQuestionItemClick(view, getAdapterPosition(), true, attemptlist);
                    }
                }
            });

        }


        /**
         * Greys all four options. Option clicks and bind call it so that at most one option stays
         * highlighted.
         */
        private void clearBg(){
            llOptionA.setBackground(mContext.getResources().getDrawable(R.drawable.light_grey_small_round_border));
            llOptionB.setBackground(mContext.getResources().getDrawable(R.drawable.light_grey_small_round_border));
            llOptionC.setBackground(mContext.getResources().getDrawable(R.drawable.light_grey_small_round_border));
            llOptionD.setBackground(mContext.getResources().getDrawable(R.drawable.light_grey_small_round_border));
        }


        /**
         * Blanks every text and hides the image. The visibility of the options and the text box is
         * left alone, since both branches of the bind set it.
         */
        public void clearViews() {
            tvQuestion.setText("");
            tvOptionValueA.setText("");
            tvOptionValueB.setText("");
            tvOptionValueC.setText("");
            tvOptionValueD.setText("");
            etAnswerSubjective.setText("");
            ivQuestion.setVisibility(View.GONE);
        }

    }

    // allows clicks events to be caught
    public void setClickListener(QuestionItemClickListener itemClickListener) {
        // Replaces any earlier listener; null turns notifications off.
        this.mClickListener = itemClickListener;
    }

}
