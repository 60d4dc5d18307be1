/*
 * Collects a free-text suggestion and sends it through the cloud feedback manager. A text watcher
 * enables the submit button only while the field holds text. On submit, the click handler puts
 * that text into a feedback object under the key "description" and shows a loading indicator. The
 * callback then either closes the screen after a success toast or stays open after a failure
 * toast.
 */
package com.norsano.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFeedback;
import com.norsano.R;
import com.norsano.ui.base.BaseActivity;
import com.norsano.ui.base.BaseEditText;
import com.norsano.ui.base.ButtonImageView;
import com.norsano.ui.base.ButtonTextView;

public class AdviceReplyActivity extends BaseActivity implements View.OnClickListener{
	
	private ButtonImageView btn_back;
	private ButtonTextView mSubmit;
	private BaseEditText mAdvice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice_reply);
		btn_back  = (ButtonImageView)this.findViewById(R.id.btn_advice_reply_back);
		mSubmit = (ButtonTextView) this.findViewById(R.id.btn_advice_submit);
		mAdvice = (BaseEditText) this.findViewById(R.id.et_fill_advice);
		mAdvice.setHint(R.string.advice_hint);
		mAdvice.setHintTextColor(Color.parseColor("#33ffffff"));
		mAdvice.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String advice = mAdvice.getText().toString();
				// This runs after every edit, so clearing the field disables submit again;
				// onCreate sets no starting state, so before the first edit the button keeps
				// whatever state it was created with.
				mSubmit.setEnabled(checkAdvice(advice));
				
			}
		});
		btn_back.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_advice_reply_back:
			finish();
			break;
		case R.id.btn_advice_submit:
			// 显示加载框
			startLoading("");
			// 生成用户反馈对象
			ACFeedback feedback = new ACFeedback();
			String description = mAdvice.getText().toString();
			// 添加描述
			feedback.addFeedback("description", description);
			// 提交用户反馈, 提交完成后, 在callback中回调
			AC.feedbackMgr().submitFeedback(feedback, new VoidCallback() {
					@Override
					public void success() {
						// 提交成功,关闭界面
						Toast.makeText(AdviceReplyActivity.this, R.string.advice_submit_success, Toast.LENGTH_SHORT).show();
						// stopLoading runs in both outcomes, so the indicator opened by
						// startLoading is closed either way.
						stopLoading();
						finish();
					}

					@Override
					public void error(ACException e) {
						// 提交失败,给出提示
						Toast.makeText(AdviceReplyActivity.this, R.string.advice_submit_fail, Toast.LENGTH_SHORT).show();
						// There is no finish here, so after a failure the typed text stays on
						// screen and the user can submit again.
						stopLoading();						
					}
			});
			break;
		}
		
	}

	/**
	 * Returns true for any non-null, non-empty string, including one made only of spaces, because
	 * TextUtils.isEmpty checks only for null and zero length.
	 */
	private boolean checkAdvice(String advice) {
		boolean result = false;
		if (!TextUtils.isEmpty(advice)) {
			result = true;
		}
		return result;
	}
	
}
