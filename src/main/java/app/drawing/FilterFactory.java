package app.drawing;

import android.content.Context;
import android.opengl.Matrix;

import p5.a0_2;
import p5.b0_2;
import p5.c0_2;
import p5.c_2;
import p5.d_2;
import p5.e0_2;
import p5.e_2;
import p5.f0_2;
import p5.f_2;
import p5.g0_2;
import p5.g_2;
import p5.h0_2;
import p5.i0_2;
import p5.i_2;
import p5.j0_2;
import p5.j_2;
import p5.k0_2;
import p5.k_2;
import p5.l_2;
import p5.m_2;
import p5.n_2;
import p5.o0_2;
import p5.p0_2;
import p5.p_2;
import p5.q_2;
import p5.r_2;
import p5.t_2;
import p5.u_2;
import p5.v_2;
import p5.w_2;
import p5.y_2;
import p5.z_2;

/**
 * Builds filters by FilterType and maps 0-100 slider values onto each filter's own parameter
 * range.
 */
public class FilterFactory {

    /**
     * Only CONTRAST, BRIGHTNESS and SATURATION are built here, each with a fixed starting value.
     * Every other FilterType throws.
     */
    public static n_2 createFilter(Context context, FilterType filterType){
        switch(filterType){
            case CONTRAST:
                return new i_2(2.0f);
            case BRIGHTNESS:
                return new e_2(1.5f);
            case SATURATION:
                return new e0_2(1.0f);
            default:
                // An enum value without a case fails at runtime rather than returning null, so
                // adding a type here also needs a new case.
                throw new IllegalStateException("No filter of that type!");
        }
    }

    // Maps a 0-100 percentage onto the parameter range of the wrapped filter.
    public static class FilterAdjuster {

        /**
         * Stays null for filters with no matching branch. adjust() then does nothing.
         */
        private final AdjusterBase<? extends n_2> adjuster;

        /**
         * The first matching instanceof branch wins, so the order of the checks decides which
         * adjuster a filter gets. Each adjuster is only given a filter of the type it declares, so
         * its getFilter() cast holds.
         */
        public FilterAdjuster(final n_2 filter) {
            if (filter instanceof g0_2) {
                adjuster = new SharpenAdjuster().setFilter(filter);
            } else if (filter instanceof f0_2) {
                adjuster = new GammaAdjuster().setFilter(filter);
            } else if (filter instanceof i_2) {
                adjuster = new ContrastAdjuster().setFilter(filter);
            } else if (filter instanceof p_2) {
                adjuster = new PosterizeAdjuster().setFilter(filter);
            } else if (filter instanceof e_2) {
                adjuster = new BrightnessAdjuster().setFilter(filter);
            } else if (filter instanceof h0_2) {
                adjuster = new ToneAdjuster().setFilter(filter);
            } else if (filter instanceof l_2) {
                adjuster = new HighlightShadowAdjuster().setFilter(filter);
            } else if (filter instanceof c_2) {
                adjuster = new SketchAdjuster().setFilter(filter);
            } else if (filter instanceof v_2) {
                adjuster = new HueRotationAdjuster().setFilter(filter);
            } else if (filter instanceof b0_2) {
                adjuster = new PixelationAdjuster().setFilter(filter);
            } else if (filter instanceof a0_2) {
                adjuster = new MonochromeAdjuster().setFilter(filter);
            } else if (filter instanceof e0_2) {
                adjuster = new SaturationAdjuster().setFilter(filter);
            } else if (filter instanceof m_2) {
                adjuster = new ExposureAdjuster().setFilter(filter);
            } else if (filter instanceof u_2) {
                adjuster = new SepiaAdjuster().setFilter(filter);
            } else if (filter instanceof y_2) {
                adjuster = new GrayscaleAdjuster().setFilter(filter);
            } else if (filter instanceof z_2) {
                adjuster = new InvertAdjuster().setFilter(filter);
            } else if (filter instanceof c0_2) {
                adjuster = new LuminanceAdjuster().setFilter(filter);
            } else if (filter instanceof p0_2) {
                adjuster = new WhiteBalanceAdjuster().setFilter(filter);
            } else if (filter instanceof o0_2) {
                adjuster = new VignetteAdjuster().setFilter(filter);
            } else if (filter instanceof k_2) {
                adjuster = new CrosshatchAdjuster().setFilter(filter);
            } else if (filter instanceof q_2) {
                adjuster = new SobelEdgeAdjuster().setFilter(filter);
            } else if (filter instanceof j_2) {
                adjuster = new GaussianBlurAdjuster().setFilter(filter);
            } else if (filter instanceof f_2) {
                adjuster = new BulgeDistortionAdjuster().setFilter(filter);
            } else if (filter instanceof r_2) {
                adjuster = new EmbossAdjuster().setFilter(filter);
            } else if (filter instanceof t_2) {
                adjuster = new Transform2DAdjuster().setFilter(filter);
            } else if (filter instanceof i0_2) {
                adjuster = new OpacityAdjuster().setFilter(filter);
            } else if (filter instanceof j0_2) {
                adjuster = new HazeAdjuster().setFilter(filter);
            } else if (filter instanceof g_2) {
                adjuster = new RgbAdjuster().setFilter(filter);
            } else if (filter instanceof w_2) {
                adjuster = new SwirlAdjuster().setFilter(filter);
            } else if (filter instanceof d_2) {
                adjuster = new ToonAdjuster().setFilter(filter);
            } else if (filter instanceof k0_2) {
                adjuster = new HueAdjuster().setFilter(filter);
            } else {
                adjuster = null;
            }
        }

        /**
         * Percentages are not clamped. Values outside 0-100 extrapolate past the range ends.
         */
        public void adjust(final int percentage) {
            if (adjuster != null) {
                adjuster.adjust(percentage);
            }
        }

        private class SharpenAdjuster extends AdjusterBase<g0_2> {
            @Override
            public void adjust(final int percentage) {
                // Range -4 to 4 centres on 0 at 50%. For example, 25 gives -4 + 8 * 25 / 100 = -2.
                getFilter().v(scaleFloat(percentage, -4.0f, 4.0f));
            }
        }

        private class MonochromeAdjuster extends AdjusterBase<a0_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().v(scaleFloat(percentage, 1.0f, 100.0f));
            }
        }

        private class HueRotationAdjuster extends AdjusterBase<v_2> {
            @Override
            public void adjust(final int percentage) {
                // 0-100 maps to 0-360. For example, 50 gives 180.
                getFilter().v(scaleFloat(percentage, 0, 360));
            }
        }

        private class ContrastAdjuster extends AdjusterBase<i_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().v(scaleFloat(percentage, 0, 2.0f));
            }
        }

        private class PosterizeAdjuster extends AdjusterBase<p_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().v(scaleFloat(percentage, 0, 3.0f));
            }
        }

        private class BrightnessAdjuster extends AdjusterBase<e_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().v(scaleFloat(percentage, -1.0f, 1.0f));
            }
        }

        private class GammaAdjuster extends AdjusterBase<f0_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().w(scaleFloat(percentage, 0.0f, 2.0f));
            }
        }

        private class ToneAdjuster extends AdjusterBase<h0_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().A(scaleFloat(percentage, 0.0f, 5.0f));
            }
        }

        private class HighlightShadowAdjuster extends AdjusterBase<l_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().y(scaleFloat(percentage, 0.0f, 4.0f));
            }
        }

        private class PixelationAdjuster extends AdjusterBase<b0_2> {
            @Override
            public void adjust(final int percentage) {
                // Integer scaling truncates. For example, 50 gives 1 + 49 * 50 / 100 = 1 + 24 =
                // 25. The lowest value is 1, at 0%.
                getFilter().v(scaleInt(percentage, 1, 50));
            }
        }

        private class SketchAdjuster extends AdjusterBase<c_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().v(scaleFloat(percentage, 0.0f, 5.0f));
            }
        }

        private class SaturationAdjuster extends AdjusterBase<e0_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().v(scaleFloat(percentage, 0.0f, 2.0f));
            }
        }

        private class ExposureAdjuster extends AdjusterBase<m_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().v(scaleFloat(percentage, -10.0f, 10.0f));
            }
        }

        private class SepiaAdjuster extends AdjusterBase<u_2> {
            @Override
            public void adjust(final int percentage) {
                // Both setters get the same scaled value.
                getFilter().w(scaleFloat(percentage, 0.0f, 1.0f));
                getFilter().v(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class GrayscaleAdjuster extends AdjusterBase<y_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().x(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class InvertAdjuster extends AdjusterBase<z_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().v(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class LuminanceAdjuster extends AdjusterBase<c0_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().x(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class WhiteBalanceAdjuster extends AdjusterBase<p0_2> {
            @Override
            public void adjust(final int percentage) {
                // 2000-8000 span. For example, 50 gives 5000.
                getFilter().v(scaleFloat(percentage, 2000.0f, 8000.0f));
            }
        }

        private class VignetteAdjuster extends AdjusterBase<o0_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().y(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class CrosshatchAdjuster extends AdjusterBase<k_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().x(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class SobelEdgeAdjuster extends AdjusterBase<q_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().D(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class GaussianBlurAdjuster extends AdjusterBase<j_2> {
            @Override
            public void adjust(final int percentage) {
                // The second range is a tenth of the first, so both move together. For example, 50
                // gives 0.03 and 0.003.
                getFilter().v(scaleFloat(percentage, 0.0f, 0.06f));
                getFilter().w(scaleFloat(percentage, 0.0f, 0.006f));
            }
        }

        private class BulgeDistortionAdjuster extends AdjusterBase<f_2> {
            @Override
            public void adjust(final int percentage) {
                // Same percentage, different ranges. For example, 50 gives 0.5 for x and 0.0 for
                // y.
                getFilter().x(scaleFloat(percentage, 0.0f, 1.0f));
                getFilter().y(scaleFloat(percentage, -1.0f, 1.0f));
            }
        }

        private class EmbossAdjuster extends AdjusterBase<r_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().x(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class Transform2DAdjuster extends AdjusterBase<t_2> {
            @Override
            public void adjust(final int percentage) {
                // Both setters get the same value, so 50 yields 0 for each and the ends yield -0.3
                // and 0.3.
                getFilter().v(scaleFloat(percentage, -0.3f, 0.3f));
                getFilter().w(scaleFloat(percentage, -0.3f, 0.3f));
            }
        }

        private class OpacityAdjuster extends AdjusterBase<i0_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().x(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class HazeAdjuster extends AdjusterBase<j0_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().v(scaleFloat(percentage, 0.0f, 2.0f));
            }
        }

        private class RgbAdjuster extends AdjusterBase<g_2> {
            @Override
            public void adjust(final int percentage) {
                // The three channels are driven by percentage, percentage/2 and percentage/3,
                // using integer division before scaling. For example, 75 gives 0.75, 0.37 and
                // 0.25.
                getFilter().w(new float[]{
                        scaleFloat(percentage, 0.0f, 1.0f),
                        scaleFloat(percentage/2, 0.0f, 1.0f),
                        scaleFloat(percentage/3, 0.0f, 1.0f)});
            }
        }

        private class SwirlAdjuster extends AdjusterBase<w_2> {
            @Override
            public void adjust(final int percentage) {
                // Only the middle argument follows the percentage. The first and last stay 0 and
                // 1f.
                getFilter().x(0, scaleFloat(percentage, 0.0f, 1f), 1f);
            }
        }

        private class ToonAdjuster extends AdjusterBase<d_2> {
            @Override
            public void adjust(final int percentage) {
                getFilter().v(scaleFloat(percentage, 0.0f, 15.0f));
            }
        }

        private class HueAdjuster extends AdjusterBase<k0_2> {
            @Override
            public void adjust(final int percentage) {
                // A 4x4 matrix in OpenGL's column-major layout needs 16 floats.
                float[] rotation = new float[16];
                // Rotates about the z axis (0, 0, 1). The angle uses integer arithmetic before the
                // float conversion, so 33 gives 11880 / 100 = 118 degrees, not 118.8.
                Matrix.setRotateM(rotation, 0, (percentage*360/100), 0, 0, 1);
                getFilter().v(rotation);
            }
        }

        /**
         * Holds the wrapped filter and the percentage-to-range helpers shared by every adjuster.
         */
        private abstract class AdjusterBase<T extends n_2> {

            private T filter;

            public AdjusterBase<T> setFilter(final n_2 filter) {
                // The cast is unchecked. A filter of the wrong type passes here and fails only
                // when a subclass uses the result of getFilter().
                this.filter = (T) filter;
                return this;
            }

            public T getFilter() {
                return filter;
            }

            public abstract void adjust(final int percentage);

            /**
             * Linear mapping: 0 gives rangeMin and 100 gives rangeMax. The 100.0f keeps the
             * division in float.
             */
            protected float scaleFloat(final int percentage, final float rangeMin, final float rangeMax) {
                return rangeMin + (rangeMax - rangeMin) * percentage / 100.0f;
            }

            protected int scaleInt(final int percentage, final int rangeMin, final int rangeMax) {
                // All-int arithmetic, so the result truncates toward zero and a large percentage
                // can overflow the product.
                return rangeMin + (rangeMax - rangeMin) * percentage / 100;
            }

        }

    }

    public enum FilterType {
        CONTRAST,
        GRAYSCALE,
        SHARPEN,
        SEPIA,
        SOBEL_EDGE_DETECTION,
        THREE_X_THREE_CONVOLUTION,
        FILTER_GROUP,
        EMBOSS,
        POSTERIZE,
        GAMMA,
        BRIGHTNESS,
        INVERT,
        HUE,
        PIXELATION,
        SATURATION,
        EXPOSURE,
        HIGHLIGHT_SHADOW,
        MONOCHROME,
        OPACITY,
        RGB,
        WHITE_BALANCE,
        VIGNETTE,
        TONE_CURVE,
        BLEND_COLOR_BURN,
        BLEND_COLOR_DODGE,
        BLEND_DARKEN,
        BLEND_DIFFERENCE,
        BLEND_DISSOLVE,
        BLEND_EXCLUSION,
        BLEND_SOURCE_OVER,
        BLEND_HARD_LIGHT,
        BLEND_LIGHTEN,
        BLEND_ADD,
        BLEND_DIVIDE,
        BLEND_MULTIPLY,
        BLEND_OVERLAY,
        BLEND_SCREEN,
        BLEND_ALPHA,
        BLEND_COLOR,
        BLEND_HUE,
        BLEND_SATURATION,
        BLEND_LUMINOSITY,
        BLEND_LINEAR_BURN,
        BLEND_SOFT_LIGHT,
        BLEND_SUBTRACT,
        BLEND_CHROMA_KEY,
        BLEND_NORMAL,
        LOOKUP_AMATORKA,
        GAUSSIAN_BLUR,
        CROSSHATCH,
        BOX_BLUR,
        CGA_COLORSPACE,
        DILATION,
        KUWAHARA,
        RGB_DILATION,
        SKETCH,
        TOON,
        SMOOTH_TOON,
        BULGE_DISTORTION,
        GLASS_SPHERE,
        HAZE,
        LAPLACIAN,
        NON_MAXIMUM_SUPPRESSION,
        SPHERE_REFRACTION,
        SWIRL,
        WEAK_PIXEL_INCLUSION,
        FALSE_COLOR,
        COLOR_BALANCE,
        LEVELS_FILTER_MIN,
        BILATERAL_BLUR,
        HALFTONE,
        TRANSFORM2D
    }
}
