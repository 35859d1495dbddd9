/*
 * Tests OfflineVoiceActivity's typed-text parsing, microphone recognition, query-file stepping and
 * batch run, using files under sdcard/baidu/duersdk. Before each test the two engine singletons
 * are cleared by reflection, the results file is deleted and a three-line query file is written,
 * so every activity starts with three queries and no results. Each tap idles the main looper so
 * posted UI updates land before views are read. Parsed results are checked both in the info view
 * and in the appended results file.
 */
package com.baidu.duersdk.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.duersdk.OfflineSetting;
import com.baidu.duersdk.Speech;
import com.baidu.duersdk.opensdk.offlinerecognize.OfflineRecognizeEngine;
import com.baidu.duersdk.opensdk.offlinerecognize.resourceload.OfflineResourceManager;

import cloud.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OfflineVoiceActivityTest {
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
     * A relative path, so java.io.File resolves it against the working directory of the test run.
     */
    private static final File DIR = new File("sdcard/baidu/duersdk");
    private static final File RESULTS = new File(DIR, "parseresult.txt");
    private static final File QUERIES = new File(DIR, "querytest.txt");

    private OfflineVoiceActivity activity;

    @Before
    public void freshFiles() throws Exception {
        // Nulling the shareInstance fields makes the next getInstance build new objects instead of
        // reusing state from an earlier test.
        ReflectionHelpers.setStaticField(OfflineRecognizeEngine.class, "shareInstance", null);
        ReflectionHelpers.setStaticField(OfflineResourceManager.class, "shareInstance", null);
        DIR.mkdirs();
        RESULTS.delete();
        // One query per line, three in all; the file counter reads its total of 3 from this file.
        Files.write(QUERIES.toPath(), "打开ＱＱ\n帮我打电话给张三\n今天天气\n".getBytes(StandardCharsets.UTF_8));
        // Built only after the files exist, because the test expects a total of 3 right after
        // setup.
        activity = Robolectric.buildActivity(OfflineVoiceActivity.class).setup().get();
    }

    @After
    public void removeFiles() {
        RESULTS.delete();
        QUERIES.delete();
    }

    /**
     * Idling runs whatever the click posted to the main looper, so views can be read straight
     * after.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String results() throws Exception {
        return new String(Files.readAllBytes(RESULTS.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void typedTextShowsThePrettyResultAppendsItAndClears() throws Exception {
        ((EditText) activity.findViewById(R.id.inputText)).setText("打开ＱＱ");
        tap(R.id.testInputBtn);
        String shown = text(R.id.voiceInfoTv);
        // The view shows the JSON array indented four spaces per level, while the results file
        // gets the compact form.
        assertTrue(shown, shown.startsWith("[\n    {\n        \"status\": 0,"));
        assertEquals("正在打开qq", new JSONArray(shown).getJSONObject(0).getJSONArray("result_list")
                .getJSONObject(0).getJSONObject("result_content").getString("answer"));
        // Each parse appends two newlines, a "query:" line holding the raw input, and the compact
        // JSON.
        assertTrue(results().startsWith("\n\nquery:打开ＱＱ\n[{\"status\":0,"));
        tap(R.id.clearBtn);
        assertEquals("", text(R.id.voiceInfoTv));
    }

    @Test
    public void voiceFromTheMicrophoneAppendsTheServersReplyAndFreesTheButton() throws Exception {
        Speech.toMicrophone(Speech.say("weixin", "打开微信", true));
        tap(R.id.startRecBtn);
        // The button shows the busy label at once and switches back to the idle label when
        // recognition ends, which is what the wait polls for.
        assertEquals("正在识别..", text(R.id.startRecBtn));
        Speech.idleUntil(() -> "点击识别".equals(text(R.id.startRecBtn)));
        assertEquals("点击识别", text(R.id.startRecBtn));
        String shown = text(R.id.voiceInfoTv);
        // Unlike typed input, the view shows a single object after a fixed prefix, and the prefix
        // is cut off before parsing.
        assertTrue(shown, shown.startsWith("度秘结果：{\n    \"status\": 0,"));
        assertEquals("You said: 打开微信", new JSONObject(shown.substring("度秘结果：".length())).getJSONArray("result_list")
                .getJSONObject(0).getJSONObject("result_content").getString("answer"));
    }

    @Test
    public void emptyInputToasts() {
        tap(R.id.testInputBtn);
        assertEquals("请输入解析内容", ShadowToast.getTextOfLatestToast());
        // Empty input only toasts and never creates the results file.
        assertTrue(!RESULTS.exists());
    }

    @Test
    public void nextAndLastStepThroughTheQueryFile() throws Exception {
        assertEquals("文件总个数：3 当前第：0", text(R.id.fileTestInfo));
        // Trace: Last at index 0 only toasts. Two Next taps show the second line at index 1, and a
        // third reaches index 2. A fourth toasts because no lines remain, and Last then steps back
        // to index 1 and parses that line again.
        tap(R.id.testFileLastBtn);
        assertEquals("没有测试文件，或者已经测完", ShadowToast.getTextOfLatestToast());
        tap(R.id.testFileNextBtn);
        tap(R.id.testFileNextBtn);
        assertEquals("帮我打电话给张三", text(R.id.inputText));
        assertEquals("文件总个数：3 当前第：1", text(R.id.fileTestInfo));
        assertTrue(text(R.id.voiceInfoTv).contains("正在呼叫张三"));
        tap(R.id.testFileNextBtn);
        ShadowToast.reset();
        tap(R.id.testFileNextBtn);
        assertEquals("没有测试文件，或者已经测完", ShadowToast.getTextOfLatestToast());
        tap(R.id.testFileLastBtn);
        assertEquals("文件总个数：3 当前第：1", text(R.id.fileTestInfo));
        assertTrue(results().endsWith("\n\nquery:帮我打电话给张三\n" + new JSONArray(text(R.id.voiceInfoTv))));
    }

    @Test
    public void batchRunsEveryLineOnAWorkerAndRefusesTaps() throws Exception {
        // the worker waits for the engine while the test holds its lock, so the batch is still running
        synchronized (OfflineRecognizeEngine.class) {
            // While the batch holds off, the view shows the running text and Clear only toasts,
            // leaving the view as it is.
            tap(R.id.allQueryBtn);
            assertEquals("正在跑批量文件，请稍后。。。", text(R.id.voiceInfoTv));
            tap(R.id.clearBtn);
            assertEquals("正在批量跑文件~", ShadowToast.getTextOfLatestToast());
        }
        // Polls for up to 10 s, idling the main looper so the worker's posted UI updates are
        // applied.
        long end = System.currentTimeMillis() + 10000;
        while (!"处理完毕".equals(text(R.id.voiceInfoTv)) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("处理完毕", text(R.id.voiceInfoTv));
        // The activity's isRun field, read by reflection, must be false once the batch ends.
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "isRun"));
        assertEquals("文件总个数：3 当前第：3", text(R.id.fileTestInfo));
        String all = results();
        // Every line left its mark: the first query, the call answer for line two, and the
        // fallback answer for the weather line.
        assertTrue(all.contains("query:打开ＱＱ\n") && all.contains("正在呼叫张三") && all.contains("没听懂"));
    }
}
