/*
 * Sends analytics events through YandexMetrica. Each event is named v1_ plus the constant's name,
 * so startTrip is sent as v1_startTrip.
 */
package app.analytics;

import com.yandex.metrica.YandexMetrica;

public class AnalyticsReporter {

    public AnalyticsReporter() {
    }

    public final void reportEvent(final AnalyticsEvent event) {
        YandexMetrica.reportEvent(new StringBuilder("v1_").append(event.name()).toString());
    }

    public void reportEntrySource(final EntrySource source) {
        // Reports v1_showTransportInfo with the source's name, such as fromQR, attached as the
        // event's value.
        YandexMetrica.reportEvent(new StringBuilder("v1_").append(AnalyticsEvent.showTransportInfo.name()).toString(), source.name());
    }
}
