package com.obbebex.comics.screens;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.obbebex.comics.R;

import java.util.regex.Pattern;

/**
 * Dialog that asks for a URL to download. DownloadLinkCallback reads the entered text and the host
 * through urlInput and activity, so both stay package-visible.
 */
public final class DownloadLinkDialog extends DialogFragment {
	// Matches the filename parameter of a Content-Disposition header, quoted or as a plain token
	static final Pattern filenamePattern = Pattern.compile("filename=(?:([\\x21-\\x7E&&[^\\Q()<>[]@,;:\\\"/?=\\E]]++)|\"((?:(?:(?:\r\n)?[\t ])+|[^\r\"\\\\]|\\\\[\\x00-\\x7f])*)\")");
	Activity activity;
	EditText urlInput;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		activity = getActivity();
		com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity);
		builder.title(R.string.download_by_link);
		View rootView = getActivity().getLayoutInflater().inflate(R.layout.download_dialog_fragment, null);

		urlInput = (EditText) rootView.findViewById(R.id.download_other_edit_text);
		ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

		// Prefill the input with a URL from the clipboard, if there is one
		if (clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
			// Only the first clip item is read. Its text may be null, and isValidUrl rejects null.
			CharSequence text = clipboardManager.getPrimaryClip().getItemAt(0).getText();

			if (isValidUrl(text)) {
				urlInput.setText(text);
			}
		}

		builder.customView(rootView, false).positiveText(R.string.download).negativeText(android.R.string.cancel).onPositive(new DownloadLinkCallback(this));
		return builder.build();
	}

	/**
	 * Null and empty input both give false. Otherwise the whole string must match
	 * Patterns.WEB_URL; merely containing a URL is not enough. ftp addresses, which newer
	 * Patterns.WEB_URL accepts, are not valid here.
	 */
	static boolean isValidUrl(CharSequence url) {
		return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches() && !url.toString().toLowerCase().startsWith("ftp://");
	}
}
