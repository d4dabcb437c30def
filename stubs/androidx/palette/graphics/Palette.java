// Stand-in for androidx.palette's Palette (androidx.palette.graphics): the main colours of a
// bitmap. It samples up to about 10000 of the bitmap's pixels, groups them into boxes of 16 levels
// a channel, and keeps the most populous boxes (at most maximumColorCount) as swatches, each the
// average of its pixels. Unless clearFilters() was called, near-black and near-white boxes
// (lightness at most 0.05 or at least 0.95) and transparent pixels are left out. generate(listener)
// works at once and calls the listener before it returns.
package androidx.palette.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Palette {
    private final List<Swatch> swatches;

    private Palette(List<Swatch> swatches) {
        this.swatches = swatches;
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    /** The swatches, the most populous first. */
    public List<Swatch> getSwatches() {
        return Collections.unmodifiableList(swatches);
    }

    /** The most populous swatch, or null when there is none. */
    public Swatch getDominantSwatch() {
        return swatches.isEmpty() ? null : swatches.get(0);
    }

    public interface PaletteAsyncListener {
        void onGenerated(Palette palette);
    }

    public static final class Builder {
        private final Bitmap bitmap;
        private int maximumColorCount = 16;
        private boolean filtered = true;

        private Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Builder maximumColorCount(int colors) {
            maximumColorCount = colors;
            return this;
        }

        public Builder clearFilters() {
            filtered = false;
            return this;
        }

        public void generate(PaletteAsyncListener listener) {
            listener.onGenerated(generate());
        }

        private Palette generate() {
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            int step = Math.max(1, (int) Math.sqrt((double) width * height / 10000));
            int[] count = new int[4096];
            long[][] sums = new long[4096][3];
            int[] row = new int[width];
            for (int y = 0; y < height; y += step) {
                bitmap.getPixels(row, 0, width, 0, y, width, 1);
                for (int x = 0; x < width; x += step) {
                    int pixel = row[x];
                    if (filtered && Color.alpha(pixel) < 128) {
                        continue;
                    }
                    int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
                    int box = (r >> 4) << 8 | (g >> 4) << 4 | b >> 4;
                    count[box]++;
                    sums[box][0] += r;
                    sums[box][1] += g;
                    sums[box][2] += b;
                }
            }
            List<Swatch> found = new ArrayList<>();
            for (int box = 0; box < count.length; box++) {
                if (count[box] > 0) {
                    int n = count[box];
                    Swatch swatch = new Swatch(Color.rgb((int) (sums[box][0] / n), (int) (sums[box][1] / n), (int) (sums[box][2] / n)), n);
                    float lightness = swatch.getHsl()[2];
                    if (!filtered || (lightness > 0.05f && lightness < 0.95f)) {
                        found.add(swatch);
                    }
                }
            }
            found.sort((a, b) -> Integer.compare(b.population, a.population));
            return new Palette(new ArrayList<>(found.subList(0, Math.min(maximumColorCount, found.size()))));
        }
    }

    public static final class Swatch {
        private final int rgb;
        private final int population;

        Swatch(int rgb, int population) {
            this.rgb = rgb;
            this.population = population;
        }

        public int getRgb() {
            return rgb;
        }

        /** Hue (0-360), saturation and lightness (0-1), in a new array. */
        public float[] getHsl() {
            float[] hsl = new float[3];
            ColorUtils.colorToHSL(rgb, hsl);
            return hsl;
        }

        public int getPopulation() {
            return population;
        }

        @Override
        public String toString() {
            return "Swatch{rgb=#" + Integer.toHexString(rgb) + ", population=" + population + "}";
        }
    }
}
