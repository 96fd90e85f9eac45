/*
 * Splits a candidate word array into pages of nine for a keyboard candidate strip. setData resets
 * to page 0, and updateCurrectData builds the current page synchronously. It also posts
 * button-state updates to InputController.handler that enable or disable the left and right
 * buttons on the parent view. nextLine and previousLine move one page and post
 * notifyDataSetChanged. setPrentView must be called before setData or paging, because the posted
 * runnable dereferences the parent view. Clicking a non-empty slot, or calling putText, sends a
 * word to InputController.
 */
package com.meldeza.android.welink.control.input.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldeza.android.welink.control.input.InputController;
import com.meldeza.android.welink.control.input.R;
import com.meldeza.android.welink.control.input.util.LogManager;
import com.meldeza.android.welink.control.input.view.CustomKeybroadView;

public class KeyboardCandidateAdapter extends BaseAdapter implements View.OnClickListener {
    private static final int MAX_ROW = 9;
    private static final int MIN_LINE = 0;

    private CustomKeybroadView view;
    /**
     * Zero-based index of the page currently shown.
     */
    private int curectLine = 0;
    private LayoutInflater inflater;
    /**
     * Null when there is no data; otherwise always nine slots, with slots past the end of the data
     * holding empty strings.
     */
    private String[] currectLineData;


    @Override
    public int getCount() {
        // A null page reports zero items, so getView and getItem are only reached once a page
        // exists.
        if (currectLineData == null) {
            return 0;
        }
        return currectLineData.length;
    }

    private Context mContext;

    private String[] data;

    public void setData(String[] data) {
        if (data != null) {
            int length = data.length;
            for (int i = 0; i < length; i++) {
                LogManager.d("adapter", "" + data[i]);
            }
        }
        // A new array always restarts at the first page.
        this.data = data;
        curectLine = 0;
        updateCurrectData();
    }

    public KeyboardCandidateAdapter(Context context, String[] data) {
        // A null array leaves the field null. No page is built here, so nothing shows until
        // setData is called.
        if (data != null) {
            this.data = data;
        }
        inflater = LayoutInflater.from(context);
    }

    public void setPrentView(CustomKeybroadView v) {
        view = v;
    }

    @Override
    public Object getItem(int position) {
        // Requires a built page; with a null page this throws.
        return currectLineData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        KbHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_keybroad, null);
            vh = new KbHolder();
            vh.tv = (TextView) convertView.findViewById(R.id.tv_candidateWord);
            convertView.setTag(vh);
        } else {
            vh = (KbHolder) convertView.getTag();
        }
        // Reached only when getCount is nonzero, so the page array is set here.
        LogManager.d("onclick", currectLineData.length + "current");
        if (currectLineData != null && position < currectLineData.length) {
            vh.tv.setText(String.valueOf(currectLineData[position]));
            LogManager.d("onclick", String.valueOf(currectLineData[position]));
            LogManager.d("onclick", "" + position);
        } else {
            vh.tv.setText("");
        }
        // The adapter handles clicks for every slot and reads the word back through the tag.
        convertView.setOnClickListener(this);
        return convertView;
    }

    public class KbHolder {

        TextView tv = null;
        String word = null;

        public TextView getTv() {
            return tv;
        }

        public void setTv(TextView tv) {
            this.tv = tv;
        }
    }

    public void nextLine() {
        if (data == null) {
            return;
        }
        // The last page is data.length/9 - 1, rounded up, so a final partial page is reached;
        // 20 words give pages 0, 1 and 2.
        if (curectLine < ((data.length + 8) / 9 - 1)) {
            curectLine++;
            updateCurrectData();
            // The page data is already rebuilt; only the list refresh is posted to the handler's
            // thread.
            InputController.handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    private void updateCurrectData() {
        // The posted runnable reads curectLine and data when it runs, not when it is posted.
        InputController.handler.post(new Runnable() {
            @Override
            public void run() {
                if (curectLine == MIN_LINE) {
                    // The left button is disabled only on the first page.
                    view.bt_keyboard_candidateLeft.setEnabled(false);
                } else {
                    view.bt_keyboard_candidateLeft.setEnabled(true);
                }
                if (data == null || data.length == 0) {
                    view.bt_keyboard_candidateRight.setEnabled(false);
                } else {
                    // With fewer than 9 words, the last page computes to 0, and the length check
                    // also disables the right button.
                    if (curectLine == ((data.length + 8) / 9 - 1) || data.length < 9) {
                        view.bt_keyboard_candidateRight.setEnabled(false);
                    } else {
                        view.bt_keyboard_candidateRight.setEnabled(true);
                    }
                }
            }
        });
        if (data == null || data.length == 0) {
            currectLineData = null;
            return;
        } else {
            // A fresh array each time, so getView never sees a half-built page.
            currectLineData = new String[9];
            int j = 0;

            // Copies data[curectLine*9 .. curectLine*9+8] into slots 0..8; for 20 words on page 2,
            // i runs 18 to 26, so slots 0 and 1 get words 18 and 19 and slots 2 to 8 get empty
            // strings.
            for (int i = curectLine * 9; i < currectLineData.length + curectLine * 9; i++, j++) {
                if (i < data.length) {
                    currectLineData[j] = String.valueOf(data[i]);
                } else {
                    currectLineData[j] = "";
                }
            }

        }
    }

    public void previousLine() {
        if (data == null) {
            return;
        }
        // Stops at page 0; on page 0 the call does nothing.
        if (curectLine > MIN_LINE) {
            curectLine--;
            updateCurrectData();
            InputController.handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        KbHolder holder = (KbHolder) v.getTag();
        if (null != holder) {
            String text = "";
            // Only plain String text is taken; any other CharSequence leaves the text empty, so
            // the click is ignored.
            if (holder.getTv().getText() instanceof String) {
                text = holder.getTv().getText().toString();
            }
            LogManager.d("onclick", text);
            // Empty padding slots do nothing when tapped.
            if (!TextUtils.isEmpty(text)) {
                choiceText(text);
            }
        }
    }

    /**
     * Commits the first word of the current page and returns true; returns false when no page
     * exists.
     */
    public boolean putText() {
        if (null != currectLineData && currectLineData.length != 0) {
            String string = currectLineData[0];
            choiceText(string);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Insert, clear candidates, then call startThinkPoi with the same word.
     */
    private void choiceText(String mString) {
        InputController.getInstance(mContext).insertText4CN(mString);
        InputController.getInstance(mContext).updateWords(null);
        InputController.getInstance(mContext).startThinkPoi(mString);
    }
}
