package com.zenriren.dsmerchantplatform.amerchant;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.base.BaseActivity;

import java.text.DecimalFormat;

/**
 * 选择位置页面: 显示传入的城市、地址、经纬度, 可换城市, 确定后返回 (无地图)
 */
public class SelectionPositionActivity extends BaseActivity implements View.OnClickListener {

    private TextView cityView, addressView, longitudeView, latitudeView;
    private DecimalFormat coordinateFormat = new DecimalFormat("0.00");
    private double longitude, latitude;
    private String city, address;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selection_position;
    }

    @Override
    protected void initView() {
        cityView = (TextView) findViewById(R.id.tv_city);
        addressView = (TextView) findViewById(R.id.tv_address);
        longitudeView = (TextView) findViewById(R.id.tv_longitude);
        latitudeView = (TextView) findViewById(R.id.tv_latitude);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        cityView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        longitude = getIntent().getDoubleExtra("Longitude", 0);
        latitude = getIntent().getDoubleExtra("Latitude", 0);
        city = getIntent().getStringExtra("mCity");
        address = getIntent().getStringExtra("address");
        showPosition();
    }

    private void showPosition() {
        cityView.setText(city);
        addressView.setText(address);
        longitudeView.setText("经度" + coordinateFormat.format(longitude) + "°,");
        latitudeView.setText("纬度" + coordinateFormat.format(latitude) + "°");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_city://换城市
                Intent cityIntent = new Intent(this, CityChoiceActivity.class);
                cityIntent.putExtra("currentCity", city == null ? "" : city);
                startActivityForResult(cityIntent, 0);
                break;
            case R.id.tv_confirm://确定
                Intent data = new Intent();
                data.putExtra("latitude", latitude);
                data.putExtra("longitude", longitude);
                data.putExtra("mMCity", city);
                data.putExtra("address", address);
                setResult(222, data);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 111 && data != null) {
            city = data.getStringExtra("mCurrentCity");
            longitude = data.getDoubleExtra("longitude", 0);
            latitude = data.getDoubleExtra("latitude", 0);
            address = city;//坐标现为城市的坐标
            showPosition();
        }
    }
}
