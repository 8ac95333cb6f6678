/*
 * Owns the device camera as a single shared instance: init creates it once, get returns it (null
 * before init), and openDriver opens and configures the camera on a SurfaceHolder. The previewing
 * flag, set by startPreview or startDecode, gates every frame and autofocus request. Callers pass
 * a Handler and message id, which the callbacks receive; stopPreview and endDecode detach them.
 * The framing rectangle is computed once in screen coordinates, then mapped into camera preview
 * coordinates, and buildLuminanceSource crops each preview buffer to it. Zoom and exposure calls
 * are forwarded to CameraConfigurationManager along with the current camera.
 */
package com.velsaria.app.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.velsaria.app.decoding.DecodeThread;

import java.io.IOException;

public final class CameraManager {

	private static final String TAG = CameraManager.class.getSimpleName();
	
	private static final int MIN_FRAME_WIDTH = 240;  
	private static final int MIN_FRAME_HEIGHT = 240;
	private static final int MAX_FRAME_WIDTH = 480;
	private static final int MAX_FRAME_HEIGHT = 360;
	
	private  int cutPreWidth  = 300;  
	private  int cutPreHeight = 300; 
	/**
	 * Parsed from the string SDK field; a non-numeric value falls back to 10000.
	 */
	static final int SDK_INT; 
	static {
		int sdkInt;
		try {
			sdkInt = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException nfe) {
			sdkInt = 10000;
		}
		SDK_INT = sdkInt;
	}

	private final Context context;
	private final CameraConfigurationManager configManager;
	private Camera camera;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private boolean initialized;
	private boolean previewing;
	private final boolean useOneShotPreviewCallback;
	
	/**
	 * Static so init can store it before the instance exists; the constructor copies it into the
	 * configuration manager only once.
	 */
	static int  ParamType;
	private final PreviewCallback previewCallback;
	
	private final AutoFocusCallback autoFocusCallback;

	private static CameraManager cameraManager;
	
	private CameraManager(Context context) {
		this.context = context;
		configManager = new CameraConfigurationManager(context);
		configManager.ParamType = ParamType;
		
		initialized = false;
		// One-shot callbacks are used above Cupcake; otherwise a repeating callback is registered
		// and has to be cleared before the preview stops.
		useOneShotPreviewCallback = Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.CUPCAKE;
		previewCallback = new PreviewCallback(configManager, useOneShotPreviewCallback);
		autoFocusCallback = new AutoFocusCallback();
	}

	/**
	 * Only the first call builds the instance; later calls only update ParamType and ignore the
	 * new context.
	 */
	public static void init(Context context , int  param) {
		ParamType = param;
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}
	
	public Resources getResources() {
		return context.getResources();		
	}

	/**
	 * Returns true without doing anything if a camera is already open. Throws IOException if
	 * Camera.open gives null, and returns false if the preview display or first parameter read
	 * fails, in which case the camera stays open.
	 */
	public boolean openDriver(SurfaceHolder holder) throws IOException {
		boolean getFail;
		if (camera == null) {
			getFail = false;
			camera = Camera.open();
			if (camera == null) {
				throw new IOException();
			}  else {
				Log.d("SO_3", "camera=" + camera);
			}
			if (getFail) {
				 return false;
			}

			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException ioe) {
				getFail = true;
			}
			if (getFail) {
				return false;
			}

			// initialized is never reset, not even by closeDriver, so camera parameters are read
			// only from the first camera opened.
			if (!initialized) {
				initialized = true;
				if (!configManager.initFromCameraParameters(camera)) {
					return false;
				}
			}

			configManager.setDesiredCameraParameters(camera);
		
		}
		return true;
	}

	/**
	 * Reapplies the desired parameters, so a camera must already be open.
	 */
	public void resetCameraParam() {
		configManager.setDesiredCameraParameters(camera); 
	}
	
	/**
	 * Turns the flashlight off before releasing, and nulls the field so openDriver can open a new
	 * camera.
	 */
	public void closeDriver() {
		if (camera != null) {
			FlashlightManager.disableFlashlight();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if ((camera != null) && (!previewing)) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Clears a repeating callback before stopping, then detaches both handlers, so frame or focus
	 * requests are ignored until previewing is set again.
	 */
	public void stopPreview() {
		if ((camera != null) && (previewing)) {
			if (!useOneShotPreviewCallback) {
				camera.setPreviewCallback(null);
			}
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0, null);
			previewing = false; 
		}
	}

	/**
	 * Only sets previewing, without calling camera.startPreview, so frame and focus requests are
	 * accepted again.
	 */
	public void startDecode() {
		if ((camera != null) && (!previewing)) {
			previewing = true;
		}
	}
	
	/**
	 * Detaches the callbacks but leaves the preview running and previewing true.
	 */
	public void endDecode() {
		if ((camera != null) && (previewing)) {
			if (!useOneShotPreviewCallback) {
				camera.setPreviewCallback(null);
			}
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0, null);
		}
	}
		
	/**
	 * Ignored unless a camera is open and previewing. In one-shot mode each request delivers at
	 * most one frame, so the caller has to ask again for every frame.
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if ((camera != null) && (previewing)) {
			previewCallback.setHandler(handler, message);
			if (useOneShotPreviewCallback) {
				camera.setOneShotPreviewCallback(previewCallback);
			} else {
				camera.setPreviewCallback(previewCallback);
			}
		}
	}

	public void requestAutoFocus(Handler handler, int message,DecodeThread decodeThread) {
		if ((camera != null) && (previewing)) {
			autoFocusCallback.setHandler(handler, message,decodeThread);    
			camera.autoFocus(autoFocusCallback);
		}
	}

	public Rect getCameraRect() {
		Point cameraResolution = configManager.getCameraResolution();
		return new Rect(0, 0, cameraResolution.x, cameraResolution.y);
	}
	
	/**
	 * Computed once and cached; returns null while no camera is open. Example: rectData 0 gives
	 * 300x300, and with a 1080x1920 screen and 1280x720 camera, width = 300*1080/720 = 450 and
	 * height = 300*1920/1280 = 450, so the rectangle is (315, 735, 765, 1185). A nonzero rectData
	 * uses 360 for both sides.
	 */
	public Rect getFramingRect() {
		Point screenResolution = configManager.getScreenResolution();
		if (framingRect == null) {
			if (camera == null) {
				return null;
			}  else {
					boolean bfullscreen = configManager.getFullscreen();
					if(bfullscreen){
						int width = screenResolution.x;
						int height = screenResolution.y;
						framingRect = new Rect(0, 0, width, height);  
					}else{
						int rectData =configManager.getRectData();
						if(rectData == 0){
							cutPreHeight = MIN_FRAME_HEIGHT+60;
							cutPreWidth =  MIN_FRAME_WIDTH+60;
						}else{
							cutPreHeight = MAX_FRAME_HEIGHT;
							cutPreWidth = MAX_FRAME_HEIGHT;
						}
						
						Point cameraResolution = configManager.getCameraResolution();   
						int width = cutPreHeight*screenResolution.x/cameraResolution.y;
						int height = cutPreWidth*screenResolution.y/cameraResolution.x;
						int leftOffset = (screenResolution.x - width) / 2;
						int topOffset = (screenResolution.y - height) / 2;
						framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);  
					}
				}
			Log.d(TAG, "Calculated framing rect: " + framingRect);
		}
		Log.d(TAG, "Calculated framing rect: " + framingRect);
		return framingRect;
	}

	/**
	 * Cached after the first call. Continuing the example, (315, 735, 765, 1185) swaps to (735,
	 * 315, 1185, 765). x scales by 1280/1920 to 490..790 and y by 720/1080 to 210..510, giving a
	 * 300x300 region of the preview.
	 */
	public Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Log.d("SO_3", "getFramingRectInPreview getFramingRect");
			Rect framingRect = new Rect(getFramingRect());
			// Swap axes (portrait screen vs. landscape camera) and scale to preview size
			Rect rect = new Rect();
			rect.left = framingRect.top;
			rect.top = framingRect.left;
			rect.right = rect.left + framingRect.height();
			rect.bottom = rect.top + framingRect.width();
			Point cameraResolution = configManager.getCameraResolution();
			Point screenResolution = configManager.getScreenResolution();
			rect.left = rect.left * cameraResolution.x / screenResolution.y;
			rect.right = rect.right * cameraResolution.x / screenResolution.y;
			rect.top = rect.top * cameraResolution.y / screenResolution.x;
			rect.bottom = rect.bottom * cameraResolution.y / screenResolution.x;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	/**
	 * Crops the frame to the preview framing rectangle. Semi-planar 420 or 422 formats, or a
	 * format string of "yuv420p", are accepted; any other format throws IllegalArgumentException.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source;
		Rect rect = getFramingRectInPreview();
		int previewFormat = configManager.getPreviewFormat();
		String previewFormatString = configManager.getPreviewFormatString();
		switch (previewFormat) {
		case PixelFormat.YCbCr_420_SP:
		case PixelFormat.YCbCr_422_SP:
			source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,  
									rect.width(), rect.height());
			break;
		default:
			if ("yuv420p".equals(previewFormatString)) {
				source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, 
										rect.width(), rect.height());
			} else {
				throw new IllegalArgumentException(
						"Unsupported picture format: " + previewFormat + '/' + previewFormatString);
			}
			break;
		}
		return source;
	}

	public Camera getCamera() {
		return camera;
	}
	
	public boolean getbFullscreen() {
		return configManager.getFullscreen();
	}
	
	public int getrectData() {
		return configManager.getRectData();
	}
	
	/**
	 * Stores the new type and asks the configuration manager to change the zoom on the current
	 * camera.
	 */
	public void  setParam(int param){
		ParamType = param;
		configManager.ChangeCameraZoom(camera , param);
	}
	
	/**
	 * These exposure calls pass the current camera, which is null after closeDriver.
	 */
	public void  LowerExposureData(){
		configManager.LowerExposureData(camera);
	}
	
	public void  IncreaseExposureData(){
		configManager.IncreaseExposureData(camera);
	}
	
	public void  SetInitExposureData(){
		configManager.SetInitExposureData(camera);
	}
	
	public void  CheckInitExposureData(){
		configManager.CheckInitExposureData(camera);
	}
}
