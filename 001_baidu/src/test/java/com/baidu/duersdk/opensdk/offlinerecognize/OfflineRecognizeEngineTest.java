/*
 * Feeds queries straight to OfflineRecognizeEngine.handleQuery and checks the JSON it returns: the
 * normalized query in se_query, the answer and slots in the first result_content, and the
 * source_type. Both singletons are cleared before each test, so every test loads the dictionaries
 * and templates again and no dialogue state carries over between tests. The cases cover dictionary
 * expansion, default slots, dropped words, query rewriting, multi-turn slot filling with its retry
 * limit, and a choose mode selected by extra request parameters.
 */
package com.baidu.duersdk.opensdk.offlinerecognize;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.baidu.duersdk.OfflineSetting;
import com.baidu.duersdk.opensdk.SDKPreferencesKeys;
import com.baidu.duersdk.opensdk.offlinerecognize.resourceload.OfflineResourceManager;
import com.baidu.duersdk.utils.PreferenceUtil;

import cloud.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/** The matching rules of the offline engine, on the app's own voicesource assets. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRecognizeEngineTest {
    static CloudServer cloud;

    @BeforeClass
    public static void setUpCloud() throws Exception {
        cloud = OfflineSetting.start();
    }

    @AfterClass
    public static void tearDownCloud() {
        OfflineSetting.stop(cloud);
    }

    /**
     * A client intent saying the last turn was a phone ask. Passed as client_query_intent, it puts
     * the engine into choose mode, and swapping ask for call sends the query back to normal
     * matching.
     */
    private static final String ASK = "{\"last_intent\":\"phone\",\"last_domain\":\"phone\",\"intent\":[{\"slot\":\"voice_command\",\"intent_name\":\"ask\"}]}";
    private Context context;

    @Before
    public void freshEngine() {
        // one engine per process: each test starts from a new one, loaded from the assets
        ReflectionHelpers.setStaticField(OfflineRecognizeEngine.class, "shareInstance", null);
        ReflectionHelpers.setStaticField(OfflineResourceManager.class, "shareInstance", null);
        context = RuntimeEnvironment.getApplication();
    }

    private JSONObject ask(String query, HashMap<String, String> extra) throws Exception {
        // handleQuery returns a JSON array as a string, and only element 0 is read.
        return new JSONArray(OfflineRecognizeEngine.getInstance(context).handleQuery(query, extra, context)).getJSONObject(0);
    }

    private JSONObject ask(String query) throws Exception {
        return ask(query, new HashMap<String, String>());
    }

    /**
     * Follows result_list[0].result_content, where the answer and the slot values sit.
     */
    private static JSONObject content(JSONObject result) throws Exception {
        return result.getJSONArray("result_list").getJSONObject(0).getJSONObject("result_content");
    }

    private String answer(String query) throws Exception {
        return content(ask(query)).getString("answer");
    }

    @Test
    public void dictionaryTemplatesExpandWithTheEntriesFoundInTheQuery() throws Exception {
        // saved contacts are merged into [D:human_name] when the dictionaries load
        PreferenceUtil.saveStringEncrypt(context, SDKPreferencesKeys.KEY_CONTACT, "[{\"name\":\"王小明\"}]");
        // The leading request words are dropped from se_query. The answer, pinyin and
        // name_urlencode all come from the matched name, which is percent-encoded as UTF-8 at
        // three bytes per character.
        JSONObject call = ask("帮我打电话给张三");
        assertEquals("打电话给张三", call.getString("se_query"));
        JSONObject c = content(call);
        assertEquals("正在呼叫张三", c.getString("answer"));
        assertEquals("zhangsan", c.getString("pinyin"));
        assertEquals("%E5%BC%A0%E4%B8%89", c.getString("name_urlencode"));
        assertEquals("{\"domain\":\"phone\",\"intent\":\"telephone\",\"slots\":{\"name\":\"张三\"}}",
                call.getJSONArray("query_info").getJSONArray(0).getJSONObject(0).getJSONArray("intent_lists").getString(0));
        // This name is only in the saved contacts, so the answer proves the contacts were merged.
        assertEquals("正在呼叫王小明", answer("打电话给王小明"));
        // full-width letters fold to half-width lower case before the dictionary is searched
        JSONObject qq = ask("打开ＱＱ");
        assertEquals("打开qq", qq.getString("se_query"));
        assertEquals("正在打开qq", content(qq).getString("answer"));
        // A name in neither the dictionary nor the contacts gets the fallback answer.
        assertEquals("没听懂，请换个说法", answer("打电话给赵六"));
    }

    @Test
    public void defaultSlotsFillTheSlotsAndActionTypePicksTheAnswer() throws Exception {
        // Two verbs for the same device pick different answers, and the close query also reports
        // the filled setting slot.
        assertEquals("已打开手电筒", answer("开启手电筒"));
        JSONObject off = content(ask("关掉手电筒"));
        assertEquals("已关闭手电筒", off.getString("answer"));
        assertEquals("手电筒", off.getString("setting"));
    }

    @Test
    public void ignoredWordsAreDroppedUnlessTheQueryHoldsAnAvoidingWord() throws Exception {
        // The polite filler words and the trailing 吧 are removed from se_query before matching.
        JSONObject light = ask("帮我打开一下手电筒吧");
        assertEquals("打开手电筒", light.getString("se_query"));
        assertEquals("已打开手电筒", content(light).getString("answer"));
        assertEquals("正在打开微信", answer("请打开微信吧"));
        // 贴吧 keeps its 吧
        assertEquals("正在打开贴吧", answer("打开贴吧"));
    }

    @Test
    public void replaceDictionaryRewritesAQueryNothingMatched() throws Exception {
        // No template matches this phrasing as it stands. The replace dictionary rewrites it into
        // the call phrasing, which then matches.
        JSONObject call = ask("打给李四");
        assertEquals("打电话给李四", call.getString("se_query"));
        assertEquals("正在呼叫李四", content(call).getString("answer"));
    }

    @Test
    public void dialogueAsksForTheMissingSlotAndGivesUpAfterThreeTries() throws Exception {
        // A call with no name opens a dialogue with source_type multi_poll and a prompt for the
        // name, and a bare name on the next turn fills the slot.
        JSONObject first = ask("打电话");
        assertEquals("multi_poll", first.getJSONArray("result_list").getJSONObject(0).getString("source_type"));
        assertEquals("要打给谁？", content(first).getString("answer"));
        assertEquals("正在呼叫李四", answer("李四"));

        // Trace: the opening prompt, then an unrelated turn prompts again, and the third turn ends
        // the dialogue even though it would match alone. After that exit the weather query is
        // handled on its own and falls back.
        assertEquals("要打给谁？", answer("打电话"));
        assertEquals("要打给谁？", answer("今天天气"));
        assertEquals("次数太多，已退出", answer("打开微信"));
        assertEquals("没听懂，请换个说法", answer("今天天气"));

        assertEquals("要打给谁？", answer("打电话"));
        // Cancel inside an open dialogue ends it.
        assertEquals("已取消", answer("取消"));
        // outside a dialogue the cancel template has no slot config
        assertEquals("没听懂，请换个说法", answer("取消"));
    }

    @Test
    public void vivoSelectModeEchoesAndVivoTemplatesComeFirst() throws Exception {
        HashMap<String, String> vivo = new HashMap<String, String>();
        // These two extras together make the engine echo the query back as a choice.
        vivo.put("request_from", "5");
        vivo.put("client_query_intent", ASK);
        JSONObject choose = ask("第二个", vivo);
        assertEquals("choose", choose.getJSONArray("result_list").getJSONObject(0).getString("source_type"));
        assertEquals("第二个", content(choose).getString("answer"));
        vivo.put("client_query_intent", ASK.replace("\"ask\"", "\"call\""));
        assertEquals("正在打开微信", content(ask("打开微信", vivo)).getString("answer"));
        // the vivo template's confirm=0 picks phone_sms_fullfill
        assertEquals("正在给王五发短信", answer("给王五发短信"));
        // An empty query gives an empty array even with the extras set.
        assertEquals("[]", OfflineRecognizeEngine.getInstance(context).handleQuery("", vivo, context));
    }
}
