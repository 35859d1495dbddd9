/*
 * Records which client interfaces the device supports. setDeviceInterface maps each recognised
 * name to a new handler object. It adds each such name, and each valid custom entry, as an empty
 * object in a declaration JSON, and stores that JSON in DeviceSession. The typed getters return
 * the registered handler only if the map holds one of the expected class, and null otherwise.
 * destory must be the last call, because it sets the map to null.
 */
package com.baidu.duersdk.statusevent;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.statusevent.clientimpl.AlertsImpl;
import com.baidu.duersdk.statusevent.clientimpl.AudioPlayerImpl;
import com.baidu.duersdk.statusevent.clientimpl.CustomImpl;
import com.baidu.duersdk.statusevent.clientimpl.SpeakerImpl;
import com.baidu.duersdk.statusevent.clientimpl.SystemImpl;
import com.baidu.duersdk.statusevent.clientinterface.AlertsInterface;
import com.baidu.duersdk.statusevent.clientinterface.AudioPlayerInterface;
import com.baidu.duersdk.statusevent.clientinterface.CommonBotInterface;
import com.baidu.duersdk.statusevent.clientinterface.SpeakerInterface;
import com.baidu.duersdk.statusevent.clientinterface.SystemInterface;
import com.baidu.duersdk.utils.AppLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认实现类
 */
public class NullStatusEventImpl implements StatusEventInterface {
    private final static String TAG = "NullStatusEventImpl";

    private Context mContext = null;
    /**
     * Keyed by built-in type name or custom key; entries from earlier setDeviceInterface calls
     * stay unless the same name is registered again.
     */
    private HashMap<String, CommonBotInterface> clientAbilityMap = new HashMap<String, CommonBotInterface>();

    public NullStatusEventImpl(Context context) {
        mContext = context;
    }

    /**
     * 设置客户端支持的功能
     *
     * @param deviceInterfaceArray   系统支持的控件名称集合
     * @param customeInterfaceMap    自定义控件名称集合
     */
    @Override
    public boolean setDeviceInterface(String[] deviceInterfaceArray, HashMap<String, CustomImpl> customeInterfaceMap) {
        // A new JSON is built on each call, so DeviceSession reflects only the latest declaration,
        // while the handler map accumulates.
        JSONObject deviceInterfaceJson = new JSONObject();
        // For a null or empty array nothing is registered, custom entries are ignored,
        // DeviceSession is untouched, and the result is still true.
        if (deviceInterfaceArray != null && deviceInterfaceArray.length > 0) {
            for (int idx = 0; idx < deviceInterfaceArray.length; idx++) {
                String deviceInterfaceName = deviceInterfaceArray[idx];
                // E.g. {"AudioPlayer","Speaker","Foo"} yields {"AudioPlayer":{},"Speaker":{}} with
                // two handlers; "Foo" matches no branch and is dropped without notice.
                if (StatusEventInterface.DeviceInterfaceType.TYPE_AUDIO_PLAYER.equals(deviceInterfaceName)) {
                    AudioPlayerImpl audioPlayer = new AudioPlayerImpl();
                    try {
                        deviceInterfaceJson.put(StatusEventInterface.DeviceInterfaceType.TYPE_AUDIO_PLAYER, new JSONObject());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    clientAbilityMap.put(StatusEventInterface.DeviceInterfaceType.TYPE_AUDIO_PLAYER, audioPlayer);
                } else if (StatusEventInterface.DeviceInterfaceType.TYPE_ALERTS.equals(deviceInterfaceName)) {
                    AlertsImpl alerts = new AlertsImpl();
                    try {
                        deviceInterfaceJson.put(StatusEventInterface.DeviceInterfaceType.TYPE_ALERTS, new JSONObject());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    clientAbilityMap.put(StatusEventInterface.DeviceInterfaceType.TYPE_ALERTS, alerts);
                } else if (StatusEventInterface.DeviceInterfaceType.TYPE_SPEECHSYNTHESIZER.equals(deviceInterfaceName)
                        || StatusEventInterface.DeviceInterfaceType.TYPE_CUSTOM.equals(deviceInterfaceName)
                        || StatusEventInterface.DeviceInterfaceType.TYPE_SETTINGS.equals(deviceInterfaceName)) {
                    // SpeechSynthesizer, Custom and Settings are accepted but get no handler and
                    // no entry in the declaration JSON.
                    continue;
                } else if (StatusEventInterface.DeviceInterfaceType.TYPE_SPEAKER.equals(deviceInterfaceName)) {
                    SpeakerImpl speaker = new SpeakerImpl();
                    try {
                        deviceInterfaceJson.put(StatusEventInterface.DeviceInterfaceType.TYPE_SPEAKER, new JSONObject());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    clientAbilityMap.put(StatusEventInterface.DeviceInterfaceType.TYPE_SPEAKER, speaker);
                } else if (StatusEventInterface.DeviceInterfaceType.TYPE_SPEECHSYNTHESIZER.equals(deviceInterfaceName)) {
                    continue;
                } else if (StatusEventInterface.DeviceInterfaceType.TYPE_SYSTEM.equals(deviceInterfaceName)) {
                    // The System handler gets its context from DuerSDKImpl, not from this object's
                    // constructor.
                    SystemImpl system = new SystemImpl(DuerSDKImpl.getInstance().getmContext());
                    try {
                        deviceInterfaceJson.put(StatusEventInterface.DeviceInterfaceType.TYPE_SYSTEM, new JSONObject());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    clientAbilityMap.put(StatusEventInterface.DeviceInterfaceType.TYPE_SYSTEM, system);
                }
            }
            //处理自定义类型控件
            if (null != customeInterfaceMap && customeInterfaceMap.size() > 0) {
                Iterator<Map.Entry<String, CustomImpl>> iter = customeInterfaceMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, CustomImpl> entry = iter.next();
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // Entries with an empty key or a null handler are skipped.
                    if (TextUtils.isEmpty(key) || null == value) continue;
                    if (value instanceof CustomImpl) {
                        try {
                            deviceInterfaceJson.put(key, new JSONObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A custom key can replace a built-in entry, e.g. a custom "Speaker"
                        // overwrites the SpeakerImpl, and getSpeaker then returns null because its
                        // type check fails.
                        clientAbilityMap.put(key, (CustomImpl) value);
                    } else {
                        AppLogger.e("rty", "illegal custom params");
                    }
                }
            }
            //存入缓存
            DeviceSession.getInstance().setDeviceInterfaceJson(deviceInterfaceJson);
        }

        // Always true; no input makes this method report failure.
        return true;
    }

    @Override
    public SystemInterface getSystem() {
        // The type check keeps a custom handler stored under the same key from being returned; an
        // unregistered type gives null.
        if (clientAbilityMap.containsKey(StatusEventInterface.DeviceInterfaceType.TYPE_SYSTEM)
                && clientAbilityMap.get(StatusEventInterface.DeviceInterfaceType.TYPE_SYSTEM) instanceof SystemImpl) {
            return (SystemInterface) clientAbilityMap.get(StatusEventInterface.DeviceInterfaceType.TYPE_SYSTEM);
        }
        return null;
    }

    @Override
    public AudioPlayerInterface getAudioPlayer() {
        if (clientAbilityMap.containsKey(StatusEventInterface.DeviceInterfaceType.TYPE_AUDIO_PLAYER)
                && clientAbilityMap.get(StatusEventInterface.DeviceInterfaceType.TYPE_AUDIO_PLAYER) instanceof AudioPlayerImpl) {
            return (AudioPlayerInterface) clientAbilityMap.get(StatusEventInterface.DeviceInterfaceType.TYPE_AUDIO_PLAYER);
        }
        return null;
    }

    @Override
    public SpeakerInterface getSpeaker() {
        if (clientAbilityMap.containsKey(StatusEventInterface.DeviceInterfaceType.TYPE_SPEAKER)
                && clientAbilityMap.get(StatusEventInterface.DeviceInterfaceType.TYPE_SPEAKER) instanceof SpeakerImpl) {
            return (SpeakerInterface) clientAbilityMap.get(StatusEventInterface.DeviceInterfaceType.TYPE_SPEAKER);
        }
        return null;
    }

    @Override
    public AlertsInterface getAlerts() {
        if (clientAbilityMap.containsKey(StatusEventInterface.DeviceInterfaceType.TYPE_ALERTS)
                && clientAbilityMap.get(StatusEventInterface.DeviceInterfaceType.TYPE_ALERTS) instanceof AlertsImpl) {
            return (AlertsInterface) clientAbilityMap.get(StatusEventInterface.DeviceInterfaceType.TYPE_ALERTS);
        }
        return null;
    }

    @Override
    public CustomImpl getCustomImpl(String customInterfaceName) {
        // Returns null for names that were never registered.
        if (clientAbilityMap.containsKey(customInterfaceName)
                && clientAbilityMap.get(customInterfaceName) instanceof CustomImpl) {
            return (CustomImpl) clientAbilityMap.get(customInterfaceName);
        }
        return null;
    }

    @Override
    public void destory() {
        // After this, getters and setDeviceInterface throw NullPointerException because the map is
        // null.
        this.mContext = null;
        this.clientAbilityMap.clear();
        this.clientAbilityMap = null;
    }

    @Override
    public boolean isAvailable() {
        // Reports availability unconditionally.
        return true;
    }
}
