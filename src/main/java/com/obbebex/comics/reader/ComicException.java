/*
 * Checked exception the comic readers throw when a file or page cannot be read, carrying a
 * message, a cause or both.
 */
package com.obbebex.comics.reader;

public final class ComicException extends Exception {
    public ComicException(String detailMessage) {
        super(detailMessage);
    }

    public ComicException(Throwable throwable) {
        super(throwable);
    }

    public ComicException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
