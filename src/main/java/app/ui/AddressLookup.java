package app.ui;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import java9.util.function.Supplier;

import rf.poputi.App;
import rf.poputi.R;

/**
 * Produces "street&locality", which QueryParamConsumer splits on '&'. Any failure gives the
 * unnamed-street text.
 */
public final class AddressLookup implements Supplier {
    public final double latitude;
    public final double longitude;

    @Override
    public final Object get() {
        String string;
        List fromLocation;
        StringBuilder stringBuilder;
        double d = this.latitude;
        double d2 = this.longitude;
        Geocoder geocoder = new Geocoder(App.instance, Locale.getDefault());
        try {
            // Runs synchronous network I/O, so call get() off the main thread.
            fromLocation = geocoder.getFromLocation(d, d2, 1);
        } catch (IOException e) {
            return App.instance.getString(R.string.unnamed_street);
        }
        if (fromLocation == null || fromLocation.size() <= 0) {
            return App.instance.getString(R.string.unnamed_street);
        }
        String str2 = "";
        ((Address) fromLocation.get(0)).getAddressLine(0);
        String thoroughfare = ((Address) fromLocation.get(0)).getThoroughfare();
        String subThoroughfare = ((Address) fromLocation.get(0)).getSubThoroughfare();
        String addressLine = str2;
        // Street and house number are joined with trailing spaces, e.g. "Lenina 5 ".
        if (thoroughfare != null) {
            addressLine = str2 + thoroughfare + " ";
        }
        if (subThoroughfare != null) {
            addressLine = addressLine + subThoroughfare + " ";
        }
        // The feature name is used only when both street and house number are missing, and only
        // when there is one.
        if (thoroughfare == null && subThoroughfare == null && ((Address) fromLocation.get(0)).getFeatureName() != null) {
            addressLine = new StringBuilder(addressLine).append(((Address) fromLocation.get(0)).getFeatureName()).toString();
        }
        // Blank after trimming means no usable name, so the unnamed-street text goes before the
        // '&'.
        if (addressLine.trim().equals(str2)) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(App.instance.getString(R.string.unnamed_street));
            stringBuilder.append("&");
            string = str2;
            // When the locality is null the part after '&' stays empty.
            if (((Address) fromLocation.get(0)).getLocality() != null) {
                string = ((Address) fromLocation.get(0)).getLocality();
            }
        } else {
            stringBuilder = new StringBuilder(addressLine).append("&");
            string = str2;
            if (((Address) fromLocation.get(0)).getLocality() != null) {
                string = ((Address) fromLocation.get(0)).getLocality();
            }
        }
        stringBuilder.append(string);
        return stringBuilder.toString();
    }

    public AddressLookup(double d, double d2) {
        this.latitude = d;
        this.longitude = d2;
    }
}
