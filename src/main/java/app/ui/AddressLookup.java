/*
 * Turns one coordinate pair into a "street&locality" string when get() is called. It asks the
 * platform Geocoder for at most one address, builds the street part from the thoroughfare and
 * house number, and appends the locality after '&'.
 */
package app.ui;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import java9.util.function.Supplier;

import rf.poputi.App;
import rf.poputi.R;

public final class AddressLookup implements Supplier {
    public final double latitude;
    public final double longitude;

    @Override
    public final Object get() {
        String locality;
        List fromLocation;
        StringBuilder stringBuilder;
        // getFromLocation blocks the calling thread until the lookup finishes.
        Geocoder geocoder = new Geocoder(App.instance, Locale.getDefault());
        try {
            fromLocation = geocoder.getFromLocation(this.latitude, this.longitude, 1);
        } catch (IOException e) {
            return App.instance.getString(R.string.unnamed_street);
        }
        // An I/O failure and an empty result both return the bare unnamed-street text, with no '&'
        // and no locality.
        if (fromLocation == null || fromLocation.size() <= 0) {
            return App.instance.getString(R.string.unnamed_street);
        }
        String emptyText = "";
        ((Address) fromLocation.get(0)).getAddressLine(0);
        String thoroughfare = ((Address) fromLocation.get(0)).getThoroughfare();
        String subThoroughfare = ((Address) fromLocation.get(0)).getSubThoroughfare();
        String addressLine = emptyText;
        if (thoroughfare != null) {
            // Each present part is followed by a space, so thoroughfare "Main St" and number "5"
            // give "Main St 5 ".
            addressLine = emptyText + thoroughfare + " ";
        }
        if (subThoroughfare != null) {
            addressLine = addressLine + subThoroughfare + " ";
        }
        // The feature name is used only when both street and house number are missing, and only
        // when there is one.
        if (thoroughfare == null && subThoroughfare == null && ((Address) fromLocation.get(0)).getFeatureName() != null) {
            addressLine = new StringBuilder(addressLine).append(((Address) fromLocation.get(0)).getFeatureName()).toString();
        }
        // A street part that is only whitespace falls back to the unnamed-street text. Either
        // branch keeps any trailing space and adds '&' and the locality, giving for example "Main
        // St 5 &Town", or "Main St 5 &" when the locality is null.
        if (addressLine.trim().equals(emptyText)) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(App.instance.getString(R.string.unnamed_street));
            stringBuilder.append("&");
            locality = emptyText;
            if (((Address) fromLocation.get(0)).getLocality() != null) {
                locality = ((Address) fromLocation.get(0)).getLocality();
            }
        } else {
            stringBuilder = new StringBuilder(addressLine).append("&");
            locality = emptyText;
            if (((Address) fromLocation.get(0)).getLocality() != null) {
                locality = ((Address) fromLocation.get(0)).getLocality();
            }
        }
        stringBuilder.append(locality);
        return stringBuilder.toString();
    }

    public AddressLookup(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
