/*
 * Turns a comic archive into a cover image file, choosing an extraction route from the lowercased
 * file name ending. Zip and cbz files go through Comic's cover stream. 7z and tar files give their
 * first .jpg or .png entry in archive order, and rar files give the first such entry by lowercased
 * name. Cbw files are parsed by WebComicParser, and the image is then downloaded, either directly
 * or by scraping web pages. Every route hands its stream to ComicFiles.cacheStream, which writes
 * it into the thumbs directory; a route that finds nothing returns null, which becomes a
 * ComicException.
 */
package com.obbebex.comics.extract;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;
import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.obbebex.comics.reader.Comic;
import com.obbebex.comics.reader.ComicException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public final class ArchiveExtractor {

    public static File extractFirstImage(Context context, File archive)
            throws ComicException, IOException {
        // Lowercasing lets ".CBZ" or ".Cb7" match the same branches as their lowercase forms.
        String archiveName = archive.getName().toLowerCase();
        File image = null;
        if (archiveName.endsWith(".zip") || archiveName.endsWith(".cbz")) {
            Comic comic = Comic.open(context, archive);
            // Comic is closed in finally, so it is released even when reading or copying the cover
            // throws.
            try {
                InputStream cover = comic.openCoverStream();
                image = ComicFiles.cacheStream(context, archive, cover);
            } finally {
                comic.close();
            }
        } else if (archiveName.endsWith(".7z") || archiveName.endsWith(".cb7")) {
            SevenZFile z = new SevenZFile(archive);
            try {
                SevenZArchiveEntry entry;
                while ((entry = z.getNextEntry()) != null) {
                    // The regex is a single backslash, so a name like "pages\01.JPG" gives
                    // "01.jpg"; names with forward slashes stay whole, which still works because
                    // only the ending is tested.
                    String entriesNames[] = entry.getName().split("\\\\");
                    String entryName = entriesNames[entriesNames.length - 1].toLowerCase();
                    // Only .jpg and .png endings count, so .jpeg, .gif and other entries are
                    // passed over.
                    if (!entry.isDirectory()
                            && (entryName.endsWith(".jpg") || entryName.endsWith(".png"))) {
                        // The copy must happen before getNextEntry moves on, because the wrapper
                        // reads whatever entry SevenZFile is currently positioned at.
                        image = ComicFiles.cacheStream(context, archive, sevenZEntryStream(z));
                        // Stops at the first match, so the cover is the first image in archive
                        // order, not by name.
                        break;
                    }
                }
            } finally {
                z.close();
            }
        } else if (archiveName.endsWith(".tar") || archiveName.endsWith(".cbt")) {
            image = extractTarImage(context, archive);
        } else if (archiveName.endsWith(".rar") || archiveName.endsWith(".cbr")) {
            image = extractRarImage(context, archive);
        } else if (archiveName.endsWith(".cbw")) {
            image = extractWebComicImage(context, archive);
        }
        // Null here covers an unrecognised ending, an archive without a matching image, and a web
        // comic without a usable URL.
        if (image == null) {
            throw new ComicException("Not a comic file");
        }
        return image;
    }

    /**
     * TarArchiveInputStream reads only the current entry's bytes, so passing tarStream to
     * cacheStream copies just the matched image.
     */
    private static File extractTarImage(Context context, File archive) throws IOException {
        // Convert this file to a Tar object
        TarArchiveInputStream tarStream = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(archive)));

        // Go through all the files in the Tar file
        TarArchiveEntry entry;
        File image = null;
        try {
            while ((entry = tarStream.getNextTarEntry()) != null) {
                String entryNames[] = entry.getName().split("\\\\");
                String entryName = entryNames[entryNames.length - 1].toLowerCase();

                if (!entry.isDirectory()
                        && (entryName.endsWith(".jpg") || entryName.endsWith(".png"))) {
                    image = ComicFiles.cacheStream(context, archive, tarStream);
                    break;
                }
            }
        } finally {
            // cacheStream already closes tarStream after a copy; this close covers the cases where
            // no entry matched or reading a header threw.
            tarStream.close();
        }
        return image;
    }

    // Exposes the current entry of a 7z archive as a stream
    private static InputStream sevenZEntryStream(final SevenZFile z) {
        // Only read is delegated and close keeps InputStream's default, so cacheStream closing the
        // wrapper leaves the SevenZFile open for the finally in extractFirstImage.
        return new InputStream() {
            @Override
            public int read() throws IOException {
                return z.read();
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Returns -1 at the end of the current entry, which ends the copy loop in
                // cacheStream.
                return z.read(b, off, len);
            }
        };
    }

    private static File extractRarImage(Context context, File archive)
            throws ComicException, IOException {
        Archive a = null;
        try {
            a = new Archive(archive);
            File image = null;
            List<FileHeader> headers = a.getFileHeaders();
            // Directory and non-image headers are dropped through the iterator's own remove, which
            // avoids a ConcurrentModificationException.
            for (Iterator<FileHeader> i = headers.iterator(); i.hasNext();) {
                FileHeader header = i.next();
                String headerName = header.getFileNameString().toLowerCase();
                if (header.isDirectory() || (!headerName.endsWith(".jpg")
                        && !headerName.endsWith(".png"))) {
                    i.remove();
                }
            }
            // Sorted so the page taken is the first by lowercased name, unlike the 7z and tar paths,
            // which take archive order.
            Collections.sort(headers, new PageNameComparator());
            if (headers.size() > 0) {
                FileHeader header = headers.get(0);
                // The entry is read before the archive is closed in finally.
                image = ComicFiles.cacheStream(context, archive, a.getInputStream(header));
            }
            return image;
        } catch (RarException e) {
            // RarException is wrapped; the Archive is closed in finally on every path once it was
            // constructed.
            throw new ComicException(e);
        } finally {
            if (a != null) {
                a.close();
            }
        }
    }

    /**
     * Fills urlString from a direct URL, from a single scraper run on the index page, or from an
     * index scraper whose link leads to a second page where the image scraper runs. Every failed
     * fetch or unmatched pattern leaves urlString null, so null is returned and the caller throws
     * ComicException.
     */
    private static File extractWebComicImage(Context context, File archive)
            throws ComicException, IOException {
        WebComicParser webComicParser = new WebComicParser().parse(archive);

        String urlString = null;
        if (!TextUtils.isEmpty(webComicParser.directUrl)) {
            urlString = webComicParser.directUrl;
        } else {
            try {
                // First, we compile the scraper patterns
                Pattern image = Pattern.compile(webComicParser.partTwo);
                Pattern index = Pattern.compile(webComicParser.partOne);

                // Next, we get the index path from the file
                String indexPath = webComicParser.indexPath;

                // Then we get the image url
                if (!TextUtils.isEmpty(indexPath)) {
                    // In index mode partOne finds the link to the next page and partTwo finds the
                    // image; in single mode only partTwo is applied.
                    if (webComicParser.useIndexScraper) {
                        // If we find an index scraper, we load the page
                        String indexSource = fetchPageSource(context, indexPath);
                        if (indexSource != null) {
                            // now we can apply the first scraper which should give us our href
                            Matcher indexScraper = index.matcher(indexSource);
                            if (indexScraper.find()) {
                                // next we load the href as a page
                                String indexPath2 = indexScraper.group("link");
                                // For example, an href "p2.html" found on a page whose path ends
                                // "/comic/index.html" resolves to the same site's
                                // "/comic/p2.html".
                                String indexPath2Full = resolveUrl(indexPath, indexPath2);

                                String indexSource2 = fetchPageSource(context, indexPath2Full);
                                if (indexSource2 != null) {
                                    // finally we extract the image url from indexSource2
                                    Matcher scraper2 = image.matcher(indexSource2);
                                    if (scraper2.find()) {
                                        // construct the url
                                        urlString = resolveUrl(indexPath2Full, scraper2.group("link"));
                                    } else {
                                        urlString = null;
                                    }
                                } else {
                                    urlString = null;
                                }
                            } else {
                                urlString = null;
                            }
                        } else {
                            urlString = null;
                        }
                    } else {
                        // A single scraper, applied directly to the index page
                        String indexSource = fetchPageSource(context, indexPath);
                        if (indexSource != null) {
                            // now we can apply the scraper which should give us our href
                            Matcher indexScraper = image.matcher(indexSource);
                            if (indexScraper.find()) {
                                // construct the url
                                urlString = resolveUrl(indexPath, indexScraper.group("link"));
                            } else {
                                urlString = null;
                            }
                        } else {
                            urlString = null;
                        }
                    }
                } else {
                    urlString = null;
                }
            } catch (URISyntaxException | PatternSyntaxException e) {
                throw new ComicException(e);
            }
        }

        File image = null;
        if (!TextUtils.isEmpty(urlString)) {
            URL url = new URL(urlString);
            // The connection stream is closed by cacheStream after copying.
            image = ComicFiles.cacheStream(context, archive, url.openStream());
        }
        return image;
    }

    /**
     * AQuery's sync call waits for the response on the calling thread; any status other than 200
     * OK gives null, which every caller treats as a failed scrape.
     */
    private static String fetchPageSource(Context context, String pageUrl) {
        AjaxCallback<String> cb = new AjaxCallback<>();
        cb.url(pageUrl).type(String.class);
        new AQuery(context).sync(cb);
        return cb.getStatus().getCode() == HttpURLConnection.HTTP_OK ? cb.getResult() : null;
    }

    // Resolves href against docPath when href is relative
    private static String resolveUrl(String docPath, String href)
            throws MalformedURLException, URISyntaxException {
        // Throws URISyntaxException for characters a URI forbids, such as spaces; absolute hrefs
        // come back unchanged, and relative ones are joined to docPath by java.net.URL's
        // resolution rules.
        URI uri = new URI(href);
        if (!uri.isAbsolute()) {
            URL dUrl = new URL(docPath);
            URL fUrl = new URL(dUrl, href);
            href = fUrl.toExternalForm();
        }
        return href;
    }

}
