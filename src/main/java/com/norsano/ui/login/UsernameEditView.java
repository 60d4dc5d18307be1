/*
 * Single input row for the user name. It inflates the edit_item layout into this LinearLayout and
 * gives its text field a hint and a translucent white hint colour. It exposes the text and a way
 * to watch it. Both constructors run the same setup, so the row works when built in code or from
 * XML.
 */
package com.norsano.ui.login;

import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norsano.R;
import com.norsano.ui.base.BaseEditText;

public class UsernameEditView extends LinearLayout {
    private BaseEditText mEditText;

    public UsernameEditView(Context context) {
        super(context);
        initViews();
    }

    public UsernameEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.edit_item, this, true);
        mEditText = (BaseEditText) findViewById(R.id.edit_item_edit);
        mEditText.setHint(getResources().getString(R.string.username_hint));
        mEditText.setHintTextColor(Color.parseColor("#66ffffff"));
    }

    public String getEditContent(){
        return mEditText.getText().toString();
    }

    public void setEditContent(String content){
        mEditText.setText(content);
    }

    public EditText getEditText(){
        return mEditText;
    }

    /**
     * Adds rather than replaces, so each call stacks another watcher on the field.
     */
    public void setTextWatcher(TextWatcher textWatcher){
        mEditText.addTextChangedListener(textWatcher);
    }
}
