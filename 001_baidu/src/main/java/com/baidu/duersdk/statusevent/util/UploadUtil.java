/*
 * Packs an optional event, the device's current status and its interface description into one
 * extra-parameter map and sends it as a message through the SDK's MessageManager. The outcome
 * arrives in the send-finish callback, which turns it into 0 or -1 for the caller's
 * StatusEventLisener. DeviceSession supplies the status and interface parts on every call, so
 * whatever it holds at send time is what goes out.
 */
package com.baidu.duersdk.statusevent.util;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.datas.DuerMessage;
import com.baidu.duersdk.message.ISendMessageFinishListener;
import com.baidu.duersdk.message.MessageManager;
import com.baidu.duersdk.message.SendMessageData;
import com.baidu.duersdk.statusevent.DeviceSession;
import com.baidu.duersdk.statusevent.StatusEventLisener;
import com.baidu.duersdk.statusevent.model.ModelInterface;
import com.baidu.duersdk.utils.AppLogger;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadUtil {

    private static final String TAG = UploadUtil.class.getSimpleName();
    private static final String SEND_TYPE_EVENT = "device_event";
    private static final String SEND_TYPE_STATUS = "device_status";
    private static final String SEND_TYPE_INTERFACE = "device_interface";

    /**
     * eventModel may be null, in which case only the status and interface parts are put in the
     * map.
     */
    public static void sendToServer(ModelInterface eventModel, StatusEventLisener lisener) {
        SendMessageData sendMessageData = new SendMessageData();
        HashMap<String, Object> paramMap = new HashMap<>();
        if (eventModel != null) {
            paramMap.put(SEND_TYPE_EVENT, eventModel.getJson());
        }
        // Status and interface are read from the DeviceSession singleton at send time, not taken
        // from the arguments.
        paramMap.put(SEND_TYPE_STATUS, DeviceSession.getInstance().getDeviceStatus());
        paramMap.put(SEND_TYPE_INTERFACE, DeviceSession.getInstance().getDeviceInterfaceJson());

        // Fixed markers sent with every upload; query_type goes as a string while
        // _is_from_avs_or_dcs goes as an Integer.
        paramMap.put("query_type", "30");
        paramMap.put("_is_from_avs_or_dcs", 1);

        sendMessageData.setExtraParamMap(paramMap);
        MessageManager messageManager = DuerSDKImpl.getMessage();
        messageManager.sendMessage(messageManager.createMessage(sendMessageData),
                new ISendMessageFinishListener() {
                    @Override
                    public void messageSendStatus(MSG_SENDSTATUS status, DuerMessage duerMessage, JSONObject errorJson) {
                        AppLogger.w(TAG, "duerMessage:messageSendStatus:" + status + " errorJson:" + errorJson);
                        try {
                            // Only MSG_SENDFAILURE maps to -1, and every other send status reports
                            // 0. A null lisener throws NullPointerException here, which the catch
                            // prints and swallows.
                            if (status == MSG_SENDSTATUS.MSG_SENDFAILURE) {
                                lisener.onResult(-1);
                            } else {
                                lisener.onResult(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
