/*
 * Static helpers for a canvas-drawing layer: loading PNG/JPG bitmaps and raw streams from assets,
 * reading a whole asset as text, splitting and searching strings, integer geometry tests, and
 * descending in-place sorts. Every method is stateless except getRandomInt, which draws from the
 * one shared Random. Rectangles are int arrays indexed by the VALUE_TAG_RECT_* constants, which
 * getRectTransfromValue reads and writes. Asset loaders swallow their errors and return null or an
 * empty string, so callers must check the result.
 */
package com.galbebex.mobile.canvas;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import org.apache.http.util.EncodingUtils;

public class Util {
	
	
	
	/**
	 * Direction codes 0 to 8; none of the methods shown read them.
	 */
	public final static byte DIRECTION_NULL = 0;
	public final static byte DIRECTION_UP = 1;
	public final static byte DIRECTION_DOWN = 2;
	public final static byte DIRECTION_LEFT = 3;
	public final static byte DIRECTION_RIGHT = 4;
	public final static byte DIRECTION_LEFT_UP = 5;
	public final static byte DIRECTION_LEFT_DOWN =6;
	public final static byte DIRECTION_RIGHT_UP = 7;
	public final static byte DIRECTION_RIGHT_DOWN = 8;
	
	
		/**
		 * Index positions inside int arrays: a rect is {x, y, width, height} and a point is {x,
		 * y}, so the point tags reuse 0 and 1.
		 */
		public final static byte VALUE_TAG_RECT_X = 0;
		public final static byte VALUE_TAG_RECT_Y = 1;
		public final static byte VALUE_TAG_RECT_WIDTH = 2;
		public final static byte VALUE_TAG_RECT_HEIGHT = 3;
		public final static byte VALUE_TAG_POINT_X = 0;
		public final static byte VALUE_TAG_POINT_Y = 1;
	
	
	/**
	 * Appends ".png" to name, so pass the asset path without an extension; on any failure it logs
	 * and returns null.
	 */
	public static Bitmap loadImage(String name, Context mContext) {
		Bitmap im = null;
		try {
			AssetManager am = mContext.getAssets();
			InputStream is = am.open(name + ".png");
			im = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			Log.i("TARG", "CREATE IMAGE ERROR" + name);
		}
		return im;
	}
		public static Bitmap loadJPGImage(String name, Context mContext) {
			Bitmap im = null;
			try {
				AssetManager am = mContext.getAssets();
				InputStream is = am.open(name + ".jpg");
				im = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				Log.i("TARG", "CREATE IMAGE ERROR" + name);
			}
			return im;
		}
	
		
		/**
		 * One generator shared by every caller of getRandomInt.
		 */
		public static Random rand=new Random();
	public static int getRandomInt(int n){
		   // Masking with MAX_VALUE clears the sign bit, so the result is in [0, n); n must be
		   // positive, and n == 0 throws ArithmeticException.
		   return   (rand.nextInt()&Integer.MAX_VALUE)   %   n;  	
	}
	
	
	/**
	 * Insertion sort in descending order that changes x in place and returns the same array, e.g.
	 * {3, 1, 2} becomes {3, 2, 1}.
	 */
	public static byte[] arraySort(byte[] x) {
		for (int i = 0; i < x.length; i++) {

			for (int j = i; j > 0 && (x[j - 1] < x[j]); j--) {
				byte mid = x[j];
				x[j] = x[j - 1];
				x[j - 1] = mid;
			}
		}
		return x;
	}

	public static int[] arraySort(int[] x) {
		for (int i = 0; i < x.length; i++) {
			for (int j = i; j > 0 && (x[j - 1] < x[j]); j--) {
				int mid = x[j];
				x[j] = x[j - 1];
				x[j - 1] = mid;
			}
		}
		return x;
	}

	/**
	 * Sorts only indices s to e-1 (e is exclusive) in descending order; the inner loop stops at s,
	 * so elements before s are never touched.
	 */
	public static byte[] arraySort(byte[] x, int s, int e) {
		for (int i = s; i < e; i++) {
			for (int j = i; j > s && (x[j - 1] < x[j]); j--) {
				byte mid = x[j];
				x[j] = x[j - 1];
				x[j - 1] = mid;
			}
		}
		return x;
	}
	
	public static int[] arraySort(int[] x, int s, int e) {
		for (int i = s; i < e; i++) {
			for (int j = i; j > s && (x[j - 1] < x[j]); j--) {
				int mid = x[j];
				x[j] = x[j - 1];
				x[j - 1] = mid;
			}
		}
		return x;
	}
	
	
	/**
	 * Reads the whole asset in one read sized by available() and decodes it with the "unicode"
	 * charset; on IOException it returns the empty string.
	 */
	public static String readTextFileUnicode(String path, Context mContext) {
		String result = "";
		int length = 0;
		try {
			InputStream is = mContext.getResources().getAssets().open(path);
			length = is.available();
			byte [] buffer = new byte [length];
			is.read(buffer);
			result = EncodingUtils.getString(buffer, "unicode");
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
		
		return result;
	}

	// Splits the text into lines that fit the given width, also breaking at line feeds
	public static String[] getStringSub(Paint paint, String str, int limitLage) {

		String buff = str;
		String rtn;

		Vector v = new Vector();
		int n = 1;
		// n carries over between lines as the starting guess for the next cut. Example with room
		// for 5 characters and "abcdefgh": n grows from 1 to 5, giving "abcde"; the next pass
		// clamps n to 3, giving "fgh".
		while (!buff.equals("")) {
			int m = buff.indexOf('\n');
			// A line feed is used as the break only when it is not at index 0 and the text before
			// it fits; otherwise the line is cut by width.
			if (!(m > 0 && paint.measureText(buff.substring(0, m)) < limitLage)) {

				if (n >= buff.length()) {
					n = buff.length();
				} else if (paint.measureText(buff.substring(0, n)) > limitLage) {
					// Too wide: shrink n until the prefix fits.
					while (n < buff.length()
							&& paint.measureText(buff.substring(0, n)) > limitLage) {
						n--;
					}
						
				} else {
					// Fits: grow n while one more character still fits.
					while (n < buff.length()
							&& paint.measureText(buff.substring(0, n + 1)) <= limitLage) {
						n++;
					}
						
				}
				rtn = buff.substring(0, n);
				v.addElement(rtn);
				buff = buff.substring(n);
			} else {
				v.addElement(buff.substring(0, m));
				buff = buff.substring(m + 1);
				n = m + 1;
			}
		}
		String[] s = new String[v.size()];
		for (int i = 0; i < s.length; i++) {
			// Each line is trimmed, so leading and trailing spaces at the cut points are dropped.
			s[i] = v.elementAt(i).toString().trim();
		}
		return s;

	}

	/**
	 * Returns the trimmed text between keyWordStart and the first keyWordEnd after it, less
	 * offsetE characters before the end. An empty keyword means the start or end of text, and a
	 * keyword that is not found gives "". Example: "a[bc]d" with "[" and "]" and offset 0 gives
	 * s=1, e=4, so "bc".
	 */
	public static String readTextFormString(String text, String keyWordStart,
			String keyWordEnd, int offsetE) {
		String str = "";
		int s = 0;
		int e = text.length();

		if (!keyWordStart.equals(""))
			s = text.indexOf(keyWordStart);
		if (!keyWordEnd.equals(""))
			e = text.indexOf(keyWordEnd, s);
		if (s != -1 && e != -1) {
			int noReadlength = keyWordStart.length();
			str = text.substring(noReadlength + s, e - offsetE);
		}
		return str.trim();
	}

	public static String readLineFormString(String str, int line) {
		boolean isReadFinish = false;
		String buff = str;
		int n = 0;
		int start = 0;
		int end = 0;
		if (line != 0) {
			while (!isReadFinish) {
				start = end;
				end = buff.indexOf('\n', start + 1);
				if (end < 0) {
					isReadFinish = true;
					end = buff.length();
				} else {
					if (n == line) {
						isReadFinish = true;

					} else {
						n++;
					}
				}
			}
		} else {
			start = 0;
			end = buff.indexOf('\n');
			if (end < 0) {
				end = buff.length();
			}
		}
		return buff.substring(start, end).trim();
	}

	public static String replaceText(String str, String valueOld,
			String valueNew) {
		StringBuffer sb = new StringBuffer();
		int pos = 0;
		int length = valueOld.length();
		// valueOld must not be empty, because an empty match never moves pos forward.
		while (str.indexOf(valueOld, pos) > -1) {
			String clip = str.substring(pos, str.indexOf(valueOld, pos));
			sb.append(clip + valueNew);
			pos = pos + clip.length() + length;
		}
		sb.append(str.substring(pos));
		return sb.toString();
	}

	public static boolean isPointInclusionRect(int x, int y, int rectX,
			int rectY, int rectW, int rectH) {
		// Edges are inclusive, so a point at x == rectX + rectW counts as inside.
		return (x >= rectX && x <= (rectX + rectW) && y >= rectY && y <= (rectY + rectH));
	}

	public static boolean isRectIntersectRect(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		// Inclusive comparisons, so rects that only touch along an edge count as intersecting.
		return (((y1 + h1) >= y2) && (y1 <= (y2 + h2)) && ((x1 + w1) >= x2 && x1 <= (x2 + w2)));
	}

	public static boolean isRectInclusionRect(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		return ((y1 >= y2) && ((y1 + h1) <= (y2 + h2)) && (x1 >= x2 && (x1 + w1) <= (x2 + w2)));
	}

	public static int getDistanceFor2Point(int x1, int y1, int x2, int y2) {
		// Distance is floored to an int: (0,0) to (3,4) gives 25, then 5; (0,0) to (1,1) gives 2,
		// then 1.
		int value = getSquare(Math.abs((x1 - x2))) + getSquare(Math.abs((y1 - y2)));
		int distance = getSqrt(value);
		return (distance);
	}

	/**
	 * Maps a rect through one of eight transform codes by negating and swapping coordinates about
	 * the origin. Codes 1, 3, 5 and 7 swap width and height. Example: code 2 on {10,20,30,40}
	 * gives {-40,-60,30,40}. An unknown code returns all zeros.
	 */
	public static int[] getRectTransfromValue(int[] rect, int transfrom) {
		int x = 0, y = 0, w = 0, h = 0;
		int[] result = new int[4];
		int rectX = rect[VALUE_TAG_RECT_X];
		int rectY = rect[VALUE_TAG_RECT_Y];
		int rectW = rect[VALUE_TAG_RECT_WIDTH];
		int rectH = rect[VALUE_TAG_RECT_HEIGHT];
		switch (transfrom) {
		case 0:
			x = rectX;
			y = rectY;
			w = rectW;
			h = rectH;
			break;
		case 1:
			x = -(rectY + rectH);
			y = rectX;
			w = rectH;
			h = rectW;
			break;
		case 2:
			x = -(rectX + rectW);
			y = -(rectY + rectH);
			w = rectW;
			h = rectH;
			break;
		case 3:
			x = rectY;
			y = -(rectX + rectW);
			w = rectH;
			h = rectW;
			break;
		case 4:
			x = -(rectX + rectW);
			y = rectY;
			w = rectW;
			h = rectH;
			break;
		case 5:
			x = -(rectY + rectH);
			y = -(rectX + rectW);
			w = rectH;
			h = rectW;
			break;
		case 6:
			x = rectX;
			y = -(rectY + rectH);
			w = rectW;
			h = rectH;
			break;
		case 7:
			x = rectY;
			y = rectX;
			w = rectH;
			h = rectW;
			break;
		}
		result[VALUE_TAG_RECT_X] = x;
		result[VALUE_TAG_RECT_Y] = y;
		result[VALUE_TAG_RECT_WIDTH] = w;
		result[VALUE_TAG_RECT_HEIGHT] = h;
		return result;
	}

	public static int getPercentValue(int src, int percent) {
		// Integer division truncates: 7 at 50 percent gives 3.
		return (src * percent) / 100;
	}

	private static int getSquare(int x) {
		return x * x;
	}

	// Integer square root, computed bit by bit
	public static int getSqrt(int x) {
		int rem = x, root = 0;

		for (int i = 0x1 << 30;
				i != 0; i >>= 2) {

			int sum = root + i;
			root >>= 1;
			if (rem >= sum) {
				rem -= sum;
				root += i;
			}
		}

		return root;
	}

	/**
	 * Returns null if the asset cannot be opened; the caller owns the stream and must close it.
	 */
	public static InputStream readInputStreamFormAssers(String path,
			Context mContext) {
		InputStream in = null;
		AssetManager am = mContext.getAssets();
		try {
			in = am.open(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}
	
	
	
	

}
