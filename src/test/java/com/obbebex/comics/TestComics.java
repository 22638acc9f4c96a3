package com.obbebex.comics;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Small comics and servers that the tests make, and waiting for the app's worker threads. */
public final class TestComics {

    /** A solid-colour PNG page. */
    public static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A .zip/.cbz holding one small PNG per name, in the order given. */
    public static File zip(File file, String... pageNames) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            int i = 0;
            for (String name : pageNames) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(png(20 + i, 30 + i, 0x203040 * (++i)));
                zip.closeEntry();
            }
        }
        return file;
    }

    /** Runs the main looper until the condition holds, letting worker threads finish; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the catalogue stub server (stubs/catalog_server.py) on a free port; returns its base URL. */
    public static Process startCatalogServer(File reports) throws IOException {
        Process server = new ProcessBuilder("python3", "stubs/catalog_server.py", "--port", "0",
                "--reports", reports.getPath()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        String base = line.substring(line.indexOf("http://")).replaceAll("/$", "");
        System.setProperty("comics.api.url", base + "/services/");
        System.setProperty("comics.stub.base", base);
        return server;
    }
}
