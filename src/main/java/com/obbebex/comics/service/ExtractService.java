/*
 * Extracts comic pages in an IntentService, which handles one intent at a time on a worker thread.
 * The lower-cased extension of the file picks the path. 7z/cb7, tar/cbt and rar/cbr archives copy
 * each .jpg or .png entry into the DiskCache, skipping entries already cached. cbw files describe
 * a web comic whose image URLs are scraped with two regexes and saved as a JSON list, and any
 * other extension is left unhandled. Progress goes out as local broadcasts: extract-started before
 * each new page, the growing name or URL list, and cannot-open when nothing was found.
 */
package com.obbebex.comics.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.obbebex.comics.reader.ComicException;
import com.obbebex.comics.extract.CacheKey;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.extract.DiskCache;
import com.obbebex.comics.extract.IntentFactory;
import com.obbebex.comics.extract.IoUtils;
import com.obbebex.comics.extract.WebComicParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class ExtractService extends IntentService {
	
	/**
	 * Set to DiskCache.instance on every intent; the RAR path writes to its cache field directly.
	 */
	private DiskCache pageStore;
	/**
	 * Set in closeArchives and cleared for each intent; the RAR loop and the chain scraper stop
	 * when they see it.
	 */
	private boolean cancelled;
	/**
	 * Lower-cased names of the current archive's pages found in or written to the cache, in the
	 * order processed; each progress broadcast sends the whole list.
	 */
	private ArrayList<String> extractedNames;
    private ArrayList<String> pageUrls;
	private TarArchiveInputStream tarStream;
	private SevenZFile sevenZFile;
    private List<File> fileList;
	private com.github.junrar.Archive rarArchive;
    private List<com.github.junrar.rarfile.FileHeader> rarEntries;
	private Gson gson;
    private AQuery aQuery;
    /**
     * Compiled from the parser's partTwo and partOne; matches are read through a named group
     * "link", so both patterns need one.
     */
    private com.google.code.regexp.Pattern pageLinkPattern;
    private com.google.code.regexp.Pattern nextPagePattern;

    public ExtractService() {
        super("ExtractService");
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// The IntentService reuses one instance for queued intents, so per-file state is reset
		// here before each file.
		gson = new Gson();
		cancelled = false;
		File comicFile = (File)intent.getSerializableExtra("extra_file");
		pageStore = DiskCache.instance;
		fileList = new ArrayList<File>();
		extractedNames = new ArrayList<String>();
		// Lower-casing lets "Issue.CBR" take the RAR path.
		String comicFileName = comicFile.getName().toLowerCase();
		if (comicFileName.endsWith(".7z") || comicFileName.endsWith(".cb7")) {
			extractSevenZip(comicFile);
			
		} else if (comicFileName.endsWith(".tar") || comicFileName.endsWith(".cbt")) {
			extractTar(comicFile);
			
		} else if (comicFileName.endsWith(".rar") || comicFileName.endsWith(".cbr")) {
			extractRar(comicFile);
		} else if (comicFileName.endsWith(".cbw")) {
			scrapeComic(comicFile);
		}
	}
	

	private void extractSevenZip(File comicFile) {
		try {
			sevenZFile = new SevenZFile(comicFile);
			int pagesAdded = 0;
			SevenZArchiveEntry entry;
			while ((entry = sevenZFile.getNextEntry()) != null) {

				// Only backslash paths are cut to their last part: "vol1\Page01.JPG" becomes
				// "page01.jpg", while "vol1/page01.jpg" keeps its folder, which then becomes part
				// of the cache key.
				String[] pathSplit = entry.getName().split("\\\\");
				String entryName = pathSplit[pathSplit.length - 1].toLowerCase();
				if (!entry.isDirectory()) {
					if (entryName.endsWith(".jpg")
							|| entryName.endsWith(".png")) {
						
						CacheKey key = new CacheKey(comicFile, entryName);
						boolean isStored = pageStore.contains(key);
						// Cached pages are counted instead of broadcast one by one, with a
						// broadcast on every tenth. For example, 25 cached pages followed by a new
						// one broadcast at 10 and 20, then once for the remaining 5 before the new
						// page is read.
						if (isStored) {
							extractedNames.add(entryName);
							pagesAdded += 1;
							if (pagesAdded % 10 == 0)
                                notifyPagesAdded();
                            continue;
						} else {
                            if (pagesAdded > 0) {
                                notifyPagesAdded();
								pagesAdded = 0;
                            }
						}
						LocalBroadcastManager.getInstance(this).sendBroadcast(IntentFactory.createImageExtractStartedIntent());
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						byte[] chunk = new byte[8192];
						int bytesRead;
						// Reads only the current entry, returning -1 at its end; the whole page is
						// held in memory before it is written.
						while ((bytesRead = sevenZFile.read(chunk)) != -1) {
							buffer.write(chunk, 0, bytesRead);
						}
						byte[] content = buffer.toByteArray();
						// The page is written before its name is added, so a broadcast list never
						// names a page that is not in the cache yet.
						pageStore.write(key, content);
						extractedNames.add(entryName);
						notifyPagesAdded();
					}
				}
			}
            // Flushes a trailing run of cached pages that did not reach a multiple of ten.
            if (pagesAdded > 0) {
                notifyPagesAdded();
            }
			// No .jpg or .png entry means the archive has nothing to show.
			if (extractedNames.size() == 0) {
				LocalBroadcastManager.getInstance(this).sendBroadcast(
						IntentFactory.createCannotOpenComicIntent());
			}
			// Reached only on success; after an IOException onDestroy closes the archive.
			closeArchives();
		} catch (IOException e) {
			e.printStackTrace();
			// An archive that fails before any page is read cannot be opened.
			if (extractedNames.size() == 0) {
				LocalBroadcastManager.getInstance(this).sendBroadcast(
						IntentFactory.createCannotOpenComicIntent());
			}
		}
	}
	
	private void extractTar(File comicFile) {
		try {
			tarStream = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(comicFile)));
			TarArchiveEntry tarEntry;
			int pagesAdded = 0;
			while((tarEntry = tarStream.getNextTarEntry()) != null) {

				String[] pathSplit = tarEntry.getName().split("\\\\");
				String entryName = pathSplit[pathSplit.length - 1].toLowerCase();
				if (!tarEntry.isDirectory()) {
					if (entryName.endsWith(".jpg")
							|| entryName.endsWith(".png")) {

						CacheKey key = new CacheKey(comicFile, entryName);
						boolean isStored = pageStore.contains(key);
						if (isStored) {
							extractedNames.add(entryName);
							pagesAdded += 1;
							if (pagesAdded % 10 == 0)
								notifyPagesAdded();
							continue;
						} else {
							if (pagesAdded > 0) {
								notifyPagesAdded();
								pagesAdded = 0;
							}
						}
						LocalBroadcastManager.getInstance(this).sendBroadcast(IntentFactory.createImageExtractStartedIntent());
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						byte[] chunk = new byte[8192];
						int bytesRead;
						// As in the 7z path, the read stops at the end of the current tar entry.
						while ((bytesRead = tarStream.read(chunk)) != -1) {
							buffer.write(chunk, 0, bytesRead);
						}
						byte[] content = buffer.toByteArray();
						pageStore.write(key, content);
						extractedNames.add(entryName);
						notifyPagesAdded();
					}
				}
			}
			if (pagesAdded > 0) {
				notifyPagesAdded();
			}
			if (extractedNames.size() == 0) {
				LocalBroadcastManager.getInstance(this).sendBroadcast(
						IntentFactory.createCannotOpenComicIntent());
			}
			// Besides closing the stream, this flushes the cache and sets cancelled.
			closeArchives();
		} catch (IOException e) {
			e.printStackTrace();
			if (extractedNames.size() == 0) {
				LocalBroadcastManager.getInstance(this).sendBroadcast(
						IntentFactory.createCannotOpenComicIntent());
			}
		}
	}
	
	private void extractRar(File comicFile) {
		com.jakewharton.disklrucache.DiskLruCache.Editor outputEntry = null;
		BufferedOutputStream rarOut = null;
		try {
			// First pass only counts the image entries
			com.github.junrar.Archive listingArchive = new com.github.junrar.Archive(comicFile);

            // An entry is kept only when entry.isDirectory() is false and its name ends in .jpg or .png; all
            // others are removed.
            List<com.github.junrar.rarfile.FileHeader> entries = listingArchive.getFileHeaders();
            Iterator<com.github.junrar.rarfile.FileHeader> itr = entries.iterator();
            while (itr.hasNext()) {
                com.github.junrar.rarfile.FileHeader entry = itr.next();
                String entryName = entry.getFileNameString().toLowerCase();
                if (!entry.isDirectory()) {
                    if (entryName.endsWith(".jpg") || entryName.endsWith(".png"))
                        continue;
                }
                itr.remove();
            }
            listingArchive.close();

            int pagesAdded = 0;
            // rarCount is the number of image entries from the listing pass; the loop below
            // reopens the archive for every page.
            int rarCount = entries.size();
            for (int i = 0; i < rarCount; i++) {
                // Each iteration opens a fresh Archive, filters and sorts its headers again and
                // takes the i-th one, so index i names the same page only while every open yields
                // the same filtered, sorted list.
                rarArchive = new com.github.junrar.Archive(comicFile);
                if (rarArchive.getMainHeader() == null)
                    throw new NullPointerException("mainheader is null");
                if (!rarArchive.getMainHeader().isEncrypted()) {
                    rarEntries = rarArchive.getFileHeaders();
                    itr = rarEntries.iterator();
                    while (itr.hasNext()) {
                        com.github.junrar.rarfile.FileHeader entry = itr.next();
                        String entryName = entry.getFileNameString().toLowerCase();
                        if (!entry.isDirectory()) {
                            if (entryName.endsWith(".jpg") || entryName.endsWith(".png"))
                                continue;
                        }
                        itr.remove();
                    }

                    // ComicNameComparator sets the page order, so pages are extracted in that
                    // order rather than the archive's.
                    Collections.sort(rarEntries, new ComicNameComparator(this));
                } else {
                    // Encrypted headers list no pages to read; the archive ends as unreadable.
                    throw new com.github.junrar.exception.UnsupportedRarEncryptedException();
                }
                com.github.junrar.rarfile.FileHeader entry = rarEntries.get(i);
                String[] pathSplit = entry.getFileNameString().split("\\\\");
                String entryName = pathSplit[pathSplit.length - 1].toLowerCase();
                CacheKey key = new CacheKey(comicFile, entryName);
                boolean isStored = pageStore.contains(key);
                // A cached page closes the fresh archive at once and only counts toward the batch
                // of ten.
                if (isStored) {
                    rarArchive.close();
                    extractedNames.add(entryName);
                    pagesAdded += 1;
                    if (pagesAdded % 10 == 0)
                        notifyPagesAdded();
                } else {
                    if (pagesAdded > 0) {
                        notifyPagesAdded();
                        pagesAdded = 0;
                    }

                    LocalBroadcastManager.getInstance(this).sendBroadcast(IntentFactory.createImageExtractStartedIntent());
                    // The entry gets abort() on cancel or failure and commit() after a successful write;
                    // keep each write paired with one of them.
                    outputEntry = pageStore.cache.edit(key.getKey());
                    // The page goes to value index 0 of the cache entry named by the key.
                    rarOut = new BufferedOutputStream(outputEntry.newOutputStream(0));
                    // Checked after the cache entry is opened, so it is released through abort()
                    // first. Returning skips the cannot-open check and closeArchives.
                    if (cancelled) {
                        outputEntry.abort();
                        rarOut.flush();
                        rarOut.close();
                        rarArchive.close();
                        notifyPagesAdded();
                        return;
                    }
                    rarArchive.extractFile(entry, rarOut);
                    // Flushing before commit pushes the buffered bytes into the entry before it is
                    // published.
                    rarOut.flush();
                    outputEntry.commit();
                    rarArchive.close(); // After every extract, close the archive.
                    rarOut.close();
                    extractedNames.add(entryName);
                    notifyPagesAdded();
                }
            }

            if (pagesAdded > 0) {
                notifyPagesAdded();
            }
			if (extractedNames.size() == 0) {
				LocalBroadcastManager.getInstance(this).sendBroadcast(IntentFactory.createCannotOpenComicIntent());
			}
			closeArchives();

		} catch (IOException | com.github.junrar.exception.RarException e) {
			e.printStackTrace();
			if (extractedNames.size() == 0) {
				LocalBroadcastManager.getInstance(this).sendBroadcast(IntentFactory.createCannotOpenComicIntent());
			}
            // Releases a cache entry left open by the failure and closes its stream; an abort
            // failure is ignored.
            if (outputEntry != null)
                try {
                    outputEntry.abort();
                } catch (IOException e1) {}
			if (rarOut != null)
                IoUtils.closeQuietly(rarOut);
		}
	}

	private void scrapeComic(File comicFile) {
		// Pages are fetched synchronously with this AQuery on the worker thread, one request at a
		// time.
		aQuery = new AQuery(this);
		pageUrls = new ArrayList<String>();
		try {
            String pageUrl = null;

            // The parser supplies a direct URL, an index path, the two regex sources and the
            // choice between index and chain scraping.
            WebComicParser parser = new WebComicParser().parse(comicFile);
            if (!TextUtils.isEmpty(parser.directUrl))
                pageUrls.add(parser.directUrl);
            pageLinkPattern = com.google.code.regexp.Pattern.compile(parser.partTwo);
            nextPagePattern = com.google.code.regexp.Pattern.compile(parser.partOne);
            if (!TextUtils.isEmpty(parser.indexPath))
                pageUrl = parser.indexPath;

            // Fetching, progress broadcasts and the JSON cache below all run only when an index
            // path is set.
            if (!TextUtils.isEmpty(pageUrl)) {
                // Index mode fetches the index page once, treats every nextPagePattern match as a
                // page link, then takes the first image link from each page; it does not check
                // cancelled.
                if (parser.useIndexScraper) {
                    List<String> pageLinks = collectPageLinks(pageUrl);
                    for (String link : pageLinks) {
                        String pageBody = fetchPage(link);
                        if (pageBody != null) {
                            com.google.code.regexp.Matcher matcher = pageLinkPattern.matcher(pageBody);
                            if (matcher.find()) {
                                String imgSrc = matcher.group("link");
                                String comicUrl = resolveUrl(link, imgSrc);
                                pageUrls.add(comicUrl);
                            }
                        }
                        // Progress goes out at exactly 20 URLs and at every multiple of 40 (40,
                        // 80, 120). The checks run after each fetch, so a page that adds no URL
                        // repeats the broadcast for the same size.
                        if (pageUrls.size() == 20)
                            LocalBroadcastManager.getInstance(this).sendBroadcast(IntentFactory.createImageExtractFinishedIntent(pageUrls));
                        if (pageUrls.size() > 0 && pageUrls.size() % 40 == 0)
                            LocalBroadcastManager.getInstance(this).sendBroadcast(IntentFactory.createImageExtractFinishedIntent(pageUrls));
                    }
                } else {
                    // Chain mode follows next-page links until a page has none, a fetch fails, or
                    // cancelled is set.
                    while (pageUrl != null) {
                        String pageBody = fetchPage(pageUrl);
                        if (pageBody != null) {
                            com.google.code.regexp.Matcher lastImageMatch = pageLinkPattern.matcher(pageBody);
                            if (lastImageMatch.find()) {
                                String imgSrc = lastImageMatch.group("link");
                                String comicUrl = resolveUrl(pageUrl, imgSrc);
                                pageUrls.add(comicUrl);
                            }
                            com.google.code.regexp.Matcher nextPageSrcMatch = nextPagePattern.matcher(pageBody);
                            if (!nextPageSrcMatch.find() || cancelled) {
                                pageUrl = null;
                            } else
                                pageUrl = resolveUrl(pageUrl, nextPageSrcMatch.group("link"));
                        } else
                            pageUrl = null;
                        if (pageUrls.size() == 20)
                            LocalBroadcastManager.getInstance(this).sendBroadcast(IntentFactory.createImageExtractFinishedIntent(pageUrls));
                        if (pageUrls.size() > 0 && pageUrls.size() % 40 == 0)
                            LocalBroadcastManager.getInstance(this).sendBroadcast(IntentFactory.createImageExtractFinishedIntent(pageUrls));
                    }
                }
			    // After the final broadcast, the URL list is cached as JSON in the files
			    // directory, under the comic file's name with a json extension.
			    if (pageUrls.size() > 0) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(IntentFactory.createImageExtractFinishedIntent(pageUrls));
				    String comicFileName = comicFile.getName();
				    ArrayList<String> unusedPages = pageUrls;
				    String cacheFileName = ComicFiles.replaceExtension(comicFileName, "json");
				    File cacheFile = new File(ComicFiles.getFilesDirectory(this), cacheFileName);
				    String json = gson.toJson(pageUrls, new StringListTypeToken(this).getType());
				    boolean shouldOverwrite = true;
				    if (cacheFile.canRead()) {
					    BufferedReader reader = new BufferedReader(new FileReader(cacheFile));
					    ArrayList<String> pages = gson.fromJson(reader, new StringArrayListTypeToken(this).getType());
					    reader.close();
					    // An empty file reads as null and counts as no cached pages.
					    int cachedPageCount = pages == null ? 0 : pages.size();
					    // Only a longer list replaces the cache: with 30 cached, finding 25 keeps
					    // the file and finding 31 overwrites it.
					    if (cachedPageCount >= unusedPages.size()) {
						    shouldOverwrite = false;
					    } else {
						    shouldOverwrite = true;
					    }
				    }
				    if (shouldOverwrite) {
					    // The old file is deleted and the same path is written fresh.
					    cacheFile.delete();
					    String cacheFileName2 = cacheFile.getName();
					    File cacheFile2 = new File(ComicFiles.getFilesDirectory(this), cacheFileName2);
					    BufferedWriter writer = new BufferedWriter(new FileWriter(cacheFile2));
					    writer.write(json);
					    writer.flush();
					    writer.close();
				    }
			    }
            }
		} catch (ComicException | IOException | URISyntaxException | PatternSyntaxException e) {
            // Couldn't open/process the comic file, or we don't know how to scrape this comic.
            // The pages found before the failure are still sent.
            if (pageUrls.size() > 0)
                LocalBroadcastManager.getInstance(this).sendBroadcast(IntentFactory.createImageExtractFinishedIntent(pageUrls));
        } finally {
            // This also runs after a caught exception, so a failure before any URL was found
            // reports cannot-open.
            if (pageUrls.size() == 0)
                LocalBroadcastManager.getInstance(this).sendBroadcast(IntentFactory.createCannotOpenComicIntent());
        }
	}

    /**
     * Runs the request synchronously and returns the body only for HTTP 200. Any other status
     * gives null, which ends a chain or skips a page.
     */
    private String fetchPage(String url) {
        com.androidquery.callback.AjaxCallback<String> callback = new com.androidquery.callback.AjaxCallback<String>();
        callback.url(url);
        callback.type(String.class);
        aQuery.sync(callback);
        return callback.getStatus().getCode() == HttpURLConnection.HTTP_OK ? callback.getResult() : null;
    }

    /**
     * Returns every nextPagePattern match on the index page in page order, resolved against the
     * index URL; a failed fetch gives an empty list.
     */
    private List<String> collectPageLinks(String indexPath) throws MalformedURLException, URISyntaxException {
        List<String> pages = new ArrayList<String>();
        String pageBody = fetchPage(indexPath);
        if (pageBody != null) {
                com.google.code.regexp.Matcher matcher = nextPagePattern.matcher(pageBody);
                while (matcher.find()) {
                    String nextUrl = matcher.group("link");
                    nextUrl = resolveUrl(indexPath, nextUrl);
                    pages.add(nextUrl);
                }
        }
        return pages;
    }

    /**
     * Absolute links pass through unchanged, and relative ones resolve against the page they came
     * from. "page2.html" found on "/comic/page1.html" becomes "/comic/page2.html" on the same
     * host. Bad syntax throws URISyntaxException, which scrapeComic catches.
     */
    private static String resolveUrl(String indexUrl, String nextUrl) throws MalformedURLException, URISyntaxException {
        URI uri = new URI(nextUrl);
        if (!uri.isAbsolute()) {
            URL base = new URL(indexUrl);
            URL url = new URL(base, nextUrl);
            nextUrl = url.toExternalForm();
        }
        return nextUrl;
    }

    /**
     * Sends the whole extractedNames list each time, not just the pages added since the last
     * broadcast.
     */
    private void notifyPagesAdded() {
		LocalBroadcastManager.getInstance(this).sendBroadcast(
                IntentFactory.createImageExtractFinishedIntent(extractedNames));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Closes any archive still open, as happens after an IOException in an extract method.
        closeArchives();
	}

	/**
	 * Archive fields are not cleared, so a later call closes them again. An IOException from any
	 * close skips the cache flush and leaves cancelled unchanged.
	 */
	private void closeArchives() {
        try {
            if (sevenZFile != null)
                sevenZFile.close();
            if (tarStream != null)
                tarStream.close();
            if (rarArchive != null)
                rarArchive.close();
            // Flushing persists the cache entries written for this file.
            pageStore.cache.flush();
            cancelled = true;
        } catch (IOException e) {
			e.printStackTrace();
		}
	}
}
