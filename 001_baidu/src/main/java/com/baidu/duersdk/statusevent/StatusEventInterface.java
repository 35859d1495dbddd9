/*
 * Contract for declaring the interfaces a client supports and for fetching their handlers; it
 * extends the shared CommonInterface. DeviceInterfaceType holds the name strings that
 * setDeviceInterface compares against. Both the implementation and default class names point to
 * NullStatusEventImpl.
 */
package com.baidu.duersdk.statusevent;

import com.baidu.duersdk.CommonInterface;
import com.baidu.duersdk.statusevent.clientimpl.CustomImpl;
import com.baidu.duersdk.statusevent.clientinterface.AlertsInterface;
import com.baidu.duersdk.statusevent.clientinterface.AudioPlayerInterface;
import com.baidu.duersdk.statusevent.clientinterface.SpeakerInterface;
import com.baidu.duersdk.statusevent.clientinterface.SystemInterface;

import java.util.HashMap;

public interface StatusEventInterface extends CommonInterface {
    /**
     * The implementation and default names are identical, so either choice resolves to
     * NullStatusEventImpl.
     */
    public static final String CLASSIMPLNAME = "com.baidu.duersdk.statusevent.NullStatusEventImpl";
    public static final String CLASSDEFAULTNAME = "com.baidu.duersdk.statusevent.NullStatusEventImpl";

    /**
     * 客户端与服务端通道注册，包含支持的系统控件、自定义控件等
     *
     * @param deviceInterfaceArray   系统支持的控件名称集合
     * @param customeInterfaceMap    自定义控件名称集合
     */
    boolean setDeviceInterface(String[] deviceInterfaceArray, HashMap<String, CustomImpl> customeInterfaceMap);

    /**
     * 客户端功能类型
     */
    class DeviceInterfaceType {
        /**
         * Compared by exact, case-sensitive equality, and also used as keys in the declaration
         * JSON and the handler map.
         */
        public static final String TYPE_AUDIO_PLAYER = "AudioPlayer";
        public static final String TYPE_ALERTS = "Alerts";
        public static final String TYPE_SPEAKER = "Speaker";
        public static final String TYPE_SPEECHSYNTHESIZER = "SpeechSynthesizer";
        public static final String TYPE_SYSTEM = "System";
        public static final String TYPE_SETTINGS = "Settings";
        public static final String TYPE_CUSTOM = "Custom";
    }

    /**
     * In NullStatusEventImpl, each typed getter returns null unless its type was registered
     * through setDeviceInterface.
     */
    SystemInterface getSystem();

    AudioPlayerInterface getAudioPlayer();

    SpeakerInterface getSpeaker();

    AlertsInterface getAlerts();

    /**
     * 获取自定义类型控件接口
     */
    CustomImpl getCustomImpl(String customInterfaceName);

}
