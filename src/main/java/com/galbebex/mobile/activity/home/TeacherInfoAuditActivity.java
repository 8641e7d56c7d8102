/*
 * Shows a teacher's submitted application and its review stage. init parses the JSON string passed
 * in the "data" extra into a ResultModel, fills the text views from the datas map and sets the
 * CircleProgress step from "status". click handles Back and a dialog that offers to dial customer
 * service.
 */
package com.galbebex.mobile.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.view.AlertDialog;
import com.galbebex.mobile.view.CircleProgress;

/***
 * 老师( 资料录入）进入页面
 */
public class TeacherInfoAuditActivity extends BaseActivity {

    @ViewInject(R.id.tvTeacherName)
    private TextView tvTeacherName;
    @ViewInject(R.id.tvMobile)
    private TextView tvMobile;
    @ViewInject(R.id.tvCity)
    private TextView tvCity;
    @ViewInject(R.id.tvSubject)
    private TextView tvSubject;
    @ViewInject(R.id.tvGrade)
    private TextView tvGrade;
    @ViewInject(R.id.tvRecommendPerson)
    private TextView tvRecommendPerson;
    @ViewInject(R.id.btnCall)
    private TextView btnCall;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_teacher_info_audit_status);
        ViewUtils.inject(this);
    }

    @Override
    public void init() {
        // The data comes only from the starting intent; this screen makes no request of its own.
        String jsonData = getIntent().getStringExtra("data");
        Gson gson = new Gson();
        ResultModel resultModel;
        try {
            resultModel = gson.fromJson(jsonData, ResultModel.class);
            // Any code other than "200" shows the model's content as a toast and leaves the views
            // as the layout set them.
            if (resultModel.getCode().equals("200")) {
                // datas is cast to StringMap and each field to String, so a field of another JSON
                // type throws a ClassCastException, which ends in the catch below.
                StringMap datas = (StringMap) resultModel.getDatas();
                String realName = (String) datas.get("realName");
                String mobile = (String) datas.get("mobile");
                String city = (String) datas.get("city");
                String subject = (String) datas.get("subject");
                String year = (String) datas.get("year");
                String recommend = (String) datas.get("recommend");
                String status = (String) datas.get("status");
                tvTeacherName.setText(realName);
                tvMobile.setText(mobile);
                tvCity.setText(city);
                tvSubject.setText(subject);
                tvGrade.setText(year);
                tvRecommendPerson.setText(recommend);
                CircleProgress  circleProgress = ((CircleProgress)findViewById(R.id.circleProgress));
                // status must be a string holding an integer, e.g. "2" gives step 2. The text
                // views are already filled at this point, so a non-numeric status leaves them
                // shown but skips the progress update and shows the parse-error toast instead;
                // invalidate redraws the circle with the new step.
                circleProgress.setStep(Integer.parseInt(status));
                circleProgress.invalidate();

            } else {
                baseUtil.makeText(this, resultModel.getContent());
            }
        } catch (Exception e) {
            // Any exception thrown while parsing or binding ends here with a single generic toast.
            baseUtil.makeText(this, Constant.RESOVE_DATA_ERROR);
        }
    }

    @Override
    public void operation() {
    }

    @OnClick(value = {R.id.btnBack,R.id.btnCall})
    public void click(View v){
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnCall:
                // The dialog has "返回" as the cancel button and "拨打" as the only other button, and
                // it does not close when tapped outside.
                AlertDialog alertDialog = AlertDialog.createBuilder(this,getSupportFragmentManager())
                                .setDialogTitle(ResourceUtil.getStringByID(this, R.string.contact_custom_service))
                                .setDialogContent(ResourceUtil.getStringByID(this, R.string.call_alert_msg))
                                .setCancelButtonTitle("返回")
                                .setOtherButtonTitles("拨打").setCancelableOnTouchOutside(false).show();
                // The listener is attached after show(); dismissing or cancelling the dialog does
                // nothing more.
                alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
                    @Override
                    public void onDismiss(AlertDialog inputDialog, boolean isCancel) {
                    }

                    // With one other button, index is not checked. ACTION_DIAL opens the dialer
                    // with the custom_service_phone number filled in and leaves placing the call
                    // to the user.
                    @Override
                    public void onOtherButtonClick(AlertDialog inputDialog, int index) {
                        // 联系客服
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:"
                                        + ResourceUtil.getStringByID(TeacherInfoAuditActivity.this, R.string.custom_service_phone)));
                        startActivity(intent);
                    }
                });
                break;
        }
    }

}
