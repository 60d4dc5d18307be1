/*
 * Shows one measurement record on the main screen: a score header with the user's name and
 * distance to target weight, the measure time, a scrolling list of data rows, buttons that open
 * other screens, and a detail popup over a cover view. A vertical drag on the list collapses the
 * header by up to mMaxOffsetY pixels, tracked in mOffsetY. Once the header is fully collapsed, the
 * drag is forwarded to the list so the list scrolls instead. onInterceptTouchEvent decides whether
 * a gesture belongs to this view, onTouchEvent and onMove drive the offset, and onTouchUp or the
 * arrow button animate it open or closed through setOffsetY. setData must run before the header
 * returns to offset 0, because showScoreLayout reads mInfo.
 */
package com.norsano.ui.main;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsano.MeasureReportActivity;
import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.model.AccountInfo;
import com.norsano.model.IDataInfo;
import com.norsano.model.MeasureInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.MyManageActivity;
import com.norsano.ui.datacommun.CommunActivity;
import com.norsano.ui.history.ScaleHistoryActivity;
import com.norsano.ui.share.ShareActivity;
import com.norsano.utils.ShakeAnimation;
import com.norsano.utils.UIUtils;

import java.text.DecimalFormat;

public class MainContentView extends RelativeLayout implements View.OnClickListener, Animator.AnimatorListener {

    private FrameLayout mScoreLayout;
    private ImageView mSetting;
    private ImageView mShare;
    private ScoreTextView mScoreView;
    private TextView mName;
    private TextView mBodyAge;
    private TextView mTime;
    private ImageView mHistory;
    private ImageView mCommun;
    private ImageView mShake;
    private ShakeAnimation mShakeAnimation;

    private View mCover;
    private DataDetailView mDataDetailView;

    private MainInfoLayout mInfoLayout;
    private ImageView mArrow;
    /**
     * Record on screen; null until the first setData, which is why the share, history and score
     * clicks check it.
     */
    private MeasureInfo mInfo;

    // for info list scrolling
    private VelocityTracker mVelocityTracker;

    // Y coord where the Y has last recorded
    private float mLastTouchY;

    // Animating flag to prevent re-entering
    private boolean mIsMoving;
    /**
     * Header collapse in pixels, where 0 means the header is fully shown; during a drag it can
     * pass mMaxOffsetY, and only the layout height uses a clamped value.
     */
    private int mOffsetY;
    /**
     * 130 dp in pixels, set in initAnimation; the collapse distance at which the list takes over
     * the drag.
     */
    private int mMaxOffsetY;
    private ObjectAnimator mAnimator;

    //listener
    private OnClickListener mInfoItemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Row clicks are ignored while a popup is already open; the tag is the DataType that
            // MainInfoItemView.setData stored on the row, and the cover goes up behind the popup.
            if (mDataDetailView.getVisibility() != View.VISIBLE) {
                MainInfoItemView dataView = (MainInfoItemView) v;
                mCover.setVisibility(View.VISIBLE);
                mDataDetailView.show(mInfo, (IDataInfo.DataType) dataView.getTag());
            }
        }
    };

    private OnClickListener mDetailViewCloseListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hides both popup and cover, the same pair that onBackPressed and a tap outside the
            // popup hide.
            mDataDetailView.setVisibility(View.GONE);
            mCover.setVisibility(View.GONE);
        }

    };

    public MainContentView(Context context) {
        super(context);

        // initView must come first, since initAnimation starts the animation on mShake, which
        // initView looks up.
        this.initView();
        this.initAnimation();
    }

    public MainContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.initView();
        this.initAnimation();
    }

    private void initView() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.main_content_view, this, true);
        mSetting = (ImageView) this.findViewById(R.id.main_setting);
        mHistory = (ImageView) this.findViewById(R.id.main_to_history);
        mCommun = (ImageView) this.findViewById(R.id.main_to_commun);
        mShake = (ImageView) this.findViewById(R.id.main_shake);
        mTime = (TextView) this.findViewById(R.id.main_time);
        mShare = (ImageView) this.findViewById(R.id.main_share);
        mScoreLayout = (FrameLayout) this.findViewById(R.id.main_score_layout);
        mScoreView = (ScoreTextView) this.findViewById(R.id.main_score);
        mName = (TextView) this.findViewById(R.id.main_name);
        mBodyAge = (TextView) this.findViewById(R.id.main_body_age);

        mInfoLayout = (MainInfoLayout) this.findViewById(R.id.main_info_list);
        // MainInfoLayout keeps this listener and sets it on each row, including rows built by
        // later setData calls.
        mInfoLayout.setOnClickListener(mInfoItemClickListener);

        mArrow = (ImageView) this.findViewById(R.id.main_arrow);

        mCover = this.findViewById(R.id.main_cover);

        mDataDetailView = (DataDetailView) this.findViewById(R.id.main_data_detail);
        mDataDetailView.setCloseClickListener(mDetailViewCloseListener);

        mSetting.setOnClickListener(this);
        mHistory.setOnClickListener(this);
        mCommun.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mArrow.setOnClickListener(this);
        mScoreView.setOnClickListener(this);

        mCommun.setVisibility(View.GONE);
    }

    private void initAnimation() {
        // Runs on the shake icon after a 5 s delay and repeats without end, 600 ms per cycle.
        mShakeAnimation = new ShakeAnimation(0.0f, -50.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mShakeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mShakeAnimation.setDuration(600);
        mShakeAnimation.setRepeatCount(Animation.INFINITE);
        mShakeAnimation.setStartOffset(5000);
        mShake.startAnimation(mShakeAnimation);
        // Converted from dp so the collapse distance has the same physical size on any screen;
        // e.g. 130 dp is 390 px at a density of 3.
        mMaxOffsetY = UIUtils.dip2px(this.getContext(), 130.0f);
    }

    /**
     * An open popup is closed first. The score animates up to the record's score only when both
     * the weight and the user's target weight are nonzero, otherwise it reads 0. The rows are then
     * rebuilt for this record.
     */
    public void setData(MeasureInfo info) {
        mDataDetailView.setVisibility(View.GONE);
        mCover.setVisibility(View.GONE);
        mInfo = info;
        mTime.setText(info.getDisplayMeasureTime());
        float weight = mInfo.getDataValue(IDataInfo.DataType.weight);
        // The target is that of the record's own user; a user no longer in the list has none.
        AccountInfo.UserInfo user = AccountInfo.getInstance().getUserInfoById(mInfo.getUserId());
        double targetWeight = user == null ? 0 : user.getTargetWeight();
        mScoreView.setWeight(weight);
        if(weight==0 || targetWeight==0){
            mScoreView.setScore(0);
        }else{
            mScoreView.startAnimation((int) mInfo.getScore());
        }

        refreshNameText(weight,targetWeight);

        mInfoLayout.setData(mInfo);
    }

    /**
     * Shows how far the weight is from the target, in the WEIGHT_UNIT setting's unit (jin by
     * default); e.g. weight 62.34 and target 60 give target_more, then "2.3", then the unit.
     * Hidden when either value is zero or below, the same test showScoreLayout uses when the
     * header reappears.
     */
    private void refreshNameText(float weight,double targetWeight){
        mName.setText(AccountInfo.getInstance().getUserNameById(mInfo.getUserId()));
        if(weight<=0 || targetWeight<=0){

            mBodyAge.setVisibility(View.GONE);
        }else{
            if(weight>targetWeight){
                mBodyAge.setText(getResources().getString(R.string.target_more)+doubleFormat(weight-targetWeight)+(IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN)==IFitScaleConstains.UNIT_JIN?getContext().getString(R.string.jin):getContext().getString(R.string.kg)));
            }else if(weight<targetWeight){
                mBodyAge.setText(getResources().getString(R.string.target_less)+doubleFormat(targetWeight-weight)+(IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN)==IFitScaleConstains.UNIT_JIN?getContext().getString(R.string.jin):getContext().getString(R.string.kg)));
            }else{
                mBodyAge.setText(getResources().getString(R.string.target_equal));
            }

            mBodyAge.setVisibility(View.VISIBLE);

        }
    }

    private String doubleFormat(double value){
       // Pattern "0.0" keeps at least one integer digit and exactly one decimal, rounding
       // half-even by default, so 3 gives "3.0" and 1.25 gives "1.2".
       DecimalFormat df = new DecimalFormat("0.0");

        return df.format(value);
    }

    @Override
    public void onClick(View v) {
        // Every button is inert while the popup is open; the popup has to be closed first.
        if (mDataDetailView.getVisibility() != View.VISIBLE) {
            if (v == mHistory) {
                Intent it = new Intent(getContext(), ScaleHistoryActivity.class);
                // The history screen gets the record's user id only when there is one; otherwise
                // the intent carries no extra.
                if (mInfo != null && !TextUtils.isEmpty(mInfo.getUserId())) {
                    it.putExtra("userId", mInfo.getUserId());
                }
                getContext().startActivity(it);
            } else if (v == mArrow) {
                // Only an offset of exactly 0 counts as closed, so a partly collapsed header is
                // closed, not opened, by the arrow.
                if (isInfoListClosed()) {
                    openInfoList();
                } else {
                    closeInfoList();
                }
            } else if (v == mShare) {
                if (mInfo != null) {
                    Intent intent = new Intent(this.getContext(), ShareActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole record goes to the share screen as a Serializable under the key
                    // "data".
                    bundle.putSerializable("data",mInfo);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }

            } else if(v==mSetting){
                Intent intent = new Intent(this.getContext(), MyManageActivity.class);
                getContext().startActivity(intent);
            }else if(v==mCommun){
                Intent intent = new Intent(this.getContext(), CommunActivity.class);
                getContext().startActivity(intent);
            }else if(v==mScoreView && mInfo != null){
                Log.e("tiem",mInfo.getEntireMeasureTime());
                Intent intent = new Intent();
                intent.setClass(this.getContext(), MeasureReportActivity.class);
                // The report screen gets the record's full measure time as a string under "time".
                intent.putExtra("time", mInfo.getEntireMeasureTime() + "");
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // end clears mIsMoving when an open or close animation finishes; until then
        // onInterceptTouchEvent takes every new gesture away from the children.
        end();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * Returns true when back only closed the popup, and false when the caller should handle back
     * itself.
     */
    public boolean onBackPressed() {
        boolean res = false;
        if (mDataDetailView.getVisibility() == View.VISIBLE) {
            mCover.setVisibility(View.GONE);
            mDataDetailView.setVisibility(View.GONE);
            res = true;
        }
        return res;
    }


    /**
     * A gesture is taken from the children only when it starts on the info list and then moves
     * more than 5 dp, or while an animation still runs; a DOWN outside an open popup is taken and
     * closes the popup. mLastTouchY left at Float.MIN_VALUE marks a gesture this view does not
     * track, which onTouchEvent then ignores.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // reset lastY coord first
                mLastTouchY = Float.MIN_VALUE;

                // already moving, keep intercepting
                if (mIsMoving) {
                    result = true;
                    break;
                }

                // intercept event to swipe while data detail view is visible
                if (mDataDetailView.getVisibility() == View.VISIBLE) {
                    // if touch happens outside data detail view, close it and take the action
                    if (!UIUtils.isInMyView(event, mDataDetailView, new int[2])) {
                        mCover.setVisibility(View.GONE);
                        mDataDetailView.setVisibility(View.GONE);
                        result = true;
                        break;
                    }

                    result = false;
                    break;
                }

                // check if event coincides data info list
                if (!UIUtils.isInMyView(event, mInfoLayout, new int[2])) {
                    result = false;
                    break;
                }

                // Recording the start Y arms the gesture for the MOVE checks below.
                mLastTouchY = event.getY();

                // There is one tracker per gesture. It is recycled in calVelocityY, or on UP when
                // no drag started, or here when a row took the UP of the last gesture.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                }
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);

                // Normally false, so the DOWN still reaches the rows and a plain tap stays a row
                // click.
                result = mIsMoving;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastTouchY == Float.MIN_VALUE) {
                    result = false;
                    break;
                }
                if (mIsMoving) {
                    result = true;
                    break;
                }
                // The distance is measured from the DOWN point, since mLastTouchY is not updated
                // before interception. Past 5 dp this view intercepts: the children get a cancel,
                // and later events go to onTouchEvent.
                mIsMoving = checkYPos(event);
                result = mIsMoving;
                break;
            default:
                // On UP or any other action, interception follows whether a drag is under way.
                result = mIsMoving;
                break;
        }

        return result;
    }

    /**
     * Receives intercepted events, and also events no child consumed, such as a DOWN on empty
     * space; the sentinel check makes every untracked gesture return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mLastTouchY == Float.MIN_VALUE) {
                    result = false;
                    break;
                }
                // An armed DOWN that no row consumed lands here; it is fed to the tracker, and
                // returning true keeps the rest of the gesture coming to this view.
                mVelocityTracker.addMovement(event);
                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastTouchY == Float.MIN_VALUE) {
                    result = false;
                    break;
                }
                // Before the drag threshold is crossed, a MOVE is consumed but leaves the offset
                // unchanged.
                if (mIsMoving) {
                    onMove(event);
                }
                result = true;
                break;
            case MotionEvent.ACTION_UP:
                if (mLastTouchY == Float.MIN_VALUE) {
                    result = false;
                    break;
                }
                if (mIsMoving) {
                    mVelocityTracker.addMovement(event);
                    onTouchUp(event);
                } else {
                    // A tap without a drag only frees the tracker; the offset stays as it was.
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                }
                result = true;
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    /**
     * event listener when finger moving up and down
     *
     * @param event
     */
    private void onMove(MotionEvent event) {
        mVelocityTracker.addMovement(event);

        // Dragging up grows the offset by the distance moved since the last event, never below 0;
        // e.g. offset 100, last Y 500 and new Y 460 give 140.
        float targetOffsetY = Math.max(mOffsetY + mLastTouchY - event.getY(), 0);

        Log.d("miaoyu", "MainContentView onMove mOffsetY = " + mOffsetY + " targetOffsetY = " + targetOffsetY);

        // offset reaches the max, hand the touch over to the info layout
        if (mOffsetY < mMaxOffsetY && targetOffsetY >= mMaxOffsetY) {
            event.setAction(MotionEvent.ACTION_DOWN);
            mInfoLayout.dispatchTouchEvent(event);
        }
        else if (mOffsetY >= mMaxOffsetY && targetOffsetY >= mMaxOffsetY) {
            // If the list is not mid-gesture, for instance after it got an UP, the event is turned
            // into a DOWN first so the list starts a fresh gesture.
            if (!mInfoLayout.isTouching()) {
                event.setAction(MotionEvent.ACTION_DOWN);
            }
            mInfoLayout.dispatchTouchEvent(event);
        } else if (mOffsetY >= mMaxOffsetY && targetOffsetY < mMaxOffsetY) {
            // Dragging back under the max: the list gets this move and then an UP that ends its
            // gesture, and the header starts expanding again.
            if (mInfoLayout.isTouching()) {
                mInfoLayout.dispatchTouchEvent(event);

                event.setAction(MotionEvent.ACTION_UP);
                mInfoLayout.dispatchTouchEvent(event);
            }
        }

        // Stored even past the max; setOffsetY clamps only the height it applies.
        setOffsetY(targetOffsetY);

        // Updated after every move, so the next delta is taken from this event.
        mLastTouchY = event.getY();

    }

    /**
     * event listener for finger stopped touching
     *
     * @param event the event for finger stopped touching
     */
    private void onTouchUp(MotionEvent event) {
        // Validate the velocity and distance
        float velocityY = calVelocityY();
        // If the list owns the touch, the UP goes to it so it can fling, and no snap animation
        // runs; the header stays where the drag left it.
        if (mInfoLayout.isTouching()) {
            mInfoLayout.dispatchTouchEvent(event);
            mIsMoving = false;
        }

        // check animation direction
        else if (isFastDragUp(velocityY)) {
            openInfoList();
        } else if (isFastDragDown(velocityY)) {
            closeInfoList();
        } else if (mOffsetY >= mMaxOffsetY / 2) {
            this.openInfoList();
        } else {
            this.closeInfoList();
        }
    }

    private boolean isFastDragUp(float velocityY) {
        // A fling is fast beyond half the screen height per second, and a negative velocity means
        // upward; e.g. on a 1920 px screen, anything below -960 px/s opens.
        return velocityY < -UIUtils.getScreenHeight() / 2;
    }

    private boolean isFastDragDown(float velocityY) {
        return velocityY > UIUtils.getScreenHeight() / 2;
    }

    /**
     * calculate the finger's velocityY value when finger start moving and ended
     *
     * @return
     */
    private float calVelocityY() {
        // Units of 1000 give pixels per second, capped at the system's maximum fling velocity. The
        // tracker is recycled here, so only one call per gesture works.
        mVelocityTracker.computeCurrentVelocity(1000, ViewConfiguration.get(this.getContext()).getScaledMaximumFlingVelocity());
        final float velocityY = mVelocityTracker.getYVelocity();

        // Recycle tracker & reset initial positions
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        return velocityY;
    }

    private boolean checkYPos(MotionEvent event) {
        final float diff = Math.abs(event.getY() - mLastTouchY);
        // 5 dp is the slop that separates a drag from a tap on a row.
        return diff > UIUtils.dip2px(this.getContext(), 5.0f);
    }

    /**
     * resize the score layout controlled by mOffsetY
     *
     * @param offsetY
     */
    public void setOffsetY(float offsetY) {
        // Also the setter that ObjectAnimator drives through the property name "OffsetY". The
        // float is truncated to int, and the header height becomes 190 dp minus the offset clamped
        // to 0..mMaxOffsetY, e.g. 190 - 130 = 60 dp when fully collapsed.
        if (mOffsetY != offsetY) {
            mOffsetY = (int) offsetY;
            int actualOffsetY = Math.max(Math.min(mOffsetY, mMaxOffsetY), 0);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mScoreLayout.getLayoutParams();
            lp.height = UIUtils.dip2px(this.getContext(), 190.0f) - actualOffsetY;
            mScoreLayout.setLayoutParams(lp);

            // Header content returns only at exactly 0 and hides as soon as the offset rises above
            // it; the arrow turns down only at the full max and is left unchanged in between.
            if (actualOffsetY == 0) {
                mArrow.setImageResource(R.drawable.main_arrow_up);
                showScoreLayout();
            } else {
                hideScoreLayout();
                if (actualOffsetY == mMaxOffsetY) {
                    mArrow.setImageResource(R.drawable.main_arrow_down);
                }
            }

        }
    }

    public void openInfoList() {
        // Already fully collapsed: no animation is needed, so the moving flag that onAnimationEnd
        // would clear is cleared here.
        if (mOffsetY >= mMaxOffsetY) {
            this.end();
        } else {
            // Animates from the current offset to the max over 400 ms through setOffsetY; this
            // view is the listener, so end() runs when the animation finishes.
            mAnimator = ObjectAnimator.ofFloat(this, "OffsetY", mOffsetY, mMaxOffsetY);
            mAnimator.setInterpolator(new DecelerateInterpolator());
            mAnimator.setDuration(400);
            mAnimator.addListener(this);
            mAnimator.start();
        }

    }

    public void closeInfoList() {
        if (mOffsetY == 0) {
            end();
        } else {
            // Closing also scrolls the list back to its top, so the first rows show under the
            // restored header.
            mInfoLayout.smoothScrollTo(0, 0);
            mAnimator = ObjectAnimator.ofFloat(this, "OffsetY", mOffsetY, 0);
            mAnimator.setInterpolator(new DecelerateInterpolator());
            mAnimator.setDuration(400);
            mAnimator.addListener(this);
            mAnimator.start();
        }
    }

    /**
     * reset the moving flag
     */
    private void end() {
        mIsMoving = false;
    }

    public boolean isInfoListClosed() {
        return mOffsetY == 0;
    }

    /**
     * refresh score layout when it is fully expanded
     */
    private void showScoreLayout() {
        mScoreView.setVisibility(View.VISIBLE);

        // Reads mInfo, so setData must have run. The target line is shown again only under
        // refreshNameText's weight and target test, and it is never hidden here.
        float weight = mInfo.getDataValue(IDataInfo.DataType.weight);
        AccountInfo.UserInfo user = AccountInfo.getInstance().getUserInfoById(mInfo.getUserId());
        double targetWeight = user == null ? 0 : user.getTargetWeight();
        if(weight>0&&targetWeight>0){
            mBodyAge.setVisibility(View.VISIBLE);
        }

    }

    /**
     * refresh score layout when it starts collapsing
     */
    private void hideScoreLayout() {
        mScoreView.setVisibility(View.GONE);

        // INVISIBLE instead of GONE keeps the line's space while the header shrinks.
        mBodyAge.setVisibility(View.INVISIBLE);
    }
}
