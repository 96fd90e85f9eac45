/*
 * Wraps ChannelProvider for the news screens: each request method creates a new provider,
 * registers a listener that turns its callback into onSuccess or onError on the caller's listener,
 * then starts the request. The channel list and news list replies are parsed here into bean lists,
 * and the channel list is also written to a file. The news body reply is passed on as raw text,
 * and resolveContentData is public so its receiver can turn it into a ContentBean. All parsers
 * expect a JSON object whose status is "0" and whose entries sit in an item array.
 */
package com.ellaza.meldeza.launcher.news.models.dao;

import android.content.Context;
import android.text.TextUtils;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.meldeza.launcher.news.common.utils.newsTool;
import com.ellaza.meldeza.launcher.news.models.api.IOnNewsContentResultListener;
import com.ellaza.meldeza.launcher.news.models.api.IOnResultListener;
import com.ellaza.meldeza.launcher.news.models.bean.ChannelBean;
import com.ellaza.meldeza.launcher.news.models.bean.ContentBean;
import com.ellaza.meldeza.launcher.news.models.bean.NewsBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻数据封装获取类
 *
 */
public class NewsData  {
	
	/**
	 * 请求自定义频道列表
	 *
	 * */
	public MyHttpHandler requestCustomChannelList(final Context context,final IOnResultListener<List<ChannelBean>> listener){
		// A new provider per call ties this listener to this request only; the handler from
		// getCustomChannelList goes back to the caller.
		ChannelProvider cp = new ChannelProvider(context);
		cp.setOnProviderListener(new OnProviderListener() {
			
			@Override
			public void onReadResponse(int requestCode, int curLen) {
				
			}
			
			@Override
			public void onProviderResponse(int requestCode, int responseCode,
					ProviderResult result) {
				if(listener!=null){
					// A null listener makes the whole callback do nothing; success needs response
					// code 0 and a result object, and an empty response string is reported as its
					// own error.
					if (responseCode == 0 && result != null) {
		                String json = result.getResponseStr();
		                if(TextUtils.isEmpty(json)){
							listener.onError("json is null"); 
						}else{
							 // Parsing also saves the channels to the customNews file; a reply
							 // that fails to parse still reaches onSuccess, with an empty or
							 // partial list.
							 List<ChannelBean> list=resolveChannelData(context, json, true);
							 listener.onSuccess(list); 
						}
					}else{
						 listener.onError("data is null");
					}
				}
			}
		});
		return cp.getCustomChannelList();
	}
	
	/**
	 * 请求今日新闻列表
	 *
	 * */
	public MyHttpHandler requestNewsList(final Context context,int channelId,final IOnResultListener<List<NewsBean>> listener){
		ChannelProvider cp = new ChannelProvider(context);
		cp.setOnProviderListener(new OnProviderListener() {
			
			@Override
			public void onReadResponse(int requestCode, int curLen) {
				 
			}
			
			@Override
			public void onProviderResponse(int requestCode, int responseCode,
					ProviderResult result) {
				if(listener!=null){

					if (responseCode == 0 && result != null) {
						// 收到新闻列表
		                String json = result.getResponseStr();
		                if(TextUtils.isEmpty(json)){
							listener.onError("json is null"); 
						}else{
							 // Same flow as requestCustomChannelList, but nothing is saved; a
							 // malformed reply gives an empty or partial list rather than an
							 // error.
							 List<NewsBean> list=resolveNewsData(json);
							 listener.onSuccess(list); 
						}
						
					}else{
						 listener.onError("data is null");
					}
				}
			}
		});
		return cp.getTodayNewsList(channelId);
	}
	/**
	 * 请求本地新闻列表
	 *
	 * */
	public MyHttpHandler requestLocalNewsList(final Context context,int channelId,
			final double lng,final double lat,final IOnResultListener<List<NewsBean>> listener){
		// Identical to requestNewsList except that the coordinates are sent along with the channel
		// id.
		ChannelProvider cp = new ChannelProvider(context);
		cp.setOnProviderListener(new OnProviderListener() {
			
			@Override
			public void onReadResponse(int requestCode, int curLen) {
				 
			}
			
			@Override
			public void onProviderResponse(int requestCode, int responseCode,
					ProviderResult result) {
				if(listener!=null){

					if (responseCode == 0 && result != null) {
						// 收到新闻列表
		                String json = result.getResponseStr();
		                if(TextUtils.isEmpty(json)){
							listener.onError("json is null"); 
						}else{
							 List<NewsBean> list=resolveNewsData(json);
							 listener.onSuccess(list); 
						}
						
					}else{
						 listener.onError("data is null");
					}
				}
			}
		});
		return cp.getLocNewsList(channelId, lng, lat);
	}
	/**
	 * 请求新闻正文
	 *
	 * */
	public void requestNewsContent(final Context context,String newsId,int requestCode,final IOnNewsContentResultListener listener){
		ChannelProvider cp = new ChannelProvider(context);
		cp.setOnProviderListener(new OnProviderListener() {
			
			@Override
			public void onReadResponse(int requestCode, int curLen) {
				 
			}
			
			@Override
			public void onProviderResponse(int requestCode, int responseCode,
					ProviderResult result) {
				if (listener != null) {
					if (responseCode == 0 && result != null) {
						// The body is not parsed here: the raw string goes to the listener with
						// the request code the provider reports, and resolveContentData can be
						// applied to it afterwards.
						listener.onSuccess(requestCode, responseCode, result.getResponseStr());
					} else {
						listener.onError("data is null");
					}
				}
			}
		});
		// The handler from getNewsContent is not kept, so callers of this method get no handle on
		// the request.
		cp.getNewsContent(newsId,requestCode);
	}
	
	/**
	 * 解析新闻正文数据
	 * @param json
	 * @return
	 */
	public ContentBean resolveContentData(String json){
		// Fills one ContentBean from every entry of item in turn, so with several entries later
		// values overwrite earlier ones while picture pairs from all of them add up. A missing
		// status, a status other than "0" or a JSONException returns the bean as filled so far,
		// possibly empty.
		ContentBean bean = new ContentBean();

		 try{
			 JSONObject jsonObj = new JSONObject(json);
			 String status =jsonObj.getString("status");
			 if("0".equals(status)){
				 JSONArray jsonArry=jsonObj.getJSONArray("item");
				 if (jsonArry != null) {
						int len=jsonArry.length();
				     	for (int i=0;i<len;i++) {
				     	     JSONObject child = jsonArry.getJSONObject(i);
				     	    
				     	     if(child.has("title")){
				     	    	 bean.setTitle(child.getString("title"));
				     	     }
					     	 if(child.has("pubDate")){
					     		bean.setPubDate(newsTool.parseDateTime(child.getString("pubDate")));	 
					     	 }
					     	 if(child.has("source")){
					     		bean.setSource(child.getString("source")); 
					     	 }
					     	 if(child.has("newsType")){
					     		bean.setNewsType(child.getString("newsType")); 
					     	 }
					     	 if(child.has("author")){
					     		bean.setAuthor(child.getString("author")); 
					     	 }
					     	 if(child.has("content")){
					     		bean.setContent(child.getString("content")); 
					     	 }
					     	 if(child.has("picCount")){
					     		String picCount=child.getString("picCount");
					     		// A picCount of empty text or the literal "null" becomes 0; other
					     		// text is read with getInt, so "3" gives 3, while text that is not
					     		// a number throws and ends parsing.
					     		if(!("null".equals(picCount))&&!TextUtils.isEmpty(picCount)){
					     			bean.setPicCount(child.getInt("picCount")); 
					     		}else{
					     			bean.setPicCount(0);
					     		}
					     		 
					     	 } 
					     	 if(child.has("pictures")){
					     		 JSONArray pics = child.getJSONArray("pictures");
					     		int picLen=pics.length();
					     		for(int j=0;j<picLen;j++){
					     			JSONObject picobj = pics.getJSONObject(j);
					     			// Only pictures with both url and title are kept, each added
					     			// with the title first.
					     			if(picobj.has("url")&&picobj.has("title")){
					     				bean.addUrlList(picobj.getString("title"),picobj.getString("url"));
					     			}
					     		}
					     		
					     	 } 
					     	if(child.has("vidUrl")){
					     		bean.setVidUrl(child.getString("vidUrl"));
				     	    }
				     	}
				 } 
				
			 }
		 }catch (JSONException e) {  
		     e.printStackTrace();  
		 }
		return bean;
		
	}
	
	
	
	private List<ChannelBean> resolveChannelData(Context context,String json,boolean isSave){
		// Builds one ChannelBean per item, skipping the channels whose ids match the
		// news_customchanne_important_id and news_customchanne_local_id resources; ids are
		// compared as text but stored with getInt, and bisCustom is left unset when absent.
		List<ChannelBean> list=new ArrayList<ChannelBean>();
		try{
			 JSONObject jsonObj = new JSONObject(json);
			 String status =jsonObj.getString("status");
			 if("0".equals(status)){
				 JSONArray jsonArry=jsonObj.getJSONArray("item");
				 if (jsonArry != null) {
					 	ChannelBean bean;
						int len=jsonArry.length();
				     	for (int i=0;i<len;i++) {
					     	JSONObject child = jsonArry.getJSONObject(i);
					     	//不显示“重要资讯”“同城要闻”频道
					     	if (context.getResources().getString(R.string.news_customchanne_important_id).equals(child.getString("id"))) {
								continue;
							}
					     	if (context.getResources().getString(R.string.news_customchanne_local_id).equals(child.getString("id"))) {
								continue;
							}
					     	bean=new ChannelBean();
					     	bean.setChannelId(child.getInt("id"));
					     	bean.setChannelName(child.getString("name"));
					     	if(child.has("bisCustom")){
				     	    	 bean.setbIsCustom(child.getBoolean("bisCustom"));
				     	     }
				     	    list.add(bean);
				     	}
				 }
				 // The save runs only when status is "0" and the whole loop finished, since a
				 // JSONException jumps past it; the only caller passes true, and the stored time
				 // is the current epoch millis.
				 if (isSave) {
						saveCustomChannel(context, list, System.currentTimeMillis());//保存自定义频道到本地
				 }
			 }
		}catch (JSONException e) {  
		     e.printStackTrace();
		}
		return list;
	}
	
	
	private void saveCustomChannel(Context context,List<ChannelBean> list,long date){
		// Writes the channels to customNews in the app's files directory as
		// {"item":[{id,name,bisCustom}],"status":"0","updatetime":date}, the same status and item
		// layout resolveChannelData reads. Any failure while building or writing is printed and
		// otherwise ignored.
		File file =new File(context.getFilesDir(), "customNews");
			if (list != null) {
				JSONObject jsonObject = new JSONObject();
				JSONArray array=null;
				try {
					array = new JSONArray();
					for (int i = 0; i < list.size(); i++) {
						JSONObject item = new JSONObject();
						item.put("id", list.get(i).getChannelId());
                        item.put("name", list.get(i).getChannelName());
                        item.put("bisCustom", list.get(i).getbIsCustom());
                        array.put(item);
					}
					jsonObject.put("item", array);
					jsonObject.put("status", "0");
					jsonObject.put("updatetime", date);
					
					newsTool.toFile(jsonObject.toString(), file);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
	}
	
	private List<NewsBean> resolveNewsData(String json){
		// Makes a new NewsBean for each item, setting only the fields present, so absent keys keep
		// the bean's defaults. A JSONException stops at that item: with three items where the
		// second is not an object, the list holds only the first.
		List<NewsBean> list=new ArrayList<NewsBean>();
		 try{
			 JSONObject jsonObj = new JSONObject(json);
			 String status =jsonObj.getString("status");
			 if("0".equals(status)){
				 JSONArray jsonArry=jsonObj.getJSONArray("item");
				 if (jsonArry != null) {

						int len=jsonArry.length();
				     	for (int i=0;i<len;i++) {
					     	JSONObject child = jsonArry.getJSONObject(i);
					     	NewsBean bean=new NewsBean();
					     	 if(child.has("newsId")){
					     		 bean.setNewsId(child.getString("newsId"));
					     	 }
					     	 if(child.has("title")){
					     		bean.setTitle(child.getString("title")); 
					     	 }
					     	 if(child.has("abstracts")){
					     		bean.setAbstracts(child.getString("abstracts")); 
					     	 }
					     	 if(child.has("pubDate")){
					     		bean.setPubDate(newsTool.parseDateTime(child.getString("pubDate")));	 
					     	 }
					     	 if(child.has("source")){
					     		bean.setSource(child.getString("source")); 
					     	 }
					     	 if(child.has("smallpicurl")){
					     		bean.setSmallpicurl(child.getString("smallpicurl")); 
					     	 }
					     	 if(child.has("newsType")){
					     		bean.setNewsType(child.getString("newsType")); 
					     	 }
					     	 if(child.has("author")){
					     		bean.setAuthor(child.getString("author")); 
					     	 }
					     	 if(child.has("content")){
					     		bean.setContent(child.getString("content")); 
					     	 }
					     	list.add(bean);
				     	}
				 } 
			 }
		 }catch (JSONException e) {  
		     e.printStackTrace();  
		 }
		
		return list;
	}
	
}
