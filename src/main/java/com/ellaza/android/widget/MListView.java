package com.ellaza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A ListView that hands each row it scraps to its MListViewAdapter's recycle(View). */
public class MListView extends ListView {

    public MListView(Context context) {
        this(context, null);
    }

    public MListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public MListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                ListAdapter adapter = getAdapter();
                if (adapter instanceof MListViewAdapter) {
                    ((MListViewAdapter) adapter).recycle(view);
                }
            }
        });
    }
}
