/*
 * Filter screen for the member search: it fills the start date, end date and phone fields from
 * extras sent by the caller. The user can pick dates, clear all three fields, or confirm.
 * Confirming returns the trimmed values to the caller and closes the screen. Back closes it
 * without calling setResult.
 */
package com.zenriren.dsmerchantplatform.ahome;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.util.DatePickerUtil;
import com.zenriren.dsmerchantplatform.util.KeyboardHelper;

public class MemberManagementSearchActivity extends BaseActivity implements View.OnClickListener {

    private TextView start;
    private TextView end;
    private EditText et_phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_membermanagement;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_reset).setOnClickListener(this);
        start = (TextView) findViewById(R.id.tv_select_start);
        start.setOnClickListener(this);
        findViewById(R.id.iv_icon).setOnClickListener(this);
        end = (TextView) findViewById(R.id.tv_select_end);
        end.setOnClickListener(this);
        findViewById(R.id.iv_end_icon).setOnClickListener(this);
        et_phone = (EditText) findViewById(R.id.et_phone);
        findViewById(R.id.tv_search_screen_ok).setOnClickListener(this);

        // The incoming extra keys differ from the keys sent back on confirm (start, end, phone),
        // so the caller has to map between the two sets.
        start.setText(intent.getStringExtra("record_start_t"));
        end.setText(intent.getStringExtra("record_end_t"));
        et_phone.setText(intent.getStringExtra("record_phone_t"));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Reset only clears the fields and keeps the screen open, so confirming next returns
            // empty strings.
            case R.id.tv_reset:
                start.setText("");
                end.setText("");
                et_phone.setText("");
                break;
            case R.id.iv_icon:
            case R.id.tv_select_start:
                // The icon and the text share this branch. The start TextView is handed to the
                // picker, which ties the picker to that field.
                KeyboardHelper.hideKeyboard(this,v);
                DatePickerUtil.showDatePicker(this, start);
                break;
            case R.id.iv_end_icon:
            case R.id.tv_select_end:
                KeyboardHelper.hideKeyboard(this,v);
                DatePickerUtil.showDatePicker(this, end);
                break;
            case R.id.tv_search_screen_ok:
                // The values are read from the views at confirm time, so they reflect any picks or
                // a reset made since the screen opened.
                String startStr = start.getText().toString().trim();
                String endStr = end.getText().toString().trim();
                String phoneStr = et_phone.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra("start", startStr);
                intent.putExtra("end", endStr);
                intent.putExtra("phone", phoneStr);
                // The caller must match result code 111 to read these extras.
                setResult(111, intent);
                finish();
                break;
        }
    }
}
