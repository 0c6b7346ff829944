package com.talridex.zerobuyphone.choosecity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.WebErrorHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 选择城市页面。Lists the cities from the server; a pick is stored as city_code and city_name in
 * "zerobuyphone.pref". At first start (isFirstStart still true) it goes on to the home page,
 * otherwise it returns to the home page underneath.
 */
public class ChooseCityActivity extends BaseActivity implements OnItemClickListener {
    /**
     * Sent as the CityCode header of every request. HomePageActivity sets it from the pref at
     * start, and a pick here sets it at once.
     */
    public static String cityCode;
    /**
     * Set by a pick made from the home page; HomePageActivity then reloads the phone list on
     * resume and clears it.
     */
    public static boolean isChooseNewCity = false;

    private SharedPreferences mPreferences;
    private LoadingDialog loadingDialog;
    private List<String> cityCodes = new ArrayList<String>();
    private List<String> cityNames = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    // 获取城市列表回调
    private Callback<Object> cityListCallBack = new Callback<Object>() {

        @Override
        public void failure(RetrofitError error) {
            loadingDialog.dismiss();
            if (error.getBody() != null) {
                WebErrorHandler.handleErrorMessage(error.getBody().toString(),
                        getApplicationContext());
            } else {
                Util.toastMessage(getString(R.string.str_connect_failed),
                        getApplicationContext());
            }
        }

        @Override
        public void success(Object result, Response response) {
            loadingDialog.dismiss();
            initCityList(result.toString());
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_city_page);
        mPreferences = getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE);
        ListView cityList = (ListView) findViewById(R.id.city_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cityNames);
        cityList.setAdapter(adapter);
        cityList.setOnItemClickListener(this);
        loadingDialog = new LoadingDialog(this, R.style.DialogStyle);
        loadingDialog.show();
        loadingDialog.setDialogText(getString(R.string.choose_city_loading));
        ApiClient.getApiClient().getCityList(cityListCallBack);
    }

    /**
     * Reads the text form of the reply, a list of {cityCode=..., cityName=...} maps, in the way
     * HomePageDataUtils reads the ads: split on commas, then take each value after its key. Codes
     * and names are kept in two lists in reply order, so each city needs both keys.
     */
    private void initCityList(String cityData) {
        String[] data = cityData.trim().split(",");
        for (int i = 0; i < data.length; i++) {
            String curData = data[i].trim();
            if (curData.contains("cityCode=")) {
                cityCodes.add(getValue(curData, "cityCode="));
            } else if (curData.contains("cityName=")) {
                cityNames.add(getValue(curData, "cityName="));
            }
        }
    }

    /**
     * The value after key, without the "}" that closes a city or the "}]" that closes the list.
     */
    private String getValue(String curData, String key) {
        String value = curData.substring(curData.indexOf(key) + key.length());
        if (value.endsWith("]")) {
            value = value.substring(0, value.length() - 1);
        }
        if (value.endsWith("}")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Editor editor = mPreferences.edit();
        editor.putString("city_code", cityCodes.get(position));
        editor.putString("city_name", cityNames.get(position));
        editor.commit();
        cityCode = cityCodes.get(position);
        // isFirstStart is left for HomePageActivity, which clears it after opening the menu once.
        if (mPreferences.getBoolean("isFirstStart", true)) {
            // 首次启动：进入首页，首页会按新城市加载
            Intent intent = new Intent();
            intent.setClass(this, HomePageActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
        } else {
            // 从首页进入：返回首页并重新加载手机列表
            isChooseNewCity = true;
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

}
