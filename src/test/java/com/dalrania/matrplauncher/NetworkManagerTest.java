/*
 * Drives NetworkManager's string requests against the per-test LauncherServer and checks the
 * server's log of received requests. The tests cover how parameters are encoded, when saved
 * replies are used, when failed requests are retried, and that removing a screen's requests stops
 * them. Replies and errors land in the two lists through method references, and waitFor polls
 * those lists or the request counts.
 */
package com.dalrania.matrplauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.VolleyError;
import com.dalrania.matrplauncher.fragment.FaqFragment;
import com.dalrania.matrplauncher.fragment.LauncherUI;
import com.dalrania.matrplauncher.manager.NetworkManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest extends LauncherTestBase {
    private final List<String> replies = new ArrayList<>();
    private final List<VolleyError> errors = new ArrayList<>();

    private long hits(String path) {
        // Matches the path followed by its query, e.g. faq?..., so a longer path that only begins
        // with faq is not counted.
        return server.requests.stream().filter(r -> r.startsWith(path + "?")).count();
    }

    @Test
    public void aRequestCarriesItsParamsThenTheSession() throws Exception {
        startLauncher();
        List<NameValuePair> params = Arrays.asList(new BasicNameValuePair("text", "a b"), new BasicNameValuePair("name", "Ж&"));
        activity.getNetworkManager().addStringRequestToQueue(activity.GetUI(FaqFragment.class), server.base + "anal", params, false, false, replies::add, null);
        waitFor(() -> replies.size() == 1);
        // The given parameters come first, in order: spaces become plus signs, and the non-ASCII
        // letter and the ampersand are percent-encoded as UTF-8. The session fields follow, with
        // accountId -1 and sessionHash null, since no login was saved for this test.
        assertEquals("anal?text=a+b&name=%D0%96%26&accountId=-1&sessionHash=null&deviceHash&client=launcher",
                server.requests.get(server.requests.size() - 1));
        // The server decodes the text parameter back to a b.
        assertEquals("a b", server.analytics.get(0));
    }

    @Test
    public void savedRepliesAnswerFromTheCacheOnlyWhenAskedTo() throws Exception {
        startLauncher();
        NetworkManager network = activity.getNetworkManager();
        LauncherUI ui = activity.GetUI(FaqFragment.class);
        // The first cache-allowed request still reaches the server, because nothing is saved yet.
        network.addStringRequestToQueue(ui, server.base + "faq", null, true, false, replies::add, null);
        waitFor(() -> replies.size() == 1);
        network.addStringRequestToQueue(ui, server.base + "faq", null, true, false, replies::add, null);
        // No wait is needed here: with caching allowed and a reply saved, the listener runs during
        // the call itself.
        assertEquals(2, replies.size());
        assertEquals(replies.get(0), replies.get(1));
        assertEquals(1, hits("faq"));
        // With the first boolean false, the saved reply is skipped and the server is asked again.
        network.addStringRequestToQueue(ui, server.base + "faq", null, false, false, replies::add, null);
        waitFor(() -> replies.size() == 3);
        assertEquals(2, hits("faq"));
        // After clearCachedData, even a cache-allowed request goes to the server.
        network.clearCachedData();
        network.addStringRequestToQueue(ui, server.base + "faq", null, true, false, replies::add, null);
        waitFor(() -> replies.size() == 4);
        assertEquals(3, hits("faq"));
        // Other parameters are another request.
        network.addStringRequestToQueue(ui, server.base + "faq", Arrays.asList(new BasicNameValuePair("page", "2")), true, false, replies::add, null);
        waitFor(() -> replies.size() == 5);
        assertEquals(4, hits("faq"));
    }

    @Test
    public void anErrorReplyReachesTheListenerAndIsRetriedOnlyWhenItSaysSo() throws Exception {
        startLauncher();
        NetworkManager network = activity.getNetworkManager();
        LauncherUI ui = activity.GetUI(FaqFragment.class);
        // add returns true, and && false turns the result into false; that result tells the
        // manager not to retry.
        network.addStringRequestToQueue(ui, server.base + "cabinet", null, false, false, replies::add, error -> errors.add(error) && false);
        waitFor(() -> errors.size() == 1);
        assertEquals(400, errors.get(0).networkResponse.statusCode);
        // Five seconds of looper time would cover a retry, yet the count stays at one.
        idle(5000);
        assertEquals(1, hits("cabinet"));
        // With no error listener, or one that returns true, the request goes again.
        network.addStringRequestToQueue(ui, server.base + "accountDetails", null, false, false, replies::add, null);
        waitFor(() -> hits("accountDetails") >= 2);
        // Removing the screen's requests must stop pending retries: the count taken just after
        // this stays the same over five more seconds, and no reply ever arrives.
        network.removeAllObjectRequests(ui);
        long sent = hits("accountDetails");
        idle(5000);
        assertEquals(sent, hits("accountDetails"));
        assertTrue(replies.isEmpty());
    }

    private static long dispatchers() {
        // Counts live Volley dispatcher threads across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
    }

    @Test
    public void removedRequestsEndTheirThreadsAndDontSlowLaterRetries() throws Exception {
        startLauncher();
        NetworkManager network = activity.getNetworkManager();
        LauncherUI ui = activity.GetUI(FaqFragment.class);
        // The baseline is taken after startup, so threads the launcher already runs are not
        // counted against the test.
        long threads = dispatchers();
        for (int i = 0; i < 5; i++) network.addStringRequestToQueue(ui, server.base + "faq", null, false, false, replies::add, null);
        network.removeAllObjectRequests(ui);
        // The test expects the five removed requests to leave no dispatcher threads behind.
        waitFor(() -> dispatchers() == threads);
        // The first retry waits 2 s, as with nothing else in flight.
        network.addStringRequestToQueue(ui, server.base + "accountDetails", null, false, false, replies::add, errors::add);
        waitFor(() -> errors.size() == 1);
        // 2.5 s of looper time plus half a second of real time let the retry due at 2 s go out but
        // no later one, so there are exactly two hits.
        idle(2500);
        Thread.sleep(500);
        assertEquals(2, hits("accountDetails"));
        // Stops further retries before the server is stopped.
        network.removeAllObjectRequests(ui);
    }
}
