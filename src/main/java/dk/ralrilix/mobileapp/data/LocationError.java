/*
 * Reasons a load can report with its data; NONE means success.
 */
package dk.ralrilix.mobileapp.data;

public enum LocationError {
    NONE,   // no errors
    PROVIDER_UNAVAILABLE,
    LOCATION_UNAVAILABLE,
    TIMEOUT_EXPIRED,
}
