/*
 * Contract of a push connection. The client sets a listener and calls startConnect, and messages
 * reach the listener as JSON strings.
 */
package com.baidu.duersdk.longconnect;

import com.baidu.duersdk.CommonInterface;

/**
 * Socket connection that pushes server messages.
 */
public interface LongConnectInterface extends CommonInterface {
    interface LonconnectLisener {
        void onReceiveMessage(String msgJsonStr);

        void onEvent(int eventCode, String eventMsg);
    }

    void setReceiveLisener(LonconnectLisener lisener);

    void startConnect();
}
