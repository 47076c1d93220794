/*
 * Adapts one GPUImage filter to the chain's BaseLayer calls, forwarding init, size and draw to it.
 * The filter is picked once, in the constructor; any type without a case gets the plain
 * GPUImageFilter, which passes its input through.
 */
package app.editor.video.core.filter;

import app.editor.video.core.gl.layer.base.BaseLayer;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/** The clip's colour filter: a GPUImage filter of the chosen type. */
public class FilterLayer extends BaseLayer {
    public final GPUFilterType type;
    public final GPUImageFilter filter;

    public FilterLayer(GPUFilterType type) {
        this.type = type;
        filter = create(type);
    }

    /**
     * The type must not be null: a switch on a null enum throws NullPointerException.
     */
    static GPUImageFilter create(GPUFilterType type) {
        switch (type) {
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case WARM:
                // White balance takes a temperature in kelvin and a tint; the filter's neutral is
                // 5000, so 6500 warms and 3500 cools, tint left at 0.
                return new GPUImageWhiteBalanceFilter(6500f, 0f);
            case COOL:
                return new GPUImageWhiteBalanceFilter(3500f, 0f);
            case VIVID:
                // For saturation and contrast 1.0 leaves the picture unchanged: 1.6 strengthens
                // colour, 0.7 flattens contrast.
                return new GPUImageSaturationFilter(1.6f);
            case FADE:
                return new GPUImageContrastFilter(0.7f);
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            default:
                return new GPUImageFilter();
        }
    }

    @Override
    public void init() {
        // onInit builds the filter's shader program, so a GL context must be current; the flag
        // lets FilterChain.init skip it later.
        filter.onInit();
        initialized = true;
    }

    @Override
    public void onInitialized() {
        filter.onInitialized();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        filter.onOutputSizeChanged(width, height);
    }

    @Override
    public void draw(int textureId, FloatBuffer vertices, FloatBuffer texCoords) {
        filter.onDraw(textureId, vertices, texCoords);
    }
}
