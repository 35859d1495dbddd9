/*
 * Drives the upload module inside the core process and judges it only by what the local
 * CloudServer recorded. Each case hands contact and song lists over as the core service does,
 * waits until neither manager has a request in flight, then compares the recorded bodies in
 * arrival order. Stopping the server and starting it again on the same port makes an upload fail.
 * Ending the core process and calling onCreate again makes it start anew. After each case the
 * process is ended before the server's record is cleared, so the next case sees only its own
 * uploads.
 */
package com.baidu.duersdk.upload;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.baidu.duersdk.DuerSDKFactory;
import com.baidu.duersdk.OfflineSetting;
import com.baidu.duersdk.opensdk.service.CoreProcess;

import cloud.CloudServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The upload rules of the core process: an unchanged list stays home, a failed one goes again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreProcess.class)
public class UploadImplTest {
    /**
     * One server serves the whole class; cases that restart it reassign this field, so later cases
     * and the teardown reach the running one.
     */
    static CloudServer cloud;

    @BeforeClass
    public static void setUpCloud() throws Exception {
        cloud = OfflineSetting.start();
    }

    @AfterClass
    public static void tearDownCloud() {
        OfflineSetting.stop(cloud);
    }

    @After
    public void end() {
        CoreProcess.end();
        cloud.clear();
    }

    /**
     * Each list differs from the other of its kind, so the recorded sequence shows which version
     * went out and how often.
     */
    private static final String A = "[{\"name\":\"刘备\"}]", B = "[{\"name\":\"刘备\"},{\"name\":\"关羽\"}]";
    private static final String S1 = "[{\"songname\":\"稻香\",\"singername\":\"周杰伦\"}]", S2 = "[{\"songname\":\"后来\",\"singername\":\"刘若英\"}]";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Both lists handed to the upload module, as the core service does; waits for the replies. */
    private void upload(String contacts, String songs) throws Exception {
        hand(contacts, songs);
        settle();
    }

    private void hand(String contacts, String songs) {
        // The callback ignores both outcomes because every check is made on the server's record.
        UploadInterface.UploadCallBack callBack = new UploadInterface.UploadCallBack() {
            public void onSucess() { }
            public void onFailure(int erroCode, String msg) { }
        };
        DuerSDKFactory.getDuerSDK().getUpload().uploadInfo(UploadInterface.UploadType.CONTACTS, contacts, app, callBack);
        DuerSDKFactory.getDuerSDK().getUpload().uploadInfo(UploadInterface.UploadType.SONGS, songs, app, callBack);
    }

    /**
     * Settled means both managers have cleared their request field, so no upload is still waiting
     * for a reply; without this wait assertSent could run before the replies arrive.
     */
    private static void settle() throws Exception {
        CoreProcess.await(() -> UploadContactManager.getInstance().uploadContactsRequest == null
                && UploadSongsManager.getInstance().uploadSongsRequest == null);
    }

    /** The lists the cloud got: contacts decrypted, songs as sent. */
    private static void assertSent(List<String> contacts, List<String> songs) {
        // Contacts are compared by their decrypted body and songs by the raw songs field, each in
        // the order received, so a repeated upload shows up as an extra entry.
        assertEquals(contacts, cloud.received().stream().filter(r -> "contacts".equals(r.kind())).map(r -> r.plain()).collect(Collectors.toList()));
        assertEquals(songs, cloud.received().stream().filter(r -> "songs".equals(r.kind())).map(r -> (String) r.field("songs")).collect(Collectors.toList()));
    }

    @Test
    public void anUnchangedListIsNotSentAgain() throws Exception {
        upload(A, S1);
        upload(A, S1);
        upload(B, S2);
        assertSent(Arrays.asList(A, B), Arrays.asList(S1, S2));
    }

    @Test
    public void aFailedUploadGoesAgainWithTheNextListAndAtTheNextStart() throws Exception {
        // The port is kept so the restarted server listens where the module already sends.
        int port = cloud.port();
        cloud.stop();
        // With the server down this upload fails, and the same lists handed over again once it is
        // back are still sent, which is why A and S1 appear exactly once.
        upload(A, S1);
        cloud = CloudServer.start(port);
        upload(A, S1);
        assertSent(Arrays.asList(A), Arrays.asList(S1));

        cloud.stop();
        upload(B, S2);
        cloud = CloudServer.start(port);
        // the core process starts again: the pending lists go out at once
        CoreProcess.end();
        app.onCreate();
        settle();
        assertSent(Arrays.asList(B), Arrays.asList(S2));
    }

    @Test
    public void listsSavedWhileAnUploadRunsGoOutAtTheNextStart() throws Exception {
        hand(A, S1);
        // the first upload has no reply yet: the newer lists wait in the temporary slots
        hand(B, S2);
        settle();
        // Only the first pair has arrived so far; the second pair appears after the restart below.
        assertSent(Arrays.asList(A), Arrays.asList(S1));
        CoreProcess.end();
        app.onCreate();
        settle();
        assertSent(Arrays.asList(A, B), Arrays.asList(S1, S2));
    }
}
