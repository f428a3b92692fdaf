package com.zenriren.dsmerchantplatform.util;

import android.content.Context;

import com.zenriren.dsmerchantplatform.amerchant.bean.City;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 城市列表, 数据来自 assets/cities.csv (名称,拼音,编码)
 */
public class CityManager {

    private static CityManager instance;
    private final Context context;

    private CityManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CityManager getInstance(Context context) {
        if (instance == null) {
            instance = new CityManager(context);
        }
        return instance;
    }

    public List<City> getAllCities() {
        List<City> cities = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("cities.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(",");
                if (parts.length < 3) {
                    continue;
                }
                City city = new City();
                city.setName(parts[0]);
                city.setPinyin(parts[1]);
                city.setCode(parts[2]);
                cities.add(city);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cities;
    }

    // 名称包含关键字或拼音以关键字开头
    public List<City> searchCity(String key, List<City> cities) {
        List<City> result = new ArrayList<>();
        String lowerKey = key.toLowerCase(Locale.ROOT);
        for (City city : cities) {
            if (city.getName().contains(key) || city.getPinyin().startsWith(lowerKey)) {
                result.add(city);
            }
        }
        return result;
    }
}
