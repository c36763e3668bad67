/*
 * Pairs a label string resource with an icon drawable resource.
 */
package app.velnotec.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

internal data class Section(@StringRes val labelRes: Int, @DrawableRes val iconRes: Int)
