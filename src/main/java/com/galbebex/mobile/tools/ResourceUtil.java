/*
 * Looks up the app's own resources by name at runtime. Each method calls Resources.getIdentifier
 * with the context's package name and a fixed resource type. Most methods return the raw ID.
 * getText, getStringByID and getColorByColorId go on to load the value itself.
 */
package com.galbebex.mobile.tools;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;

public class ResourceUtil {

    public static String getText(Context mContext, String strText){

		Resources res = mContext.getResources();
		// getIdentifier returns 0 when no string has this name, and getString(0) then throws
		// Resources.NotFoundException instead of returning null.
		int i = res.getIdentifier(strText, "string", mContext.getPackageName());
		String strCont = res.getString(i);
		return strCont;
    }	
    
	public static int getViewIDByName(Context mContext,String Name){
		Resources res = mContext.getResources();
		// A result of 0 means no id with this name exists in the package; callers must check for
		// it before using the value.
		int i = res.getIdentifier(Name, "id", mContext.getPackageName()); 
		return i;
	}
	
	public static int getLayoutIDByName(Context mContext,String Name){
		Resources res = mContext.getResources();
		int i = res.getIdentifier(Name, "layout", mContext.getPackageName()); 
		return i;
	}
	
	public static int getDrawableIDByName(Context mContext,String Name){
		Resources res = mContext.getResources();
		int i = res.getIdentifier(Name, "drawable", mContext.getPackageName()); 
		return i;
	}
	 

	public static int getStringIDByName(Context mContext,String Name){
		Resources res = mContext.getResources();
		int i = res.getIdentifier(Name, "string", mContext.getPackageName()); 
		return i;
	}

	/**
	 * Unlike the name-based helpers, this takes an ID that is already resolved; an unknown ID
	 * throws Resources.NotFoundException.
	 */
	public static String getStringByID(Context mContext,int id){
		Resources res = mContext.getResources();
		String str_out = res.getString(id);
		return str_out;
	}
	
	public static int getStyleIDByName(Context mContext,String Name){
		Resources res = mContext.getResources();
		int i = res.getIdentifier(Name, "style", mContext.getPackageName()); 
		return i;
	}

	public static int getColorIDByName(Context mContext,String Name){
		Resources res = mContext.getResources();
		int i = res.getIdentifier(Name, "color", mContext.getPackageName()); 
		return i;
	}
	
	public static ColorStateList  getColorByColorId(Context mContext,String Name){
		Resources res = mContext.getResources();
		int  resId  = res.getIdentifier(Name, "color", mContext.getPackageName()); 
		// An unknown name gives resId 0 here, so the lookup throws rather than returning null.
		ColorStateList cpyColortwo = res.getColorStateList(resId);
		return cpyColortwo;
	}
	
	public static int getDimenByName(Context mContext,String Name){
		Resources res = mContext.getResources();
		// Only the dimen resource ID comes back, not a pixel or dp size; callers must load the
		// value themselves.
		int i = res.getIdentifier(Name, "dimen", mContext.getPackageName()); 
		return i;
	}
}
