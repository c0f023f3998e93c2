/*
 * Checks that DownloadUtils can fetch a file over HTTP both whole and resumed from an offset. A
 * throwaway local HttpServer serves 100000 seeded random bytes and records the Range header of
 * each request. The server answers 200 with everything when there is no Range, and 206 with a
 * Content-Range and the tail otherwise. DownloadUtils is initialised, runs both downloads, and is
 * torn down in a finally together with the server. The test then compares both files to the served
 * bytes and the recorded headers to the expected pair.
 */
package com.evmero.mdmlibrary.upgrade.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloadUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The native downloader fetches a served file whole, and the rest of it from a non-zero start. */
    @Test
    public void downloadsWholeAndFromStart() throws Exception {
        byte[] data = new byte[100000];
        // The fixed seed gives the same bytes on every run, so a failure can be reproduced.
        new Random(1).nextBytes(data);
        List<String> ranges = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back to build the URL; backlog 0
        // takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.zip", ex -> {
            // Runs once per request, so the recorded list shows both the order of the requests and
            // their headers.
            String range = ex.getRequestHeaders().getFirst("Range"); // "bytes=N-"
            ranges.add(range);
            // Stripping every non-digit only suits an open-ended "bytes=N-" header. For example,
            // "bytes=40000-" becomes "40000", so the tail starts at byte 40000.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range != null) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
            // The body length is the bytes left after the start: 100000 - 40000 = 60000 for the
            // resumed request.
            ex.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
            ex.getResponseBody().write(data, from, data.length - from);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.zip";
        File whole = tmp.newFile(), rest = tmp.newFile();
        // The second file already holds the first 40000 bytes, so the resumed download must append
        // only the remainder to match the data.
        Files.write(rest.toPath(), Arrays.copyOf(data, 40000));
        DownloadUtils.init();
        try {
            DownloadUtils.downloadUrl(url, whole.getPath(), 1, 1, 0);
            // The last argument equals the bytes already on disk, and the test expects it to
            // arrive as the Range start.
            DownloadUtils.downloadUrl(url, rest.getPath(), 1, 2, 40000);
        } finally {
            // Inside the finally, so a failed download still releases DownloadUtils and frees the
            // port.
            DownloadUtils.downloadDestory();
            server.stop(0);
        }
        assertArrayEquals(data, Files.readAllBytes(whole.toPath()));
        assertArrayEquals(data, Files.readAllBytes(rest.toPath()));
        // The whole download must send no Range header, and the resumed one must ask from 40000
        // on.
        assertEquals(Arrays.asList(null, "bytes=40000-"), ranges);
    }
}
