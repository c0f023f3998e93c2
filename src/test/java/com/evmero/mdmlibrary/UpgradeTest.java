package com.evmero.mdmlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evmero.mdmlibrary.upgrade.UpdateService;
import com.evmero.mdmlibrary.upgrade.Utils.SqlUtils;
import com.evmero.mdmlibrary.upgrade.Utils.UpdateCheck;
import com.evmero.mdmlibrary.upgrade.objects.DownloadInfo;
import com.evmero.mdmlibrary.upgrade.tools.DownloadManager;
import com.evmero.mdmlibrary.utils.LogUtils;
import com.evmero.mdmlibrary.utils.XPreference;
import com.example.mdmlibrary.R;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

/**
 * The update check and the update service against a local upgrade server (JDK HttpServer) and a
 * local MQTT broker (mosquitto, started here on a free port).
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 3 * 1024 + 100 = 3172 bytes, which is 3 whole KB, the SizeInKB that serve advertises.
     */
    private final byte[] pkg = new byte[3 * 1024 + 100];
    private String md5;
    /**
     * xml and status are volatile because the HTTP server's handler threads read them while the
     * tests change them.
     */
    private volatile String xml;
    private volatile int status = 200;
    private HttpServer server;
    private Process broker;
    private MqttClient subscriber;
    private final BlockingQueue<String> published = new LinkedBlockingQueue<>();
    /**
     * Filled only on the main looper, so entries appear only after check idles it.
     */
    private final List<String> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what + ":" + msg.obj);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The fixed seed 7 gives the same package and MD5 in every run; ByteString yields
        // lowercase hex.
        new Random(7).nextBytes(pkg);
        md5 = ByteString.of(pkg).md5().hex();
        // Port 0 lets the system pick a free port, read back later through server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any path ending ".xml" gets the current XML; every other path, including the /pkg/
            // URLs, gets the package bytes, always with the current status.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".xml") ? xml.getBytes("UTF-8") : pkg;
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        int port;
        // Binds port 0 to learn a free port, then closes the socket so mosquitto can listen there.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File conf = File.createTempFile("mosquitto", ".conf");
        conf.deleteOnExit();
        Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n").getBytes());
        // The broker's output is discarded, so its log can't fill a pipe and stall it.
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        String brokerUrl = "tcp://127.0.0.1:" + port;
        // Retries connecting every 50 ms until the broker accepts; the 101st failure rethrows,
        // after about 5 seconds.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (i == 100) throw e;
                Thread.sleep(50);
            }
        }
        subscriber = new MqttClient(brokerUrl, "test-subscriber", new MemoryPersistence());
        subscriber.connect();
        // Uses QoS 1 on the wildcard topic; every payload is queued as UTF-8 text for mqtt() to
        // take.
        subscriber.subscribe("mdm/+/status", 1, (topic, m) -> published.add(new String(m.getPayload(), "UTF-8")));

        // Clears the cached singleton so no instance from an earlier test is reused.
        ReflectionHelpers.setStaticField(SqlUtils.class, "sInstance", null);
        // The profile points the update URL at this server's /update and the MQTT URL at the
        // broker; taskIdSys reappears as taskId in every status message.
        app.getSharedPreferences(XPreference.PROFILE, Context.MODE_PRIVATE).edit()
                .putString("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/update")
                .putString("mqtt_url", brokerUrl)
                .putString("taskIdSys", "task-7").commit();
        XPreference.init(app);
        // The device's customer value 0x00A1 and the XML's customerId 0xa1 are the same number,
        // and the tests expect the check to accept them.
        ShadowSystemProperties.override("ro.product.customer", "0x00A1");
        // The running firmware id is PADTV-1.0.0, older than every served version.
        ShadowBuild.setId("PADTV-1.0.0");
        // Default XML for tests that don't serve their own; here the newest version is 1.1.0.
        serve("1.1.0", "3", "") ;
    }

    @After
    public void tearDown() throws Exception {
        subscriber.disconnect();
        subscriber.close();
        broker.destroy();
        broker.waitFor(5, TimeUnit.SECONDS);
        server.stop(0);
    }

    /** update.xml offering 1.1.0 then the given version with its prompts and a patch. */
    private void serve(String newest, String sizeInKB, String extra) {
        // The first Version is always 1.1.0 with one English prompt. The second carries the newest
        // version, one patch, a German prompt and an English prompt split over msg1 and msg2;
        // extra is appended inside Versions.
        xml = "<Response ErrorCode=\"0\"><Versions>" + version("1.1.0", "3", "<Prompts><Prompt id=\"PADTV-1.1.0\" language=\"en\" msg=\"Old\"/></Prompts>")
                + version(newest, sizeInKB, "<Patchs><Patch id=\"p9\" name=\"p9.zip\" version=\"1\" URL=\"x\" MD5=\"y\" SizeInKB=\"1\"/></Patchs>"
                + "<Prompts><Prompt id=\"PADTV-" + newest + "\" language=\"de\" msg=\"Neu\"/>"
                + "<Prompt id=\"PADTV-" + newest + "\" language=\"en\" title=\"t\" msg1=\"First line\" msg2=\"Second line\"/></Prompts>")
                + extra + "</Versions></Response>";
    }

    private String version(String v, String sizeInKB, String inner) {
        String name = "update-" + v + ".zip";
        // The package URL points at this server, so a download receives pkg, and MD5 is the
        // package's real digest.
        return "<Version Updated=\"2024-05-01\"><Basic id=\"PADTV-" + v + "\" name=\"" + name + "\" version=\"" + v
                + "\" URL=\"http://127.0.0.1:" + server.getAddress().getPort() + "/pkg/" + name + "\" MD5=\"" + md5
                + "\" SizeInKB=\"" + sizeInKB + "\" attribute=\"normal\" customerId=\"0xa1\"/>" + inner + "</Version>";
    }

    private List<String> check(boolean full, boolean expected) {
        messages.clear();
        UpdateCheck check = new UpdateCheck(app, handler);
        // full selects checkUpdate, otherwise checkManualUpdate; both results are compared with
        // expected.
        assertEquals(expected, full ? check.checkUpdate() : check.checkManualUpdate());
        // Idling the main looper delivers the messages posted to the handler before the list is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return messages;
    }

    private String msg(int what, int res) {
        return what + ":" + app.getString(res);
    }

    private String mqtt() throws InterruptedException {
        // Waits up to 10 seconds and returns null if no status was published.
        return published.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void checkReportsNewVersionThenDownloadedThenOld() throws Exception {
        serve("1.2.0", "3", "");
        String connecting = msg(UpdateCheck.MSG_CONNECTING, R.string.connecting_service);
        // The English prompt's msg1 and msg2 are expected joined by a newline after the heading,
        // with the German prompt left out.
        assertEquals(Arrays.asList(connecting, UpdateCheck.MSG_NEW_VERSION
                + ":New version 1.2.0 is available.\n\nFirst line\nSecond line"), check(true, true));
        // Status Start carries the offered id and the preference's task id.
        assertEquals("{\"type\":\"Sys\",\"taskId\":\"task-7\",\"status\":\"Start\",\"version\":\"PADTV-1.2.0\"}", mqtt());
        SqlUtils sql = SqlUtils.getInstance(app);
        assertEquals("1.2.0", sql.getLatestNeedDownloadFirmware().getVersion());
        assertTrue(sql.isTabHasData("Patch"));
        DownloadInfo info = sql.getDownloadInfo();
        assertEquals("update-1.2.0.zip", info.getName());
        // 3 is the SizeInKB served for 1.2.0.
        assertEquals(3, info.getDownloadLen());

        // With the package placed in the recovery path, the next manual check is expected to
        // report it as already downloaded, with an empty message text.
        Files.write(new File(info.getRecoveryPath(), info.getName()).toPath(), pkg);
        assertEquals(Arrays.asList(connecting, UpdateCheck.MSG_ALEARY_DOWNLOAD + ":"), check(false, true));
        assertTrue(mqtt().contains("\"status\":\"Start\""));

        // A running id above every offered version is expected to produce an old_version error and
        // status Failed.
        ShadowBuild.setId("PADTV-1.3.0");
        assertEquals(Arrays.asList(connecting, msg(UpdateCheck.MSG_ERROR, R.string.old_version)), check(false, false));
        assertTrue(mqtt().contains("\"status\":\"Failed\""));
    }

    @Test
    public void checkReportsNoNetworkServerFailureAndNoSpace() {
        String connecting = msg(UpdateCheck.MSG_CONNECTING, R.string.connecting_service);
        String fail = msg(UpdateCheck.MSG_ERROR, R.string.connect_service_fail);
        status = 500;
        // A 500 reply and an XML ErrorCode other than 0 both end in connect_service_fail after the
        // connecting message.
        assertEquals(Arrays.asList(connecting, fail), check(false, false));
        status = 200;
        xml = "<Response ErrorCode=\"3\"></Response>";
        assertEquals(Arrays.asList(connecting, fail), check(false, false));

        serve("1.2.0", "999999999999", "");
        String path = new File(android.os.Environment.getExternalStorageDirectory(), "manger").getPath();
        // The no-space report is expected third, with the "manger" path under external storage
        // filled in twice.
        assertEquals(UpdateCheck.MSG_NO_SPECE + ":" + app.getString(R.string.no_free_space_msg, path, path),
                check(true, false).get(2));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        // Without a default network, only the no_network error is expected, with no connecting
        // message before it.
        assertEquals(Arrays.asList(msg(UpdateCheck.MSG_ERROR, R.string.no_network)), check(false, false));
    }

    @Test
    public void startMdmRunsServiceThatDownloadsAndChecksThePackage() throws Exception {
        serve("1.2.0", "3", "");
        MdmControl mdm = new MdmControl();
        mdm.startMDM(app, app.getPackageName());
        // startMDM is expected to start UpdateService; Robolectric only records the intent, so the
        // service is built and started by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
        assertTrue(mqtt().contains("\"status\":\"Start\""));
        // The service is expected to download the package from the local server and report
        // Downloaded for the offered id.
        assertEquals("{\"type\":\"Sys\",\"taskId\":\"task-7\",\"status\":\"Downloaded\",\"version\":\"PADTV-1.2.0\"}", mqtt());
        DownloadInfo info = SqlUtils.getInstance(app).getDownloadInfo();
        File file = new File(info.getDownloadPath(), "update-1.2.0.zip");
        assertTrue(Arrays.equals(pkg, Files.readAllBytes(file.toPath())));

        File copy = new File(app.getCacheDir(), "copy.zip");
        // The digest check is expected to match an uppercase digest, while a digest with its first
        // character changed must fail.
        assertTrue(DownloadManager.copyFile(file.getPath(), copy.getPath(), md5.toUpperCase()));
        assertFalse(DownloadManager.copyFile(file.getPath(), copy.getPath(), "0" + md5.substring(1)));

        mdm.stopMDM(app);
        // stopMDM must stop the same service before it is destroyed.
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void fileDownloaderDownloadPausesAndDeletesWhileItRuns() throws Exception {
        // Announces 400000 bytes but sends 40 chunks of 10000 with 100 ms between them, about 4
        // seconds, leaving time to pause mid-transfer.
        server.createContext("/slow", exchange -> {
            exchange.sendResponseHeaders(200, 400000);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 40; i++) {
                    out.write(new byte[10000]);
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (Exception ignored) {
            }
        });
        // Binds the downloader's separate-process service inside this process so FileDownloader
        // can reach it under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
        DownloadManager.init(app);
        File file = new File(app.getCacheDir(), "slow.zip");
        // downloadUrl gets its own thread; the test expects that thread to end once the download
        // is paused.
        Thread download = new Thread(() -> DownloadManager.downloadUrl(app, handler,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/slow", file.getPath()));
        download.start();
        File temp = new File(FileDownloadUtils.getTempPath(file.getPath()));
        // Waits for the first bytes in the temp file, advancing the main looper 10 ms per pass so
        // the downloader's posted work runs.
        for (int i = 0; i < 500 && temp.length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // pause is called on another thread and must return within a second.
        Thread pause = new Thread(DownloadManager::pause);
        pause.start();
        pause.join(1000);
        assertFalse(pause.isAlive());
        for (int i = 0; i < 300 && download.isAlive(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertFalse(download.isAlive());
        // The paused download must leave a partial temp file, neither empty nor full.
        assertTrue(temp.length() > 0 && temp.length() < 400000);
        DownloadManager.delete();
        assertFalse(temp.exists());

        // a file already downloaded completes at once: here before the download thread waits
        Files.write(file.toPath(), pkg);
        Thread again;
        // Holding the monitor of DownloadManager's secondBlock object keeps the new thread out of
        // any block synchronized on it until the "--completed" log appears, for up to 300 passes.
        synchronized (ReflectionHelpers.getStaticField(DownloadManager.class, "secondBlock")) {
            again = new Thread(() -> DownloadManager.downloadUrl(app, handler,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/slow", file.getPath()));
            again.start();
            for (int i = 0; i < 300 && ShadowLog.getLogsForTag(LogUtils.TAG).stream().noneMatch(l -> l.msg.contains("--completed")); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        }
        // Once the monitor is released, the thread must finish within a second.
        again.join(1000);
        assertFalse(again.isAlive());
    }
}
