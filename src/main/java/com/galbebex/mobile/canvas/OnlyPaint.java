/*
 * Builds and draws a one-week timetable of half-hour slots from 7:00 for a list of MyTime entries.
 * The constructor or DoOnlyPaint pins nowDate to a Monday, formats the seven column dates and
 * finds today's column. OnlyMyPaint then sorts each entry's part-time items by status into four
 * lists of {day, start slot, slot count} and records in static grids which items cover each day
 * and slot cell. doPaint and doPaint2 return Drawables for the grid body and the date header; both
 * read the static offY and bitmapHight, which only doPaint sets. nextWeek and lastWeek only shift
 * nowDate, so DoOnlyPaint must follow them to rebuild the headers.
 */
package com.galbebex.mobile.canvas;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.galbebex.mobile.substance.MyTime;
import com.galbebex.mobile.tools.FunctionalFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OnlyPaint {
	/**
	 * This class only ever clears this flag, in onTouch on ACTION_DOWN.
	 */
	public boolean isChoice;
	/**
	 * Each of the four lists holds int[3] entries {day 1-7, start slot, slot count} built by
	 * getInt. OnlyMyPaint replaces all four on every rebuild, and the fill and text passes scan
	 * them in the order 1, 2, 3, 5, so later lists paint over earlier ones where blocks overlap.
	 */
	private List<int[]> timeList1 = new ArrayList<int[]>();//已完成
	private List<int[]> timeList2 = new ArrayList<int[]>();//申诉中
	private List<int[]> timeList3 = new ArrayList<int[]>();//待确认
	private List<int[]> timeList5 = new ArrayList<int[]>();//待上课
	/**
	 * Both row constants are 33: row 0 is the date header and rows 1-32 are half-hour slots from
	 * 7:00. cross is 8 columns, the time column plus seven days.
	 */
	public static final int longitudinalshow=33;//纵向总共格子33
	public static final int longitudinal=33;
	public static final int cross=8;

	/**
	 * Static grids sized 7 days by 32 slots, shared by every instance and replaced wholesale by
	 * OnlyMyPaint; getInt indexes them as [day-1][start slot + n].
	 */
	public static boolean[][] isCan = new boolean[cross-1][longitudinal-1];//告诉老师哪里可以选
	/**
	 * For a covered cell, this and partTimeIndex hold parallel lists: position n in both names the
	 * same MyTime and part-time item, and overlapping items append. Uncovered cells stay null.
	 */
	public static List<Integer>[][] myTimeIndex = new ArrayList[cross-1][longitudinal-1];//在MyTime里面的第几个
	public static List<Integer>[][] partTimeIndex = new ArrayList[cross-1][longitudinal-1];//在MyPartTime里面的第几个
	/**
	 * Static copy of the last list passed to OnlyMyPaint; getInt reads items back through it by
	 * index.
	 */
	public static List<MyTime> listMyTime = new ArrayList<MyTime>();
	/**
	 * Read at each draw, so changing it takes effect on the next draw without building a new
	 * Drawable.
	 */
	public static int offY =0;//纵向偏移量
	/**
	 * Set only by doPaint from the view height; mydraw2 reads it too, so it stays 0 until doPaint
	 * has run.
	 */
	public static int bitmapHight=0;
	private String[] strList = new String[cross];
	/**
	 * Index 0 is blank for the time column; indices 1-7 run Monday to Sunday, matching strList.
	 */
	private String[] strList2 = {"","星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
	/**
	 * Holds the Monday of the displayed week once the constructor has run; nextWeek and lastWeek
	 * move it by whole weeks.
	 */
	public Date nowDate=new Date();
	private int today=0;//今天在日历的第几列 0没有用 今天 1-7

	public OnlyPaint(List<MyTime> listMyTime){
		Calendar calendar =Calendar.getInstance();
		calendar.setTime(nowDate);
		// Moves to the Monday of the current week, counted from Monday whatever the locale's first
		// day of week, so a Sunday stays in the week that ends on it. nowDate is then pinned to
		// that Monday.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		// nowDate keeps the current time of day; only the date moves to Monday.
		Date date1 =calendar.getTime();nowDate=date1;
		calendar.add(Calendar.DAY_OF_MONTH, 1);Date date2 =calendar.getTime();
		calendar.add(Calendar.DAY_OF_MONTH, 1);Date date3 =calendar.getTime();
		calendar.add(Calendar.DAY_OF_MONTH, 1);Date date4 =calendar.getTime();
		calendar.add(Calendar.DAY_OF_MONTH, 1);Date date5 =calendar.getTime();
		calendar.add(Calendar.DAY_OF_MONTH, 1);Date date6 =calendar.getTime();
		calendar.add(Calendar.DAY_OF_MONTH, 1);Date date7 =calendar.getTime();
		
		strList=new String[cross];
		// today compares only month and day of the real current date with each column header. It
		// stays 0 when the shown week doesn't contain today, which turns off the today highlight.
		Date dateNow = new Date();
		String strDateNow=FunctionalFormat.currentDate("MM-dd",dateNow);
		today=0;
		strList[0]="";
		strList[1]=FunctionalFormat.currentDate("MM-dd",date1);
		if(strDateNow.equals(strList[1])){today=1;}
		strList[2]=FunctionalFormat.currentDate("MM-dd",date2);
		if(strDateNow.equals(strList[2])){today=2;}
		strList[3]=FunctionalFormat.currentDate("MM-dd",date3);
		if(strDateNow.equals(strList[3])){today=3;}
		strList[4]=FunctionalFormat.currentDate("MM-dd",date4);
		if(strDateNow.equals(strList[4])){today=4;}
		strList[5]=FunctionalFormat.currentDate("MM-dd",date5);
		if(strDateNow.equals(strList[5])){today=5;}
		strList[6]=FunctionalFormat.currentDate("MM-dd",date6);
		if(strDateNow.equals(strList[6])){today=6;}
		strList[7]=FunctionalFormat.currentDate("MM-dd",date7);
		if(strDateNow.equals(strList[7])){today=7;}

		// The course blocks don't depend on nowDate: items are placed by getWeek and by the time
		// of day of their start, so the same list gives the same blocks in any displayed week.
		OnlyMyPaint(listMyTime);
	}
	
	/**
	 * Repeats the constructor's header set-up for the current nowDate and rebuilds the lists; call
	 * it after nextWeek or lastWeek so strList and today follow the new week.
	 */
	public void DoOnlyPaint(List<MyTime> listMyTime){
		Calendar calendar =Calendar.getInstance();
		calendar.setTime(nowDate);
		// No first day of week is set here. Because nowDate is already a Monday after the
		// constructor or a whole-week shift, setting DAY_OF_WEEK to Monday leaves the date as it
		// is.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		Date date1 =calendar.getTime();nowDate=date1;
		calendar.add(Calendar.DAY_OF_MONTH, 1);Date date2 =calendar.getTime();
		calendar.add(Calendar.DAY_OF_MONTH, 1);Date date3 =calendar.getTime();
		calendar.add(Calendar.DAY_OF_MONTH, 1);Date date4 =calendar.getTime();
		calendar.add(Calendar.DAY_OF_MONTH, 1);Date date5 =calendar.getTime();
		calendar.add(Calendar.DAY_OF_MONTH, 1);Date date6 =calendar.getTime();
		calendar.add(Calendar.DAY_OF_MONTH, 1);Date date7 =calendar.getTime();
		
		strList=new String[cross];
		Date dateNow = new Date();
		String strDateNow=FunctionalFormat.currentDate("MM-dd",dateNow);
		today=0;
		strList[0]="";
		strList[1]=FunctionalFormat.currentDate("MM-dd",date1);
		if(strDateNow.equals(strList[1])){today=1;}
		strList[2]=FunctionalFormat.currentDate("MM-dd",date2);
		if(strDateNow.equals(strList[2])){today=2;}
		strList[3]=FunctionalFormat.currentDate("MM-dd",date3);
		if(strDateNow.equals(strList[3])){today=3;}
		strList[4]=FunctionalFormat.currentDate("MM-dd",date4);
		if(strDateNow.equals(strList[4])){today=4;}
		strList[5]=FunctionalFormat.currentDate("MM-dd",date5);
		if(strDateNow.equals(strList[5])){today=5;}
		strList[6]=FunctionalFormat.currentDate("MM-dd",date6);
		if(strDateNow.equals(strList[6])){today=6;}
		strList[7]=FunctionalFormat.currentDate("MM-dd",date7);
		if(strDateNow.equals(strList[7])){today=7;}
		OnlyMyPaint(listMyTime);
	}
	
	/**
	 * Moves only nowDate by seven days; strList and today stay as they were until DoOnlyPaint
	 * runs.
	 */
	public void nextWeek(){
		Calendar calendar =Calendar.getInstance();
		calendar.setTime(nowDate);
		calendar.add(Calendar.DAY_OF_MONTH, 7);
		nowDate=calendar.getTime();
	}

	public void lastWeek(){
		Calendar calendar =Calendar.getInstance();
		calendar.setTime(nowDate);
		calendar.add(Calendar.DAY_OF_MONTH, -7);
		nowDate=calendar.getTime();
	}
	
	/**
	 * Discards the previous lists and static grids before filling them, so a rebuild never keeps
	 * blocks from an earlier list. Status codes map 0 and 1 to timeList5, 2 and 3 to timeList1, 4,
	 * 7 and 8 to timeList2, and 6 to timeList3. Code 5 and any other code are neither drawn nor
	 * indexed.
	 */
	public void OnlyMyPaint(List<MyTime> listMyTime){

		timeList1 = new ArrayList<int[]>();
		timeList2 = new ArrayList<int[]>();
		timeList3 = new ArrayList<int[]>();
		timeList5 = new ArrayList<int[]>();
		isCan = new boolean[cross-1][longitudinal-1];
		myTimeIndex = new ArrayList[cross-1][longitudinal-1];
		partTimeIndex = new ArrayList[cross-1][longitudinal-1];
		// Must come before the loop, because getInt reads items through this static field, not
		// through the parameter.
		OnlyPaint.listMyTime = listMyTime;
		for(int i=0;i<listMyTime.size();i++){//老师时间
			for(int j=0;j<listMyTime.get(i).getMyPartTimeList().size();j++){//老师课程
				switch (listMyTime.get(i).getMyPartTimeList().get(j).getStatus()){
				case 0:
				case 1:
					getInt(i,timeList5,false,j);
					break;
				case 2:
				case 3:
					getInt(i,timeList1,false,j);
					break;
				case 4:
				case 7:
				case 8:
					getInt(i,timeList2,false,j);
					break;
				case 6:
					getInt(i,timeList3,false,j);
					break;
				case 5:
				default:break;	
				}
			}//老师课程
		}//老师时间
	}
	
	/**
	 * The parameters myTimeIndex, partTimeIndex and isCan hide the static grids of the same names,
	 * which is why the grids are reached through OnlyPaint. or this. below. The entry is added to
	 * timeList even when some or all of its slots fall outside the grid; only the cell indexing is
	 * bounds-checked.
	 */
	private void getInt(int myTimeIndex, List<int[]> timeList, boolean isCan,
			int partTimeIndex) {

		int[] timeInt=new int[3];//星期 开始格 格数
		timeInt[0]=listMyTime.get(myTimeIndex).getWeek();
		Date d_start = FunctionalFormat.stringToDate(listMyTime.get(myTimeIndex).getMyPartTimeList().get(partTimeIndex).getStartTime(),"yyyy-MM-dd HH:mm");
		Date d_end = FunctionalFormat.stringToDate(listMyTime.get(myTimeIndex).getMyPartTimeList().get(partTimeIndex).getEndTime(),"yyyy-MM-dd HH:mm");
		long diff = (d_end.getTime()-d_start.getTime())/1000;
		long hour=diff%86400/3600;
		long minute=diff%3600/60;
		// Start slot counts half hours from 7:00 and rounds minutes down. Example: a 09:40 start
		// gives 9*2-14+40/30 = 5, which getStringTime turns back into 9:30.
		timeInt[1]=Integer.parseInt(FunctionalFormat.currentDate("HH",d_start))*2-14+Integer.parseInt(FunctionalFormat.currentDate("mm",d_start))/30;
		// Slot count is whole hours times two plus whole half hours of the duration; "hour" holds
		// hours modulo one day. Example: 90 minutes is 5400 s, so 1 hour and 30 minutes, giving 3
		// slots.
		timeInt[2]=((int)hour)*2+(int)(minute/30);
		timeList.add(timeInt);
		// Each covered slot is checked against the 7 by 32 grid on its own. Out-of-range slots are
		// skipped with a console message, so a block running past the last slot still indexes its
		// in-range part.
		for(int j=0;j<timeInt[2];j++){//防止出界
			if(timeInt[0]-1>=0&&timeInt[0]-1<OnlyPaint.isCan.length&&timeInt[1]+j>=0&&timeInt[1]+j<OnlyPaint.isCan[timeInt[0]-1].length)
			{
				// Every call in this class passes false, so cells are marked false and indexed.
				if(isCan){
					OnlyPaint.isCan[timeInt[0]-1][timeInt[1]+j]=true;
				}else{
					OnlyPaint.isCan[timeInt[0]-1][timeInt[1]+j]=false;
					// The first item in a cell creates both lists together, which keeps the two
					// lists the same length.
					if(OnlyPaint.myTimeIndex[timeInt[0]-1][timeInt[1]+j]==null){
						OnlyPaint.myTimeIndex[timeInt[0]-1][timeInt[1]+j]=new ArrayList<Integer>();
						this.partTimeIndex[timeInt[0]-1][timeInt[1]+j]=new ArrayList<Integer>();
						OnlyPaint.myTimeIndex[timeInt[0]-1][timeInt[1]+j].add(myTimeIndex);
						this.partTimeIndex[timeInt[0]-1][timeInt[1]+j].add(partTimeIndex);
					}else{
						OnlyPaint.myTimeIndex[timeInt[0]-1][timeInt[1]+j].add(myTimeIndex);
						this.partTimeIndex[timeInt[0]-1][timeInt[1]+j].add(partTimeIndex);
					}
				}
			}else{//时间越界
				System.out.println("时间违法");
			}
		}//防止出界
	}
	
	/**
	 * Returns a Drawable that captures _offX when it is created, so a new horizontal offset needs
	 * a new Drawable, while offY is read at each draw.
	 */
	public Drawable doPaint(final Paint paint ,final View viewTest,final int _offX){//左边是时间
		// longitudinal/longitudinalshow is 33/33, so this is exactly the view height.
		bitmapHight=viewTest.getHeight()*longitudinal/longitudinalshow;
		Drawable drawable= new Drawable() {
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
				// Draws three copies one view width apart. Only the middle copy gets fills, labels
				// and course blocks; the side copies are white grids with lines only.
				OnlyPaint.this.mydraw(paint,canvas,viewTest,_offX-viewTest.getWidth(),false);
				OnlyPaint.this.mydraw(paint,canvas,viewTest,_offX,true);
				OnlyPaint.this.mydraw(paint,canvas,viewTest,_offX+viewTest.getWidth(),false);
			}
		};
		return drawable;
	}

	/**
	 * Header counterpart of doPaint. It doesn't set bitmapHight, so the header row and lines are
	 * sized from whatever doPaint last stored.
	 */
	public Drawable doPaint2(final Paint paint ,final View viewTest,final int _offX){//上面是日期
		Drawable drawable= new Drawable() {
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
				OnlyPaint.this.mydraw2(paint,canvas,viewTest,_offX-viewTest.getWidth(),false);
				OnlyPaint.this.mydraw2(paint,canvas,viewTest,_offX,true);
				OnlyPaint.this.mydraw2(paint,canvas,viewTest,_offX+viewTest.getWidth(),false);
			}
		};
		return drawable;
	}
	
	/**
	 * Column width is the view width / 8 and row height is bitmapHight / 33, both by integer
	 * division. Example: an 800 by 660 view gives columns of 100 px and rows of 20 px.
	 */
	public void mydraw(Paint paint,Canvas canvas,View viewTest,int _offX,boolean isEmpty){//左边是时间
		int fontSize = getFontSize(viewTest);
		paint.setTextSize(fontSize);
		
		Render.drawFill(canvas, 0+_offX, 0+offY, viewTest.getWidth(), bitmapHight, 0xFFFFFFFF);//填充背景
		
		if(isEmpty){
		Render.drawFill(canvas, 0+ _offX, 0, viewTest.getWidth()/cross, bitmapHight, 0xFFEEEEEE);//填充左边背景
		}
		//画填充版
		paintFillAndString(0, canvas, _offX, viewTest,isEmpty,fontSize);
		//画文字
		paintFillAndString(1, canvas, _offX, viewTest,isEmpty,fontSize);
		
		// Sixteen labels, 7:00 to 22:00. Each is placed at row 2i+1, the top edge of its hour's
		// first slot.
		if(isEmpty)
		for(int i=0;i<16;i++){//左边留白的字
			Render.drawString(canvas, (i+7)+":00", _offX+viewTest.getWidth()/cross/2, offY+bitmapHight/longitudinal*(i*2+1), 0xFF000000, 17, fontSize);
		}
		//边框
		Render.drawRect(canvas, 0+_offX, 0, viewTest.getWidth(), bitmapHight, 0xFFB7B7B7);
		// Seven vertical lines split the eight columns; like the border, they ignore offY and span
		// the full height.
		for(int i=1;i<cross;i++){
			Render.drawLine(canvas, _offX+viewTest.getWidth()/cross*i, 0 , _offX+viewTest.getWidth()/cross*i, bitmapHight, 0xFFB7B7B7);//线
		}
	}
	
	
	/**
	 * Draws the date header in row 0, with month-day above and weekday name below the row's centre
	 * in each column, then the line under the header.
	 */
	public void mydraw2(Paint paint,Canvas canvas,View viewTest,int _offX,boolean isEmpty){//上面是日期
		int fontSize = getFontSize(viewTest);
		paint.setTextSize(fontSize);
		if(isEmpty)
		Render.drawFill(canvas, 0+_offX, 0, viewTest.getWidth(), bitmapHight/longitudinal, 0xFFEEEEEE);//填充顶上背景
		//边框
		Render.drawRect(canvas, 0+_offX, 0, viewTest.getWidth(), bitmapHight, 0xFFB7B7B7);
		for(int i=1;i<cross;i++){
			Render.drawLine(canvas, _offX+viewTest.getWidth()/cross*i, 0 , _offX+viewTest.getWidth()/cross*i, bitmapHight, 0xFFB7B7B7);//线
		}
		if(isEmpty)
		for(int i=0;i<cross;i++){//顶上留白的字
			// Each label is centred in its column: x = offset + column * width/8 + half a column.
			Render.drawString(canvas, strList[i], _offX+viewTest.getWidth()/cross*i+viewTest.getWidth()/cross/2, bitmapHight/longitudinal/2-getFontSize(viewTest)/2-2, 0xFF000000, 3, fontSize);
			Render.drawString(canvas, strList2[i], _offX+viewTest.getWidth()/cross*i+viewTest.getWidth()/cross/2, bitmapHight/longitudinal/2+getFontSize(viewTest)/2+2, 0xFF000000, 3, fontSize);
		}
		
		Render.drawLine(canvas, _offX, bitmapHight/longitudinal , _offX+viewTest.getWidth(), bitmapHight/longitudinal, 0xFFB7B7B7);//线
	}
	
	/**
	 * Does nothing for the side copies. Type 0 draws the fixed bands, today's column and the
	 * course blocks, and type 1 writes text; mydraw calls 0 and then 1, so text lands over every
	 * fill. Each cell scans all four lists, so the work grows with cells times entries.
	 */
	private void paintFillAndString(int type,Canvas canvas,int _offX, View viewTest,boolean isEmpty,int fontSize) {
		if(!isEmpty){
			return;
		}
		switch (type) {
		case 0://填充
			// Rows 11-12 and 23-24 are slots 10-11 and 22-23, which getStringTime reads as
			// 12:00-13:00 and 18:00-19:00.
			Render.drawFill(canvas, 0+_offX, offY+bitmapHight/longitudinal*11, viewTest.getWidth(), bitmapHight/longitudinal*2, 0x88E5FFE5);//填充中间横条背景
			Render.drawFill(canvas, 0+_offX, offY+bitmapHight/longitudinal*23, viewTest.getWidth(), bitmapHight/longitudinal*2, 0x88E5FFE5);//填充中间横条背景
			// Skipped when today is 0, that is, when the shown week doesn't contain the current
			// date.
			if(today>0)
			Render.drawFill(canvas, _offX+viewTest.getWidth()*today/cross, 0, viewTest.getWidth()/cross, bitmapHight, 0x99CCFFFF);//今天

			for(int i=0;i<cross;i++){//画出选择时间的框
				for(int j=0;j<longitudinal;j++){
					// x holds the column index and the slot. An entry matches when its day equals
					// column index + 1, so day w lands in grid column w, and slot s is drawn in
					// row s+1 below the header. Example: {3,5,3} in an 800 by 660 view fills
					// x=301, y=offY+120, 100 wide and 60 tall.
					int[] x={i,j};
					
					for(int k=0;k<timeList1.size();k++){
						if(timeList1.get(k)[0]==x[0]+1&&timeList1.get(k)[1]==x[1]){//已完成
							Render.drawFill(canvas, _offX+viewTest.getWidth()/cross*(i+1)+1, offY+bitmapHight/longitudinal*(j+1), viewTest.getWidth()/cross, bitmapHight/longitudinal*(timeList1.get(k)[2]), 0xFFC7C7C7);
							Render.drawRect(canvas, _offX+viewTest.getWidth()/cross*(i+1)+1, offY+bitmapHight/longitudinal*(j+1), viewTest.getWidth()/cross, bitmapHight/longitudinal*(timeList1.get(k)[2]), 0xFF969696);
						}
					}
					for(int k=0;k<timeList2.size();k++){
						if(timeList2.get(k)[0]==x[0]+1&&timeList2.get(k)[1]==x[1]){//申诉中
							Render.drawFill(canvas, _offX+viewTest.getWidth()/cross*(i+1)+1, offY+bitmapHight/longitudinal*(j+1), viewTest.getWidth()/cross, bitmapHight/longitudinal*(timeList2.get(k)[2]), 0xFFF79F97);
							Render.drawRect(canvas, _offX+viewTest.getWidth()/cross*(i+1)+1, offY+bitmapHight/longitudinal*(j+1), viewTest.getWidth()/cross, bitmapHight/longitudinal*(timeList2.get(k)[2]), 0xFF969696);
						}
					}
					for(int k=0;k<timeList3.size();k++){
						if(timeList3.get(k)[0]==x[0]+1&&timeList3.get(k)[1]==x[1]){//待确认
							Render.drawFill(canvas, _offX+viewTest.getWidth()/cross*(i+1)+1, offY+bitmapHight/longitudinal*(j+1), viewTest.getWidth()/cross, bitmapHight/longitudinal*(timeList3.get(k)[2]), 0xFFECA446);
							Render.drawRect(canvas, _offX+viewTest.getWidth()/cross*(i+1)+1, offY+bitmapHight/longitudinal*(j+1), viewTest.getWidth()/cross, bitmapHight/longitudinal*(timeList3.get(k)[2]), 0xFF969696);
						}
					}
					for(int k=0;k<timeList5.size();k++){
						if(timeList5.get(k)[0]==x[0]+1&&timeList5.get(k)[1]==x[1]){//待上课
							Render.drawFill(canvas, _offX+viewTest.getWidth()/cross*(i+1)+1, offY+bitmapHight/longitudinal*(j+1), viewTest.getWidth()/cross, bitmapHight/longitudinal*(timeList5.get(k)[2]), 0xFF46BFEC);
							Render.drawRect(canvas, _offX+viewTest.getWidth()/cross*(i+1)+1, offY+bitmapHight/longitudinal*(j+1), viewTest.getWidth()/cross, bitmapHight/longitudinal*(timeList5.get(k)[2]), 0xFF969696);
						}
					}
				}
			}//画出选择的框
			break;
		case 1://写字
			for(int i=0;i<cross;i++){
				for(int j=0;j<longitudinal;j++){
					int[] x={i,j};
					for(int k=0;k<timeList1.size();k++){
						if(timeList1.get(k)[0]==x[0]+1&&timeList1.get(k)[1]==x[1]){//已完成
							// Blocks longer than one slot show the start time at the top, the
							// label in the middle and the end time at the bottom, so {3,5,3} reads
							// 9:30, label, 11:00. A single-slot block stacks its start time and
							// label around its middle, half a font size above and below.
							if(timeList1.get(k)[2]>1)
							{
								Render.drawString(canvas, getStringTime(timeList1.get(k)[1]), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, offY+bitmapHight/longitudinal*(j+1), 0xFFFFFFFF, 17, fontSize);
								// timeList1, 2, 3 and 5 use getTitle2 codes 0 to 3 in that order,
								// not the raw status codes.
								Render.drawString(canvas, getTitle2(0), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, offY+bitmapHight/longitudinal*(j+1)+bitmapHight/longitudinal*timeList1.get(k)[2]/2, 0xFFFFFFFF, 3, fontSize);
								Render.drawString(canvas, getStringTime(timeList1.get(k)[1]+timeList1.get(k)[2]), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, offY-2+bitmapHight/longitudinal*(j+1)+bitmapHight/longitudinal*timeList1.get(k)[2], 0xFFFFFFFF, 33, fontSize);
							}else{
								Render.drawString(canvas, getStringTime(timeList1.get(k)[1]), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, offY-fontSize/2+bitmapHight/longitudinal*(j+1)+bitmapHight/longitudinal*timeList1.get(k)[2]/2, 0xFFFFFFFF, 3, fontSize);
								Render.drawString(canvas, getTitle2(0), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, fontSize/2+offY+bitmapHight/longitudinal*(j+1)+bitmapHight/longitudinal*timeList1.get(k)[2]/2, 0xFFFFFFFF, 3, fontSize);
							}
						}
					}
					for(int k=0;k<timeList2.size();k++){
						if(timeList2.get(k)[0]==x[0]+1&&timeList2.get(k)[1]==x[1]){//申诉中
							if(timeList2.get(k)[2]>1)
							{
								Render.drawString(canvas, getStringTime(timeList2.get(k)[1]), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, offY+bitmapHight/longitudinal*(j+1), 0xFFFFFFFF, 17, fontSize);
								Render.drawString(canvas, getTitle2(1), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, offY+bitmapHight/longitudinal*(j+1)+bitmapHight/longitudinal*timeList2.get(k)[2]/2, 0xFFFFFFFF, 3, fontSize);
								Render.drawString(canvas, getStringTime(timeList2.get(k)[1]+timeList2.get(k)[2]), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, offY-2+bitmapHight/longitudinal*(j+1)+bitmapHight/longitudinal*timeList2.get(k)[2], 0xFFFFFFFF, 33, fontSize);
							}else{
								Render.drawString(canvas, getStringTime(timeList2.get(k)[1]), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, offY-fontSize/2+bitmapHight/longitudinal*(j+1)+bitmapHight/longitudinal*timeList2.get(k)[2]/2, 0xFFFFFFFF, 3, fontSize);
								Render.drawString(canvas, getTitle2(1), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, fontSize/2+offY+bitmapHight/longitudinal*(j+1)+bitmapHight/longitudinal*timeList2.get(k)[2]/2, 0xFFFFFFFF, 3, fontSize);
							}
						}
					}
					for(int k=0;k<timeList3.size();k++){
						if(timeList3.get(k)[0]==x[0]+1&&timeList3.get(k)[1]==x[1]){//待确认
							if(timeList3.get(k)[2]>1)
							{
								Render.drawString(canvas, getStringTime(timeList3.get(k)[1]), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, offY+bitmapHight/longitudinal*(j+1), 0xFFFFFFFF, 17, fontSize);
								Render.drawString(canvas, getTitle2(2), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, offY+bitmapHight/longitudinal*(j+1)+bitmapHight/longitudinal*timeList3.get(k)[2]/2, 0xFFFFFFFF, 3, fontSize);
								Render.drawString(canvas, getStringTime(timeList3.get(k)[1]+timeList3.get(k)[2]), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, offY-2+bitmapHight/longitudinal*(j+1)+bitmapHight/longitudinal*timeList3.get(k)[2], 0xFFFFFFFF, 33, fontSize);
							}else{
								Render.drawString(canvas, getStringTime(timeList3.get(k)[1]), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, offY-fontSize/2+bitmapHight/longitudinal*(j+1)+bitmapHight/longitudinal*timeList3.get(k)[2]/2, 0xFFFFFFFF, 3, fontSize);
								Render.drawString(canvas, getTitle2(2), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, fontSize/2+offY+bitmapHight/longitudinal*(j+1)+bitmapHight/longitudinal*timeList3.get(k)[2]/2, 0xFFFFFFFF, 3, fontSize);
							}
						}
					}
					for(int k=0;k<timeList5.size();k++){
						if(timeList5.get(k)[0]==x[0]+1&&timeList5.get(k)[1]==x[1]){//待上课
							if(timeList5.get(k)[2]>1)
							{
								Render.drawString(canvas, getStringTime(timeList5.get(k)[1]), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, offY+bitmapHight/longitudinal*(j+1), 0xFFFFFFFF, 17, fontSize);
								Render.drawString(canvas, getTitle2(3), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, offY+bitmapHight/longitudinal*(j+1)+bitmapHight/longitudinal*timeList5.get(k)[2]/2, 0xFFFFFFFF, 3, fontSize);
								Render.drawString(canvas, getStringTime(timeList5.get(k)[1]+timeList5.get(k)[2]), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, offY-2+bitmapHight/longitudinal*(j+1)+bitmapHight/longitudinal*timeList5.get(k)[2], 0xFFFFFFFF, 33, fontSize);
							}else{
								Render.drawString(canvas, getStringTime(timeList5.get(k)[1]), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, offY-fontSize/2+bitmapHight/longitudinal*(j+1)+bitmapHight/longitudinal*timeList5.get(k)[2]/2, 0xFFFFFFFF, 3, fontSize);
								Render.drawString(canvas, getTitle2(3), _offX+viewTest.getWidth()/cross*(i+1)+viewTest.getWidth()/cross/2, fontSize/2+offY+bitmapHight/longitudinal*(j+1)+bitmapHight/longitudinal*timeList5.get(k)[2]/2, 0xFFFFFFFF, 3, fontSize);
							}
						}
					}
				}
			}
			
			break;
		}
	}
	
	public void onTouch(MotionEvent e) {
		// Only ACTION_DOWN clears isChoice; other actions leave it unchanged.
		if(e.getAction()==MotionEvent.ACTION_DOWN){
		isChoice=false;
		}
	}

	/**
	 * Codes 0-3 label the four block lists. Any code outside 0-8 returns an empty string.
	 */
	public String getTitle2(int status){
		String strTitle="";
		switch (status) {
		case 0:strTitle="已完成";break;
		case 1:strTitle="申诉中";break;
		case 2:strTitle="待确认";break;
		case 3:strTitle="待上课";break;
		case 4:strTitle="该课程申述中";break;
		case 5:strTitle="该课程已撤销";break;
		case 6:strTitle="该课程老师更改时间";break;
		case 7:strTitle="该课程已退款";break;
		case 8:strTitle="该课程已支付";break;
		}
		return strTitle;
	}
	
	/**
	 * Keyed by the raw part-time status, with the same empty-string result outside 0-8.
	 */
	public String getTitle(int status){
		String strTitle="";
		switch (status) {
		case 0:strTitle="该课程未开课";break;
		case 1:strTitle="该课程进行中";break;
		case 2:strTitle="该课程已下课";break;
		case 3:strTitle="该课程已付款";break;
		case 4:strTitle="该课程申述中";break;
		case 5:strTitle="该课程已撤销";break;
		case 6:strTitle="该课程老师更改时间";break;
		case 7:strTitle="该课程已退款";break;
		case 8:strTitle="该课程已支付";break;
		}
		return strTitle;
	}
	
	/**
	 * Even slots end in :00 and odd slots in :30, with no leading zero on the hour. Example: 5
	 * gives 5/2+7 = 9 with 30, so 9:30, and 8 gives 11:00.
	 */
	public String getStringTime(int time){//格序号转成时间，每格半小时，从7:00开始
		String strMin="";
		if(time%2==0)strMin="00";
		else strMin="30";
		return (time/2+7)+":"+strMin;
	}
	
	/**
	 * Steps by view width: 1000 px and wider gives 40, 700-999 gives 28, and anything narrower
	 * gives 20.
	 */
	private int getFontSize(View viewTest) {
		int fontSize =0;
		if(viewTest.getWidth()>=1000)
			fontSize =40;
		else if(viewTest.getWidth()>=700)
			fontSize =28;
		else if(viewTest.getWidth()>=500)
			fontSize =20;
        else fontSize =20;
		return fontSize;
	}
}
