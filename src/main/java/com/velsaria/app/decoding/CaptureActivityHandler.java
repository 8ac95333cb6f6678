/*
 * Runs the scan loop on the capture activity's thread, trading message ids with a DecodeThread.
 * The constructor starts the preview, starts the thread and moves from SUCCESS to PREVIEW,
 * requesting autofocus with this handler and the thread. auto_focus messages re-request focus
 * while in PREVIEW; decode_failed re-arms decoding; and the first decode_succeeded in PREVIEW
 * opens ResultActivity. Other ids show hints or adjust exposure. quitSynchronously stops the
 * preview and blocks until the decode thread ends.
 */
package com.velsaria.app.decoding;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.velsaria.app.AppManager;
import com.velsaria.app.R;
import com.velsaria.app.bean.ResultParam;
import com.velsaria.app.camera.CameraManager;
import com.velsaria.app.ui.CaptureActivity;
import com.velsaria.app.ui.ResultActivity;

public class CaptureActivityHandler extends Handler {
	public final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;
	


	
	public enum State {
		PREVIEW, SUCCESS, DONE,DECODE
	}

	public CaptureActivityHandler(CaptureActivity activity) {
		this.activity = activity;
		// Starts in SUCCESS so the guard in restartPreviewAndDecode passes and moves the state to
		// PREVIEW.
		state = State.SUCCESS;

		// Start ourselves capturing previews and decoding.
		CameraManager.get().startPreview();
				
		decodeThread = new DecodeThread(activity);
		decodeThread.start();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		// Focus is re-requested only in PREVIEW, so the loop stops after a success or quit.
		case R.id.auto_focus:
			if(state == State.PREVIEW){
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus, decodeThread);   				
			}
			break;
			
		// Sets PREVIEW whatever the earlier state was, lets the activity check for a mode switch,
		// then requests focus again.
		case R.id.decode_failed:	
			CameraManager.get().startDecode();
			state = State.PREVIEW;
			activity.checkModeSwitch();
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus, decodeThread);    	
        	break;
		
		case R.id.decode_succeeded:
			// Only a success in PREVIEW acts, and moving to SUCCESS makes later successes no-ops.
			// The stored light keeps the lowest reading, with -1 meaning none yet: stored 120 and
			// current 80 stores 80, while current 150 leaves 120.
			if (state == State.PREVIEW) {
				
				float curL =  AppManager.getAppManager().getCurLightData();
				float Light = AppManager.getAppManager().getLightData();
				if(Light==-1) {
					AppManager.getAppManager().setLightData(curL);
					Log.d("SO_3", "curL="+curL);
					Log.d("SO_3", "BeforeL="+Light);
					Log.d("SO_3", "\r\n");
				}  else if (curL < Light) {				
					AppManager.getAppManager().setLightData(curL);
					Log.d("SO_3", "curL="+curL);
					Log.d("SO_3", "BeforeL="+Light);
					Log.d("SO_3", "\r\n");
				}
				state = State.SUCCESS;			
				// obj must be a ResultParam with its string set, or the cast or getUploadStr
				// throws.
				ResultParam rp = (ResultParam) message.obj;  				
				if(AppManager.getAppManager().location != null)  
                    AppManager.getAppManager().location.stoplocate();  
				AppManager.getAppManager().setBitmap(rp.getBitmap()); 
            	Intent intent = new Intent(activity, ResultActivity.class);
            	intent.putExtra("txtFile", rp.getUploadStr());
            	activity.startActivity(intent);				
			}			
			break;	
		
		case R.id.decode_showmsg1:		
			Toast.makeText(activity,"请保持标签平整，扫描图像不要倾斜，标签不要反光！",Toast.LENGTH_LONG).show();			
			break;
			
		case R.id.decode_showmsg:		
			Toast.makeText(activity,"请将二维码和方框特征区同时置于扫描区域！",Toast.LENGTH_LONG).show();			
			break;			 			 
			
		case R.id.decode_Rereadusb:		
			Toast.makeText(activity,"再次读取USBDecodeData完成！",Toast.LENGTH_SHORT).show();
			break;		 
			
		case R.id.decode_lightless:
			AppManager.getAppManager().getCurLightData();
			AppManager.getAppManager().getLightData();
			Toast.makeText(activity,"请在光线明亮条件下进行鉴别,标签不要反光！",Toast.LENGTH_LONG).show();		 
			break;
			
		// Lowers exposure on this result, while decode_NoFindLB has the initial exposure checked
		// instead.
		case R.id.decode_FindLBNoRect:
			CameraManager.get().LowerExposureData();	
			break;
			
		case R.id.decode_NoFindLB:
			CameraManager.get().CheckInitExposureData();	
			break;
			
		case R.id.decode_showmsg_labeledge:
			Toast.makeText(activity,"请将标签置于扫描区域的中间！",Toast.LENGTH_LONG).show();
			break;
			
		case R.id.decode_showmsg_labelsmall:
			Toast.makeText(activity,"请将手机靠近标签！",Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * Sets DONE first so later auto_focus and success messages do nothing. An interrupt during
	 * join is swallowed, so this can return before the thread has ended.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();    
		Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
		quit.sendToTarget(); 
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		} 	
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus, decodeThread);   	
			activity.drawViewfinder();
		}
	}

	/**
	 * Unlike restartPreviewAndDecode there is no state guard, so this forces PREVIEW even after
	 * SUCCESS or DONE.
	 */
	public void swtichModePreviewAndDecode() {
		state = State.PREVIEW;																	
		CameraManager.get().requestAutoFocus(this, R.id.auto_focus, decodeThread);   																	
		activity.drawViewfinder();													
	}
	}
