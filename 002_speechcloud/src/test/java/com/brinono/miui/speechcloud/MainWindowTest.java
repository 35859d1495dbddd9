/*
 * Starts the runtime's mainActivity under Robolectric, reaches the 主窗口 form through getForm, and
 * checks what the form shows and does. Installed engines are simulated by adding packages with a
 * given label to the shadow package manager before the activity starts, since the form reads them
 * only at creation. Install and uninstall clicks are judged by the next activity the form started
 * and by the bytes written under the external storage apk folder. The @Before step advances the
 * clock 10 s, so the form's back-key timer, which starts at zero, treats the first press as more
 * than 2 s later.
 */
package com.brinono.miui.speechcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.e4a.runtime.android.mainActivity;
import com.e4a.runtime.components.impl.android.TextComponentImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
    private static final String IFLYTEK = "com.iflytek.speechcloud";
    private static final String DUER = "com.baidu.duersdk.opensdk";

    @Before
    public void bootedLongAgo() {
        // the window compares against 0 ms since boot: a device has been up for more than 2 s
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
    }

    /**
     * The label becomes the application name the form reads, and it must equal the form's expected
     * text exactly to count as installed.
     */
    private static void install(String pkg, String label) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    private static mainActivity start() {
        return Robolectric.buildActivity(mainActivity.class).setup().get();
    }

    private static TextView view(Object component) {
        return ((TextComponentImpl) component).getView();
    }

    private static 主窗口 form(mainActivity a) {
        return (主窗口) a.getForm();
    }

    private static File apk(String name) {
        return new File(Environment.getExternalStorageDirectory(), "sampleapps/apk/" + name);
    }

    @Test
    public void windowShowsLabelsAndButtonsPlacedByScreenFraction() {
        主窗口 f = form(start());
        // Each row holds left, top, width and height, in the order of components; the widths 100
        // and 300 match 0.313 and 0.938 of a 320-pixel-wide screen.
        int[][] expected = {{40, 176, 100, 39}, {180, 176, 100, 39}, {9, 29, 300, 147}, {9, 215, 300, 147},
                {40, 362, 100, 39}, {180, 362, 100, 39}};
        Object[] components = {f.按钮1, f.按钮2, f.标签1, f.标签2, f.按钮3, f.按钮4};
        for (int i = 0; i < components.length; i++) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view(components[i]).getLayoutParams();
            assertArrayEquals(expected[i], new int[]{lp.leftMargin, lp.topMargin, lp.width, lp.height});
        }
        assertEquals("安装", view(f.按钮1).getText().toString());
        assertEquals("卸载", view(f.按钮4).getText().toString());
        assertTrue(view(f.标签2).getText().toString().startsWith("度秘语音识别3.0"));
    }

    @Test
    public void engineNotInstalledOffersInstall() {
        主窗口 f = form(start());
        // The form checks the first engine before the second, so the first toast was shown earlier
        // and the second is the latest.
        assertTrue(ShadowToast.showedToast("尚未安装讯飞语音设别引擎~"));
        assertEquals("尚未安装度秘语音设别引擎~", ShadowToast.getTextOfLatestToast());
        assertTrue(view(f.按钮1).isEnabled());
        assertFalse(view(f.按钮2).isEnabled());
        assertTrue(view(f.按钮3).isEnabled());
        assertFalse(view(f.按钮4).isEnabled());
    }

    @Test
    public void engineInstalledByLabelOffersUninstall() {
        install(IFLYTEK, "语音设置");
        install(DUER, "语音识别设置");
        主窗口 f = form(start());
        assertTrue(ShadowToast.showedToast("已安装讯飞语音识别引擎,无需再安装"));
        assertEquals("已安装度秘语音识别引擎,无需再安装", ShadowToast.getTextOfLatestToast());
        assertFalse(view(f.按钮1).isEnabled());
        assertTrue(view(f.按钮2).isEnabled());
        assertFalse(view(f.按钮3).isEnabled());
        assertTrue(view(f.按钮4).isEnabled());
    }

    @Test
    public void installExtractsTheAssetAndStartsTheInstaller() throws Exception {
        mainActivity a = start();
        assertTrue(ShadowView.clickOn(view(form(a).按钮1)));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // The installer is opened with a file URI pointing at the extracted apk.
        assertEquals(Uri.fromFile(apk("speechcloud.apk")), i.getData());
        try (InputStream asset = a.getAssets().open("speechcloud.obb")) {
            // The extracted file must equal the bundled asset byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(apk("speechcloud.apk").toPath()));
        }
    }

    @Test
    public void installReplacesAnApkAlreadyThereWithTheBundledOne() throws Exception {
        apk("duersdk.apk").getParentFile().mkdirs();
        // Three arbitrary bytes sit at the target path beforehand; after the click the file must
        // hold the whole asset instead.
        Files.write(apk("duersdk.apk").toPath(), new byte[]{1, 2, 3});
        mainActivity a = start();
        ShadowView.clickOn(view(form(a).按钮3));
        assertEquals(Uri.fromFile(apk("duersdk.apk")), shadowOf(a).getNextStartedActivity().getData());
        try (InputStream asset = a.getAssets().open("duersdk.obb")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(apk("duersdk.apk").toPath()));
        }
    }

    @Test
    public void failedExtractionToastsAndInstallsNothing() throws Exception {
        File folder = apk("x").getParentFile();
        folder.getParentFile().mkdirs();
        // A plain file where the apk folder should be makes both the folder creation and the asset
        // write fail, so the form shows the permission toast and starts nothing.
        Files.write(folder.toPath(), new byte[0]);
        mainActivity a = start();
        ShadowView.clickOn(view(form(a).按钮1));
        assertEquals("解压安装包失败,请检查软件权限！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void uninstallAsksTheSystemToRemoveEachEngine() {
        install(IFLYTEK, "语音设置");
        install(DUER, "语音识别设置");
        mainActivity a = start();
        ShadowView.clickOn(view(form(a).按钮2));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, i.getAction());
        // Each uninstall is an ACTION_DELETE intent with a package: URI naming that engine.
        assertEquals("package:" + IFLYTEK, i.getDataString());
        ShadowView.clickOn(view(form(a).按钮4));
        assertEquals("package:" + DUER, shadowOf(a).getNextStartedActivity().getDataString());
    }

    private static void pressBack(mainActivity a) {
        // Both halves of a press are dispatched, as a real key press would send them.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        mainActivity a = start();
        // With 10 s on the clock this press is more than 2 s after zero, so it only warns.
        pressBack(a);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // 2500 ms is past the 2 s window, so the next press warns again and restarts the window;
        // the one 1500 ms after that falls inside it and exits.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        pressBack(a);
        assertFalse("a press after 2 s only warns again", a.isFinishing());
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        pressBack(a);
        assertTrue(a.isFinishing());
    }
}
