package com.ellaza.meldeza.launcher.views.view.navipage.overlay;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

import com.ellaza.map.Annotation;
import com.ellaza.map.Overlay;
import com.ellaza.meldeza.launcher.presenters.control.MapController;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.LocInfo;
import com.meldeza.android.welink.wechat.model.MemberBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The members of a group navigation on the map: one marker per member, and who is speaking. */
public class WXGroupOverLay2 extends Overlay {
	private static final int ICON_MEMBER = 2004;
	private ContactInfo mContactInfo;
	private final List<Annotation> mMembers = new ArrayList<Annotation>();
	/** Speaking state by member user name: 1 speaking, 0 not. */
	private final Map<String, Integer> mSpeakers = new HashMap<String, Integer>();
	private Annotation mUser;

	public WXGroupOverLay2(Context context) {
	}

	public void setContactInfo(ContactInfo info) {
		mContactInfo = info;
	}

	public void addMemberListOverlay(List<LocInfo> locations) {
		clearMember();
		MapController map = NaviManager.getNaviManager().getMapController();
		for (LocInfo loc : locations) {
			Annotation a = new Annotation(new Point((int) (loc.getLng() * 100000), (int) (loc.getLat() * 100000)),
					ICON_MEMBER, new PointF(0.5f, 1f));
			a.setTitle(loc.getUserid());
			mMembers.add(a);
			if (map != null) {
				map.addOverlay(a);
			}
		}
	}

	public void clearMember() {
		MapController map = NaviManager.getNaviManager().getMapController();
		for (Annotation a : mMembers) {
			if (map != null) {
				map.removeOverlay(a);
			}
		}
		mMembers.clear();
		mSpeakers.clear();
	}

	public void updataSpeeker(MemberBean member, int state, boolean muted) {
		if (member != null) {
			mSpeakers.put(member.getUserName(), muted ? 0 : state);
		}
	}

	public void updataUserHeadIcon() {
		updataUserLoc();
	}

	/** Moves the user's own marker to the car. */
	public void updataUserLoc() {
		MapController map = NaviManager.getNaviManager().getMapController();
		if (map == null) {
			return;
		}
		if (mUser != null) {
			map.removeOverlay(mUser);
		}
		mUser = new Annotation(NaviManager.getNaviManager().getCarPoint(), ICON_MEMBER, new PointF(0.5f, 1f));
		map.addOverlay(mUser);
	}
}
