/*
 * Shows subjects as selectable tags, drawing a tag white-bordered when its model reports
 * isSelected and grey otherwise. A tap only reports the adapter position to the listener and
 * changes no selection itself. The caller must update isSelected on the models and refresh the
 * adapter for the highlight to move.
 */
package com.gardanex.ingenium.tca68.Adapter.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.gardanex.ingenium.tca68.Model.response.SubjectModel;
import com.gardanex.ingenium.tca68.R;
import com.gardanex.ingenium.tca68.interfaces.ItemClickValueListener;

import java.util.ArrayList;

public class SubjectListAdapter extends RecyclerView.Adapter<SubjectListAdapter.ViewHolder> {
    private Context context;
    /**
     * Row count and the tag text come from this list; the caller owns and edits it.
     */
    private ArrayList<SubjectModel> subList;

    private LayoutInflater mInflater;
    private ItemClickValueListener mClickListener;

    // Constructor
    public SubjectListAdapter(Context context, ArrayList<SubjectModel> subList) {
        this.context = context;
        this.subList = subList;
        this.mInflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_subject, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Resets text and background so a recycled row never keeps a previous subject's highlight.
        holder.clearViews();
        holder.tvSubjectName.setText(subList.get(position).getTagName());
        // Reads the selection flag from the model on every bind, so the highlight follows the data
        // after a refresh.
        if (subList.get(position).isSelected()) {
            holder.llTagLayout.setBackground(context.getResources().getDrawable(R.drawable.white_bg_white_border));
        } else {
            holder.llTagLayout.setBackground(context.getResources().getDrawable(R.drawable.grey_round_border));
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return subList.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatTextView tvSubjectName;
        LinearLayout llTagLayout;

        ViewHolder(View itemView) {
            super(itemView);
            tvSubjectName = itemView.findViewById(R.id.tvSubjectName);
            llTagLayout = itemView.findViewById(R.id.llTagLayout);
            // The whole tag layout is the click target, not just the text.
            llTagLayout.setOnClickListener(this);
        }


        /**
         * Sets the unselected grey border, the same drawable used for unselected rows in
         * onBindViewHolder.
         */
        public void clearViews() {
            tvSubjectName.setText("");
            llTagLayout.setBackground(context.getResources().getDrawable(R.drawable.grey_round_border));
        }

        @Override
        public void onClick(View v) {
            // With no listener the tap is ignored. getAdapterPosition can return
            // RecyclerView.NO_POSITION, which is -1, while a layout is pending, and that value is
            // passed on unchecked.
            if (mClickListener != null) {
                mClickListener.onItemSelectedValueClick(v, getAdapterPosition(), true);
            }
        }
    }


    // allows clicks events to be caught
    public void setClickListener(ItemClickValueListener itemClickListener) {
        // Replaces any earlier listener; null turns taps off.
        this.mClickListener = itemClickListener;
    }

}
