/*
 * Serves pages from archives that a background extraction service unpacks. Construction starts
 * that service and returns at once. Page names arrive later through setPages and are sorted there.
 * Each page is then read from a disk cache keyed by this file and the page name.
 */
package com.obbebex.comics.reader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.obbebex.comics.extract.CacheKey;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.extract.DiskCache;
import com.obbebex.comics.service.ExtractService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 来自7z/tar等带压缩的文件或rar/cbr之类的系列漫画
 *
 */
public final class ImageFileComic extends Comic {
    /**
     * Shared instance, reused by getInstance() while it holds the same file and cleared by
     * close().
     */
    private static ImageFileComic instance;
    /**
     * Taken from the global disk cache when the instance is built, and used for every page and
     * cover read.
     */
    private DiskCache cache;
    private File file;
    /**
     * Starts empty, so the page count is 0 and every page lookup misses until setPages is called.
     */
    private ArrayList<String> pages = new ArrayList<String>();

    /**
     * Returns the existing instance for the same file; another file, or none after close(), builds
     * a new one.
     */
    public static ImageFileComic getInstance(Context context, File file) throws ComicException {
        if (instance == null || !instance.file.equals(file)) {
            instance = new ImageFileComic(context, file);
        }
        return instance;
    }

    /**
     * Starts the extraction service with the file as the "extra_file" extra and does not wait for
     * it, so pages are not yet available when this returns.
     */
    private ImageFileComic(Context context, File file) throws ComicException {
        this.file = file;
        cache = DiskCache.instance;
        Intent intent = new Intent(context, ExtractService.class);
        intent.putExtra("extra_file", file);
        context.startService(intent);
    }

    @Override
    public void setPages(ArrayList<String> list) {
        // Copies the list so the sort does not reorder the caller's list, and so later changes to
        // that list do not affect the page order.
        pages = new ArrayList<String>(list);
        Collections.sort(pages,new PageNameComparator(this));
    }

    @Override
    public Bitmap loadPage(int pageNo, int width, int height) throws ComicException {
        Bitmap bitmap = null;
        try {
            // A page number at or beyond the page count skips decoding and returns null.
            if (pages.size() > pageNo) {
                String name = pages.get(pageNo);
                CacheKey key = new CacheKey(file, name);
                // The result is cast to FileInputStream because decoding goes through its file
                // descriptor, so the cache must hand back a file-backed stream.
                FileInputStream stream = (FileInputStream) cache.read(key);
                bitmap = ComicFiles.decodeSampledBitmap(stream.getFD(), width, height, null);
                stream.close();
            }
        } catch (IOException e) {
            throw new ComicException("Image file cannot be read.", e);
           
        }
        return bitmap;
    }

    @Override
    public InputStream openCoverStream() {
        if (pages.size() > 0) {
            try {
                String name = pages.get(0);
                CacheKey key = new CacheKey(file, name);
                // The stream is returned open, and the caller must close it. A read failure falls
                // through and returns null, the same result as having no pages.
                return cache.read(key);
            } catch (IOException e) {
            }
        }
        return null;
    }

    @Override
    public Object getPageName(int i) {
        // An index out of range gives an empty string instead of throwing.
        return pages.size() > i ? pages.get(i) : "";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public int getPageCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public void close() {
        // Only clears the shared instance. The next getInstance() builds a new reader and starts
        // the extraction service again.
        instance = null;
    }

}
