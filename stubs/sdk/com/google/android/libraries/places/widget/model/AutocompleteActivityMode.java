// Stand-in for the Places SDK's AutocompleteActivityMode (Google's places service, not available
// here): how the autocomplete screen shows; the stand-in screen is always full screen.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN }
