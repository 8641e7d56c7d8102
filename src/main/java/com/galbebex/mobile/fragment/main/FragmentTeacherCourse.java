/*
 * Shows a tutor's teaching addresses, per-grade lesson prices and weekly free time slots, parsed
 * from a JSON result string in the fragment arguments under "data". newInstance stores only the
 * position, so the caller must also put the "data" string into the arguments before init runs.
 * init reads from the view inflated in onCreateViewImpl, so that inflation must happen first. When
 * the result code is not "200", init only shows the result's content message.
 */
package com.galbebex.mobile.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseFragment;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.view.WeekTimeView;

import java.util.ArrayList;
import java.util.List;

public class FragmentTeacherCourse extends BaseFragment{
	private int position;
	
    private View view;
    private LinearLayout llCoursePrice;
    private WeekTimeView weekTimeView;
    private TextView tvAddress;
    
	public static FragmentTeacherCourse newInstance(int position)
    {
        FragmentTeacherCourse f = new FragmentTeacherCourse();
		Bundle b = new Bundle();
		b.putInt("position", position);
        f.setArguments(b);
		
        return f;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		
        position = getArguments().getInt("position");
    }
	
	@Override
    public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_teacher_course, container, false);
        
		return view;
	}
	
	@Override
	public void init()
	{	
		llCoursePrice = (LinearLayout)view.findViewById(R.id.llCoursePrice);
		weekTimeView = (WeekTimeView)view.findViewById(R.id.weekTimeView);
		tvAddress = (TextView)view.findViewById(R.id.tvAddress);
				
		String jsonData = getArguments().getString("data"); //准备数据
		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
		
		if(resultModel.getCode().equals("200")){
			// The untyped datas field comes back as nested StringMap objects and lists, so each
			// level of the tree is reached by casting.
			StringMap datas = (StringMap)resultModel.getDatas();
			StringMap tutorInfo = (StringMap)datas.get("TutorInfo");
			List<StringMap> addressList = (List<StringMap>)tutorInfo.get("address");
			List<StringMap> tutorPriceList = (List<StringMap>)tutorInfo.get("tutorPrice");
			
			//授课地址
			for(int i=0, len=addressList.size(); i<len; i++){
				StringMap map = addressList.get(i);
				
				// Each address becomes one line of the form "name:address" followed by a newline,
				// so the last line also ends with a newline.
				tvAddress.append((String)map.get("addressName"));
				tvAddress.append((":"));
				tvAddress.append((String)map.get("address"));
				tvAddress.append(("\n"));
			}
			
			//授课年级与课时费用
			for(int i=0, len=tutorPriceList.size(); i<len; i++){
				StringMap map = tutorPriceList.get(i);
				String classGrade = (String)map.get("classGrade");
				String classType = (String)map.get("classType");
				String classPrice = (String)map.get("classPrice");
				
				View courseView = View.inflate(getActivity(), R.layout.item_course_price, null);
				
				TextView tvName = (TextView) courseView.findViewById(R.id.tvName);
				TextView tvPrice = (TextView) courseView.findViewById(R.id.tvPrice);
				
				tvName.setText(classGrade+classType);
				tvPrice.setText("￥" + classPrice + "/课时");
				
				// The divider image of the last price row is hidden, so dividers appear only
				// between rows.
				if(i==len-1){
					ImageView ivBaseline = (ImageView) courseView.findViewById(R.id.ivBaseline);
					ivBaseline.setVisibility(View.GONE);
				}
				
				llCoursePrice.addView(courseView);
			}
			
			//授课时间
			boolean[] checkArray = new boolean[21];
			
			ArrayList<Object> partDayList = (ArrayList<Object>)tutorInfo.get("partDay");
			
			for(Object obj : partDayList){
				// Gson reads JSON numbers in untyped lists as Double, hence intValue; each entry
				// is a [day, part] pair, day must lie in 1..7 to stay inside the array, and parts
				// other than 0, 1 or 2 set nothing.
				ArrayList<Double> partDay = (ArrayList<Double>)obj;
				
				int day = partDay.get(0).intValue();
				int part = partDay.get(1).intValue();
				
				if(part==0){
					checkArray[day-1] = true;
				}
				else if(part==1){
					checkArray[day-1+7] = true;
				}
				else if(part==2){
					checkArray[day-1+7*2] = true;
				}
				
			}
			weekTimeView.setSelectedDay(checkArray);
		}
		else{
			baseUtil.makeText(getActivity(), resultModel.getContent());
		}
		
		weekTimeView.setChooseCallback(new WeekTimeView.ChooseCallback() {
			@Override
			public void onChoose(boolean[] checkArray) {
				
			}
		});
	}
	
	@Override
	public void operation() {
		
	}
	
	@Override
    public void onDestroy()
    {
		// Clears the view fields so the destroyed fragment holds no view references, then requests
		// a garbage collection before the base teardown.
		this.view = null;
		this.llCoursePrice = null;
		this.weekTimeView = null;
		this.tvAddress = null;
		
		System.gc();
        super.onDestroy();
    }
}
