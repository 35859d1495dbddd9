/*
 * Declares the bot operations a system implementation provides: killing, closing, opening, and
 * adding or removing a bot through switchActBot, each reporting back through a StatusEventLisener.
 */
package com.baidu.duersdk.statusevent.clientinterface;

import com.baidu.duersdk.statusevent.StatusEventLisener;

public interface SystemInterface extends CommonBotInterface {

    String CLASSIMPLNAME = "com.baidu.duersdk.statusevent.impl.SystemImpl";
    String CLASSDEFAULTNAME = "com.baidu.duersdk.statusevent.impl.NullSystemImpl";

    void killBot(StatusEventLisener lisener);


    void closeBot(StatusEventLisener lisener);


    void openBot(String botID, StatusEventLisener lisener);

    /**
     * Values expected for the actionType argument of switchActBot.
     */
    String SWITCH_ACTION_ADD="ADD";
    String SWITCH_ACTION_DEL="DEL";
    void switchActBot(String actionType, String botID, StatusEventLisener lisener);


}
