/*
 * Draws map zones from a zone-list response as filled polygons on the fragment's map. On success
 * each Area in the response array becomes one polygon, and its type picks the colours: the default
 * zone colours, accent colours for BANNED, or the slow-zone colours for SLOW. Coordinate pairs are
 * turned into LatLng points before the polygon is built. When the fragment's map is null the
 * polygon is dropped rather than queued, so only a later response can draw it. On failure the
 * response errors are shown in a short toast.
 */
package app.map.ui;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.PolygonOptions;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Objects;

import app.util.UtilsKt;
import rf.poputi.Data.Models.Area;
import rf.poputi.Data.Models.AreaType;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;

/**
 * Обработчик ответа зон
 */

public final class AreaPolygonHandler implements Observer {
    public final MapFragment mapFragment;

    public AreaPolygonHandler(MapFragment fragment) {
        this.mapFragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        MapFragment mapFragment = this.mapFragment;
        SimpleResponse simpleResponse = (SimpleResponse) value;
        Objects.requireNonNull(mapFragment);
        if (simpleResponse.isSuccess()) {
            // The data is cast to Area[] again on each pass. An empty array adds no polygons and
            // shows no toast.
            for (int i = 0; i < ((Area[]) simpleResponse.getData()).length; i++) {
                // Default colours are set first, and the type checks below may overwrite them. An
                // area of any other type keeps the plain zone look.
                int zoneFill = ContextCompat.getColor(mapFragment.getContext(), R.color.colorMapZoneBackground);
                int zoneStroke = ContextCompat.getColor(mapFragment.getContext(), R.color.colorMapZoneStroke);
                if (((Area[]) simpleResponse.getData())[i].getAreaType() == AreaType.BANNED) {
                    zoneFill = ContextCompat.getColor(mapFragment.getContext(), R.color.colorAccentAlpha);
                    zoneStroke = ContextCompat.getColor(mapFragment.getContext(), R.color.colorAccent);
                }
                // BANNED and SLOW are separate values of one field, so at most one of the two
                // overrides applies to an area.
                if (((Area[]) simpleResponse.getData())[i].getAreaType() == AreaType.SLOW) {
                    zoneFill = ContextCompat.getColor(mapFragment.getContext(), R.color.colorMapZoneSlowBackground);
                    zoneStroke = ContextCompat.getColor(mapFragment.getContext(), R.color.colorMapZoneSlowStroke);
                }
                PolygonOptions polygonOptions = new PolygonOptions().fillColor(zoneFill);
                double[][] coordinates = ((Area[]) simpleResponse.getData())[i].getCoordinates();
                ArrayList arrayList = new ArrayList(coordinates.length);
                // координаты приходят в порядке [долгота, широта]
                for (double[] point : coordinates) {
                    // Index 1 becomes latitude and index 0 becomes longitude. For example, the
                    // pair [37.6, 55.7] gives LatLng(55.7, 37.6). Each pair must hold at least two
                    // values.
                    arrayList.add(new LatLng(point[1], point[0]));
                }
                // The stroke width is in screen pixels, so the outline stays 1 px wide at every
                // zoom level.
                PolygonOptions zonePolygon = polygonOptions.addAll(arrayList).strokeColor(zoneStroke).strokeWidth(1.0f);
                GoogleMap googleMap = mapFragment.map;
                if (googleMap != null) {
                    googleMap.addPolygon(zonePolygon);
                }
            }
            return;
        }
        UtilsKt.showShortToast(simpleResponse.getErrors());
    }
}
