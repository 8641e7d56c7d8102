/*
 * Walks the user through booking a lesson: pick an order, then a place for that order's tutor,
 * then a time at that place, then submit. Each pick opens another screen with
 * startActivityForResult. onActivityResult stores the result and shows it in tv1, tv2 or tv3, by
 * request code 0, 1 or 2. Each step checks the one before: a place needs an order, a time needs a
 * place, and submitting needs a start time. Choosing a new order clears the place and time. A
 * successful booking returns to MainActivity on its class page.
 */
package com.galbebex.mobile.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.MainActivity;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.Address;
import com.galbebex.mobile.substance.Order;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 课程选择
 *
 */
public class CourseChoiceActivity extends BaseActivity {

    @ViewInject(R.id.tv1)
    private TextView tv1;
    @ViewInject(R.id.tv2)
    private TextView tv2;
    @ViewInject(R.id.tv3)
    private TextView tv3;
    @ViewInject(R.id.btnBack)
    private LinearLayout btnBack;
    @ViewInject(R.id.header)
    private HeaderOnlyBackButtonView header;
    @ViewInject(R.id.rlRecharge)
    private RelativeLayout rlRecharge;
    @ViewInject(R.id.rlToCash)
    private RelativeLayout rlToCash;
    @ViewInject(R.id.rlTradeDetail)
    private RelativeLayout rlTradeDetail;
    /**
     * The current picks. order comes from the "order" extra or request 0, address from request 1,
     * and the five strings from request 2.
     */
    private Order order;
    private Address address;
    private String startTime;
    private String endTime;
    private String showWords;
    private String timeLong;
    private String dayLong;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_course_choice);
        ViewUtils.inject(this);

    }

    @Override
    public void init() {
        header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText(ResourceUtil.getStringByID(CourseChoiceActivity.this, R.string.course_choice));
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
        // The caller may pre-fill the order; without it tv1 stays blank until request 0 returns.
        order= (Order) getIntent().getSerializableExtra("order");
        if(order!=null){
            tv1.setText(""+order.getOrderName());
        }
    }

    @Override
    public void operation() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the earlier picks as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    order = (Order) data.getSerializableExtra("order");
                    tv1.setText("" + order.getOrderName());
                    // The place and time were chosen for the previous course's tutor, so they are
                    // chosen again for this one.
                    address = null;
                    startTime = null;
                    tv2.setText("");
                    tv3.setText("");
                    break;
                case 1:
                    address = (Address) data.getSerializableExtra("address");
                    tv2.setText(""+address.getAddressName());
                    break;
                case 2:
                    // Only startTime is checked before submitting, so it is the field that gates
                    // the booking.
                    startTime=data.getStringExtra("startTime");
                    endTime=data.getStringExtra("endTime");
                    showWords=data.getStringExtra("showWords");
                    timeLong=data.getStringExtra("timeLong");
                    dayLong=data.getStringExtra("dayLong");
                    tv3.setText(showWords);
                    break;
            }
        }
    }

    @OnClick({R.id.btnBack, R.id.rlRecharge, R.id.rlToCash, R.id.rlTradeDetail, R.id.btCreate, 2131165330})
    public void click(View v) {
        // One Intent variable is declared in the first case and reused by the later ones.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.rlRecharge:   //选择课程
                Intent intent = new Intent(this, FilterCourseActivity5.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.rlToCash:     //选择上课地点
                // Without an order the tap does nothing, because the place picker needs the tutor
                // id.
                if(order!=null){
                    intent = new Intent(this, FilterCourseActivity4.class);
                    intent.putExtra("tutorId",order.getTutorId());
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.rlTradeDetail:
                if(address!=null){

                    // address is set only by the result of request 1, and that request is started
                    // only when order was present.
                    intent = new Intent(this, GetCourseTimeActivity.class);
                    intent.putExtra("tutorId",order.getTutorId());
                    // surplusTime and schoolId let the time picker work from the remaining time
                    // and the chosen place.
                    intent.putExtra("surplusTime",order.getSurplusTime());
                    intent.putExtra("schoolId",address.getAddressId());
                    startActivityForResult(intent, 2);
                }else{
                    baseUtil.makeText(this, "需要选择上课地点后才能选择上课时间");
                }
                break;
            case R.id.btCreate://提交
                // startTime is cleared whenever the order changes, so a time picked for another
                // order can't be submitted.
                if(startTime!=null){

                    Map paramsMap=new HashMap();

                    // 获取当前的日期
                    Calendar cal = Calendar.getInstance();
                    // 设置为当前系统时间
                    cal.setTime(new Date());
                    //设置为需要获取的星期数据 1-7（周日-周六）
                    cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);//设置为本周一
                    cal.getTime();
                    paramsMap.put("startTime",startTime);
                    paramsMap.put("endTime",endTime);
                    paramsMap.put("oid",order.getOrderID());
                    paramsMap.put("timeLong",timeLong);
                    paramsMap.put("schoolId",address.getAddressId());
                    // The day count is parsed as a double and truncated: "3.0" becomes 3 and "2.5"
                    // becomes 2.
                    paramsMap.put("dayLong",""+(int)Double.parseDouble(dayLong));
                    xUtil.sendRequestByPost(CourseChoiceActivity.this, XUtil.setMethod("/course.action?action=all"), paramsMap, new XUtil.PostCallbackIA() {
                        @Override
                        public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                            Gson gson = new Gson();
                            ResultModel resultModel=gson.fromJson((String)responseInfo.result,ResultModel.class);
                            if(resultModel.getCode().equals("200")){
                                baseUtil.makeText(CourseChoiceActivity.this,"约课成功");
                                Intent returnIntent = new Intent(CourseChoiceActivity.this,MainActivity.class);
                                // CLEAR_TOP with NEW_TASK brings MainActivity to the front and
                                // clears the screens above it; the extra selects its class page.
                                returnIntent.putExtra("fragmentIndex", Constant.PAGE_CLASS);
                                returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(returnIntent);
                            }else{
                                baseUtil.makeText(CourseChoiceActivity.this,resultModel.getContent());
                            }
                            // The screen closes after any server answer, including an error code.
                            // Only a network failure keeps it open.
                            finish();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            baseUtil.makeText(CourseChoiceActivity.this, Constant.NETWORK_ERROR);
                            baseUtil.infoLog(msg);
                        }
                    });
                }else{
                    // Shown when no time was picked, including right after a new order has cleared
                    // the old one.
                    baseUtil.makeText(CourseChoiceActivity.this,"请先选择上课时间");
                }
        }
    }
}
