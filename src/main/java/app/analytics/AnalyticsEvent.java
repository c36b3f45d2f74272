/*
 * Lists the app's analytics events. AnalyticsReporter sends each constant's name with a v1_
 * prefix, so renaming a constant changes the reported event name.
 */
package app.analytics;

public enum AnalyticsEvent {
    startTrip,
    stopTrip,
    startBooking,
    stopBooking,
    beepBooking,
    unlock,
    activeTrip,
    historyTrip,
    removeFromFavorite,
    addToFavorite,
    estimateTrip,
    startWaiting,
    stopWaiting,
    openSupport,
    sendToSupport,
    seasonClosed,
    goToParking,
    loadParkingInfo,
    showTransportInfo,
    changeMapMod,
    logout;
}
