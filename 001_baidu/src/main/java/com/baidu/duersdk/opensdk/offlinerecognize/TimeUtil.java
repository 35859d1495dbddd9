/*
 * Turns a number given as ASCII digits or as a Chinese numeral word from one to twenty-four into
 * an int, and turns a millisecond timestamp string into "yyyy-MM-dd HH:mm:ss" text, returning -1
 * or an empty string when the input cannot be read.
 */
package com.baidu.duersdk.opensdk.offlinerecognize;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({"SimpleDateFormat", "UseValueOf"})
public class TimeUtil{


    // Holds the numeral words for 1 to 24; getStringInt fills it on its first call with non-empty
    // input, when it is still empty.
    static final HashMap<String, Integer> strIntMap = new HashMap<>();

    static void initStrIntMap() {
        strIntMap.put("一", 1);
        strIntMap.put("二", 2);
        strIntMap.put("三", 3);
        strIntMap.put("四", 4);
        strIntMap.put("五", 5);
        strIntMap.put("六", 6);
        strIntMap.put("七", 7);
        strIntMap.put("八", 8);
        strIntMap.put("九", 9);
        strIntMap.put("十", 10);
        strIntMap.put("十一", 11);
        strIntMap.put("十二", 12);
        strIntMap.put("十三", 13);
        strIntMap.put("十四", 14);
        strIntMap.put("十五", 15);
        strIntMap.put("十六", 16);
        strIntMap.put("十七", 17);
        strIntMap.put("十八", 18);
        strIntMap.put("十九", 19);
        strIntMap.put("二十", 20);
        strIntMap.put("二十一", 21);
        strIntMap.put("二十二", 22);
        strIntMap.put("二十三", 23);
        strIntMap.put("二十四", 24);
    }

    /**使用正则表达式判断是否是数字，不是数字判断是否是对应的中文文字，并将对应的中文文字转为数字
     * @param min
     * @return
     */
    public static int getStringInt(String min){
        // Stays -1 for null or empty input and for any word not in the map.
        int int_min = -1;
        if(!TextUtils.isEmpty(min)){
            if(strIntMap.size() == 0){
                initStrIntMap();
            }
            // The whole string must be digits, so "07" gives 7; a digit string beyond int range
            // makes Integer.valueOf throw NumberFormatException, which is not caught here.
            Pattern pattern= Pattern.compile("[0-9]{1,}");
            Matcher matcher = pattern.matcher(min);
            boolean isNum = matcher.matches();
            if(isNum){
                int_min = Integer.valueOf(min);
            }else{
                // The lookup uses the whole string, so "十" gives 10 and any word above twenty-four
                // gives -1.
                if(strIntMap.get(min) !=null){
                    int_min = strIntMap.get(min);
                }
            }
        }
        return int_min;
    }

    /**将时间戳转成指定格式的时间
     * @param timeStamp
     * @return
     */
    public static String timestampToTime(String timeStamp){
        String resultTime="";
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The text is read as milliseconds since the epoch and formatted in the default time
            // zone; null or non-numeric text throws, and the catch leaves the result empty.
            long lt = new Long(timeStamp);
            Date date = new Date(lt);
            resultTime = sdf.format(date);
        }catch(Exception e){
            e.printStackTrace();
        }
        return resultTime;
    }
}
