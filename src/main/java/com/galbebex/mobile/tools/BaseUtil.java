/*
 * Gathers stateless helpers that callers create with new BaseUtil(): toasts, logging under one
 * tag, SharedPreferences reads and writes, bitmap decoding and recycling, a login check, money and
 * score formatting, pattern checks, screen size, dp and px conversion, and pinyin. Every
 * preference call reopens the named file in private mode. setImageView waits for layout so it can
 * size the decode to the view, then hands the bitmap to the callback so the caller can later pass
 * it to recycleBitmap.
 */
package com.galbebex.mobile.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.ta.utdid2.android.utils.StringUtils;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;
import com.galbebex.mobile.model.ScreenMessage;

import java.math.BigDecimal;

/**
 * 常用方法：提示、日志、SharedPreferences、图片
 */
public class BaseUtil {
	/**
	 * One tag for all log lines, so they can be filtered together.
	 */
	private static final String TAG = "Galbebex";

	public void makeText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public void infoLog(String msg) {
		// String.valueOf turns a null message into the text null, so Log.i never receives null.
		Log.i(TAG, String.valueOf(msg));
	}

	public void setStringSharedPreferences(Context context, String file, String key, String value) {
		// commit writes synchronously and blocks until the value is on disk; the other setters
		// below do the same.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public String getStringSharedPreferences(Context context, String file, String key, String defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public void setBooleanSharedPreferences(Context context, String file, String key, boolean value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public boolean getBooleanSharedPreferences(Context context, String file, String key, boolean defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public void setIntegerSharedPreferences(Context context, String file, String key, int value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public int getIntegerSharedPreferences(Context context, String file, String key, int defValue) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}

	/**
	 * 等控件布局完成后，按控件大小解码图片资源并显示，图片交给回调以便回收
	 */
	public void setImageView(final Context context, final ImageView imageView, final int resId,
			final Bitmap.Config config, final OnGlobalLayoutCallback callback) {
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Removed first so the decode runs only once, on the first layout pass; any later
				// layout would otherwise decode again.
				imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// This first pass fills only options.outWidth and outHeight, without allocating
				// pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(context.getResources(), resId, options);
				int sample = 1;
				// Doubles the sample while half the width still covers the view: a 1080-wide image
				// in a 300-wide view gives 1080/2=540>=300, so sample is 2, then 1080/4=270<300
				// stops it. A zero view width skips the loop and decodes at full size.
				while (imageView.getWidth() > 0 && options.outWidth / (sample * 2) >= imageView.getWidth()) {
					sample *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sample;
				options.inPreferredConfig = config;
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
				imageView.setImageBitmap(bitmap);
				// Called without a null check, so a callback must always be passed.
				callback.getBitmap(bitmap);
			}
		});
	}

	public void recycleBitmap(Bitmap bitmap) {
		// Skips null and already recycled bitmaps, so a second call on the same bitmap does
		// nothing.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 已登录：保存了手机号
	 */
	public boolean isLogin(Context context) {
		// Login is judged only by a stored mobile value, not by userid or sid.
		return !StringUtils.isEmpty(getStringSharedPreferences(context, Constant.SHARED_PREFERENCES, "mobile", null));
	}

	/**
	 * 科目编码：从保存的科目与年级数据中按科目名称取 value
	 */
	public String getSubjectIdByName(Context context, String subjectName) {
		String json = getStringSharedPreferences(context, Constant.SHARED_PREFERENCES, "subjectAndGrade", null);
		// With no subject data saved yet, this returns null before any parsing.
		if (json == null) {
			return null;
		}
		// The saved JSON is an object keyed by subject name, each entry an object holding value;
		// an unknown name gives null.
		StringMap subject = (StringMap) new Gson().fromJson(json, StringMap.class).get(subjectName);
		return subject == null ? null : (String) subject.get("value");
	}

	/**
	 * 金额：最多两位小数，去掉末尾的 0，如 150.0 显示为 150
	 */
	public String getMoney(String money) {
		// Non-numeric text throws NumberFormatException. Example: 12.345 rounds half up to 12.35,
		// and 12.50 strips to 12.5; toPlainString keeps 100.00 as 100 rather than 1E+2.
		return new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
	}

	/**
	 * 评分：一位小数
	 */
	public static String getMoney1(String score) {
		// Unlike getMoney, trailing zeros stay: 4.75 gives 4.8, and 5 gives 5.0.
		return new BigDecimal(score).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public boolean isNumeric(String str) {
		// The whole string must be digits, so an empty string, a sign or a decimal point fails.
		return str != null && str.matches("\\d+");
	}

	/**
	 * 11 位手机号
	 */
	public boolean isMobile(String mobile) {
		// Spaces or a country prefix fail, because matches needs the whole string to fit.
		return mobile != null && mobile.matches("1\\d{10}");
	}

	public ScreenMessage getScreenMessage(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new ScreenMessage(dm.widthPixels, dm.heightPixels);
	}

	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest int: 50 px at density
		// 1.5 is 33.3, plus 0.5, giving 33.
		return (int) (pxValue / scale + 0.5f);
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Example: 11 dp at density 1.5 is 16.5, plus 0.5 is 17.0, giving 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 汉字转为拼音（小写、不带声调），其他字符不变，如 张三 转为 zhangsan
	 */
	public String converterToPinYin(String chinese) {
		// The ü setting is left at the library default.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder pinyin = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] spells = null;
			try {
				// Returns every reading of the character, or null when it has none; only the first
				// reading is kept, so a character with several readings always gets the same one.
				spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// A bad format combination is only logged; spells stays null, so the character is
				// copied unchanged.
				infoLog(e.getMessage());
			}
			if (spells != null && spells.length > 0) {
				pinyin.append(spells[0]);
			} else {
				pinyin.append(c);
			}
		}
		return pinyin.toString();
	}

	/**
	 * Receives the decoded bitmap so its owner can keep it and recycle it later.
	 */
	public interface OnGlobalLayoutCallback {
		void getBitmap(Bitmap bitmap);
	}
}
