/*
 * Lets the user pick a city and hands the chosen name back to the calling activity. A grid of hot
 * cities and a list of cities grouped by first letter are both built from hard-coded data in
 * onCreate. A tap in either view goes to returnResult, which sets the result and closes the
 * screen. Each list row holds its own nested grid, so the grouped list needs no selection state of
 * its own.
 */
package net.gardelio.yulewa.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseActivity;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_choose_city)
public class ChooseCityActivity extends BaseActivity {

    /**
     * Both views are filled in by xUtils view injection and must be set by the time super.onCreate
     * returns, because the two init methods use them right after.
     */
    @ViewInject(R.id.hot_cities_gv)
    GridView mHotCitiesGv;
    @ViewInject(R.id.cities_lv)
    ListView mCitiesLv;
    private String mCityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHotCitiesView();
        initCitiesView();
    }

    /**
     * 填充按首字母分组的城市列表
     */
    private void initCitiesView() {
        // Each entry is one list row: a letter heading plus a grid of its cities, so "C" gives one
        // row with four cells.
        final List<CityIndex> listdata = new ArrayList<CityIndex>() {
            private static final long serialVersionUID = 3589212345718736864L;

            {
                add(new CityIndex(new String[]{"北京"}, "B"));
                add(new CityIndex(new String[]{"长沙", "长春", "重庆", "成都"}, "C"));
                add(new CityIndex(new String[]{"浙江", "郑州"}, "Z"));
            }
        };

        mCitiesLv.setAdapter(new GeneralListAdapter<CityIndex>(this, listdata, R.layout.item_city) {

            @Override
            public void SetChildViewData(ViewHolder mViewHolder, final CityIndex itemData, int position, ImageOptions imageOptions) {
                TextView letterTv = mViewHolder.getChildView(R.id.letter_tv);
                letterTv.setText(itemData.firstLetter);

                GridView citiesGv = mViewHolder.getChildView(R.id.cities_gv);
                citiesGv.setAdapter(new ArrayAdapter<String>(ChooseCityActivity.this, android.R.layout.simple_list_item_1, itemData.cities));
                citiesGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        returnResult(itemData.cities[position]);
                    }
                });
            }
        });

    }

    /**
     * The name goes under the "chooseCity" key with RESULT_OK; ChooseRegionActivity reads that key
     * when request code 3 comes back.
     */
    private void returnResult(String cityName) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("chooseCity", cityName);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void initHotCitiesView() {
        final ArrayList<City> list = new ArrayList<City>() {
            private static final long serialVersionUID = 3589212345718736864L;

            {
                add(new City("郑州", R.mipmap.ic_launcher));
                add(new City("大连", R.mipmap.ic_launcher));
                add(new City("北京", R.mipmap.ic_launcher));
                add(new City("广州", R.mipmap.ic_launcher));
                add(new City("重庆", R.mipmap.ic_launcher));
                add(new City("成都", R.mipmap.ic_launcher));
            }
        };

        // The position indexes the same list the adapter is built on, so position 3 gives "广州".
        mHotCitiesGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnResult(list.get(position).cityName);
            }
        });
        mHotCitiesGv.setAdapter(new GeneralListAdapter<City>(this, list, R.layout.hot_city_item) {

            @Override
            public void SetChildViewData(ViewHolder mViewHolder, City itemData, int position, ImageOptions imageOptions) {
                TextView cityTv = mViewHolder.getChildView(R.id.city_tv);
                cityTv.setText(itemData.cityName);
                // setCompoundDrawables draws only within the drawable's bounds, so the bounds are
                // set to its minimum size first or the icon would not show.
                Drawable drawable = getResources().getDrawable(itemData.cityIconId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                cityTv.setCompoundDrawables(null, drawable, null, null);//只放上面
            }
        });
    }

    /**
     * Closes without calling setResult, so the caller receives RESULT_CANCELED and no city.
     */
    public void onFinishChoose(View view) {
        finish();
    }


    /**
     * One letter group; the array passed in is stored as is and indexed directly by grid position.
     */
    public class CityIndex {
        String[] cities;
        public String firstLetter;

        public CityIndex(String[] city, String firstLetter) {
            this.cities = city;
            this.firstLetter = firstLetter;
        }
    }

    /**
     * A hot-city cell: the name and the drawable resource shown above it.
     */
    public class City {
        String cityName;
        int cityIconId;

        public City(String cityName) {
            this.cityName = cityName;
        }

        public City(String cityName, int cityIconId) {
            this.cityName = cityName;
            this.cityIconId = cityIconId;
        }
    }
}
