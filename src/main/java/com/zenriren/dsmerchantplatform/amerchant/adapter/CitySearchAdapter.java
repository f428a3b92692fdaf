package com.zenriren.dsmerchantplatform.amerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.amerchant.bean.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市搜索结果
 */
public class CitySearchAdapter extends BaseAdapter {

    private final Context context;
    private List<City> cities;

    public CitySearchAdapter(Context context, List<City> cities) {
        this.context = context;
        this.cities = cities == null ? new ArrayList<City>() : cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    public City getCity(int position) {
        return cities.get(position);
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city_search, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_item_search_city_name)).setText(cities.get(position).getName());
        return convertView;
    }
}
