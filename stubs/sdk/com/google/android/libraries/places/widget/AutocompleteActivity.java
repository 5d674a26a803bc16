// Stand-in for the Places SDK's autocomplete screen (Google's places service, not available here): a
// search field whose query goes to Android's Geocoder, and the list of its answers; tapping one ends
// the screen with that place. Its views are built in code.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks places up with Android's Geocoder, and only when the keyboard's search key is pressed,
 * unlike the SDK's screen, which suggests places from Google's service as the user types.
 */
public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;
    private final List<Address> found = new ArrayList<>();
    private ArrayAdapter<String> lines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText query = new EditText(this);
        query.setHint(getIntent().getStringExtra(Autocomplete.EXTRA_HINT));
        query.setSingleLine();
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString());
            return true;
        });
        lines = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(lines);
        list.setOnItemClickListener((parent, view, position, id) -> choose(found.get(position)));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(query);
        root.addView(list);
        setContentView(root);
    }

    /** Android 13 and later answer through a listener, off the main thread; older ones block. */
    private void search(String text) {
        Geocoder geocoder = new Geocoder(this);
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(text, 5, new Geocoder.GeocodeListener() {
                @Override public void onGeocode(List<Address> answers) { runOnUiThread(() -> show(answers)); }

                @Override public void onError(String message) { runOnUiThread(() -> fail(message)); }
            });
        } else {
            try {
                show(geocoder.getFromLocationName(text, 5));
            } catch (IOException e) {
                fail(e.getMessage());
            }
        }
    }

    private void show(List<Address> answers) {
        found.clear();
        lines.clear();
        if (answers == null) return;
        for (Address address : answers) {
            found.add(address);
            lines.add(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName());
        }
    }

    private void fail(String message) {
        setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, message));
        finish();
    }

    /** Only the fields the caller asked for are filled in. */
    private void choose(Address address) {
        List<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        Place place = new Place(
                fields.contains(Place.Field.NAME.name()) ? (address.getFeatureName() != null ? address.getFeatureName() : line) : null,
                fields.contains(Place.Field.ADDRESS.name()) ? line : null,
                fields.contains(Place.Field.LAT_LNG.name()) && address.hasLatitude() && address.hasLongitude()
                        ? new LatLng(address.getLatitude(), address.getLongitude()) : null);
        setResult(RESULT_OK, Autocomplete.placeResultIntent(place));
        finish();
    }
}
