/*
 * Turns an entered address into a file name. If the name and the server's content type fit a
 * supported comic format, it queues the file with the system DownloadManager and starts the
 * download service with a Gson-serialized GetComicDetailsResponse that carries the display name.
 * DownloadLinkCallback runs it on a worker thread because it makes blocking network calls.
 */
package com.obbebex.comics.screens;

import android.app.DownloadManager;
import android.net.Uri;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.obbebex.comics.BaseActivity;
import com.obbebex.comics.DriveMimeTypes;
import com.obbebex.comics.R;
import com.obbebex.comics.api.objects.GetComicDetailsResponse;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.extract.IntentFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;

final class DownloadUrlTask implements Runnable {
	final String url;
	final DownloadManager downloadManager;
	final DownloadLinkDialog fragment;

	DownloadUrlTask(DownloadLinkDialog downloadLinkDialog, String enteredUrl, DownloadManager downloadManager) {
		this.fragment = downloadLinkDialog;
		// Patterns.WEB_URL also takes an address without a scheme, such as example.com/a.cbz; it is
		// fetched over http.
		this.url = enteredUrl.matches("(?i)[a-z]+://.*") ? enteredUrl : "http://" + enteredUrl;
		this.downloadManager = downloadManager;
	}

	@Override
	public final void run() {
		// Both stay empty when the request fails or returns anything other than 200; an empty name
		// ends the task with the unsupported-URL message.
		String filename = "";
		String mimeType = "";
		// uri keeps the entered address, not any redirect target, and it is this address the
		// download manager later fetches.
		Uri uri = Uri.parse(url);

		HttpURLConnection httpURLConnection = null;
		try {
			httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
			int responseCode = httpURLConnection.getResponseCode();

			// Follow a single redirect
			if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
				// Only one hop is followed, so a chain of redirects ends with a non-200 code and
				// no file name. A missing Location header makes new URL throw, which is caught as
				// an IOException.
				String location = httpURLConnection.getHeaderField("Location");
				httpURLConnection.disconnect();
				httpURLConnection = (HttpURLConnection) new URL(location).openConnection();
				responseCode = httpURLConnection.getResponseCode();
			}

			if (responseCode == HttpURLConnection.HTTP_OK) {
				String headerField = httpURLConnection.getHeaderField("Content-Disposition");
				mimeType = httpURLConnection.getContentType();

				if (headerField != null) {
					Matcher m = DownloadLinkDialog.filenamePattern.matcher(headerField);

					if (m.find()) {
						// For filename="vol1.cbz" the match splits on = into filename and
						// "vol1.cbz"; taking the last part and stripping the quotes gives
						// vol1.cbz.
						String[] filenameParts = m.group().split("=");
						filename = filenameParts[filenameParts.length - 1].replaceAll("\"", "");
					}
				} else {
					filename = uri.getLastPathSegment();
				}
			}
		} catch (IOException e) {
			Crashlytics.logException(e);
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}

		// baseName keeps only the text after the last / or \ and turns . or .. into empty, e.g.
		// ../x.cbz gives x.cbz.
		filename = baseName(filename);

		if (TextUtils.isEmpty(filename)) {
			((BaseActivity) fragment.activity).showMessage(R.string.unsupported_url);
		} else {
			// The extension is the text after the last dot, lower-cased: Vol.1.CBZ gives cbz, and
			// a name with no dot yields the whole name.
			String[] split = filename.split("\\.");
			String extension = split[split.length - 1].toLowerCase();
			boolean supportedExtension = Arrays.asList(DriveMimeTypes.extensions).contains(extension);

			// When the server reports a content type, it must also fit the kind of file
			if (!TextUtils.isEmpty(mimeType)) {
				boolean typeMatches = false;

				// cbw files must be served as a text type or as application/webcomic, while any
				// other file is rejected when it is served as text.
				if (ComicFiles.isCbwName(filename)) {
					if (mimeType.contains("text/") || mimeType.equals("application/webcomic")) {
						typeMatches = true;
					}

					supportedExtension = supportedExtension & typeMatches;
				} else {
					if (!mimeType.contains("text/")) {
						typeMatches = true;
					}

					supportedExtension = supportedExtension & typeMatches;
				}
			}

			if (supportedExtension) {
				// The file is saved under its name in the app's external files directory and is
				// hidden from the Downloads app.
				DownloadManager.Request request = new DownloadManager.Request(uri).setVisibleInDownloadsUi(false).setDestinationInExternalFilesDir(fragment.activity, null, filename);
				long downloadId = downloadManager.enqueue(request);
				GetComicDetailsResponse comic = new GetComicDetailsResponse();
				comic.setName(ComicFiles.toDisplayName(filename));
				String json = new com.google.gson.Gson().toJson(comic);
				fragment.activity.startService(IntentFactory.createDownloadServiceIntent(fragment.activity, downloadId, json, null));
			} else {
				((BaseActivity) fragment.activity).showMessage(R.string.unsupported_file_type);
			}
		}
	}

	private static String baseName(String name) {
		if (name == null) {
			return "";
		}

		int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(separator + 1);

		if (base.equals(".") || base.equals("..")) {
			return "";
		}

		return base;
	}
}
