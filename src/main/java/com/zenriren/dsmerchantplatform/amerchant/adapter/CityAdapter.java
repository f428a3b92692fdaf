package com.zenriren.dsmerchantplatform.amerchant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.amerchant.bean.City;
import com.zenriren.dsmerchantplatform.amerchant.bean.LocateState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 城市列表: 第0行定位城市, 第1行热门城市, 之后按拼音首字母分组的全部城市
 */
public class CityAdapter extends BaseAdapter {

    private static final int TYPE_LOCATE = 0;
    private static final int TYPE_HOT = 1;
    private static final int TYPE_CITY = 2;

    private final Context context;
    private final List<City> cities;
    private List<City> hotCities = new ArrayList<>();
    private int locateState = LocateState.LOCATING;
    private City locatedCity;
    private OnCityClickListener onCityClickListener;

    public CityAdapter(Context context, List<City> cities) {
        this.context = context;
        this.cities = cities;
    }

    public void setHotCities(List<City> hotCities) {
        this.hotCities = hotCities;
    }

    public void setOnCityClickListener(OnCityClickListener listener) {
        this.onCityClickListener = listener;
    }

    public void updateLocateState(int state, City city) {
        locateState = state;
        locatedCity = city;
        notifyDataSetChanged();
    }

    // 字母索引对应的行
    public int getLetterPosition(String letter) {
        if ("定位".equals(letter)) {
            return 0;
        }
        if ("热门".equals(letter)) {
            return 1;
        }
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getPinyin().toUpperCase(Locale.ROOT).startsWith(letter)) {
                return i + 2;
            }
        }
        return -1;
    }

    private String firstLetter(int index) {
        return cities.get(index).getPinyin().substring(0, 1).toUpperCase(Locale.ROOT);
    }

    @Override
    public int getCount() {
        return cities.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        return position < 2 ? null : cities.get(position - 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return Math.min(position, TYPE_CITY);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_LOCATE) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_city_locate, parent, false);
            }
            TextView locatedText = (TextView) convertView.findViewById(R.id.tv_located_city);
            if (locateState == LocateState.SUCCESS) {
                locatedText.setText(locatedCity.getName());
            } else if (locateState == LocateState.FAILED) {
                locatedText.setText("定位失败");
            } else {
                locatedText.setText("定位中");
            }
            locatedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (locateState == LocateState.FAILED) {
                        onCityClickListener.onLocateClick();
                    } else if (locateState == LocateState.SUCCESS) {
                        onCityClickListener.onCityClick(locatedCity);
                    }
                }
            });
        } else if (type == TYPE_HOT) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_city_hot, parent, false);
            }
            LinearLayout hotLayout = (LinearLayout) convertView.findViewById(R.id.ll_hot_city);
            hotLayout.removeAllViews();
            if (hotCities != null) {
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                        context.getResources().getDisplayMetrics());
                for (final City city : hotCities) {
                    TextView cityText = new TextView(context);
                    cityText.setText(city.getName());
                    cityText.setPadding(padding, padding, padding, padding);
                    cityText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCityClickListener.onCityClick(city);
                        }
                    });
                    hotLayout.addView(cityText);
                }
            }
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_city_list, parent, false);
            }
            final int index = position - 2;
            final City city = cities.get(index);
            TextView letterText = (TextView) convertView.findViewById(R.id.tv_item_city_letter);
            String letter = firstLetter(index);
            if (index == 0 || !TextUtils.equals(letter, firstLetter(index - 1))) {
                letterText.setVisibility(View.VISIBLE);
                letterText.setText(letter);
            } else {
                letterText.setVisibility(View.GONE);
            }
            TextView nameText = (TextView) convertView.findViewById(R.id.tv_item_city_name);
            nameText.setText(city.getName());
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCityClickListener.onCityClick(city);
                }
            });
        }
        return convertView;
    }

    public interface OnCityClickListener {
        void onCityClick(City city);

        void onLocateClick();
    }
}
