/*
 * A FrameLayout that hosts a ViewPager banner carousel whose pages are built from the action list
 * cached in the application. loadData stores the caller's dot container and calls getData, which
 * creates one ImageView page and one dot per action, refreshes the adapter, and either binds a
 * click handler directly (one page) or starts the timer. SlideShowTask runs on the executor
 * thread, advances currentItem and posts to the handler, which moves the pager on the handler's
 * thread. MyPageChangeListener keeps currentItem, the dot styles and the click handler in step
 * with whichever page is shown, including manual swipes. stopPlay returns to page 0 and shuts the
 * timer down.
 */
package com.ellaza.meldeza.launcher.views.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.common.util.ImageCacheUtil;
import com.ellaza.meldeza.launcher.models.bean.ActionBean;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Description: MainActivity顶部轮播图
 */

public class SlideShowView extends FrameLayout {

    //-------------------------图片轮播相关-----------------------------------
    //轮播banner的ViewPager
    private ViewPager viewPager;
    //图片资源的集合，也可以是本地的图片如R.id...
    private List<ImageView> imageViewsList = new ArrayList<ImageView>();
    //滚动图片右下指示器的视图容器
    private List<View> dotViewsList = new ArrayList<View>();
    //当前轮播到第几个图片
    private int currentItem = 0;
    //定时任务
    private ScheduledExecutorService scheduledExecutorService;
    //是否自动轮播，该值未被使用
    private static final boolean isAutoPlay = true;
    //处理轮播
    private Handler handler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that built this view, so
        // the page change requested from the executor thread runs there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //在指定的时间设置viewPager显示为currentItem的内容
            viewPager.setCurrentItem(currentItem);
        }
    };

    /**
     * Its size sets the number of pages and dots, and destoryBitmaps indexes imageViewsList by it,
     * so both lists must stay the same length.
     */
    private ArrayList<ActionBean> actionBeanArrayList;//轮播图数据
    /**
     * Holds the page most recently attached by instantiateItem.
     */
    private ImageView imageView;
    /**
     * 图片管理工具类
     */
    private ImageCacheUtil imageCacheUtil;
    /**
     * Set by loadData and read later by the click listener, so loadData must run before any page
     * can be clicked.
     */
    private Context context;
    private LinearLayout linearLayout;

    private ViewPagerAdapter myPagerAdapter;

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        // With attachToRoot true the layout becomes a child of this FrameLayout, and rootView is
        // this view itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        imageCacheUtil = new ImageCacheUtil(context);
        viewPager.setFocusable(true);
        // The adapter is attached while both lists are still empty; getData fills them and calls
        // notifyDataSetChanged.
        myPagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(myPagerAdapter);
        //设置一个监听器，当ViewPager中的页面改变时调用
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    /**
     * 轮播图下标按钮
     *
     * @param context
     * @param linearLayout
     */
    public void loadData(Context context, LinearLayout linearLayout) {
        this.context = context;
        this.linearLayout = linearLayout;
        //获取缓存
        actionBeanArrayList = MainApplication.getInstance().getActionBeanArrayList();
        // A null or empty cache leaves the carousel with no pages, no dots and no timer.
        if (actionBeanArrayList == null || actionBeanArrayList.size() == 0) {
            return;
        }
        getData(context);
    }


    /**
     * 开始轮播图切换
     */
    private void startPlay() {
        // An existing executor is reused, and each call schedules one more fixed-rate task, so
        // stopPlay should run before data is loaded again.
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }
        //延迟一秒后，每四秒钟切换一次图片显示
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 4, TimeUnit.SECONDS);
    }


    /**
     * 停止轮播
     */
    public void stopPlay() {
        //做非空判断
        if (viewPager != null) {
            // Moving to page 0 fires onPageSelected if the page changes, which also resets the
            // dots.
            viewPager.setCurrentItem(0);
        }
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown())
            return;
        //ScheduledExecutorService实例结束前的拒绝新任务被提交
        scheduledExecutorService.shutdown();
        // A shut-down executor rejects new tasks, so clearing the field lets the next startPlay
        // create a fresh one.
        scheduledExecutorService = null;
    }

    /**
     * 获取数据
     */
    private void getData(Context context) {
        // Only the internal lists are reset; dot views already added to linearLayout stay in that
        // layout.
        dotViewsList.clear();
        imageViewsList.clear();
        // 点

        for (int i = 0; i < actionBeanArrayList.size(); i++) {
            ImageView imag = null;
            imag = new ImageView(context);
            imag.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViewsList.add(imag);

            ImageView view = new ImageView(context);
            //给小圆点设置大小
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // LinearLayout margins are in pixels, giving 20 px between neighbouring dots.
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            linearLayout.addView(view, layoutParams);
            dotViewsList.add(view);
        }

        // Makes the ViewPager query getCount again and instantiate the new pages.
        myPagerAdapter.notifyDataSetChanged();
        //如果只有一个轮播图, 不开启线程轮播
        if (imageViewsList.size() == 1) {
            // With several pages the click handler is bound as each page is selected; with one
            // page it is bound here directly.
            setActionText(0);
        } else {
            startPlay();
        }


    }

    /**
     * 设置事件
     *
     * @param pos
     */
    private void setActionText(final int pos) {
        // Each selection replaces the page's listener; the clicked position is captured as final
        // and passed to PopDialogManager after the statistics event is logged.
        imageViewsList.get(pos).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                StatisticsManager.getInstance().onEvent_View_OnClick(context, "Launcher_Activity_Box");

                //活动弹窗
                PopDialogManager.getInstance(context).setActionId(pos);
                PopDialogManager.getInstance(context).addDialogID(49);
            }
        });
    }

    /**
     * 销毁释放内存
     */
    public void destoryBitmaps() {
        if (actionBeanArrayList == null || actionBeanArrayList.size() == 0 ||
                imageViewsList.size() == 0) {
            return;
        }

        // The loop bound comes from actionBeanArrayList but indexes imageViewsList. Clearing each
        // drawable's callback stops the drawable from keeping a reference to its view.
        for (int i = 0, count = actionBeanArrayList.size(); i < count; i++) {
            Drawable d = imageViewsList.get(i).getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
        }
    }

    //ViewPagerAdapter 本地图片轮播
    private class ViewPagerAdapter extends PagerAdapter {

        /**
         * Each page object is the ImageView itself, so removal looks it up by position in the same
         * list.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(imageViewsList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The ImageView is returned as the page key, which is why isViewFromObject can compare
            // by identity.
            imageView = imageViewsList.get(position);
            ((ViewPager) container).addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            return imageViewsList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Empty, so any saved pager state is ignored.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }



    }

    private class SlideShowTask implements Runnable {

        @Override
        public void run() {
            // Runs on the executor thread, only after getData has found at least two pages, so the
            // modulo never divides by zero.
            synchronized (viewPager) {
                // Wraps around; with 3 pages, currentItem goes 0, 1, 2, 0.
                currentItem = (currentItem + 1) % imageViewsList.size();
                // The message carries no data; the handler reads currentItem when it runs.
                handler.obtainMessage().sendToTarget();
            }
        }

    }

    //当ViewPager中页面的状态发生改变时调用
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Shadows the static constant and is true only after the last scroll entered settling, so
         * a drag that ends idle without settling can be told apart.
         */
        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // State 1 is dragging, 2 is settling and 0 is idle.
                case 1:
                    isAutoPlay = false;
                    break;
                case 2:
                    isAutoPlay = true;
                    break;
                // With 3 pages, dragging past page 2 goes idle without settling, so the pager
                // jumps to page 0; dragging before page 0 jumps to page 2.
                case 0:
                    // 当前为最后一个页面时
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
                        viewPager.setCurrentItem(0);
                        // 当前为第一个页面时
                    } else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {

            // Rebinds the click handler so it reports the page now shown.
            setActionText(pos);

            //切换小点样式
            currentItem = pos;
            for (int i = 0; i < dotViewsList.size(); i++) {
                if (i == pos) {
                    dotViewsList.get(pos).setBackgroundResource(R.drawable.ic_carousel_select_n);
                } else {
                    dotViewsList.get(i).setBackgroundResource(R.drawable.ic_carousel_select);
                }
            }
        }

    }


}
