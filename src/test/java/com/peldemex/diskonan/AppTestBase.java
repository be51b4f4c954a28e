package com.peldemex.diskonan;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import model.apique.diskonan.category.Category;
import model.apique.diskonan.category.Data;
import model.apique.diskonan.category.Item;
import peldemex.diskonan.database.TinyDB;
import peldemex.my.pushnotification.ApplicationConstants;
import shopstub.ShopServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the web-service stand-in on loopback, the main looper, and what
 * earlier jobs leave in TinyDB and on the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String EMAIL = "pengguna@mail.example";
    protected static final String NAME = "Pengguna Diskonan";
    protected static ShopServer server;

    @BeforeClass
    public static void startServer() {
        server = ShopServer.start();
        System.setProperty("diskonan.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("diskonan.server");
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static TinyDB tinyDB() {
        return new TinyDB(app());
    }

    /** Runs the main looper, letting replies from the server arrive, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger's screen is in touch mode; out of it a list keeps a selection that scrolls it to its last row. */
    protected static void useTouchMode() {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * On a laid-out list, a later page that fails while the server is away: the relayout that hides
     * the footer asks for nothing, and the user's next scroll asks for that page again.
     */
    protected static void failedPageWaitsForTheNextScroll(ListView list, IntSupplier rows) throws Exception {
        int shown = rows.getAsInt();
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        System.setProperty("diskonan.server", "http://127.0.0.1:1");
        try {
            list.setSelection(list.getCount() - 1);
            idleFor(1100);
            // A page asked for again at each relayout keeps the footer showing.
            waitUntil(() -> footer.getVisibility() == View.GONE);
        } finally {
            System.setProperty("diskonan.server", server.baseUrl());
        }
        for (int i = 0; i < 20; i++) {
            idleFor(100);
            Thread.sleep(30);
        }
        assertEquals("no request without the user", shown, rows.getAsInt());
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        idleFor(1100);
        waitUntil(() -> rows.getAsInt() > shown);
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** What a log in leaves: the account on the server and the stored identity. */
    protected static void logIn() throws Exception {
        call("POST", "/login", "email=" + EMAIL + "&name=Pengguna%20Diskonan&photo=");
        TinyDB tinyDB = tinyDB();
        tinyDB.putString(ApplicationConstants.EMAIL_USER, EMAIL);
        tinyDB.putBoolean(StaticVariable.ISLOGIN, true);
        tinyDB.putString(StaticVariable.MY_NAME, NAME);
        tinyDB.putString(StaticVariable.MY_PHOTO, server.baseUrl() + "/images/akun.png");
    }

    /** What the splash and following categories leave: the parent categories and those followed. */
    protected static ArrayList<Item> follow(String... ids) throws Exception {
        Category category = new Gson().fromJson(call("GET", "/parentcategories", null), Category.class);
        tinyDB().putObject(StaticVariable.CATEGORIES, category);
        ArrayList<Item> followed = new ArrayList<>();
        for (Item item : category.getData().getItems()) {
            if (Arrays.asList(ids).contains(item.getId())) {
                followed.add(item);
            }
        }
        if (ids.length > 0) {
            Data data = new Data();
            data.setItems(followed);
            tinyDB().putObject(StaticVariable.FOLOWEDCATEGORY, data);
        }
        return followed;
    }

    /** A request to the stand-in as the signed-in account; gives the reply's body. */
    protected static String call(String method, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/shopws/public/v1" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authentication", "{\"identifiers\":\"" + EMAIL + "\"}");
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        StringBuilder body = new StringBuilder();
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            char[] buffer = new char[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.append(buffer, 0, n);
            }
        }
        return body.toString();
    }
}
