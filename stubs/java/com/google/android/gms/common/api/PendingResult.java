// Stand-in for Google Play services: a call's result, which await() gives at once (the local Drive folder needs no waiting).
package com.google.android.gms.common.api;

public interface PendingResult<R extends Result> {
    R await();
}
