/*
 * Turns camera preview frames into decoded label results on a looper thread. A decode message
 * carries an NV21 frame; it becomes a JPEG-backed Bitmap, DataPreProcess resizes it, and the
 * native decoder runs on the image, then on a horizontally mirrored copy, then on a vertically
 * mirrored copy. On success the preview stops and a ResultParam goes to the activity in
 * decode_succeeded. On failure the activity gets decode_failed plus hint messages driven by error
 * counters that persist across frames. Error code 4 instead starts a background HTTP fetch, whose
 * text a second handler stores in AppManager before posting decode_failed.
 */
package com.velsaria.app.decoding;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.RenviRia.DataClass;
import com.RenviRia.DataPreProcess;
import com.velsaria.app.AppManager;
import com.velsaria.app.R;
import com.velsaria.app.bean.ResultParam;
import com.velsaria.app.camera.CameraManager;
import com.velsaria.app.ui.CaptureActivity;
import com.lpcode.CodeDecJni;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DecodeHandler extends Handler {
    private static final String TAG = DecodeHandler.class.getSimpleName();
    /**
     * Reset on every decode to 300x300 or 360x360. The same pair is passed to both BmpData and
     * AnayDecodeData, so they agree on the frame size.
     */
    private int preWidth = 300;
    private int preHeight = 300;
	/**
	 * Persist across frames: ErCount1 counts error code 1, and ErCount2 counts codes other than
	 * -1, 1, 4, 9 and 10.
	 */
	private int ErCount1=0;
	private int ErCount2=0;
	/**
	 * Shared threshold: a counter reaching 3 posts its hint and resets to 0.
	 */
	private int ER_COUNT_NUM =3;
	/**
	 * Counts fully failed frames taken in low light; its third such frame posts decode_lightless.
	 */
	private int ErCount3=0;
	private int ErCount4=0;
	private int ER_COUNT_NUM1 =5;
	/**
	 * ErCountEdge counts error code 9 and ErCountArea counts error code 10.
	 */
	private int ErCountEdge=0;
	private int ErCountArea =0;
    /**
     * Every result, failure and hint message goes to this activity's handler.
     */
    private final CaptureActivity activity;
    DecodeHandler(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // A decode message carries the frame bytes in obj, the width in arg1 and the height in
        // arg2.
        switch (message.what) {
        case R.id.decode:
            decode((byte[]) message.obj, message.arg1, message.arg2);
            break;
        case R.id.quit:
            // Quitting the looper ends this thread's message loop, so queued frames are dropped.
            Looper.myLooper().quit();
            break;
        }
    }

    /**
     * Decode the preview frame; if nothing is found, retry with the horizontally and then the
     * vertically mirrored image.
     *
     * @param data
     *            The YUV preview frame.
     * @param width
     *            The width of the preview frame.
     * @param height
     *            The height of the preview frame.
     */
    private void decode(byte[] data, int width, int height) {
        Log.d(TAG, "decode handler");
        Log.d(TAG, "width:"+width + " height:"+height);
        Bitmap bmpRet = null;

		try {
            // Called before any conversion, so it also runs for frames that fail to convert.
            CameraManager.get().endDecode();
	        ByteArrayOutputStream baos;
		    YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
		    baos = new ByteArrayOutputStream();
		    // Compressing the whole frame at quality 100 and decoding the JPEG yields an RGB
		    // Bitmap from NV21 data.
		    image.compressToJpeg(new Rect(   0, 0, width, height), 100, baos);//变成jpg
		    byte[] rawImage = baos.toByteArray();
	        bmpRet = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
		    baos.close();
		} catch (Exception e) {
			Log.e("Sys", "Error:" + e.getMessage());
			if (bmpRet != null) {
				bmpRet.recycle();
			}
			// A conversion failure ends the frame here, before any native decode or counter
			// change.
			Message.obtain(activity.getHandler(), R.id.decode_failed).sendToTarget();
		    return;
		}
		DataPreProcess dataPre = new DataPreProcess(activity);
		boolean bfullscreen = CameraManager.get().getbFullscreen();
		// A rect value of 0 selects 300x300; any other value selects 360x360.
		if( CameraManager.get().getrectData() == 0)  //小码
        {
            preWidth = 300;
            preHeight = 300;
			
        }
		else   // 大码
		{
		    preWidth = 360;
		    preHeight = 360;

		}

        // The preprocessed bitmap replaces the camera bitmap; both mirrored copies are built from
        // it.
        bmpRet = dataPre.BmpData(bmpRet,  preWidth,  preHeight ,bfullscreen);
		CodeDecJni cdj = new CodeDecJni();
		
		Object[] objResult = null;
		try
		{
			// Element [0] is tested for non-empty text, [1] holds the result bytes, and [2] holds
			// int parameters whose [0] is the byte count.
			objResult = cdj.decode(bmpRet);
		}catch(java.lang.OutOfMemoryError e)
		{
			Log.d(TAG, "！！！！！！！！！！！！OutOfMemoryError！！！！！！！！:");
			Runtime.getRuntime().freeMemory();
			bmpRet.recycle();
			
			// Out-of-memory ends the attempt with decode_failed; no counters change.
			Message.obtain(activity.getHandler(), R.id.decode_failed).sendToTarget();
			return;
		}
		
		// A null result or an empty string counts as not found and starts the mirrored retries.
		if((objResult[0]==null)|| (objResult[0].toString().length()==0) )
		{
		    Log.d("SO_2", "原图没有找到");
			int w = bmpRet.getWidth();
			int h = bmpRet.getHeight();
	        Matrix zyM = new Matrix();
	        // A scale of (-1, 1) flips left to right; the copy keeps the w by h size.
	        zyM.postScale(-1, 1);
	        Bitmap  zybmp = Bitmap.createBitmap(bmpRet,0, 0, w, h, zyM, true);
	        try
	        {
	        	objResult = cdj.decode(zybmp);
			}
			catch(java.lang.OutOfMemoryError e)
			{
				Log.d(TAG, "！！！！！！！！！！！！OutOfMemoryError！！！！！！！！:");
				Runtime.getRuntime().freeMemory();
				
				zybmp.recycle();
				bmpRet.recycle();
				
				Message.obtain(activity.getHandler(), R.id.decode_failed).sendToTarget();
				return;
			}
			
			if((objResult[0]==null)|| (objResult[0].toString().length() ==0) )  //左右镜像也没找到
			{
				Log.d("SO_2", "左右镜像没有找到");
				// The horizontal copy is released before the vertical one is made, so only one
				// mirror is alive beside bmpRet.
				zybmp.recycle();
				
				Matrix sxM = new Matrix();
		        // A scale of (1, -1) flips top to bottom.
		        sxM.postScale(1, -1);
		        Bitmap  sxbmp = Bitmap.createBitmap(bmpRet,0, 0, w, h, sxM, true);
		        try
		        {
			        objResult = cdj.decode(sxbmp);
				}
				catch(java.lang.OutOfMemoryError e)
				{
					Log.d(TAG, "！！！！！！！！！！！！OutOfMemoryError！！！！！！！！:");
					Runtime.getRuntime().freeMemory();
					
					sxbmp.recycle();
					bmpRet.recycle();
					
					Message.obtain(activity.getHandler(), R.id.decode_failed).sendToTarget();
					return;
				}
				
				if((objResult[0]==null)|| (objResult[0].toString().length()==0) )
				{
					Log.d("SO_2", "上下镜像没有找到:"+AppManager.getAppManager().getLightData());
					sxbmp.recycle();
					bmpRet.recycle();
					System.gc();
					// -1.0f means no reference light level is set, and then no low-light check
					// runs.
					if(AppManager.getAppManager().getLightData() !=-1.0f)
					{
						// A frame counts as dim when the current light is below 1.1 times the
						// reference; with a reference of 100, a reading of 105 counts and 115 does
						// not.
						if( AppManager.getAppManager().getCurLightData() < AppManager.getAppManager().getLightData() * 1.1 )
		        		{
		            		ErCount3 ++;
		            		if( ErCount3 >= ER_COUNT_NUM  )
		            		{
		            			ErCount3 = 0;
		            			Message.obtain(activity.getHandler(), R.id.decode_lightless).sendToTarget();
		            		}
		        		}
						
					}
					// A frame that all three attempts miss posts both decode_failed and
					// decode_NoFindLB.
					Message.obtain(activity.getHandler(), R.id.decode_failed).sendToTarget();
					Message.obtain(activity.getHandler(), R.id.decode_NoFindLB).sendToTarget();
					
				}
				else  // 上下镜像找到
				{

					Log.d("SO_2", "上下镜像找到");
					byte[] retStr = (byte[])objResult[1];
					int[] retParam = (int[])objResult[2];
					ResultParam rp = new ResultParam();
			        StringBuffer sb = new StringBuffer();
			        // Each byte is appended as its decimal number; bytes {65, -1} give "65-1".
			        for(int kk=0;kk<retParam[0];kk++)
			        {
			           sb.append(retStr[kk]);
			        }
					AppManager.getAppManager().setStrLBData(sb.toString());
					// The analysis uses the vertically flipped bitmap, the one that decoded, at
					// the same preprocessing size.
					DataClass decodeData = dataPre.AnayDecodeData(retParam,retStr,sxbmp,preWidth,preHeight);
					if(decodeData.getRet() == 1   )
					{
	                // Preview stops before decode_succeeded is posted; the bitmaps are released
	                // only after posting.
	                CameraManager.get().stopPreview();
	    			rp.setBitmap(decodeData.getRetBmp());
	    			rp.setResultString(decodeData.getStrRet());
	                Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded);
	                message.obj = rp;
	                message.sendToTarget();
	                sxbmp.recycle();
	    			bmpRet.recycle();
					}
					else      //其他编码错误
					{
						sxbmp.recycle();
						bmpRet.recycle();
						int Er = decodeData.getErData();
						// Code 4 starts the network fetch and posts nothing here; the fetch's
						// handler posts decode_failed once the fetch ends.
						if( Er == 4)
						{
            			    getNetData();	
						}
						else
						{
							// Code -1 skips every counter but still posts decode_failed.
							if( Er != -1)
							{
							  if ( Er  == 1  )
							  {
									ErCount1 ++;						//未找到匹配成功的公式框
									// Code 1 posts decode_FindLBNoRect on every occurrence, and
									// also counts toward decode_showmsg.
									Message.obtain(activity.getHandler(), R.id.decode_FindLBNoRect).sendToTarget();									
							  }
							  else if ( Er  == 9  )//发现多余的标签边缘
								{
									ErCountEdge ++;
								}
							  else if ( Er  == 10  )  //标签过小
								{
									ErCountArea ++;
								}
							  else
							  {
								ErCount2 ++;
							  }




								// All four counters are checked, but only the one just incremented
								// can reach 3, since each resets on reaching it; the third code-9
								// frame posts labeledge and zeroes ErCountEdge.
								if( ErCount1 >= ER_COUNT_NUM)
								{
									ErCount1 = 0;
									Message.obtain(activity.getHandler(), R.id.decode_showmsg).sendToTarget();								
								}
								if( ErCount2 >= ER_COUNT_NUM)
								{
									ErCount2 = 0;
									Message.obtain(activity.getHandler(), R.id.decode_showmsg1).sendToTarget();
								}
								
								if( ErCountEdge >= ER_COUNT_NUM)
								{
									ErCountEdge = 0;
									Message.obtain(activity.getHandler(), R.id.decode_showmsg_labeledge).sendToTarget();
							    }
								if( ErCountArea >= ER_COUNT_NUM)
								{
									ErCountArea = 0;
									Message.obtain(activity.getHandler(), R.id.decode_showmsg_labelsmall).sendToTarget();
							    }
							}
							Message.obtain(activity.getHandler(), R.id.decode_failed).sendToTarget();
						}
					}
					
				}	
			}
			else      //左右镜像找到
			{
				Log.d("SO_2", "左右镜像找到");
				byte[] retStr = (byte[])objResult[1];
				int[] retParam = (int[])objResult[2];
				ResultParam rp = new ResultParam();
		        StringBuffer sb = new StringBuffer();
		        for(int kk=0;kk<retParam[0];kk++)
		        {
		           sb.append(retStr[kk]);
		        }
				AppManager.getAppManager().setStrLBData(sb.toString());
				// The horizontally flipped bitmap is analysed here because it produced the decode.
				DataClass decodeData = dataPre.AnayDecodeData(retParam,retStr,zybmp,preWidth,preHeight);
				if(decodeData.getRet() == 1   )
				{
	                CameraManager.get().stopPreview();
	    			rp.setBitmap(decodeData.getRetBmp());
	    			rp.setResultString(decodeData.getStrRet());
	                Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded);
	                message.obj = rp;
	                message.sendToTarget();
	                zybmp.recycle();
	    			bmpRet.recycle();
				}
				else      //其他编码错误
				{
					zybmp.recycle();
					bmpRet.recycle();
					int Er = decodeData.getErData();
					// Code 4 goes to the network fetch, code -1 skips the counters, and other
					// codes count as in the vertical branch.
					if( Er == 4)
					{
        			    getNetData();	
					}
					else
					{
						if( Er != -1)
						{
						  if ( Er  == 1  )
						  {
								ErCount1 ++;						//未找到匹配成功的公式框
								Message.obtain(activity.getHandler(), R.id.decode_FindLBNoRect).sendToTarget();									
						  }
						  else if ( Er  == 9  )//发现多余的标签边缘
							{
								ErCountEdge ++;
							}
						  else if ( Er  == 10  )  //标签过小
						  {
							  ErCountArea ++;
						  }
						  else
						  {
							ErCount2 ++;
						  }




							if( ErCount1 >= ER_COUNT_NUM)
							{
								ErCount1 = 0;
								Message.obtain(activity.getHandler(), R.id.decode_showmsg).sendToTarget();								
							}
							if( ErCount2 >= ER_COUNT_NUM)
							{
								ErCount2 = 0;
								Message.obtain(activity.getHandler(), R.id.decode_showmsg1).sendToTarget();
							}
							
							if( ErCountEdge >= ER_COUNT_NUM)
							{
								ErCountEdge = 0;
								Message.obtain(activity.getHandler(), R.id.decode_showmsg_labeledge).sendToTarget();
						    }
							if( ErCountArea >= ER_COUNT_NUM)
							{
								ErCountArea = 0;
								Message.obtain(activity.getHandler(), R.id.decode_showmsg_labelsmall).sendToTarget();
						    }
						}
						Message.obtain(activity.getHandler(), R.id.decode_failed).sendToTarget();
					}
				}
			}
			
			
			
		}
		else     //原图找到
		{
			Log.d("SO_2", "原图找到");
			byte[] retStr = (byte[])objResult[1];
			int[] retParam = (int[])objResult[2];
			ResultParam rp = new ResultParam();
	        StringBuffer sb = new StringBuffer();
	        for(int kk=0;kk<retParam[0];kk++)
	        {
	           sb.append(retStr[kk]);
	        }
			AppManager.getAppManager().setStrLBData(sb.toString());
			// The unmirrored preprocessed bitmap is analysed directly.
			DataClass decodeData = dataPre.AnayDecodeData(retParam,retStr,bmpRet,preWidth,preHeight);
			if(decodeData.getRet() == 1    )
			{
                CameraManager.get().stopPreview();
    			rp.setBitmap( decodeData.getRetBmp() );
    			rp.setResultString(decodeData.getStrRet());
                Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded);
                message.obj = rp;
                message.sendToTarget();
    			bmpRet.recycle();
			}
			else      //其他编码错误
			{
				bmpRet.recycle();
				int Er = decodeData.getErData();
				// Error handling matches the mirrored branches: code 4 fetches, code -1 only
				// fails, and other codes update counters.
				if( Er == 4)
				{
        			getNetData();
				}
				else
				{
					if( Er != -1)
					{
					if ( Er  == 1  )
					{
						ErCount1 ++;						//未找到匹配成功的公式框
						Message.obtain(activity.getHandler(), R.id.decode_FindLBNoRect).sendToTarget();						
					}
					else if ( Er  == 9  )//发现多余的标签边缘
					{
						ErCountEdge ++;
					}
					else if ( Er  == 10  )  //标签过小
					{
						ErCountArea ++;
						Log.d("ErCountArea", "ErCountArea="+String.valueOf(ErCountArea));
					}
					else
					{
						ErCount2 ++;
					}

						
						if( ErCount1 >= ER_COUNT_NUM)
						{
							ErCount1 = 0;
							Message.obtain(activity.getHandler(), R.id.decode_showmsg).sendToTarget();
							
						}
						if( ErCount2 >= ER_COUNT_NUM)
						{
							ErCount2 = 0;
							Message.obtain(activity.getHandler(), R.id.decode_showmsg1).sendToTarget();
							
						}
						
						if( ErCountEdge >= ER_COUNT_NUM)
						{
							ErCountEdge = 0;
							Message.obtain(activity.getHandler(), R.id.decode_showmsg_labeledge).sendToTarget();
						}
						if( ErCountArea >= ER_COUNT_NUM)
						{
							ErCountArea = 0;
							Message.obtain(activity.getHandler(), R.id.decode_showmsg_labelsmall).sendToTarget();
						}
					}
					Message.obtain(activity.getHandler(), R.id.decode_failed).sendToTarget();
				}

			}


		}
		// Runs after every frame that reaches decoding, success or failure, but not after the
		// early returns.
		String strTest = "ErCount1=";
		strTest 	+= 	String.valueOf(ErCount1);
		strTest 	+= ",ErCount2=";
		strTest 	+= 	String.valueOf(ErCount2);
		strTest 	+= ",ErCountEdge=";
		strTest 	+= 	String.valueOf(ErCountEdge);
		strTest 	+= ",ErCountArea=";
		strTest 	+= 	String.valueOf(ErCountArea);
        Log.d("SO_2", strTest);	
    }




 	/**
 	 * Reads a frame laid out as a width*height luma plane followed by interleaved U, V pairs.
 	 * data needs at least 1.5 * width * height bytes when both sizes are even.
 	 */
 	public Bitmap rawByteArray2RGBABitmap2(byte[] data, int width, int height) {
		int[] colors = new int[width * height];
		int  R,G,B,Y,U,V;
		int frameSize = width * height;
		for(int i = 0; i < height; i++)
			for(int j = 0; j < width; j++) {
				// Chroma is read from row i>>1 of the interleaved plane at even column j & ~1; for
				// width 4, pixel (3, 3) reads U at 16+4+2=22 and V at 23.
				U = data[(i>>1) * width + frameSize + (j & ~ 1) + 0] & 0xff;
				V = data[(i>>1) * width + frameSize + (j & ~ 1) + 1] & 0xff;
                Y   = data[i * width + j] & 0xff;
				// Clamping Y to 16 keeps the Y - 16 term from going negative.
				if(Y < 16) Y = 16;
  				// Limited-range BT.601 coefficients; chroma is centred on 128.
  				R = Math.round(1.164f * (Y - 16) + 1.596f * (V - 128));
				G = Math.round(1.164f * (Y - 16) - 0.813f * (V - 128) - 0.391f * (U - 128));
				B = Math.round(1.164f * (Y - 16) + 2.018f * (U - 128));
                // Each channel is clamped to 0..255 so the shifts below cannot spill into a
                // neighbouring byte.
                R = R<0?0:(R>255?255:R);
				G = G<0?0:(G>255?255:G);
				B = B<0?0:(B>255?255:B);
				// The fields do not overlap, so the additions pack opaque alpha, red, green and
				// blue like a bitwise OR.
				colors[i * width + j] = 0xff000000 + (R<<16) + (G<<8) +B;
			}




        // ARGB_8888 matches the packed int layout passed to setPixels.
        Bitmap bmp= Bitmap.createBitmap(width, height, Config.ARGB_8888);
		bmp.setPixels(colors, 0, width, 0, 0, width, height);
        return bmp;
	}




	/**
	 * Receives still-picture data and does nothing with it.
	 */
	private final class MyPictureCallback implements PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    }
	/**
	 * The fetch runs on a new thread so that network I/O stays off the decode looper; the text
	 * goes back through handler.
	 */
	public void getNetData(){
		new Thread(){
			public void run(){
				DataPreProcess dataPre = new DataPreProcess();
				// The URL comes from DataPreProcess, built here with no arguments.
				String urlDownload = dataPre.GetUSBCodeData();
				URL url = null;
				StringBuffer sb = new StringBuffer();
				String strData = "";
				BufferedReader buffer=null;
				try{
					url = new URL(urlDownload);
					HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
					urlConn.getInputStream();
					// readLine drops line terminators, so the lines are joined with no separator.
					buffer=new BufferedReader(new InputStreamReader(urlConn.getInputStream()));//得到流  
					String s=null;  
					while((s=buffer.readLine())!=null){  
						sb.append(s);
					}  
				}catch(IOException e){
					// On an I/O error the text read so far, which may be empty, is still sent.
					e.printStackTrace();
				}finally{
					try{
						buffer.close();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				strData =sb.toString();
				// Message what=1 carries the fetched text in obj.
				Message msg = handler.obtainMessage(1, strData);
				handler.sendMessage(msg);
				
				
			}
		}.start();
		
	}
	/**
	 * Created with no looper argument, so it runs on the looper of the thread that builds this
	 * DecodeHandler.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// Stores the fetched text, then posts decode_failed so the activity requests the next
			// frame. A failed fetch (empty text) keeps the table already held.
			String strData = msg.obj.toString();
			// When nothing is held yet, even empty text is stored.
			if (strData.length() > 0 || AppManager.getAppManager().GetUSBCodeData() == null)
				AppManager.getAppManager().SetUSBCodeData(strData);
			// 解码失败，结束解码任务，激活扫描下一条码
			Message message = Message.obtain(activity.getHandler(), R.id.decode_failed);
			message.sendToTarget();
		}
	};
}
