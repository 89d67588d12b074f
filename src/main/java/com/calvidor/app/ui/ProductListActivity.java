/*
 * Lists products for one city on top of the ListActivity base: loadInBackground fetches them with
 * ProductLogic.productList(cityNum), onLoadComplete replaces the list contents, and a click opens
 * ProductDetailActivity with the product as JSON. cityNum starts from City.getCurrentCity() and
 * changes when a logged-in type-0 user picks a city from the dropdown popup, which triggers
 * onRefresh. The mCity checkbox opens and closes that popup; for other users and logged-out users
 * it is hidden and mDropdownPopupWindow stays null, which dismissDropdownMenu guards against.
 */
package com.calvidor.app.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;

import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.logic.ProductLogic;
import com.calvidor.app.model.City;
import com.calvidor.app.model.CityPart;
import com.calvidor.app.model.Product;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.ListActivity;
import com.calvidor.app.ui.base.PullToRefreshMode;
import com.calvidor.app.ui.vh.ProductViewHolder;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.DensityUtil;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductListActivity extends ListActivity<ProductViewHolder, Product, Void, Result<ArrayList<Product>>> {
    public static final String TAG = ProductListActivity.class.getSimpleName();
    @ViewById(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewById(R.id.city)
    private CheckBox mCity;
    @ViewById(R.id.popup_bg)
    private View mPopupBg;
    private FlowLayout mFlowLayout;
    /**
     * Created only for logged-in type-0 users; null otherwise.
     */
    private PopupWindow mDropdownPopupWindow;

    /**
     * City number sent with each list request; it must be set before any onRefresh call.
     */
    private String cityNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        setSupportActionBar(mToolbar);
        if (User.getCurrentUser() != null) {
            if (User.getCurrentUser().getType() == 0) {
                getSupportActionBar().setTitle(null);
                // The popup must exist before updateMenu, which sets its content view.
                mDropdownPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                updateMenu();
                mCity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox's checked state mirrors whether the popup is open.
                        if (mCity.isChecked()) {
                            showDropdownMenu(mCity);
                        } else {
                            dismissDropdownMenu();
                        }
                    }
                });
            } else {
                mCity.setVisibility(View.GONE);
            }
        } else {
            mCity.setVisibility(View.GONE);
        }
        setMode(PullToRefreshMode.BOTH);
        // Set before the first onRefresh because loadInBackground reads it.
        cityNum = City.getCurrentCity().getNum();
        onRefresh();
    }

    /**
     * Builds one checkbox per city from the city-part JSON stored in AppConfig, each with 10 dp
     * right, top and bottom margins in a FlowLayout, and installs the result as the popup content.
     */
    private void updateMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_home_select_city_dropdown_menu, null);
        mFlowLayout = (FlowLayout) view.findViewById(R.id.flow_layout);

        CityPart cityPart = CityPart.parseObject(AppConfig.getCityPart());
        final ArrayList<City> cityList = cityPart.getCities();
        mFlowLayout.removeAllViews();
        for (int i = 0; i < cityList.size(); i++) {
            View tagView = LayoutInflater.from(this).inflate(R.layout.widget_home_select_city_unit, null);
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = DensityUtil.dip2px(this, 10);
            layoutParams.bottomMargin = DensityUtil.dip2px(this, 10);
            layoutParams.topMargin = DensityUtil.dip2px(this, 10);
            tagView.setLayoutParams(layoutParams);
            final City city = cityList.get(i);
            CheckBox cityBox = (CheckBox) tagView.findViewById(R.id.city_unit);
            cityBox.setText(city.getCity());
            cityBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a pick, the label and toast show the city, the popup closes, and cityNum
                    // is updated before onRefresh so the new request uses the chosen city.
                    mCity.setText(city.getCity());
                    Toaster.showShort(ProductListActivity.this, "您选择了" + city.getCity());
                    dismissDropdownMenu();
                    cityNum = city.getNum();
                    onRefresh();
                }
            });
            mFlowLayout.addView(tagView);
        }
        mDropdownPopupWindow.setContentView(view);
    }

    /**
     * Shows the popup below the given checkbox and reveals the dim background view behind it.
     */
    public void showDropdownMenu(final CheckBox checkBox) {
        mDropdownPopupWindow.setFocusable(true);
        mDropdownPopupWindow.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        mDropdownPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Any dismissal, including outside touches and back, hides the dim background and unchecks
        // the checkbox so it stays in step with the popup.
        mDropdownPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupBg.setVisibility(View.GONE);
                checkBox.setChecked(false);
            }
        });
        mDropdownPopupWindow.showAsDropDown(checkBox);
        mPopupBg.setVisibility(View.VISIBLE);
    }

    public void dismissDropdownMenu() {
        // Does nothing when the popup was never created or is already closed.
        if (mDropdownPopupWindow != null && mDropdownPopupWindow.isShowing()) {
            mDropdownPopupWindow.dismiss();
            mPopupBg.setVisibility(View.GONE);
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_product_list_item, parent, false);
        return new ProductViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        Product data = getItem(position);
        holder.bind(data);
    }

    @Override
    public Result<ArrayList<Product>> loadInBackground() throws Exception {
        Log.e(TAG, ">>>loadInBackground");
        return ProductLogic.productList(cityNum);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Product>> data) {
        Log.e(TAG, ">>>onLoadComplete");
        // A failed result keeps the previous items; the empty-city text is set whenever the list
        // ends up empty, and the refresh is completed even when data is null.
        if (data != null) {
            if (data.isSuccess()) {
                // Clear then addAll replaces the list with the returned page instead of appending
                // to it.
                getData().clear();
                getData().addAll(data.getData());
            }

            if (isEmpty()) {
                setEmptyText("当前城市暂未开通");
            }
        }
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Product data = getItem(position);
        if (data != null) {
            // The detail screen rebuilds the product from this JSON string.
            ActivityUtils.startActivity(this, ProductDetailActivity.class, new HashMap<String, Object>() {{
                put("extra_product", data.toJSONString());
            }});
        }
    }
}
