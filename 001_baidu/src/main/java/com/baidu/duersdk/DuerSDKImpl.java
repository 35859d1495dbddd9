/*
 * Serves as the SDK's one shared entry point. initSDK stores an application context, creates a
 * PlatformSdkManager, reads an optional JSON debug file from external storage to set logging and
 * offline options, and then has the manager load its modules. Every module accessor, instance or
 * static, asks that manager for an implementation by class-name string and returns null if the
 * lookup throws. The context, the manager and a lazily built MessageManager are shared state on
 * one eagerly created singleton. initSDK must run before any accessor, and destory clears the
 * context so that a later initSDK can run again.
 */
package com.baidu.duersdk;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duersdk.constant.DebugConfig;
import com.baidu.duersdk.exception.DealExceptionInterface;
import com.baidu.duersdk.im.IMInterface;
import com.baidu.duersdk.location.LocationInterface;
import com.baidu.duersdk.login.LoginInterface;
import com.baidu.duersdk.longconnect.LongConnectInterface;
import com.baidu.duersdk.message.MessageInterface;
import com.baidu.duersdk.message.MessageManager;
import com.baidu.duersdk.openscheme.OpenSchemeInterface;
import com.baidu.duersdk.platformsdk.PlatformSdkManager;
import com.baidu.duersdk.resource.UIResourceInterface;
import com.baidu.duersdk.sdkconfig.SdkConfigInterface;
import com.baidu.duersdk.sdkverify.SdkVerifyManager;
import com.baidu.duersdk.share.ShareInterface;
import com.baidu.duersdk.specability.SpecAbilityInterface;
import com.baidu.duersdk.statusevent.StatusEventInterface;
import com.baidu.duersdk.thirdStatic.ThirdStaticInterface;
import com.baidu.duersdk.tts.TTSInterface;
import com.baidu.duersdk.ui.UIInterface;
import com.baidu.duersdk.upload.UploadInterface;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.utils.FileUtil;
import com.baidu.duersdk.voice.VoiceInterface;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DuerSDKImpl implements DuerSDK {
    private static final String TAG = "DuerSDKImpl";
    /**
     * Built when the class loads, so getInstance needs no lock and always returns this same
     * object.
     */
    private static final DuerSDKImpl mInstance = new DuerSDKImpl();
    /**
     * Created on the first effective initSDK and kept after destory. Before initSDK it is null, so
     * each getter's getSDK call throws inside its try and the getter returns null.
     */
    PlatformSdkManager platFormManager;
    /**
     * Holds a single listener; each addSDKErrorLisener call replaces the previous one.
     */
    DuerSDK.SDKErrorLisner errorLisner;
    /**
     * Null until initSDK and again after destory; initSDK uses that null to decide whether to run
     * at all.
     */
    private Context mContext;

    private MessageManager mMessageManager;

    static {
        // Runs once at class load, after mInstance is built, because static initializers run in
        // source order.
        AppLogger.i("TAG", "DuerSDKImpl-DuerSDK");
    }


    public static DuerSDKImpl getInstance() {
        return mInstance;
    }

    @Override
    public void initSDK(Context context) {
        // Locking on the class keeps two threads from both seeing a null mContext and initializing
        // twice.
        synchronized (DuerSDKImpl.class) {
            // Only the first call with a non-null context takes effect; later calls do nothing
            // until destory clears mContext.
            if (context != null && mContext == null) {
                // Keeping the application context stops this long-lived singleton from holding an
                // Activity; if that returns null, the given context is kept instead.
                mContext = context.getApplicationContext();
                if (mContext == null) {
                    mContext = context;
                }
                // The manager must exist before initDebugInfo, because the offline settings there
                // go through getSdkConfig, which asks this manager for the config module.
                if (platFormManager == null) {
                    platFormManager = new PlatformSdkManager();
                }
                // The setting (sdkconfig.txt) comes before the modules that send at load time.
                initDebugInfo();
                platFormManager.initLoadSDKs(mContext);
            }
        }
    }

    /**
     * Reads optional overrides from a JSON text file; a missing file, empty text or a parse
     * failure leaves the defaults. Option values must equal exactly "true", so "True" does not
     * count.
     */
    private void initDebugInfo() {
        // Both flags are reset first, so a repeated init turns logging off unless the file turns
        // it on again.
        AppLogger.setDEBUG(false);
        AppLogger.setDEBUG_WRITEFILE(false);
        try {

            File configfile = new File("sdcard/baidu/duersdk/sdkconfig.txt");
            if (configfile.isFile() && configfile.exists()) {

                String stringFileOutput = FileUtil.getFileOutputString("sdcard/baidu/duersdk/sdkconfig.txt");

                if (!TextUtils.isEmpty(stringFileOutput)) {

                    JSONObject jsonObject = new JSONObject(stringFileOutput);
                    String openLog = jsonObject.optString("openLog");
                    String openWriteLog = jsonObject.optString("openWriteLog");
                    String appOfflineStr = jsonObject.optString("appOffline");
                    String offlineUrl = jsonObject.optString("appOfflineUrl");
                    if (!TextUtils.isEmpty(openLog) && "true".equals(openLog)) {
                        AppLogger.setDEBUG(true);
                    }
                    if (!TextUtils.isEmpty(openWriteLog) && "true".equals(openWriteLog)) {
                        AppLogger.setDEBUG_WRITEFILE(true);
                        // With openWriteAllLog "true" every tag is written. Otherwise only the
                        // tags in writeLogTag are marked:
                        // {"openWriteLog":"true","writeLogTag":["Voice","TTS"]} maps Voice and TTS
                        // to "true" in DEBUG_LOGTAGMAP and leaves write-all unset.
                        String openWriteAllLog = jsonObject.optString("openWriteAllLog");
                        if (!TextUtils.isEmpty(openWriteAllLog) && "true".equals(openWriteAllLog)) {
                            AppLogger.setDEBUG_WRITEFILE_ALL(true);
                        } else {
                            // A missing or non-array writeLogTag gives null and adds no tags;
                            // entries already in the map stay.
                            JSONArray logTagArray = jsonObject.optJSONArray("writeLogTag");
                            if (logTagArray != null) {
                                for (int i = 0; i < logTagArray.length(); i++) {
                                    AppLogger.DEBUG_LOGTAGMAP.put(logTagArray.getString(i),"true");
                                }
                            }

                        }


                    }
                    // Offline settings change only when both appOffline and appOfflineUrl are
                    // non-empty; if either is missing, the config module is left as it is. "true"
                    // turns offline mode on with that URL and passes an optional duer_voice object
                    // to DebugConfig. Any other value, such as "false", turns offline mode off,
                    // and the URL is ignored.
                    if (!TextUtils.isEmpty(appOfflineStr)&&!TextUtils.isEmpty(offlineUrl)){
                        if("true".equals(appOfflineStr)){
                            getSdkConfig().setIsOffline(true);
                            getSdkConfig().setOfflineServerUrl(offlineUrl);
                            JSONObject duerVoiceJson = jsonObject.optJSONObject("duer_voice");
                            if (duerVoiceJson!=null){
                                DebugConfig.getInstance().setDebugConfig(duerVoiceJson);
                            }
                        }else {
                            getSdkConfig().setIsOffline(false);
                        }
                    }

                }
            }

        }catch (Exception e){
            // Any failure, such as malformed JSON, is only printed; flags set before the failure
            // stay set.
            e.printStackTrace();

        }
    }

    @Override
    public void registSDK(String appId, String appKey, SdkVerifyManager.VerifyCallBack callBack) {
        // Verification is handed to SdkVerifyManager's singleton; the outcome arrives through
        // callBack rather than a return value.
        SdkVerifyManager.getInstance().startVerifySdk(appId, appKey,callBack);
    }

    @Override
    public void addSDKErrorLisener(SDKErrorLisner errorLisner) {
        this.errorLisner = errorLisner;
    }

    /**
     * These public getters resolve the module anew through platFormManager on each call and may
     * return null.
     */
    @Override
    public TTSInterface getSpeech() {
        return getmTTSImpl();
    }

    @Override
    public VoiceInterface getVoiceRecognize() {
        return getmVoiceImpl();
    }

    @Override
    public MessageInterface getMessageEngine() {
        return getmMessageManager();
    }

    @Override
    public UploadInterface getUpload() {
        return getmUploadImpl();
    }

    @Override
    public ThirdStaticInterface getThirdStatic() {
        return getThirdStaticImpl();
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * Built on first use and cached; getMessageEngine and the static getMessage share this one
     * instance until destory drops it.
     */
    public MessageManager getmMessageManager() {
        if (mMessageManager == null)
            mMessageManager = new MessageManager(mContext);
        return mMessageManager;
    }

    public static MessageManager getMessage(){
        return getInstance().getmMessageManager();
    }

    /**
     * The manager tears down its modules first. mContext is then cleared so initSDK can run again,
     * and the message manager is destroyed and dropped so the next getmMessageManager builds a
     * fresh one with the new context. platFormManager itself is kept and reused by a later
     * initSDK.
     */
    public void destory() {
        platFormManager.destory();
        mContext = null;
        if (mMessageManager != null){
            mMessageManager.destory();
            mMessageManager = null;
        }
    }

    public LongConnectInterface getLongConnectService() {
        return getLongConnect();
    }

    @Override
    public StatusEventInterface getStatusEvent() {
        return getmStatusEventImpl();
    }
    private StatusEventInterface getmStatusEventImpl() {
        StatusEventInterface impl = null;
        try {
            impl = (StatusEventInterface) platFormManager.getSDK(mContext, "com.baidu.duersdk.statusevent.NullStatusEventImpl", "com.baidu.duersdk.statusevent.NullStatusEventImpl");
        } catch (Exception e) {
            AppLogger.e(TAG, "getmStatusEventImpl", e.getCause());
            e.printStackTrace();
        }
        return impl;
    }

    /**
     * Static shortcuts like this go through getInstance, so other SDK code can reach modules
     * without holding the instance.
     */
    public static LongConnectInterface getLongConnect() {
        return getInstance().getmLongConnectImpl();
    }

    /**
     * Each private getter follows one pattern. platFormManager.getSDK receives mContext, the
     * module's class name and a second, Null-prefixed class name, and the result is cast to the
     * interface. Any exception, including a ClassCastException or the NullPointerException thrown
     * before initSDK, is logged with its cause and becomes a null return.
     */
    private LongConnectInterface getmLongConnectImpl() {
        LongConnectInterface impl = null;
        try {
            impl = (LongConnectInterface) platFormManager.getSDK(mContext, "com.baidu.duersdk.longconnect.LongConnectImpl", "com.baidu.duersdk.longconnect.NullLongConnectImpl");
        } catch (Exception e) {
            AppLogger.e(TAG, "getmLongConnectImpl", e.getCause());
            e.printStackTrace();
        }
        return impl;
    }

    private LoginInterface getmLoginImpl() {
        LoginInterface impl = null;
        try {
            impl = (LoginInterface) platFormManager.getSDK(mContext, "com.baidu.duersdk.login.LoginImpl", "com.baidu.duersdk.login.NullLoginImpl");
        } catch (Exception e) {
            AppLogger.e(TAG, "getmLoginImpl", e.getCause());
            e.printStackTrace();
        }
        return impl;
    }

    private LocationInterface getmLocationImpl() {
        LocationInterface impl = null;
        try {
            impl = (LocationInterface) platFormManager.getSDK(mContext, "com.baidu.duersdk.location.LocationImpl", "com.baidu.duersdk.location.NullLocationImpl");
        } catch (Exception e) {
            AppLogger.e(TAG, "getmLocationImpl", e.getCause());
            e.printStackTrace();
        }
        return impl;
    }

    private TTSInterface getmTTSImpl() {
        TTSInterface impl = null;
        try {
            impl = (TTSInterface) platFormManager.getSDK(mContext, "com.baidu.duersdk.tts.TTSImpl", "com.baidu.duersdk.tts.NullTTSImpl");
        } catch (Exception e) {
            AppLogger.e(TAG, "getmTTSImpl", e.getCause());
            e.printStackTrace();
        }
        return impl;
    }

    private VoiceInterface getmVoiceImpl() {
        VoiceInterface impl = null;
        try {
            impl = (VoiceInterface) platFormManager.getSDK(mContext, "com.baidu.duersdk.voice.VoiceImpl", "com.baidu.duersdk.voice.NullVoiceImpl");
        } catch (Exception e) {
            AppLogger.e(TAG, "getmVoiceImpl", e.getCause());
            e.printStackTrace();
        }
        return impl;
    }

    /**
     * Resolves the same two class names as getmSdkConfigImpl, so getConst and getSdkConfig reach
     * the same config module type.
     */
    private SdkConfigInterface getmSdkConstImpl() {
        SdkConfigInterface impl = null;
        try {
            impl = (SdkConfigInterface) platFormManager.getSDK(mContext, "com.baidu.duersdk.sdkconfig.SdkConfigImpl", "com.baidu.duersdk.sdkconfig.NullSdkConfigImpl");
        } catch (Exception e) {
            AppLogger.e(TAG, "getmSdkConstImpl", e.getCause());
            e.printStackTrace();
        }
        return impl;
    }

    private SpecAbilityInterface getmSpecAbilityImpl() {
        SpecAbilityInterface impl = null;
        try {
            impl = (SpecAbilityInterface) platFormManager.getSDK(mContext, "com.baidu.duersdk.specability.SpecAbilityImpl", "com.baidu.duersdk.specability.NullSpecAbilityImpl");
        } catch (Exception e) {
            AppLogger.e(TAG, "getmSpecAbilityImpl", e.getCause());
            e.printStackTrace();
        }
        return impl;
    }

    private SdkConfigInterface getmSdkConfigImpl() {
        SdkConfigInterface impl = null;
        try {
            impl = (SdkConfigInterface) platFormManager.getSDK(mContext, "com.baidu.duersdk.sdkconfig.SdkConfigImpl", "com.baidu.duersdk.sdkconfig.NullSdkConfigImpl");
        } catch (Exception e) {
            AppLogger.e(TAG, "getmSdkConfigImpl", e.getCause());
            e.printStackTrace();
        }
        return impl;
    }

    private IMInterface getmImImpl() {
        IMInterface impl = null;
        try {
            impl = (IMInterface) platFormManager.getSDK(mContext, "com.baidu.duersdk.im.IMImpl", "com.baidu.duersdk.im.NullIMImpl");
        } catch (Exception e) {
            AppLogger.e(TAG, "getmImImpl", e.getCause());
            e.printStackTrace();
        }
        return impl;
    }

    private ShareInterface getmShareImpl() {
        ShareInterface impl = null;
        try {
            impl = (ShareInterface) platFormManager.getSDK(mContext, "com.baidu.duersdk.share.ShareImpl", "com.baidu.duersdk.share.NullShareImpl");
        } catch (Exception e) {
            AppLogger.e(TAG, "getmShareImpl", e.getCause());
            e.printStackTrace();
        }
        return impl;
    }

    private OpenSchemeInterface getmOpenSchemeImpl() {
        OpenSchemeInterface impl = null;
        try {
            impl = (OpenSchemeInterface) platFormManager.getSDK(mContext, "com.baidu.duersdk.openscheme.OpenSchemeImpl", "com.baidu.duersdk.openscheme.NullOpenSchemeImpl");
        } catch (Exception e) {
            AppLogger.e(TAG, "getmOpenSchemeImpl", e.getCause());
            e.printStackTrace();
        }
        return impl;
    }

    private DealExceptionInterface getDealExceptionImpl() {
        DealExceptionInterface impl = null;
        try {
            impl = (DealExceptionInterface) platFormManager.getSDK(mContext, "com.baidu.duersdk.exception.DealExceptionImpl", "com.baidu.duersdk.exception.NullDealExceptionImpl");
        } catch (Exception e) {
            AppLogger.e(TAG, "getDealExceptionImpl", e.getCause());
            e.printStackTrace();
        }
        return impl;
    }

    private UIInterface getUIImpl() {
        UIInterface uiInterface = null;
        try {
            uiInterface = (UIInterface) platFormManager.getSDK(mContext, "com.baidu.duersdk.ui.UIImpl", "com.baidu.duersdk.ui.NullUIImpl");
        } catch (Exception e) {
            AppLogger.e(TAG, "getUIImpl", e.getCause());
            e.printStackTrace();
        }
        return uiInterface;
    }

    private UIResourceInterface getResImpl() {
        UIResourceInterface uiInterface = null;
        try {
            uiInterface = (UIResourceInterface) platFormManager.getSDK(mContext, "com.baidu.duersdk.resource.GetResImpl", "com.baidu.duersdk.resource.NullGetResImpl");
        } catch (Exception e) {
            AppLogger.e(TAG, "getResImpl", e.getCause());
            e.printStackTrace();
        }
        return uiInterface;
    }

    private UploadInterface getmUploadImpl() {
        UploadInterface uploadInterfaceImpl = null;
        try {
            uploadInterfaceImpl = (UploadInterface) platFormManager.getSDK(mContext, "com.baidu.duersdk.upload.UploadImpl", "com.baidu.duersdk.upload.NullUploadImpl");
        } catch (Exception e) {
            // Logged under the tag text getUploadImpl, not the method name, which matters when
            // searching logs.
            AppLogger.e(TAG, "getUploadImpl", e.getCause());
            e.printStackTrace();
        }
        return uploadInterfaceImpl;
    }

    private ThirdStaticInterface getThirdStaticImpl() {
        ThirdStaticInterface tsi = null;
        try {
            tsi = (ThirdStaticInterface) platFormManager.getSDK(mContext, "com.baidu.duersdk.thirdStatic.ThirdStaticImpl", "com.baidu.duersdk.thirdStatic.NullThirdStaticImpl");
        } catch (Exception e) {
            // Logged under the tag text getThirdPlatImpl, not the method name.
            AppLogger.e(TAG, "getThirdPlatImpl", e.getCause());
            e.printStackTrace();
        }
        return tsi;
    }

    /**
     * The static accessors from here on serve code inside the SDK; initDebugInfo, for example,
     * calls getSdkConfig to set offline mode.
     */
    public static SdkConfigInterface getConst() {
        return getInstance().getmSdkConstImpl();
    }

    public static SpecAbilityInterface getSpecAbility() {
        return getInstance().getmSpecAbilityImpl();
    }

    public static SdkConfigInterface getSdkConfig() {
        return getInstance().getmSdkConfigImpl();
    }

    public static LoginInterface getLogin() {
        return getInstance().getmLoginImpl();
    }

    public static LocationInterface getLocation() {
        return getInstance().getmLocationImpl();
    }

    public static TTSInterface getTTS() {
        return getInstance().getmTTSImpl();
    }

    public static VoiceInterface getVoice() {
        return getInstance().getmVoiceImpl();
    }

    public static IMInterface getIM() {
        return getInstance().getmImImpl();
    }

    public static ShareInterface getShare() {
        return getInstance().getmShareImpl();
    }

    public static OpenSchemeInterface getOpenScheme() {
        return getInstance().getmOpenSchemeImpl();
    }

    public static DealExceptionInterface getDealExp() {
        return getInstance().getDealExceptionImpl();
    }

    public static UIResourceInterface getRes() {
        return getInstance().getResImpl();
    }

    /**
     * getUIImpl runs twice, each a fresh lookup. The first result only guards against null, and
     * the second is asked to start the UI with the caller's context, which need not be the stored
     * one.
     */
    public void startUI(Context context) {
        if (getUIImpl() != null) {
            getUIImpl().startUI(context);
        }
    }

}
