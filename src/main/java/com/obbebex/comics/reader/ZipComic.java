/*
 * Reads a comic stored as a ZIP archive. Construction opens the archive, keeps only the .jpg and
 * .png file entries, and sorts them by lower-cased name. The position of an entry in that sorted
 * list is its page number. The ZipFile stays open so pages and the cover can be streamed from it
 * on demand until close(). setPages has no effect because the page list comes from the archive
 * itself.
 */
package com.obbebex.comics.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;

import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.extract.IntentFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 来自ZIP文件的系列漫画
 */
public final class ZipComic extends Comic {
    /**
     * Shared instance that Comic.open creates or reuses for the same file.
     */
    static ZipComic instance;
    private Context context;
    File file;
    /**
     * Open for the reader's whole life, since every page and cover read streams from it.
     */
    private ZipFile zipFile;
    /**
     * Holds the image entries only, already sorted, and is indexed directly by page number.
     */
    private List<? extends ZipEntry> entries;

    ZipComic(Context context, File file) throws ComicException {
        this.context = context;
        this.file = file;
        try {
            zipFile = new ZipFile(file);
            // Collections.list copies the enumeration into an ArrayList, which allows entries to
            // be removed through the iterator below.
            entries = Collections.list(zipFile.entries());
            Iterator<? extends ZipEntry> i = entries.iterator();
            while (i.hasNext()) {
                ZipEntry entry = i.next();
                String name = entry.getName().toLowerCase();
                // The extension test is case-insensitive: "Page01.JPG" is kept, while "notes.txt",
                // "art.jpeg" and any directory entry are dropped.
                if (entry.isDirectory() || (!name.endsWith(".jpg") && !name.endsWith(".png"))) {
                    i.remove();
                }
            }
            Collections.sort(entries, new ZipEntryComparator(this));
            if (entries.size() == 0) {
                // An archive with no images still constructs with zero pages. The cannot-open
                // intent is broadcast locally.
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(IntentFactory.createCannotOpenComicIntent());
            }
        } catch (ZipException e) {
            // ZipException is a subclass of IOException, so it must be caught first to be wrapped
            // without the generic message.
            throw new ComicException(e);
        } catch (IOException e) {
            throw new ComicException("Zip file cannot be read.", e);
        }
    }

    /**
     * Intentionally empty, because the archive fixes the page list.
     */
    @Override
    public void setPages(ArrayList<String> list) {
    }

    @Override
    public Bitmap loadPage(int pageNo, int width, int height) throws ComicException {
        Bitmap bitmap = null;
        // A page out of range or a width of zero returns null without reading the archive.
        if (entries.size() > pageNo && width > 0) {
            try {
                InputStream in = zipFile.getInputStream(entries.get(pageNo));
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image dimensions, which are needed to compute the
                // sample size. It consumes the stream, so the entry is opened again for the real
                // decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
                in.close();
                // The sample size is computed from those bounds and the requested width and
                // height, then the full decode is enabled.
                options.inSampleSize = ComicFiles.calculateInSampleSize(options, width, height);
                options.inJustDecodeBounds = false;
                in = zipFile.getInputStream(entries.get(pageNo));
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
            } catch (IOException e) {
                throw new ComicException(e);
            }
        }
        return bitmap;
    }

    @Override
    public InputStream openCoverStream() throws ComicException {
        // An archive with no images constructs normally but cannot give a cover, so this reports
        // it as not a comic.
        if (entries.size() == 0) {
            throw new ComicException("Not a comic file");
        }
        try {
            // The returned stream reads from the shared ZipFile, so it is usable only until
            // close(), and the caller must close it.
            return zipFile.getInputStream(entries.get(0));
        } catch (IOException e) {
            throw new ComicException(e);
        }
    }

    @Override
    public Object getPageName(int i) {
        // Returns the entry's full name inside the archive, including any folder path, or an empty
        // string when the index is out of range.
        return entries.size() > i ? entries.get(i).getName() : "";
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
        return entries == null ? 0 : entries.size();
    }

    @Override
    public void close() {
        try {
            // The instance is cleared only if closing succeeds. After an IOException it stays set,
            // and a later open of the same file returns this reader.
            zipFile.close();
            instance = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
