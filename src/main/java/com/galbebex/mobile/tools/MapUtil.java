/*
 * Reads typed values from untyped maps: strings by cast, and ints by truncating stored Double
 * values.
 */
package com.galbebex.mobile.tools;

import java.util.Map;

public class MapUtil {

	public static String getMapString(Map<String, ?> map,String key){
		return (String) map.get(key);
	}

	public static int getMapInt(Map<String, ?> map,String key){
		return ((Double) map.get(key)).intValue();
	}

}
