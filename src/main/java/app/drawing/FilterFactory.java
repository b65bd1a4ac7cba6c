/*
 * Builds GPUImage filters and maps a 0-100 slider value onto each filter's own parameters.
 * createFilter turns a FilterType into a filter with a fixed starting value for three types and
 * throws for the rest. FilterAdjuster wraps a filter and chooses, by instanceof, the AdjusterBase
 * subclass that knows that filter's setters. It then forwards each adjust call to that subclass,
 * which converts the percentage with the shared linear scaleFloat or scaleInt. The FilterType enum
 * lists many more types than createFilter builds.
 */
package app.drawing;

import android.content.Context;
import android.opengl.Matrix;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

public class FilterFactory {

    /**
     * Only CONTRAST, BRIGHTNESS and SATURATION get a filter. Every other constant reaches the
     * default branch and throws IllegalStateException, and a null filterType makes the enum switch
     * throw NullPointerException.
     */
    public static GPUImageFilter createFilter(Context context, FilterType filterType){
        switch(filterType){
            case CONTRAST:
                return new GPUImageContrastFilter(2.0f);
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(1.5f);
            case SATURATION:
                return new GPUImageSaturationFilter(1.0f);
            default:
                throw new IllegalStateException("No filter of that type!");
        }
    }

    // Maps a 0-100 percentage onto the parameter range of the wrapped filter.
    public static class FilterAdjuster {

        /**
         * Null when the filter matched no branch, in which case adjust does nothing.
         */
        private final AdjusterBase<? extends GPUImageFilter> adjuster;

        public FilterAdjuster(final GPUImageFilter filter) {
            // The checks run top to bottom and the first match wins. So if one listed filter class
            // extends another, the earlier branch decides which adjuster it gets.
            if (filter instanceof GPUImageSharpenFilter) {
                adjuster = new SharpenAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageSepiaToneFilter) {
                adjuster = new SepiaAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageContrastFilter) {
                adjuster = new ContrastAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageGammaFilter) {
                adjuster = new GammaAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageBrightnessFilter) {
                adjuster = new BrightnessAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageSobelEdgeDetectionFilter) {
                adjuster = new SobelEdgeAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageEmbossFilter) {
                adjuster = new EmbossAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImage3x3TextureSamplingFilter) {
                adjuster = new TextureSamplingAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageHueFilter) {
                adjuster = new HueRotationAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImagePosterizeFilter) {
                adjuster = new PosterizeAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImagePixelationFilter) {
                adjuster = new PixelationAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageSaturationFilter) {
                adjuster = new SaturationAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageExposureFilter) {
                adjuster = new ExposureAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                adjuster = new HighlightShadowAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageMonochromeFilter) {
                adjuster = new MonochromeAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageOpacityFilter) {
                adjuster = new OpacityAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageRGBFilter) {
                adjuster = new RgbAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                adjuster = new WhiteBalanceAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageVignetteFilter) {
                adjuster = new VignetteAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageDissolveBlendFilter) {
                adjuster = new DissolveBlendAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                adjuster = new GaussianBlurAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageCrosshatchFilter) {
                adjuster = new CrosshatchAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageBulgeDistortionFilter) {
                adjuster = new BulgeDistortionAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageGlassSphereFilter) {
                adjuster = new GlassSphereAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageHazeFilter) {
                adjuster = new HazeAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageSphereRefractionFilter) {
                adjuster = new SphereRefractionAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageSwirlFilter) {
                adjuster = new SwirlAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageColorBalanceFilter) {
                adjuster = new ColorBalanceAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageLevelsFilter) {
                adjuster = new LevelsAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageBilateralBlurFilter) {
                adjuster = new BilateralBlurAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageTransformFilter) {
                adjuster = new TransformAdjuster().setFilter(filter);
            } else {
                // A filter type with no adjuster is accepted rather than rejected; it just ignores
                // later adjust calls.
                adjuster = null;
            }
        }

        /**
         * Passes the raw percentage on unchanged. Nothing here or in scaleFloat clamps it, so
         * values outside 0-100 go past each range: 150 on a 0-2 range gives 3.0.
         */
        public void adjust(final int percentage) {
            if (adjuster != null) {
                adjuster.adjust(percentage);
            }
        }

        private class SharpenAdjuster extends AdjusterBase<GPUImageSharpenFilter> {
            @Override
            public void adjust(final int percentage) {
                // Centred range: 25 gives -4 + 8*25/100 = -2.0, and 50 gives 0.
                getFilter().setSharpness(scaleFloat(percentage, -4.0f, 4.0f));
            }
        }

        private class PixelationAdjuster extends AdjusterBase<GPUImagePixelationFilter> {
            @Override
            public void adjust(final int percentage) {
                // Pixel size runs from 1 at 0 up to 100 at 100.
                getFilter().setPixel(scaleFloat(percentage, 1.0f, 100.0f));
            }
        }

        private class HueRotationAdjuster extends AdjusterBase<GPUImageHueFilter> {
            @Override
            public void adjust(final int percentage) {
                // Hue in degrees, one full turn across the slider; 25 gives 90.
                getFilter().setHue(scaleFloat(percentage, 0, 360));
            }
        }

        private class ContrastAdjuster extends AdjusterBase<GPUImageContrastFilter> {
            @Override
            public void adjust(final int percentage) {
                // 50 gives 1.0, the midpoint of 0 to 2.
                getFilter().setContrast(scaleFloat(percentage, 0, 2.0f));
            }
        }

        private class GammaAdjuster extends AdjusterBase<GPUImageGammaFilter> {
            @Override
            public void adjust(final int percentage) {
                // Each percentage point adds 0.03 to gamma, so 50 gives 1.5.
                getFilter().setGamma(scaleFloat(percentage, 0, 3.0f));
            }
        }

        private class BrightnessAdjuster extends AdjusterBase<GPUImageBrightnessFilter> {
            @Override
            public void adjust(final int percentage) {
                // Centred range: 0 gives -1, 50 gives 0 and 100 gives 1.
                getFilter().setBrightness(scaleFloat(percentage, -1.0f, 1.0f));
            }
        }

        private class SepiaAdjuster extends AdjusterBase<GPUImageSepiaToneFilter> {
            @Override
            public void adjust(final int percentage) {
                // Intensity can reach twice 1.0 at the top of the slider.
                getFilter().setIntensity(scaleFloat(percentage, 0.0f, 2.0f));
            }
        }

        private class SobelEdgeAdjuster extends AdjusterBase<GPUImageSobelEdgeDetectionFilter> {
            @Override
            public void adjust(final int percentage) {
                // Line size runs from 0 to 5; 20 gives 1.0.
                getFilter().setLineSize(scaleFloat(percentage, 0.0f, 5.0f));
            }
        }

        private class EmbossAdjuster extends AdjusterBase<GPUImageEmbossFilter> {
            @Override
            public void adjust(final int percentage) {
                // Intensity runs from 0 to 4; 25 gives 1.0.
                getFilter().setIntensity(scaleFloat(percentage, 0.0f, 4.0f));
            }
        }

        private class PosterizeAdjuster extends AdjusterBase<GPUImagePosterizeFilter> {
            @Override
            public void adjust(final int percentage) {
                // Integer scaling truncates: 50 gives 1 + 49*50/100 = 1 + 24 = 25, and 0 still
                // gives 1 colour level.
                getFilter().setColorLevels(scaleInt(percentage, 1, 50));
            }
        }

        private class TextureSamplingAdjuster extends AdjusterBase<GPUImage3x3TextureSamplingFilter> {
            @Override
            public void adjust(final int percentage) {
                // Uses the same 0-5 line size range as the Sobel adjuster.
                getFilter().setLineSize(scaleFloat(percentage, 0.0f, 5.0f));
            }
        }

        private class SaturationAdjuster extends AdjusterBase<GPUImageSaturationFilter> {
            @Override
            public void adjust(final int percentage) {
                // 50 gives 1.0, the midpoint of the range.
                getFilter().setSaturation(scaleFloat(percentage, 0.0f, 2.0f));
            }
        }

        private class ExposureAdjuster extends AdjusterBase<GPUImageExposureFilter> {
            @Override
            public void adjust(final int percentage) {
                // Wide symmetric range: each percentage point moves exposure by 0.2, so 50 gives
                // 0.
                getFilter().setExposure(scaleFloat(percentage, -10.0f, 10.0f));
            }
        }

        private class HighlightShadowAdjuster extends AdjusterBase<GPUImageHighlightShadowFilter> {
            @Override
            public void adjust(final int percentage) {
                // Shadows and highlights get the same value from one slider.
                getFilter().setShadows(scaleFloat(percentage, 0.0f, 1.0f));
                getFilter().setHighlights(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class MonochromeAdjuster extends AdjusterBase<GPUImageMonochromeFilter> {
            @Override
            public void adjust(final int percentage) {
                // Percentage maps directly to a 0-1 fraction: 40 gives 0.4.
                getFilter().setIntensity(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class OpacityAdjuster extends AdjusterBase<GPUImageOpacityFilter> {
            @Override
            public void adjust(final int percentage) {
                // Same direct 0-1 mapping as monochrome intensity.
                getFilter().setOpacity(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class RgbAdjuster extends AdjusterBase<GPUImageRGBFilter> {
            @Override
            public void adjust(final int percentage) {
                // Only the red channel follows the slider; green and blue keep whatever the filter
                // already holds.
                getFilter().setRed(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class WhiteBalanceAdjuster extends AdjusterBase<GPUImageWhiteBalanceFilter> {
            @Override
            public void adjust(final int percentage) {
                // Temperature moves 60 units per point: 50 gives 2000 + 6000*50/100 = 5000.
                getFilter().setTemperature(scaleFloat(percentage, 2000.0f, 8000.0f));
            }
        }

        private class VignetteAdjuster extends AdjusterBase<GPUImageVignetteFilter> {
            @Override
            public void adjust(final int percentage) {
                // Only the vignette start moves; the end keeps the filter's current value.
                getFilter().setVignetteStart(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class DissolveBlendAdjuster extends AdjusterBase<GPUImageDissolveBlendFilter> {
            @Override
            public void adjust(final int percentage) {
                // Mix follows the slider directly, so 0 gives 0.0 and 100 gives 1.0.
                getFilter().setMix(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class GaussianBlurAdjuster extends AdjusterBase<GPUImageGaussianBlurFilter> {
            @Override
            public void adjust(final int percentage) {
                // Blur size follows the slider directly from 0 to 1.
                getFilter().setBlurSize(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class CrosshatchAdjuster extends AdjusterBase<GPUImageCrosshatchFilter> {
            @Override
            public void adjust(final int percentage) {
                // Spacing and line width keep a fixed 10:1 ratio: 50 gives spacing 0.03 and width
                // 0.003.
                getFilter().setCrossHatchSpacing(scaleFloat(percentage, 0.0f, 0.06f));
                getFilter().setLineWidth(scaleFloat(percentage, 0.0f, 0.006f));
            }
        }

        private class BulgeDistortionAdjuster extends AdjusterBase<GPUImageBulgeDistortionFilter> {
            @Override
            public void adjust(final int percentage) {
                // Same percentage, different ranges. For example, 50 gives 0.5 for the radius and 0.0
                // for the scale.
                getFilter().setRadius(scaleFloat(percentage, 0.0f, 1.0f));
                getFilter().setScale(scaleFloat(percentage, -1.0f, 1.0f));
            }
        }

        private class GlassSphereAdjuster extends AdjusterBase<GPUImageGlassSphereFilter> {
            @Override
            public void adjust(final int percentage) {
                // Radius follows the slider from 0 to 1, as in the bulge and sphere refraction
                // adjusters.
                getFilter().setRadius(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class HazeAdjuster extends AdjusterBase<GPUImageHazeFilter> {
            @Override
            public void adjust(final int percentage) {
                // Distance and slope share one range: 0 gives -0.3 for both and 50 gives 0.
                getFilter().setDistance(scaleFloat(percentage, -0.3f, 0.3f));
                getFilter().setSlope(scaleFloat(percentage, -0.3f, 0.3f));
            }
        }

        private class SphereRefractionAdjuster extends AdjusterBase<GPUImageSphereRefractionFilter> {
            @Override
            public void adjust(final int percentage) {
                // Radius follows the slider from 0 to 1.
                getFilter().setRadius(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class SwirlAdjuster extends AdjusterBase<GPUImageSwirlFilter> {
            @Override
            public void adjust(final int percentage) {
                // Angle runs from 0 to 2 across the slider.
                getFilter().setAngle(scaleFloat(percentage, 0.0f, 2.0f));
            }
        }

        private class ColorBalanceAdjuster extends AdjusterBase<GPUImageColorBalanceFilter> {
            @Override
            public void adjust(final int percentage) {
                // The three midtone channels take the full, half and third percentage, with
                // integer division done first. So 50 gives 0.5, then 25/100 = 0.25, then 16/100 =
                // 0.16.
                getFilter().setMidtones(new float[]{
                        scaleFloat(percentage, 0.0f, 1.0f),
                        scaleFloat(percentage/2, 0.0f, 1.0f),
                        scaleFloat(percentage/3, 0.0f, 1.0f)});
            }
        }

        private class LevelsAdjuster extends AdjusterBase<GPUImageLevelsFilter> {
            @Override
            public void adjust(final int percentage) {
                // Only the middle argument follows the slider; the first and last stay at 0 and 1.
                getFilter().setMin(0, scaleFloat(percentage, 0.0f, 1f), 1f);
            }
        }

        private class BilateralBlurAdjuster extends AdjusterBase<GPUImageBilateralBlurFilter> {
            @Override
            public void adjust(final int percentage) {
                // Normalization factor runs from 0 to 15, so 20 gives 3.0.
                getFilter().setDistanceNormalizationFactor(scaleFloat(percentage, 0.0f, 15.0f));
            }
        }

        private class TransformAdjuster extends AdjusterBase<GPUImageTransformFilter> {
            @Override
            public void adjust(final int percentage) {
                float[] rotation = new float[16];
                // Integer arithmetic truncates the angle: 25 gives 90 degrees, but 33 gives
                // 11880/100 = 118 rather than 118.8. The axis (0, 0, 1) turns the image within its
                // own plane, and setRotateM fills the 16 floats as a 4x4 matrix.
                Matrix.setRotateM(rotation, 0, (percentage*360/100), 0, 0, 1);
                getFilter().setTransform3D(rotation);
            }
        }

        /**
         * Holds one filter typed as T, so each subclass supplies only the mapping from percentage
         * to setter calls.
         */
        private abstract class AdjusterBase<T extends GPUImageFilter> {

            private T filter;

            public AdjusterBase<T> setFilter(final GPUImageFilter filter) {
                // Unchecked cast: because of erasure nothing is tested here, and a mismatched
                // filter would only fail when a subclass calls a setter. The FilterAdjuster
                // constructor keeps the types matched by pairing each adjuster with a filter that
                // passed its instanceof check.
                this.filter = (T) filter;
                return this;
            }

            public T getFilter() {
                return filter;
            }

            public abstract void adjust(final int percentage);

            protected float scaleFloat(final int percentage, final float rangeMin, final float rangeMax) {
                // Linear map from rangeMin at 0 to rangeMax at 100. The float division keeps
                // fractions, so 33 on 0-1 gives 0.33.
                return rangeMin + (rangeMax - rangeMin) * percentage / 100.0f;
            }

            protected int scaleInt(final int percentage, final int rangeMin, final int rangeMax) {
                // All-int arithmetic: multiplying before dividing keeps precision, but the
                // quotient is truncated before rangeMin is added. For example, 33 on 1-50 gives 1
                // + 1617/100 = 17.
                return rangeMin + (rangeMax - rangeMin) * percentage / 100;
            }

        }

    }

    /**
     * createFilter builds only CONTRAST, BRIGHTNESS and SATURATION; passing any other constant
     * makes it throw.
     */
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
