/*
 * Shows a TimeDialog with two buttons as soon as the screen is created, and closes the screen
 * through a back image button. onCreate sets the layout and opens the dialog before it looks up
 * the back view. It then registers the activity as that view's click listener, and onClick sends
 * only the back id to onBackPressed.
 */
package com.norsano.ui.phase;

import android.os.Bundle;
import android.view.View;

import com.norsano.R;
import com.norsano.ui.base.BaseActivity;
import com.norsano.ui.base.ButtonImageView;
import com.norsano.ui.base.ButtonTextView;
import com.norsano.ui.dialog.TimeDialog;

public class ChooseTimeActivity extends BaseActivity implements View.OnClickListener {

    private ButtonTextView btv;
    private ButtonImageView biv;
    private TimeDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_time);
        // Any type other than 1 picks the failure title and cause, so passing 2 opens that pair; 1
        // would pick the section title and tip.
        showConfirmDialog(2);
        biv = (ButtonImageView) findViewById(R.id.choose_time_back);
        biv.setOnClickListener(this);
    }

    private void showConfirmDialog(int type) {
        String title;
        String content;

        if (type == 1){
            title = getString(R.string.choose_time_section);
            content = getString(R.string.choose_time_section_tip);
        }
        else {
            title = getString(R.string.choose_time_failure);
            content = getString(R.string.choose_time_failure_cause);
        }
        // Both button listeners only dismiss the dialog, so either button closes it with no other
        // effect. They reach the dialog through mDialog, which is assigned before show runs and
        // before any click can happen.
        mDialog = TimeDialog.createDialog(this,
                title,
                content,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                },
                "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                },
                getString(R.string.got_it));
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.choose_time_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

}
