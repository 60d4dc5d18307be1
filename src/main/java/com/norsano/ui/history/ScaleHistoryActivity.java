/*
 * Browses one user's measurement history as a line chart. initData picks the user: the intent's
 * "userId", or else the first account. getData then asks NetworkManager for all records in the
 * current mode. Both result callbacks store the list and call refreshViews, which resets the
 * selection to index 0. Chart selection moves mCurIndex, and the detail and delete buttons act on
 * the record at that index. Plus and minus step the mode time ↔ day ↔ week, refetching on every
 * press. HistoryRootLayout holds the content and a slide-in user menu, both moved by animating
 * setOffsetX.
 */
package com.norsano.ui.history;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.service.ACException;
import com.norsano.R;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.AccountInfo;
import com.norsano.model.IDataInfo;
import com.norsano.model.MeasureInfo;
import com.norsano.ui.base.BaseActivity;
import com.norsano.utils.UIUtils;

import java.util.List;

public class ScaleHistoryActivity extends BaseActivity implements View.OnClickListener, UserMenu.IMenuClickListener,
        ScaleLineChart.ISelectedChangeListener, NetworkManager.IGetMeasureDataListener {

    /**
     * Root view built in code; its horizontal offset decides whether the user menu is shown.
     */
    private HistoryRootLayout mRootLayout;
    private RelativeLayout mContentLayout;
    
    private ImageView mBack;
    private ImageView mShowMenu;
    private TextView mUserName;
    
    private LinearLayout mChooseLayout;
    private TextView mWeightChartText;
    private TextView mFatChartText;
    
    private ScaleLineChart mLineChart;
    private TextView mTime;
    
    private LinearLayout mOperateLayout;
    private ImageView mDetail;
    private ImageView mMinus;
    private ImageView mDelete;
    private ImageView mPlus;
    
    private UserMenu mUserMenu;
    
    /**
     * Grouping used when fetching. It starts at time, the only mode in which delete is enabled and
     * minus is disabled.
     */
    private IDataInfo.DataMode mMode = IDataInfo.DataMode.time;
    
    private AccountInfo.UserInfo mUserInfo;
    
    /**
     * Null before the first result or after a failed fetch; delete removes entries from it in
     * place.
     */
    private List<MeasureInfo> mDataList;
    
    /**
     * Index into mDataList of the chart-selected record; reset to 0 on every refresh.
     */
    private int mCurIndex;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        if (UIUtils.isHasSoftwareNavagation(this)) {
            // Only on devices with a software navigation bar. It edits the layout params of views
            // found in initViews, so it must come after that call.
            adaptForSoftwareNavigation();
        }
        initData();
    }
    
    private void initViews() {
        mRootLayout = new HistoryRootLayout(this);
        // attachToRoot is true, so the layout's children become children of the root layout, which
        // is then set as the content view.
        LayoutInflater.from(this).inflate(R.layout.activity_history, mRootLayout, true);
        this.setContentView(mRootLayout);
        setBackgroundColor(Color.parseColor("#2a2a2a"));
        
        mContentLayout = (RelativeLayout)findViewById(R.id.history_content_layout);
        
        mBack = (ImageView)findViewById(R.id.history_back);
        mShowMenu = (ImageView)findViewById(R.id.history_change_user);
        mUserName = (TextView)findViewById(R.id.history_username);
        
        mChooseLayout = (LinearLayout)findViewById(R.id.history_choose_layout);
        mWeightChartText = (TextView)findViewById(R.id.history_weight_chart_text);
        mFatChartText = (TextView)findViewById(R.id.history_fat_chart_text);
        
        mLineChart = (ScaleLineChart)findViewById(R.id.history_line_chart);
        mTime = (TextView)findViewById(R.id.history_time);
       
        mOperateLayout = (LinearLayout)findViewById(R.id.history_operate_layout);
        mDetail = (ImageView)findViewById(R.id.history_detail);
        mMinus = (ImageView)findViewById(R.id.history_minus);
        mDelete = (ImageView)findViewById(R.id.history_delete);
        mPlus = (ImageView)findViewById(R.id.history_plus);
        
        mUserMenu = (UserMenu)findViewById(R.id.history_user_menu);
        mUserMenu.setMenuClickListener(this);
        
        mBack.setOnClickListener(this);
        mShowMenu.setOnClickListener(this);
        mUserName.setOnClickListener(this);
        mWeightChartText.setOnClickListener(this);
        mFatChartText.setOnClickListener(this);
        mDetail.setOnClickListener(this);
        mMinus.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mPlus.setOnClickListener(this);
        
        mLineChart.setSelectedChangeListener(this);
        // 0: weight chart, 1: fat chart
        mLineChart.changeMode(ScaleLineChart.MODE_WEIGHT);
        mWeightChartText.setBackgroundResource(R.drawable.bg_white_solid_corner_17);
        mWeightChartText.setTextAppearance(this, R.style.gray_2a_17);
        mFatChartText.setBackgroundColor(Color.TRANSPARENT);
        mFatChartText.setTextAppearance(this, R.style.white_17);
        // Starting mode is time, so minus is disabled because there is no finer mode.
        mMinus.setEnabled(false);
    }
    
    private void initData() {
        String userId = getIntent().getStringExtra("userId");
        mUserInfo = AccountInfo.getInstance().getUserInfoById(userId);
        // Falls back to the first user in the account list when no user matches the given id.
        if (mUserInfo == null) {
            mUserInfo = AccountInfo.getInstance().getUserInfoList().get(0);
        }
        // The menu marks the chosen user before the first fetch.
        mUserMenu.setSelectUser(mUserInfo.getUserId());
        mUserName.setText(mUserInfo.getNickname());
        getData();
    }
    
    private void adaptForSoftwareNavigation() {
        RelativeLayout.LayoutParams chooseLp = (RelativeLayout.LayoutParams)mChooseLayout.getLayoutParams();
        chooseLp.topMargin = UIUtils.dip2px(this, 25);
        mChooseLayout.setLayoutParams(chooseLp);

        RelativeLayout.LayoutParams lineChartLp = (RelativeLayout.LayoutParams)mLineChart.getLayoutParams();
        lineChartLp.topMargin = UIUtils.dip2px(this, 50);
        lineChartLp.height = UIUtils.dip2px(this, 222);
        mLineChart.setLayoutParams(lineChartLp);
        
        RelativeLayout.LayoutParams timeLp = (RelativeLayout.LayoutParams)mTime.getLayoutParams();
        timeLp.topMargin = UIUtils.dip2px(this, 10);
        mTime.setLayoutParams(timeLp);

        RelativeLayout.LayoutParams operateLp = (RelativeLayout.LayoutParams)mOperateLayout.getLayoutParams();
        operateLp.topMargin = UIUtils.dip2px(this, 50);
        mOperateLayout.setLayoutParams(operateLp);
    }
    
    private void getData() {
        if (mUserInfo != null) {
            // The result arrives through onQueryMeasureDataSuccess or onQueryMeasureDataFailed,
            // not as a return value.
            NetworkManager.getInstance().getAllMeasureData(mUserInfo.getUserId(), mMode, this);
        }
    }

    @Override
    public void onQueryMeasureDataSuccess(List<MeasureInfo> dataList) {
        mDataList = dataList;
        refreshViews();
    }

    @Override
    public void onQueryMeasureDataFailed(ACException e) {
        // A failure clears the list, so the chart gets null and the time label shows no_record.
        mDataList = null;
        refreshViews();
    }
    
    private void refreshViews() {
        // After each reload, detail and delete refer to the first record until the chart reports a
        // new selection.
        mCurIndex = 0;
        mLineChart.setData(mDataList);
        if (mDataList != null && mDataList.size() > 0) {
            mTime.setText(mDataList.get(mCurIndex).getDisplayMeasureTime());
        } else {
            mTime.setText(R.string.no_record);
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v == mBack) {
        	onBackPressed();
        } else if (v == mShowMenu || v == mUserName) {
            mRootLayout.showMenu();
        } else if (v == mWeightChartText) {
            mLineChart.changeMode(ScaleLineChart.MODE_WEIGHT);
            mWeightChartText.setBackgroundResource(R.drawable.bg_white_solid_corner_17);
            mWeightChartText.setTextAppearance(this, R.style.gray_2a_17);
            mFatChartText.setBackgroundColor(Color.TRANSPARENT);
            mFatChartText.setTextAppearance(this, R.style.white_17);
        } else if (v == mFatChartText) {
            mLineChart.changeMode(ScaleLineChart.MODE_FAT);
            mFatChartText.setBackgroundResource(R.drawable.bg_white_solid_corner_17);
            mFatChartText.setTextAppearance(this, R.style.gray_2a_17);
            mWeightChartText.setBackgroundColor(Color.TRANSPARENT);
            mWeightChartText.setTextAppearance(this, R.style.white_17);
        } else if (v == mMinus) {
            minusMode();
        } else if (v == mDelete) {
            // The size check also covers an empty list: with size 0 and index 0, nothing happens.
            if (mDataList != null && mDataList.size() > mCurIndex) {
                MeasureInfo info = mDataList.get(mCurIndex);
                // Steps: request the deletion, drop the record locally, redraw from index 0, then
                // broadcast "MSG_MEASURE_DATA_DELETE" with the removed record to any receivers.
                NetworkManager.getInstance().deleteMeasureData(info);
                mDataList.remove(info);
                refreshViews();
                Intent intent = new Intent("MSG_MEASURE_DATA_DELETE");
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", info);
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }
        } else if (v == mPlus) {
            plusMode();
        } else if (v == mDetail) {
            if (mDataList != null && mDataList.size() > mCurIndex) {
                Intent intent = new Intent(this, HistoryDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", mDataList.get(mCurIndex));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Coarsens the grouping: time → day, then day → week, which disables plus. In week the mode
     * stays and the data is refetched. Delete is disabled in every coarser mode. Example: from
     * time, one press gives day with plus still enabled; a second press gives week with plus
     * disabled.
     */
    private void plusMode() {
        if (mMode == IDataInfo.DataMode.time) {
            mMode = IDataInfo.DataMode.day;
        } else if (mMode == IDataInfo.DataMode.day) {
            mMode = IDataInfo.DataMode.week;
            mPlus.setEnabled(false);
        }
        mMinus.setEnabled(true);
        mDelete.setEnabled(false);
        getData();
    }
    
    /**
     * Reverse of plusMode: week → day, then day → time, which re-enables delete and disables
     * minus. Plus is always re-enabled.
     */
    private void minusMode() {
        if (mMode == IDataInfo.DataMode.day) {
            mMode = IDataInfo.DataMode.time;
            mDelete.setEnabled(true);
            mMinus.setEnabled(false);
        } else if (mMode == IDataInfo.DataMode.week) {
            mMode = IDataInfo.DataMode.day;
        }
        mPlus.setEnabled(true);
        getData();
    }

    @Override
    public void onMenuItemClick(AccountInfo.UserInfo userInfo) {
        // Reference comparison: picking the user already shown only closes the menu, with no
        // refetch.
        if (mUserInfo != userInfo) {
            mUserInfo = userInfo;
            mUserName.setText(userInfo.getNickname());
            getData();
        }
        mRootLayout.closeMenu();
    }
    
    public class HistoryRootLayout extends LinearLayout {
        private ObjectAnimator mMenuAnimator;
        /**
         * 0 while the menu is closed, and the negative menu width when it is fully open; written
         * only through setOffsetX.
         */
        private int mOffsetX;
        public HistoryRootLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }
        public HistoryRootLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOrientation(HORIZONTAL);
        }
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // While the menu is closed, touches pass to the children. While it is open, the root
            // takes events during an animation or outside the menu, so the content underneath
            // can't be tapped.
            if (mOffsetX == 0) {
                return false;
            } else if ((mMenuAnimator != null && mMenuAnimator.isRunning()) 
                    || !UIUtils.isInMyView(ev, mUserMenu, new int[2])) {
                return true;
            }
            return false;
        }
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With the menu closed, this consumes the event. A tap outside the open menu closes
            // it; during an animation it returns false.
            if (mOffsetX == 0) {
                return true;
            } else if (mMenuAnimator != null && mMenuAnimator.isRunning()) {
                return false;
            } else if (!UIUtils.isInMyView(event, mUserMenu, new int[2])) {
                closeMenu();
            }
            return true;
        }
        /**
         * ObjectAnimator calls this on each frame through the property name "OffsetX". Content and
         * menu move together, and the background color switches depending on whether the offset is
         * 0.
         */
        public void setOffsetX(int offsetX) {
            if (mOffsetX != offsetX) {
                mOffsetX = offsetX;
                mContentLayout.setTranslationX(offsetX);
                mContentLayout.invalidate();
                mUserMenu.setTranslationX(offsetX);
                ScaleHistoryActivity.this.setBackgroundColor(mOffsetX == 0 ? Color.parseColor("#2a2a2a") : Color.parseColor("#1a1a1a"));
            }
        }
        public void showMenu() {
            // Slides from 0 to minus the menu width over 300 ms. If the menu has not been laid
            // out, its width is 0 and nothing moves.
            mMenuAnimator = ObjectAnimator.ofInt(this, "OffsetX", 0, -mUserMenu.getWidth());
            mMenuAnimator.setDuration(300);
            mMenuAnimator.start();
        }
        public void closeMenu() {
            // Animates from the current offset back to 0, so it also works from a partly open
            // state.
            mMenuAnimator = ObjectAnimator.ofInt(this, "OffsetX", mOffsetX, 0);
            mMenuAnimator.setDuration(300);
            mMenuAnimator.start();
        }
    }

    @Override
    public void onChartSelectedChange(int index) {
        // Only a changed index updates the selection; the bounds check keeps the label update
        // inside the list.
        if (mCurIndex != index) {
            mCurIndex = index;
            if (mDataList != null && mDataList.size() > mCurIndex) {
                mTime.setText(mDataList.get(mCurIndex).getDisplayMeasureTime());
            }
        }
    }
}
