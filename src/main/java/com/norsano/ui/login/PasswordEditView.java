/*
 * Password input row: inflates the shared edit_item layout into itself, sets the password hint,
 * and shows a right-side icon that toggles between masked and visible text. It exposes the text,
 * the underlying EditText and watcher registration so host activities can prefill the field and
 * validate it.
 */
package com.norsano.ui.login;

import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsano.R;
import com.norsano.ui.base.BaseEditText;

public class PasswordEditView extends LinearLayout implements View.OnClickListener {
    
    private ImageView mEncrypt;
    private BaseEditText mEditText;
    /**
     * Starts true, so the field is masked when first shown.
     */
    private boolean mIsEncrypt = true;

    public PasswordEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    public PasswordEditView(Context context) {
        super(context);
        initViews();
    }
    
    /**
     * Both constructors run this after super, so the row works whether inflated from XML or
     * created in code.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.edit_item, this, true);
        
        mEditText = (BaseEditText) findViewById(R.id.edit_item_edit);
        mEditText.setHint(getResources().getString(R.string.password_hint));
        mEditText.setHintTextColor(Color.parseColor("#66ffffff"));
        
        mEncrypt = (ImageView) findViewById(R.id.edit_item_right_icon);
        mEncrypt.setVisibility(View.VISIBLE);
        updateEncrypt();
       
        mEncrypt.setOnClickListener(this);
    }
    
    /**
     * Keeps icon and masking in step; a null transformation method shows the characters as typed.
     */
    private void updateEncrypt() {
        mEncrypt.setImageResource(mIsEncrypt ? R.drawable.login_password_encrypt : R.drawable.login_password_visible);
        mEditText.setTransformationMethod(mIsEncrypt ? PasswordTransformationMethod.getInstance() : null);
    }
    
    public String getEditContent() {
        return mEditText.getText().toString();
    }
    
    public void setEditContent(String content) {
        mEditText.setText(content);
    }
    
    public EditText getEditText() {
        return mEditText;
    }

    @Override
    public void onClick(View v) {
        if(v == mEncrypt) {
            mIsEncrypt = !mIsEncrypt;
            updateEncrypt();
        }
    }

    /**
     * Adds rather than replaces, so each call registers another listener on the same field.
     */
    public void setTextWatcher(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }
    
    public void setHint(String hint) {
        mEditText.setHint(hint);
    }
}
