/*
 * Runs the provider path in one Robolectric process set up as CoreProcess: a ContentResolver
 * insert to the OnlineProvider authority, the service starts it leads to, and their effects. Each
 * test creates DuerCoreSpeechRecognitionService, clears the CloudServer's record of what it
 * received, and ends the core process afterwards. The insert helper runs the pending starts
 * through CoreProcess.runStarts and keeps their count. Tests then read the encrypted preferences,
 * ask offline text queries through the same service, and wait for the uploads and logs that reach
 * the cloud.
 */
package com.baidu.duersdk.opensdk.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.OfflineSetting;
import com.baidu.duersdk.opensdk.SDKPreferencesKeys;
import com.baidu.duersdk.opensdk.offlinerecognize.resourceload.OfflineResourceManager;
import com.baidu.duersdk.opensdk.service.CoreProcess;
import com.baidu.duersdk.opensdk.service.DuerCoreSpeechRecognitionService;
import com.baidu.duersdk.sdkverify.SdkVerifyManager;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.utils.PreferenceUtil;

import cloud.CloudServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/**
 * Another app inserts into content://com.baidu.duersdk.OnlineProvider/...; the provider starts the
 * core service, which in the :corespeech process stores the list, reloads the offline dictionary
 * that a following offline text query uses, and uploads contacts and songs to the cloud. The one
 * Robolectric process is the core process (CoreProcess); the provider's code has no process branch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreProcess.class)
public class DuerSDKMiuiProviderTest {
    static CloudServer cloud;

    @BeforeClass
    public static void setUpCloud() throws Exception {
        cloud = OfflineSetting.start();
    }

    @AfterClass
    public static void tearDownCloud() {
        OfflineSetting.stop(cloud);
    }

    private Application app;
    /**
     * Created only; starts reach it through CoreProcess.runStarts after each insert.
     */
    private ServiceController<DuerCoreSpeechRecognitionService> core;
    /**
     * How many service starts the last insert led to; 0 means it asked for none.
     */
    private int starts;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        core = Robolectric.buildService(DuerCoreSpeechRecognitionService.class).create();
        // Cleared for each test, so received() finds only this test's uploads.
        cloud.clear();
    }

    @After
    public void end() {
        // Runs after every test, whether it passed or failed.
        CoreProcess.end();
    }

    /** A client's insert; the core service runs the starts it asked for. Returns the row id. */
    private long insert(String path, String... keysAndValues) {
        ContentValues values = new ContentValues();
        // Arguments are key, value pairs; an odd count makes the last key read past the array and
        // throw.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Uri row = app.getContentResolver().insert(Uri.parse("content://com.baidu.duersdk.OnlineProvider/" + path), values);
        starts = CoreProcess.runStarts(core);
        // The row id is the last path segment of the returned Uri: 1 for a known path and 0 for an
        // unknown one.
        return Long.parseLong(row.getLastPathSegment());
    }

    private String ask(String query) throws Exception {
        return CoreProcess.ask(core.get(), query);
    }

    private String saved(String key) {
        // Reads through PreferenceUtil's decryption with an empty default, so a missing key reads
        // as "".
        return PreferenceUtil.getStringEncrypt(app, key, "");
    }

    private CloudServer.Received received(String kind) throws Exception {
        // Waits until the cloud has any record of that kind, then returns the first one; later
        // ones are ignored.
        CoreProcess.await(() -> cloud.received().stream().anyMatch(r -> kind.equals(r.kind())));
        return cloud.received().stream().filter(r -> kind.equals(r.kind())).findFirst().get();
    }

    @Test
    public void contactsAreStoredCalledOfflineAndUploadedEncrypted() throws Exception {
        String contacts = "[{\"name\":\"刘备\"},{\"name\":\"关羽\"},{\"name\":\"诸葛亮\"}]";
        // logging on, as the setting's openLog turns it on
        AppLogger.setDEBUG(true);
        // Before the insert the name is unknown and gets the fallback answer. The same query
        // afterwards shows the dictionary was reloaded.
        assertEquals("没听懂，请换个说法", ask("打电话给刘备"));
        assertEquals(1, insert("contacts", "contacts", contacts, "deviceid", "phone-7"));
        // A non-empty list leads to exactly one start.
        assertEquals(1, starts);
        assertEquals(contacts, saved(SDKPreferencesKeys.KEY_CONTACT));
        // The raw shared preference differs from the list while PreferenceUtil reads it back
        // intact, so the stored value is encoded.
        assertNotEquals(contacts, app.getSharedPreferences("com.baidu.duersdk", 0).getString(SDKPreferencesKeys.KEY_CONTACT, ""));
        assertEquals("phone-7", saved(SDKPreferencesKeys.KEY_CUID));
        assertEquals("正在呼叫刘备", ask("打电话给刘备"));
        // The third entry is found too, so the whole list was loaded and not just its first name.
        assertEquals("正在呼叫诸葛亮", ask("打电话给诸葛亮"));

        CloudServer.Received upload = received("contacts");
        // plain() equals the list while the raw contacts field does not, so the upload carries the
        // list encoded.
        assertEquals(contacts, upload.plain());
        assertNotEquals(contacts, upload.field("contacts"));
        assertEquals("phone-7", upload.field("cuid"));
        assertEquals("YOUR_APP_ID", upload.field("appid"));
        CloudServer.Received log = received("log");
        // The upload is followed by a type-114 log with uploadstate 200 and contactlen equal to
        // the list's String length. Both are compared as Long values.
        assertEquals(114L, log.field("type"));
        assertEquals(200L, ((Map<?, ?>) log.field("content")).get("uploadstate"));
        assertEquals((long) contacts.length(), ((Map<?, ?>) log.field("content")).get("contactlen"));
        // the list itself is written to no log
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("关羽")));
    }

    @Test
    public void songsAreStoredPlayedOfflineAndUploaded() throws Exception {
        String songs = "[{\"songname\":\"稻香\",\"singername\":\"周杰伦\"},{\"songname\":\"后来\",\"singername\":\"刘若英\"}]";
        assertEquals("没听懂，请换个说法", ask("播放稻香"));
        assertEquals(1, insert("songs", "songs", songs, "deviceid", "phone-7"));
        assertEquals(songs, saved(SDKPreferencesKeys.KEY_SONGS));
        assertEquals("正在播放稻香", ask("播放稻香"));
        // The leading filler word is dropped, so the second song matches too.
        assertEquals("正在播放后来", ask("请播放后来"));
        // Singer names are collected from the stored songs in list order.
        assertEquals("[\"周杰伦\",\"刘若英\"]", OfflineResourceManager.getInstance(app).getSingerNameJsonArray().toString());

        CloudServer.Received upload = received("songs");
        assertEquals(songs, upload.field("songs"));
        assertEquals("phone-7", upload.field("cuid"));
    }

    @Test
    public void playlistsAreStoredAndPlayedOffline() throws Exception {
        String playlist = "[{\"playlistname\":\"跑步歌单\"},{\"playlistname\":\"睡前故事\"}]";
        assertEquals("没听懂，请换个说法", ask("播放跑步歌单"));
        assertEquals(1, insert("playlist", "playlist", playlist, "deviceid", "phone-7"));
        assertEquals(playlist, saved(SDKPreferencesKeys.KEY_PLAYLIST));
        // Both playlist entries were loaded into the dictionary and answer with the playlist
        // prefix.
        assertEquals("正在播放歌单跑步歌单", ask("播放跑步歌单"));
        assertEquals("正在播放歌单睡前故事", ask("播放睡前故事"));
    }

    @Test
    public void appsAreStoredInLowerCaseAndOpenedOffline() throws Exception {
        assertEquals("没听懂，请换个说法", ask("打开高德地图"));
        assertEquals(1, insert("apps", "apps", "[{\"appname\":\"高德地图\"},{\"appname\":\"WPS\"}]", "deviceid", "phone-7"));
        // App names are stored in lower case while the other text stays as given. The upper-case
        // query still matches, so the query is folded to lower case as well.
        assertEquals("[{\"appname\":\"高德地图\"},{\"appname\":\"wps\"}]", saved(SDKPreferencesKeys.KEY_APPS));
        assertEquals("正在打开高德地图", ask("打开高德地图"));
        assertEquals("正在打开wps", ask("打开WPS"));
    }

    @Test
    public void initSdkStoresTheDeviceIdAndOnlyAWholeIdKeyPair() throws Exception {
        // An appid with no appkey saves only the device id, and the verify manager keeps its
        // configured app id.
        assertEquals(1, insert("initsdk", "appid", "app-2", "deviceid", "phone-8"));
        assertEquals("phone-8", saved(SDKPreferencesKeys.KEY_CUID));
        assertEquals("YOUR_APP_ID", SdkVerifyManager.getInstance().getAppId());

        // With both appid and appkey the pair is saved, and the SDK config takes the new device
        // id.
        assertEquals(1, insert("initsdk", "appid", "app-2", "appkey", "key-2", "deviceid", "phone-9"));
        assertEquals("app-2", saved(SdkVerifyManager.SAVE_APPID));
        assertEquals("key-2", saved(SdkVerifyManager.SAVE_APPKEY));
        assertEquals("phone-9", DuerSDKImpl.getSdkConfig().getCUID());
        // the next upload carries them
        insert("contacts", "contacts", "[{\"name\":\"张飞\"}]");
        CloudServer.Received upload = received("contacts");
        assertEquals("app-2", upload.field("appid"));
        assertEquals("key-2", upload.field("appkey"));
        assertEquals("phone-9", upload.field("cuid"));
    }

    @Test
    public void emptyValuesStartNothingAndAnUnknownUriIsRowZero() {
        for (String path : new String[] {"initsdk", "contacts", "songs", "playlist", "apps"}) {
            // With no values, each known path still returns row 1 but starts nothing.
            assertEquals(1, insert(path));
            assertEquals(0, starts);
        }
        // An unknown path gives row 0 and no start, even when it has values.
        assertEquals(0, insert("unknown", "contacts", "[{\"name\":\"刘备\"}]"));
        assertEquals(0, starts);
        // getType maps a known path to its MIME type and throws IllegalArgumentException for an
        // unknown one; fail() is reached only if nothing was thrown.
        assertEquals("vnd.android.cursor.dir/com.baidu.duersdk.contact",
                app.getContentResolver().getType(Uri.parse("content://com.baidu.duersdk.OnlineProvider/contacts")));
        try {
            app.getContentResolver().getType(Uri.parse("content://com.baidu.duersdk.OnlineProvider/unknown"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
