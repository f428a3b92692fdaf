/*
 * Lets the user choose a start and end date for a search and hands both back to the screen that
 * opened it. The two fields open prefilled from the launching intent. A date picker fills each
 * field, and reset clears both. Confirming returns the trimmed texts as the result, while the back
 * icon closes the screen without one.
 */
package com.zenriren.dsmerchantplatform.ahome;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.util.DatePickerUtil;

public class BackFlowSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the chosen start date; its text is what confirm sends back as "start".
     */
    private TextView startView;
    private TextView endView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_back_flow_search;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        findViewById(R.id.iv_back).setOnClickListener(this);
        startView = (TextView) findViewById(R.id.tv_select_start);
        findViewById(R.id.tv_reset).setOnClickListener(this);
        findViewById(R.id.iv_icon).setOnClickListener(this);
        startView.setOnClickListener(this);
        endView = (TextView) findViewById(R.id.tv_select_end);
        endView.setOnClickListener(this);
        findViewById(R.id.iv_end_icon).setOnClickListener(this);
        findViewById(R.id.tv_search_screen_ok).setOnClickListener(this);

        // A missing extra gives null, which the TextView shows as empty.
        startView.setText(intent.getStringExtra("record_start_h"));
        endView.setText(intent.getStringExtra("record_end_h"));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
                break;
            case R.id.tv_reset:
                startView.setText("");
                endView.setText("");
                break;
            case R.id.tv_select_start:
            // The label and its icon share one branch, so either opens the picker that writes into
            // the same field.
            case R.id.iv_icon:
                DatePickerUtil.showDatePicker(BackFlowSearchActivity.this, startView);
                break;
            case R.id.tv_select_end:
            case R.id.iv_end_icon:
                DatePickerUtil.showDatePicker(BackFlowSearchActivity.this, endView);
                break;
            case R.id.tv_search_screen_ok:
                // The trimmed text may be empty when no date was picked or after reset, and it is
                // sent back as is.
                String start = startView.getText().toString().trim();
                String end = endView.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra("start", start);
                intent.putExtra("end", end);
                // The caller must match result code 222 to read the "start" and "end" extras.
                setResult(222, intent);
                finish();
                break;
        }
    }
}
