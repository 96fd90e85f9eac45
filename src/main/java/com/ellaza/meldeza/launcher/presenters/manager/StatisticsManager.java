/*
 * Collects launcher usage statistics and forwards them to MapbarMobStat as page start/end calls,
 * one-off key/value events, and per-module dwell times. Module timing is a start/stop pair keyed
 * by a module string. A start stores a timestamp in a static field of StatisticsConstants and adds
 * the key to moduleList; a stop sends the elapsed milliseconds and clears both. startTimer
 * periodically stops every listed module with isTimerEcecute set, which reports a slice and
 * re-bases the start instead of ending it. killMobstat ends all timing, shuts the stat library
 * down and drops the singleton.
 */
package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.Context;

import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.constants.StatisticsConstants;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.view.qplaypage.XiMaPlayer;
import com.meldeza.welink.music.MusicConfigs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lazily created singleton. Per-module start times live in static fields of StatisticsConstants
 * rather than in this instance, while the timer, list and flags are instance state.
 */
public class StatisticsManager {
	private static final String TAG = "Guide_" + StatisticsManager.class.getSimpleName();
	/**
	 * Reset to null by killMobstat, so the next getInstance call builds a fresh manager.
	 */
	private static StatisticsManager statisticsManager;
	/**
	 * Daemon timer created on first startTimer. onDestoryModuleTime cancels and nulls it, so a
	 * later startTimer creates a new one.
	 */
	private Timer timer;
	/**
	 * Keys of modules currently being timed. Each start checks contains before adding, so a key
	 * appears at most once. The timer task and onDestoryModuleTime both walk this list to stop its
	 * modules.
	 */
	private List<String> moduleList = new ArrayList<>();
	/**
	 * While true, a stop skips the stay-open guards, reports the slice and resets the start time
	 * to now instead of clearing it, so the module stays in moduleList.
	 */
	private boolean isTimerEcecute;//定时器是否执行的标记
	/**
	 * True only during the loop in onDestoryModuleTime, so the guards that keep a module's timing
	 * open while its page or player is active do not block the final report.
	 */
	private boolean isDestroying;

	/**
	 * Synchronized so concurrent first calls share one instance. After killMobstat this creates a
	 * new manager with an empty moduleList and no timer.
	 */
	public static synchronized StatisticsManager getInstance() {
		if (statisticsManager == null) {
			statisticsManager = new StatisticsManager();
		}
		return statisticsManager;
	}

	/**
	 * Terminal_UID（用户身份标识）
	 * 
	 * @param guid
	 */
	public void onEvent_Terminal_UID(String guid) {
		// Exceptions from logging or the stat library are printed and swallowed, as in the other
		// event methods, so statistics failures never reach the caller.
		try {
			LogManager.d("statis", "guid:" + guid);
			MapbarMobStat.putHeaderExtend("Terminal_UID", guid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onResume，进入页面统计
	 * 
	 * @param context
	 * @param pageName
	 */
	public void onStatisticsPageStart(Context context, String pageName) {
		// Paired with onStatisticsPageEnd, which takes the same context and page name.
		try {
			LogManager.d("statis", "onPageStart:pageName" + pageName);
			MapbarMobStat.onPageStart(context, pageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onPause，退出页面统计
	 * 
	 * @param context
	 * @param pageName
	 */
	public void onStatisticsPageEnd(Context context, String pageName) {
		try {
			LogManager.d("statis", "onPageEnd:pageName" + pageName);
			MapbarMobStat.onPageEnd(context, pageName);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Module_Open（模块打开）
	 * 
	 * @param context
	 * @param moduleOpen
	 */
	public void onEvent_ModuleOpen(Context context, String moduleOpen) {
		try {
			// The event carries a single key/value pair naming the opened module.
			HashMap<String, String> map = new HashMap<String, String>();
			LogManager.d("statis", "onEvent:A_Event_ModuleOpen:" + moduleOpen);
			map.put("Module_Open", moduleOpen);
			MapbarMobStat.onEventKv(context, "A_Event_ModuleOpen", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the activity's current page position to a module type code used by
	 * onShowPageModuleTime. For example, position 7 gives 1001, and any unlisted position, such as
	 * 5, falls to 1006.
	 */
	public int getCurrentModuleType(MainActivity activity) {
		int currentPagePosition = activity.getCurrentPagePosition();
		int moduleType = 0;
		switch (currentPagePosition) {
		case 3:
			moduleType = 1000;
			break;
		case 4:
			moduleType = 1008;
			break;
		case 7:
			moduleType = 1001;
			break;
		// Positions 10004, 20005 and, usually, 20001 all map to 1003.
		case 10004:
			moduleType = 1003;
			break;
		case 20001:
			// Position 20001 yields 0 while the nearby-search view is shown. onShowPageModuleTime
			// has no case for 0, so no timing starts or stops then.
			if (OutCallNaviManager.isNearBySearchView()) {
				moduleType = 0;
			} else {
				moduleType = 1003;
			}
			break;
		case 20005:
			moduleType = 1003;
			break;
		case 10016:
			moduleType = 1005;
			break;
		case 10017:
			moduleType = 1004;
			break;
		case 10018:
			moduleType = 1007;
			break;
		default:
			moduleType = 1006;
			break;
		}
		return moduleType;
	}
	/**
	 * 页面显示或隐藏时开始或结束对应模块的计时
	 *
	 * @param context
	 * @param isStart    true 开始计时，false 结束计时
	 * @param moduleType 模块类型
	 */
	public void onShowPageModuleTime(Context context, boolean isStart, int moduleType) {
		switch (moduleType) {
		case 1000:
			if (isStart) {
				onEvent_ModuleTime(context, "ModuleTime_Phone", true,
						System.currentTimeMillis());
				// With a navigation running or a route present, navigation timing is left open
				// while another module's page is shown.
				if (!OutCallNaviManager.isNaving() && !OutCallNaviManager.isRouteExist()) {
					onEvent_ModuleTime(context, "ModuleTime_Navi", false,
							System.currentTimeMillis());
				}
			} else {
				onEvent_ModuleTime(context, "ModuleTime_Phone", false,
						System.currentTimeMillis());
			}
			break;
		case 1008:
			// While OutRecordingManager.isWXLogin returns true, this case issues neither a start
			// nor a stop.
			if (!OutRecordingManager.isWXLogin(context)) {
				if (isStart) {
					onEvent_ModuleTime(context,"ModuleTime_Wechat", true,
							System.currentTimeMillis());
					if (!OutCallNaviManager.isNaving() && !OutCallNaviManager.isRouteExist()) {
						onEvent_ModuleTime(context, "ModuleTime_Navi", false,
								System.currentTimeMillis());
					}
				} else {
					onEvent_ModuleTime(context,"ModuleTime_Wechat", false,
							System.currentTimeMillis());
				}
			}
			break;
		// Both start and stop are skipped while navigating or while a route exists, so this page
		// never touches the navigation timer in that state.
		case 1003:
			if (isStart) {
				if (!OutCallNaviManager.isNaving() && !OutCallNaviManager.isRouteExist()) {
					onEvent_ModuleTime(context, "ModuleTime_Navi", true,
							System.currentTimeMillis());
				}
			} else {
				if (!OutCallNaviManager.isNaving() && !OutCallNaviManager.isRouteExist()) {
					onEvent_ModuleTime(context, "ModuleTime_Navi", false,
							System.currentTimeMillis());
				}
			}
			break;
		case 1004:
			if (isStart) {
				onEvent_ModuleTime(context,"ModuleTime_Music_Local", true,
						System.currentTimeMillis());
				if (!OutCallNaviManager.isNaving() && !OutCallNaviManager.isRouteExist()) {
					onEvent_ModuleTime(context, "ModuleTime_Navi", false,
							System.currentTimeMillis());
				}
			} else {
				onEvent_ModuleTime(context,"ModuleTime_Music_Local", false,
						System.currentTimeMillis());
			}
			break;
		case 1005:
			if (isStart) {
				onEvent_ModuleTime(context,"ModuleTime_Music_QQ", true, System.currentTimeMillis());
				if (!OutCallNaviManager.isNaving() && !OutCallNaviManager.isRouteExist()) {
					onEvent_ModuleTime(context, "ModuleTime_Navi", false,
							System.currentTimeMillis());
				}
			} else {
				onEvent_ModuleTime(context,"ModuleTime_Music_QQ", false,
						System.currentTimeMillis());
			}
			break;
		case 1007:
			if (isStart) {
				onEvent_ModuleTime(context,"ModuleTime_Music_XiMa", true,
						System.currentTimeMillis());
				if (!OutCallNaviManager.isNaving() && !OutCallNaviManager.isRouteExist()) {
					onEvent_ModuleTime(context, "ModuleTime_Navi", false,
							System.currentTimeMillis());
				}
			} else {
				onEvent_ModuleTime(context,"ModuleTime_Music_XiMa", false,
						System.currentTimeMillis());
			}
			break;
		case 1001:
			if (isStart) {
				onEvent_ModuleTime(context,"ModuleTime_News", true, System.currentTimeMillis());
				if (!OutCallNaviManager.isNaving() && !OutCallNaviManager.isRouteExist()) {
					onEvent_ModuleTime(context, "ModuleTime_Navi", false,
							System.currentTimeMillis());
				}
			} else {
				onEvent_ModuleTime(context,"ModuleTime_News", false,
						System.currentTimeMillis());
			}
			break;
		// Type 1006 only stops navigation timing; a start with this type does nothing.
		case 1006:
			if (!isStart) {
				if (!OutCallNaviManager.isNaving() && !OutCallNaviManager.isRouteExist()) {
					onEvent_ModuleTime(context, "ModuleTime_Navi", false,
							System.currentTimeMillis());
				}
			}
			break;
		// Also reached for type 0 and any code not produced by getCurrentModuleType.
		default:
			break;
		}
	}

	/**
	 * 停止定时器并结束所有模块的计时
	 * 
	 * @param context
	 * @param time
	 */
	private void onDestoryModuleTime(Context context, long time) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (moduleList != null && moduleList.size() >= 0) {
			// 遍历副本，结束计时时会从列表中移除模块
			List<String> modules = new ArrayList<>(moduleList);
			// Raising isDestroying bypasses the stay-open guards in onEvent_ModuleTime. With
			// isTimerEcecute false, each listed module whose start time is set is reported, zeroed
			// and removed.
			isDestroying = true;
			for (int i = 0; i < modules.size(); i++) {
				onEvent_ModuleTime(context, modules.get(i), false, time);
			}
			isDestroying = false;
		}
	}

	/**
	 * 模块停留时长：开始时记录时间，结束时发送时长。
	 * 
	 * @param context
	 * @param moduleTime 模块名称
	 * @param isStart    true 开始计时，false 结束计时
	 * @param time       当前时间
	 */
	public void onEvent_ModuleTime(Context context, String moduleTime, boolean isStart, long time) {
		try {
			if ("ModuleTime_Phone".equals(moduleTime)) {
				if (isStart && StatisticsConstants.Time_Phone_ModuleTime == 0) {
					StatisticsConstants.Time_Phone_ModuleTime = time;
					if (!moduleList.contains(moduleTime)) {
						moduleList.add(moduleTime);
					}
					LogManager.d("statis", "客户端日志 *** 模块开始 *** 模块名称:" + moduleTime + ",开始时间:"
							+ time);
					// Returns right after recording, since a start has nothing to send.
					return;
				} else if (!isStart && StatisticsConstants.Time_Phone_ModuleTime != 0) {
					// Outside a timer flush or teardown, the stop is ignored while the voice view
					// is hidden and either the telephone state flag is set or the page position is
					// 3. Timing then continues until a later stop passes.
					if (!isTimerEcecute && !isDestroying && !Configs.isShowAitalkView && (Configs.isTelphoneState || MainActivity.getInstance().getCurrentPagePosition() == 3)) {
						return;
					}
					long i = time - StatisticsConstants.Time_Phone_ModuleTime;
					LogManager.d("statis", "客户端日志 *** 模块结束 *** 模块名称:" + moduleTime + ",模块时长:"
							+ i + ",结束时间:" + time);
					sendModuleTime(context, "ModuleTime_Phone", i);
					// During a flush the start moves to the flush time, so slices do not overlap.
					// For example, a start at 0 and a flush at 120,000 sends 120,000 and restarts
					// at 120,000.
					if (isTimerEcecute) {
						StatisticsConstants.Time_Phone_ModuleTime = time;
					} else {
						StatisticsConstants.Time_Phone_ModuleTime = 0;
						// The key is removed only on a real stop, never during a flush.
						moduleList.remove(moduleTime);
					}
				}
			} else if ("ModuleTime_Voice".equals(moduleTime)) {
				// Unlike the phone branch, this branch has no stay-open guard: any stop with a set
				// start is reported.
				if (isStart && StatisticsConstants.Time_Voice_ModuleTime == 0) {
					StatisticsConstants.Time_Voice_ModuleTime = time;
					if (!moduleList.contains(moduleTime)) {
						moduleList.add(moduleTime);
					}
					LogManager.d("statis", "客户端日志 *** 模块开始 *** 模块名称:" + moduleTime + ",开始时间:"
							+ time);
					return;
				} else if (!isStart && StatisticsConstants.Time_Voice_ModuleTime != 0) {
					long i = time - StatisticsConstants.Time_Voice_ModuleTime;
					LogManager.d("statis", "客户端日志 *** 模块结束 *** 模块名称:" + moduleTime + ",模块时长:"
							+ i + ",结束时间:" + time);
					sendModuleTime(context, "ModuleTime_Voice", i);
					if (isTimerEcecute) {
						StatisticsConstants.Time_Voice_ModuleTime = time;
					} else {
						StatisticsConstants.Time_Voice_ModuleTime = 0;
						moduleList.remove(moduleTime);
					}
				}
			} else if ("ModuleTime_Wechat".equals(moduleTime)) {
				if (isStart && StatisticsConstants.Time_MeldeZaMessage_ModuleTime == 0) {
					StatisticsConstants.Time_MeldeZaMessage_ModuleTime = time;
					if (!moduleList.contains(moduleTime)) {
						moduleList.add(moduleTime);
					}
					LogManager.d("statis", "客户端日志 *** 模块开始 *** 模块名称:" + moduleTime + ",开始时间:"
							+ time);
					return;
				} else if (!isStart && StatisticsConstants.Time_MeldeZaMessage_ModuleTime != 0) {
					// Outside a flush or teardown, the stop is ignored while the voice view is
					// hidden and either isWXLogin returns true or the page position is 4.
					if (!isTimerEcecute && !isDestroying && !Configs.isShowAitalkView && (OutRecordingManager.isWXLogin(context) || MainActivity.getInstance().getCurrentPagePosition() == 4)) {
						return;
					}
					long i = time - StatisticsConstants.Time_MeldeZaMessage_ModuleTime;
					LogManager.d("statis", "客户端日志 *** 模块结束 *** 模块名称:" + moduleTime + ",模块时长:"
							+ i + ",结束时间:" + time);
					sendModuleTime(context, "ModuleTime_Wechat", i);
					if (isTimerEcecute) {
						StatisticsConstants.Time_MeldeZaMessage_ModuleTime = time;
					} else {
						StatisticsConstants.Time_MeldeZaMessage_ModuleTime = 0;
						moduleList.remove(moduleTime);
					}
				}
			} else if ("ModuleTime_Music_Local".equals(moduleTime)) {
				if (isStart && StatisticsConstants.Time_LocalMusic_ModuleTime == 0) {
					StatisticsConstants.Time_LocalMusic_ModuleTime = time;
					if (!moduleList.contains(moduleTime)) {
						moduleList.add(moduleTime);
					}
					LogManager.d("statis", "客户端日志 *** 模块开始 *** 模块名称:" + moduleTime + ",开始时间:"
							+ time);
					return;
				} else if (!isStart && StatisticsConstants.Time_LocalMusic_ModuleTime != 0) {
					// The stop is held back while the local player reports playing or the page
					// position is 10017, unless the voice view is shown, a flush or teardown is
					// running.
					if (!isTimerEcecute && !isDestroying && !Configs.isShowAitalkView && ((LocalMusicPlayer.getInstance(context)
							.isPlaying())
							|| MainActivity.getInstance().getCurrentPagePosition() == 10017)) {
						return;
					}
					long i = time - StatisticsConstants.Time_LocalMusic_ModuleTime;
					LogManager.d("statis", "客户端日志 *** 模块结束 *** 模块名称:" + moduleTime + ",模块时长:"
							+ i + ",结束时间:" + time);
					sendModuleTime(context, "ModuleTime_Music_Local", i);
					if (isTimerEcecute) {
						StatisticsConstants.Time_LocalMusic_ModuleTime = time;
					} else {
						StatisticsConstants.Time_LocalMusic_ModuleTime = 0;
						moduleList.remove(moduleTime);
					}
				}
			} else if ("ModuleTime_Music_QQ".equals(moduleTime)) {
				if (isStart && StatisticsConstants.Time_QQMusic_ModuleTime == 0) {
					StatisticsConstants.Time_QQMusic_ModuleTime = time;
					if (!moduleList.contains(moduleTime)) {
						moduleList.add(moduleTime);
					}
					LogManager.d("statis", "客户端日志 *** 模块开始 *** 模块名称:" + moduleTime + ",开始时间:"
							+ time);
					return;
				} else if (!isStart && StatisticsConstants.Time_QQMusic_ModuleTime != 0) {
					// The stop is held back while the activity's play state equals 3 or the page
					// position is 10016, with the same voice-view, flush and teardown exceptions.
					if (!isTimerEcecute && !isDestroying && !Configs.isShowAitalkView && ((MainActivity.getInstance().getPlayState() == 3)
							|| MainActivity.getInstance().getCurrentPagePosition() == 10016)) {
						return;
					}
					long i = time - StatisticsConstants.Time_QQMusic_ModuleTime;
					LogManager.d("statis", "客户端日志 *** 模块结束 *** 模块名称:" + moduleTime + ",模块时长:"
							+ i + ",结束时间:" + time);
					sendModuleTime(context, "ModuleTime_Music_QQ", i);
					if (isTimerEcecute) {
						StatisticsConstants.Time_QQMusic_ModuleTime = time;
					} else {
						StatisticsConstants.Time_QQMusic_ModuleTime = 0;
						moduleList.remove(moduleTime);
					}
				}
			} else if ("ModuleTime_Music_XiMa".equals(moduleTime)) {
				if (isStart && StatisticsConstants.Time_XmlyMusic_ModuleTime == 0) {
					StatisticsConstants.Time_XmlyMusic_ModuleTime = time;
					if (!moduleList.contains(moduleTime)) {
						moduleList.add(moduleTime);
					}
					LogManager.d("statis", "客户端日志 *** 模块开始 *** 模块名称:" + moduleTime + ",开始时间:"
							+ time);
					return;
				} else if (!isStart && StatisticsConstants.Time_XmlyMusic_ModuleTime != 0) {
					// The stop is held back while XiMaPlayer reports playing or the page position
					// is 10018, with the same exceptions.
					if (!isTimerEcecute && !isDestroying && !Configs.isShowAitalkView && ((XiMaPlayer
							.getInstance(context).isPlaying())
							|| MainActivity.getInstance().getCurrentPagePosition() == 10018)) {
						return;
					}
					long i = time - StatisticsConstants.Time_XmlyMusic_ModuleTime;
					LogManager.d("statis", "客户端日志 *** 模块结束 *** 模块名称:" + moduleTime + ",模块时长:"
							+ i + ",结束时间:" + time);
					sendModuleTime(context, "ModuleTime_Music_XiMa", i);
					if (isTimerEcecute) {
						StatisticsConstants.Time_XmlyMusic_ModuleTime = time;
					} else {
						StatisticsConstants.Time_XmlyMusic_ModuleTime = 0;
						moduleList.remove(moduleTime);
					}
				}
			} else if ("ModuleTime_News".equals(moduleTime)) {
				if (isStart && StatisticsConstants.Time_News_ModuleTime == 0) {
					StatisticsConstants.Time_News_ModuleTime = time;
					if (!moduleList.contains(moduleTime)) {
						moduleList.add(moduleTime);
					}
					LogManager.d("statis", "客户端日志 *** 模块开始 *** 模块名称:" + moduleTime + ",开始时间:"
							+ time);
					return;
				} else if (!isStart && StatisticsConstants.Time_News_ModuleTime != 0) {
					// This branch has no guard, so any stop with a set start is reported.
					long i = time - StatisticsConstants.Time_News_ModuleTime;
					LogManager.d("statis", "客户端日志 *** 模块结束 *** 模块名称:" + moduleTime + ",模块时长:"
							+ i + ",结束时间:" + time);
					sendModuleTime(context, "ModuleTime_News", i);
					if (isTimerEcecute) {
						StatisticsConstants.Time_News_ModuleTime = time;
					} else {
						StatisticsConstants.Time_News_ModuleTime = 0;
						moduleList.remove(moduleTime);
					}
				}
			} else if ("ModuleTime_Navi".equals(moduleTime)) {
				// Whether navigation starts or stops is decided by the callers' isNaving and
				// isRouteExist checks, not here.
				if (isStart && StatisticsConstants.Time_Navigation_ModuleTime == 0) {
					StatisticsConstants.Time_Navigation_ModuleTime = time;
					if (!moduleList.contains(moduleTime)) {
						moduleList.add(moduleTime);
					}
					LogManager.d("statis", "客户端日志 *** 模块开始 *** 模块名称:" + moduleTime + ",开始时间:"
							+ time);
					return;
				} else if (!isStart && StatisticsConstants.Time_Navigation_ModuleTime != 0) {
					long i = time - StatisticsConstants.Time_Navigation_ModuleTime;
					LogManager.d("statis", "客户端日志 *** 模块结束 *** 模块名称:" + moduleTime + ",模块时长:"
							+ i + ",结束时间:" + time);
					sendModuleTime(context, "ModuleTime_Navi", i);
					if (isTimerEcecute) {
						StatisticsConstants.Time_Navigation_ModuleTime = time;
					} else {
						StatisticsConstants.Time_Navigation_ModuleTime = 0;
						moduleList.remove(moduleTime);
					}
				}
			} else if ("MoudleTime_GroupNavigation".equals(moduleTime)) {
				// Callers must pass this key exactly as spelled; the same string is sent as the
				// module name.
				if (isStart && StatisticsConstants.Time_GroupNavigation_ModuleTime == 0) {
					StatisticsConstants.Time_GroupNavigation_ModuleTime = time;
					if (!moduleList.contains(moduleTime)) {
						moduleList.add(moduleTime);
					}
					LogManager.d("statis", "客户端日志 *** 模块开始 *** 模块名称:" + moduleTime + ",开始时间:"
							+ time);
					return;
				} else if (!isStart && StatisticsConstants.Time_GroupNavigation_ModuleTime != 0) {
					long i = time - StatisticsConstants.Time_GroupNavigation_ModuleTime;
					LogManager.d("statis", "客户端日志 *** 模块结束 *** 模块名称:" + moduleTime + ",模块时长:"
							+ i + ",结束时间:" + time);
					sendModuleTime(context, "MoudleTime_GroupNavigation", i);
					if (isTimerEcecute) {
						StatisticsConstants.Time_GroupNavigation_ModuleTime = time;
					} else {
						StatisticsConstants.Time_GroupNavigation_ModuleTime = 0;
						moduleList.remove(moduleTime);
					}
				}
			}
		} catch (Exception e) {
			// If an exception is thrown before the reset, the start field and moduleList keep
			// their values, so the next stop measures from the same start.
			e.printStackTrace();
		}
	}

	/**
	 * 发送统计事件。
	 * @param context
	 * @param moduleName		模块名称
	 * @param duration			耗时
	 */
	private void sendModuleTime(Context context, String moduleName, long duration) {
		// The elapsed milliseconds go in the duration argument, and the module key is the only map
		// value.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Module_Time",moduleName);
		MapbarMobStat.onEventKv(context, "A_Event_ModuleTime", map, duration);
	}

	/**
	 * 统计启动。
	 * @param context	Context,上下文
	 * @param startModel 开启方式
	 */
	public void onEvent_StartLauncher(Context context, String startModel) {
		try {
			// Reports how the launcher was started under the Start_Model key.
			HashMap map = new HashMap();
			map.put("Start_Model", startModel);
			LogManager.d("statis", "StartLauncher:" + map.toString());
			MapbarMobStat.onEventKv(context, "StartLauncher", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 统计语音打开应用
	 * @param context	Context,上下文
	 * @param aitalkOpen 打开的应用
	 */
	public void onEvent_Aitalk_OpenApp(Context context,String aitalkOpen){
		try {
			HashMap map = new HashMap();
			map.put("Aitalk_Open", aitalkOpen);
			LogManager.d("statis", "A_Event_OpenApp:" + map.toString());
			MapbarMobStat.onEventKv(context, "A_Event_OpenApp", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 统计页面点击事件。
	 * @param context	Context,上下文
	 * @param launcherOnClick 点击项
	 */
	public void onEvent_View_OnClick(Context context,String launcherOnClick){
		try {
			HashMap map = new HashMap();
			map.put("Launcher_OnClick", launcherOnClick);
			LogManager.d("statis", "A_Event_OnClick:" + map.toString());
			MapbarMobStat.onEventKv(context, "A_Event_OnClick", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 统计链接时长
	 */
	public void onEvent_LinkTime_Launcher(Context context,long linkTime){
		try {
			// Only a range label is reported, not the raw value. For example, 150,000 ms becomes
			// the 2-3 minute label from getLongTime.
			String time = getLongTime(linkTime);
			HashMap map = new HashMap();
			map.put("Link_Time", time);
			LogManager.d("statis", "A_Event_LinkTime:" + map.toString());
			MapbarMobStat.onEventKv(context, "A_Event_LinkTime", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 统计音乐开启
	 * @param context
	 */
	public void statisticMusicOpen(Context context) {
		// Any value other than 3 or 1, including 0, is reported as the local music module.
		if (MusicConfigs.recordMusicPlay == 3) {
			onEvent_ModuleOpen(context, "Himalaya");
		} else if (MusicConfigs.recordMusicPlay == 1) {
			onEvent_ModuleOpen(context, "Music_QQ");
		} else {
			onEvent_ModuleOpen(context, "Music_Local");
		}
	}

	/**
	 * 停止计时
	 */
	public void killMobstat(Context context) {
		// Timing is ended before onKill, so the final durations are sent before the stat library
		// is shut down.
		onDestoryModuleTime(context, System.currentTimeMillis());
		MapbarMobStat.onKill(context);
		// Callers holding the old reference can still call it, but getInstance will now build a
		// new manager.
		statisticsManager = null;
	}


	public void onEvent_onClcik_Xmly(Context mContext, String tabName) {
		// Tab names must match these labels exactly; an unmatched name sends nothing, and a null
		// tabName throws NullPointerException because there is no try block here.
		if (tabName.equals("音乐")){
			onEvent_View_OnClick(mContext,"XmlyMore_Music");
		} else if (tabName.equals("有声书")) {
			onEvent_View_OnClick(mContext,"XmlyMore_AudioBook");
		} else if (tabName.equals("脱口秀")) {
			onEvent_View_OnClick(mContext,"XmlyMore_TalkShow");
		} else if (tabName.equals("娱乐")) {
			onEvent_View_OnClick(mContext,"XmlyMore_Entertainment");
		} else if (tabName.equals("资讯")) {
			onEvent_View_OnClick(mContext,"XmlyMore_Information");
		} else if (tabName.equals("商业财经")) {
			onEvent_View_OnClick(mContext,"XmlyMore_CommercialFinance");
		} else if (tabName.equals("汽车")) {
			onEvent_View_OnClick(mContext,"XmlyMore_Automobile");
		} else if (tabName.equals("相声评书")) {
			onEvent_View_OnClick(mContext,"XmlyMore_CrosstalkReview");
		} else if (tabName.equals("儿童")) {
			onEvent_View_OnClick(mContext,"XmlyMore_Children");
		}

	}

	/**
	 * Reuses the existing timer if there is one. Each call schedules its own repeating task on it.
	 */
	public void startTimer(Context mContext) {

		if (timer == null) {
			// The timer runs on a daemon thread, so it does not keep the process alive.
			timer = new Timer(true);
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The flag is set before the loop so each stop re-bases its module instead of
				// removing it. This is also why indexing moduleList directly works: no entry is
				// removed during the loop.
				isTimerEcecute = true;
				for (int i = 0; i < moduleList.size(); i++) {
					String moduleName = moduleList.get(i);
					onEvent_ModuleTime(mContext, moduleName, false, System.currentTimeMillis());
				}
				isTimerEcecute = false;
			}
		}, 0L, 2 * 1000 * 60);

	}

	/**
	 * Buckets a millisecond duration into a range label. Upper bounds are inclusive: exactly
	 * 60,000 falls in the first bucket, and 60,001 in the second. Zero and negative values also
	 * land in the first bucket. From 360,000 up, buckets widen to two minutes, then to longer
	 * spans.
	 */
	private String getLongTime(long time) {
		String str = "0分钟";
		if (time <= 60 * 1000) {
			str = "0-1分钟";
		} else if (time > 60 * 1000 && time <= 120 * 1000) {
			str = "1-2分钟";
		} else if (time > 120 * 1000 && time <= 180 * 1000) {
			str = "2-3分钟";
		} else if (time > 180 * 1000 && time <= 240 * 1000) {
			str = "3-4分钟";
		} else if (time > 240 * 1000 && time <= 300 * 1000) {
			str = "4-5分钟";
		} else if (time > 300 * 1000 && time <= 360 * 1000) {
			str = "5-6分钟";
		} else if (time > 360 * 1000 && time <= 480 * 1000) {
			str = "6-8分钟";
		} else if (time > 480 * 1000 && time <= 600 * 1000) {
			str = "8-10分钟";
		} else if (time > 600 * 1000 && time <= 900 * 1000) {
			str = "10-15分钟";
		} else if (time > 900 * 1000 && time <= 1200 * 1000) {
			str = "15-20分钟";
		} else if (time > 1200 * 1000 && time <= 1800 * 1000) {
			str = "20-30分钟";
		} else if (time > 1800 * 1000 && time <= 2400 * 1000) {
			str = "30-40分钟";
		} else if (time > 2400 * 1000 && time <= 3000 * 1000) {
			str = "40-50分钟";
		} else if (time > 3000 * 1000 && time <= 3600 * 1000) {
			str = "50-1小时";
		} else if (time > 3600 * 1000 && time <= 7200 * 1000) {
			str = "1-2小时";
		} else if (time > 7200 * 1000 && time <= 10800 * 1000) {
			str = "2-3小时";
		} else if (time > 10800 * 1000 && time <= 14400 * 1000) {
			str = "3-4小时";
		} else if (time > 14400 * 1000) {
			str = "4小时以上";
		}
		return str;
	}
}
