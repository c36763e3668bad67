/*
 * Pairs a list of keys with title and description string resources.
 */
package app.velnotec.ui

import androidx.annotation.StringRes

internal data class Feature(val keys: List<String>, @StringRes val titleRes: Int, @StringRes val descRes: Int)
