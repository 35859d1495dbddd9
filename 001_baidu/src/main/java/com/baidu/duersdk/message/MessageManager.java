/*
 * Builds outgoing chat messages, sends them over HTTP, and turns server replies and fetched
 * history into per-bubble DuerMessage records, kept in a local chat table when the SDK config
 * enables a database. createMessage assembles the full request JSON and stores it as the message's
 * raw bubble data. sendMessage or saveSendMessage then gives it a sort key that follows the newest
 * stored row. createBubbleMessageList splits each server reply into one record per result_list
 * item and persists or filters them. Local reads, soft deletes and history merges are all keyed by
 * the current user id, and a per-user deletion time kept in preferences is sent with later history
 * requests.
 */
package com.baidu.duersdk.message;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.datas.DuerMessage;
import com.baidu.duersdk.db.ChatDbManager;
import com.baidu.duersdk.longconnect.LongConnectInterface;
import com.baidu.duersdk.sdkverify.SdkVerifyManager;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.utils.BitmapUtil;
import com.baidu.duersdk.utils.FileUtil;
import com.baidu.duersdk.utils.NetWorkUtil;
import com.baidu.duersdk.utils.PreferenceUtil;
import com.baidu.duersdk.utils.Tools;
import com.baidu.robot.framework.network.http.BaseResponse;
import com.baidu.robot.framework.network.http.HttpManager;
import com.baidu.robot.framework.network.http.IResponseListener;
import com.baidu.robot.http.impl.request.ChatHistoryRequest;
import com.baidu.robot.http.impl.request.GetChatHistoryRequest;
import com.baidu.robot.http.impl.request.GetChatMsgRequest;
import com.baidu.robot.http.impl.response.ChatHistoryResponse;
import com.baidu.robot.http.impl.response.GetChatHistoryResponse;
import com.baidu.robot.http.impl.response.GetChatMsgResponse;
import bolts.Continuation;
import bolts.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every database query here adds a userid clause taken from getUserId, so logging in or out
 * changes which stored rows each method can see or change.
 */
public class MessageManager implements MessageInterface {

    private static final String TAG = "MessageManager";
    // 清空聊天记录的广播
    protected static final String ACTION_CLEAR_CHART_DATE = "com.baidu.robot.send.clearChartData";
    // 服务器记录的删除时间
    private static final String KEY_DEL_DATA_SERVER_TIME = "del_data_server_time";
    // 接收到消息的回调接口
    private IReceiveMessageListener mReceiveMessageListener;
    // 获取历史消息的接口请求类
    private ChatHistoryRequest chatHistoryRequest;
    // socket消息接收的逻辑实现接口
    private LongConnectInterface.LonconnectLisener lonconnectLisener;
    // 消息操作的事件监听
    private IMessageEventListener messageEventListener;
    /**
     * Used for the database handle, preferences, toasts, broadcasts and image upload; destory sets
     * it to null, so calls made after that have no context to pass.
     */
    private Context mContext;
    // 请求队列的一个tag
    private static final String REQUEST_TAG = "MessageManagerRequest";

    // 聊天类型 用户
    public static final String MessageTypeUser = "user";
    // 聊天类型 服务端
    public static final String MessageTypeServer = "server";
    // 消息操作类型 0---显示消息,1---删除消息
    public static final int MessageOperationShow = 0;
    /**
     * Values stored in a row's msg_operation column. delMessage sets Delete for a logged-in user,
     * and every local read below filters on Show, so those rows stay in the table but drop out of
     * history and lookups.
     */
    public static final int MessageOperationDelete = 1;

    /**
     * Releases the context and, when the database is enabled, the shared ChatDbManager instance;
     * this instance should not be used afterwards.
     */
    public void destory() {
        if (mContext != null) {
            mContext = null;
        }

        if (DuerSDKImpl.getSdkConfig().isNeedDataBase()) {
            ChatDbManager.getInstance().destory();
        }
    }

    public MessageManager(Context context) {
        this.mContext = context;
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal built by
        // string concatenation. For example, a'b becomes a''b. A null passes through and is
        // concatenated as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public boolean isSocketMsgAvailable() {
        return DuerSDKImpl.getLongConnect().isAvailable();
    }

    @Override
    public void setEventListener(IMessageEventListener listener) {
        this.messageEventListener = listener;
    }

    @Override
    public void startSocketConnect() {
        // The socket listener is created once and reused, so repeated calls register the same
        // object again rather than stacking new ones.
        if (lonconnectLisener == null) {
            lonconnectLisener = new LongConnectInterface.LonconnectLisener() {
                @Override
                public void onReceiveMessage(String msgJsonStr) {
                    // Socket payloads are only logged here; messages reach mReceiveMessageListener
                    // through the HTTP reply path in sendMessage.
                    AppLogger.w(TAG, "socketConnect-onReceiveMessage:" + msgJsonStr);

                }

                @Override
                public void onEvent(int eventCode, String eventMsg) {
                    AppLogger.w(TAG, "startSocketConnect-onEvent:" + eventCode);
                    if (messageEventListener != null) {
                        // Only event code 1 is forwarded to the event listener; every other code
                        // is dropped after logging.
                        switch (eventCode) {
                            case 1:
                                messageEventListener.onEvent(1);
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
        }
        // The receive listener is registered before startConnect so it is already in place when
        // the connection begins reporting events.
        DuerSDKImpl.getLongConnect().setReceiveLisener(lonconnectLisener);
        DuerSDKImpl.getLongConnect().startConnect();
    }

    /**
     * Assembles the request JSON for one outgoing message and wraps it in a DuerMessage marked as
     * a user message at sub-index 0. Nothing is stored or sent here; sendMessage or
     * saveSendMessage does that later. The full JSON, which includes local display fields, becomes
     * the bubble raw data. Any exception stops filling and returns the message built so far, which
     * may be missing its raw data.
     */
    @Override
    public DuerMessage createMessage(SendMessageData sendMessageData) {
        DuerMessage duerMessage = new DuerMessage();

        try {
            // client_msg_id is the key that later matches the stored row to its server reply and
            // status updates. ctime is in seconds, for example 1700000000123 ms becomes
            // 1700000000.
            String client_msg_id = UUID.randomUUID().toString();
            long ctime = System.currentTimeMillis() / 1000;

            JSONObject jsonReq = new JSONObject();
            String query = sendMessageData.getQuery();
            String queryType = sendMessageData.getQueryType();
            String hintId = sendMessageData.getHintId();
            String speechId = sendMessageData.getSpeechId();
            String remoteImgUrl = sendMessageData.getRemoteImgUrl();
            String oriImageUrl = sendMessageData.getOriImageUrl();
            String thumbnailImgUrl = sendMessageData.getThumbnailImgUrl();
            String contentType = sendMessageData.getContentType();
            String imMessageType = sendMessageData.getImMessageType();
            boolean iswisecall = sendMessageData.iswisecall();
            // 消息自带appid和appkey时使用消息的,否则使用SDK的
            if (!TextUtils.isEmpty(sendMessageData.getAppid())
                    && !TextUtils.isEmpty(sendMessageData.getAppkey())) {

                // The message's own appid and appkey are used only when both are non-empty; if
                // just one is set, both SDK values are used instead. The same rule picks the CUID
                // and request_uid below.
                jsonReq.put("appid", sendMessageData.getAppid());
                jsonReq.put("appkey", sendMessageData.getAppkey());
            } else {
                jsonReq.put("appid", SdkVerifyManager.getInstance().getAppId());
                jsonReq.put("appkey", SdkVerifyManager.getInstance().getAppKey());
            }
            jsonReq.put("sdk_ui", DuerSDKImpl.getSdkConfig().getSdkWithUi());
            jsonReq.put("sdk_init", "no");
            jsonReq.put("appname",
                    DuerSDKImpl.getInstance().getmContext().getPackageName());
            jsonReq.put("channel_from", DuerSDKImpl.getSdkConfig().getChannelFrom());
            jsonReq.put("channel_ctag", DuerSDKImpl.getSdkConfig().getChannelCtag());
            jsonReq.put("from_client", DuerSDKImpl.getSdkConfig().getFromClient());
            jsonReq.put("location_system", DuerSDKImpl.getLocation().getLocationInfo().coorType);
            jsonReq.put("hint_id", hintId);
            jsonReq.put("client_msg_id", client_msg_id);
            // 消息自带appid和appkey时,按消息的appid取cuid
            if (!TextUtils.isEmpty(sendMessageData.getAppid())
                    && !TextUtils.isEmpty(sendMessageData.getAppkey())) {
                jsonReq.put("CUID", DuerSDKImpl.getSdkConfig().getCUID(sendMessageData.getAppid()));
            } else {
                jsonReq.put("CUID", DuerSDKImpl.getSdkConfig().getCUID());
            }
            jsonReq.put("operation_system", DuerSDKImpl.getSdkConfig().getOperationSystem());
            jsonReq.put("sample_name", "bear_brain_wireless");
            if (!TextUtils.isEmpty(sendMessageData.getAppid())
                    && !TextUtils.isEmpty(sendMessageData.getAppkey())) {
                jsonReq.put("request_uid", DuerSDKImpl.getSdkConfig().getCUID(sendMessageData.getAppid()));
            } else {
                jsonReq.put("request_uid", DuerSDKImpl.getSdkConfig().getCUID());
            }
            jsonReq.put("app_ver", DuerSDKImpl.getSdkConfig().getAppVersion());
            jsonReq.put("device_brand", android.os.Build.BRAND);
            jsonReq.put("device_model", android.os.Build.MODEL);

            // In offline mode the request is flagged with debug set to 1.
            if (DuerSDKImpl.getSdkConfig().getIsOffline()) {
                jsonReq.put("debug", "1");
            }

            // 拼接意图结构的跟进问的JSON串
            if (!TextUtils.isEmpty(sendMessageData.getRequest_from())
                    && !TextUtils.isEmpty(sendMessageData.getClient_query_intent())) {
                // If client_query_intent is not valid JSON, the exception is swallowed and neither
                // it nor request_from is added.
                try {
                    JSONObject client_query_intent = new JSONObject(sendMessageData.getClient_query_intent());
                    jsonReq.put("client_query_intent", client_query_intent);
                    jsonReq.put("request_from", sendMessageData.getRequest_from());
                } catch (Exception e) {
                }
            }

            // A non-empty content type marks an image message. Its request_query is the remote
            // image URL, or the thumbnail URL when no remote URL is set, and query is not used.
            if (!TextUtils.isEmpty(contentType)) {
                if (!TextUtils.isEmpty(remoteImgUrl)) {
                    jsonReq.put("request_query", remoteImgUrl);
                } else {
                    jsonReq.put("request_query", thumbnailImgUrl);
                }
                jsonReq.put("content_type", contentType);
            } else {
                jsonReq.put("request_query", query);
            }

            // query_type为"0"时带上speech_id
            if ("0".equals(queryType) && !TextUtils.isEmpty(speechId)) {
                jsonReq.put("speech_id", speechId);
            }

            jsonReq.put("query_type", queryType);
            jsonReq.put("longitude", DuerSDKImpl.getLocation().getLocationInfo().longitude);
            jsonReq.put("latitude", DuerSDKImpl.getLocation().getLocationInfo().latitude);

            String searchboxVer = DuerSDKImpl.getSdkConfig().getBoxVersion();
            if (!TextUtils.isEmpty(searchboxVer)) {
                jsonReq.put("searchbox_ver", searchboxVer);
            }

            if (!TextUtils.isEmpty(imMessageType)) {
                jsonReq.put("im_type", imMessageType);
            }

            // For wise-call messages the opentype key is sent with an empty value.
            if (iswisecall) {
                jsonReq.put("opentype", "");
            }

            // _idx, _status, type, ctime and, further down, _ori_image and result_list are local
            // display fields. sendMessage removes them before posting, so they live only in the
            // stored raw data.
            int subMsgId = 0;
            jsonReq.put("_idx", subMsgId);
            jsonReq.put("_status", "sending");
            jsonReq.put("type", "user");
            jsonReq.put("ctime", ctime);

            String resultType;
            // 图片消息
            if (!TextUtils.isEmpty(contentType)) {
                // Builds a one-item result_list in the shape createBubbleMessageList reads from
                // server replies: a result_type and a result_content. Here that content is an imgs
                // array holding the thumbnail URL.
                resultType = "img_comm";
                jsonReq.put("_ori_image", oriImageUrl);
                JSONObject jsonObject = new JSONObject();
                JSONObject result_content = new JSONObject();
                jsonObject.put("result_type", resultType);
                JSONArray imgArray = new JSONArray();
                imgArray.put(thumbnailImgUrl);
                result_content.put("imgs", imgArray);
                jsonObject.put("result_content", result_content);

                JSONArray array = new JSONArray();
                array.put(jsonObject);
                jsonReq.put("result_list", array);
            } else {
                // For text, the answer shown in the user's own bubble is the request_query just
                // set, which is the query string.
                resultType = "txt";
                JSONObject jsonObject = new JSONObject();
                JSONObject result_content = new JSONObject();
                jsonObject.put("result_type", resultType);
                result_content.put("answer", jsonReq.opt("request_query"));
                jsonObject.put("result_content", result_content);

                JSONArray array = new JSONArray();
                array.put(jsonObject);
                jsonReq.put("result_list", array);
            }

            // Copies extra parameters into the request. Only String, Integer, Float (widened to
            // double), JSONObject and JSONArray values are copied; other types, empty keys and
            // null values are skipped. A key that matches an earlier one, such as appid,
            // overwrites it.
            if (sendMessageData.getExtraParamMap() != null && sendMessageData.getExtraParamMap().size() > 0) {
                HashMap<String, Object> extraMap = sendMessageData.getExtraParamMap();
                Iterator<Map.Entry<String, Object>> iter = extraMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Object> entry = iter.next();
                    String key = entry.getKey();
                    Object value = entry.getValue();

                    if (TextUtils.isEmpty(key) || value == null) {
                        continue;
                    }
                    if (value instanceof String) {
                        jsonReq.put(key, (String) value);
                    } else if (value instanceof Integer) {
                        jsonReq.put(key, ((Integer) value).intValue());
                    } else if (value instanceof Float) {
                        jsonReq.put(key, ((Float) value).doubleValue());
                    } else if (value instanceof JSONObject) {
                        jsonReq.put(key, value);
                    } else if (value instanceof JSONArray) {
                        jsonReq.put(key, value);
                    }
                }
            }

            // sort_key直接取当前系统时间
            long sortKey = System.currentTimeMillis();
            // This sort_key is provisional: sendMessage and saveSendMessage replace it when the
            // message is stored, and a successful send replaces it again with a key derived from
            // the server id.
            jsonReq.put("sort_key", sortKey);

            duerMessage.setSort_key(sortKey);
            duerMessage.setClient_msg_id(client_msg_id);
            duerMessage.setSub_msg_id(String.valueOf(subMsgId));
            duerMessage.setType(MessageTypeUser);
            duerMessage.setResult_type(resultType);
            duerMessage.setCtime(ctime);
            duerMessage.setQuery_type(queryType);
            duerMessage.setUserid(getUserId());
            // The raw data is the stored record and, after local fields are stripped, also the
            // HTTP request body.
            duerMessage.setBubble_raw_data(jsonReq.toString());

            Log.e("voiceimpl", "send message json:" + jsonReq.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return duerMessage;
    }

    /**
     * Stores the message when the database is on, then posts it. The listener is told of success
     * or failure, and a successful reply is also parsed into bubbles for the receive listener. The
     * same message object is returned at once, before the reply arrives. Messages with query_type
     * -1 or 6 are sent but never stored.
     */
    @Override
    public DuerMessage sendMessage(final DuerMessage duerMessage, final ISendMessageFinishListener listener) {
        try {
            // 开启了数据库才插入数据,query_type为"-1"和"6"的消息不存
            if (DuerSDKImpl.getSdkConfig().isNeedDataBase() && duerMessage != null
                    && !"-1".equals(duerMessage.getQuery_type())
                    && !"6".equals(duerMessage.getQuery_type())) {

                // Gives the message a sort key one above the newest stored row. This keeps it last
                // in local history even if the device clock is behind the stored keys.
                long sortKey = getSendingMessageSortKey();

                JSONObject bubbleRawDataJson = new JSONObject(duerMessage.getBubble_raw_data());
                bubbleRawDataJson.put("sort_key", sortKey);

                duerMessage.setSort_key(sortKey);
                duerMessage.setBubble_raw_data(bubbleRawDataJson.toString());

                // If a row with the same client_msg_id already exists for this user, it is updated
                // in place instead of being saved a second time.
                DuerMessage tempMessage = getDuerMessageWithClientMsgId(duerMessage.getClient_msg_id());
                if (tempMessage != null) {
                    updateMessageToDBWithClientMsgId(duerMessage);
                } else {
                    ChatDbManager.getFinalDb(mContext).save(duerMessage);
                }
            }

            // Parses the raw data again so the request body is a copy; the stored raw data keeps
            // its local fields.
            if (duerMessage != null) {
                String bubbleRawData = duerMessage.getBubble_raw_data();
                JSONObject bubbleRawDataJson = new JSONObject(bubbleRawData);
                bubbleRawDataJson.remove("sort_key");
                bubbleRawDataJson.remove("_idx");
                bubbleRawDataJson.remove("_status");
                bubbleRawDataJson.remove("type");
                bubbleRawDataJson.remove("ctime");
                bubbleRawDataJson.remove("_ori_image");
                bubbleRawDataJson.remove("result_list");

                String url = DuerSDKImpl.getSdkConfig().getSendMessageUrl();

                // A debug-host preference, when true, replaces the configured send URL with the
                // stored debug URL, or with an empty string if none is stored.
                boolean isDebugHost = PreferenceUtil.getBoolean(mContext,
                        "PreferencesKeys_isdebughost", false);

                if (isDebugHost) {
                    url = PreferenceUtil.getString(mContext, "PreferencesKeys_debughost",
                            "");
                }

                // The request is queued under REQUEST_TAG so cancelMessageSend can drop it.
                GetChatMsgRequest chatMsgRequest = new GetChatMsgRequest(url, bubbleRawDataJson);
                chatMsgRequest.StartRequest(new IResponseListener() {
                    @Override
                    public void onRequestComplete(BaseResponse response) {
                        try {
                            if (response != null && response.isSuccess() && response.getData() instanceof GetChatMsgResponse) {
                                GetChatMsgResponse chatMsgResponse = (GetChatMsgResponse) response.getData();
                                JSONObject jsonObj = chatMsgResponse.getMsgJsonObj();
                                if (jsonObj != null) {
                                    // getInt throws when status is missing. The catch below
                                    // swallows that, so neither listener hears about the message.
                                    // The same silence follows when the reply object itself is
                                    // null.
                                    int status = jsonObj.getInt("status");
                                    // Status 0 and status 5 both count as delivered; any other
                                    // status goes to sendMessageFailure with the server's JSON.
                                    if (status == 0 || 5 == status) { // 发送成功
                                        sendHttpMessageSuccess(duerMessage, jsonObj, listener);
                                        // receiveMessage runs with updates off: reply bubbles not
                                        // yet stored are saved, and existing rows are left
                                        // unchanged.
                                        List<DuerMessage> receiveList = receiveMessage(jsonObj);
                                        if (mReceiveMessageListener != null) {
                                            mReceiveMessageListener.messageReceive(receiveList, jsonObj.toString());
                                        }
                                    } else {
                                        sendMessageFailure(duerMessage, jsonObj, listener);
                                    }
                                }
                            } else {
                                // A null, unsuccessful or wrongly typed response is reported as a
                                // failure with a locally built error JSON holding status 1350 and
                                // msg network error.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("status", 1350);
                                jsonObject.put("msg", "network error");
                                sendMessageFailure(duerMessage, jsonObject, listener);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, REQUEST_TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return duerMessage;
    }

    /**
     * Cancels every queued request tagged REQUEST_TAG. sendMessage's request uses that tag; the
     * history requests in this class are started without it and are not affected.
     */
    @Override
    public void cancelMessageSend() {
        try {
            HttpManager.getInstance().getRequestQueue().cancelAll(REQUEST_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setReceiveMessageListener(IReceiveMessageListener listener) {
        mReceiveMessageListener = listener;
    }

    /**
     * Writes the message over rows matching its client_msg_id and the current user. sub_msg_id is
     * not part of the match, so every row sharing that client_msg_id is overwritten. Errors are
     * logged and ignored.
     */
    private void updateMessageToDBWithClientMsgId(DuerMessage duerMessage) {
        if (duerMessage != null) {
            try {
                ChatDbManager
                        .getFinalDb(mContext)
                        .update(duerMessage, "client_msg_id='" + escapeSql(duerMessage.getClient_msg_id())
                                + "' AND userid='" + escapeSql(getUserId()) + "'");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the user's rows newest first and returns the top sort_key plus one. For example,
     * 1700000000500 gives 1700000000501. With no rows, a non-positive top key or a query error, it
     * falls back to the current time in milliseconds.
     */
    private long getSendingMessageSortKey() {
        long sort_key = System.currentTimeMillis();

        try {
            List<DuerMessage> tmpList = ChatDbManager.getFinalDb(mContext).findAllByWhere(DuerMessage.class,
                    "userid='" + escapeSql(getUserId()) + "'", "sort_key desc");

            if (tmpList != null && tmpList.size() > 0) {
                DuerMessage duerMessage = tmpList.get(0);
                if (duerMessage.getSort_key() > 0) {
                    sort_key = duerMessage.getSort_key() + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sort_key;
    }

    /**
     * Derives a sort key from a server id of the form first_second by joining the first part with
     * the first three characters of the second. For example, 1700000000_4567 gives 1700000000456.
     * With no underscore, more than one underscore, a second part shorter than three characters or
     * non-digit text, it returns the current time in milliseconds.
     */
    private long getSortKeyWithServerId(String serverId) {
        long sortKey = System.currentTimeMillis();
        try {
            if (TextUtils.isEmpty(serverId) || serverId.indexOf("_") == -1) {
                return sortKey;
            }
            String[] args = serverId.split("_");
            if (args.length == 2) {
                String firstArg = args[0];
                String secondArg = args[1];
                StringBuilder stringBuilder = new StringBuilder(firstArg);
                stringBuilder.append(secondArg.substring(0, 3));
                String sortKeyStr = stringBuilder.toString();
                sortKey = Long.parseLong(sortKeyStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sortKey;
    }

    /**
     * Returns an empty string when not logged in. All signed-out rows therefore share userid ''
     * and are read and deleted together.
     */
    private String getUserId() {
        String userId = DuerSDKImpl.getLogin().getBaiduUid();
        if (!DuerSDKImpl.getLogin().isLogin()) {
            userId = "";
        }

        return userId;
    }

    /**
     * Returns the first of this user's rows with the given server id, or null when none is found
     * or the query fails.
     */
    private DuerMessage getDuerMessageWithServerId(String serverId) {
        DuerMessage duerMessage = null;
        try {
            List<DuerMessage> tmpList = ChatDbManager.getFinalDb(mContext).findAllByWhere(DuerMessage.class,
                    "server_id='" + escapeSql(serverId) + "' AND userid='" + escapeSql(getUserId()) + "'");

            if (tmpList != null && tmpList.size() > 0) {
                duerMessage = tmpList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return duerMessage;
    }

    /**
     * Same lookup as above but keyed by client_msg_id.
     */
    private DuerMessage getDuerMessageWithClientMsgId(String client_msg_id) {
        DuerMessage duerMessage = null;
        try {
            List<DuerMessage> tmpList = ChatDbManager.getFinalDb(mContext).findAllByWhere(DuerMessage.class,
                    "client_msg_id='" + escapeSql(client_msg_id) + "' AND userid='" + escapeSql(getUserId()) + "'");

            if (tmpList != null && tmpList.size() > 0) {
                duerMessage = tmpList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return duerMessage;
    }

    /**
     * Stores an outgoing message with a fresh sort key but sends nothing. Unlike sendMessage, it
     * always inserts a new row and never checks for an existing one, so calling it twice for one
     * message stores two rows.
     */
    public void saveSendMessage(DuerMessage duerMessage) {
        try {
            // 开启了数据库才插入数据,query_type为"-1"和"6"的消息不存
            if (DuerSDKImpl.getSdkConfig().isNeedDataBase() && duerMessage != null
                    && !"-1".equals(duerMessage.getQuery_type())
                    && !"6".equals(duerMessage.getQuery_type())) {

                long sortKey = getSendingMessageSortKey();

                JSONObject bubbleRawDataJson = new JSONObject(duerMessage.getBubble_raw_data());
                bubbleRawDataJson.put("sort_key", sortKey);

                duerMessage.setSort_key(sortKey);
                duerMessage.setBubble_raw_data(bubbleRawDataJson.toString());

                ChatDbManager.getFinalDb(mContext).save(duerMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a confirmed send, the message takes its sort key from the server id and its ctime from
     * the reply (0 if absent). The row is updated by client_msg_id before the listener is told of
     * success. Only the raw data's ctime changes, and its sort_key field keeps the stored value.
     */
    private void sendHttpMessageSuccess(DuerMessage duerMessage, JSONObject resJson, ISendMessageFinishListener listener) {
        if (duerMessage != null && resJson != null) {
            try {
                String serverId = resJson.optString("id");
                duerMessage.setSort_key(getSortKeyWithServerId(serverId));

                long ctime = resJson.optLong("ctime");
                duerMessage.setCtime(ctime);
                String bubbleRawData = duerMessage.getBubble_raw_data();
                if (!TextUtils.isEmpty(bubbleRawData)) {
                    JSONObject bubbleRawDataJson = new JSONObject(bubbleRawData);
                    // With the org.json library, putting null removes the key, so _status
                    // disappears and the bubble no longer shows as sending.
                    bubbleRawDataJson.put("_status", null);
                    bubbleRawDataJson.put("ctime", ctime);

                    duerMessage.setBubble_raw_data(bubbleRawDataJson.toString());
                }

                if (DuerSDKImpl.getSdkConfig().isNeedDataBase()) {
                    updateMessageToDBWithClientMsgId(duerMessage);
                }

                if (listener != null) {
                    listener.messageSendStatus(ISendMessageFinishListener.MSG_SENDSTATUS.MSG_SENDSUCESS, duerMessage,
                            null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the raw data with _status send_fail, updates the stored row when the database is on,
     * and passes the error JSON to the listener. The database update runs even if the raw data is
     * empty, in which case the row is rewritten without a new status.
     */
    public void sendMessageFailure(DuerMessage duerMessage, JSONObject errorJson, ISendMessageFinishListener listener) {
        if (duerMessage != null) {
            try {
                String bubbleRawData = duerMessage.getBubble_raw_data();
                if (!TextUtils.isEmpty(bubbleRawData)) {
                    JSONObject bubbleRawDataJson = new JSONObject(bubbleRawData);
                    bubbleRawDataJson.put("_status", "send_fail");

                    duerMessage.setBubble_raw_data(bubbleRawDataJson.toString());
                }

                if (DuerSDKImpl.getSdkConfig().isNeedDataBase()) {
                    updateMessageToDBWithClientMsgId(duerMessage);
                }

                if (listener != null) {
                    listener.messageSendStatus(ISendMessageFinishListener.MSG_SENDSTATUS.MSG_SENDFAILURE, duerMessage,
                            errorJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the reply's top-level fields onto a new record. Every bubble from one reply gets the
     * same server id, client_msg_id and sort key, and only sub_msg_id (the index) tells them
     * apart. Fields left unset, such as result_type, are filled by the caller.
     */
    private DuerMessage createSingleBubbleMessage(JSONObject receiveJson, int index) {
        DuerMessage duerMessage = new DuerMessage();

        try {
            duerMessage.setSort_key(getSortKeyWithServerId(receiveJson.optString("id")));
            duerMessage.setServer_id(receiveJson.optString("id"));

            duerMessage.setClient_msg_id(receiveJson.optString("client_msg_id"));
            duerMessage.setSub_msg_id(String.valueOf(index));
            duerMessage.setKuangim_msgid(receiveJson.optString("kuangim_msgid"));
            duerMessage.setType(receiveJson.optString("type"));
            duerMessage.setCtime(receiveJson.optLong("ctime"));

            duerMessage.setQuery_type(receiveJson.optString("query_type"));
            duerMessage.setLogid(receiveJson.optString("logid"));
            duerMessage.setUserid(getUserId());
            duerMessage.setInstant(receiveJson.optString("instant"));
            duerMessage.setInstant_url(receiveJson.optString("instant_url"));
            duerMessage.setInstant_type(receiveJson.optString("instant_type"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return duerMessage;
    }

    /**
     * Splits one reply or history item into one record per result_list entry. With the database
     * on, each entry is saved or merged, and entries whose stored row is marked deleted are left
     * out of the returned list. For example, a three-item result_list yields sub_msg_ids 0, 1 and
     * 2, each with raw data holding only its own item. Any exception returns the records built
     * before it.
     */
    public List<DuerMessage> createBubbleMessageList(JSONObject receiveJson, boolean isNeedUpDataMessage) {
        List<DuerMessage> receiveList = new ArrayList<DuerMessage>();

        if (receiveJson != null) {
            try {
                JSONArray result_list = receiveJson.optJSONArray("result_list");

                if (result_list != null && result_list.length() > 0) {
                    for (int index = 0; index < result_list.length(); index++) {
                        // The result_type and source fields come from the item; the other fields
                        // are shared with the reply.
                        DuerMessage duerMessage = createSingleBubbleMessage(receiveJson, index);
                        JSONObject resultListItem = result_list.optJSONObject(index);
                        if (resultListItem != null) {
                            duerMessage.setResult_type(resultListItem.optString("result_type"));
                            duerMessage.setSource_type(resultListItem.optString("source_type"));
                            duerMessage.setSource_sub_type(resultListItem.optString("source_sub_type"));
                            duerMessage.setBatch_id(resultListItem.optString("batch_id"));
                        }

                        // Copies the whole reply and swaps in a one-item result_list, so each
                        // bubble's raw data renders alone, with _idx and sort_key matching its
                        // record.
                        JSONObject singleBubbleRawDataJson = new JSONObject(receiveJson.toString());
                        singleBubbleRawDataJson.remove("result_list");

                        JSONArray newResultList = new JSONArray();
                        newResultList.put(result_list.optJSONObject(index));

                        singleBubbleRawDataJson.put("result_list", newResultList);
                        singleBubbleRawDataJson.put("_idx", index);
                        singleBubbleRawDataJson.put("sort_key", duerMessage.getSort_key());

                        duerMessage.setBubble_raw_data(singleBubbleRawDataJson.toString());

                        if (DuerSDKImpl.getSdkConfig().isNeedDataBase()) { // 需要数据库
                            // An existing row matches when either the server id or the
                            // client_msg_id agrees and the sub index and user also match. This
                            // lets the server reply find the row that was stored under its
                            // client_msg_id before any server id existed.
                            DuerMessage tmpMessage = messageByServerIdOrClientMsgIdAndSubMsgId(
                                    duerMessage.getServer_id(), duerMessage.getClient_msg_id(),
                                    duerMessage.getSub_msg_id());
                            // Bubbles with query_type -1 or 6, or with result_type command or
                            // alert, are never written, though they can still be returned below.
                            if (!"-1".equals(duerMessage.getQuery_type())
                                    && !"6".equals(duerMessage.getQuery_type())
                                    && !"command".equals(duerMessage.getResult_type())
                                    && !"alert".equals(duerMessage.getResult_type())) {

                                if (tmpMessage == null) {
                                    ChatDbManager.getFinalDb(mContext).save(duerMessage);
                                } else if (isNeedUpDataMessage) {
                                    // When merging history, the stored msg_operation is carried
                                    // over so a bubble the user deleted stays deleted after the
                                    // update.
                                    duerMessage.setMsg_operation(tmpMessage.getMsg_operation());
                                    ChatDbManager.getFinalDb(mContext).update(duerMessage,
                                            "(server_id='" + escapeSql(duerMessage.getServer_id())
                                                    + "' OR client_msg_id ='"
                                                    + escapeSql(duerMessage.getClient_msg_id()) + "') AND sub_msg_id='"
                                                    + escapeSql(duerMessage.getSub_msg_id()) + "' AND userid='"
                                                    + escapeSql(getUserId()) + "'");
                                }
                            }

                            // The returned list leaves out bubbles whose stored row is marked
                            // deleted. The check uses the row as it was before this call.
                            if (tmpMessage != null) {
                                if (tmpMessage.getMsg_operation() == MessageOperationShow) {
                                    receiveList.add(duerMessage);
                                }
                            } else {
                                receiveList.add(duerMessage);
                            }
                        } else { // 不需要数据库
                            receiveList.add(duerMessage);
                        }
                    }
                } else {
                    // A reply with no result_list, or an empty one, becomes a single record at
                    // index 0 holding the whole JSON. It is returned but never stored.
                    DuerMessage duerMessage = createSingleBubbleMessage(receiveJson, 0);

                    JSONObject singleBubbleRawDataJson = new JSONObject(receiveJson.toString());

                    duerMessage.setBubble_raw_data(singleBubbleRawDataJson.toString());
                    receiveList.add(duerMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return receiveList;
    }

    /**
     * Handles live replies: new bubbles are saved, and existing rows are neither updated nor have
     * their deleted state changed.
     */
    private List<DuerMessage> receiveMessage(JSONObject receiveJson) {
        List<DuerMessage> bubbleMessageList = createBubbleMessageList(receiveJson, false);
        return bubbleMessageList;
    }

    /**
     * Builds the where clause from whichever ids are non-empty. For example, with both present it
     * reads (server_id='s' OR client_msg_id='c') AND sub_msg_id='0' AND userid='u'.
     */
    private DuerMessage messageByServerIdOrClientMsgIdAndSubMsgId(String serverId, String clientMsgId,
                                                                  String subMsgId) {
        DuerMessage duerMessage = null;

        try {
            String whereStr = "";
            if (!TextUtils.isEmpty(serverId)) {
                whereStr = "server_id='" + escapeSql(serverId) + "'";
            }

            if (!TextUtils.isEmpty(clientMsgId)) {
                if (!TextUtils.isEmpty(whereStr)) {
                    whereStr = "(" + whereStr + " OR client_msg_id='" + escapeSql(clientMsgId) + "')";
                } else {
                    whereStr += "client_msg_id='" + escapeSql(clientMsgId) + "'";
                }
            }

            List<DuerMessage> tmpList = ChatDbManager.getFinalDb(mContext).findAllByWhere(DuerMessage.class,
                    whereStr + " AND sub_msg_id='" + escapeSql(subMsgId) + "' AND userid='"
                            + escapeSql(getUserId()) + "'");

            if (tmpList != null && tmpList.size() > 0) {
                duerMessage = tmpList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return duerMessage;
    }

    /**
     * Fetches one message's content by server id and then replaces its stored rows, or marks them
     * load_fail. The outcome goes only to asyncMsgListener; nothing is returned.
     */
    public void launchGetAsyncHistoryRequest(final String serverId, final IAsyncMsgListener asyncMsgListener) {
        try {
            GetChatHistoryRequest getChatHistoryRequest = new GetChatHistoryRequest(serverId);
            getChatHistoryRequest.StartRequest(new IResponseListener() {
                @Override
                public void onRequestComplete(BaseResponse response) {
                    try {
                        if (response != null && response.isSuccess() && response.getData() instanceof GetChatHistoryResponse) {
                            GetChatHistoryResponse getChatHistoryResponse = (GetChatHistoryResponse) response.getData();
                            JSONObject msg = getChatHistoryResponse.getObj();
                            if (msg != null) {
                                dealGetAsyncHistorySuccess(serverId, msg, asyncMsgListener);
                            } else {
                                dealGetAsyncHistoryError(serverId, response.getStatus(), asyncMsgListener);
                            }
                        } else {
                            dealGetAsyncHistoryError(serverId, response.getStatus(), asyncMsgListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All stored rows for the server id are deleted first. receiveMessage then saves the fetched
     * bubbles as new rows, so no stale sub-bubbles survive a changed bubble count.
     */
    private void dealGetAsyncHistorySuccess(String serverId, JSONObject receiveJson, IAsyncMsgListener asyncMsgListener) {
        try {
            ChatDbManager.getFinalDb(mContext).deleteByWhere(DuerMessage.class,
                    "server_id='" + escapeSql(serverId) + "' AND userid='" + escapeSql(getUserId()) + "'");

            List<DuerMessage> receiveList = receiveMessage(receiveJson);
            if (asyncMsgListener != null) {
                asyncMsgListener.messageReceiveSuccess(receiveList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the stored row, sets _status to load_fail in its raw data, and writes it back to
     * every row with that server id. The listener is only called when a stored row with non-empty
     * raw data exists.
     */
    private void dealGetAsyncHistoryError(String serverId, int status, IAsyncMsgListener asyncMsgListener) {
        try {
            DuerMessage duerMessage = getDuerMessageWithServerId(serverId);
            if (duerMessage != null) {
                String bubbleRawData = duerMessage.getBubble_raw_data();
                if (!TextUtils.isEmpty(bubbleRawData)) {
                    JSONObject bubbleRawDataJson = new JSONObject(bubbleRawData);
                    if (bubbleRawDataJson != null) {
                        bubbleRawDataJson.put("_status", "load_fail");
                        duerMessage.setBubble_raw_data(bubbleRawDataJson.toString());

                        if (DuerSDKImpl.getSdkConfig().isNeedDataBase()) {
                            ChatDbManager
                                    .getFinalDb(mContext)
                                    .update(duerMessage,
                                            "server_id='" + escapeSql(duerMessage.getServer_id()) + "' AND userid='"
                                                    + escapeSql(getUserId()) + "'");
                        }

                        if (asyncMsgListener != null) {
                            asyncMsgListener.messageReceiveFailure(duerMessage);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads or compresses the image on a background thread, then starts the upload on the UI
     * thread. If the file is missing or no bytes are produced, the task result is null and no
     * upload starts, so the listener is not called.
     */
    public void uploadImg(String localFilePath, final ImageUploadManager.ImageUploadListener listener) {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                try {
                    File imgFile = new File(localFilePath);
                    if (imgFile.exists()) {
                        byte[] rawSource;
                        int maxLength = 500 * 1024;
                        // Files over 512000 bytes go through BitmapUtil.compressBitmapToBytes with
                        // the arguments 1000, 1000 and 85; smaller files are read as they are.
                        if (imgFile.length() > maxLength) {
                            rawSource = new BitmapUtil().compressBitmapToBytes(localFilePath, 1000, 1000, 85);
                        } else {
                            rawSource = FileUtil.File2byte(localFilePath);
                        }

                        if (rawSource != null) {
                            String base64Str = Base64.encodeToString(rawSource, Base64.DEFAULT);
                            // The Base64 text, not the raw image, is passed to
                            // Tools.getDisorderByte, and the bytes it returns are what gets
                            // uploaded.
                            byte[] mixedBuffer = Tools.getDisorderByte(base64Str);
                            return mixedBuffer;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }).onSuccess(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                // onSuccess runs only when the background task did not fail; since the callable
                // catches its own errors, a failure shows up here as a null result.
                try {
                    if (task != null && task.getResult() != null) {
                        byte[] mixedBuffer = (byte[]) task.getResult();

                        ImageUploadManager imageUploadManager = new ImageUploadManager(mContext, listener);
                        imageUploadManager.startUpload(mixedBuffer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Deletes one bubble, matched by server id or client_msg_id together with sub index and user.
     * For a logged-in user the row is kept and marked deleted; for a signed-out user it is removed
     * outright.
     */
    public void delMessage(String serverId, String clientMsgId, String subMsgId) {
        try {
            String whereStr = "";
            if (!TextUtils.isEmpty(serverId)) {
                whereStr = "server_id='" + escapeSql(serverId) + "'";
            }

            if (!TextUtils.isEmpty(clientMsgId)) {
                if (!TextUtils.isEmpty(whereStr)) {
                    whereStr = "(" + whereStr + " OR client_msg_id='" + escapeSql(clientMsgId) + "')";
                } else {
                    whereStr += "client_msg_id='" + escapeSql(clientMsgId) + "'";
                }
            }

            List<DuerMessage> tmpList = ChatDbManager.getFinalDb(mContext).findAllByWhere(DuerMessage.class,
                    whereStr + " AND sub_msg_id='" + escapeSql(subMsgId) + "' AND userid='"
                            + escapeSql(getUserId()) + "'");
            if (tmpList != null && tmpList.size() > 0) {
                DuerMessage duerMessage = tmpList.get(0);
                // Keeping the row marked deleted lets a later history merge carry msg_operation
                // over instead of saving the bubble again as a new row.
                if (!TextUtils.isEmpty(getUserId())) {
                    duerMessage.setMsg_operation(MessageOperationDelete);
                    ChatDbManager.getFinalDb(mContext).update(duerMessage,
                            whereStr + " AND sub_msg_id='" + escapeSql(subMsgId) + "' AND userid='"
                                    + escapeSql(getUserId()) + "'");
                } else {
                    ChatDbManager.getFinalDb(mContext).deleteByWhere(DuerMessage.class,
                            whereStr + " AND sub_msg_id='" + escapeSql(subMsgId) + "' AND userid='"
                                    + escapeSql(getUserId()) + "'");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every local row for the current user, records a deletion time, and broadcasts
     * ACTION_CLEAR_CHART_DATE. A later getHistory passes that time as delFrom.
     */
    public void delAllMessage() {
        try {
            ChatDbManager.getFinalDb(mContext).deleteByWhere(DuerMessage.class,
                    "userid='" + escapeSql(getUserId()) + "'");

            // The local clock is stored first as a fallback. If the history request below returns
            // a non-zero server_time, that server value replaces it.
            setDelDataServerTime(System.currentTimeMillis());

            ChatHistoryRequest chatHistoryRequest = new ChatHistoryRequest(0L);
            chatHistoryRequest.StartRequest(new IResponseListener() {
                @Override
                public void onRequestComplete(BaseResponse response) {
                    try {
                        if (response != null && response.isSuccess() && response.getData() instanceof ChatHistoryResponse) {
                            ChatHistoryResponse chatHistoryResponse = (ChatHistoryResponse) response.getData();
                            if (chatHistoryResponse != null && 0 != chatHistoryResponse.getServer_time()) {
                                setDelDataServerTime(chatHistoryResponse.getServer_time());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The broadcast is sent even when the user is signed out and no deletion time was
            // stored.
            Intent intent = new Intent();
            intent.setAction(ACTION_CLEAR_CHART_DATE);
            mContext.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored under the user id plus the key suffix, for example 123del_data_server_time, so each
     * account keeps its own time. Nothing is stored when signed out.
     */
    private void setDelDataServerTime(long delServerTime) {
        try {
            String userId = getUserId();
            if (!TextUtils.isEmpty(userId)) {
                PreferenceUtil.saveLong(mContext, userId + KEY_DEL_DATA_SERVER_TIME, delServerTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when signed out or when no time is stored; getHistory then sends no delFrom.
     */
    private long getDelDataServerTime() {
        String userId = getUserId();
        if (!TextUtils.isEmpty(userId)) {
            return PreferenceUtil.getLong(mContext, userId + KEY_DEL_DATA_SERVER_TIME, 0L);
        }
        return 0;
    }

    /**
     * Returns up to 20 visible bubbles at or before the given time, oldest first, or null on a
     * query error. A ctime of 0 or less means there is no upper bound, so the newest 20 are
     * returned.
     */
    public List<DuerMessage> getLocalHistory(long ctime) {
        List<DuerMessage> tmpList = null;
        // Converts seconds to sort-key scale; for example, ctime 1700000000 gives the bound
        // 1700000000000.
        long sortKey = ctime * 1000;
        int defaultLocalHistorySize = 20;
        try {
            String whereStr = "";
            if (sortKey > 0) {
                whereStr = " AND sort_key <= " + sortKey;
            }
            // The query sorts newest first so the limit keeps the latest 20. Bubbles of one reply
            // share a sort key, so they are ordered by sub_msg_id and then by type.
            tmpList = ChatDbManager.getFinalDb(mContext).findAllByWhere(DuerMessage.class,
                    "userid='" + escapeSql(getUserId()) + "' AND msg_operation = " + MessageOperationShow + whereStr,
                    "sort_key desc, sub_msg_id desc, type asc limit " + defaultLocalHistorySize);

            if (tmpList != null && tmpList.size() > 0) {
                // The list is reversed so the caller gets it in display order, oldest to newest.
                Collections.reverse(tmpList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmpList;
    }

    /**
     * When logged in, the server history is merged into the database and the local page is then
     * returned. When signed out, or when the request fails, local rows are returned only for a
     * non-zero time; with time 0, the listener is not called.
     */
    public void getHistory(final long time, final IGetHistoryListener listener) {
        try {
            if (DuerSDKImpl.getLogin().isLogin()) {
                // The field blocks overlapping requests: while one is in flight, further calls
                // return without calling their listener.
                if (chatHistoryRequest == null) {
                    chatHistoryRequest = new ChatHistoryRequest(time);
                    long delFrom = getDelDataServerTime();
                    if (delFrom > 0) {
                        chatHistoryRequest.setDelFrom(delFrom);
                    }

                    chatHistoryRequest.StartRequest(new IResponseListener() {
                        @Override
                        public void onRequestComplete(BaseResponse response) {
                            // The field is cleared first, so a later call can start a new request
                            // even if handling this response throws.
                            chatHistoryRequest = null;
                            try {
                                if (response != null && response.isSuccess() && response.getData() instanceof ChatHistoryResponse) {
                                    ChatHistoryResponse chatHistoryResponse = (ChatHistoryResponse) response.getData();
                                    JSONArray array = chatHistoryResponse.getMsgs();
                                    // The server messages are saved with updates on, and the reply
                                    // is then read back from the database. This way deleted
                                    // bubbles stay hidden and the page size limit still applies.
                                    saveHistoryMessage(array);
                                    List<DuerMessage> historyList = getLocalHistory(time);

                                    if (listener != null) {
                                        listener.onGetHistoryResult(historyList);
                                    }
                                } else {
                                    if (time != 0) {
                                        List<DuerMessage> historyList = getLocalHistory(time);
                                        if (listener != null) {
                                            listener.onGetHistoryResult(historyList);
                                        }
                                    }

                                    if (NetWorkUtil.isNetworkConnected(mContext)) {
                                        // The toast tells a server error (device online) apart
                                        // from a network problem (device offline).
                                        Toast.makeText(mContext, "服务器错误，请重试", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, "网络不给力，请检查网络设置", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            } else {
                if (time != 0) {
                    List<DuerMessage> historyList = getLocalHistory(time);
                    if (listener != null) {
                        listener.onGetHistoryResult(historyList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each history item is merged with updates on, so stored rows are refreshed with server
     * content while keeping their msg_operation.
     */
    private void saveHistoryMessage(JSONArray array) {
        try {
            if (array != null && array.length() > 0) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        createBubbleMessageList(object, true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the user's visible bubbles with sort_key at or above the given value, oldest first,
     * with no filter on result type. A value of 0 or less returns them all.
     */
    public List<DuerMessage> getImageMessages(long sortKeyTop) {
        List<DuerMessage> tmpList = null;

        try {
            String whereStr = "";
            if (sortKeyTop > 0) {
                whereStr = " AND sort_key >=  " + sortKeyTop;
            }
            tmpList = ChatDbManager.getFinalDb(mContext).findAllByWhere(DuerMessage.class,
                    "userid='" + escapeSql(getUserId()) + "' AND msg_operation = " + MessageOperationShow + whereStr,
                    "sort_key asc, sub_msg_id asc, type desc");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmpList;
    }

    /**
     * Matches by client_msg_id and index when a client id is given, otherwise by server id and
     * index. If both ids are empty, every visible bubble of the user is returned.
     */
    public List<DuerMessage> getSingleImageMessage(String client_msg_id, String id, String index) {
        List<DuerMessage> tmpList = null;

        try {
            String whereStr = "";
            if (!TextUtils.isEmpty(client_msg_id)) {
                whereStr = " AND client_msg_id = '" + escapeSql(client_msg_id) + "' AND sub_msg_id = '"
                        + escapeSql(index) + "'";
            } else if (!TextUtils.isEmpty(id)) {
                whereStr = " AND server_id = '" + escapeSql(id) + "' AND sub_msg_id = '" + escapeSql(index) + "'";
            }
            tmpList = ChatDbManager.getFinalDb(mContext).findAllByWhere(DuerMessage.class,
                    "userid='" + escapeSql(getUserId()) + "' AND msg_operation = " + MessageOperationShow + whereStr,
                    " type asc");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmpList;
    }

    /**
     * Finds the first row with this sub index for the user, narrowed by server id only when one is
     * given. Unlike the other lookups, it also returns bubbles marked deleted.
     */
    public DuerMessage searchSingleMessage(String serverId, String subMsgId) {
        DuerMessage duerMessage = null;

        try {
            String whereStr = "";
            if (!TextUtils.isEmpty(serverId)) {
                whereStr = "server_id='" + escapeSql(serverId) + "' AND ";
            }

            List<DuerMessage> tmpList = ChatDbManager.getFinalDb(mContext).findAllByWhere(DuerMessage.class,
                    whereStr + "sub_msg_id='" + escapeSql(subMsgId) + "' AND userid='"
                            + escapeSql(getUserId()) + "'");

            if (tmpList != null && tmpList.size() > 0) {
                duerMessage = tmpList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return duerMessage;
    }
}
