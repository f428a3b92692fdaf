/*
 * Collects filter criteria for a record list and hands them back to the screen that opened it. It
 * prefills start date, end date, trade number, phone and payment type from the launching intent's
 * extras and lets the user edit them. On confirm it returns them as result code 111 with extras
 * "start", "end", "orderno", "type" and "phone". The radio group listener and the reset action are
 * the only writers of the type field, and a non-empty trade number must pass InputValidator before
 * any result is sent.
 */
package com.zenriren.dsmerchantplatform.ahome;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.util.DatePickerUtil;
import com.zenriren.dsmerchantplatform.util.InputValidator;
import com.zenriren.dsmerchantplatform.util.KeyboardHelper;

public class SearchScreenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Confirm sends this field as-is and never reads the radio group, so every change to the
     * checked button must also update this value.
     */
    private int type = 0; // 类型：1:线下支付 2：线上支付  默认 0：全部

    private TextView startDateView;
    private TextView endDateView;
    private EditText tradeNumInput;
    private RadioGroup typeGroup;
    private EditText phoneInput;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_screen;
    }

    @Override
    protected void initView() {

        Intent intent = getIntent();

        findViewById(R.id.iv_back).setOnClickListener(this);
        startDateView = (TextView) findViewById(R.id.tv_select_start);
        findViewById(R.id.iv_icon).setOnClickListener(this);
        findViewById(R.id.tv_reset).setOnClickListener(this);

        RadioButton online = (RadioButton) findViewById(R.id.btn_online);
        RadioButton offline = (RadioButton) findViewById(R.id.btn_offline);


        startDateView.setOnClickListener(this);
        endDateView = (TextView) findViewById(R.id.tv_select_end);
        endDateView.setOnClickListener(this);
        findViewById(R.id.iv_end_icon).setOnClickListener(this);
        tradeNumInput = (EditText) findViewById(R.id.et_trade_num);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        typeGroup = (RadioGroup) findViewById(R.id.rg_type);
        // Clearing the group reports a checked id of -1, which matches neither case, so type keeps
        // its previous value; reset sets it to 0 itself for that reason.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {

                switch (checkId) {
                    case R.id.btn_online:
                        type = 2;
                        break;
                    case R.id.btn_offline:
                        type = 1;
                        break;
                }

                // The soft keyboard hides so it no longer covers the screen after a choice is made
                // while one of the text fields still has focus.
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        });

        findViewById(R.id.tv_search_screen_ok).setOnClickListener(this);


        // Prefilling happens after the listener is attached, so calling check() below also sets
        // type. For example, a record_type_t of 2 checks the online button, and the listener then
        // sets type to 2.
        startDateView.setText(intent.getStringExtra("record_start_t"));
        endDateView.setText(intent.getStringExtra("record_end_t"));
        tradeNumInput.setText(intent.getStringExtra("record_orderno_t"));
        phoneInput.setText(intent.getStringExtra("record_phone_t"));
        int screenType = intent.getIntExtra("record_type_t", 0);
        // A missing extra defaults to 0 and clears the selection. Any value other than 0, 1 or 2
        // leaves both the group and type untouched.
        if (screenType == 0) {
            typeGroup.clearCheck();
        } else if (screenType == 1) {
            typeGroup.check(R.id.btn_offline);
        } else if (screenType == 2) {
            typeGroup.check(R.id.btn_online);
        }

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
            case R.id.tv_select_start:
            case R.id.iv_icon:
                // The keyboard hides first so it does not stay open over the date picker, which
                // writes the chosen date into the given TextView.
                KeyboardHelper.hideKeyboard(this, v);
                DatePickerUtil.showDatePicker(this, startDateView);
                break;
            case R.id.tv_select_end:
            case R.id.iv_end_icon:
                KeyboardHelper.hideKeyboard(this, v);
                DatePickerUtil.showDatePicker(this, endDateView);
                break;
            case R.id.tv_reset:
                startDateView.setText("");
                endDateView.setText("");
                tradeNumInput.setText("");
                phoneInput.setText("");
                typeGroup.clearCheck();
                // This must be reset explicitly because clearCheck above does not change type
                // through the listener.
                type = 0;
                break;
            case R.id.tv_search_screen_ok:
                String startT = startDateView.getText().toString().trim();
                String endT = endDateView.getText().toString().trim();
                String orderno = tradeNumInput.getText().toString().trim();
                String phone = phoneInput.getText().toString().trim();
                // An empty trade number skips validation. An invalid one clears the field and
                // keeps the screen open without sending a result.
                if (!TextUtils.isEmpty(orderno)) {
                    boolean valid = InputValidator.isValid(orderno);
                    if (!valid) {
                        tradeNumInput.setText("");
                        showToast("请输入正确的交易编号");
                        return;
                    }
                }
                // Dates and phone are sent as trimmed text with no checks, so they may be empty
                // strings.
                Intent intent = new Intent();
                intent.putExtra("start", startT);
                intent.putExtra("end", endT);
                intent.putExtra("orderno", orderno);
                intent.putExtra("type", type);
                intent.putExtra("phone", phone);

                setResult(111, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
