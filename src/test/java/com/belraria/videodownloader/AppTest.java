package com.belraria.videodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belraria.videodownloader.service.DownloadService;
import com.belraria.videodownloader.utils.DbHelper;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.BackendServer;
import standin.InstagramServer;

/**
 * Base of the tests: the app under Robolectric with the local backend and Instagram stand-ins, and
 * the host's part Robolectric does not do (binding the app's declared services).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Static, so one server serves all the tests of a class. A test that closes it must start a
     * new one before it ends.
     */
    protected static BackendServer backend;
    protected Application app;
    protected File instagram;
    protected InstagramServer ig;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The native graphics runtime looks up its JNI classes on first use; a first use on one of
        // the app's worker threads (image decoding) can fail to find them and abort the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        instagram = Files.createTempDirectory("instagram").toFile();
        ig = InstagramServer.start(instagram);
        // The app's declared services get their binders, as the system would give them: the
        // download service for its intent, FileDownloader's (bound with its own intent) as default.
        Intent download = new Intent(app, DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(download, download.getComponent(),
                Robolectric.setupService(DownloadService.class).onBind(download));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(new Intent()));
        // A new FileDownloader service takes the JVM-wide message flow; the app's side takes it
        // back only once per process, so hand it back as a new process would.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // FileDownloader batches its callbacks behind one delayed main-looper message; Robolectric
        // drops that message at a test's end and the batching would then wait forever.
        FileDownloader.disableAvoidDropFrame();
    }

    /**
     * xUtils keeps its open database and the first app across Robolectric's fresh apps: close the one
     * and forget the other, so the next test's app opens its own database.
     */
    @After
    public void endProcess() throws Exception {
        if (DbHelper.db != null) {
            DbHelper.db.close();
        }
        java.lang.reflect.Field field = org.xutils.x.Ext.class.getDeclaredField("app");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper, its clock moving on (FileDownloader and others post with a delay), until
     * the condition holds; background threads get time between turns.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The 20-second limit is wall-clock time. A condition already true returns after only the
        // final idle.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            settle(50);
        }
        // A final idle runs what was posted while the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper for a while, running what is due (delayed posts included). */
    protected static void settle(long millis) {
        // Each turn moves the looper clock 100 ms but sleeps only 20 ms, so the looper runs up to
        // five times ahead: settle(1500) moves it up to about 7.5 s.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Writes a post into the Instagram stand-in's folder: media named 1.jpg, 2.mp4, ... */
    protected File post(String code, String owner, String caption, String... media) throws Exception {
        File dir = new File(instagram, "posts/" + code);
        dir.mkdirs();
        // Every post gets the same size and duration.
        write(new File(dir, "post.properties"), "owner=" + owner + "\ncaption=" + caption + "\nsize=640x480\nduration=7\n");
        for (String name : media) {
            Files.write(new File(dir, name).toPath(), bytes(name, 3000));
        }
        // The owner's id comes from the name's hash, so one owner keeps one id across posts. Its
        // profile is rewritten each time.
        user(owner, "1" + Math.abs(owner.hashCode()), false);
        return dir;
    }

    protected File user(String name, String id, boolean isPrivate) throws Exception {
        File dir = new File(instagram, "users/" + name);
        dir.mkdirs();
        write(new File(dir, "user.properties"), "id=" + id + "\nprivate=" + isPrivate + "\n");
        Files.write(new File(dir, "profile.jpg").toPath(), bytes("profile", 500));
        return dir;
    }

    /** Content that differs per name, so each served file can be told apart. */
    protected static byte[] bytes(String name, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            // Each byte is the low 8 bits of name.hashCode() * 31 + 7 * i. Files with the same
            // name, such as 1.jpg in two posts, are identical.
            b[i] = (byte) (name.hashCode() * 31 + i * 7);
        }
        return b;
    }

    protected static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** Draws the activity's window into target/screens/name.png. */
    protected static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Pending posts run first so the window is complete before it is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // Always 1080x1920, whatever the configured screen.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream os = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
