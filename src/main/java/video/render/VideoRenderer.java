/*
 * Drives OpenGL ES 2.0 drawing for a GLSurfaceView by passing a source texture through a filter
 * chain each frame. Other threads post work to a shared task queue, and each frame drains that
 * queue under its lock before drawing, so layer swaps and resizes happen on the render thread. The
 * frame then notifies the listener and honors the one-shot skip flag. It refreshes the coordinate
 * buffers from the optional sources and lazily initializes the chain and the output layers. Last,
 * it draws with the video or image output layer as the chain's first source, depending on the
 * texture type.
 */
package video.render;

import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.editor.video.core.filter.FilterChain;
import app.editor.video.core.filter.FilterFactory;
import app.editor.video.core.filter.FilterLayer;
import app.editor.video.core.filter.IdentityFilter;
import app.editor.video.core.filter.ImageLayer;
import app.editor.media.EffectModel;
import app.editor.video.core.gl.layer.base.BaseLayer;
import app.editor.video.core.gl.layer.base.OutputLayer;
import app.editor.video.core.gl.layer.base.TextureCoords;
import app.editor.effect.Timeline;

import app.util.AppUtils;
import app.util.FileUtil;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer implements GLSurfaceView.Renderer {
	/**
	 * A full-view quad in clip space, two floats per corner: bottom-left, bottom-right, top-left,
	 * top-right.
	 */
	public static final float CUBE_VERTICES[] = {
			-1.0f, -1.0f,
			1.0f, -1.0f,
			-1.0f, 1.0f,
			1.0f, 1.0f,
	};

	public FloatBuffer vertexBuffer; // Buffer for vertex-array
	public FloatBuffer texCoordBuffer;
	/**
	 * Quad coordinates handed to the identity filter each frame; overwritten whenever the cube
	 * source returns a non-null array.
	 */
	public FloatBuffer cubeTexBuffer;
	public int viewWidth;
	public int viewHeight;
	public TextureSource textureSource;
	public FrameListener frameListener;

	/**
	 * One-shot flag: when set, the next frame skips drawing and resets it.
	 */
	public boolean skipDraw = false;

	/**
	 * Guarded by its own monitor; queueTask adds to it and onDrawFrame drains it.
	 */
	public final LinkedList<Runnable> taskQueue = new LinkedList<Runnable> ();

	/**
	 * Identity filter that receives cubeTexBuffer each frame; stays null if the chain has none.
	 */
	public IdentityFilter videoFilter;
	public FilterChain filterChain = new FilterChain();
	public OutputLayer videoOutput = new OutputLayer();
	public BaseLayer imageOutput = new BaseLayer();

	public ImageLayer videoLayer;

	public CoordsSource coordsSource;

	public CubeCoordsSource cubeSource;

	/**
	 * A null listener is ignored, so this method cannot clear a listener once one is set.
	 */
	public void setFrameListener(FrameListener frameListener) {
		if(frameListener != null){
			this.frameListener = frameListener;
		}
	}

	public VideoRenderer(GLSurfaceView glv) {
		if (glv != null) {
			glv.setEGLContextClientVersion(2);
			// RGBA at 8 bits each, a 16-bit depth buffer and no stencil; the translucent format
			// lets the transparent clear color show what lies behind the surface.
			glv.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			glv.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			glv.setRenderer(this);
			// Frames are drawn only when a render is requested, so queued tasks also wait for the
			// next requested frame.
			glv.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}

		// Capacity is 8 floats × 4 bytes × 2 = 64 bytes, room for 16 floats, of which the 8
		// vertices fill the first half; position(0) rewinds for reading.
		vertexBuffer = AppUtils.toFloatBuffer(ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4 * 2));
		((Buffer) vertexBuffer.put(CUBE_VERTICES)).position(0);

		texCoordBuffer = AppUtils.toFloatBuffer(ByteBuffer.allocateDirect(TextureCoords.DEFAULT.length * 4 * 2));
		((Buffer) texCoordBuffer.put(TextureCoords.DEFAULT)).position(0);

		cubeTexBuffer = AppUtils.toFloatBuffer(ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4 * 2));
		((Buffer) cubeTexBuffer.put(CUBE_VERTICES)).position(0);

		// Chain order: output layer, a factory-made filter, the identity filter that gets cube
		// coordinates, then a NOFILTER filter layer that FilterSwapTask later replaces.
		filterChain.addLayer(videoOutput);
		filterChain.addLayer(FilterFactory.create(16));

		videoFilter = new IdentityFilter();
		filterChain.addLayer(videoFilter);

		filterChain.addLayer(new FilterLayer(GPUFilterType.NOFILTER));
	}

	/**
	 * Adopts an existing chain instead of building one and does no GLSurfaceView setup.
	 */
	public VideoRenderer(int viewWidth, int viewHeight, FilterChain filterChain){
		vertexBuffer = AppUtils.toFloatBuffer(ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4 * 2));
		((Buffer) vertexBuffer.put(CUBE_VERTICES)).position(0);

		texCoordBuffer = AppUtils.toFloatBuffer(ByteBuffer.allocateDirect(TextureCoords.DEFAULT.length * 4 * 2));
		((Buffer) texCoordBuffer.put(TextureCoords.DEFAULT)).position(0);

		cubeTexBuffer = AppUtils.toFloatBuffer(ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4 * 2));
		((Buffer) cubeTexBuffer.put(CUBE_VERTICES)).position(0);

		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;

		// The last identity filter in the chain wins; with none, videoFilter stays null.
		for(BaseLayer filter: filterChain.layers){
			if(filter instanceof IdentityFilter){
				videoFilter = (IdentityFilter) filter;
			}
		}

		this.filterChain = filterChain;
		// Added to the queue so the adopted chain is sized to the given view on the first
		// onDrawFrame.
		taskQueue.add(new SizeChangeTask(this, filterChain));
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		viewWidth = width;
		// Stored so that queued tasks can resize the chain to the latest surface size.
		viewHeight = height;
		filterChain.onSizeChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl10) {
		try {
			// Tasks run while the lock is held; a task that calls queueTask re-enters the same
			// monitor, and the while loop picks up that task in this same pass.
			synchronized (taskQueue) {
				while (taskQueue.size() > 0) {
					Runnable r = taskQueue.poll();
					if (r != null) {
						r.run();
					}
				}
			}
		} catch (Exception e) {
			// A failing task ends the drain; the tasks after it stay queued for the next frame.
			e.printStackTrace();
		}

		// The listener must be an EffectModel, because the cast below fails for any other
		// implementation.
		if(frameListener != null){
			((EffectModel) frameListener).onFrame();
		}

		FileUtil.logD("jdoe VideoRender", "onDrawFrame withoutDraw 1:" + skipDraw);
		// Queued tasks and the listener have already run, so a skipped frame still advances that
		// state.
		if(skipDraw){
			skipDraw = false;
			return;
		}
		FileUtil.logD("jdoe VideoRender", "onDrawFrame withoutDraw 2:" + skipDraw);
		// An inactive source ends the frame. With no source at all, the layers still get
		// initialized but nothing is drawn.
		if (textureSource != null && !textureSource.isActive()) {
			return;
		}
		FileUtil.logD("jdoe VideoRender", "onDrawFrame outTexture isTextureActive");

		if(cubeSource != null) {
			// A null result keeps the previous cube coordinates.
			float[] cube = cubeSource.computeCubeCoords(viewWidth, viewHeight);
			// clear() resets position and limit before refilling; the array must fit the buffer's
			// 16-float capacity.
			if(cube != null) {
				FileUtil.logD("jdoe VideoRender", "mediaCube");
				((Buffer) cubeTexBuffer).clear();
				((Buffer) cubeTexBuffer.put(cube)).position(0);
			}
		}

		if(videoFilter!= null) {
			// Reassigned every frame so the identity filter reads the current cube coordinates.
			videoFilter.cubeBuffer = cubeTexBuffer;
		}

		if(coordsSource != null) {
			float[] coords = coordsSource.getTextureCoords();
			// A replacement array must fit the capacity, which is twice TextureCoords.DEFAULT's
			// length in floats.
			if (coords != null) {
				FileUtil.logD("jdoe VideoRender", "mediaTexture");
				((Buffer) texCoordBuffer).clear();
				((Buffer) texCoordBuffer.put(coords)).position(0);
			}
		}

		// Lazy setup here keeps GL initialization on the render thread, where the GL context is
		// current.
		if (!filterChain.initialized) {
			filterChain.init();
			filterChain.onInitialized();
		}

		if (!videoOutput.initialized) {
			videoOutput.init();
			videoOutput.onInitialized();
		}

		if (!imageOutput.initialized) {
			imageOutput.init();
			imageOutput.onInitialized();
		}

		if (textureSource != null) {
			int tex = textureSource.getTextureId();
			// -1 means there is no texture to draw
			if (tex != -1) {
				// type 0: video texture
				if (textureSource.getType() == 0) {

					// Slot 0 of the chain's source layers picks the output layer that takes the
					// texture; the video and image paths differ only in this choice, and any other
					// type draws nothing.
					filterChain.sourceLayers.set(0, videoOutput);

					// Clears to fully transparent black, in line with the translucent surface
					// format.
					GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

					filterChain.draw(tex, vertexBuffer, texCoordBuffer);
					FileUtil.logD("jdoe VideoRender", "onDrawFrame video");
				// type 1: image texture
				} else if (textureSource.getType() == 1) {

					filterChain.sourceLayers.set(0, imageOutput);

					GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

					filterChain.draw(tex, vertexBuffer ,texCoordBuffer);
					FileUtil.logD("jdoe VideoRender", "onDrawFrame Image");
				}
			}
		}

	}

	/**
	 * Queues a task for the next frame, under the lock that the frame drains the queue with.
	 */
	public void queueTask(Runnable task) {
		synchronized (taskQueue) {
			taskQueue.add(task);
		}
	}

	/**
	 * Swaps the chain's existing filter layer for one of this type on the next frame, rather than
	 * appending a new layer.
	 */
	public void addFilter(GPUFilterType type) {
		queueTask(new FilterSwapTask(this, type));
	}

	public void setProject(Timeline project){
		// A null project is ignored; any other project is loaded on the render thread at the next
		// frame.
		if(project == null){
			return;
		}

		queueTask(new ProjectLoadTask(this, project));
	}
}
