/*
 * Shows a two-button prompt while the reminder's ringtone loops, and stops the sound when the user
 * closes the prompt, presses back, a system-dialog close broadcast arrives, or one minute of
 * playing passes. The MediaPlayer field is shared by the playback code, the buttons, the key
 * handler, the broadcast receiver and a call-state listener that pauses the sound while a call
 * rings and restarts it when the line goes idle. onCreate registers both listeners before playRing
 * starts the sound, and onDestroy releases the player and unregisters them.
 */
package com.norsano.ui.reminder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norsano.R;

public class AlarmActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "AlarmActivity";
    //播放铃声的对象
    private MediaPlayer mediaPlayer = new MediaPlayer();
    //显示信息
    private TextView message;
    private Button okBtn;
    private Button cancelBtn;
    //home键监听
    private HomeReceiver homeReceiver;
    //电话监听, 在 onDestroy 中注销
    private PhoneStateListener phoneStateListener;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alaram_dialog);

        okBtn = (Button) findViewById(R.id.positiveButton);
        cancelBtn = (Button) findViewById(R.id.negativeButton);
        okBtn.setText("关闭");
        cancelBtn.setText("取消");
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        message = (TextView)findViewById(R.id.message);
        message.setText("是否关闭铃声");

        //设置电话监听
        SetTelephonyStateChangedListener();
        homeReceiver = new HomeReceiver();
        // The system sends ACTION_CLOSE_SYSTEM_DIALOGS when it closes dialogs, for example on a
        // home press; the receiver only stops the sound and leaves the prompt open.
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeReceiver, homeFilter);

        playRing();
    }

    /**开始播放铃声*/
    private void playRing(){
        url = getIntent().getStringExtra("RingUrl");
        mediaPlayer.reset();

        // A missing or empty RingUrl extra falls back to the system default ringtone. With no
        // default set either, url stays null and the data source below fails, so nothing rings.
        if (url == null || url.length() == 0) {// 如果没有指定铃声，就用系统的默认铃声
            Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
            url = defaultUri != null ? defaultUri.toString() : null;
        }

        try {
            mediaPlayer.setDataSource(getApplicationContext(),Uri.parse(url));
            // Looping keeps the ring going until something stops it, and the one-minute timer
            // below puts a limit on it.
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            // The player is started only from the prepared callback, and only if that callback's
            // player is still the one in the field.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp == mediaPlayer) {
                        mediaPlayer.start();
                    }
                }
            });
        }catch (Exception ignored){
            // Any setup failure is only logged, so the prompt stays open with no sound.
            Log.d(TAG, "播放铃声失败");
        }

        // 一分钟后自动停止铃声并关闭
        Handler handler = new Handler();
        // After 60000 ms the ring is stopped and the prompt closed only if it is still playing. A
        // ring paused by a call or stopped by the home receiver leaves the prompt open, and the
        // null check covers a player already cleared in onDestroy.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                    finish();
                }
            }
        }, 60000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.negativeButton:
                // Cancel does not touch the player here; onDestroy stops and releases it.
                this.finish();
                break;
            case R.id.positiveButton:
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }catch (Exception ignored){

                }
                this.finish();
                break;
            default:
                break;
        }
    }

    //电话监听
    private void SetTelephonyStateChangedListener()
    {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.d(getClass().getSimpleName(), "Incoming call: " + incomingNumber);
                        try {
                            // A ringing call pauses the sound. An answered call (off-hook) is not
                            // handled, so the sound stays paused until the line becomes idle.
                            mediaPlayer.pause();
                        }catch (IllegalStateException ignored){

                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.d(getClass().getSimpleName(), "Call State Idle");
                        try {
                            // Idle restarts the sound; the IllegalStateException that start throws
                            // on a stopped or released player is swallowed.
                            mediaPlayer.start();
                        }catch (IllegalStateException ignored){

                        }
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    protected void onDestroy() {
        // Each teardown step has its own try, so a failure in one still lets the receiver and the
        // phone listener be removed.
        try{
            mediaPlayer.reset();
            mediaPlayer.stop();
        }catch (Exception ignored){

        }
        try{
            mediaPlayer.release();
            mediaPlayer = null;
        }catch (Exception ignored){

        }
        if (homeReceiver != null){
            try{
                unregisterReceiver(homeReceiver);
            }catch (Exception e){
                Log.e("TT", "unregisterReceiver homeReceiver failure :" + e.getCause());
            }
        }
        // No call may reach the player once it is gone.
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the sound and finishes, and super still receives the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //执行返回后的操作，如关闭Activity等
            try{
                mediaPlayer.stop();
                finish();
            }catch (Exception ignored){

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only stops the sound; the prompt stays until a button or back closes it.
            if(intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                try{
                    mediaPlayer.stop();
                }catch (Exception e){

                }
            }
        }
    }
}
