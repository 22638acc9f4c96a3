/*
 * Defines the common interface for a comic source and picks the concrete reader for a file. open()
 * maps the file's lower-cased extension to ZipComic, ImageFileComic or UrlComic, and reuses a
 * type's shared instance when it already holds the same file. Callers then read the page count,
 * page names, decoded pages and a cover stream through the abstract methods. Readers whose page
 * list arrives later are filled through setPages. close() releases the shared instance, so the
 * next open() builds a fresh reader.
 */
package com.obbebex.comics.reader;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class Comic {

    /**
     * Protected, so instances come only from subclasses, in practice through open().
     */
    protected Comic() {
    }

    /**
     * Chooses the implementation by lower-cased extension. Returns null for a missing path, a
     * directory or an unknown extension. Each type keeps one shared instance, returned only for the
     * same file; another file replaces it with a newly opened comic.
     */
    public static Comic open(Context context, File file) throws ComicException {
        Comic comic = null;
        if (file.exists() && !file.isDirectory()) {
            String filename = file.getName().toLowerCase();
            if (filename.endsWith(".zip") || filename.endsWith(".cbz")) {
                // File.equals compares abstract pathnames, so the same archive reached through a
                // different path string counts as another file and replaces the instance.
                if (ZipComic.instance == null || !ZipComic.instance.file.equals(file)) {
                    ZipComic.instance = new ZipComic(context, file);
                }
                comic = ZipComic.instance;
            } else if (filename.endsWith(".rar") || filename.endsWith(".cbr")) {
                // RAR, 7z and tar archives all go to the same reader, which keeps its own shared
                // instance inside getInstance().
                comic = ImageFileComic.getInstance(context, file);
            } else if (filename.endsWith(".7z") || filename.endsWith(".cb7")
                       || filename.endsWith(".tar") || filename.endsWith(".cbt")) {
                comic = ImageFileComic.getInstance(context, file);
            } else if (filename.endsWith("cbw")) {
                if (UrlComic.instance == null || !UrlComic.instance.file.equals(file)) {
                    UrlComic.instance = new UrlComic(context, file);
                }       
                comic = UrlComic.instance;
            }
        }
        return comic;
    }

    public abstract void setPages(ArrayList<String> pages) throws ComicException;

    public abstract Bitmap loadPage(int position, int width, int height) throws ComicException;

    public abstract InputStream openCoverStream() throws ComicException;

    public abstract Object getPageName(int position);

    public abstract String getTitle();

    public abstract String getAuthor();

    public abstract int getPageCount();

    public abstract void close();
}
