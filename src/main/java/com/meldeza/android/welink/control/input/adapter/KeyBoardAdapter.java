/*
 * RecyclerView adapter that shows keyboard candidate strings, one per item. Tapping an item sends
 * its string to the shared InputController. The string is inserted, the candidate list is cleared
 * with updateWords(null), and startThinkPoi is called with it. A null list shows no items.
 */
package com.meldeza.android.welink.control.input.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldeza.android.welink.control.input.InputController;
import com.meldeza.android.welink.control.input.R;

import java.util.ArrayList;

public class KeyBoardAdapter extends RecyclerView.Adapter<KeyBoardAdapter.BoardViewHolder> {
    private ArrayList<String> data;
    private Context mContext;
    public KeyBoardAdapter(Context context, ArrayList<String> data) {
        mContext = context;
        this.data = data;
    }

    @NonNull
    @Override
    public BoardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Items are inflated with no parent, so the layout's own root parameters are not applied
        // from the RecyclerView.
        View view = View.inflate(mContext, R.layout.item_key_recy,null);
        BoardViewHolder viewHolder = new BoardViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BoardViewHolder holder, final int position) {
        holder.textView.setText(data.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time, so the list must not change without a
                // rebind.
                choiceText(data.get(position));
            }
        });
    }

    public void setData(ArrayList<String> data) {
        // Only swaps the list; callers must call notifyDataSetChanged for the view to show it.
        this.data = data;
    }

    @Override
    public int getItemCount() {
        if(data != null){
            return data.size();
        }
        return 0;
    }

    class BoardViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        public BoardViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView)itemView.findViewById(R.id.tv_candidateWord);
        }
    }
    /**
     * Same sequence as the other candidate adapters: insert, clear candidates, then startThinkPoi.
     */
    private void choiceText(String content) {
        InputController.getInstance(mContext).insertText4CN(content);
        InputController.getInstance(mContext).updateWords(null);
        InputController.getInstance(mContext).startThinkPoi(content);
    }
}
