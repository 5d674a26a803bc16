/*
 * Drives address suggestions as the user types. Each change toggles the clear button and cancels
 * the activity's previous searchJob. Queries longer than two characters start a new
 * geocodeSuggestions run on Dispatchers.Default, off the main thread for the blocking geocoder;
 * shorter ones hide the list. A keystroke within geocodeSuggestions' 300 ms delay cancels the
 * older lookup before it reaches the geocoder.
 */
package com.example.aparkcar

import android.location.Geocoder
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchTextWatcher(
    private val btnClearSearch: ImageButton,
    private val activity: MainActivity,
    private val rvSuggestions: RecyclerView,
    private val geocoder: Geocoder,
    private val etSearch: EditText
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val query = s.toString().trim()
        btnClearSearch.visibility = if (query.isNotEmpty()) View.VISIBLE else View.GONE
        activity.searchJob?.cancel()

        // Length is measured after trimming, so "  ab  " counts as 2 and only hides the list.
        if (query.length > 2) {
            activity.searchJob = activity.lifecycleScope.launch(Dispatchers.Default) {
                geocodeSuggestions(geocoder, query, rvSuggestions, activity, etSearch)
            }
        } else {
            rvSuggestions.visibility = View.GONE
        }
    }

    override fun afterTextChanged(s: Editable?) {}
}
