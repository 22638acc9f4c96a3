/*
 * Builds the intents that start the preview screen and the download listener service, and those
 * that signal image-extraction and download events through custom action strings with named
 * extras.
 */
package com.obbebex.comics.extract;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obbebex.comics.model.Comic;
import com.obbebex.comics.screens.PreviewActivity;
import com.obbebex.comics.service.DownloadListenerService;

import java.util.ArrayList;

public final class IntentFactory {
  public static Intent createImageExtractFinishedIntent(ArrayList<String> files) {
    Intent i = new Intent("com.obbebex.comics.ACTION_IMAGE_EXTRACT_FINISHED");
    // Carries the given file names as a string list extra under extra_file_list.
    i.putStringArrayListExtra("extra_file_list", files);
    
    return i;
  }
  
  public static Intent createCannotOpenComicIntent() {
    return new Intent("com.obbebex.comics.ACTION_CAN_NOT_OPEN_COMIC");
  }
  
  public static Intent createPreviewIntent(Context c, Comic comic) {
    // Uri.parse throws NullPointerException when comic.filename is null.
    Uri uri = Uri.parse(comic.filename);
    Intent i = new Intent(c, PreviewActivity.class);
    // The comic's file name becomes the intent data and its id goes in extra_id.
    i.setData(uri);
    i.putExtra("extra_id", comic.id);
    
    return i;
  }
  
  public static Intent createDownloadServiceIntent(Context context, long downloadId, String details, String key) {
    // Targets DownloadListenerService explicitly, with the download id, comic details and key as
    // extras.
    Intent i = new Intent(context, DownloadListenerService.class);
    i.putExtra("extra_download_id", downloadId);
    i.putExtra("extra_comic_details", details);
    i.putExtra("extra_comic_key", key);
    
    return i;
  }
  
  public static Intent createDownloadFinishedIntent() {
    return new Intent("com.obbebex.comics.ACTION_DOWNLOAD_FINISHED");
  }
  
  public static Intent createImageExtractStartedIntent() {
    return new Intent("com.obbebex.comics.ACTION_IMAGE_EXTRACT_STARTED");
  }
}
