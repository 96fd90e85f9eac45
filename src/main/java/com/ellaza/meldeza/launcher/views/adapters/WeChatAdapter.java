/*
 * Lists ContactInfo entries as rows with a running number, a portrait loaded from a URL and a
 * display name. Tapping a row calls onCloseWX on WmAitalkManager and then opens SenderDialog for
 * that contact. nowPage shifts the numbering so it continues across pages.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.presenters.manager.WmAitalkManager;
import com.ellaza.meldeza.launcher.views.widget.CircularImageV2;
import com.ellaza.meldeza.launcher.views.widget.SenderDialog;
import com.meldeza.android.welink.wechat.model.ContactInfo;

import java.util.List;

public class WeChatAdapter extends BaseAdapter {
    private List<ContactInfo> vRecords;
    private Context mContext;
    /**
     * Page number starting at 1; the numbering assumes three contacts per page.
     */
    private int nowPage;

    public WeChatAdapter(Context context, List<ContactInfo> vRecords, int nowPage) {
        mContext = context;
        this.vRecords = vRecords;
        this.nowPage = nowPage;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (vRecords != null) {
            return vRecords.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return vRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_wechat, null);
            holder.txt_wechat_index = (TextView) convertView.findViewById(R.id.txt_wechat_index);
            holder.img_wechat_portrait = (CircularImageV2) convertView.findViewById(R.id.img_wechat_portrait);
            holder.txt_wechat_name = (TextView) convertView.findViewById(R.id.txt_wechat_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final ContactInfo contact = vRecords.get(position);
        // For a null contact, the recycled row keeps whatever it last showed.
        if (contact != null) {
            // Number is position + 1 + (nowPage - 1) * 3; for example, page 2 position 0 shows
            // "4、".
            holder.txt_wechat_index.setText((position + 1 + (nowPage - 1) * 3) + "、");
            holder.img_wechat_portrait.setImageUrl(contact.getHeadImgUrl());
            // The remark name is preferred; TextUtils.isEmpty also treats null as empty, so the
            // nickname is used whenever no remark exists.
            String strname = TextUtils.isEmpty(contact.getRemarkName()) ? contact.getNickName() : contact
                    .getRemarkName();
            holder.txt_wechat_name.setText(strname);

        }

        // A new listener per bind makes the captured contact match the row being shown, even on
        // recycled views.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WmAitalkManager.getInstance(mContext).onCloseWX();
                SenderDialog.getInstance(mContext).showFullScreenWithPremission(contact);
            }
        });
        return convertView;
    }

    class Holder {
        TextView txt_wechat_index;
        CircularImageV2 img_wechat_portrait;
        TextView txt_wechat_name;

    }
}
