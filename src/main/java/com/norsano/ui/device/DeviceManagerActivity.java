/*
 * Lists the bound devices from the local "deviceTable" and asks the server only when the table is
 * empty. Tapping a row opens DeviceDetailActivity, swiping shows a delete item behind a confirm
 * dialog, and the header button opens BoundDeviceActivity. onResume calls selectView every time,
 * so edits made on the detail screen show up on return. A "MSG_CONNECT_DEVICE" broadcast also
 * reloads the list from the table. deviceList is shared by the adapter, the row click handler and
 * the network callbacks, and it is reassigned on each reload.
 */
package com.norsano.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.service.ACException;
import com.norsano.R;
import com.norsano.data.db.DBManager;
import com.norsano.data.db.DeviceTableManager;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.Device;
import com.norsano.ui.BoundDeviceActivity;
import com.norsano.ui.base.BaseActivity;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.ButtonImageView;
import com.norsano.ui.base.MyDialog;
import com.norsano.ui.device.swipelist.SwipeMenu;
import com.norsano.ui.device.swipelist.SwipeMenuCreator;
import com.norsano.ui.device.swipelist.SwipeMenuItem;
import com.norsano.ui.device.swipelist.SwipeMenuListView;
import com.norsano.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理界面
 *
 */
public class DeviceManagerActivity extends BaseActivity implements View.OnClickListener,NetworkManager.IGetDeviceListener,NetworkManager.IDeleteDeviceListener{

    private ButtonImageView backBtn;
    private RelativeLayout addDeviceBtn;
    private ImageView addDeviceBtnImg;
    private SwipeMenuListView deviceListView;
    private DeviceListAdapter mAdapter;
    private BaseTextView mTitleText;
    /**
     * Backs both the adapter and the position lookups in the click and delete handlers. Reloads
     * replace it with a fresh query result, while a successful delete removes from it in place.
     */
    private List<Device> deviceList = new ArrayList<Device>();
    private MyDialog dialog;
    /**
     * Created and registered in onCreate, and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Empty-state guide, shown instead of the list when there are no devices.
     */
    private LinearLayout mDeviceGuideLL;
    /**
     * Position of the device confirmed for deletion. onDeleteDeviceSuccess finds it again by
     * address, since the list may be reloaded before the server replies.
     */
    private int curSelectIndex = 0;

    private RelativeLayout mTipsLayout;
    private TextView mTips;
    private ImageView mTipsIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager);

        registerReceiver();
        prepareView();
    }

    /**
     * Reads all devices from the table. If the result is null or empty, it starts loading and asks
     * the server, which calls back onGetDeviceSuccess or onGetDeviceFailed. Otherwise it hides the
     * guide and sets a new adapter over the queried list.
     */
    private void selectView() {
        DeviceTableManager deviceTableManager = (DeviceTableManager) DBManager.getInstance(
                getApplicationContext()).getTableManager("deviceTable");
        deviceList = deviceTableManager.queryAllDevice();
        if (deviceList == null || deviceList.size() == 0) {
            startLoading("");
            // In the empty case the views are left as they are until the callback decides between
            // the guide and the list.
            NetworkManager.getInstance().getDevice(this);
        } else {
            mDeviceGuideLL.setVisibility(View.GONE);
            deviceListView.setVisibility(View.VISIBLE);
            mAdapter = new DeviceListAdapter(deviceList);
            deviceListView.setAdapter(mAdapter);
        }
    }

    private void prepareView() {
        backBtn = (ButtonImageView) findViewById(R.id.base_btn_back);
        mTitleText = (BaseTextView) findViewById(R.id.base_titile);
        mTitleText.setText(R.string.device_manage);
        // The surrounding layout is the click target, and the image inside it only carries the
        // icon.
        addDeviceBtn = (RelativeLayout) findViewById(R.id.layout_base_right_btn);
        addDeviceBtnImg = (ImageView) findViewById(R.id.base_right_btn);
        addDeviceBtnImg.setBackgroundResource(R.drawable.add);
        addDeviceBtnImg.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        addDeviceBtn.setOnClickListener(this);
        deviceListView = (SwipeMenuListView) findViewById(R.id.device_list);
        mDeviceGuideLL = (LinearLayout) findViewById(R.id.device_guide_ll);
        mTipsLayout = (RelativeLayout)findViewById(R.id.layout_my_device_tips);
        mTips = (TextView)findViewById(R.id.my_device_tips_content);
        mTipsIcon = (ImageView) findViewById(R.id.my_device_tips_icon);
        // Needs deviceListView, which is looked up above.
        prepareListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload runs on every resume, not only the first. This picks up renames and unbinds
        // done in DeviceDetailActivity.
        selectView();
    }

    /**
     * Inserts one device with fixed field values straight into the table.
     */
    public void addConstDevice() {
        DeviceTableManager deviceTableManager = (DeviceTableManager) DBManager.getInstance(
                getApplicationContext()).getTableManager("deviceTable");
        Device device = new Device();
        device.address = "tj";
        device.name = "家里的秤";
        device.model = "EF898i";
        device.type = "智能体脂秤";
        deviceTableManager.insertNewDevice(device);
    }

    private void prepareListView() {
        // Builds one delete item for each row's swipe menu.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));
                // set item title
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(17);
                // set item width
                deleteItem.setWidth(UIUtils.dip2px(DeviceManagerActivity.this, 80));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        deviceListView.setMenuCreator(creator);
        deviceListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The item index is ignored because every menu holds only the delete item.
                showDeleteDialog(position);
            }
        });
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row's Device is looked up by position in the current deviceList.
                Intent intent = new Intent(DeviceManagerActivity.this, DeviceDetailActivity.class);
                // DeviceDetailActivity reads the Device back under the same key.
                intent.putExtra(DeviceDetailActivity.DEVICE, deviceList.get(position));
                startActivity(intent);
            }
        });
    }

    private void showDeleteDialog(final int position) {
        MyDialog.Builder builder = new MyDialog.Builder(DeviceManagerActivity.this);
        builder.setMessage(getString(R.string.device_manager_delete_dialog_title));
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The position is recorded only once the user confirms, not when the menu opens.
                curSelectIndex = position;
                startLoading("");
                // The Device is taken from the list when the user confirms. The callback later
                // matches it by address.
                NetworkManager.getInstance().deleteDevice(deviceList.get(position), DeviceManagerActivity.this);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_btn_back:
                finish();
                break;
            case R.id.layout_base_right_btn:
                // Unlike DeviceManagerGuideActivity, this screen stays open beneath the binding
                // screen, and its onResume reloads the list on return.
                Intent intent = new Intent(this, BoundDeviceActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads only for the one action the filter below registers. A null list leaves
                // the current adapter in place.
                if (intent != null) {
                    String action = intent.getAction();
                    if ("MSG_CONNECT_DEVICE".equals(action)) {
                        DeviceTableManager deviceTableManager = (DeviceTableManager) DBManager.getInstance(
                                getApplicationContext()).getTableManager("deviceTable");
                        deviceList = deviceTableManager.queryAllDevice();
                        if (deviceList != null) {
                            // A fresh adapter is set on the newly queried list, so the delete
                            // callback's in-place removal applies to this new list.
                            mAdapter = new DeviceListAdapter(deviceList);
                            deviceListView.setAdapter(mAdapter);

                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("MSG_CONNECT_DEVICE");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is caught here.
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    @Override
    public void onGetDeviceSuccess(List<Device> serverDevices) {
        stopLoading();
        DeviceTableManager deviceTableManager = (DeviceTableManager) DBManager.getInstance(
                getApplicationContext()).getTableManager("deviceTable");

        // A non-empty server list replaces the table: every stored row is deleted, then each
        // server device is inserted. Example: with 2 stored rows and 3 from the server, the table
        // ends up holding those 3. selectView then reads them back and builds the adapter.
        if (serverDevices!=null && serverDevices.size()>0 ) {
            List<Device> storedDevices = deviceTableManager.queryAllDevice();
            for(Device stored : storedDevices) {
                deviceTableManager.deleteDevice(stored);
            }
            for (Device device : serverDevices) {
                deviceTableManager.insertNewDevice(device);
            }
            mDeviceGuideLL.setVisibility(View.GONE);
            deviceListView.setVisibility(View.VISIBLE);
            selectView();
        } else {
            // A null or empty reply shows the guide and leaves the table as it is.
            mDeviceGuideLL.setVisibility(View.VISIBLE);
            deviceListView.setVisibility(View.GONE);
        }
    }

    /**
     * On failure, any rows already stored are shown through selectView. Only when the table is
     * empty does it show the guide and display the error banner. Loading stops either way.
     */
    @Override
    public void onGetDeviceFailed(ACException e) {
        DeviceTableManager deviceTableManager = (DeviceTableManager) DBManager.getInstance(
                getApplicationContext()).getTableManager("deviceTable");
        List<Device> storedDevices = deviceTableManager.queryAllDevice();
        if (storedDevices!=null && storedDevices.size()>0) {
            // Each stored row is inserted again into the same table before the list is shown.
            for(Device device : storedDevices) {
                deviceTableManager.insertNewDevice(device);
            }
            mDeviceGuideLL.setVisibility(View.GONE);
            deviceListView.setVisibility(View.VISIBLE);
            stopLoading();
            // selectView finds rows here, so it shows them and does not request the server again.
            selectView();
        } else {
            mDeviceGuideLL.setVisibility(View.VISIBLE);
            deviceListView.setVisibility(View.GONE);

            stopLoading();
            showErrorTip(R.string.network_error);
        }
    }

    /**
     * Removes the entry with the device's address: a connect broadcast or a resume may have
     * replaced deviceList since confirm, so the index saved then may point elsewhere.
     */
    @Override
    public void onDeleteDeviceSuccess(Device device) {
        DeviceTableManager deviceTableManager = (DeviceTableManager) DBManager.getInstance(
                getApplicationContext()).getTableManager("deviceTable");
        // The table row is deleted using the Device passed to the callback.
        deviceTableManager.deleteDevice(device);
        // curSelectIndex is reused as the loop counter. Afterwards it holds the removed position,
        // or deviceList.size() if no address matched. Example: for a list A, B, C and the address
        // of B, index 1 is removed and curSelectIndex ends at 1.
        for (curSelectIndex = 0; curSelectIndex < deviceList.size(); curSelectIndex++) {
            if (deviceList.get(curSelectIndex).address.equals(device.address)) {
                deviceList.remove(curSelectIndex);
                break;
            }
        }
        // Refreshes the list view after the in-place removal.
        mAdapter.notifyDataSetChanged();
        stopLoading();
    }

    @Override
    public void onDeleteDeviceFailed(ACException e) {
        stopLoading();
        showErrorTip(R.string.network_error);
    }

    /**
     * Shows the error banner and then hides it after 2000 ms, the same way the detail screen does.
     */
    private void showErrorTip(int contentId){
        mTipsLayout.setVisibility(View.VISIBLE);
        mTipsLayout.setBackgroundColor(Color.parseColor("#a33f3f"));
        mTipsIcon.setImageResource(R.drawable.login_failed_icon);
        mTips.setText(contentId);
        setOccupyColor(Color.parseColor("#a33f3f"));

        mTipsLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTipsLayout.setVisibility(View.GONE);
                setOccupyColor(Color.TRANSPARENT);
            }
        }, 2000);
    }

}
