/*
 * Builds a two-page share screen for one measurement passed in the launching intent, then renders
 * the visible page into a single image and hands it to the share helper for the chosen platform.
 * onCreate binds the views, builds the pager with the two page views, and then fills them from the
 * measurement. A network query for the previous measurement later feeds the second page through
 * the listener callbacks. The page index drives both the title text and which page's bitmap
 * share() stacks with the title, time and logo. onActivityResult forwards results to the share
 * helper so the single sign-on registered in initData can receive them.
 */
package com.norsano.ui.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalin.service.ACException;
import com.norsano.R;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.AccountInfo;
import com.norsano.model.MeasureInfo;
import com.norsano.share.UmengShareHelper;
import com.norsano.ui.base.BaseActivity;
import com.norsano.utils.UIUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ShareActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener,
		NetworkManager.IGetMeasureDataListener {

	/**
	 * Decoded once in initData and drawn at the bottom of every shared image.
	 */
	private Bitmap mLogoBitmap;

	private TextView mTitle;

	private ImageView mCancel;

	private TextView mTime;

	private ViewPager mViewPager;

	/**
	 * Fixed page views: index 0 is a ShareFirstPage and index 1 a ShareSecondPage, and the
	 * adapter, page callbacks and share() all cast by that index.
	 */
	private View[] mViews;

	private ImageView mViewPagerSelect0;

	private ImageView mViewPagerSelect1;

	private ImageView mWechat;

	private ImageView mWechatCircle;

	private ImageView mQQ;

	private ImageView mQZone;

	private ImageView mSina;

	/**
	 * Measurement from the intent extra "data"; read by title updates, page setup and the
	 * previous-measurement query.
	 */
	private MeasureInfo mLatestMeasureInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_share);

		setBackgroundColor(Color.parseColor("#2a2a2a"));

		mTitle = (TextView) findViewById(R.id.share_title);
		mCancel = (ImageView) findViewById(R.id.share_cancel);
		mTime = (TextView) findViewById(R.id.share_time);
		mViewPager = (ViewPager) findViewById(R.id.share_viewpager);
		mViewPagerSelect0 = (ImageView) findViewById(R.id.share_viewpager_select_0);
		mViewPagerSelect1 = (ImageView) findViewById(R.id.share_viewpager_select_1);
		mWechat = (ImageView) findViewById(R.id.share_wechat);
		mWechatCircle = (ImageView) findViewById(R.id.share_wechat_circle);
		mQQ = (ImageView) findViewById(R.id.share_qq);
		mQZone = (ImageView) findViewById(R.id.share_qzone);
		mSina = (ImageView) findViewById(R.id.share_sina);

		mCancel.setOnClickListener(this);
		mWechat.setOnClickListener(this);
		mWechatCircle.setOnClickListener(this);
		mQQ.setOnClickListener(this);
		mQZone.setOnClickListener(this);
		mSina.setOnClickListener(this);

		// The pager is built first because initData casts and fills the page views held in mViews.
		initViewPager();
		initData();
	}

	private void initViewPager() {
		mViews = new View[2];

		mViews[0] = new ShareFirstPage(this);
		mViews[1] = new ShareSecondPage(this);

		mViewPager.setAdapter(new SharePageAdapter());
		mViewPager.setOnPageChangeListener(this);
	}

	private void initData() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 has no alpha, and a sample size of 2 decodes the logo at half its width and
		// height, e.g. a 400x120 resource becomes 200x60 pixels.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = 2;
		mLogoBitmap = BitmapFactory
				.decodeResource(getResources(), R.drawable.logo, options);

		UmengShareHelper.getInstance().addSso(this);

		mLatestMeasureInfo = (MeasureInfo) getIntent().getSerializableExtra(
				"data");

		// The title starts with the first-page text to match the pager's initial page 0;
		// onPageSelected switches it later.
		mTitle.setText(AccountInfo.getInstance().getUserNameById(
				mLatestMeasureInfo.getUserId())
				+ getString(R.string.share_first_title));
		mTime.setText(mLatestMeasureInfo.getDisplayMeasureTime());

		((ShareFirstPage) mViews[0]).setLatestMeasureInfo(mLatestMeasureInfo);
		((ShareSecondPage) mViews[1]).setLatestMeasureInfo(mLatestMeasureInfo);

		// The previous-measurement query runs only when the record has a non-empty user id;
		// otherwise the second page keeps its placeholder change text.
		if (!TextUtils.isEmpty(mLatestMeasureInfo.getUserId())) {
			getSecondLatestMeasureInfo();
		}
	}

	// 查询当前测量时间之前的测量数据
	private void getSecondLatestMeasureInfo() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String measureTime = mLatestMeasureInfo.getEntireMeasureTime();
		try {
			long time = sdf.parse(measureTime).getTime();
			// One second is taken off so the cutoff lies just before the latest record's own time,
			// e.g. 12:00:00 becomes 11:59:59; if parsing fails, the unshifted time string is sent.
			time -= 1000;
			measureTime = sdf.format(time);
		} catch (ParseException e) {
		}

		// This activity is the listener, so the result arrives in onQueryMeasureDataSuccess or
		// onQueryMeasureDataFailed.
		NetworkManager.getInstance().getAllMeasureData(
				mLatestMeasureInfo.getUserId(),
				mLatestMeasureInfo.getDataMode(), measureTime, this);
	}

	@Override
	public void onClick(View v) {
		if (v == mCancel) {
			finish();
		} else if (v == mWechat) {
			share(SHARE_MEDIA.WEIXIN);
		} else if (v == mWechatCircle) {
			share(SHARE_MEDIA.WEIXIN_CIRCLE);
		} else if (v == mQQ) {
			share(SHARE_MEDIA.QQ);
		} else if (v == mQZone) {
			share(SHARE_MEDIA.QZONE);
		} else if (v == mSina) {
			share(SHARE_MEDIA.SINA);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Keeps the two indicator dots and the title in step with the visible page; share() reads
		// the current item on its own.
		if (0 == index) {
			mViewPagerSelect0.setImageResource(R.drawable.share_viewpager_selected);
			mViewPagerSelect1.setImageResource(R.drawable.share_viewpager_unselected);

			mTitle.setText(AccountInfo.getInstance().getUserNameById(
					mLatestMeasureInfo.getUserId())
					+ getString(R.string.share_first_title));
		} else {
			mViewPagerSelect0.setImageResource(R.drawable.share_viewpager_unselected);
			mViewPagerSelect1.setImageResource(R.drawable.share_viewpager_selected);


			mTitle.setText(AccountInfo.getInstance().getUserNameById(
					mLatestMeasureInfo.getUserId())
					+ getString(R.string.share_second_title));
		}
	}

	/**
	 * Serves the two prebuilt views from mViews instead of creating pages, adding and removing the
	 * same instances as the pager asks.
	 */
	public class SharePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The identity check works because instantiateItem returns the page view itself as the
			// key.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews[position]);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews[position]);
			return mViews[position];
		}

	}

	@Override
	public void onQueryMeasureDataSuccess(List<MeasureInfo> dataList) {
		// The first list entry is taken as the previous measurement; a null or empty list leaves
		// the second page's placeholder unchanged.
		if (dataList != null && dataList.size() > 0) {
			((ShareSecondPage) mViews[1])
					.setSecondLatestMeasureInfo(dataList.get(0));
		}
	}

	/**
	 * A failed query changes nothing, so the second page also keeps its placeholder.
	 */
	@Override
	public void onQueryMeasureDataFailed(ACException e) {
	}

	/**
	 * Stacks the title, time, current page bitmap and centred logo on the screen's background
	 * color, then shares the result to the given platform.
	 */
	private void share(SHARE_MEDIA shareMedia) {
		Bitmap drawableBitmap = null;
		if (mViewPager.getCurrentItem() == 0) {
			drawableBitmap = ((ShareFirstPage) mViews[0]).getDrawableBitmap();
		} else {
			drawableBitmap = ((ShareSecondPage) mViews[1]).getDrawableBitmap();
		}

		int bottomSpace = UIUtils.dip2px(this, 15);
		int buttonSpace = UIUtils.dip2px(this, 20);
		// The height sums every part plus 15dp under the time and two 20dp gaps, one above the
		// logo and one left empty below it; e.g. title 60, time 40, page 900 and logo 60 pixels,
		// with 15dp=45px and 20dp=60px, give 1225 pixels.
		int height = mTitle.getHeight() + mTime.getHeight()
				+ drawableBitmap.getHeight() + mLogoBitmap.getHeight()
				+ bottomSpace + buttonSpace * 2;
		Bitmap shareBitmap = Bitmap.createBitmap(UIUtils.getScreenWidth(),
				height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(shareBitmap);
		canvas.drawColor(Color.parseColor("#2a2a2a"));
		// The views draw at their own origins, so each translate below moves the origin down past
		// what was just drawn.
		canvas.save();

		mTitle.draw(canvas);
		canvas.translate(0, mTitle.getHeight());
		mTime.draw(canvas);
		canvas.translate(0, mTime.getHeight() + bottomSpace);
		canvas.drawBitmap(drawableBitmap, 0, 0, null);
		canvas.translate(0, drawableBitmap.getHeight() + buttonSpace);
		// The x offset centres the logo: a 1080-pixel-wide image with a 200-pixel logo gives x =
		// 440.
		canvas.drawBitmap(mLogoBitmap,
				(shareBitmap.getWidth() - mLogoBitmap.getWidth()) / 2, 0, null);

		canvas.restore();

		UmengShareHelper.getInstance().shareToMedia(this, shareMedia,
				shareBitmap);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes the result of a platform's sign-in screen to the share helper, where the single
		// sign-on set up with addSso can receive it.
		UmengShareHelper.getInstance().setSsoCallBack(requestCode, resultCode,
				data);
	}
}
