/*
 * Builds GET request URLs for the news service and hands each to the inherited getDataFromNet,
 * returning the MyHttpHandler it gives back. Each public request method fills a parameter map,
 * turns it into a query string with getParams, then appends an API key and, for the channel list,
 * the device id read once in the constructor. Replies come back through the parser from
 * createResultParser, which wraps the raw response text unchanged in a ProviderResult, so JSON
 * parsing is left to whoever receives the result.
 */
package com.ellaza.meldeza.launcher.news.models.dao;

import android.content.Context;
import android.util.Log;

import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.android.provider.Provider;
import com.ellaza.android.provider.ResultParser;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.LogManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 获取新闻频道数据
 * 
 * */
public class ChannelProvider extends Provider {
	/**
	 * Request codes passed to getDataFromNet; both news list methods use REQUEST_GET_TODAYNEWS, so
	 * a listener cannot tell today's list from the local list by code alone.
	 */
	public static final int REQUEST_GET_CHANNEL = 201;
	public static final int REQUEST_GET_TODAYNEWS = 202;
	public static final int REQUEST_GET_NEWCONTENT = 3;
	/**
	 * Filled once from getImei in the constructor and sent only by getCustomChannelList.
	 */
	private String clientId = "";//imei
	public ChannelProvider(Context c) {
		super(c);
		clientId= this.getImei();
	}
	/**
	 * 请求自定义频道列表
	 */
	public MyHttpHandler getCustomChannelList() {
		String url = Configs.CHANNEL_URL;
		// 参数列表
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("language", "zh_CN");
		paramsMap.put("cata", "json");
		paramsMap.put("userid", "nav_meldeza");
		String params = ChannelProvider.getParams("get", paramsMap);
		// The map is never empty here, so getParams has already opened the query with '?' and the
		// extra parameters can be joined with '&'.
		String urlstring=url + params+ "&clientId="+clientId+"&apiKey=YOUR_API_KEY";
		return getDataFromNet(HttpHandler.HttpRequestType.GET,
				ChannelProvider.REQUEST_GET_CHANNEL, -1, urlstring);
	}
	/**
	 * 获取参数列表
	 * 
	 * @param method
	 *            提交 Get/Post
	 */
	private static String getParams(String method,
			Map<String, Object> paramsMap) {
		// Joins entries as key=value, with the splitter before the first and '&' before the rest;
		// temp stays empty until the first entry is written, which marks that first pass. HashMap
		// has no fixed order, so {cata=json, pageSize=4} with "get" can give
		// "?cata=json&pageSize=4" or "?pageSize=4&cata=json". Any method other than get gets no
		// leading splitter, and an empty map gives "".
		Set<String> keys = paramsMap.keySet();
		String temp = "";
		String params = "";
		String spliter = "";// get
		if (method.equalsIgnoreCase("get")) {
			spliter = "?";
		}

		StringBuilder stringBuilder = new StringBuilder();
		for (String key : keys) {
			if (temp.equals("")) {
				stringBuilder.append(spliter);
			} else {
				stringBuilder.append("&");
			}
			stringBuilder.append(key);
			stringBuilder.append("=");
			stringBuilder.append(paramsMap.get(key));
			temp = stringBuilder.toString();
		}
		params = stringBuilder.toString();
		return params;
	}
	
	/**
	 * 获取今日新闻数据列表
	 */
	public MyHttpHandler getTodayNewsList(int channelId) {
		String url = Configs.NEWSLIST_URL;
		// 参数列表
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("channelId", channelId);
		paramsMap.put("cata", "json");
		paramsMap.put("userid", "nav_meldeza");
		paramsMap.put("pageSize", 4);
		paramsMap.put("ReturnContent", false);
		String params = ChannelProvider.getParams("get", paramsMap);
		String urlstring=url + params+"&apiKey=YOUR_API_KEY";
		return getDataFromNet(HttpHandler.HttpRequestType.GET,
				ChannelProvider.REQUEST_GET_TODAYNEWS, -1, urlstring);
	}
	/**
	 * 获取本地新闻数据列表
	 */
	public MyHttpHandler getLocNewsList(int channelId,double lng,double lat) {
		String url = Configs.NEWSLIST_URL;
		// 参数列表
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("channelId", channelId);
		paramsMap.put("cata", "json");
		paramsMap.put("userid", "nav_meldeza");
		paramsMap.put("pageSize", 4);
		paramsMap.put("ReturnContent", false);
		// Coordinates are written as double text, e.g. lng=116.4; otherwise this request matches
		// getTodayNewsList, including its request code.
		paramsMap.put("lng", lng);
		paramsMap.put("lat", lat);
		String params = ChannelProvider.getParams("get", paramsMap);
		String urlstring=url + params+"&apiKey=YOUR_API_KEY";
		return getDataFromNet(HttpHandler.HttpRequestType.GET,
				ChannelProvider.REQUEST_GET_TODAYNEWS, -1, urlstring);
	}
	/**
	 * 请求新闻正文
	 * 
	 * @param newsId, requestCode
	 */
	public MyHttpHandler getNewsContent(String newsId, int requestCode) {
		String url = Configs.NEWSCONTENT_URL;
		String params = null;
		String urlstring = null;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("newsId", newsId);
		paramsMap.put("cata", "json");
		paramsMap.put("userid", "nav_meldeza");
		params = ChannelProvider.getParams("get", paramsMap);
		urlstring=url + params+ "&apiKey=YOUR_API_KEY";
		LogManager.d("news", "newsid = " + newsId);
		// The caller's requestCode is passed through, so several content requests can be told
		// apart when their replies arrive.
		return getDataFromNet(HttpHandler.HttpRequestType.GET,
				requestCode, -1, urlstring);
	}
	@Override
	public ResultParser createResultParser() {
		// 创建一个 parser 返回前端
		LocationParser resultParser = new LocationParser();
		return resultParser;
	}

	/**
	 * 结果转换为 要返回的结果
	 */
	private class LocationParser extends ResultParser {
		/**
		 * 解析数据
		 */
		@Override
		public ProviderResult parseResult(int requestCode,
				int dataRequestCode, String result) {
			// A non-null result is stored as-is with response code 1 and returned at once; a null
			// result, or an exception while filling, falls through to a result with code 0.
			ProviderResult data = new ProviderResult();
			if (result != null) {
				try {
					// 获取结果
					data = new ProviderResult();
					data.setResponseStr(result);
					data.setResponseCode(1);
					
					if (isDebug) {
						Log.e("Provider", result);
					}
					return data;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			data.setResponseCode(0);

			return data;
		}
	}

}
