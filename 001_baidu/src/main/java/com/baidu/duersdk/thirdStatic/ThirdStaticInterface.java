/*
 * Declares three Activity and Application hooks that an implementation must supply, besides what
 * CommonInterface adds. It also holds string constants naming the no-op default class and another
 * implementation class.
 */
package com.baidu.duersdk.thirdStatic;

import android.app.Activity;
import android.app.Application;

import com.baidu.duersdk.CommonInterface;

public interface ThirdStaticInterface extends CommonInterface {
    /**
     * 默认的空实现
     */
    public static final String CLASSDEFAULTNAME = "com.baidu.duersdk.thirdStatic.NullThirdStaticImpl";
    /**
     * 制定加载时的实现
     */
    public static final String CLASSIMPLNAME = "com.baidu.duersdk.thirdStatic.ThirdStaticImpl";

    public static final String speak_begin = "speak_begin";
    /**
     * The value is "gson_error", not the field's own name.
     */
    public static final String gson_parse_error = "gson_error";

    void initCrab(Application application, String appId);

    void crabResume(Activity activity);

    void crabPause(Activity activity);
}
