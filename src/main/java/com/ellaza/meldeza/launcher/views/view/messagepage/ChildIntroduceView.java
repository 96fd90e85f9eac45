/*
 * Shows an introduction screen whose learn-more button lays a two-card pager over the activity's
 * main container. initView inflates the screen and builds the overlay, its two cards and the pager
 * adapter. The overlay is attached only when the button is tapped, and mAdded records whether it
 * is attached, so repeat taps do not add it twice. The previous and next buttons jump to card 0 or
 * card 1, and the page listener enables only the button that leads to the other card. The dismiss
 * button or destroy detaches the overlay.
 */
package com.ellaza.meldeza.launcher.views.view.messagepage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.views.interfaces.AbsChildView;

import java.util.ArrayList;
import java.util.List;

public class ChildIntroduceView extends
		AbsChildView  implements View.OnClickListener{
	private Context mContext = null;
	private FrameLayout mFrameLayout;
	private ViewPager mViewPager = null;
	private CardPagerAdapter mCardPagerAdapter = null;
	private List<View> mCards = null;
	private View mMoreView = null;
	/**
	 * True while mMoreView is in mFrameLayout; destroy uses it to decide whether removal is
	 * needed.
	 */
	private boolean mAdded = false;
	
	 public ChildIntroduceView(Context context){
		 mContext = context;
		 mAdded = false;
		 mCards = new ArrayList<View>();
	 }
	 
	 @Override
	public View initView() {
		 mAdded = false;
		 View mView = LayoutInflater.from(mContext).inflate(R.layout.layout_introduce_view,null, false);
		 Button actionIntroduceBtn = (Button) mView.findViewById(R.id.action_introduce);
		 initCardPagerView();
		 actionIntroduceBtn.setOnClickListener(this);
		 return mView;
	}
	 
	 private void initCardPagerView() {
		 mMoreView = LayoutInflater.from(mContext).inflate(R.layout.layout_introduce_more_view,null, false);
		 Button lastBtn = (Button) mMoreView.findViewById(R.id.action_pager_previous);
		 Button nextBtn = (Button) mMoreView.findViewById(R.id.action_pager_last);
		 Button dismissBtn = (Button) mMoreView.findViewById(R.id.action_pager_card_dismiss);
		 mViewPager = (ViewPager) mMoreView.findViewById(R.id.view_introduce_pager);
		 // The two cards go into mCards in pager order: index 0, then index 1.
		 View card1st = LayoutInflater.from(mContext).inflate(R.layout.layout_introduce_card_1st,null);
		 View card2st = LayoutInflater.from(mContext).inflate(R.layout.layout_introduce_card_2st,null);
		 mCards.add(card1st);
		 mCards.add(card2st);
		 mCardPagerAdapter = new CardPagerAdapter();
		 mViewPager.setAdapter(mCardPagerAdapter);
		 mViewPager.setOnPageChangeListener(onPageChangeListener);
		 
		 nextBtn.setOnClickListener(this);
		 lastBtn.setOnClickListener(this);
		 // The pager starts on card 0, so previous starts disabled; onPageSelected keeps both
		 // buttons in step after that.
		 lastBtn.setEnabled(false);
		 dismissBtn.setOnClickListener(this);
	}

	@Override
public void destroy() {
	 // mFrameLayout is assigned only when the overlay is added, so mAdded must be checked before
	 // using it.
	 if(mMoreView!=null&&mAdded){
		 mFrameLayout.removeView(mMoreView);
		 mMoreView = null;
	 }
	 mAdded = false;
	 if(mCards!=null){
		 mCards.clear();
	 }
	 if(mViewPager!=null){
		 // Both references are nulled after cleanup. Later page callbacks then return early, and
		 // the previous and next clicks are skipped.
		 mViewPager.removeAllViews();
		 mViewPager = null;
	 }
}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.action_introduce:
			// The statistics event is logged only when the overlay is not already open.
			if(!mAdded){
				StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Message_LearnMore");
				mAdded = true;
				if(mContext instanceof MainActivity){
					mFrameLayout = (FrameLayout) ((MainActivity)mContext).findViewById(R.id.main_container);
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					mFrameLayout.addView(mMoreView,lp);
				}
				// Each opening starts again from the first card.
				mViewPager.setCurrentItem(0);
			}
			break;
		case R.id.action_pager_card_dismiss:
			// The dismiss button exists only inside the overlay, which can only be tapped after it
			// was added, so mFrameLayout is already set here.
			mAdded = false;
			if(mMoreView!=null){
				mFrameLayout.removeView(mMoreView);
			}
			break;
		case R.id.action_pager_previous:
			// There are exactly two cards, so previous always goes to index 0 and next always goes
			// to index 1.
			if(mViewPager!=null&&mViewPager.getCurrentItem()!=0){
				mViewPager.setCurrentItem(0);
			}
			break;
		case R.id.action_pager_last:
			if(mViewPager!=null&&mViewPager.getCurrentItem()!=1){
				mViewPager.setCurrentItem(1);
			}
			break;
		}
	}
	
	
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int index) {
			if(mMoreView==null) return;
			// The buttons are looked up again from the overlay on each page change instead of
			// being kept in fields.
			Button lastBtn = (Button) mMoreView.findViewById(R.id.action_pager_previous);
			Button nextBtn = (Button) mMoreView.findViewById(R.id.action_pager_last);
			if(index==0){
				lastBtn.setEnabled(false);   
				nextBtn.setEnabled(true);
			}else{
				lastBtn.setEnabled(true);
				nextBtn.setEnabled(false);
			}
		}};
	
	public class CardPagerAdapter extends PagerAdapter{
	    @Override  
	    public int getCount() {  
	       // The count follows mCards, so it drops to 0 once destroy clears the list.
	       return mCards.size();
	    }  
		@Override  
		public boolean isViewFromObject(View view, Object object) {  
			 // Each page object is the card view itself, so the match is by identity.
			 return view == object;  
		}  
		@Override  
		public int getItemPosition(Object object) {  
			 return super.getItemPosition(object);  
		}  
		@Override  
		public void destroyItem(ViewGroup container, int position, Object object) {  
			 // The same card instances are removed here and added back in instantiateItem, so
			 // cards are never inflated again.
			 container.removeView(mCards.get(position));  
		}  
		
		@Override  
		public Object instantiateItem(ViewGroup container, int position) {  
			 container.addView(mCards.get(position));
			 return mCards.get(position);  
		}  
	   }

	@Override
	public void loadingPageData() {
		 
	}
}
