/*
 * Lists the users of the AccountInfo singleton, read once at construction, as rows of UserMenuItem
 * with a check mark on the current index. setSelectUser marks a user by id, and tapping a
 * different row moves the mark, rebinds the rows and passes that user to the click listener.
 */
package com.norsano.ui.history;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.norsano.model.AccountInfo;
import com.norsano.utils.UIUtils;

import java.util.List;

/**
 * 用户切换菜单View
 */
public class UserMenu extends ListView implements AdapterView.OnItemClickListener {

    private List<AccountInfo.UserInfo> mUserInfos;

    private IMenuClickListener mListener;

    private UserMenuAdapter mAdapter;

    /**
     * -1 means no row is marked.
     */
    private int mCurrentUserIndex = -1;

    public interface IMenuClickListener{
        void onMenuItemClick(AccountInfo.UserInfo pData);
    }

    public UserMenu(Context context) {
        super(context);
        initView();
    }

    public UserMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setDivider(new ColorDrawable(Color.parseColor("#1affffff")));
        setDividerHeight(UIUtils.dip2px(getContext(), 1));
        setHeaderDividersEnabled(true);
        setFooterDividersEnabled(true);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        mUserInfos = AccountInfo.getInstance().getUserInfoList();
        mAdapter = new UserMenuAdapter();
        setAdapter(mAdapter);
        setOnItemClickListener(this);
    }

    /**
     * 设置选中
     */
    public void setSelectUser(String userId) {
        // Does not refresh the adapter, so visible rows pick up the mark on their next rebind; an
        // unknown id clears the mark to -1.
        mCurrentUserIndex = findUserIndex(userId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the already marked row does nothing.
        if (mCurrentUserIndex != position) {
            mCurrentUserIndex = position;
            mAdapter.notifyDataSetChanged();

            if (mUserInfos != null && mUserInfos.size() > mCurrentUserIndex) {
                // Requires setMenuClickListener to have been called before the first tap on an
                // unmarked row.
                mListener.onMenuItemClick(mUserInfos.get(mCurrentUserIndex));
            }
        }
    }

    private class UserMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mUserInfos != null ? mUserInfos.size() : 0;
        }

        @Override
        public AccountInfo.UserInfo getItem(int position) {
            return mUserInfos != null ? mUserInfos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows; each row is a UserMenuItem, so the cast below holds.
            if (convertView == null) {
                convertView = new UserMenuItem(getContext());
            }

            AccountInfo.UserInfo info = getItem(position);

            ((UserMenuItem) convertView).setData(info, position == mCurrentUserIndex);
            return convertView;
        }
    }

    /**
     * 查询显示用用户的Index
     */
    private int findUserIndex(String pID){
        // Linear search that returns the first user whose id matches.
        if (mUserInfos != null && mUserInfos.size() > 0){
            for (int i = 0; i < mUserInfos.size(); i++){
                if (mUserInfos.get(i).getUserId().equals(pID)){
                    return i;
                }
            }
        }
        return -1;
    }

    public void setMenuClickListener(IMenuClickListener listener){
        mListener = listener;
    }
}
