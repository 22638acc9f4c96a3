package com.obbebex.comics;

/**
 * Comic archive types the app opens, for the Drive picker and for downloaded file names.
 */
public final class DriveMimeTypes {
    public static final String[] mimeTypes = {"application/zip", "application/x-cbz", "application/vnd.comicbook+zip",
            "application/x-rar-compressed", "application/vnd.rar", "application/x-cbr", "application/vnd.comicbook-rar",
            "application/x-7z-compressed", "application/x-cb7", "application/x-tar", "application/x-cbt",
            "application/webcomic"};

    public static final String[] extensions = {"zip", "cbz", "rar", "cbr", "7z", "cb7", "tar", "cbt", "cbw"};
}
