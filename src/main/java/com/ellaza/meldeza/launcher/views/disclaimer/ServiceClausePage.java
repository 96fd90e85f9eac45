package com.ellaza.meldeza.launcher.views.disclaimer;

import android.content.Context;
import android.view.View;

import com.ellaza.meldeza.launcher.views.interfaces.BasePageView;
import com.fvwcrs.android.launcher.R;

/**
 * The terms of service text, shown over the consent screen or the help page's contact tab; its back button
 * hands control back to the caller.
 */
public class ServiceClausePage extends BasePageView implements View.OnClickListener {
    private onClick mClick;

    public interface onClick {
        void onBack();
    }

    public ServiceClausePage(Context context, onClick onClick) {
        super(context);
        mClick = onClick;
    }

    @Override
    public View initView() {
        View rootView = View.inflate(mContext, R.layout.layout_service_clause, null);
        rootView.findViewById(R.id.btn_clause_back).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (mClick != null) {
            mClick.onBack();
        }
    }
}
