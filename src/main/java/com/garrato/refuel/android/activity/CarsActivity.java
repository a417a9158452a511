/*
 * Shows the user's saved cars and keeps the last server reply in shared preferences under
 * "getCar". onCreate draws the cached list unless it is exactly "[]", then asks the server again,
 * and onResume asks again each time the screen returns. getCars posts the token to GET_CARS_LIST,
 * stores the reply as the new cache, and redraws only when the reply differs from the cache it
 * replaces. Tapping a car opens the modify screen, and the back and add buttons open their
 * screens; all three close this one.
 */
package com.garrato.refuel.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.adapter.CarAdapter;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.Car;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;

import java.util.ArrayList;
import java.util.HashMap;

public class CarsActivity extends BaseActivity implements
        View.OnClickListener {

    public static String TAG = CarsActivity.class.getSimpleName();

    private ToastComon toastComon;

    private ImageView iv_back;
    private ListView mListView;
    /**
     * Cars currently drawn. rebindView rebuilds it together with a new adapter.
     */
    private ArrayList<Car> list;
    private CarAdapter mAdapter;
    private View mAdd;
    private View empty;
    private ArrayList<Car> listcar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.la_activity_cars);
        initView();

        String respon = (String) SharedPreferencesUtil.getData("getCar","");
        // listcar is the cached list, logged below.
        listcar = Car.parse(respon);
        Log.i("info","listcar==="+listcar);
        Log.i("info","respon==="+respon);
        Log.i("info","listcar.size()==="+listcar.size());
        // Only the exact text "[]" counts as an empty cache and is not drawn; any other cached
        // text is handed to rebindView.
        if(respon.equals("[]")){
            if (CheckNetWork.isNetwork(this)) {
                getCars();
            } else {
                toastComon.ToastShow(CarsActivity.this, Toast.LENGTH_LONG, "未连接网络");
            }
        }else{
            rebindView(respon);
        }

        if (CheckNetWork.isNetwork(this)) {
            getCars();
        } else {
            toastComon.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
        }
    }

    private void initView() {
        toastComon = ToastComon.createToastConfig();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        empty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.car_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen Car goes to the modify screen, whose back button reopens this list,
                // because this one is finished here.
                IntentBuilder.jumpToCarModifyActivity(CarsActivity.this, mAdapter.getItem(position));
                finish();
            }
        });
        mAdd = findViewById(R.id.add_car);
        mAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                IntentBuilder.jumpToMineActivity(this);
                finish();
                break;
            case R.id.add_car:
                IntentBuilder.jumpToAddCarActivity(this);
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Parses the reply, shows the empty view when there are no cars, and sets a fresh CarAdapter
     * on the list.
     */
    public void rebindView(String response) {
        list = Car.parse(response);
        if (list.size() == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
        mAdapter = new CarAdapter();
        mAdapter.setData(list);
        mListView.setAdapter(mAdapter);
        Log.i("info","list2.size()===----==="+list.size());
    }

    public void getCars() {
        showLoadingDialog();
        HashMap<String,String> hashMap = new HashMap<String, String>();
        hashMap.put("token",(String) SharedPreferencesUtil.getData("token",""));

        VseaStringRequest request = new VseaStringRequest(KakaApi.GET_CARS_LIST,new Response.Listener<String>() {
            private ArrayList<Car> cars;

            @Override
            public void onResponse(String response) {
                dissMissLoadingDialog();
                cars = Car.parse(response);
                Log.i("info","list2.size()==="+cars.size());
                // The cache is read before it is overwritten, so the comparison below is against
                // the previous reply and not the one just saved.
                String cached = (String) SharedPreferencesUtil.getData("getCar","");
                SharedPreferencesUtil.saveData("getCar",response);
                // The list is redrawn only when the reply differs from the cached one, which is the
                // list on screen. A reply equal to it leaves the drawn list as is.
                if(response==null||response.equals(cached)){

                }else{
                    Log.d("tangjie", "order detail ==" + response);
                    mListView.setAdapter(null);
                    Log.i("info","list2.size()==="+"list2.size()===");
                    rebindView(response);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dissMissLoadingDialog();
            }
        });
        request.setPostParams(hashMap);
        request.setTag(TAG);
        SingleVolley.getInstance(this).addToRequestQueue(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (CheckNetWork.isNetwork(this)) {
            getCars();
        } else {
            toastComon.ToastShow(CarsActivity.this, Toast.LENGTH_LONG, "未连接网络");
        }

    }
}
