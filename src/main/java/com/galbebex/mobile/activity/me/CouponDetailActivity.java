/*
 * Fetches one coupon by the id in the launching intent's extras and fills the detail screen from
 * the reply. init sets up the header and helpers and calls renderView. Its success callback picks
 * background, unit label and text colour from the coupon's type name, then switches them to grey
 * when the coupon is used or expired, using getGrayBitmap. onDestroy nulls the injected views and
 * helpers, and both callbacks test a nulled field first, so a reply that arrives after the screen
 * is destroyed changes nothing. onResume and onPause report to MobclickAgent analytics.
 */
package com.galbebex.mobile.activity.me;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.R;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.BaseUtil;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

public class CouponDetailActivity extends FragmentActivity {
    @ViewInject(R.id.btnBack)
    private LinearLayout btnBack;
    @ViewInject(R.id.header)
    private HeaderOnlyBackButtonView header;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_sign_money)
    private TextView tv_sign_money;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_sign_unit)
    private TextView tv_sign_unit;
    @ViewInject(R.id.tv_condition)
    private TextView tv_condition;
    @ViewInject(R.id.tv_type)
    private TextView tv_type;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.iv_datestaus)
    private ImageView iv_datestaus;
    @ViewInject(R.id.tv_detail_type)
    private TextView tv_detail_type;
    @ViewInject(R.id.tv_coupon_id)
    private TextView tv_coupon_id;
    @ViewInject(R.id.tv_rule)
    private TextView tv_rule;
    /**
     * Holds the intent extras read in init; its "id" string is the only request parameter sent in
     * renderView.
     */
    private Bundle bundle;
    private BaseUtil baseUtil;
    private XUtil xUtil;
    /**
     * The server's couponTypeName is compared against these names, and the index that matches
     * decides the branch taken in renderView.
     */
    private String[] couponTypeName = {"代金券", "体验券", "赠饮券", "VIP教室使用券", "自习室使用券"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        ViewUtils.inject(this);
        // Runs after inject so the header and every view the reply touches already exist.
        init();
    }

    private void init() {
        bundle = getIntent().getExtras();
        header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText(ResourceUtil.getStringByID(CouponDetailActivity.this, R.string.coupon_detail));
            }

            @Override
            public void goBack(LinearLayout btnBack) {
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
        // Both helpers must exist before renderView, because the request and its callbacks use
        // them.
        baseUtil = new BaseUtil();
        xUtil = new XUtil();
        renderView();
    }

    private void renderView() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("id", bundle.getString("id"));
        xUtil.sendRequestByPost(this, XUtil.setMethod("/coupon.action?action=info"), paramsMap,
                new XUtil.PostCallbackIA() {
                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                        if (iv_back == null) { // the screen is gone: drop the late answer
                            return;
                        }
                        String jsonData = (String) responseInfo.result;
                        //解析json,
                        Gson gson = new Gson();
                        ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                        if (resultModel.getCode().equals("200")) {
                            StringMap datas = (StringMap) resultModel.getDatas();
                            // color stays 0 when the type name matches none of the five names. As
                            // an ARGB value, 0 is fully transparent, and the background and sign
                            // views then keep their layout state.
                            int color = 0;
                            //券名称
                            String couponTypeName = (String) datas.get("couponTypeName");

                            //券背景,签,后缀
                            if (couponTypeName.equals(CouponDetailActivity.this.couponTypeName[0])) {
                                // The first type shows the ¥ sign before the amount. The other
                                // four hide it and show a unit after it instead (minutes, bottles,
                                // hours, days), each with its own colour. Every type except the
                                // second also gets its own background.
                                color = 0xFF7EC6EB;
                                iv_back.setImageResource(R.drawable.coupon_detail_money);
                                tv_sign_money.setVisibility(View.VISIBLE);
                                tv_sign_money.setText("¥");
                                tv_sign_unit.setVisibility(View.INVISIBLE);
                            } else if (couponTypeName.equals(CouponDetailActivity.this.couponTypeName[1])) {
                                color = 0xFFD0E85C;
                                iv_back.setImageResource(R.drawable.coupon_detail_money);
                                tv_sign_money.setVisibility(View.INVISIBLE);
                                tv_sign_unit.setVisibility(View.VISIBLE);
                                tv_sign_unit.setText("分钟");
                            } else if (couponTypeName.equals(CouponDetailActivity.this.couponTypeName[2])) {
                                color = 0xFFD0E85C;
                                iv_back.setImageResource(R.drawable.coupon_detail_gift);
                                tv_sign_money.setVisibility(View.INVISIBLE);
                                tv_sign_unit.setVisibility(View.VISIBLE);
                                tv_sign_unit.setText("瓶");
                            } else if (couponTypeName.equals(CouponDetailActivity.this.couponTypeName[3])) {
                                color = 0xFFFDDD4C;
                                iv_back.setImageResource(R.drawable.coupon_detail_vip);
                                tv_sign_money.setVisibility(View.INVISIBLE);
                                tv_sign_unit.setVisibility(View.VISIBLE);
                                tv_sign_unit.setText("小时");
                            } else if (couponTypeName.equals(CouponDetailActivity.this.couponTypeName[4])) {
                                color = 0xFFFC8DAD;
                                iv_back.setImageResource(R.drawable.coupon_detail_room);
                                tv_sign_money.setVisibility(View.INVISIBLE);
                                tv_sign_unit.setVisibility(View.VISIBLE);
                                tv_sign_unit.setText("天");
                            }

                            //券头
                            int dateStatus = Integer.valueOf((String) datas.get("dateStatus"));
                            // status arrives as a Double because Gson reads untyped JSON numbers
                            // as Double. dateStatus is a numeric string parsed with
                            // Integer.valueOf, which throws NumberFormatException if the string is
                            // not a number.
                            int status = ((Double) datas.get("status")).intValue();
                            // status 0 defers to dateStatus; status 1 marks the coupon used; any
                            // other status keeps the type's colour and background. dateStatus
                            // values outside 0 to 2 leave iv_datestaus as the layout set it.
                            if (0 == status) {
                                switch (dateStatus) {
                                    case 0://正常
                                        iv_datestaus.setVisibility(View.INVISIBLE);
                                        break;
                                    case 1://即将过期
                                        iv_datestaus.setVisibility(View.VISIBLE);
                                        iv_datestaus.setImageResource(R.drawable.date_expiring);
                                        break;
                                    case 2://已过期
                                        // Expired and used coupons get grey text and a grey copy
                                        // of the background. getGrayBitmap must run after the type
                                        // branch so it greys the image that branch just set.
                                        color = 0xFFB6B6B6;
                                        iv_back.setImageBitmap(getGrayBitmap());
                                        iv_datestaus.setVisibility(View.VISIBLE);
                                        iv_datestaus.setImageResource(R.drawable.date_expired);
                                        break;
                                }
                            } else if (1 == status) {
                                color = 0xFFB6B6B6;
                                iv_back.setImageBitmap(getGrayBitmap());
                                iv_datestaus.setVisibility(View.VISIBLE);
                                iv_datestaus.setImageResource(R.drawable.date_used);
                            }

                            // The amount is shown as the raw money string. The rule line joins
                            // title and content with a comma, so title "A" and content "B" give
                            // "使用规则：A,B".
                            tv_price.setText((String) datas.get("money"));
                            tv_condition.setText((String) datas.get("title"));
                            tv_type.setText(couponTypeName);
                            tv_date.setText((String) datas.get("date"));
                            // One colour goes to the sign, unit, price and condition text, so the
                            // grey overrides above recolour all four together.
                            tv_sign_money.setTextColor(color);
                            tv_sign_unit.setTextColor(color);
                            tv_price.setTextColor(color);
                            tv_condition.setTextColor(color);
                            tv_detail_type.setText("类型：" + couponTypeName);
                            tv_coupon_id.setText("券号：" + datas.get("sendNumber"));
                            tv_rule.setText("使用规则：" + datas.get("title") + "," + datas.get("content"));
                        } else {
                            // A code other than "200" shows the server's content text, and every
                            // view keeps its layout state.
                            baseUtil.makeText(CouponDetailActivity.this, resultModel.getContent());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (baseUtil == null) { // the screen is gone: drop the late answer
                            return;
                        }
                        baseUtil.makeText(CouponDetailActivity.this, Constant.NETWORK_ERROR);
                    }
                });

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The loading dialog is dismissed first, because once xUtil is nulled it can no longer be
        // reached.
        xUtil.dimissLoadingDialog();
        // Nulling these fields is what lets the pending request callbacks spot a destroyed screen
        // through iv_back and baseUtil.
        btnBack = null;
        header = null;
        iv_back = null;
        tv_sign_money = null;
        tv_price = null;
        tv_sign_unit = null;
        tv_condition = null;
        tv_type = null;
        tv_date = null;
        iv_datestaus = null;
        tv_detail_type = null;
        tv_coupon_id = null;
        tv_rule = null;
        bundle = null;
        baseUtil = null;
        xUtil = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics needs onResume and onPause reported in pairs for each activity to
        // measure time on the page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @OnClick({R.id.btnBack})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    /**
     * 券不可用时,券背景变灰
     */
    public Bitmap getGrayBitmap() {
        // The grey copy is made from the background the coupon type set, or from the money
        // background when the type set none.
        Bitmap mBitmap = iv_back.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv_back.getDrawable()).getBitmap()
                : BitmapFactory.decodeResource(this.getResources(), R.drawable.coupon_detail_money);
        // The result is a new ARGB_8888 bitmap of the source's size; the source bitmap itself is
        // left unchanged, and the filtered paint draws it once at the top-left corner.
        Bitmap mGrayBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mGrayBitmap); //新建画布
        Paint mPaint = new Paint(); //新建画笔
        ColorMatrix mColorMatrix = new ColorMatrix();//颜色矩阵
        mColorMatrix.setSaturation(0);//0代表黑白灰白图，1代表原图
        ColorMatrixColorFilter mColorFilter = new ColorMatrixColorFilter(mColorMatrix);
        mPaint.setColorFilter(mColorFilter);//为画笔指定颜色矩阵
        mCanvas.drawBitmap(mBitmap, 0, 0, mPaint);
        return mGrayBitmap;
    }

}
