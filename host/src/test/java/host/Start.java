/*
 * Boots the app under Robolectric in one test: it picks an activity class, builds it through its
 * startup lifecycle, and then reports what came up. The `activity` system property picks the
 * class. If it is empty, the package's first launcher activity is used; if it starts with ".", the
 * package name is put in front. After the main looper is drained, the test prints the visible view
 * tree through `print`, lists the toasts shown and writes a PNG of the decor view. Native graphics
 * mode makes the drawing render real pixels.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start of an app under Robolectric (the host): the Application from the manifest, then the launcher activity,
 * or the activity named by -Dactivity=...; prints the visible views and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // `get(0)` throws when the package has no launcher activity; with several, the first
            // one returned is used.
            ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
            name = info.activityInfo.name;
        } else if (name.startsWith(".")) {
            // For example, `-Dactivity=.Main` in package `com.x` becomes `com.x.Main`.
            name = app.getPackageName() + name;
        }
        // `asSubclass` throws `ClassCastException` for a class that is not an `Activity`;
        // `setup()` drives the activity through create, start and resume until it is visible.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        // Runs the tasks posted during startup, so views and toasts exist before anything is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("activity " + name);
        print(activity.getWindow().getDecorView(), "");
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // The toast text is read by reflection from the toast's shadow.
            System.out.println("toast \"" + ReflectionHelpers.getField(Shadow.extract(toast), "text") + "\"");
        }
        View root = activity.getWindow().getDecorView();
        // `createBitmap` throws when the decor view has a width or height of zero.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Without `basedir` the path is relative to the working directory, and `target/` must
        // already exist.
        File png = new File(System.getProperty("basedir", "."), "target/start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + png.getCanonicalPath());
    }

    private static void print(View view, String indent) {
        // `isShown` is false when this view or any ancestor is not visible, so a whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // A view id that is not a resource makes this throw `Resources.NotFoundException`.
                id = " id=" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                // For example, id 42 prints as ` id=0x2a`.
                id = " id=0x" + Integer.toHexString(view.getId());
            }
        }
        String text = view instanceof TextView ? " text=\"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getName() + id + text + " enabled=" + view.isEnabled());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
