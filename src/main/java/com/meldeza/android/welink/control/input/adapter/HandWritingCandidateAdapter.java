/*
 * Backs a list of handwriting candidate words. Each row shows one word from a String array, and a
 * null array counts as empty. Tapping a row reads the word back from the row's holder and passes
 * it to the shared InputController: the word is inserted, the candidate list is cleared with
 * updateWords(null), and startThinkPoi is called with the word.
 */
package com.meldeza.android.welink.control.input.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeza.android.welink.control.input.InputController;
import com.meldeza.android.welink.control.input.R;

public class HandWritingCandidateAdapter extends BaseAdapter implements View.OnClickListener{
    private LayoutInflater inflater;
    @Override
    public int getCount() {
        // A null array reports zero rows.
        if (data != null) {
            return data.length;
        }
        return 0;
    }

    private Context mContext;

    private String[] data;

    public String[] getData() {
        return data;
    }

    public void setData(String[] data) {
        // Replaces the array without notifying; callers must refresh the list themselves.
        this.data = data;
    }

    public HandWritingCandidateAdapter(Context mContext, String[] data, ImageButton button) {
        // A null array leaves the field null, which getCount treats as empty.
        if (data != null) {
            this.data = data;
        }
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }


    @Override
    public Object getItem(int position) {
        if (data != null) {
            return data[position];
        }
        // With no data the position itself is returned in place of a word.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        KbHolder vh;
        if (convertView == null) {
            // Rows are inflated without a parent. The holder is stored as the row's tag so
            // recycled rows skip findViewById and onClick can read the word back.
            convertView = inflater.inflate(R.layout.item_handwriting, null);
            vh = new KbHolder();
            vh.tv = (TextView) convertView.findViewById(R.id.tv_candidateWord);
            convertView.setTag(vh);
        } else {
            vh = (KbHolder) convertView.getTag();
        }
        // Positions beyond the array show empty text rather than throwing.
        if (data != null && position < data.length) {
            vh.tv.setText(String.valueOf(data[position]));
        } else {
            vh.tv.setText("");
        }
        // The adapter is the click listener for every row and finds which word was tapped through
        // the row's tag.
        convertView.setOnClickListener(this);

        return convertView;
    }

    public class KbHolder {

        TextView tv = null;
        LinearLayout ll = null;
        String word = null;

        public TextView getTv() {
            return tv;
        }

        public void setTv(TextView tv) {
            this.tv = tv;
        }
    }


    @Override
    public void onClick(View v) {
        // Views without a holder tag are ignored.
        KbHolder holder = (KbHolder) v.getTag();
        if (holder != null) {
            String string = holder.getTv().getText().toString();
            if (string != null) {
                // Insert first, then clear candidates, then call startThinkPoi with the same word.
                InputController.getInstance(mContext).insertText4CN(string);
                InputController.getInstance(mContext).updateWords(null);
                InputController.getInstance(mContext).startThinkPoi(string);
            }
        }
    }
}
