package dk.ralrilix.mobileapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import backend.ContentBackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import dk.ralrilix.mobileapp.data.PlaceUpdateOperation;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the backend replacement once for the whole run, on the data in stubs/backend, and points
 * the app at it before the app first starts.
 */
public abstract class BackendTestCase {
    protected static final File BACKEND_DATA = new File("stubs/backend");
    protected static ContentBackend backend;
    private static int port;

    @BeforeClass
    public static void startBackend() throws IOException {
        if (backend == null) {
            backend = new ContentBackend(BACKEND_DATA, 0);
            backend.start();
            port = URI.create(backend.getBaseUrl()).getPort();
            System.setProperty("ralrilix.server", backend.getBaseUrl());
        }
    }

    protected static RalrilixApp app() {
        return (RalrilixApp) RuntimeEnvironment.getApplication();
    }

    protected static boolean syncPlaces() {
        return new PlaceUpdateOperation(app()).sync();
    }

    /** Stops the backend; until restoreBackend, a plain server answers every request with this status and body. */
    protected static HttpServer replaceBackend(final int status, final String body) throws IOException {
        backend.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /** Stops the replacement, if any, and starts the backend again on its port, serving from root. */
    protected static void restartBackend(HttpServer replacement, File root) throws IOException {
        if (replacement != null) {
            replacement.stop(0);
        }
        backend = new ContentBackend(root, port);
        backend.start();
    }

    protected static void restoreBackend(HttpServer replacement) throws IOException {
        restartBackend(replacement, BACKEND_DATA);
    }

    /** Waits for the AsyncTasks queued so far, then runs what they posted to the main thread. */
    protected static void awaitAsyncTasks() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
