/*
 * Shows the records handed over by the sync screen in a list and reacts to taps. The string extra
 * is turned back into MeasureInfo objects and reversed, so the first record received appears last.
 * A tapped record with no user id only has its position stored. A valid record with a user opens
 * the history detail screen. Any other record shows an error tip with its weight on the measure
 * view.
 */
package com.norsano.ui.datacommun;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.norsano.R;
import com.norsano.model.MeasureInfo;
import com.norsano.ui.base.BaseActivity;
import com.norsano.ui.history.HistoryDetailActivity;
import com.norsano.ui.main.MainMeasureView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 活动描述：同步到数据的查看，并选择用户
 */
public class DataCommunActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView mBack;
    private ListView mListView;
    private MainMeasureView mUserChooseView;

    private List<MeasureInfo> mDataList;
    /**
     * Position in the reversed list, written only when a record with an empty user id is tapped.
     */
    private int mMatchingIndex;//当前选择的测量数据的下标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datacommun);
        setBackgroundColor(Color.parseColor("#2a2a2a"));

        findViews();
        initData();
    }

    private void findViews() {
        mBack = (ImageView) findViewById(R.id.data_commun_back);
        mListView = (ListView) findViewById(R.id.data_commun_list);
        mUserChooseView = (MainMeasureView) findViewById(R.id.data_commun_choose_view);

        mBack.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initData() {
        // The sender must supply this extra, since its size() is read without a null check.
        final ArrayList<String> dataList = getIntent().getStringArrayListExtra("data");

        mDataList = new ArrayList<MeasureInfo>(dataList.size());
        for (String dataStr : dataList) {
            mDataList.add(new MeasureInfo(dataStr));
        }
        //倒序显示数据
        Collections.reverse(mDataList);
        CommunDataAdapter adapter = new CommunDataAdapter();
        mListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mDataList directly, since the adapter reads its rows from the same
        // list.
        final MeasureInfo selectInfo = mDataList.get(position);
        // The empty user id check comes first, so a record with no user never opens the detail
        // screen, even if it is valid.
        if (TextUtils.isEmpty(selectInfo.getUserId())) {
            //没有用户的数据，记录选择的下标
            mMatchingIndex = position;
        } else if (selectInfo.isValidData()) {
            //有效数据显示详情
            final Intent intent = new Intent(this, HistoryDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", selectInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            //无效数据显示错误提示
            mUserChooseView.setData(selectInfo.getWeightKg());
            mUserChooseView.setErrorTips(getString(R.string.tip_no_data));
            mUserChooseView.show(MainMeasureView.STATUS.error);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            onBackPressed();
        }
    }

    private class CommunDataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public MeasureInfo getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, which is enough because the list is never changed after
            // initData.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is built only when ListView has none to recycle; a reused row gets all
            // its fields reset by setData.
            if (convertView == null) {
                convertView = new DataCommunItemView(DataCommunActivity.this);
            }
            DataCommunItemView itemView = (DataCommunItemView) convertView;
            itemView.setData(getItem(position));
            return convertView;
        }
    }
}
