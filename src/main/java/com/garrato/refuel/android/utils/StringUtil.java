/*
 * Maps labels shown in the UI to short codes: fuel grade labels to string keys or numeric codes,
 * and sort labels to sort indexes. It also has a digits-only check.
 */
package com.garrato.refuel.android.utils;

import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**汽油的类型*/
	public static String getOilKey(String s)
	{
		 
		 // For example "95#(97#)" gives "oil95", and any unmatched label gives "oil0"; s must not
		 // be null.
		 return  s.equals("92#(93#)")?"oil92":s.equals("95#(97#)")?"oil95":s.equals("98#")?"oil98":"oil0";
	}
	
	/**汽油的是整型表示*/
	public static String getOilIntType(String s){
		
		// The codes run opposite to the grade: "98#" gives "1", "92#(93#)" gives "3", and anything
		// else gives "0".
		return s.equals("92#(93#)")?"3":s.equals("95#(97#)")?"2":s.equals("98#")?"1":"0";
	 
		
	}
	
	/** 排序方式 */
	public static String getSortMode(String s){
		
		  
		String [] str=BaseApplication.getInstance().getResources().getStringArray(R.array.sortMode);
		
		
		// The label's position among the first three entries of the sortMode array becomes the
		// code; a label matching none of them gives "3".
		return s.equals(str[0])?"0":s.equals(str[1])?"1":s.equals(str[2])?"2":"3";
	}
	
	/** 判断字符串是否是数字 */  
    public static boolean isNumber(String value) {  
        // The star also matches the empty string, so "" returns true, while signs, spaces and
        // decimal points make it return false.
        String pattern = "[0-9]*";  
  
        Pattern p = Pattern.compile(pattern);  
        Matcher m = p.matcher(value);  
        return m.matches();  
    }  
	
	
}
