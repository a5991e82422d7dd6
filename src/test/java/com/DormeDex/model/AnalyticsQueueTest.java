/*
 * Checks that AnalyticsApi keeps events it cannot post in a Realm queue of AnalyticsPostRequest
 * rows and sends them on flushSavedEvents. Posts first go to NOTHING_LISTENS, so each send fails
 * and is queued. Then a local HttpServer records every request, and changing
 * XanApplication.analyticsApiUrl points the flush at it. Async tasks run inline, so each log call
 * has finished, queued or not, before the next statement runs.
 */
package com.DormeDex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.DormeDex.XanApplication;
import com.DormeDex.reader.classes.helpers.XanNote;
import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsQueueTest {
    /**
     * No server is expected on loopback port 1, so posts sent here fail.
     */
    private static final String NOTHING_LISTENS = "http://127.0.0.1:1";

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static RealmResults<AnalyticsPostRequest> queued() {
        // A new query on each call reads the queue as it stands at that moment.
        RealmConfiguration config = new RealmConfiguration.Builder(RuntimeEnvironment.getApplication()).build();
        return Realm.getInstance(config).where(AnalyticsPostRequest.class).findAll();
    }

    @Test
    public void unsentEventIsQueuedAndPostedAtNextFlush() throws Exception {
        XanApplication.analyticsApiUrl = NOTHING_LISTENS;
        AnalyticsApi.logSearch("tides", "text", "Chapter 1", "yes", "7", "Ann", "3", "5", "11", "13");
        AnalyticsApi.logTimeOnTaskAndWhereSpent("Chapter 1", new Date(1000), new Date(2500), "7", "Ann", "3", "5", "11", "13");
        XanNote note = new XanNote();
        note.creationDate = "2024-01-05T00:05:30.007Z";
        note.highlightType = "highlight-yellow";
        AnalyticsApi.logHighlightCreated(note, "7", "Ann", "3", "5", "11", "13");
        assertEquals(3, queued().size());
        assertEquals(AnalyticsApi.LOG_SEARCH, queued().get(0).getAction());

        List<String> received = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler records the request path and body, then answers 200 with no body (length
        // -1).
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            XanApplication.analyticsApiUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            AnalyticsApi.flushSavedEvents();
        } finally {
            server.stop(0);
        }
        // The three events arrive in the order they were logged, and a successful flush leaves the
        // queue empty.
        assertEquals(3, received.size());
        assertTrue(received.get(0), received.get(0).startsWith("/api/analytics/log_search ") && received.get(0).contains("search_query=tides"));
        assertTrue(received.get(1), received.get(1).startsWith("/api/analytics/log_time_on_task_and_where_spent ")
                && received.get(1).contains("software_version=4.0.3"));
        // just after midnight UTC, with milliseconds below 100
        assertTrue(received.get(2), received.get(2).contains("created_at=2024-01-05T00%3A05%3A30.007Z"));
        assertEquals(0, queued().size());
    }

    @Test
    public void eventWithoutRequiredIdsIsDroppedNotQueued() {
        XanApplication.analyticsApiUrl = NOTHING_LISTENS;
        // This call differs from the first test's logSearch only in its last argument, 0 instead
        // of 13, and nothing reaches the queue.
        AnalyticsApi.logSearch("tides", "text", "Chapter 1", "yes", "7", "Ann", "3", "5", "11", "0");
        assertEquals(0, queued().size());
    }
}
