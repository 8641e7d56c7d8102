/*
 * Lets the user submit a written complaint about one course. The course id arrives as the
 * "courseId" extra, and the header's back button closes the screen. The OK button posts the id and
 * the entered text to the complaint endpoint. A "200" result code shows a success toast and closes
 * the screen; any other code shows the server's message and leaves the screen open.
 */
package com.galbebex.mobile.activity.course;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

public class CourseAppealActivity extends BaseActivity{

    @ViewInject(R.id.header)
    private HeaderOnlyBackButtonView header;
    @ViewInject(R.id.btnOk)
    private Button btnOk;
    @ViewInject(R.id.etWords)
    private EditText etWords;
    private String courseId;
    public static float rating;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_course_appeal);
        ViewUtils.inject(this);
        // Null when the caller gave no "courseId" extra; it is then sent as is.
        courseId=getIntent().getStringExtra("courseId");
    }

    @Override
    public void init() {
        // The header supplies its title view and back button through this callback.
        header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText("申诉");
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
    }

    @Override
    public void operation() {

    }

    private void render(String jsonData){
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @OnClick({R.id.btnOk})
    public void onClick(View v){
        if(v.getId()==R.id.btnOk){
            Map paramsMap=new HashMap();
            paramsMap.put("courseId",courseId);
            // String concatenation turns the Editable into text, so an empty field is sent as an
            // empty remark.
            paramsMap.put("remark",""+etWords.getText());
            xUtil.sendRequestByPost(CourseAppealActivity.this, XUtil.setMethod("/courseUpdate.action?action=complain"), paramsMap, new XUtil.PostCallbackIA() {
                @Override
                public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                    Gson gson=new Gson();
                    ResultModel resultModel=gson.fromJson((String) responseInfo.result,ResultModel.class);
                    // The result code is compared as the string "200", not as a number.
                    if(resultModel.getCode().equals("200")){
                        baseUtil.makeText(CourseAppealActivity.this,"提交成功");
                        finish();
                    }else{
                        // The screen stays open so the user can change the text and submit again.
                        baseUtil.makeText(CourseAppealActivity.this,resultModel.getContent());
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // On a network failure the generic network error is shown and msg goes to the
                    // info log; the screen stays open.
                    baseUtil.makeText(CourseAppealActivity.this, Constant.NETWORK_ERROR);
                    baseUtil.infoLog(msg);
                }
            });

        }
    }
}
