// Stand-in for the Places SDK's Autocomplete (Google's places service, not available here): starts the
// AutocompleteActivity stand-in and reads the place (name, address, coordinates) from its result.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves the request and the chosen place between caller and screen as intent extras.
 */
public final class Autocomplete {
    static final String EXTRA_FIELDS = "places.fields", EXTRA_HINT = "places.hint", EXTRA_STATUS = "places.status";
    private static final String EXTRA_NAME = "places.name", EXTRA_ADDRESS = "places.address";
    private static final String EXTRA_LAT = "places.lat", EXTRA_LNG = "places.lng";

    private Autocomplete() {}

    public static class IntentBuilder {
        private final ArrayList<String> fields = new ArrayList<>();
        private String hint;

        /**
         * Mode is ignored here; the SDK uses it to choose overlay or full-screen display.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            for (Place.Field field : fields) this.fields.add(field.name());
        }

        public IntentBuilder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Intent build(Context context) {
            if (!Places.isInitialized()) throw new IllegalStateException("Places must be initialized first.");
            return new Intent(context, AutocompleteActivity.class)
                    .putStringArrayListExtra(EXTRA_FIELDS, fields).putExtra(EXTRA_HINT, hint);
        }
    }

    /** The result of the autocomplete screen for a chosen place; the host's part (tests) may build one too. */
    public static Intent placeResultIntent(Place place) {
        Intent data = new Intent().putExtra(EXTRA_NAME, place.getName()).putExtra(EXTRA_ADDRESS, place.getAddress());
        if (place.getLatLng() != null) {
            data.putExtra(EXTRA_LAT, place.getLatLng().latitude).putExtra(EXTRA_LNG, place.getLatLng().longitude);
        }
        return data;
    }

    public static Place getPlaceFromIntent(Intent data) {
        LatLng latLng = data.hasExtra(EXTRA_LAT)
                ? new LatLng(data.getDoubleExtra(EXTRA_LAT, 0), data.getDoubleExtra(EXTRA_LNG, 0)) : null;
        return new Place(data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_ADDRESS), latLng);
    }

    /**
     * Always code ERROR here, unlike the SDK, which returns the status the screen set.
     */
    public static Status getStatusFromIntent(Intent data) {
        return new Status(CommonStatusCodes.ERROR, data.getStringExtra(EXTRA_STATUS));
    }
}
