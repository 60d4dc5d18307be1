package com.norsano.ui.reminder.window;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norsano.R;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.CommonPopupWindow;
import com.norsano.ui.reminder.IAddReminderSetting;
import com.norsano.ui.reminder.window.adapter.RingListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RingPopupWindow extends CommonPopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private Context context; 
	private LinearLayout mContentView;
	private ListView mListView;
	private BaseTextView cancleText, saveText, titleText;
	private IAddReminderSetting reminderSetting;
	private RingListAdapter mAdapter;
	private List<String> mList = new ArrayList<String>();
	/**
	 * This player never gets a data source. The first destroyMediaPlay on it fails to stop it,
	 * swallows that, and releases it.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private String result;
	
	public RingPopupWindow(Context context, View parent) {
		super(context, parent);
		this.context = context;
		
	}

	@Override
	public View loadContentView () {
		mContentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_ring, null);
		cancleText = (BaseTextView) mContentView.findViewById(R.id.cancleEdit);
		saveText = (BaseTextView) mContentView.findViewById(R.id.saveEdit);
		titleText = (BaseTextView) mContentView.findViewById(R.id.title);
		
		titleText.setText("选择铃声");
		cancleText.setText("返回");
		cancleText.setOnClickListener(this);
		saveText.setOnClickListener(this);
		
		mListView = (ListView) mContentView.findViewById(R.id.mRingList);
		mListView.setSelector(R.drawable.list_item_bg_selector);
		//设置分割线
		mListView.setDivider(new ColorDrawable(Color.parseColor("#1Affffff")));
		mListView.setDividerHeight(1);
		
		// If the listing fails, mList keeps its empty list and the popup shows no rows.
		try {
			mList = Arrays.asList(context.getResources().getAssets().list("ring"));
        } catch (IOException e) {    
            Log.d("ReadDir","Failed");    
        }    

		mAdapter = new RingListAdapter(mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		return mContentView;
	}

	public void setReminderSetting(IAddReminderSetting reminderSetting) {
		this.reminderSetting = reminderSetting;
	}

	/**
	 * onBack fires on return, and onSave receives the row position string from onItemClick.
	 */
	public interface OnBackSyncScale {
		void onBack();
		void onSave(String result);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancleEdit:
			// Playback is stopped before the callback and dismiss on both buttons, so the sound
			// does not outlive the popup.
			destroyMediaPlay();
			if (onBack != null) {
				onBack.onBack();
			}
			dismiss();
			break;
		case R.id.saveEdit:
			destroyMediaPlay();
			if (onBack != null) {
				onBack.onSave(result);
			}
			dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The selection is stored as the row position in decimal, e.g. the third row gives "2". It
		// stays null if save is pressed before any row is tapped.
		result = position+"";
		try 
        {
			// a used or released player cannot take a new data source, so start with a fresh one
			destroyMediaPlay();    	    
			mediaPlayer = new MediaPlayer(); 
			AssetFileDescriptor fileDescriptor;
				// The asset path is "ring/" plus a name from the asset listing. openFd works only
				// on assets stored uncompressed, otherwise it throws IOException and nothing
				// plays, although result is already set.
				fileDescriptor = context.getAssets().openFd("ring/"+mList.get(position));
				mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
				// the player keeps its own copy of the descriptor
				fileDescriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
        } 
       catch (IOException e) 
       {
            e.printStackTrace();
       }
	}
	
	

	/**
	 * stop() throws on a player that was never prepared or is already released, so its exceptions
	 * are swallowed and release runs either way. This lets every path call it without tracking
	 * player state. The field still points at the released player afterwards.
	 */
	private void destroyMediaPlay() {
		try
		{
			mediaPlayer.stop();
		}catch (Exception e){
		}
		mediaPlayer.release();
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	private OnBackSyncScale onBack;

	public void setOnBackSync(OnBackSyncScale onBack) {
		this.onBack = onBack;
	}

}
