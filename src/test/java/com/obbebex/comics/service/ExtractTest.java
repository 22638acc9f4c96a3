/*
 * Robolectric tests that run ExtractService and PreviewActivity end to end on comics built at run
 * time: RAR, 7z and tar archives written by archive(), and .cbw web-comic XML written by cbw(),
 * whose pages come from a local HttpServer on 127.0.0.1. Each test reaches the service in one of
 * two ways: through open(), where PreviewActivity starts it, or directly through extract() and
 * run(), which call onHandleIntent on a worker thread. The LocalBroadcastManager receiver turns
 * each broadcast into a short event word in events and keeps the last page list in pages. Tests
 * assert on that event sequence and that final list, and clear events between runs because the
 * list is shared across loop passes. setUp must run first so the receiver and server exist.
 * tearDown undoes both and closes any activity left open.
 */
package com.obbebex.comics.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.obbebex.comics.R;
import com.obbebex.comics.TestComics;
import com.obbebex.comics.extract.CacheKey;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.extract.DiskCache;
import com.obbebex.comics.extract.WebComicParser;
import com.obbebex.comics.reader.Comic;
import com.obbebex.comics.reader.ComicException;
import com.obbebex.comics.screens.PreviewActivity;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.CRC32;

/** Reading .cbr/.cb7/.cbt and .cbw comics: ExtractService fills the page list, PreviewActivity shows the pages. */
@RunWith(RobolectricTestRunner.class)
public class ExtractTest {
    /**
     * Regex rules for the Part elements of .cbw files, each capturing the URL in a group named
     * link: IMG takes an img src, NEXT takes an anchor href whose text starts with next.
     */
    static final String IMG = "<img src=\"(?<link>[^\"]+)\"";
    static final String NEXT = "<a href=\"(?<link>[^\"]+)\">next";
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> events = new ArrayList<>();
    /**
     * Replaced by every broadcast that carries extra_file_list, so after several runs it holds the
     * last comic's list.
     */
    List<String> pages;
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The greedy .*_ removes everything up to the last underscore, so
            // com.obbebex.comics.ACTION_IMAGE_EXTRACT_STARTED becomes STARTED and
            // ACTION_CAN_NOT_OPEN_COMIC becomes COMIC.
            events.add(intent.getAction().replaceAll(".*_", ""));
            if (intent.hasExtra("extra_file_list")) pages = intent.getStringArrayListExtra("extra_file_list");
        }
    };
    ActivityController<PreviewActivity> controller;
    /**
     * Bound to port 0 in setUp, so the system picks a free port; base is built from that port and
     * ends in a slash so page names can be appended.
     */
    HttpServer server;
    String base;

    @Before
    public void setUp() throws IOException {
        IntentFilter filter = new IntentFilter("com.obbebex.comics.ACTION_IMAGE_EXTRACT_STARTED");
        filter.addAction("com.obbebex.comics.ACTION_IMAGE_EXTRACT_FINISHED");
        filter.addAction("com.obbebex.comics.ACTION_CAN_NOT_OPEN_COMIC");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // Shadows the field of the same name. Pages 1 to 3 form a chain through next links, using
        // a relative, then a root-relative, then a relative image; page 4 links on to a name
        // containing a space; index links to 3 before 1.
        Map<String, String> pages = new HashMap<>();
        pages.put("/1.html", "<img src=\"img1.png\"><a href=\"2.html\">next</a>");
        pages.put("/2.html", "<img src=\"/img2.png\"><a href=\"3.html\">next</a>");
        pages.put("/3.html", "<img src=\"img3.png\">");
        pages.put("/4.html", "<img src=\"img3.png\"><a href=\"bad link.html\">next</a>");
        pages.put("/index.html", "<a href=\"3.html\">next</a> <a href=\"1.html\">next</a>");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any path ending in .png gets a 40x60 PNG whatever its name; known pages get their
            // HTML; anything else gets 404 with length -1, which tells HttpServer that no body
            // follows.
            byte[] body = path.endsWith(".png") ? TestComics.png(40, 60, 0x336699)
                    : pages.containsKey(path) ? pages.get(path).getBytes(StandardCharsets.UTF_8) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // A delay of 0 stops the server at once instead of waiting for open exchanges.
        server.stop(0);
        // Safe even when the test already closed its activity, since close() resets controller to
        // null.
        close();
    }

    @Test
    public void readsRarSevenZipAndTarComics() throws Exception {
        // Same checks for each archive kind; archive() picks the format from the last letter of
        // the extension.
        for (String kind : new String[]{"cbr", "cb7", "cbt"}) {
            // Entries are out of order, one is in upper case and one is not an image; the comic is
            // expected to keep only the three PNGs, named p1, p2, p3 in that order.
            File file = archive("story." + kind, "p2.png", "P1.png", "notes.txt", "p3.png");
            ViewPager pager = (ViewPager) open(file).findViewById(R.id.pager);
            Comic comic = Comic.open(app, file);
            // A separately opened Comic must also see three pages, and the first page must have
            // its bitmap before paging on.
            TestComics.waitFor(() -> pager.getAdapter().getCount() == 3 && comic.getPageCount() == 3 && shownPage(pager) != null);
            // Jumps without animation to the last page, so the third entry must also decode into a
            // bitmap.
            pager.setCurrentItem(2, false);
            TestComics.waitFor(() -> shownPage(pager) != null);
            assertEquals("p1.png p2.png p3.png", comic.getPageName(0) + " " + comic.getPageName(1) + " " + comic.getPageName(2));
            close();

            // An archive with no images should show the empty view instead of pages.
            View empty = open(archive("empty." + kind, "notes.txt")).findViewById(R.id.empty);
            TestComics.waitFor(() -> empty.getVisibility() == View.VISIBLE);
            close();

            // A text file with an archive extension: the service should report COMIC alone, with
            // no STARTED before it.
            File broken = new File(file.getParentFile(), "broken." + kind);
            Files.write(broken.toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));
            events.clear();
            extract(broken);
            assertEquals(kind, Arrays.asList("COMIC"), events);
            events.clear();
        }
    }

    @Test
    public void readsWebComicFromLocalServer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The - before the URL makes 1.html the start of a chain of pages (see
        // webComicParserRulesChooseTheScraper).
        File file = cbw("cat.cbw", "<Image Url=\"-" + base + "1.html\"/>" + part(IMG) + part(NEXT));
        // An empty saved page list placed beside the comic beforehand; it is expected to be
        // ignored and overwritten with the three URLs found online.
        File savedEmpty = new File(file.getParentFile(), "cat.json");
        Files.write(savedEmpty.toPath(), new byte[0]);
        ViewPager pager = (ViewPager) open(file).findViewById(R.id.pager);
        // 1.html leads to 2.html, then 3.html, which has no next link, so the chain yields three
        // pages.
        TestComics.waitFor(() -> pager.getAdapter().getCount() == 3 && shownPage(pager) != null);
        DisplayMetrics metrics = new DisplayMetrics();
        controller.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Bitmap page = shownPage(pager);
        // The 40x60 image should be scaled so its width equals the longer display side, keeping
        // its 2:3 shape: a 480x800 display gives 800 by 1200, with the height allowed to be 1 off
        // for rounding.
        assertEquals(Math.max(metrics.widthPixels, metrics.heightPixels), page.getWidth());
        assertEquals(page.getWidth() * 3 / 2, page.getHeight(), 1);
        // Each image link is resolved against its page's URL, so img1.png on 1.html, /img2.png on
        // 2.html and img3.png on 3.html all land directly under base.
        List<String> urls = Arrays.asList(base + "img1.png", base + "img2.png", base + "img3.png");
        assertEquals(urls, json(file));
        close();
        // After closing, a fresh Comic should take its page names from the saved list, which holds
        // image URLs.
        Comic reopened = Comic.open(app, file);
        assertEquals(urls, Arrays.asList(reopened.getPageName(0), reopened.getPageName(1), reopened.getPageName(2)));
        reopened.close();
    }

    @Test
    public void cachedPagesAreFoundAgainAndAnnouncedInBatchesOfTen() throws Exception {
        // Names run from p13 down to p01, so archive order is the reverse of sorted order; p07
        // sits seventh either way.
        String[] names = new String[13];
        for (int i = 0; i < names.length; i++) names[i] = String.format("p%02d.png", 13 - i);
        for (String kind : new String[]{"cbr", "cb7", "cbt"}) {
            File file = archive("batch." + kind, names);
            extract(file);
            // Thirteen NUL characters each become " STARTED FINISHED", and trim drops the leading
            // space: one pair per freshly extracted page.
            assertEquals(new String(new char[13]).replace("\0", " STARTED FINISHED").trim(), String.join(" ", events));
            // The RAR list is expected sorted, while the 7z and tar lists keep archive order.
            assertEquals(kind, kind.equals("cbr") ? "p01.png" : "p13.png", pages.get(0));
            assertTrue(DiskCache.instance.contains(new CacheKey(file, "p01.png")));
            // Evicts one page so the next run must extract it again.
            DiskCache.instance.cache.remove(new CacheKey(file, "p07.png").getKey());
            events.clear();
            extract(file);
            extract(file);
            // The first run should give FINISHED for the six cached pages before p07, STARTED and
            // FINISHED for p07, then FINISHED for the six after it. The second run, with all
            // thirteen cached, should give FINISHED for ten pages, then for three.
            assertEquals(kind, "FINISHED STARTED FINISHED FINISHED FINISHED FINISHED", String.join(" ", events));
            assertEquals(13, pages.size());
            // No descriptor of the comic or of a cache entry file may stay open after the runs.
            assertEquals(kind, 0, openFiles(file));
            events.clear();
        }
    }

    @Test
    public void oneServiceReadsComicsInTurn() throws Exception {
        File first = archive("first.cb7", "a.png");
        File second = archive("second.cbr", "b.png", "c.png");
        // Both intents go to one service instance in turn; since pages keeps the last list
        // broadcast, it ends as the second comic's.
        run(new Intent(app, ExtractService.class).putExtra("extra_file", first),
                new Intent(app, ExtractService.class).putExtra("extra_file", second));
        assertEquals(Arrays.asList("b.png", "c.png"), pages);
    }

    @Test
    public void webComicParserRulesChooseTheScraper() throws Exception {
        // A Url without prefix is a direct image URL and a ! prefix marks an index page to scrape;
        // NEXT then finds the page links and IMG the image on each page.
        File index = cbw("index.cbw", "<Image Url=\"" + base + "cover.png\"/><Image Url=\"!" + base + "index.html\"/>" + part(NEXT) + part(IMG));
        // Order: directUrl, indexPath, useIndexScraper, partOne, partTwo, as built by rules().
        assertEquals(Arrays.asList(base + "cover.png", base + "index.html", true, NEXT, IMG), rules(index));
        // Type IndexScraper on a - URL also selects index scraping; with no Parts, both rules stay
        // null.
        assertEquals(Arrays.asList(null, base + "1.html", true, null, null),
                rules(cbw("typed.cbw", "<Image Url=\"-" + base + "1.html\" Type=\"IndexScraper\"/>")));
        // A - URL with no type selects chain mode: partOne comes back as NEXT and partTwo as IMG,
        // although IMG was written first, and the third Part is not kept.
        assertEquals(Arrays.asList(null, base + "1.html", false, NEXT, IMG),
                rules(cbw("chain.cbw", "<Image Url=\"-" + base + "1.html\"/>" + part(IMG) + part(NEXT) + part("x"))));

        extract(index);
        // cover.png comes first as the direct URL. index.html links to 3.html, then 1.html, giving
        // img3.png and img1.png. The next link from 1.html to 2.html is not followed, so img2.png
        // is absent.
        List<String> urls = Arrays.asList(base + "cover.png", base + "img3.png", base + "img1.png");
        // A web comic is expected to be announced by a single FINISHED, with no STARTED.
        assertEquals(Arrays.asList("FINISHED"), events);
        assertEquals(urls, pages);
        assertEquals(urls, json(index));
        events.clear();
        // The start page answers 404, which should end in COMIC alone.
        extract(cbw("gone.cbw", "<Image Url=\"-" + base + "missing.html\"/>" + part(IMG) + part(NEXT)));
        assertEquals(Arrays.asList("COMIC"), events);
        // An Image with no Url at all should make parsing fail with ComicException.
        File noUrl = cbw("nourl.cbw", "<Image Type=\"IndexScraper\"/>" + part(NEXT) + part(IMG));
        assertThrows(ComicException.class, () -> rules(noUrl));
        events.clear();
        // 4.html leads on to bad link.html, which contains a space; the run should still finish,
        // with the one image found so far.
        extract(cbw("badlink.cbw", "<Image Url=\"-" + base + "4.html\"/>" + part(IMG) + part(NEXT)));
        assertEquals(Arrays.asList("FINISHED"), events);
        assertEquals(Arrays.asList(base + "img3.png"), pages);
    }

    PreviewActivity open(File file) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file), app, PreviewActivity.class);
        // setup() takes the activity through create, start and resume, during which it is expected
        // to start ExtractService.
        controller = Robolectric.buildActivity(PreviewActivity.class, view).setup();
        // Robolectric records started services without running them, so the recorded intent is
        // taken and run here by hand.
        TestComics.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent extract = shadowOf(app).getNextStartedService();
        assertEquals(ExtractService.class.getName(), extract.getComponent().getClassName());
        run(extract);
        return controller.get();
    }

    void close() {
        // The null check and reset make repeat calls do nothing, so a test and tearDown may both
        // call this.
        if (controller != null) {
            controller.get().finish();
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    void extract(File file) throws Exception {
        run(new Intent(app, ExtractService.class).putExtra("extra_file", file));
    }

    /** Runs the service's work on a worker thread, one intent after another, as the IntentService host does. */
    static void run(Intent... intents) throws Exception {
        // intents must hold at least one entry, since intents[0] both builds the service and is
        // handled first; create() runs onCreate before the worker starts.
        IntentServiceController<ExtractService> service = Robolectric.buildIntentService(ExtractService.class, intents[0]).create();
        Thread worker = new Thread(() -> {
            for (Intent intent : intents) service.get().onHandleIntent(intent);
        });
        worker.start();
        TestComics.waitFor(() -> !worker.isAlive());
        // onDestroy runs only after the worker has handled every intent.
        service.destroy();
    }

    /** The comic and the page-cache entries that this process holds open. */
    static long openFiles(File comic) throws IOException {
        // Canonical paths are used so they compare with the resolved targets that readlink
        // returns; the trailing separator keeps a sibling directory with the same prefix from
        // matching.
        String cache = DiskCache.instance.cache.getDirectory().getCanonicalPath() + File.separator;
        String path = comic.getCanonicalPath();
        // Linux only: each entry in /proc/self/fd is a link to what that descriptor holds open. A
        // descriptor that closes between listing and reading makes readSymbolicLink fail; it then
        // yields an empty string, which matches nothing.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            // Counts the comic itself plus files in the cache directory ending in .0; && binds
            // tighter than ||, so the suffix check applies only to cache files.
            return fds.map(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString();
                } catch (IOException gone) {
                    return "";
                }
            }).filter(open -> open.equals(path) || open.startsWith(cache) && open.endsWith(".0")).count();
        }
    }

    static Bitmap shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page in view is the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                Drawable page = ((ImageView) pager.getChildAt(i).findViewById(R.id.image)).getDrawable();
                return page instanceof BitmapDrawable ? ((BitmapDrawable) page).getBitmap() : null;
            }
        }
        // Null also while no child lines up or no bitmap is set yet, so callers poll with waitFor
        // until the page is decoded.
        return null;
    }

    /**
     * The parser's fields in a fixed order, so one assertEquals checks the whole parse.
     */
    static List<Object> rules(File cbw) throws Exception {
        WebComicParser p = new WebComicParser().parse(cbw);
        return Arrays.asList(p.directUrl, p.indexPath, p.useIndexScraper, p.partOne, p.partTwo);
    }

    File cbw(String name, String images) throws IOException {
        File file = new File(ComicFiles.getFilesDirectory(app), name);
        file.getParentFile().mkdirs();
        // A minimal WebComic document: an Info block, with the given Image and Part elements
        // inside Images.
        Files.write(file.toPath(), ("<WebComic><Info><Series>Web Cat</Series><Summary>Cats online</Summary></Info><Images>"
                + images + "</Images></WebComic>").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String part(String regex) {
        // CDATA keeps the quotes and angle brackets of the regex from being read as XML.
        return "<Part><![CDATA[" + regex + "]]></Part>";
    }

    List<?> json(File comic) throws IOException {
        // The saved list sits in the files directory under the comic's name with a json extension,
        // so cat.cbw gives cat.json.
        File json = new File(ComicFiles.getFilesDirectory(app), ComicFiles.replaceExtension(comic.getName(), "json"));
        // With a raw List.class, Gson turns JSON strings into Strings, so the result compares
        // equal to a list of URLs.
        return new Gson().fromJson(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8), List.class);
    }

    File archive(String name, String... names) throws IOException {
        File file = new File(ComicFiles.getFilesDirectory(app), name);
        file.getParentFile().mkdirs();
        // The name's last character picks the format: 7 for 7z, t for tar, r for RAR. The two
        // unused resources stay null, and try-with-resources skips closing null resources.
        try (SevenZOutputFile sevenZ = name.endsWith("7") ? new SevenZOutputFile(file) : null;
             TarArchiveOutputStream tar = name.endsWith("t") ? new TarArchiveOutputStream(new FileOutputStream(file)) : null;
             OutputStream rar = name.endsWith("r") ? new FileOutputStream(file) : null) {
            // The seven-byte RAR 4.x marker comes first, then a main header with flags 0 and six
            // zero bytes, 13 bytes in all.
            if (rar != null) rar.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
            if (rar != null) rar.write(rarBlock(0x73, 0, new byte[6]));
            for (int i = 0; i < names.length; i++) {
                // Each entry gets a different PNG, sized (20+i)x(30+i), so the pages can be told
                // apart.
                byte[] data = TestComics.png(20 + i, 30 + i, 0x406080 + 8 * i);
                if (sevenZ != null) {
                    SevenZArchiveEntry entry = new SevenZArchiveEntry();
                    entry.setName(names[i]);
                    sevenZ.putArchiveEntry(entry);
                    sevenZ.write(data);
                    sevenZ.closeArchiveEntry();
                } else if (tar != null) {
                    TarArchiveEntry entry = new TarArchiveEntry(names[i]);
                    entry.setSize(data.length);
                    tar.putArchiveEntry(entry);
                    tar.write(data);
                    tar.closeArchiveEntry();
                } else {
                    byte[] entry = names[i].getBytes(StandardCharsets.UTF_8);
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    // File header with flag 0x8000, marking that the packed size follows as added
                    // data. The body is 25 bytes plus the name: packed and unpacked size (equal
                    // here), host OS 0, the CRC32 of the data, a fixed file time, version 20,
                    // method 0x30 (stored), name length, attributes 0x20, then the name. For
                    // p2.png that is a 31-byte body and a 38-byte block.
                    rar.write(rarBlock(0x74, 0x8000, ByteBuffer.allocate(25 + entry.length).order(ByteOrder.LITTLE_ENDIAN)
                            .putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
                            .putInt(0x5A210000).put((byte) 20).put((byte) 0x30).putShort((short) entry.length)
                            .putInt(0x20).put(entry).array()));
                    // Stored method, so the PNG bytes follow the header unchanged.
                    rar.write(data);
                }
            }
        }
        return file;
    }

    /** One RAR 4.x block: HEAD_CRC (low 16 bits of the CRC32 of the rest), HEAD_TYPE, HEAD_FLAGS, HEAD_SIZE, body. */
    static byte[] rarBlock(int type, int flags, byte[] body) {
        // HEAD_CRC is first written as 0 and filled in once the rest of the block exists;
        // HEAD_SIZE counts the 7 header bytes, so a six-byte body gives 13.
        ByteBuffer block = ByteBuffer.allocate(7 + body.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 0).put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
        CRC32 crc = new CRC32();
        // Covers offset 2 to the end, which is everything but the CRC field itself.
        crc.update(block.array(), 2, block.capacity() - 2);
        // The absolute putShort keeps only the low 16 bits of the CRC32 and leaves the position
        // unmoved.
        return block.putShort(0, (short) crc.getValue()).array();
    }
}
