/*
 * Fills one page of news rows, each with a title, an abstract and a thumbnail that is loaded
 * through the shared ImageCache. Rows are reused through a NewsHolder kept in the view tag. Each
 * row view gets an id that is offset by the page number. recycle releases a row's thumbnail when
 * the list widget hands the row back.
 */
package com.ellaza.meldeza.launcher.news.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.widget.MListViewAdapter;
import com.ellaza.meldeza.launcher.news.models.bean.NewsBean;
import com.ellaza.meldeza.launcher.views.widget.ImageCache;
import com.ellaza.meldeza.launcher.views.widget.MyImageView;

import java.util.List;

public class NewsListAdapter extends MListViewAdapter {

	private LayoutInflater inflater;
	private List<NewsBean> newsList = null;
	private ImageCache mImageCache;
	/**
	 * One-based page number that offsets row ids: on page 3, position 1 gets id 1 + (3 - 1) * 4 =
	 * 9.
	 */
	private int todayNewsNowPage;
	private static final int ONE_PAGE_COUNT = 4;	//一页显示4个新闻

	public NewsListAdapter(Context context, List<NewsBean> newsList, ImageCache imageCache, int todayNewsNowPage) {
		this.inflater	= LayoutInflater.from(context);
		this.newsList	= newsList;
		this.mImageCache= imageCache;
		this.todayNewsNowPage = todayNewsNowPage;
	}

	@Override
	public int getCount() {
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public NewsBean getItem(int i) {
		// Unlike getCount there is no null guard, so the list must be set and the position must
		// lie within it.
		return newsList.get(i);
	}

	/**
	 * Exposes the live backing list rather than a copy.
	 */
	public List getList() {
		return newsList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(newsList == null)
			return null;
		
		NewsHolder holder = null;
		if (convertView == null || !(convertView.getTag() instanceof NewsHolder)){
			convertView = inflater.inflate(R.layout.item_news, null);
			holder = new NewsHolder();
			holder.imvNewsBrief	= (MyImageView) convertView.findViewById(R.id.imv_news_brief);
			holder.tvTitle		= (TextView) convertView.findViewById(R.id.tv_news_title);
			holder.tvBrief		= (TextView) convertView.findViewById(R.id.tv_news_brief);
			convertView.setTag(holder);
		} else {
			holder = (NewsHolder) convertView.getTag();
		}

		NewsBean newsBean	= newsList.get(position);
		if(newsBean != null) {
			holder.tvTitle.setText(newsBean.getTitle());
			holder.tvBrief.setText(newsBean.getAbstracts());
			// The tag joins the thumbnail URL and the position with '@' (for example "url@2"), so
			// it differs between rows even when they share a URL.
			holder.imvNewsBrief.setTag(newsBean.getSmallpicurl() + '@' + position);
			// The image view receives the cache and its URL, and the cache is then asked to supply
			// the drawable for that URL into this view.
			holder.imvNewsBrief.setImageCache(mImageCache, newsBean.getSmallpicurl());
			mImageCache.setDrawableCache(newsBean.getSmallpicurl(), holder.imvNewsBrief);
		}

		// id 按页码偏移，使各页条目的 id 不重复
		convertView.setId(position + (todayNewsNowPage - 1) * ONE_PAGE_COUNT);
		return convertView;
	}

	@Override
	public void recycle(View convertView) {
		MyImageView imvNewsBrief = (MyImageView) convertView.findViewById(R.id.imv_news_brief);
		if(imvNewsBrief != null)
			imvNewsBrief.recycle();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class NewsHolder {
		MyImageView imvNewsBrief;
		TextView	tvTitle;
		TextView	tvBrief;
	}
}
