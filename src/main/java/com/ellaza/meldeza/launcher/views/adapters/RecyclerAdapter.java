/*
 * Renders a chat-like list of Dialogue entries in a RecyclerView, picking one of three row layouts
 * from each entry's type. Callers add entries through setData, which either appends the entry or,
 * when its type matches the last entry, overwrites that entry's message, and then refreshes the
 * whole list. getItemViewType maps Dialogue.Type to the three constants, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills in the text. For BAIKE rows it also
 * loads an image whose URL is read from the entry's expand JSON through ImageCache.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.common.enums.Dialogue;
import com.ellaza.meldeza.launcher.views.widget.ImageCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecyclerAdapter extends RecyclerView.Adapter{
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; they must
     * stay distinct from each other and from the 0 that RecyclerView.Adapter.getItemViewType
     * returns by default.
     */
    public static final int MESSAGE_TYPE_REQUEST=100;
    public static final int MESSAGE_TYPE_RESPONSE=101;
    public static final int MESSAGE_TYPE_BAIKE=102;
    private Context mContext;
    /**
     * Used only by BAIKE rows to load their picture.
     */
    private ImageCache imageCache;
    /**
     * Returned by reference from getDialogues, so changes made by a caller only show after one of
     * the notify methods runs.
     */
    private List<Dialogue> dialogues = new ArrayList<>();
    public RecyclerAdapter(Context mContext) {
        this.mContext=mContext;
        imageCache=new ImageCache(mContext);
    }
    public List<Dialogue> getDialogues(){
        return this.dialogues;
    }

    /**
     * Consecutive entries of the same type collapse into one. For example, with [REQUEST "hi"],
     * setData(REQUEST "hello") leaves one entry reading "hello" and drops the new object, while a
     * following setData(RESPONSE "ok") makes the size 2.
     */
    public void setData(Dialogue dialogue){
        if(dialogues.size()>0){
            Dialogue dialogue2 = dialogues.get(dialogues.size() - 1);
            if(dialogue2!=null&&dialogue2.getType()==dialogue.getType()){
                dialogue2.setMessage(dialogue.getMessage());
            }else{
                dialogues.add(dialogue);
            }

        }else{
            dialogues.add(dialogue);
        }
        // Full refresh even when only the last entry's text changed, so every visible row is
        // rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dialogues.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other view type, including the default 0 from getItemViewType, falls back to the
        // response layout.
        switch (viewType){
            case MESSAGE_TYPE_REQUEST:
                // With attachToRoot false the RecyclerView adds the row itself, but the parent
                // still supplies the layout params.
                return new RequestHolderView(LayoutInflater.from(mContext).inflate(R.layout.layout_item_request_message,parent,false));
            case MESSAGE_TYPE_RESPONSE:
                return new ResponseHolderView(LayoutInflater.from(mContext).inflate(R.layout.layout_item_response_message,parent,false));
            case MESSAGE_TYPE_BAIKE:
                return new BaikeHolderView(LayoutInflater.from(mContext).inflate(R.layout.layout_item_baike_message,parent,false));
            default:
                return new ResponseHolderView(LayoutInflater.from(mContext).inflate(R.layout.layout_item_response_message,parent,false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Dialogue dialogue = dialogues.get(position);
        if(holder instanceof RequestHolderView){
            ((RequestHolderView)holder).txt_right_message.setText(dialogue.getMessage());
        }else if(holder instanceof ResponseHolderView){
            ((ResponseHolderView)holder).txt_left_message.setText(dialogue.getMessage());
        }else if(holder instanceof BaikeHolderView){
            ((BaikeHolderView)holder).txt_baike_message.setText(dialogue.getMessage());
            ((BaikeHolderView)holder).img_baike.setImageResource(R.drawable.voice_baike_pic);
            // The default picture is set first so a recycled BAIKE row never keeps an earlier
            // row's image. When expand is empty, visibility is left as the view last had it.
            try {
                if(!TextUtils.isEmpty(dialogue.getExpand())){
                    Log.e("message","百科的数据图片===="+dialogue.getExpand());
                    // Expects expand to be a JSON object with a "result" array, and only its first
                    // element is read. A missing key, an empty array or malformed JSON throws and
                    // lands in the catch, which keeps the default picture.
                    JSONArray result = new JSONObject(dialogue.getExpand()).getJSONArray("result");
                    JSONObject jsonObject = result.getJSONObject(0);
                    if(!jsonObject.isNull("img")){
                        String imgUrl = jsonObject.getString("img");
                        if(!TextUtils.isEmpty(imgUrl)){
                            ((BaikeHolderView)holder).img_baike.setVisibility(View.VISIBLE);
                            // The default drawable doubles as the placeholder while the URL loads;
                            // the two 120 arguments are the size passed to ImageCache.
                            imageCache.setDrawableCache(imgUrl,((BaikeHolderView)holder).img_baike,R.drawable.voice_baike_pic,120,120);
                        }else{
                            ((BaikeHolderView)holder).img_baike.setVisibility(View.GONE);
                        }
                    }else{
                        ((BaikeHolderView)holder).img_baike.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Failures are only printed, so the row still shows its text.
                e.printStackTrace();
            }

        }else{
            ((ResponseHolderView)holder).txt_left_message.setText(dialogue.getMessage());
        }

    }

    @Override
    public int getItemViewType(int position) {
        Dialogue.Type type = dialogues.get(position).getType();
        if(Dialogue.Type.REQUEST==type){
            return MESSAGE_TYPE_REQUEST;
        }
        if(Dialogue.Type.RESPONSE==type){
            return MESSAGE_TYPE_RESPONSE;
        }
        if(Dialogue.Type.BAIKE==type){
            return MESSAGE_TYPE_BAIKE;
        }
        // Any other type gets the super value 0, which onCreateViewHolder treats as a response
        // row.
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions; while setData is the only writer, entries are only appended or
        // edited in place, so an entry keeps its id.
        return position;
    }

    /**
     * Each holder looks up its views once at creation, so binding only sets content.
     */
    private class RequestHolderView extends RecyclerView.ViewHolder{
        private TextView txt_right_message;
        public RequestHolderView(View itemView) {
            super(itemView);
            txt_right_message = (TextView) itemView.findViewById(R.id.txt_right_message);
        }
    }
    private class ResponseHolderView extends RecyclerView.ViewHolder{
        private TextView txt_left_message;
        public ResponseHolderView(View itemView) {
            super(itemView);
            txt_left_message = (TextView) itemView.findViewById(R.id.txt_left_message);
        }
    }
    private class BaikeHolderView extends RecyclerView.ViewHolder{
        private TextView txt_baike_message;
        private ImageView img_baike;
        public BaikeHolderView(View itemView) {
            super(itemView);
            txt_baike_message = (TextView) itemView.findViewById(R.id.txt_baike_message);
            img_baike = (ImageView) itemView.findViewById(R.id.img_baike);
        }
    }





}
