package com.nordavia.ai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not one of the tests): starts the server stand-in on 127.0.0.1 and runs the
 * app in Robolectric from the manifest's launcher activity, as a new user would see it. It prints each
 * screen reached (activity and visible texts) and writes a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Before the Application is created, so that MyApplication reads the stand-in's api.url. */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @Test
    public void start() throws Exception {
        System.out.println("[start] server stand-in at " + TestServer.get().url());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            TestServer.idleFor(5000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean dialogShown = dialog != null && dialog.isShowing();
            View root = activity.getWindow().getDecorView();
            String name = activity.getClass().getSimpleName();
            System.out.println("[start] screen " + name + ": " + TestServer.visibleTexts(root));
            if (dialogShown) {
                System.out.println("[start] dialog: " + TestServer.visibleTexts(dialog.getWindow().getDecorView()));
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (dialogShown) {
                View dialogRoot = dialog.getWindow().getDecorView();
                canvas.drawARGB(0x80, 0, 0, 0);
                canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
                dialogRoot.draw(canvas);
            }
            File png = new File("target", "screen-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] picture " + png.getAbsolutePath());
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
