// Stand-in for Google Play services: an API a GoogleApiClient can be built with (only Drive.API exists here).
package com.google.android.gms.common.api;

public final class Api {
}
