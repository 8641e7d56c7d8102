/*
 * Static helpers for strings and dates. trimHtmlTag chains the tag, whitespace and full-width
 * space removers with a character filter. The other helpers cover null or "null" defaults,
 * padding, cutting, boolean parsing, and date formatting and parsing. No method keeps state, and
 * each date method builds its own SimpleDateFormat per call. main only prints sample Calendar
 * arithmetic.
 */
package com.galbebex.mobile.tools;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FunctionalFormat {

	/**
	 * Worked example: "<p>Hi 你好</p>" becomes "Hi 你好", then "Hi你好", then "你好". Latin letters and
	 * digits are dropped along with the markup, and a null argument throws from replaceAll.
	 */
	public static String trimHtmlTag(String content) {

		content = replaceHtml(content);
		content = replaceTab(content);
		content = replaceSpace(content);
		content = getChineseCharacter(content, 1);
		return content.trim();
	}

	/**
	 * Splits the text by char value, putting 0 to 255 into one string and anything higher into
	 * another. language 1 returns the higher characters and any other value returns the low ones,
	 * so "a中b" gives "中" for 1 and "ab" otherwise.
	 */
	public static String getChineseCharacter(String character,
			int language) {
		// Chinese
		String cc = "";
		// English
		String c = "";
		for (int i = 0; i < character.length(); i++) {
			if ((character.charAt(i) >= 0) && (character.charAt(i) <= 255)) {
				c += character.charAt(i);
			} else {
				cc += character.charAt(i);
			}
		}
		if (language != 1) {
			cc = c;
		}
		return cc;
	}

	/**
	 * The reluctant .*? removes each tag separately, so "<b>x</b>" keeps "x". Because . does not
	 * match line breaks, a tag split across lines is left in place.
	 */
	public static String replaceHtml(String str) {
		String regxStr = "<.*?>";
		String strHtml = str.replaceAll(regxStr, "");
		return strHtml;
	}

	public static String replaceTab(String str) {
		String regxStr = "\\s";
		String strTab = str.replaceAll(regxStr, "");
		return strTab;
	}

	/**
	 * Removes the ideographic space U+3000, which Java's default \s in replaceTab does not match.
	 */
	public static String replaceSpace(String str) {
		String regxStr = "　";
		String strSpace = str.replaceAll(regxStr, "");
		return strSpace;
	}
	
	public static boolean validateNull(String args) {
		boolean flag = false;
		if (args == null || args.length() == 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Returns target for null, for an empty string, or for the text "null" in any letter case;
	 * otherwise returns source unchanged.
	 */
	public static String changeNull(String source, String target) {
		String temp = "";
		if (source == null || source.length() == 0 || source.equalsIgnoreCase("null")) {
			temp = target;
		} else {
			temp = source;
		}
		return temp;
	}

	@SuppressLint("SimpleDateFormat")
	public static String currentDate(String pattern,Date date){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		return simpleDateFormat.format(date);
	}
	
	public static String currentDate(String pattern,Timestamp ts){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		return simpleDateFormat.format(ts);
	}
	
	/**
	 * Appends spaces until the length reaches order, so "ab" with 5 gives "ab   ". A string
	 * already that long is returned as is.
	 */
	public static String rightPad(String orgValue, int order){
		int l = order - orgValue.length();
		for (int i = 0; i < l; i++) {
			orgValue += " ";
		}
		return orgValue;
	}
	
	/**
	 * flag true drops the first order characters and false drops the last ones, so "abcdef" with 2
	 * gives "cdef" or "abcd". An order larger than the length throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String interception(String orgValue,boolean flag,int order){
		int last = orgValue.length();
		int before = last - order;
		return flag?orgValue.substring(order, last):orgValue.substring(0, before);
	}
	
	public static boolean replaceBoolean(String str){
		return str.equals("true");
	}
	
	
	
	/**
	 * Only an empty string returns null, because a null argument becomes "null" and reaches parse.
	 * A null format means yyyy-MM-dd. If parsing fails, the stack trace is printed and the Date
	 * created just before, holding the current time, is returned.
	 */
	public static Date stringToDate(String dateStr, String format) {
		if (("" + dateStr).equals("")) {
			return null;
		}
		format = (format == null) ? "yyyy-MM-dd" : format;
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date1 = new Date();
		try {
			date1 = sdf.parse(dateStr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return date1;
	}

	
	
	public static void main(String[] args){
		Date time = new Date("2015-1-5 21:22");
		String rtnValue = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(time);
		System.out.println(rtnValue);
		
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		
//		-----------获得日期-------------------
		int year = cal.get(Calendar.YEAR);
		System.out.println("YEAR is = " + String.valueOf(year));
		
		int MONTH = cal.get(Calendar.MONTH);
		System.out.println("MONTH is = " + (MONTH + 1)); //系统中月份是从0-11，正常使用时需要加１
		
		int WEEK = cal.get(Calendar.DAY_OF_WEEK);
		System.out.println("WEEK is = " + WEEK);//系统中，国外以星期在前，最大值是7，最小值是１，即星期日是每星期的最后一天。这和国人习惯"星期天"是每星期的第一天的习惯是不同的。
		
		int DAY_OF_YEAR = cal.get(Calendar.DAY_OF_YEAR);
		System.out.println("DAY_OF_YEAR is = " + DAY_OF_YEAR);
		
		int DAY_OF_MONTH = cal.get(Calendar.DAY_OF_MONTH);
		System.out.println("DAY_OF_MONTH = " + String.valueOf(DAY_OF_MONTH));
		
//		-------------加减运算--------------------
		cal.add(Calendar.HOUR_OF_DAY, 3);
		int HOUR_OF_DAY = cal.get(Calendar.HOUR_OF_DAY);
		System.out.println("HOUR_OF_DAY + 3 = " + (HOUR_OF_DAY ));
		
		int MINUTE = cal.get(Calendar.MINUTE);
		System.out.println("MINUTE = " + MINUTE);
		
		cal.add(Calendar.MINUTE, 15);
		MINUTE = cal.get(Calendar.MINUTE);
		System.out.println("MINUTE + 15 = " + MINUTE);
		
		cal.add(Calendar.MINUTE, -30);
		MINUTE = cal.get(Calendar.MINUTE);
		System.out.println("MINUTE - 30 = " + MINUTE);
		rtnValue = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS").format(cal.getTime());
		System.out.println(rtnValue);
		
		
		
		cal.setTime(new Date());
		rtnValue = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS").format(cal.getTime());
		System.out.println(rtnValue);
		
		
		// cal3 starts slightly after cal, so the three comparisons print -1, then 1, then 0 or 1
		// once the hour offsets net to zero.
		Calendar cal3 = Calendar.getInstance();
		cal3.add(Calendar.HOUR, -5);
		System.out.println("时间比较："+cal3.compareTo(cal));
		
		cal3.add(Calendar.HOUR, 7);
		System.out.println("时间比较："+cal3.compareTo(cal));
		
		cal3.add(Calendar.HOUR, -2);
		System.out.println("时间比较："+cal3.compareTo(cal));
		
	}
}
