/*
 * Lays out and paints a weekly class timetable as a grid of 8 columns (a time column plus Monday
 * to Sunday) and 33 rows (a header plus 32 half-hour slots from 07:00). The constructor or
 * DoMyPaint sorts each TeacherTime by state into per-state lists of {weekday, start slot, slot
 * count} and fills the static cell tables isCan, teacherTimeIndex and partTimeIndex, which every
 * instance shares and each load replaces. set, nextWeek and lastWeek pick the displayed week and
 * rebuild the header dates and the today column. doPaint returns a Drawable for the grid body and
 * doPaint2 one for the header row; each draws the current page plus a page one view width to each
 * side without content, and doPaint2 reads the row height that doPaint stores in bitmapHight.
 */
package com.galbebex.mobile.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.galbebex.mobile.substance.TeacherTime;
import com.galbebex.mobile.tools.FunctionalFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyPaint {
	
	/**
	 * Grid geometry: 33 rows of equal height (row 0 is the header, row j+1 is slot j) and 8
	 * columns of equal width (column 0 holds hour labels, column d holds weekday d);
	 * longitudinalshow/2 gives the 16 hour labels 7:00 to 22:00.
	 */
	public static final int longitudinal=33,longitudinalshow=33,cross=8;
	/**
	 * bitmapHight is the grid height in pixels, set by doPaint and read by every draw method; one
	 * row is bitmapHight/longitudinal, rounded down.
	 */
	public static int bitmapHight,offY;
	/**
	 * Indexed [weekday-1][slot]; true marks a cell covered by a free (state 3) block that no later
	 * non-free block has overwritten.
	 */
	public static boolean isCan[][]=new boolean[7][32];
	/**
	 * For each [weekday-1][slot] cell, the positions in listTeacherTime of every non-free entry
	 * covering it; null until the first such entry arrives.
	 */
	public static List<Integer> teacherTimeIndex[][] = new ArrayList[7][32];
	/**
	 * Parallel to teacherTimeIndex: the part-time index within that entry, added in the same step,
	 * so position n in both lists describes the same block.
	 */
	public static List<Integer> partTimeIndex[][] = new ArrayList[7][32];
	/**
	 * Last list loaded by the constructor or DoMyPaint; the index tables above point into it.
	 */
	public static List<TeacherTime> listTeacherTime=new ArrayList<TeacherTime>();
	/**
	 * Each int[] in these five lists is {weekday 1..7, start slot, slot count}, built by getInt;
	 * which list holds it decides the colour and label.
	 */
	private List<int[]> timeList1 = new ArrayList<int[]>();//未选,默认颜色
	private List<int[]> timeList2 = new ArrayList<int[]>();//已有课
	private List<int[]> timeList3 = new ArrayList<int[]>();//我的课
	private List<int[]> timeList4 = new ArrayList<int[]>();//免费课
	private List<int[]> timeList5 = new ArrayList<int[]>();//教室满
	/**
	 * Header dates: index 0 stays blank for the time column, 1..7 get MM-dd of Monday..Sunday from
	 * set.
	 */
	private String strList[]=new String[cross];
	private String strList2[]={"","星期一","星期二","星期三","星期四","星期五","星期六","星期日",};
	/**
	 * Any date inside the displayed week; nextWeek and lastWeek move it by seven days.
	 */
	private Date nowDate;
	
	/**
	 * Column 1..7 whose header date matches the current date, or 0 when the displayed week does
	 * not contain it, in which case no column is highlighted.
	 */
	private int today=0;
	
	public MyPaint(List<TeacherTime> listTeacherTime) {
		// Fresh tables on each construction, so cells from a previously loaded list do not linger.
		isCan=new boolean[7][32];
		teacherTimeIndex = new ArrayList[7][32];
		partTimeIndex = new ArrayList[7][32];
		MyPaint.listTeacherTime=listTeacherTime;
		// Free blocks go first so that any occupied block in the second pass sets isCan back to
		// false in overlapping cells; reversing the passes would leave such cells marked free.
		for(int i=0;i<listTeacherTime.size();i++){//此方法中拿出免费课
			if(listTeacherTime.get(i).getState()==3)getInt(listTeacherTime.get(i), timeList4, true, i);
		}
		for(int i=0;i<listTeacherTime.size();i++){
			// States 0, 1, 2 and 4 each go to their own list; state 3 was handled above and any
			// other state is ignored.
			switch (listTeacherTime.get(i).getState()) {
			case 0:
				getInt(listTeacherTime.get(i), timeList1, false, i);
				break;
			case 1:
				getInt(listTeacherTime.get(i), timeList2, false, i);
				break;
			case 2:
				getInt(listTeacherTime.get(i), timeList3, false, i);
				break;
			case 4:
				getInt(listTeacherTime.get(i), timeList5, false, i);
				break;
			}
		}
		set(new Date());
	}
	
	/**
	 * Rebuilds the seven header dates and today for the Monday-to-Sunday week containing date.
	 */
	public void set(Date date){
		nowDate=date;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Weeks are counted from Monday whatever the locale's first day of week, so a Sunday
		// stays in the week that ends on it.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		// Moves to Monday of that week; the six adds below step a day at a time to Sunday, with
		// Calendar carrying across month and year ends.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		Date t1=cal.getTime();
		cal.add(Calendar.DAY_OF_MONTH, +1);
		Date t2=cal.getTime();
		cal.add(Calendar.DAY_OF_MONTH, +1);
		Date t3=cal.getTime();
		cal.add(Calendar.DAY_OF_MONTH, +1);
		Date t4=cal.getTime();
		cal.add(Calendar.DAY_OF_MONTH, +1);
		Date t5=cal.getTime();
		cal.add(Calendar.DAY_OF_MONTH, +1);
		Date t6=cal.getTime();
		cal.add(Calendar.DAY_OF_MONTH, +1);
		Date t7=cal.getTime();
		// The current date is matched by its MM-dd text alone, so the year is not compared.
		Date now=new Date();//获取当前时间
		String strNow=FunctionalFormat.currentDate("MM-dd", now);
		today=0;
		strList[0]="";
		strList[1]=FunctionalFormat.currentDate("MM-dd", t1);
		if(strNow.equals(strList[1]))today=1;
		strList[2]=FunctionalFormat.currentDate("MM-dd", t2);
		if(strNow.equals(strList[2]))today=2;
		strList[3]=FunctionalFormat.currentDate("MM-dd", t3);
		if(strNow.equals(strList[3]))today=3;
		strList[4]=FunctionalFormat.currentDate("MM-dd", t4);
		if(strNow.equals(strList[4]))today=4;
		strList[5]=FunctionalFormat.currentDate("MM-dd", t5);
		if(strNow.equals(strList[5]))today=5;
		strList[6]=FunctionalFormat.currentDate("MM-dd", t6);
		if(strNow.equals(strList[6]))today=6;
		strList[7]=FunctionalFormat.currentDate("MM-dd", t7);
		if(strNow.equals(strList[7]))today=7;
	}
	
	/**
	 * Shifts the anchor by seven days and recomputes headers for the Monday-based week of the new
	 * anchor.
	 */
	public void nextWeek(){
		Calendar cal = Calendar.getInstance();
		cal.setTime(nowDate);
		cal.add(Calendar.DAY_OF_MONTH, +7);
		nowDate=cal.getTime();
		set(nowDate);
	}
	
	public void lastWeek(){
		Calendar cal = Calendar.getInstance();
		cal.setTime(nowDate);
		cal.add(Calendar.DAY_OF_MONTH, -7);
		nowDate=cal.getTime();
		set(nowDate);
	}
	
	/**
	 * Returns the date of weekday week (1 = Monday ... 7 = Sunday) in the displayed week, keeping
	 * the anchor's time of day; for example week 3 is Monday plus two days.
	 */
	public Date getWeekDay(int week){
		Calendar cal = Calendar.getInstance();
		cal.setTime(nowDate);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		Date ret;
		if(week==1)ret=cal.getTime();
		else{
			cal.add(Calendar.DAY_OF_MONTH, week-1);
			ret=cal.getTime();
		}
		return ret;
	}
	
	/**
	 * Joins every free block of weekday week as start-end ranges, each followed by a space and
	 * separated by commas, e.g. a block {week, 2, 3} gives "08:00-09:30 "; returns null, not an
	 * empty string, when the day has no free block.
	 */
	public String getFreeTime(int week){
		String strEnd="";
		for(int i=0;i<timeList4.size();i++){
			int intweek=timeList4.get(i)[0];
			if(intweek==week){
				strEnd+=","+getTime(timeList4.get(i)[1])+"-"+getTime(timeList4.get(i)[1]+timeList4.get(i)[2])+" ";
			}
		}
		String strEnd2=null;
		// Drops the comma added before the first range.
		if(strEnd.length()>0)strEnd2=strEnd.substring(1, strEnd.length());
		return strEnd2;
	}
	
	/**
	 * Slot to zero-padded HH:mm at 30 minutes per slot from 07:00: slot 5 gives hour 5/2+7 = 9,
	 * padded to "09", and being odd gets ":30".
	 */
	private String getTime(int time){
		String strMin;
		if(time%2==0)strMin="00";
		else strMin="30";
		String strHour;
		if((time/2+7)>9)strHour=time/2+7+"";
		else strHour="0"+(time/2+7);
		return strHour+":"+strMin;
	}
	
	/**
	 * 预操作
	 * @param mList
	 */
	public void DoMyPaint(List<TeacherTime> mList){
		// Same loading as the constructor, but also empties the five lists and leaves the
		// displayed week and header dates unchanged.
		timeList4 = new ArrayList<int[]>();
		timeList1 = new ArrayList<int[]>();
		timeList2 = new ArrayList<int[]>();
		timeList3 = new ArrayList<int[]>();
		timeList5 = new ArrayList<int[]>();
		
		isCan=new boolean[7][32];
		teacherTimeIndex = new ArrayList[7][32];
		partTimeIndex = new ArrayList[7][32];
		listTeacherTime=mList;
		// Free blocks first, for the same overwrite order as in the constructor.
		for(int i=0;i<mList.size();i++){//此方法中拿出免费课
			if(mList.get(i).getState()==3)getInt(mList.get(i), timeList4, true, i);
		}
		for(int i=0;i<mList.size();i++){
			switch (mList.get(i).getState()) {
			case 0:
				getInt(mList.get(i), timeList1, false, i);
				break;
			case 1:
				getInt(mList.get(i), timeList2, false, i);
				break;
			case 2:
				getInt(mList.get(i), timeList3, false, i);
				break;
			case 4:
				getInt(mList.get(i), timeList5, false, i);
				break;
			}
		}
	}
	
	/**
	 * Turns each part time of teacherTime into one {weekday, start slot, slot count} entry in
	 * timeList and marks the cells it covers. The parameter teacherTimeIndex is the entry's
	 * position in the loaded list and hides the static table, which is reached as
	 * MyPaint.teacherTimeIndex.
	 */
	private void getInt(TeacherTime teacherTime,List<int[]> timeList,boolean isFree,int teacherTimeIndex) {
		for (int j = 0; j < teacherTime.getPartTimeList().size(); j++) {
			int timeInt[] = new int[3];
			timeInt[0] = teacherTime.getWeek();
			Date startD = FunctionalFormat
					.stringToDate(
							teacherTime.getPartTimeList().get(j).getStartTime(),
							"yyyy-MM-dd HH:mm");
			Date endD = FunctionalFormat
					.stringToDate(
							teacherTime.getPartTimeList().get(j).getEndTime(),
							"yyyy-MM-dd HH:mm");
			long diff = (endD.getTime() - startD.getTime()) / 1000;
			// Duration split into hours and minutes; the % 86400 drops whole days, so a span of 24
			// hours or more wraps around.
			long hours = (diff % (60 * 60 * 24)) / (60 * 60);
			long minutes = (diff % (60 * 60)) / (60);
			// Start slot = hour*2 - 14 + minute/30, e.g. 09:30 gives 18 - 14 + 1 = 5; minutes
			// other than 0 and 30 round down to the half hour.
			timeInt[1] = (Integer.parseInt(FunctionalFormat.currentDate("HH", startD)) * 2 - 14)
					+ Integer.parseInt(FunctionalFormat
							.currentDate("mm", startD)) / 30;
			// Slot count, e.g. 90 minutes gives 1*2 + 1 = 3; any leftover under 30 minutes is
			// dropped.
			timeInt[2] = (int) hours * 2 + (int) (minutes / 30);
			for (int ii = 0; ii < timeInt[2]; ii++) {
				// Cells outside the 7 x 32 table are skipped one at a time, but the whole block is
				// still added to timeList below.
				if(((timeInt[0] - 1) < 0) || ((timeInt[0] - 1) >= isCan.length)
						|| ((timeInt[1] + ii) < 0) || ((timeInt[1] + ii) >= isCan[timeInt[0] - 1].length)){//防止越界
					System.out.println("时间违法");
					continue;
				}
				// A free block only sets the cell true; an occupied block sets it false and
				// records which entry and which part time cover it, so one cell can list several
				// overlapping blocks.
				if (isFree) {
					MyPaint.isCan[timeInt[0] - 1][timeInt[1] + ii] = true;
				} else {
					MyPaint.isCan[timeInt[0] - 1][timeInt[1] + ii] = false;
					if(MyPaint.teacherTimeIndex[timeInt[0] - 1][timeInt[1] + ii]==null){
						MyPaint.teacherTimeIndex[timeInt[0] - 1][timeInt[1] + ii] = new ArrayList<Integer>();
						partTimeIndex[timeInt[0] - 1][timeInt[1] + ii] = new ArrayList<Integer>();
						MyPaint.teacherTimeIndex[timeInt[0] - 1][timeInt[1] + ii].add(teacherTimeIndex);
						partTimeIndex[timeInt[0] - 1][timeInt[1] + ii].add(j);
					}else{
						MyPaint.teacherTimeIndex[timeInt[0] - 1][timeInt[1] + ii].add(teacherTimeIndex);
						partTimeIndex[timeInt[0] - 1][timeInt[1] + ii].add(j);
					}
				}
			}
			timeList.add(timeInt);
		}
	}
	
	/**
	 * Stores the view height as bitmapHight (multiplying then dividing by longitudinal leaves it
	 * unchanged for ordinary sizes) and returns a Drawable that reads the view width again at each
	 * draw.
	 */
	public Drawable doPaint(final Paint paint,final View viewTest,final int _offX){
		bitmapHight = viewTest.getHeight()*longitudinal/longitudinal;
		Drawable d=new Drawable() {
			@Override
			public void setColorFilter(ColorFilter cf) {
				
			}
			
			@Override
			public void setAlpha(int alpha) {
				
			}
			
			@Override
			public int getOpacity() {
				return 0;
			}
			
			@Override
			public void draw(Canvas canvas) {
				// Three pages side by side: the middle one at _offX gets the full content (isEmpty
				// true), the ones one view width to the left and right get only the white fill,
				// outline and column lines.
				mydraw(paint,canvas,viewTest,_offX-viewTest.getWidth(),false);
				mydraw(paint,canvas,viewTest,_offX,true);
				mydraw(paint,canvas,viewTest,_offX+viewTest.getWidth(),false);
			}
		};
		return d;
	}

	/**
	 * Header-row counterpart of doPaint; it does not set bitmapHight, so doPaint must have run
	 * first or rows are zero pixels high.
	 */
	public Drawable doPaint2(final Paint paint,final View viewTest,final int _offX){
		Drawable d=new Drawable() {
			@Override
			public void setColorFilter(ColorFilter cf) {
				
			}
			
			@Override
			public void setAlpha(int alpha) {
				
			}
			
			@Override
			public int getOpacity() {
				return 0;
			}
			
			@Override
			public void draw(Canvas canvas) {
				// Same three-page layout, with text only on the middle page.
				mydraw2(paint,canvas,viewTest,_offX-viewTest.getWidth(),false);
				mydraw2(paint,canvas,viewTest,_offX,true);
				mydraw2(paint,canvas,viewTest,_offX+viewTest.getWidth(),false);
			}
		};
		return d;
	}
	
	/**
	 * Paints one grid page with its left edge at _offX. The white fill clears the area first; with
	 * isEmpty it adds the grey body and a lighter time column, free blocks, coloured blocks and
	 * hour labels, and the outline and column lines come last so they stay on top of the fills.
	 */
	public void mydraw(Paint paint,Canvas canvas,View viewTest,int _offX,boolean isEmpty){//设置颜色
		int fontSize=getFontSize(viewTest);
		paint.setTextSize(fontSize);
		
		Render.drawFill(canvas, _offX+0, 0, viewTest.getWidth(), bitmapHight, Color.WHITE);
		if(isEmpty){
			Render.drawFill(canvas, _offX+0, 0, viewTest.getWidth(), bitmapHight,-2302756);
			Render.drawFill(canvas, _offX+0, 0, viewTest.getWidth()/cross, bitmapHight,-1118482);
		}
		/******填充无课框******/
		paintFillAndString(0,canvas, _offX,viewTest, isEmpty,fontSize);
		/*******************/
		/******填充有课框******/
		paintFillAndString(1,canvas, _offX,viewTest,isEmpty,fontSize);
		/*******************/
		if(isEmpty)for(int i=0;i<longitudinalshow/2;i++)Render.drawString(canvas,(i+7)+":"+"00",_offX+viewTest.getWidth()/cross/2,(i*2+1)*(bitmapHight/longitudinal), Color.BLACK, 17, fontSize);
		Render.drawRect(canvas, _offX+0, 0, viewTest.getWidth(), bitmapHight,-4737097);//画出矩形框
		// Column widths are integer-divided, so the last column takes any leftover pixels.
		for(int i=1;i<cross;i++)Render.drawLine(canvas, _offX+viewTest.getWidth()/cross*(i), 0, _offX+viewTest.getWidth()/cross*(i), bitmapHight, -4737097);
	}
	
	/**
	 * Paints the header row (one row high) at _offX: a tinted fill and text only when
	 * isStringDraw, the outline always, and column lines the full bitmapHight.
	 */
	public void mydraw2(Paint paint,Canvas canvas,View viewTest,int _offX,boolean isStringDraw){//设置颜色
		int fontSize=getFontSize(viewTest);
		paint.setTextSize(fontSize);
		if(isStringDraw){
		Render.drawFill(canvas, _offX+0, 0, viewTest.getWidth(), bitmapHight/longitudinal,-1118482);
		}
		Render.drawRect(canvas, _offX+0, 0, viewTest.getWidth(), bitmapHight/longitudinal,-4737097);//画出矩形框
		for(int i=1;i<cross;i++)Render.drawLine(canvas, _offX+viewTest.getWidth()/cross*(i), 0, _offX+viewTest.getWidth()/cross*(i), bitmapHight, -4737097);
		if(isStringDraw){
			for(int i=0;i<cross;i++){
				// Per column, the MM-dd date sits just above the row's centre and the weekday name
				// just below it, each about half a font size plus 2 px away.
				Render.drawString(canvas,strList[i], _offX+viewTest.getWidth()/cross*(i)+viewTest.getWidth()/cross/2, bitmapHight/longitudinal/2-getFontSize(viewTest)/2-2, Color.BLACK, 3,fontSize);
				Render.drawString(canvas,strList2[i], _offX+viewTest.getWidth()/cross*(i)+viewTest.getWidth()/cross/2, bitmapHight/longitudinal/2+getFontSize(viewTest)/2+2, Color.BLACK, 3,fontSize);
			}
		}
	}
	
	/**
	 * Draws only when isEmpty is true. State 0 paints free blocks white; state 1 paints default
	 * blocks, the two full-width bands, the today column, and then per start cell the
	 * existing-class, classroom-full and my-class blocks with text, so later layers cover earlier
	 * ones. Blocks are found by scanning every column and start row against each list.
	 */
	private void paintFillAndString(int state,Canvas canvas, int _offX,View viewTest,boolean isEmpty,int fontSize){
		if(isEmpty)switch (state) {
		case 0:
			for(int i=0;i<cross;i++){
				for(int j=0;j<longitudinal;j++){
					for(int k=0;k<timeList4.size();k++){
						if(timeList4.get(k)[0]==i+1&&timeList4.get(k)[1]==j){
							// x = weekday * column width, y = (start slot + 1) rows, height = slot
							// count rows; e.g. weekday 2, slot 4, count 2 fills column 2 from row
							// 5 for two rows.
							Render.drawFill(canvas, viewTest.getWidth()/cross*(i+1)+_offX+1, (j+1)*(bitmapHight/longitudinal), viewTest.getWidth()/cross, bitmapHight/longitudinal*timeList4.get(k)[2], Color.WHITE);
						}
					}
				}
			}
			break;
		case 1:
			/******填充正常框******/
			for(int i=0;i<cross;i++){
				for(int j=0;j<longitudinal;j++){
					int x_y[]={i,j};
					for(int k=0;k<timeList1.size();k++){
						if(timeList1.get(k)[0]==x_y[0]+1&&timeList1.get(k)[1]==x_y[1]){
							Render.drawFill(canvas, viewTest.getWidth()/cross*(i+1)+_offX+1, (j+1)*(bitmapHight/longitudinal), viewTest.getWidth()/cross, bitmapHight/longitudinal*timeList1.get(k)[2], -3684409);
							Render.drawRect(canvas, viewTest.getWidth()/cross*(i+1)+_offX+1, (j+1)*(bitmapHight/longitudinal), viewTest.getWidth()/cross, bitmapHight/longitudinal*timeList1.get(k)[2], -6908266);
						}
					}
				}
			}
			/********************/
			/******填充中午框******/
			Render.drawFill(canvas, _offX+0, bitmapHight/longitudinal*11, viewTest.getWidth(), bitmapHight/longitudinal*2,-1998192667);
			// Like the band above (rows 11-12, slots 10-11, 12:00-13:00), this one covers rows
			// 23-24, slots 22-23, 18:00-19:00, across the full page width.
			Render.drawFill(canvas, _offX+0, bitmapHight/longitudinal*23, viewTest.getWidth(), bitmapHight/longitudinal*2, -1998192667);
			// Tints the whole height of the today column after the default blocks and bands but
			// before the occupied blocks, which therefore cover it.
			if(today>0)Render.drawFill(canvas, _offX+viewTest.getWidth()*(today)/cross, 0, viewTest.getWidth()/cross, bitmapHight, -1714618369);
			/********************/
			/******填充已选框******/
			for(int i=0;i<cross;i++){
				for(int j=0;j<longitudinal;j++){
					int x_y[]={i,j};
					for(int k=0;k<timeList2.size();k++){
						if(timeList2.get(k)[0]==x_y[0]+1&&timeList2.get(k)[1]==x_y[1]){
							Render.drawFill(canvas, viewTest.getWidth()/cross*(i+1)+_offX+1, (j+1)*(bitmapHight/longitudinal), viewTest.getWidth()/cross, bitmapHight/longitudinal*timeList2.get(k)[2], -12140564);
							Render.drawRect(canvas, viewTest.getWidth()/cross*(i+1)+_offX+1, (j+1)*(bitmapHight/longitudinal), viewTest.getWidth()/cross, bitmapHight/longitudinal*timeList2.get(k)[2], -6908266);
						}
					}
					/******填充已选字体******/
					for(int k=0;k<timeList2.size();k++){
						if(timeList2.get(k)[0]==x_y[0]+1&&timeList2.get(k)[1]==x_y[1]){
							// Blocks longer than one slot get start time at the top edge, title at
							// mid-height and end time 2 px above the bottom; a one-slot block
							// stacks start time and title around its centre. The end is
							// getStringTime(start+count), e.g. start 4, count 2 gives 10:00.
							if(timeList2.get(k)[2]>1){
								Render.drawString(canvas,getStringTime(timeList2.get(k)[1]),viewTest.getWidth()/cross*(i+1)+_offX+viewTest.getWidth()/cross/2, (j+1)*(bitmapHight/longitudinal), Color.WHITE,  17,fontSize);
								Render.drawString(canvas,getTitle(1),viewTest.getWidth()/cross*(i+1)+_offX+viewTest.getWidth()/cross/2, (j+1)*(bitmapHight/longitudinal)+bitmapHight/longitudinal*timeList2.get(k)[2]/2, Color.WHITE,  3,fontSize);
								Render.drawString(canvas,getStringTime(timeList2.get(k)[1]+timeList2.get(k)[2]),viewTest.getWidth()/cross*(i+1)+_offX+viewTest.getWidth()/cross/2, (j+1)*(bitmapHight/longitudinal)-2+bitmapHight/longitudinal*timeList2.get(k)[2], Color.WHITE, 33,fontSize);
							}else{
								Render.drawString(canvas,getStringTime(timeList2.get(k)[1]),viewTest.getWidth()/cross*(i+1)+_offX+viewTest.getWidth()/cross/2, (j+1)*(bitmapHight/longitudinal)+(bitmapHight/longitudinal*timeList2.get(k)[2])/2-fontSize/2, Color.WHITE, 3,fontSize);
								Render.drawString(canvas,getTitle(1),viewTest.getWidth()/cross*(i+1)+_offX+viewTest.getWidth()/cross/2, (j+1)*(bitmapHight/longitudinal)+(bitmapHight/longitudinal*timeList2.get(k)[2])/2+fontSize/2, Color.WHITE, 3,fontSize);
							}
						}
					}
					/******填充爆满******/
					for(int k=0;k<timeList5.size();k++){
						if(timeList5.get(k)[0]==x_y[0]+1&&timeList5.get(k)[1]==x_y[1]){
							Render.drawFill(canvas, viewTest.getWidth()/cross*(i+1)+_offX+1, (j+1)*(bitmapHight/longitudinal), viewTest.getWidth()/cross, bitmapHight/longitudinal*timeList5.get(k)[2], -12140564);
							Render.drawRect(canvas, viewTest.getWidth()/cross*(i+1)+_offX+1, (j+1)*(bitmapHight/longitudinal), viewTest.getWidth()/cross, bitmapHight/longitudinal*timeList5.get(k)[2], -6908266);
						}
					}
					/******填充爆满字体******/
					for(int k=0;k<timeList5.size();k++){
						if(timeList5.get(k)[0]==x_y[0]+1&&timeList5.get(k)[1]==x_y[1]){
							if(timeList5.get(k)[2]>1){
								Render.drawString(canvas,getStringTime(timeList5.get(k)[1]),viewTest.getWidth()/cross*(i+1)+_offX+viewTest.getWidth()/cross/2, (j+1)*(bitmapHight/longitudinal), Color.WHITE,  17,fontSize);
								Render.drawString(canvas,getTitle(4),viewTest.getWidth()/cross*(i+1)+_offX+viewTest.getWidth()/cross/2, (j+1)*(bitmapHight/longitudinal)+bitmapHight/longitudinal*timeList5.get(k)[2]/2, Color.WHITE,  3,fontSize);
								Render.drawString(canvas,getStringTime(timeList5.get(k)[1]+timeList5.get(k)[2]),viewTest.getWidth()/cross*(i+1)+_offX+viewTest.getWidth()/cross/2, (j+1)*(bitmapHight/longitudinal)-2+bitmapHight/longitudinal*timeList5.get(k)[2], Color.WHITE, 33,fontSize);
							}else{
								Render.drawString(canvas,getStringTime(timeList5.get(k)[1]),viewTest.getWidth()/cross*(i+1)+_offX+viewTest.getWidth()/cross/2, (j+1)*(bitmapHight/longitudinal)+(bitmapHight/longitudinal*timeList5.get(k)[2])/2-fontSize/2, Color.WHITE, 3,fontSize);
								Render.drawString(canvas,getTitle(4),viewTest.getWidth()/cross*(i+1)+_offX+viewTest.getWidth()/cross/2, (j+1)*(bitmapHight/longitudinal)+(bitmapHight/longitudinal*timeList5.get(k)[2])/2+fontSize/2, Color.WHITE, 3,fontSize);
							}
						}
					}
					/******填充我的课******/
					for(int k=0;k<timeList3.size();k++){
						if(timeList3.get(k)[0]==x_y[0]+1&&timeList3.get(k)[1]==x_y[1]){
							Render.drawFill(canvas, viewTest.getWidth()/cross*(i+1)+_offX+1, (j+1)*(bitmapHight/longitudinal), viewTest.getWidth()/cross, bitmapHight/longitudinal*timeList3.get(k)[2], -1268666);
							Render.drawRect(canvas, viewTest.getWidth()/cross*(i+1)+_offX+1, (j+1)*(bitmapHight/longitudinal), viewTest.getWidth()/cross, bitmapHight/longitudinal*timeList3.get(k)[2], -6908266);
						}
					}
					/******填充我的课字体******/
					for(int k=0;k<timeList3.size();k++){
						if(timeList3.get(k)[0]==x_y[0]+1&&timeList3.get(k)[1]==x_y[1]){
							if(timeList3.get(k)[2]>1){
								Render.drawString(canvas,getStringTime(timeList3.get(k)[1]),viewTest.getWidth()/cross*(i+1)+_offX+viewTest.getWidth()/cross/2, (j+1)*(bitmapHight/longitudinal), Color.WHITE,  17,fontSize);
								Render.drawString(canvas,getTitle(2),viewTest.getWidth()/cross*(i+1)+_offX+viewTest.getWidth()/cross/2, (j+1)*(bitmapHight/longitudinal)+bitmapHight/longitudinal*timeList3.get(k)[2]/2, Color.WHITE,  3,fontSize);
								Render.drawString(canvas,getStringTime(timeList3.get(k)[1]+timeList3.get(k)[2]),viewTest.getWidth()/cross*(i+1)+_offX+viewTest.getWidth()/cross/2, (j+1)*(bitmapHight/longitudinal)-2+bitmapHight/longitudinal*timeList3.get(k)[2], Color.WHITE, 33,fontSize);
							}else{
								Render.drawString(canvas,getStringTime(timeList3.get(k)[1]),viewTest.getWidth()/cross*(i+1)+_offX+viewTest.getWidth()/cross/2, (j+1)*(bitmapHight/longitudinal)+(bitmapHight/longitudinal*timeList3.get(k)[2])/2-fontSize/2, Color.WHITE, 3,fontSize);
								Render.drawString(canvas,getTitle(2),viewTest.getWidth()/cross*(i+1)+_offX+viewTest.getWidth()/cross/2, (j+1)*(bitmapHight/longitudinal)+(bitmapHight/longitudinal*timeList3.get(k)[2])/2+fontSize/2, Color.WHITE, 3,fontSize);
							}
						}
					}
				}
			}
			/********************/
			break;
		}
	}
	
	/**
	 * Slot to H:mm without zero padding, e.g. slot 5 gives "9:30" and slot 6 gives "10:00".
	 */
	public String getStringTime(int time){//获取5.5这样的字符串
		String strMin;
		if(time%2==0)strMin="00";
		else strMin="30";
		return (time/2+7)+":"+strMin;
	}
	
	/**
	 * Block label by state: 2 my class, 1 existing class, 4 classroom full; any other state gives
	 * an empty string.
	 */
	public String getTitle(int state){
		String strTitle="";
		switch (state) {
		case 2:
			strTitle="我的课";
			break;
		case 1:
			strTitle="已有课";
			break;
		case 4:
			strTitle="教室满";
			break;
		default:
			break;
		}
		return strTitle;
	}
	
	/**
	 * Font size steps with view width: 40 from 1000 px, 26 from 700 px, otherwise 20 (the 500 px
	 * step also gives 20).
	 */
	private int getFontSize(View viewTest){
		int fontSize;
		if(viewTest.getWidth()>=1000)fontSize=40;
		else if(viewTest.getWidth()>=700)fontSize=26;
		else if(viewTest.getWidth()>=500)fontSize=20;
		else fontSize=20;
		return fontSize;
	}
}
