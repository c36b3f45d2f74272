/*
 * Tells where transport info was opened from; AnalyticsReporter reports the constant's name.
 */
package app.analytics;

public enum EntrySource {
    fromParking,
    fromMap,
    fromQR
}
