/*
 * Lists POI search results with name, address, distance from the car and an action icon whose
 * image and click effect depend on mSetType. Type 1 saves the tapped result as home, 2 saves it as
 * company, 3 toggles it as a favourite, and any other value plans a route to it. OnMyClickListener
 * reads the row position stored on the icon's tag and passes that POI to viewClick. setPage must
 * be called before clicks whose fallback navigation goes through mSearchResultView. Saving home or
 * company, or adding a favourite, ends by notifying NaviManager observers with
 * MapStatus.cancleSet.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.scale.ScaleAdapter;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.navi.Tools;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.views.view.navipage.SearchResultView;

import java.util.List;

public class SearchResultAdapter extends ScaleAdapter {
    /**
     * Held by reference and replaced whole by refresh; getCount dereferences it, so it must not be
     * null.
     */
    private List<PoiObj> mPoiObjs;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Mode code: 1 home, 2 company, 3 favourite; 0 and every other value show the start icon and
     * plan a route on click.
     */
    private int mSetType;
    private SearchResultView mSearchResultView;
    /**
     * Written on every bind and read by viewClick, so the distance check on click uses the car
     * point fetched for the most recently drawn row.
     */
    private Point myPoint;

    public SearchResultAdapter(Context context, List<PoiObj> pois, int type) {
        mContext = context;
        mPoiObjs = pois;
        mSetType = type;
        mInflater = LayoutInflater.from(context);
    }

    public void refresh(List<PoiObj> mPoiObjs, int mSetType) {
        this.mPoiObjs = mPoiObjs;
        this.mSetType = mSetType;
        notifyDataSetChanged();
    }

    public void setPage(SearchResultView page) {
        mSearchResultView = page;
    }
    

    @Override
    public int getCount() {
        return mPoiObjs.size();
    }

    @Override
    public Object getItem(int position) {
        return mPoiObjs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getScaleView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.navi_sresultpage_item, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvAddr = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tvDis = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.ivNavi = (ImageView) convertView.findViewById(R.id.iv_navi); 
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiObj poi = mPoiObjs.get(position);
        
        // 计算距离
        myPoint = NaviManager.getNaviManager().getCarPoint();
        // A null point, or one with a coordinate of zero or less, counts as unknown and is
        // replaced by a fixed fallback point, so the distance text is always filled.
        if(myPoint == null ||myPoint.y <=0 || myPoint.x <=0 ){
            myPoint = new Point(11639750, 3990850);
        }
        holder.tvDis.setText(Tools.formatKMen(NaviManager.getNaviManager().
                getDistance(poi.getShowPoint(), myPoint)));
        // 设置地址
        String address = poi.getAddress();
        if( TextUtils.isEmpty(address)){
            holder.tvAddr.setText(mContext.getString(R.string.navi_no_address));
        } else {
            holder.tvAddr.setText(address);
        }
        
        // 设置名字
        if(!Utils.isNull(poi.getSortName())){
            holder.tvName.setText(poi.getSortName() + "." + poi.getName());
        } else {
            holder.tvName.setText(poi.getName());
        }
        
        // 设置图标
        switch (mSetType) {
        case 0:
            holder.ivNavi.setImageResource(R.drawable.nav_ic_start_seletor);
            break;
        case 1:
            holder.ivNavi.setImageResource(R.drawable.navi_ic_home);
            break;
        case 2:
            holder.ivNavi.setImageResource(R.drawable.navi_ic_company);
            break;
        case 3:
            if(UserMsg.hasFavByPoi(poi.getPoiFavorite())){
                holder.ivNavi.setImageResource(R.drawable.navi_ic_collect_light);
            } else {
                holder.ivNavi.setImageResource(R.drawable.navi_ic_collect);
            }
            break;

        default:
            holder.ivNavi.setImageResource(R.drawable.nav_ic_start_seletor);
            break;
        }
        // The position tag is read back in OnMyClickListener. A fresh listener per bind captures
        // this row's holder so setFav can update the right icon.
        holder.ivNavi.setTag(position);
        holder.ivNavi.setOnClickListener(new OnMyClickListener(holder));
        return convertView;
    }
    
    /**
     * Dispatches an icon tap according to mSetType, which is set by the constructor or refresh.
     */
    private void viewClick(PoiObj pObj, ViewHolder holder) {
        switch (mSetType) {
        case 1:
            setHome(pObj);
            break;
        case 2:
            setCompany(pObj);
            break;
        case 3:
            setFav(pObj, holder);
            break;
        default:
            // 如果距离小于一定长度
            if(NaviManager.getNaviManager().getDistance(pObj.getShowPoint(), this.myPoint) < 50){
                String startEndFail = mContext.getResources().getString(R.string.navi_startEndFail);
                mSearchResultView.getPage().showToast(startEndFail);
                return;
            }
            MainActivity.getInstance().showPage(100, 20001, null);
                NaviManager.getNaviManager().starRoutPlan(pObj.getPoiFavorite());
            break;
        }

    }

    /**
     * A null POI is ignored. Otherwise the address is saved, then the view jumps back to a
     * previous page if the map page asks for it, or else returns to the search main view, and
     * finally observers are told the setting has ended.
     */
    public void setHome(PoiObj pObj) {
        if (pObj == null) {
            return;
        }
        UserMsg.saveHomeAddress(pObj.getPoiFavorite());
        if(NaviManager.getNaviManager().getmapPage().isNeedBackLightNaviPage()){
            MainActivity.getInstance().showJumpPrevious(100, 1, null);
        } else if(NaviManager.getNaviManager().getmapPage().isNeedBackMyTripPage()){
            MainActivity.getInstance().showJumpPrevious(100, 102, null);
        } else {
            mSearchResultView.getPage().showSearchMainView();
        }
        NaviManager.getNaviManager().notifyObservers(MapStatus.cancleSet, true);
    }

    /**
     * Same flow as setHome, but the POI is stored as the company address.
     */
    private void setCompany(PoiObj pObj) {
        if (pObj == null) {
            return;
        }
        UserMsg.saveComAddress(pObj.getPoiFavorite());
        if(NaviManager.getNaviManager().getmapPage().isNeedBackLightNaviPage()){
            MainActivity.getInstance().showJumpPrevious(100, 1, null);
        } else if(NaviManager.getNaviManager().getmapPage().isNeedBackMyTripPage()){
            MainActivity.getInstance().showJumpPrevious(100, 102, null);
        } else {
            mSearchResultView.getPage().showSearchMainView();
        }
        NaviManager.getNaviManager().notifyObservers(MapStatus.cancleSet, true);
    }

    /**
     * Toggles the favourite. Removing only swaps the icon; adding also stores it, navigates away
     * like setHome (showing content view 5 as the fallback) and notifies observers.
     */
    private void setFav(PoiObj pObj, ViewHolder holder) {
        if (pObj == null) {
            return;
        }
        PoiFavorite fav = pObj.getPoiFavorite();
        if(UserMsg.hasFavByPoi(fav)){
            UserMsg.deleteFavByPoi(fav);
            holder.ivNavi.setImageResource(R.drawable.nav_ic_collect_n);
        } else {
            holder.ivNavi.setImageResource(R.drawable.nav_ic_collect_p);
            UserMsg.addFav(fav);
            if(NaviManager.getNaviManager().getmapPage().isNeedBackLightNaviPage()){
                MainActivity.getInstance().showJumpPrevious(100, 1, null);
            } else if(NaviManager.getNaviManager().getmapPage().isNeedBackMyTripPage()){
                MainActivity.getInstance().showJumpPrevious(100, 102, null);
            } else {
                mSearchResultView.getPage().showContentView(5);
            }
            
            NaviManager.getNaviManager().notifyObservers(MapStatus.cancleSet, true);
        }
    }

    class ViewHolder {
        TextView tvName;
        TextView tvAddr;
        TextView tvDis;
        ImageView ivNavi;
    }
    
    private class OnMyClickListener implements View.OnClickListener{
        private ViewHolder holder;
        
        public OnMyClickListener(ViewHolder holder){
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The tag holds the Integer position set in getScaleView, and it is resolved against
            // the current list. After a refresh, the lookup returns whatever POI now sits at that
            // position.
            int len = (int) v.getTag();
            PoiObj pObj = mPoiObjs.get(len);
            switch (v.getId()) {
            case R.id.iv_navi:
                viewClick(pObj, holder);
                break;

            default:
                break;
            }
        }
    }
}
