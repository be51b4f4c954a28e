/*
 * Checks ConnectionHelper against the test server. Each test builds a helper through request,
 * which clears the shared flags and attaches a listener. That listener records the parsed object,
 * whether it ran on the main looper, and that it ran at all. The test then executes the helper,
 * waits on the called flag and inspects what was recorded. The cases are a parsed GET, a failing
 * status and an unparseable body that both report null, a request cancelled right after execute,
 * and a POST that carries form params.
 */
package com.peldemex.diskonan;

import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import model.apique.diskonan.category.Category;
import model.apique.diskonan.post.Post;
import peldemex.diskonan.connection.ConnectionHelper;
import peldemex.diskonan.connection.RequesMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The data layer every job rests on: ConnectionHelper's requests to the shop web service. */
public class ConnectionHelperTest extends AppTestBase {

    /**
     * Written by the listener and read by the test after it waits. The atomics make the listener's
     * writes visible to the waiting test thread.
     */
    private final AtomicBoolean called = new AtomicBoolean();
    private final AtomicBoolean onMainThread = new AtomicBoolean();
    private final AtomicReference<Object> result = new AtomicReference<>();

    private <T> ConnectionHelper<T> request(String url, RequesMode mode, T model) {
        // Clearing called and result here lets one test send a second request and wait on called
        // again without seeing the first reply.
        called.set(false);
        result.set(null);
        return new ConnectionHelper<>(app(), url, mode, object -> {
            // The thread and result are recorded before called is set, so a test that waits on
            // called finds both already in place.
            onMainThread.set(Looper.myLooper() == Looper.getMainLooper());
            result.set(object);
            called.set(true);
        }, model);
    }

    @Test
    public void parsedReplyReachesTheListenerOnTheMainThread() {
        request(StaticVariable.URL_PARENTCATEGORIES, RequesMode.Get, new Category()).execute();
        waitUntil(called::get);
        Category category = (Category) result.get();
        assertTrue(category.getSuccess());
        assertEquals(4, category.getData().getItems().size());
        assertTrue(onMainThread.get());
    }

    @Test
    public void failingStatusAndUnparseableBodyGiveNull() {
        request(StaticVariable.URL_CHECK_APPVERSION, RequesMode.Get, new Post()).execute();
        waitUntil(called::get);
        assertNull(result.get());

        // This body cannot be parsed as a Post, yet the listener still fires and receives null
        // rather than never firing.
        request(server.baseUrl() + "/images/x.png", RequesMode.Get, new Post()).execute();
        waitUntil(called::get);
        assertNull(result.get());
    }

    @Test
    public void cancelledRequestNeverReports() throws Exception {
        ConnectionHelper<Category> helper = request(StaticVariable.URL_PARENTCATEGORIES, RequesMode.Get, new Category());
        helper.execute();
        helper.cancelRequest();
        // The looper keeps running for one second so that a reply would have had time to arrive;
        // called still being false then shows the cancel stopped the report.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            idleFor(50);
            Thread.sleep(20);
        }
        assertFalse(called.get());
    }

    @Test
    public void postSendsItsParams() {
        ConnectionHelper<Post> helper = request(StaticVariable.URL_LOGIN, RequesMode.Post, new Post());
        RequestParams params = new RequestParams();
        params.put("email", "baru@mail.example");
        params.put("name", "Pengguna Baru");
        helper.setParams(params);
        helper.execute();
        waitUntil(called::get);
        assertTrue(((Post) result.get()).getSuccess());
        // Checking the server's accounts shows the params reached it, beyond the success flag in
        // the reply.
        assertTrue(server.hasAccount("baru@mail.example"));
    }
}
