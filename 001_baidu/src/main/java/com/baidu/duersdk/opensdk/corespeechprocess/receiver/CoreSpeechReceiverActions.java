/*
 * Intent action strings shared by the provider that starts the speech service and the handler that
 * dispatches on them; a sender and receiver match only when both use the same value.
 */
package com.baidu.duersdk.opensdk.corespeechprocess.receiver;

public class CoreSpeechReceiverActions {
    public static final String BROADCAST_ACTION_KILLCOREPROCESS = "com.baidu.duersdk.intent.action.ACTION_KILLCOREPROCESS";

    public static final String BROADCAST_ACTION_INITSDK = "com.baidu.duersdk.intent.action.ACTION_INITSDK";

    public static final String BROADCAST_ACTION_UPCONTACTS = "com.baidu.duersdk.intent.action.ACTION_UPCONTACTS";

    public static final String BROADCAST_ACTION_UPSONGS = "com.baidu.duersdk.intent.action.ACTION_UPSONGS";

    public static final String BROADCAST_ACTION_UPPLAYLISTS = "com.baidu.duersdk.intent.action.ACTION_UPPLAYLISTS";

    public static final String BROADCAST_ACTION_UPAPPS = "com.baidu.duersdk.intent.action.ACTION_UPUPAPPS";

    public static final String BROADCAST_ACTION_UPLOADSLOTDATA = "com.baidu.duersdk.intent.action.ACTION_UPLOADSLOTDATA";

    /**
     * The handler for this action compares against an equal literal string rather than this
     * constant, so a change here must be mirrored there.
     */
    public static final String BROADCAST_ACTION_ASR_UNLOAD_ENGINE = "com.baidu.duersdk.intent.action.ACTION_ASR_UNLOAD_ENGINE";

}
