/*
 * On first launch shows three guide pages in a ViewPager and marks the guide as seen; on later
 * launches it goes straight to MainActivity and finishes. The page views are built once by
 * FirstView, SecondView and ThirdView and reused by the adapter. onPageSelected tints the
 * indicator dots in ll, hides the pages that are not selected and calls onLoad on the selected
 * one. A tap on the last page opens the main screen.
 */
package com.soldavan.soukuai.guide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldavan.soukuai.MainActivity;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.guide.view.FirstView;
import com.soldavan.soukuai.guide.view.ParentView;
import com.soldavan.soukuai.guide.view.SecondView;
import com.soldavan.soukuai.guide.view.ThirdView;

/**
 * 启动页：首次启动显示三页引导（进入时播放动画，离开时隐藏），点击最后一页进入主界面；以后直接进入主界面
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {
	public ParentView[] pages;
	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences("guide", MODE_PRIVATE);
		if (sp.getBoolean("shown", false)) {
			startMain();
			return;
		}
		// The flag is written before the guide is shown, and commit writes it synchronously, so a
		// guide that is left early is not shown again.
		sp.edit().putBoolean("shown", true).commit();
		setContentView(R.layout.activity_guide);
		ll = (LinearLayout) findViewById(R.id.ll);
		pages = new ParentView[] { new FirstView(this), new SecondView(this), new ThirdView(this) };
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same prebuilt view is added each time its page is instantiated; destroyItem
				// removes it from the container before it can be added again.
				container.addView(pages[position].getView());
				return pages[position].getView();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewpager.addOnPageChangeListener(this);
		pages[pages.length - 1].getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMain();
			}
		});
		// ViewPager does not report the initial page through onPageSelected, so the first page is
		// loaded here.
		pages[0].onLoad();
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < pages.length; i++) {
			// The indicator layout needs one child per page. The current dot gets alpha 1 and the
			// rest 0.4, e.g. selecting position 2 dims children 0 and 1.
			ll.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
			if (i != position) {
				pages[i].inVisbleView();
			}
		}
		pages[position].onLoad();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void startMain() {
		startActivity(new Intent(this, MainActivity.class));
		// Finishing removes the guide from the back stack, so Back from the main screen does not
		// return here.
		finish();
	}
}
