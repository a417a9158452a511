/*
 * A single test that sets the location and launches the launcher activity as
 * RefuelActivityLaunchTest does. It waits until the map's camera zoom equals server.zoom and
 * markers exist. It then draws the window's decor view into a bitmap and saves it as a PNG named
 * after the activity. NATIVE graphics mode makes root.draw produce real pixels.
 */
package com.garrato.refuel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.MapView;
import com.calnerix.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app: `mvn test -Dtest=RunApp` launches the manifest's launcher activity at the default
 * location against the stand-in server, waits for the stations, and writes a screenshot to
 * target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTestBase {

    @Test
    public void run() throws Exception {
        locate(22.5627, 113.9523);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = start(type, launch);
        MapView map = (MapView) activity.findViewById(R.id.bmapView);
        // The zoom request is posted with a delay: let the looper's clock move while waiting.
        waitFor(() -> {
            // Each round moves the clock 20 ms on top of waitFor's own idle, so over waitFor's 250
            // rounds, delays of up to about five seconds come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return map.getMap().getCameraPosition().zoom == server.zoom && !map.getMap().getMarkers().isEmpty();
        });
        settle();
        System.out.println("Launched " + type.getSimpleName() + " with " + map.getMap().getMarkers().size() + " stations on the map");
        View root = activity.getWindow().getDecorView().getRootView();
        // The bitmap takes the root view's laid-out size, and ARGB_8888 keeps full colour and
        // alpha for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is not checked: an existing directory is fine, and any failure
        // shows up when the stream opens.
        dir.mkdirs();
        File file = new File(dir, type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
