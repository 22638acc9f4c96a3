/*
 * The Runnable does its file reading on whichever thread runs it. It hands each toast to the
 * service handler, not showing it from that thread. Storage is checked by path, so opening an
 * already stored file adds no second record. A ComicException and an IOException each remove the
 * comic's cached files and show different messages.
 */
package com.obbebex.comics.service;

import com.obbebex.comics.reader.ComicException;
import com.obbebex.comics.model.Comic;
import com.obbebex.comics.extract.ArchiveExtractor;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.extract.WebComicParser;

import java.io.File;
import java.io.IOException;

/**
 * Fills in thumbnail and metadata for a comic at comic.filename and stores it if the path is new.
 */
final class ComicOpenTask implements Runnable {
  final DownloadListenerService service;
  final Comic comic;

  ComicOpenTask(DownloadListenerService service, Comic comic) {
    this.service = service;
    this.comic = comic;
  }

  @Override
  public final void run() {
    final String path = comic.filename;
    try {
      File comicFile = new File(path);
      File thumb = ArchiveExtractor.extractFirstImage(service, comicFile);
      comic.thumbnailFileName = thumb.getPath();

      // For cbw files, name and description are replaced by the parser's values even when those
      // are empty.
      if (ComicFiles.isCbwName(comicFile.getName())) {
        WebComicParser parser = new WebComicParser().parse(comicFile);
        comic.name = parser.series;
        comic.description = parser.summary;
      }

      if (service.comicStorage.getByFilename(path) == null) {
        service.comicStorage.insert(comic);
        DownloadListenerService.sendDownloadUpdatedBroadcast(service);

        // The service stops itself only after a new insert, and only once the download manager has
        // nothing left.
        if (ComicFiles.isDownloadListEmpty(service.downloadManager)) {
          service.stopSelf();
        }
      }
    } catch (ComicException e) {
      ComicFiles.deleteCachedFiles(service, comic);
      service.handler.post(new OpenFailedToast(this));
    } catch (IOException e) {
      ComicFiles.deleteCachedFiles(service, comic);
      service.handler.post(new DownloadFailedToast(this));
    }
  }
}
