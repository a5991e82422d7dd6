package com.DormeDex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.model.XanModel;
import com.DormeDex.model.XanModelDB;
import com.DormeDex.model.XanServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.CookieManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;

/** Shared set-up for the shelf/store/link job tests: fresh model singletons, a user, a pack put on the shelf by the devourer. */
public final class ShelfFixture {

    /** New model, database, credentials handle and cookies on this test's application; storage permissions granted. */
    public static Application reset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Field f : new Field[] {XanModel.class.getDeclaredField("mInstance"), XanModelDB.class.getDeclaredField("mInstance"),
                XanServer.class.getDeclaredField("mCreds")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        XanModel.getInstance().setContext(app);
        XanServer.mCookies = new CookieManager().getCookieStore();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return app;
    }

    /** Stores the credentials the login screen would store (alice, id 4711). */
    public static void signIn(Application app) {
        XanCredentials creds = new XanCredentials(app);
        creds.setUsername("alice");
        creds.setPassword("alice-pass");
        creds.setUserID("4711");
    }

    /** Puts a zip of stubs/server/data/packs/<cpid> at ePubTemp/<cpid>.epub, as a download leaves it, and devours it. */
    public static void putPack(Application app, String cpid) throws Exception {
        File epub = new File(app.getDir("ePubTemp", 0), cpid + ".epub");
        zipPack(cpid, epub);
        int[] result = {1};
        XanModel.getInstance().startDevourer((code, msg) -> result[0] = code, cpid, epub.getPath());
        waitFor(() -> result[0] != 1);
        if (result[0] != 0) throw new AssertionError("devourer failed: " + result[0]);
    }

    /** Zips the stand-in server's pack folder as an ePub. */
    public static void zipPack(String cpid, File epub) throws Exception {
        Path dir = Paths.get("stubs/server/data/packs", cpid);
        List<Path> files;
        try (Stream<Path> s = Files.walk(dir)) {
            files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            for (Path f : files) {
                zip.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace(File.separatorChar, '/')));
                Files.copy(f, zip);
                zip.closeEntry();
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("condition not met within 20 s");
    }
}
