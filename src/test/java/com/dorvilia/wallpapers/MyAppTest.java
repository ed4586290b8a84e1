/*
 * Tests MyApp's Appnext ad list: filtering and ordering by the downloaded filter file, image
 * downloads for kept ads, no downloads without a network, and dropping installed apps on refresh.
 * setUp starts a fresh local server and points MyApp's filter URL and image base at it. The server
 * answers every path with the current filterFile and records the path in requested, which the
 * tests poll.
 */
package com.dorvilia.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** A local HTTP server stands in for the filter file's host and the ad image host. */
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {
    static HttpServer server;
    /**
     * A concurrent set because the server's handler threads add paths while the test thread reads
     * them.
     */
    static final Set<String> requested = ConcurrentHashMap.newKeySet();
    /**
     * Static so MyAppStartAppTest can set the body this server returns.
     */
    static String filterFile = "";
    MyApp app;

    static String startServer() throws Exception {
        requested.clear();
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            byte[] body = filterFile.getBytes(StandardCharsets.UTF_8);
            // An empty filterFile gives length 0, which HttpServer treats as a chunked body of
            // unknown length; closing the exchange still ends it.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Before
    public void setUp() throws Exception {
        String base = startServer();
        app = (MyApp) RuntimeEnvironment.getApplication();
        app.adFilterURl = base + "filter.txt";
        MyApp.ourServerUrl = base + "wide/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        AppnextAPI.ADS.clear();
    }

    static List<String> titles(List<MyApp.App> list) {
        List<String> titles = new ArrayList<>();
        for (MyApp.App row : list) {
            titles.add(row.getTitle());
        }
        return titles;
    }

    static AppnextAd ad(String title, String pkg) {
        return new AppnextAd(title, title + " app", pkg, "http://127.0.0.1:9/" + pkg + ".png");
    }

    @Test
    public void appnextListKeepsPreferredFirstThenKeywordMatchesUpToFive() throws Exception {
        // Traced from the expected order: lines after &&sortKey&& are preferred packages, placed
        // first in filter order (com.p.two, then com.p.one). Lines before it are trimmed keywords,
        // so " com.keep " keeps Notes by package, while Game and fun match titles in any case. The
        // rest follow ad order until five, leaving out Weather, Card Game and Game X.
        filterFile = "Game\n\n com.keep \nfun\n&&sortKey&&\ncom.p.two\ncom.p.one\n";
        AppnextAPI.ADS.addAll(List.of(ad("Fun Game", "com.a"), ad("Notes", "com.keep"), ad("Weather", "com.w"),
                ad("Game Pro", "com.p.one"), ad("Big game", "com.e"), ad("Card Game", "com.f"),
                ad("Puzzle GAME", "com.p.two"), ad("Game X", "com.h")));
        app.loadAppNextAds(app);
        ShareActivityTest.waitFor(() -> MyApp.appList.size() == 5);
        assertEquals(List.of("Puzzle GAME", "Game Pro", "Fun Game", "Notes", "Big game"), titles(MyApp.appList));
        // Each kept ad's picture is fetched as its package name plus .jpg under the wide/ base;
        // the check needs at least these paths.
        ShareActivityTest.waitFor(() -> requested.containsAll(List.of("/filter.txt", "/wide/com.p.two.jpg",
                "/wide/com.p.one.jpg", "/wide/com.a.jpg", "/wide/com.keep.jpg", "/wide/com.e.jpg")));
    }

    @Test
    public void noConnectionMeansNoDownload() throws Exception {
        // A null active network makes the connectivity check false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppnextAPI.ADS.add(ad("Fun Game", "com.a"));
        app.loadAppNextAds(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling, waiting and idling again gives any background work time to make a request before
        // the checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requested.isEmpty());
        assertTrue(MyApp.appList.isEmpty());
    }

    @Test
    public void refreshDropsInstalledAdsAndTerminateFinishesSdk() {
        MyApp.appList.clear();
        app.addAppnextAdInApplist(ad("Fun Game", "com.installed"));
        app.addAppnextAdInApplist(ad("Card Game", "com.f"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed";
        // Installed after both ads were added, so only the refresh can remove it.
        shadowOf(app.getPackageManager()).installPackage(installed);
        MyApp.refreshAppList();
        assertEquals(List.of("Card Game"), titles(MyApp.appList));

        app.onTerminate();
        assertTrue(MyApp.api.isFinished());
    }
}
