/*
 * Shows one product received as a JSON string extra: a photo slider, title, description, a price
 * that follows the chosen type radio button, and an HTML page loaded into a WebView. onCreate
 * parses the product, wires the sign-up button and the type group, picks a default product id,
 * then calls updateView. mProductId is the shared state: it starts as the C1 id if nonzero, else
 * the C2 id, is replaced whenever a radio button is checked, and is what the sign-up button hands
 * to ProductSignUpActivity. A logged-out user is sent to login first, and onActivityResult
 * reapplies the type-1 button lock after a successful login.
 */
package com.calvidor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.model.Product;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.ui.widget.SliderImageView;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductDetailActivity extends BaseActivity {

    public static final String TAG = ProductDetailActivity.class.getSimpleName();
    /**
     * Sent to the login screen as the value of the extra_product_signup extra; it is separate from
     * the request code Constants.REQUEST_PRODUCT_SIGNUP.
     */
    public static final int PRODUCT_SIGNUP = 222;
    @ViewById(R.id.slider)
    private SliderLayout mSliderLayout;
    @ViewById(R.id.banner_cover)
    private ImageView mBannerCover;
    @ViewById(R.id.product_title)
    private TextView mProductTitle;
    @ViewById(R.id.product_describe)
    private TextView mProductDescribe;
    @ViewById(R.id.type_group)
    private RadioGroup mTypeGroup;
    @ViewById(R.id.type_auto)
    private RadioButton mTypeAuto;
    @ViewById(R.id.type_manual)
    private RadioButton mTypeManual;
    @ViewById(R.id.product_price)
    private TextView mProductPrice;
    @ViewById(R.id.sign_up_now)
    private Button mSignUpNow;
    @ViewById(R.id.website)
    private WebView mWebsite;

    private Product mProduct;
    /**
     * Zero means no sub-product id is available; a sign-up click then shows a toast instead of
     * opening the sign-up screen.
     */
    private int mProductId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // The extra holds the JSON that ProductListActivity builds with toJSONString.
        mProduct = Product.parseObject(getIntent().getStringExtra("extra_product"));
        mSignUpNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.getCurrentUser() != null) {
                    if (mProductId != 0) {
                        // The product's city is saved in AppConfig before the sign-up screen
                        // opens.
                        AppConfig.setProductCity(mProduct.getCity());
                        ActivityUtils.startActivity(ProductDetailActivity.this, ProductSignUpActivity.class, new HashMap<String, Object>() {{
                            put("extra_product_id", mProductId);
                        }});
                    } else {
                        Toaster.showShort(ProductDetailActivity.this, "该产品不存在哦，请联系乐乐咨询详情~");
                    }
                } else {
                    // A logged-out user is sent to login with request code REQUEST_PRODUCT_SIGNUP.
                    // onActivityResult checks that same code.
                    ActivityUtils.startActivity(ProductDetailActivity.this, LoginActivity.class, new HashMap<String, Object>() {{
                        put("extra_product_signup", PRODUCT_SIGNUP);
                    }}, Constants.REQUEST_PRODUCT_SIGNUP);
                }
            }
        });
        // type_auto maps to the C2 sub-product and type_manual to C1; for example, checking manual
        // sets mProductId to the C1 id and shows the C1 price with the 元 suffix.
        mTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.type_auto) {
                    mProductId = mProduct.getC2_product_id();
                    mProductPrice.setText(String.format("%s元", mProduct.getC2_product().getPrice_rmb()));
                } else if (checkedId == R.id.type_manual) {
                    mProductId = mProduct.getC1_product_id();
                    mProductPrice.setText(String.format("%s元", mProduct.getC1_product().getPrice_rmb()));
                }
            }
        });

        // Default selection before any radio is checked: C1 when its id is nonzero, otherwise C2,
        // whose id may itself be zero.
        if (mProduct.getC1_product_id() != 0) {
            mProductId = mProduct.getC1_product_id();
        } else {
            mProductId = mProduct.getC2_product_id();
        }

        updateView(mProduct);
    }

    @Override
    public void onStop() {
        // Cycling stops in onStop and restarts in onResume when there are several photos.
        mSliderLayout.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only two or more photos cycle, as in updateView.
        if (mProduct.getPhotos().size() > 1) mSliderLayout.startAutoCycle();
    }

    /**
     * Fills every view from the product: hides type options with no sub-product, builds the
     * slider, starts the WebView load, locks the button for type-1 users and sets title,
     * description and price.
     */
    private void updateView(Product product) {
        if (product != null) {

            // A missing C1 or C2 sub-product hides its radio button, so the user can only pick a
            // type that exists.
            if (product.getC1_product() == null) {
                mTypeManual.setVisibility(View.GONE);
            }

            if (product.getC2_product() == null) {
                mTypeAuto.setVisibility(View.GONE);
            }

            ArrayList<String> urlList = product.getPhotos();
            if (!urlList.isEmpty()) {
                for (String url : urlList) {
                    SliderImageView sliderImageView = new SliderImageView(this);
                    sliderImageView.setImageUrl(url);
                    mSliderLayout.addSlider(sliderImageView);
                }
                mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
                // The cover stays over the slider for 300 ms after the slides are added, then is
                // hidden; with no photos it stays visible instead.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBannerCover.setVisibility(View.GONE);
                    }
                }, 300);
                // Only two or more photos get the bottom indicator and a 3000 ms auto cycle; a
                // single photo hides the indicator and stops cycling.
                if (urlList.size() > 1) {
                    mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    mSliderLayout.setDuration(3000);
                    mSliderLayout.startAutoCycle();
                } else {
                    mSliderLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                    mSliderLayout.stopAutoCycle();
                }
            } else {
                mBannerCover.setVisibility(View.VISIBLE);
            }

            // Overview mode with a wide viewport scales the page to the view width, and
            // SINGLE_COLUMN lays it out in one column.
            mWebsite.getSettings().setLoadWithOverviewMode(true);
            mWebsite.getSettings().setUseWideViewPort(true);
            mWebsite.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // The dialog shown here is closed by mWebChromeClient once loading reaches 100
            // percent.
            showProgressDialog("正在加载...");
            mWebsite.setWebChromeClient(mWebChromeClient);
            // The load is posted to the main looper so it runs after onCreate returns; for product
            // id 42 the URL is the site base URL followed by /api/v3/products/42/html.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mWebsite.loadUrl(String.format(AppConfig.getSiteBaseUrl() + "/api/v3/products/%d/html", mProduct.getId()));
                }
            });
        }

        // Type-1 users see the button disabled with the tip text; onActivityResult applies the
        // same rule after login.
        if (User.getCurrentUser() != null && User.getCurrentUser().getType() == 1) {
            mSignUpNow.setEnabled(false);
            mSignUpNow.setText(getString(R.string.product_signup_tips));
        }

        mProductTitle.setText(product.getTitle());
        mProductDescribe.setText(product.getDescription());

        // The price is set here only if a radio button is already checked and its sub-product
        // exists; otherwise it stays unset until the change listener fires.
        if (mTypeManual.isChecked() && mProduct.getC1_product() != null) {
            mProductPrice.setText(String.format("%s元", product.getC1_product().getPrice_rmb()));
        } else if (mTypeAuto.isChecked() && mProduct.getC2_product() != null) {
            mProductPrice.setText(String.format("%s元", product.getC2_product().getPrice_rmb()));
        }

    }

    /**
     * Closes the progress dialog opened in updateView.
     */
    public WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Each report of 100 schedules its own dismissal, delayed by 500 ms.
            if (newProgress == 100) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                }, 500);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result counts only for the REQUEST_PRODUCT_SIGNUP login request, and only when login
        // succeeded.
        if (requestCode == Constants.REQUEST_PRODUCT_SIGNUP && resultCode == RESULT_OK) {
            if (User.getCurrentUser() != null && User.getCurrentUser().getType() == 1) {
                mSignUpNow.setEnabled(false);
                mSignUpNow.setText(getString(R.string.product_signup_tips));
            }
        }
    }
}
