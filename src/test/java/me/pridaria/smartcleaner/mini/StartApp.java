package me.pridaria.smartcleaner.mini;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import me.pridaria.smartcleaner.mini.clean.CleanItem;
import me.pridaria.smartcleaner.mini.ui.CircularProgressBar;
import me.pridaria.smartcleaner.mini.ui.event.Events;
import me.pridaria.smartcleaner.mini.ui.event.UpdateUiEvent;
import me.pridaria.smartcleaner.mini.utils.SizeFormatter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a user would from the launcher: resolves the
 * launcher activity, starts it, taps Allow on the storage request, lets the main looper run until
 * the screen settles, prints what the screen shows and writes a PNG of it under target/.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Subscribe
    public void onEvent(UpdateUiEvent event) {
        System.out.println("screen: " + event.status + " " + event.percent + "% "
                + SizeFormatter.format(event.size, 1) + " / " + SizeFormatter.format(event.totalSize, 1));
    }

    @Subscribe
    public void onEvent(Events.ScanResultEvent event) {
        System.out.println("junk found: " + SizeFormatter.format(event.scanResult.getTotalSize(), 1));
        if (event.scanResult.getItems() != null) {
            for (CleanItem item : event.scanResult.getItems()) {
                System.out.println("  " + item.scanType + " " + item.fileName);
            }
        }
    }

    @Test
    public void start() throws Exception {
        List<File> junk = Arrays.asList(
                Device.file("Android/data/com.facebook.katana/cache/feed.tmp", 40000, 0),
                Device.file("Android/data/com.facebook.katana/cache/images/a.jpg", 30000, 0),
                Device.file("UCDownloads/cache/video.part", 50000, 3),
                Device.file(".ad_cache/banner.png", 20000, 1),
                Device.file("Android/data/com.instagram.android/cache/new.tmp", 10000, 1),
                Device.file("Android/data/com.instagram.android/cache/old.tmp", 10000, 30),
                Device.file("WhatsApp/Media/WhatsApp Images/Sent/photo.jpg", 15000, 2));
        Device.storage();
        Device.install("com.facebook.katana", "Facebook");
        Device.install("com.instagram.android", "Instagram");
        Device.install("com.whatsapp", "WhatsApp");
        System.out.println("device files before:");
        for (File file : junk) {
            System.out.println("  " + file.getPath());
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        System.out.println("launcher: " + resolved.activityInfo.name);
        EventBus.getDefault().register(this);

        Class<? extends Activity> type = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type,
                launcher.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name)).setup();
        Activity activity = controller.get();
        shadowOf(activity.getMainLooper()).idle();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        System.out.println("asks: " + String.join(", ", asked));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(requestCode, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        settle(activity, 8000);
        System.out.println("device files after:");
        for (File file : junk) {
            System.out.println("  " + (file.exists() ? "kept    " : "deleted ") + file.getPath());
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("status: " + ((TextView) screen.findViewById(R.id.scanning_type)).getText());
        System.out.println("progress: " + ((CircularProgressBar) screen.findViewById(R.id.circularProgressbar)).getProgress());
        writePng(activity, new File("target/start-screen.png"));
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
    }

    /** Lets the main looper run, as the device's would, for the given time. */
    static void settle(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Renders the window as the device's hardware renderer would and writes it as a PNG. */
    static void writePng(Activity activity, File file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen picture: " + file.getAbsolutePath());
    }
}
