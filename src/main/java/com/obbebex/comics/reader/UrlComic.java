package com.obbebex.comics.reader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.e.a.af;
import com.e.a.aq;
import com.e.a.ar;
import com.e.a.as;
import com.e.a.bc;
import com.e.a.x;
import com.google.c.j;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.extract.WebComicParser;
import com.obbebex.comics.service.ExtractService;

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
     * Single shared instance, created by Comic.open and cleared by close() so the next open builds
     * a new one.
     */
    static UrlComic instance;
    private Context context;
    private WebComicParser info;
    private j gson;
    private ArrayList<String> pages = new ArrayList<String>();

    /**
     * Parses the series file, restores any page list saved beside it as a .json file in the files
     * directory, then starts ExtractService for the file. A missing or unreadable JSON file leaves
     * pages empty.
     */
    UrlComic(Context context, File file) throws ComicException {
        this.context = context;
        gson = new j();
        info = new WebComicParser().parse(file);
        final String jsonName = ComicFiles.replaceExtension(file.getName(), "json");
        final File jsonFile = new File(ComicFiles.getFilesDirectory(this.context), jsonName);
        if (jsonFile.canRead()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(jsonFile));
                // The empty default list is replaced by the list read from the JSON file.
                pages = gson.a(reader, new StringListTypeToken(this).b);
            } catch (FileNotFoundException e) {
                throw new ComicException(e);
            } finally {
                // Close errors are swallowed so they cannot hide the result of the read.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        final Intent intent = new Intent(context, ExtractService.class);
        intent.putExtra("extra_file", file);
        context.startService(intent);
    }

    @Override
    public void setPages(final ArrayList<String> list) {
        // Only a longer list replaces the current one, so an update never shrinks the page count.
        // A list of equal length keeps the old one.
        if (list.size() > pages.size()) {
            pages = list;
        }
    }

    @Override
    public Bitmap loadPage(final int pageNo, final int width, final int height) throws ComicException {
        Bitmap bitmap = null;
        final int pageCount = pages.size();
        try {
            // An out-of-range page or a width of 0 or less returns null. A negative pageNo passes
            // this test, but its IndexOutOfBoundsException is caught below, so it also yields
            // null.
            if (pageCount > pageNo && width > 0) {
                as request = af.a(this.context).a(pages.get(pageNo));
                RespectRatioScaler scaler = new RespectRatioScaler(this, width, height);
                ar data = request.b;
                if (data.k == null) {
                    data.k = new ArrayList<>(2);
                }
                // The scaler is appended to data.k, which is created on first use.
                data.k.add(scaler);
                long started = System.nanoTime();
                bc.a();
                if (request.d) {
                    throw new IllegalStateException("Fit cannot be used with get.");
                }
                if (!request.b.a()) {
                    bitmap = null;
                } else {
                    aq finalRequest = request.a(started);
                    String key = bc.a(finalRequest, new StringBuilder());
                    x action = new x(request.a, finalRequest, request.c, key);
                    bitmap = com.e.a.d.a(request.a.d, request.a, request.a.e, request.a.f, request.a.g, action,
                            request.a.e.d_3).b();
                }
            }
        } catch (IOException e) {
            throw new ComicException(e);
        } catch (RuntimeException e) {
            // Runtime failures, including the IllegalStateException above, are logged and return
            // null. Only IOException becomes a ComicException.
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public InputStream openCoverStream() throws ComicException {
        try {
            // The cover is fetched straight from the first page URL. With no pages this throws
            // IndexOutOfBoundsException, not ComicException.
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
        return info.series;
    }

    @Override
    public String getAuthor() {
        // Returns info.summary, not an author field.
        return info.summary;
    }

    @Override
    public int getPageCount() {
        return pages.size();
    }

    @Override
    public void close() {
        instance = null;
    }
}
