/*
 * Holds the table of platform implementation classes, each paired with a fallback class and a load
 * mode. The classes are named only by string, so this file compiles without them. Replacing an
 * implementation means editing a row here.
 */
package com.baidu.duersdk.platformsdk;

/**
 * 平台实现配置类，（如果项目中想替换某个平台实现类，可以修改此类）
 */
public class PlatformSdkConfig {

    /**
     * loadinit:初始调用类，此类加载时，会将其他类都加载
     * loadwhenuse:使用RegReader.getAbilityxx的时触发某个其他类的加载
     */
    public static final String SDK_LOAD_INIT = "loadinit";//loadinit:初始
    /**
     * Marks a row for loading on first use rather than at start-up, per the comment above.
     */
    public static final String SDK_LOAD_WHENUSE = "loadwhenuse";

    /**
     * Each row is {implementation class, fallback class, load mode}, so column order matters to
     * whatever reads the table. Five rows use loadinit and ten use loadwhenuse. Each fallback has
     * the same package with a Null prefix on the class name.
     */
    public static final String[][] SDK_ARRAY = {
            {"com.baidu.duersdk.sdkconfig.SdkConfigImpl", "com.baidu.duersdk.sdkconfig.NullSdkConfigImpl", SDK_LOAD_INIT},
            {"com.baidu.duersdk.location.LocationImpl", "com.baidu.duersdk.location.NullLocationImpl", SDK_LOAD_INIT},
            {"com.baidu.duersdk.login.LoginImpl", "com.baidu.duersdk.login.NullLoginImpl", SDK_LOAD_WHENUSE},
            {"com.baidu.duersdk.specability.SpecAbilityImpl", "com.baidu.duersdk.specability.NullSpecAbilityImpl", SDK_LOAD_WHENUSE},
            {"com.baidu.duersdk.tts.TTSImpl", "com.baidu.duersdk.tts.NullTTSImpl", SDK_LOAD_WHENUSE},
            {"com.baidu.duersdk.voice.VoiceImpl", "com.baidu.duersdk.voice.NullVoiceImpl", SDK_LOAD_WHENUSE},
            {"com.baidu.duersdk.im.IMImpl", "com.baidu.duersdk.im.NullIMImpl", SDK_LOAD_WHENUSE},
            {"com.baidu.duersdk.share.ShareImpl", "com.baidu.duersdk.share.NullShareImpl", SDK_LOAD_WHENUSE},
            {"com.baidu.duersdk.openscheme.OpenSchemeImpl", "com.baidu.duersdk.openscheme.NullOpenSchemeImpl", SDK_LOAD_WHENUSE},
            {"com.baidu.duersdk.ui.UIImpl", "com.baidu.duersdk.ui.NullUIImpl", SDK_LOAD_WHENUSE},
            {"com.baidu.duersdk.resource.GetResImpl", "com.baidu.duersdk.resource.NullGetResImpl", SDK_LOAD_WHENUSE},
            {"com.baidu.duersdk.exception.DealExceptionImpl", "com.baidu.duersdk.exception.NullDealExceptionImpl", SDK_LOAD_WHENUSE},
            {"com.baidu.duersdk.upload.UploadImpl", "com.baidu.duersdk.upload.NullUploadImpl", SDK_LOAD_INIT},
            {"com.baidu.duersdk.thirdStatic.ThirdStaticImpl", "com.baidu.duersdk.thirdStatic.NullThirdStaticImpl", SDK_LOAD_INIT},
            {"com.baidu.duersdk.longconnect.LongConnectImpl", "com.baidu.duersdk.longconnect.NullLongConnectImpl", SDK_LOAD_INIT},
    };
}
