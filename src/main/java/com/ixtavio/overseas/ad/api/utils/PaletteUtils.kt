package com.ixtavio.overseas.ad.api.utils

import androidx.palette.graphics.Palette

object PaletteUtils {

    /**
     * The most common coloured swatch of the picture (a grey one gives no hue to tint with), or
     * its dominant swatch when all are grey.
     */
    @JvmStatic
    fun getBestColor(palette: Palette?): Palette.Swatch? {
        if (palette == null) return null
        // hsl[1] is saturation, so swatches at or under 0.1 count as grey. The result is null when
        // there are no swatches and no dominant swatch.
        return palette.swatches.filter { it.hsl[1] > 0.1f }.maxByOrNull { it.population } ?: palette.dominantSwatch
    }
}
