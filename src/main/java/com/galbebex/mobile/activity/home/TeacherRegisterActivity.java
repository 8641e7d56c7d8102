/*
 * Builds a teacher sign-up form and submits it. The form has teaching years 1 to 60, subjects read
 * from a JSON map cached in shared preferences, three fixed grade levels, and cities fetched from
 * the server. Each spinner's selection listener copies the chosen id and name into the sel*
 * fields. The submit click checks those fields and the typed text, posts them, and on success
 * opens TeacherInfoAuditActivity with a JSON-encoded ResultModel built from the entered values
 * before finishing. The city fields stay null until the city request succeeds and a city is
 * selected, so a submit made before that reports blank fields.
 */
package com.galbebex.mobile.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.adapter.MySpinnerAdapter;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeacherRegisterActivity extends BaseActivity {
    @ViewInject(R.id.spTeachAge)
    private Spinner spTeachAge;

    @ViewInject(R.id.spSubject)
    private Spinner spSubject;

    @ViewInject(R.id.spCity)
    private Spinner spCity;

    @ViewInject(R.id.spGrade)
    private Spinner spGrade;

    @ViewInject(R.id.etTeacherName)
    private EditText etTeacherName;

    @ViewInject(R.id.etTeacherMobile)
    private EditText etTeacherMobile;

    @ViewInject(R.id.etRecommend)
    private EditText etRecommend;


    private MySpinnerAdapter teachAgeAdapter = null;
    private MySpinnerAdapter subjectAdapter = null;
    /**
     * Fixed grade entries, each a map with "name" for display and "value" for the id sent to the
     * server.
     */
    private List<StringMap> gradeList = null;
    private MySpinnerAdapter gradeAdapter = null;
    /**
     * City entries from the server, each with "title" for display and "code" for the id sent to
     * the server.
     */
    private List<StringMap> cityList = null;
    private MySpinnerAdapter cityAdapter = null;

    /**
     * Current spinner choices, written only by the selection listeners and read at submit; the
     * names go to the audit screen and the ids go to the server.
     */
    private String selTeachAge = null;
    private String selSubjectId = null;
    private String selGradeId = null;
    private String selCityCode = null;
    private String selSubjectName = null;
    private String selGradeName = null;
    private String selCityName = null;

    private Gson gson = new Gson();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_teacher_register);
        ViewUtils.inject(this);
    }

    @Override
    public void init() {
        // Index i - 1 holds the text of i, so spinner position 0 maps to "1" and position 59 maps
        // to "60".
        final String[] teachAgeArray = new String[60];
        for (int i = 1; i <= 60; i++) {
            teachAgeArray[i - 1] = String.valueOf(i);
        }
        ArrayAdapter<String> teachAgeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, teachAgeArray);
        teachAgeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTeachAge.setAdapter(teachAgeAdapter);
        spTeachAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its initial item once it is laid out, so this field normally
                // holds "1" even if the user never opens the list.
                selTeachAge = teachAgeArray[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The cached JSON is a map whose keys are subject names and whose values are maps carrying
        // the subject id under "value".
        String subjectJson = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION", "subjectAndGrade", null);
        final StringMap subjectMap = gson.fromJson(subjectJson, new StringMap().getClass());
        Set keySet = subjectMap.keySet();
        // The array is sized from the key set and filled in iteration order, so spinner position n
        // maps to the nth key.
        final String[] subjectArray = new String[keySet.size()];
        int index = 0;
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext()) {
            subjectArray[index] = (String) iterator.next();
            index++;
        }
        ArrayAdapter<String> subjectAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subjectArray);
        subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSubject.setAdapter(subjectAdapter);
        spSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selSubjectName = subjectArray[position];
                // The selected name is used as the key to look up its entry, whose "value" becomes
                // the subject id.
                StringMap tempMap = (StringMap) subjectMap.get(selSubjectName);
                selSubjectId = (String) tempMap.get("value");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Grade levels are built in code with ids "0", "1" and "2", in the order they appear in
        // the spinner.
        gradeList = new ArrayList<>();
        StringMap grade = new StringMap();
        grade.put("name", "小学");
        grade.put("value", "0");
        gradeList.add(grade);
        grade = new StringMap();
        grade.put("name", "初中");
        grade.put("value", "1");
        gradeList.add(grade);
        grade = new StringMap();
        grade.put("name", "高中");
        grade.put("value", "2");
        gradeList.add(grade);

        int i = 0;
        final String[] gradeArray = new String[gradeList.size()];
        for (int len = gradeList.size(); i < len; i++) {
            // Display names are copied in list order, so a spinner position is also a valid index
            // into gradeList.
            gradeArray[i] = (String) gradeList.get(i).get("name");
        }

        ArrayAdapter<String> gradeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, gradeArray);
        gradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGrade.setAdapter(gradeAdapter);
        spGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                StringMap tempMap = gradeList.get(position);
                selGradeId = (String) tempMap.get("value");
                selGradeName = (String) tempMap.get("name");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The city request sends no parameters, and the city spinner stays empty until it
        // succeeds.
        xUtil.sendRequestByPost(this, XUtil.setMethod("/city.action"), null, new XUtil.PostCallbackIA() {
            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                String result = (String) responseInfo.result;
                ResultModel resultModel = gson.fromJson(result, ResultModel.class);
                // For any code other than "200" nothing is shown, so selCityCode stays null and
                // submit keeps reporting blank fields.
                if (resultModel.getCode().equals("200")) {// 请求成功
                    cityList = (List<StringMap>) resultModel.getDatas();
                    // Titles fill the spinner in list order, so the selection listener can read
                    // the chosen entry back by position from cityList.
                    String[] cityArray = new String[cityList.size()];
                    for (int i = 0, len = cityList.size(); i < len; i++) {
                        cityArray[i] = (String) cityList.get(i).get("title");
                    }
                    ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(TeacherRegisterActivity.this, android.R.layout.simple_spinner_item, cityArray);
                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spCity.setAdapter(cityAdapter);
                    spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            StringMap tempMap = cityList.get(position);
                            selCityCode = (String) tempMap.get("code");
                            selCityName = (String) tempMap.get("title");
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                baseUtil.makeText(TeacherRegisterActivity.this, Constant.NETWORK_ERROR);
            }
        });

    }

    @Override
    public void operation() {

    }

    @OnClick({R.id.btnBack, R.id.btnSubmit})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSubmit:
                final String realName = etTeacherName.getText().toString().trim();
                final String mobile = etTeacherMobile.getText().toString().trim();
                final String recommend = etRecommend.getText().toString().trim();

                // All fields except the recommendation text are required; whitespace-only input
                // counts as empty because of the trim above.
                if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(selTeachAge) &&
                        !TextUtils.isEmpty(selSubjectId) && !TextUtils.isEmpty(selGradeId) && !TextUtils.isEmpty(selCityCode)) {
                    Map<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("realName", realName);
                    paramsMap.put("mobile", mobile);
                    paramsMap.put("teachAge", selTeachAge);
                    // The grade id is sent under the key "year", as the audit screen expects.
                    paramsMap.put("year", selGradeId);
                    paramsMap.put("subject", selSubjectId);
                    paramsMap.put("city", selCityCode);
                    paramsMap.put("recommend", recommend);
                    // This request posts to a full address rather than a path built with
                    // XUtil.setMethod, unlike the city request.
                    xUtil.sendRequestByPost(this, "https://m.tutoring.example/teacher/invite.action", paramsMap, new XUtil.PostCallbackIA() {

                        @Override
                        public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                            String jsonData = (String) responseInfo.result;
                            Gson gson = new Gson();
                            // Any exception while parsing or reading the answer, such as a null
                            // code or a missing "datas", shows the parse-error message instead of
                            // crashing.
                            try {
                                ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                                if (resultModel.getCode().equals("200")) {// 请求成功
                                    StringMap datas = (StringMap) resultModel.getDatas();
                                    // This map holds the display names rather than the ids, so the
                                    // audit screen can show what the user picked.
                                    StringMap map = new StringMap();
                                    map.put("realName", realName);
                                    map.put("mobile", mobile);
                                    map.put("city", selCityName);
                                    map.put("subject", selSubjectName);
                                    map.put("year", selGradeName);
                                    // The recommendation comes from the server's answer, not from
                                    // the typed text, and the status starts at "0".
                                    map.put("recommend", datas.get("recommend"));
                                    map.put("status", "0");
                                    // The map is wrapped with code "200" so the audit screen
                                    // receives the same shape as a successful server answer.
                                    ResultModel model = new ResultModel("", "200", "", map);
                                    Intent intent = new Intent(TeacherRegisterActivity.this, TeacherInfoAuditActivity.class);
                                    intent.putExtra("data", gson.toJson(model));
                                    startActivity(intent);
                                    // The form closes after the audit screen starts, so going back
                                    // does not return to the filled-in form.
                                    finish();
                                } else {
                                    baseUtil.makeText(TeacherRegisterActivity.this, resultModel.getContent());
                                }
                            } catch (Exception e) {
                                baseUtil.makeText(TeacherRegisterActivity.this, Constant.RESOVE_DATA_ERROR);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            baseUtil.makeText(TeacherRegisterActivity.this, Constant.NETWORK_ERROR);
                        }
                    });
                } else {
                    // The blank-field message is shown when any required field is empty, including
                    // a city that has not loaded yet.
                    baseUtil.makeText(this, Constant.FIELD_BLANK);
                }
                break;
        }
    }

}
