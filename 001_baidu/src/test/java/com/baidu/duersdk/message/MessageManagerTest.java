package com.baidu.duersdk.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.OfflineSetting;
import com.baidu.duersdk.datas.DuerMessage;

import cloud.CloudServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * How MessageManager reads the chat endpoint's reply: the status decides between the receive
 * listener and a send failure, and result_list is split into one bubble per item.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {
    static CloudServer cloud;

    @BeforeClass
    public static void setUpCloud() throws Exception {
        cloud = OfflineSetting.start();
    }

    @AfterClass
    public static void tearDownCloud() {
        OfflineSetting.stop(cloud);
    }

    /** One send: what the send listener and the receive listener got. */
    static class Outcome {
        /**
         * Stays null until the send listener runs, and setting it is the only thing that ends the
         * wait early.
         */
        ISendMessageFinishListener.MSG_SENDSTATUS status;
        JSONObject error;
        List<DuerMessage> bubbles;
        String reply;
    }

    /**
     * Returns whatever arrived by the deadline, and a field still null means that listener never
     * ran. The loop stops on status alone, so bubbles holds only what the receive listener had set
     * by then.
     */
    private static Outcome send(String query, String queryType, long waitMillis) throws Exception {
        Outcome outcome = new Outcome();
        MessageManager manager = DuerSDKImpl.getMessage();
        manager.setReceiveMessageListener((messages, reply) -> {
            outcome.bubbles = messages;
            outcome.reply = reply;
        });
        SendMessageData data = new SendMessageData();
        data.setQuery(query);
        data.setQueryType(queryType);
        manager.sendMessage(manager.createMessage(data), (status, message, error) -> {
            outcome.status = status;
            outcome.error = error;
        });
        long end = System.currentTimeMillis() + waitMillis;
        while (outcome.status == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return outcome;
    }

    @Test
    public void statusDecidesBetweenReplyAndFailure() throws Exception {
        // Statuses 0 and 5 both count as success, and the reply reaches the receive listener with
        // its status unchanged.
        for (int status : new int[] {0, 5}) {
            cloud.setChatStatus(status);
            Outcome accepted = send("Hi.", "1", 10000);
            assertEquals(ISendMessageFinishListener.MSG_SENDSTATUS.MSG_SENDSUCESS, accepted.status);
            assertEquals(status, new JSONObject(accepted.reply).getInt("status"));
        }

        cloud.setChatStatus(3);
        Outcome refused = send("Hi.", "1", 10000);
        assertEquals(ISendMessageFinishListener.MSG_SENDSTATUS.MSG_SENDFAILURE, refused.status);
        assertEquals("refused with status 3", refused.error.getString("msg"));
        assertNull(refused.bubbles);
        // Restores the default so that later sends are accepted again.
        cloud.setChatStatus(0);

        // a reply without a status reaches neither listener
        cloud.setLeaveOutStatus(true);
        // A short 1.5 s wait is enough here because the check is that nothing arrives.
        Outcome silent = send("Hi.", "1", 1500);
        cloud.setLeaveOutStatus(false);
        assertNull(silent.status);
        assertNull(silent.bubbles);
    }

    @Test
    public void resultListIsSplitIntoBubbles() throws Exception {
        Outcome two = send("One. Two.", "1", 10000);
        assertEquals(2, two.bubbles.size());
        for (int i = 0; i < 2; i++) {
            DuerMessage bubble = two.bubbles.get(i);
            JSONObject raw = new JSONObject(bubble.getBubble_raw_data());
            // Each bubble carries its index both as sub_msg_id and as _idx in its raw data, and
            // that raw data holds only its own item.
            assertEquals(String.valueOf(i), bubble.getSub_msg_id());
            assertEquals(i, raw.getInt("_idx"));
            assertEquals(1, raw.getJSONArray("result_list").length());
            assertEquals(i == 0 ? "You said: One." : "You said: Two.",
                    raw.getJSONArray("result_list").getJSONObject(0).getJSONObject("result_content").getString("answer"));
            // Every bubble shares the logid of the whole reply.
            assertEquals(new JSONObject(two.reply).getString("logid"), bubble.getLogid());
        }
        // the server id "<secs>_<digits>" gives the sort key: secs followed by three digits
        String id = new JSONObject(two.reply).getString("id");
        // For example, id "12_3456" is cut to "12_345" and joined to the sort key 12345.
        assertEquals(Long.parseLong(id.substring(0, id.indexOf('_') + 4).replace("_", "")), two.bubbles.get(0).getSort_key());

        // a status event's ack has an empty result_list: one bubble holding the whole reply
        Outcome ack = send("", "30", 10000);
        // The single bubble takes index "0", and its raw data is the full reply text.
        assertEquals(1, ack.bubbles.size());
        assertEquals("0", ack.bubbles.get(0).getSub_msg_id());
        assertEquals(ack.reply, ack.bubbles.get(0).getBubble_raw_data());
        assertTrue(cloud.received().stream().anyMatch(r -> r.kind().equals("event")));
    }
}
