/*
 * Reads a comic whose pages are image URLs. Construction first parses the file's series and
 * summary with WebComicParser. It then restores a saved URL list from a JSON file in the app's
 * files directory and starts the extraction service. setPages replaces the list only with a longer
 * one. Pages are fetched through Picasso and scaled by RespectRatioScaler, and the cover is opened
 * directly from the first URL.
 */
package com.obbebex.comics.reader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.extract.WebComicParser;
import com.obbebex.comics.service.ExtractService;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * 在线/离线混合的系列漫画
 *
 */
public final class UrlComic extends Comic {
    /**
     * Shared instance that Comic.open creates or reuses for the same file, and that close()
     * clears.
     */
    static UrlComic instance;
    private Context context;
    File file;
    private WebComicParser info;
    private Gson gson;
    private ArrayList<String> pages = new ArrayList<String>();

    /**
     * Package-private, so readers are built through Comic.open.
     */
    UrlComic(Context context, File file) throws ComicException {
        this.context = context;
        this.file = file;
        gson = new Gson();
        // The title and author returned later come from this parse.
        info = new WebComicParser().parse(file);
        final String jsonName = ComicFiles.replaceExtension(file.getName(), "json");
        final File jsonFile = new File(ComicFiles.getFilesDirectory(this.context), jsonName);
        // A missing or unreadable JSON file raises no error and leaves the page list empty.
        if (jsonFile.canRead()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(jsonFile));
                // The empty default list is replaced by the list read from the JSON file; an empty
                // file reads as null and keeps it.
                ArrayList<String> saved = gson.fromJson(reader, new StringListTypeToken(this).getType());
                if (saved != null) {
                    pages = saved;
                }
            } catch (FileNotFoundException e) {
                // Errors from closing the reader are ignored, so only a failure to open the JSON
                // file reaches the caller.
                throw new ComicException(e);
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        // The service starts after the saved list is loaded, so any pages it reports go through
        // setPages against that list.
        final Intent intent = new Intent(context, ExtractService.class);
        intent.putExtra("extra_file", file);
        context.startService(intent);
    }

    @Override
    public void setPages(final ArrayList<String> list) {
        // A list of equal or smaller size is ignored, so a partial list cannot shrink the saved
        // one. A longer list is stored as the caller's own object, not a copy.
        if (list.size() > pages.size()) {
            pages = list;
        }
    }

    @Override
    public Bitmap loadPage(final int pageNo, final int width, final int height) throws ComicException {
        Bitmap bitmap = null;
        final int pageCount = pages.size();
        try {
            // A page out of range or a width of zero skips the fetch and returns null.
            if (pageCount > pageNo && width > 0) {
                RespectRatioScaler scaler = new RespectRatioScaler(this, width, height);
                // get() loads synchronously, so this must not run on the main thread.
                bitmap = Picasso.with(this.context).load(pages.get(pageNo)).transform(scaler).get();
            }
        } catch (IOException e) {
            throw new ComicException(e);
        } catch (RuntimeException e) {
            // Runtime failures, such as get() on the main thread, are logged and return null. Only
            // IOException becomes a ComicException.
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public InputStream openCoverStream() throws ComicException {
        try {
            // Opens a network stream for the first page URL, and the caller must close it.
            return new URL(pages.get(0)).openStream();
        } catch (IOException ex) {
            throw new ComicException(ex);
        }
    }

    @Override
    public Object getPageName(int i) {
        return pages.size() > i ? pages.get(i) : "";
    }

    @Override
    public String getTitle() {
        // Title maps to the parser's series, and author maps to its summary.
        return info.series;
    }

    @Override
    public String getAuthor() {
        return info.summary;
    }

    @Override
    public int getPageCount() {
        return pages.size();
    }

    @Override
    public void close() {
        // Only clears the shared instance, so the next open re-parses the file and re-reads the
        // JSON list.
        instance = null;
    }
}
