/*
 * Lets the user choose a city and one of a fixed set of districts, and returns the district. The
 * city row opens ChooseCityActivity with request code 3, and its answer is shown in the city text.
 * Tapping a district stores it in mRegion; the "完成" text in the title bar returns it with
 * RESULT_OK.
 */
package net.gardelio.yulewa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.base.BaseTitleActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_choose_region)
public class ChooseRegionActivity extends BaseTitleActivity {

    @ViewInject(R.id.city_tv)
    TextView mCityTv;
    @ViewInject(R.id.cities_gv)
    GridView mCitiesGv;
    /**
     * Null until a district is tapped, so "完成" can return a null region.
     */
    private String mRegion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        initCitiesGv();
    }

    private void initTitleBar() {
        getTitleBar().setLeftTxt("返回");
        getTitleBar().setRightTxt("完成");
        getTitleBar().setRightTxtListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("chooseRegion", mRegion);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void initCitiesGv() {
        // The list is fixed; position indexes this array directly.
        final String[] cities = {"二七区", "中原区", "高新区", "郑东新区", "上街区", "金水区", "惠济区", "港区"};
        mCitiesGv.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_item, R.id.textview, cities));
        mCitiesGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mRegion = cities[position];
            }
        });
    }

    @Event(R.id.choose_city_ll)
    private void chooseCity(View view) {
        // Request code 3 is the one matched in onActivityResult.
        toActivityForResult(this, ChooseCityActivity.class, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the city text keeps its old value.
        if (RESULT_OK == resultCode) {
            if (3 == requestCode) {
                String city = data.getStringExtra("chooseCity");
                mCityTv.setText(city);
            }
        }
    }

}
