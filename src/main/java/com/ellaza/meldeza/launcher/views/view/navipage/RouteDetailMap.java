/*
 * Draws a route's turn-by-turn description as a snake-shaped grid: four turn icons per row, with
 * rows alternating between left-to-right and right-to-left. A traffic-colour bar links each icon
 * to the next one, and each item's name and distance sit beside its bar. updataRouteBase supplies
 * the route and, on first use, runs init to build the paints and scaled sizes. onDraw then lays
 * out every item from those sizes, records each item's hit rectangle in routeItems and resizes the
 * view's height to fit the last row. onTouch turns a tap inside one of those rectangles into a
 * route-detail notification carrying the item's index, and clear drops the route, paints and
 * bitmap so the next update initialises again.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;

import com.fvwcrs.android.launcher.R;
import com.ellaza.navi.RouteBase;
import com.ellaza.navi.RouteDescriptionItem;
import com.ellaza.navi.TmcSections;
import com.ellaza.scale.ScaleCalculator;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.navi.RouteUtil;
import com.ellaza.meldeza.launcher.common.util.navi.Tools;
import com.ellaza.meldeza.launcher.models.bean.navi.RouteBean;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.TurnIconManager;

import java.util.ArrayList;

/**
 * 路线详情
 */
public class RouteDetailMap extends View implements OnTouchListener  {
	private int mCount = 4;         //路口模块列数
	private int statuHeight;        //颜色条高度
	private int magin;            //图片模块与Textview间边距
	/**
	 * Icon width and height after ScaleCalculator scaling, taken from the raw size of the bitmap
	 * decoded in init.
	 */
	private int mBitmapW;
	private int mBitmapH;
	/**
	 * Width of a four-character sample name; every label is laid out in a StaticLayout of this
	 * width.
	 */
	private int textW;
	private boolean isInit;
	private Paint mBitmapPaint;
	private TextPaint mTextPaint;
	private Paint mStatuPaint;
	private Bitmap mBitmap;
	private int viewW;
	private int textHeight01;       //单行名称高度
	private int textHeight02;       //两行名称高度
	private int maginBound;         //最左路口左侧距离
	/**
	 * Ratio of scaled to raw icon width, applied on both axes when each icon is drawn.
	 */
	private float scale;
	private int textSize;
	private RouteBase mRouteBase;
	/**
	 * Holds one hit rectangle per description item; updataRouteBase recreates the list, onDraw
	 * fills it and onTouch reads it.
	 */
	private ArrayList<RouteItem> routeItems = new ArrayList<RouteDetailMap.RouteItem>();

	public RouteDetailMap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns the view to its uninitialised state, so the next updataRouteBase call runs init
	 * again and rebuilds routeItems.
	 */
	public void clear() {
		mRouteBase = null;
		isInit = false;
		mBitmapPaint = null;
		mStatuPaint = null;
		if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}
		routeItems.clear();
	}

	public void init() {
		isInit = true;
		mBitmapPaint = new Paint();
		mBitmapPaint.setAntiAlias(true);
		mStatuPaint = new Paint();
		mStatuPaint.setStyle(Style.FILL);
		// This bitmap is decoded here only to measure the icon size; onDraw replaces mBitmap with
		// each item's own icon.
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.navi_detail_turn_icons1);
		
		// If any size lookup throws, the sizes not yet assigned keep their previous values, which
		// are zero on a first call.
		try {
			mBitmapW = ScaleCalculator.getInstance().scaleWidthOrHeight(mBitmap.getWidth());
			mBitmapH = ScaleCalculator.getInstance().scaleWidthOrHeight(mBitmap.getHeight());
			float textSize2 = getContext().getResources().getDimension(
					R.dimen.navi_routedetail_routeitem_textsize);
			textSize = ScaleCalculator.getInstance().scaleWidthOrHeight((int) textSize2);
			statuHeight = ScaleCalculator.getInstance().scaleWidthOrHeight((int) getContext()
					.getResources().getDimension(R.dimen.navi_routedetail_route_statu_height));
			maginBound = ScaleCalculator.getInstance().scaleWidthOrHeight((int) getContext()
					.getResources().getDimension(R.dimen.navi_routedetail_route_left_bound));
			magin = ScaleCalculator.getInstance().scaleWidthOrHeight((int) getContext()
					.getResources().getDimension(R.dimen.navi_routedetail_route_maign));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: a raw width of 60 scaled to 90 gives a scale of 1.5.
		scale = ((float) mBitmapW) / mBitmap.getWidth();
		setOnTouchListener(this);

		mTextPaint = new TextPaint();
		mTextPaint.setTextSize(textSize);
		mTextPaint.setColor(0xffffffff);
		mTextPaint.setAntiAlias(true);
		// The label width is fixed by a four-character sample, so longer names wrap or are
		// shortened by drawText.
		textW = (int) getTextWidth("北京路北");
		StaticLayout s1 = new StaticLayout("北京路北", mTextPaint, textW, Alignment.ALIGN_CENTER,
				1.0F, 0.0F, true);
		textHeight01 = s1.getHeight();
		// A six-character sample wraps in that width, so textHeight02 is the height of a two-line
		// name; getRouteNameHeight uses it for names longer than four characters.
		StaticLayout s2 = new StaticLayout("北京路北北北", mTextPaint, textW, Alignment.ALIGN_CENTER,
				1.0F, 0.0F, true);
		textHeight02 = s2.getHeight();
	}

	/**
	 * Must run before the view is drawn, because onDraw reads mRouteBase and expects routeItems to
	 * hold one entry for each description item.
	 */
	public void updataRouteBase(RouteBase mRouteBase) {
		this.mRouteBase = mRouteBase;
		if (!isInit) {
			init();
		}
		if (scrollY != 0)
			scrollTo(0, 0);
		int now = mRouteBase.getDescriptionNumber();
		routeItems.clear();
		for (int i = 0; i < now; i++) {
			RouteItem routeItem = new RouteItem();
			routeItems.add(routeItem);
		}
		invalidate();
	}

	/**
	 * 按蛇形排列绘制路口图标、路况颜色条和文字
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewW = this.getWidth();
		// maginGreen is the length of one colour bar: the width left after four icons, both outer
		// bounds and six magins, split over the three gaps. Example: viewW 800, mBitmapW 100,
		// maginBound 40 and magin 10 give (800-400-80-60)/3 = 86.
		int maginGreen = (viewW - mCount * mBitmapW - maginBound * 2 - 6 * magin) / (mCount - 1);
		// With those numbers the column step maginW is 100+86+20 = 206; maginH is the row step, so
		// the vertical bar under a row's end icon spans the same gap.
		int maginW = mBitmapW + maginGreen + 2 * magin;// 每个模块宽度
		int maginH = mBitmapH + maginGreen + 2 * magin;
		int textPostionY = 0;

		int zong = mRouteBase.getDescriptionNumber();
		mRouteBase.setRouteDescriptionItemStyle(1);
		for (int i = 0; i < zong; i++) {
			RouteDescriptionItem item = mRouteBase.getDescriptionItem(i, Integer.MAX_VALUE);
			// The row index is i / mCount; for example, item 5 sits in row 1, column 1.
			int addH = maginH * (i / mCount);
			RouteItem routeItem = routeItems.get(i);
			routeItem.top = addH;
			int iconX;
			int statuLeft;
			int statuTop;
			int statuRight;
			int statuBottom;
			// Rows with an even index (0, 2, …) run left to right; item 5 is in row 1 and takes
			// the right-to-left branch.
			if ((i / mCount + 1) % 2 != 0) {
				// 正式左-->右
				iconX = maginBound + (i % mCount) * maginW;
				routeItem.left = iconX;
				// (i + 1) % mCount == 0 marks the last column of a row, for example items 3 and 7;
				// its bar runs down to the next row instead of across.
				if ((i + 1) % mCount == 0) {
					// 末尾元素 颜色条向下,文字在右侧
					routeItem.right = routeItem.left + mBitmapW;
					// The hit area of an end icon is the icon's width by the full row step, so it
					// includes the vertical bar below the icon.
					routeItem.bottom = routeItem.top + maginH;

					statuLeft = iconX + mBitmapW / 2 - statuHeight / 2 + magin / 2;
					statuTop = addH + mBitmapH + magin;
					statuRight = statuLeft + statuHeight;
					statuBottom = statuTop + maginGreen;
					// The final item has no following segment, so it gets no name, no distance and
					// no bar.
					if (i != zong - 1) {
						int textY01 = getRouteNameHeight(item.name);
						// Centres the name-plus-distance block on the vertical bar, counting the
						// distance line as one textSize tall.
						int nameTop = (statuTop + statuBottom) / 2 - (textY01 + textSize) / 2;
						float head = statuRight + magin;
						drawText(canvas, item.name, head, (float) nameTop, 1);
						textPostionY = nameTop + textY01;
						drawText(canvas, Tools.formatKMen(item.distance), head, (float) textPostionY, 1);
					}
				} else {
					// 中间元素
					routeItem.right = routeItem.left + maginW;
					routeItem.bottom = routeItem.top + mBitmapH;

					statuLeft = iconX + mBitmapW + magin + magin / 2;
					statuTop = addH + mBitmapH / 2 - statuHeight / 2;
					statuRight = statuLeft + maginGreen;
					statuBottom = statuTop + statuHeight;
					if (i != zong - 1) {
						// 文字绘制在颜色条下方
						float textX = statuLeft + maginGreen / 2 - textW / 2;
						int nameTop = statuBottom + magin;
						int textY2 = drawText(canvas, item.name, textX, (float) nameTop, 0);
						textPostionY = nameTop + textY2;
						drawText(canvas, Tools.formatKMen(item.distance), textX, (float) textPostionY, 0);
					}
				}
			} else {
				// 第二 第四层 右-->左
				int rowLeft = viewW - maginBound - (i % mCount + 1) * maginW - magin;
				iconX = 2 * magin + rowLeft + maginGreen;
				if ((i + 1) % mCount == 0) {
					// 末尾元素 颜色条向下,文字在左侧
					routeItem.left = iconX;
					routeItem.right = routeItem.left + mBitmapW;
					routeItem.bottom = routeItem.top + maginH;

					statuLeft = iconX + mBitmapW / 2 - statuHeight / 2 + magin / 2;
					statuTop = addH + mBitmapH + magin;
					statuRight = statuLeft + statuHeight;
					statuBottom = statuTop + maginGreen;
					if (i != zong - 1) {
						// Text goes to the left of the bar and is right-aligned (mode 2), so it
						// ends next to the bar.
						float head = statuLeft - magin - textW;
						int textY01 = getRouteNameHeight(item.name);
						int nameTop = (statuTop + statuBottom) / 2 - (textY01 + textSize) / 2;
						drawText(canvas, item.name, head, (float) nameTop, 2);
						textPostionY = nameTop + textY01;
						drawText(canvas, Tools.formatKMen(item.distance), head, (float) textPostionY, 2);
					}
				} else {
					// 中间元素
					routeItem.left = rowLeft;
					routeItem.right = routeItem.left + maginW;
					routeItem.bottom = routeItem.top + mBitmapH;

					// The bar sits on the icon's left, toward the next item in this right-to-left
					// row.
					statuLeft = iconX - magin - maginGreen + magin / 2;
					statuTop = addH + mBitmapH / 2 - statuHeight / 2;
					statuRight = statuLeft + maginGreen;
					statuBottom = statuTop + statuHeight;
					if (i != zong - 1) {
						// 文字绘制在颜色条下方
						float textX = statuLeft + maginGreen / 2 - textW / 2;
						int nameTop = statuBottom + magin;
						int textY2 = drawText(canvas, item.name, textX, (float) nameTop, 0);
						textPostionY = nameTop + textY2;
						drawText(canvas, Tools.formatKMen(item.distance), textX, (float) textPostionY, 0);
					}
				}
			}
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// The translate is applied after the scale, so the icon is drawn at its scaled size.
			matrix.postTranslate((float) iconX, (float) addH);
			// Each item's own turn icon replaces mBitmap before it is drawn; the matrix scales it
			// by the factor computed in init from the first icon.
			mBitmap = BitmapFactory.decodeResource(getResources(),
					TurnIconManager.getDetailTurnIcon(item.iconId));
			canvas.drawBitmap(mBitmap, matrix, mBitmapPaint);
			// After the last icon is drawn, the view's height is fitted to the content and drawing
			// stops.
			if (i == zong - 1) {
				// 初始化lastView高度
				lastItemY = addH + mBitmapH + textSize * 3 + magin;
				lastItemY = lastItemY > textPostionY ? lastItemY : textPostionY;
				// Layout params are replaced only when the height differs, because setLayoutParams
				// requests a new layout and draw; -1 is MATCH_PARENT width.
				if (lastItemY != getHeight()) {
					LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(-1, lastItemY);
					setLayoutParams(textParam);
				}
				return;
			}
			// Drawn after the icon, in the rectangle set by the branch above: horizontal for
			// middle items and vertical for row ends.
			TmcSections tmcSection = mRouteBase.getDescriptionItemTmcSection(i);
			drawTmcSections(tmcSection, new Rect(statuLeft, statuTop, statuRight, statuBottom), canvas);

		}
	}

	int lastItemY;

	/**
	 * 按名称长度获取名称文字高度
	 */
	private int getRouteNameHeight(String item) {
		int textHeightX = 0;
		// Uses the raw name length, measured before drawText strips spaces and brackets; any name
		// over four characters counts as two lines.
		if (item.length() > 4) {
			textHeightX = textHeight02;
		} else {
			textHeightX = textHeight01;
		}
		return textHeightX;
	}

	/**
	 * Cleans and shortens a label, draws it with its top-left at (tx, ty), and returns its
	 * laid-out height so callers can place the next line below it. layoutState 0 centres the text,
	 * 1 left-aligns it and 2 right-aligns it within textW.
	 */
	private int drawText(Canvas canvas, String item, float tx, float ty, int layoutState) {
		String s = item;
		s = s.replace(" ", "");
		s = s.replace("(", "");
		s = s.replace(")", "");
		// Spaces and parentheses are removed first. A string still over eight characters then
		// keeps its first seven plus "...", so 10 characters become 7 + "...".
		if (s.length() > 8) {
			s = s.substring(0, 7) + "...";
		}
		// A string of exactly eight characters is cut to six plus "..." only when it contains '|';
		// otherwise it is drawn whole.
		if (s.length() == 8) {
			if (s.contains("|")) {
				s = s.substring(0, 6) + "...";
			}
		}
		Alignment textAlign = null;
		if (layoutState == 0) {
			textAlign = Alignment.ALIGN_CENTER;
		} else if (layoutState == 1) {
			textAlign = Alignment.ALIGN_NORMAL;
		} else if (layoutState == 2) {
			textAlign = Alignment.ALIGN_OPPOSITE;
		}
		StaticLayout sLy = new StaticLayout(s, mTextPaint, textW, textAlign, 1.0F, 0.0F, true);
		// StaticLayout draws at the canvas origin, so the canvas is shifted to the label position
		// and then shifted back for the drawing that follows.
		canvas.translate(tx, ty);
		sLy.draw(canvas);
		canvas.translate(-tx, -ty);
		return sLy.getHeight();
	}

	/**
	 * 绘制路况颜色条
	 */
	private void drawTmcSections(TmcSections tmcSection, Rect tmcRect, Canvas canvas) {
		int w = tmcRect.width();
		int h = tmcRect.height();
		// A bar wider than it is tall is horizontal and fills left to right; any other bar fills
		// top to bottom.
		boolean isHong = w > h ? true : false;
		int moveX = tmcRect.left;
		int moveY = tmcRect.top;
		// Each ends[i] is the fraction of the bar's length where segment i stops, and the next
		// segment starts there. Example: w 86 with ends {0.5, 1.0} gives spans left..left+43 and
		// left+43..left+86. The ends array needs at least as many entries as states.
		if (tmcSection.states.length > 0) {
			for (int i = 0; i < tmcSection.states.length; i++) {
				int state = tmcSection.states[i];
				switch (state) {
					case 1:// 畅通绿色
						mStatuPaint.setColor(Color.parseColor("#FF05C300"));
						break;
					case 2:// 缓行黄色
						mStatuPaint.setColor(Color.parseColor("#FFFFD615"));
						break;
					case 3:// 拥堵红色
						mStatuPaint.setColor(Color.parseColor("#FFC83118"));
						break;
					default:// 暂无,蓝色
						mStatuPaint.setColor(Color.parseColor("#FF00AAFF"));
						break;
				}
				if (isHong) {
					Rect rect = new Rect(moveX, tmcRect.top, tmcRect.left
							+ (int) (tmcSection.ends[i] * w), tmcRect.bottom);
					canvas.drawRect(rect, mStatuPaint);
					moveX = tmcRect.left + (int) (tmcSection.ends[i] * w);
				} else {
					Rect rect = new Rect(tmcRect.left, moveY, tmcRect.right, tmcRect.top
							+ (int) (tmcSection.ends[i] * h));
					canvas.drawRect(rect, mStatuPaint);
					moveY = tmcRect.top + (int) (tmcSection.ends[i] * h);
				}

			}
		} else {
			// With no traffic states, the whole bar gets the same colour as an unknown state.
			Rect rect = tmcRect;
			mStatuPaint.setColor(Color.parseColor("#FF00AAFF"));
			canvas.drawRect(rect, mStatuPaint);
		}
	}

	private float getTextWidth(String tv) {
		return mTextPaint.measureText(tv);
	}

	boolean isOnlyClick;
	float newY;
	float oldY;
	int scrollY;

	/**
	 * A touch counts as a tap unless two successive move events differ by more than 5 px in y;
	 * each step is compared with the one before, not with the down position. The method returns
	 * true for every event, so this view consumes the whole gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				newY = event.getY();
				oldY = newY;
				isOnlyClick = true;
				break;
			case MotionEvent.ACTION_MOVE:
				newY = event.getY();
				if (Math.abs(oldY - newY) > 5) {
					isOnlyClick = false;
				}
				oldY = newY;
				break;
			case MotionEvent.ACTION_UP:
				// On a tap, every item whose rectangle strictly contains the point selects this
				// route. It becomes NaviManager's current route bean, the map is unlocked, and
				// checkRouteDetail is sent with the item index.
				if (isOnlyClick) {
					float x = event.getX();
					float y = event.getY();
					for (int i = 0; i < routeItems.size(); i++) {
						RouteItem routeItem = routeItems.get(i);
						if (x > routeItem.left && x < routeItem.right) {
							if (y > routeItem.top && y < routeItem.bottom) {
								RouteBean mRouteBean = new RouteBean();
								mRouteBean.routeBase = mRouteBase;
								RouteUtil.showRoute(mRouteBean);
								NaviManager.getNaviManager().setmRouteBean(mRouteBean);
								NaviManager.getNaviManager().setLockMap(false);
								NaviManager.getNaviManager().notifyObservers(MapStatus.checkRouteDetail,
										i);
							}
						}
					}

				}
				break;
		}
		return true;
	}

	/**
	 * Hit rectangle of one item in view coordinates, set by onDraw and read by onTouch; an entry
	 * not yet drawn stays at zero.
	 */
	class RouteItem {
		float left;
		float right;
		float top;
		float bottom;
	}
}
