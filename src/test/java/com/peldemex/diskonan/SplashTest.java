/*
 * Tests the launcher screen. It fetches the parent categories and caches them under CATEGORIES,
 * then finishes and starts the next screen chosen by stored state. A fresh install goes to the
 * intro, a logged-in user who follows no categories goes to the category picker, and one following
 * three goes to home. launch builds the splash, waits until it is finishing and returns the intent
 * it started.
 */
package com.peldemex.diskonan;

import android.content.Intent;

import com.peldemex.diskonan.activity.CategoryActivity;
import com.peldemex.diskonan.activity.HomeActivity;
import com.peldemex.diskonan.activity.IntroActivity;
import com.peldemex.diskonan.activity.SplashActivity;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import model.apique.diskonan.category.Category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The launcher caches the parent categories and routes by the stored state. */
public class SplashTest extends AppTestBase {

    private Intent launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Finishing marks the end of the fetch and routing, so the started intent is read only
        // after it.
        waitUntil(() -> splash.get().isFinishing());
        return nextStartedActivity();
    }

    @Test
    public void freshInstallCachesCategoriesAndOpensIntro() {
        Intent next = launch();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        Category cached = tinyDB().getObject(StaticVariable.CATEGORIES, Category.class);
        // The server's 4 parent categories are cached.
        assertEquals(4, cached.getData().getItems().size());
    }

    @Test
    public void loggedInRoutesByFollowedCategories() throws Exception {
        logIn();
        assertEquals(CategoryActivity.class.getName(), launch().getComponent().getClassName());
        // Following three categories switches the route to home.
        follow("1", "2", "3");
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void failedFetchLeavesTheSplashUp() throws Exception {
        // Points requests at local port 1. After 1.5 s of real time plus idling, the splash has
        // neither finished nor started anything, so a failed fetch leaves it up. The finally
        // restores the server URL.
        System.setProperty("diskonan.server", "http://127.0.0.1:1");
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            Thread.sleep(1500);
            idleFor(100);
            assertFalse(splash.get().isFinishing());
            assertNull(nextStartedActivity());
        } finally {
            System.setProperty("diskonan.server", server.baseUrl());
        }
    }
}
