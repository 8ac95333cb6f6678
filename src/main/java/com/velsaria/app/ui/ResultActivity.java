/*
 * Runs one label check and shows its outcome. On creation, codeDecode JPEG-encodes the bitmap held
 * by AppManager and posts it with the intent's txtFile text, the location and the device
 * identifiers on a worker thread; the reply goes to the main-thread handler. The handler shows
 * either MyDialog or the text; the public setResultYes then either prints the reply or loads it in
 * the WebView, adding a DES-built token when the reply carries data1=. A page load that ends with
 * a title sets bShowwebview and bShowResultOK, which gate the share popup (WeChat timeline or
 * chat, Qzone, QQ) and decide whether a share carries the page or the raw text. The back, exit,
 * key and lifecycle handlers share mp, mpState, myView and bWebviewDestroy, so the player and the
 * WebView are paused, resumed or torn down consistently.
 */
package com.velsaria.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.RenviRia.DataPreProcess;
import com.desclass.DES;
import com.velsaria.app.AppManager;
import com.velsaria.app.R;
import com.velsaria.app.util.ApiClient;
import com.velsaria.app.util.Base64;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.open.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity holds all of its state in fields that are written by worker threads, by WebView
 * callbacks and by click handlers, so the order in which those fire decides what a share or a back
 * press does.
 */
public class ResultActivity extends Activity 
{
	 private final static String TAG = ResultActivity.class.getSimpleName();
	
	/**
	 * These location defaults are the same values that setResultYes and setResultNo write back
	 * into AppManager. codeDecode overwrites them with AppManager's current values before the
	 * upload.
	 */
	private String strlat="-1";
	private String strlng="-1";
	private String strProvince="Provice";
	private String strCity="City";
	private String strDistrict="District";
	private String strFullAddress="FullAddress";
	private String strTime;
	
	/**
	 * progressDialog covers the upload and is dismissed by the handler; progressDialog1 is
	 * recreated for every page load and dismissed in onPageFinished.
	 */
	private ProgressDialog progressDialog;
	private ProgressDialog progressDialog1;
	
	/**
	 * strResult is the raw server reply. setResultYes derives strResultUrl from it, which is the
	 * reply cut before its first '?'.
	 */
	private String strResult;
	private String strResultUrl;
	private String strWebTitle;
	/**
	 * strWebLogoPic is scratch space: each share thread rebuilds it before use, so it only holds
	 * the last thumbnail URL tried.
	 */
	private String strWebLogoPic;
	
	private ImageView btn_back;
	private ImageView btn_exit;
	private String txtFile;
	private TextView resultText;
	
	private TextView resultTSText;
	
	private Bitmap bitmap;
	
	
	private WebView webView;
	private ImageView ShiYiNoView;
	
	/**
	 * The player is created eagerly. The back and key handlers release it and set it to null, so
	 * every later use first checks for null.
	 */
	private MediaPlayer mp = new MediaPlayer();
	private int mpState=0;//0为初始状态，1为播放状态，2为暂停状态
	
	
	private TextView textview1;
	private View myView=null;
	/**
	 * bShowwebview turns true only in onPageFinished for a titled page. bWebviewDestroy turns true
	 * once the WebView has been detached and destroyed, and every later WebView access checks it.
	 */
	private boolean bShowwebview=false;
	private boolean bWebviewDestroy=false;
	
	private ImageView ShareView=null;
	private boolean bShowResultOK=false; //分享按钮是否可以用
	
	private Weibo mWeibo=null;
	
	/**
	 * strFXURL is the share link built in setResultYes: strResultUrl with its last extension
	 * replaced by "_fx.jsp". The DES fields below hold the steps of the token that setResultYes
	 * appends to the page request.
	 */
	String strFXURL;
	String strDesMiYue="DES_KEY_";
	String strDesPlaintext;
	String strServerTime;
	String strServerTimeRight8;
	String strDesSendData;
	String strURLForQQ;
	boolean bURLForQQ=false;
	
	/**
	 * Set only when the reply's query contains data1=; it is not read anywhere in this class.
	 */
	boolean bDes=false;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState)   
    { 
         super.onCreate(savedInstanceState); 
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //竖屏显示
         // Registers with AppManager so that the exit dialog's AppExit call can close this screen
         // together with the rest.
         AppManager.getAppManager().addActivity(ResultActivity.this);
         
         setContentView(R.layout.result);
         // Must run before the listeners below use btn_back and btn_exit, and before codeDecode
         // reads bitmap and txtFile.
         findControl();
         
         ShiYiNoView=(ImageView) findViewById(R.id.imageView1);
         textview1=(TextView) findViewById(R.id.textView1);
         
         resultTSText=(TextView) findViewById(R.id.resultTSView);
         resultTSText.setVisibility(View.GONE);
         
         // While the reply is pending, textview1 stays visible and the result image stays hidden;
         // the handler and the setResult methods change this.
         textview1.setVisibility(View.VISIBLE);
         ShiYiNoView.setVisibility(View.GONE);
         
         
         // Must come before codeDecode, because setResultYes writes to the webView that this
         // assigns.
         InitWebView();
         
         mWeibo=new Weibo(ResultActivity.this,AppManager.getAppManager().mTencent.getQQToken());
     
        
         
         ShareView=(ImageView) findViewById(R.id.imageView21);
         
         // The share layout and its popup are built once and reused on every tap. The last
         // constructor argument makes the popup focusable, so a tap outside it can dismiss it.
         final View mView = LayoutInflater.from(ResultActivity.this).inflate(R.layout.sharedialog, null);
         final   PopupWindow popupWindow=new PopupWindow(mView,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true); 
         
         ShareView.setOnClickListener(new OnClickListener()    
         {  
        	 @Override  
        	public void onClick(View v)    
             { 
        		 System.out.println("ShareView OnClickListener  bShowResultOK："+String.valueOf(bShowResultOK));
        		 // Sharing stays disabled until either a text result is shown or a loaded page
        		 // reports a title.
        		 if(bShowResultOK)
        		 {
        			popupWindow.setTouchable(true); 
                	ColorDrawable dw = new ColorDrawable(Color.WHITE);
    		 	    popupWindow.setBackgroundDrawable(dw);
    		 		popupWindow.showAtLocation(mView,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        		 }
             }    
         });
		    
		    // WeChat timeline share. With a page shown, it sends a link card with a thumbnail;
		    // otherwise it sends strResult as plain text.
		    ImageView wxImage1 = (ImageView) mView.findViewById(R.id.imageViewWX1);
		    wxImage1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					if(!ResultActivity.this.IsInstallWX())
						Toast.makeText(ResultActivity.this, "请安装微信后再进行分享!", Toast.LENGTH_SHORT).show();
					    
					System.out.println("微信朋友圈 bShowwebview："+Boolean.toString(bShowwebview));
					if(bShowwebview)
					{
						// off the main thread: a device refuses network use there
						new Thread(new Runnable() {
							@Override
							public void run() 
							{
						// strCP runs from the last '/' up to the last '.', slash included: a
						// result path ending in /abc.jsp gives "/abc", and the thumbnail becomes
						// the server's "/abc_logo_wx.jpg".
						int pos1=strResultUrl.lastIndexOf("/");
						int pos2=strResultUrl.lastIndexOf(".");
						String strCP=strResultUrl.substring(pos1, pos2);
						strWebLogoPic="http://jb.vendor.example:90/zzserver";
						strWebLogoPic+="/css/img";
						strWebLogoPic+=strCP;
						strWebLogoPic+="_logo_wx.jpg";
						
						System.out.println("微信朋友圈 分享网址："+strFXURL);
						
						// FileIsExist and getUrlImage both block on the network, which is why this
						// runs in its own thread. A missing per-page logo falls back to the
						// generic image below.
						if(FileIsExist(strWebLogoPic))
						{
							Bitmap logoBmp;
							try {
								logoBmp = getUrlImage(strWebLogoPic);
								
								WXWebpageObject localWXWebpageObject2 = new WXWebpageObject();
								localWXWebpageObject2.webpageUrl =strFXURL;
								
								WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject2);
								localWXMediaMessage.title = strWebTitle;
								localWXMediaMessage.description = strWebTitle;
								localWXMediaMessage.thumbData = Util.bmpToByteArray(logoBmp, true);
								SendMessageToWX.Req localReq = new SendMessageToWX.Req();
								
								// The current time in milliseconds serves as the transaction id,
								// so every request gets a distinct one.
								localReq.transaction = String.valueOf(System.currentTimeMillis());
								localReq.message = localWXMediaMessage;
								localReq.scene = SendMessageToWX.Req.WXSceneTimeline;
								AppManager.getAppManager().api.sendReq(localReq);
							} catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
						else
						{
							strWebLogoPic="http://jb.vendor.example:90/zzserver";
							strWebLogoPic+="/css/img/";
							strWebLogoPic+="vendor_wx.jpg";
							try {
								Bitmap logoBmp = getUrlImage(strWebLogoPic);
								
								WXWebpageObject localWXWebpageObject2 = new WXWebpageObject();
								localWXWebpageObject2.webpageUrl =strFXURL;
								
								WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject2);
								localWXMediaMessage.title = strWebTitle;
								localWXMediaMessage.description = strWebTitle;
								localWXMediaMessage.thumbData = Util.bmpToByteArray(logoBmp, true);
								SendMessageToWX.Req localReq = new SendMessageToWX.Req();
								
								localReq.transaction = String.valueOf(System.currentTimeMillis());
								localReq.message = localWXMediaMessage;
								localReq.scene = SendMessageToWX.Req.WXSceneTimeline;
								AppManager.getAppManager().api.sendReq(localReq);
							} catch (Exception e) 
							{
								e.printStackTrace();
							}
							
						}
						
							}
						}).start();
					}
					else
					{
						// Without a page, the WeChat message carries only text. Title and
						// description repeat strResult.
						WXTextObject localWXTextObject = new WXTextObject();
						localWXTextObject.text =strResult;
						WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXTextObject);
						localWXMediaMessage.mediaObject = localWXTextObject;
						localWXMediaMessage.title = strResult;
						localWXMediaMessage.description = strResult;
				
						SendMessageToWX.Req localReq = new SendMessageToWX.Req();
						// buildTransaction prefixes the timestamp with the given label, for
						// example "localWXWebpageObject1700000000000".
						localReq.transaction = buildTransaction("localWXWebpageObject");
						localReq.message = localWXMediaMessage;
						localReq.scene = SendMessageToWX.Req.WXSceneTimeline;
						AppManager.getAppManager().api.sendReq(localReq);
					}
					
				}
			});
		    
		    
		    // Same flow as the timeline button, but it sends to a WeChat chat (WXSceneSession),
		    // and its text-only branch sets no title.
		    ImageView wxImage2 = (ImageView) mView.findViewById(R.id.imageViewWX2);
		    wxImage2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					if(!ResultActivity.this.IsInstallWX())
						Toast.makeText(ResultActivity.this, "请安装微信后再进行分享!", Toast.LENGTH_SHORT).show();
					
					System.out.println("微信发给好友 分享网址："+strFXURL);
					if(bShowwebview)
					{
						// off the main thread: a device refuses network use there
						new Thread(new Runnable() {
							@Override
							public void run() 
							{
						int pos1=strResultUrl.lastIndexOf("/");
						int pos2=strResultUrl.lastIndexOf(".");
						String strCP=strResultUrl.substring(pos1, pos2);
						strWebLogoPic="http://jb.vendor.example:90/zzserver";
						strWebLogoPic+="/css/img";
						strWebLogoPic+=strCP;
						strWebLogoPic+="_logo_wx.jpg";
						
						if(FileIsExist(strWebLogoPic))
						{
							Bitmap logoBmp;
							try {
								logoBmp = getUrlImage(strWebLogoPic);
								
								WXWebpageObject localWXWebpageObject2 = new WXWebpageObject();
								localWXWebpageObject2.webpageUrl =strFXURL;
								
								WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject2);
								localWXMediaMessage.title = strWebTitle;
								localWXMediaMessage.description = strWebTitle;
								localWXMediaMessage.thumbData = Util.bmpToByteArray(logoBmp, true);
								SendMessageToWX.Req localReq = new SendMessageToWX.Req();
								
								localReq.transaction = String.valueOf(System.currentTimeMillis());
								localReq.message = localWXMediaMessage;
								localReq.scene = SendMessageToWX.Req.WXSceneSession;
								AppManager.getAppManager().api.sendReq(localReq);
							} catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
						else
						{
							strWebLogoPic="http://jb.vendor.example:90/zzserver";
							strWebLogoPic+="/css/img/";
							strWebLogoPic+="vendor_wx.jpg";
							try {
								Bitmap logoBmp = getUrlImage(strWebLogoPic);
								
								WXWebpageObject localWXWebpageObject2 = new WXWebpageObject();
								localWXWebpageObject2.webpageUrl =strFXURL;
								
								WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject2);
								localWXMediaMessage.title = strWebTitle;
								localWXMediaMessage.description = strWebTitle;
								localWXMediaMessage.thumbData = Util.bmpToByteArray(logoBmp, true);
								SendMessageToWX.Req localReq = new SendMessageToWX.Req();
								
								localReq.transaction = String.valueOf(System.currentTimeMillis());
								localReq.message = localWXMediaMessage;
								localReq.scene = SendMessageToWX.Req.WXSceneSession;
								AppManager.getAppManager().api.sendReq(localReq);
							} catch (Exception e) 
							{
								e.printStackTrace();
							}
							
						}
						
							}
						}).start();
					}
					else
					{
						WXTextObject localWXTextObject = new WXTextObject();
						localWXTextObject.text =strResult;
						WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXTextObject);
						localWXMediaMessage.mediaObject = localWXTextObject;
						localWXMediaMessage.description = strResult;
				
						SendMessageToWX.Req localReq = new SendMessageToWX.Req();
						localReq.transaction = String.valueOf(System.currentTimeMillis());
						localReq.message = localWXMediaMessage;
						localReq.scene = SendMessageToWX.Req.WXSceneSession;
						AppManager.getAppManager().api.sendReq(localReq);
					}
					
				}
			});
		    
		    
		    // Qzone share. Here the image goes in as a list under "imageUrl", and the logo comes
		    // from a different host than the WeChat thumbnails.
		    ImageView qqImage1 = (ImageView) mView.findViewById(R.id.imageViewQQ1);
		    qqImage1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					
					System.out.println("qq空间 分享网址："+strFXURL);
					if(bShowwebview)
					{
						// off the main thread: a device refuses network use there
						new Thread(new Runnable() {
							@Override
							public void run() 
							{
						int pos1=strResultUrl.lastIndexOf("/");
						int pos2=strResultUrl.lastIndexOf(".");
						String strCP=strResultUrl.substring(pos1, pos2);
						strWebLogoPic="http://www.vendor.example/fenxiang/";
						strWebLogoPic+=strCP;
						strWebLogoPic+="_logo_wx.jpg";
						
						// The Qzone path only checks whether the logo URL answers; the image
						// itself is fetched by the Tencent SDK from the URL passed in.
						if(FileIsExist(strWebLogoPic))
						{
							ArrayList<String> imageList = new ArrayList<String>();
							imageList.add(strWebLogoPic);
							
							final Bundle params = new Bundle();
							params.putInt("req_type", 1);
							params.putString("title", strWebTitle);
							params.putString("summary", strWebTitle);
							params.putString("targetUrl", strFXURL);
							params.putStringArrayList("imageUrl", imageList);

							doShareToQzone(params);
										
						}
						else
						{
							
							strWebLogoPic="http://www.vendor.example/fenxiang/vendor_wx.jpg";
							ArrayList<String> imageList = new ArrayList<String>();
							imageList.add(strWebLogoPic);
							
							final Bundle params = new Bundle();
							params.putInt("req_type", 1);
							params.putString("title", strWebTitle);
							params.putString("summary", strWebTitle);
							params.putString("targetUrl", strFXURL);
							params.putStringArrayList("imageUrl", imageList);

							doShareToQzone(params);
							
						}
						
							}
						}).start();
					}
					else
					{
						
						// Without a page, the link target is a fixed address and the title is the
						// raw result text.
						strURLForQQ="http://jb.vendor.example:10002/httpupdate/";
						
						strWebLogoPic="http://www.vendor.example/fenxiang/vendor_wx.jpg";
						ArrayList<String> imageList = new ArrayList<String>();
						imageList.add(strWebLogoPic);
						
						final Bundle params = new Bundle();
						params.putInt("req_type", 1);
						params.putString("title", strResult);
						params.putString("summary", strResult);
						params.putString("targetUrl", strURLForQQ);
						params.putStringArrayList("imageUrl", imageList);

						doShareToQzone(params);
					}
					
				}
			});
		    
		    
		    // QQ friend share. Unlike Qzone, "imageUrl" is a single string, and an "appName" label
		    // goes with it.
		    ImageView qqImage2 = (ImageView) mView.findViewById(R.id.imageViewQQ2);
		    qqImage2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					
					System.out.println("qq好友 分享网址："+strFXURL);
					if(bShowwebview)
					{
						// off the main thread: a device refuses network use there
						new Thread(new Runnable() {
							@Override
							public void run() 
							{
						int pos1=strResultUrl.lastIndexOf("/");
						int pos2=strResultUrl.lastIndexOf(".");
						String strCP=strResultUrl.substring(pos1, pos2);
						strWebLogoPic="http://www.vendor.example/fenxiang/";
						strWebLogoPic+=strCP;
						strWebLogoPic+="_logo_wx.jpg";
						
						if(FileIsExist(strWebLogoPic))
						{
							final Bundle params = new Bundle();
							params.putInt("req_type", 1);
							params.putString("title", strWebTitle);
							params.putString("summary", strWebTitle);
							params.putString("targetUrl", strFXURL);
							params.putString("imageUrl", strWebLogoPic);
							params.putString("appName", "防伪鉴别");

							doShareToQQ(params);
										
						}
						else
						{
							
							strWebLogoPic="http://www.vendor.example/fenxiang/vendor_wx.jpg";
							
							final Bundle params = new Bundle();
							params.putInt("req_type", 1);
							params.putString("title", strWebTitle);
							params.putString("summary", strWebTitle);
							params.putString("targetUrl", strFXURL);
							params.putString("imageUrl", strWebLogoPic);
							params.putString("appName", "防伪鉴别");

							doShareToQQ(params);
							
						}
						
							}
						}).start();
					}
					else
					{
						strURLForQQ="http://jb.vendor.example:10002/httpupdate/";
						
						final Bundle params = new Bundle();
						params.putInt("req_type", 1);
						params.putString("title", strResult);
						params.putString("summary", strResult);
						params.putString("targetUrl", strURLForQQ);
						params.putString("imageUrl", "http://www.vendor.example/fenxiang/vendor_wx.jpg");
						params.putString("appName", "防伪鉴别");

						doShareToQQ(params);
					}

				}
			});
		    
		    // This button only closes the popup.
		    ImageView qqWbImage = (ImageView) mView.findViewById(R.id.imageView6);
		    qqWbImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					popupWindow.dismiss();
				}
			});
		    
		    
		    
		    
			//返回
			btn_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{						 
					// Stops and releases the player, then sets it to null so that onPause,
					// onResume and onKeyDown skip it.
					if(mp!=null)
				    {
					    mp.stop();
						mpState=0;
						mp.release();
						mp=null;
				    }		
					// Tears the WebView down once. A full-screen custom view is swapped back
					// first, so the WebView is back in its parent before it is removed and
					// destroyed.
					if(bShowwebview && !bWebviewDestroy)
					{
						if(myView!=null)
						{
							ViewGroup parent = (ViewGroup) myView.getParent();
							parent.removeView(myView);
				    		parent.addView(webView);
				    		myView=null;	
						}		
						
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
						if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB)
				    	{
				    		webView.onPause();
				    	}
						
						bWebviewDestroy=true;
						
						ViewGroup parent = (ViewGroup) webView.getParent();
						parent.removeView(webView);
						
						webView.destroy();
					}
					// The screen closes only when AppManager has a location object that reports
					// bLocationOK. If the location has not been obtained, a toast is shown; with
					// no location object at all, the tap does nothing beyond the teardown above.
					if(AppManager.getAppManager().location!=null)
					{
						if(AppManager.getAppManager().location.bLocationOK)
						{
							finish();
						}
						else
						{
							
							Toast.makeText(ResultActivity.this,R.string.location_close, Toast.LENGTH_LONG).show();
						}
					}
					
				}
			});
			
			
			//退出
			btn_exit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
					builder.setMessage( "确定要退出吗?");
					builder.setTitle( "提示" );
					builder.setPositiveButton( "确认", new DialogInterface.OnClickListener() {                  
					@Override
						public void onClick(DialogInterface dialog, int which) 
				    { 
						// Unlike the back button, this leaves mp non-null after release, which is
						// harmless only because AppExit follows at once.
						if(mp!=null)
						{
						    mp.stop();
							mpState=0;
							mp.release();
						}
						
						// This teardown checks only bShowwebview, not bWebviewDestroy.
						if(bShowwebview)
						{
							if(myView!=null)
							{
								ViewGroup parent = (ViewGroup) myView.getParent();
								parent.removeView(myView);
					    		parent.addView(webView);
					    		myView=null;	
							}		
							
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
							
							if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB)
					    	{
					    		webView.onPause();
					    	}
							
							bWebviewDestroy=true;
							
							ViewGroup parent = (ViewGroup) webView.getParent();
							parent.removeView(webView);
							
							webView.destroy();
						}
                         dialog.dismiss();
                         AppManager.getAppManager().AppExit(getApplicationContext());			     
	                 } });
					builder.setNegativeButton( "取消", new DialogInterface.OnClickListener() { 
	                @Override 
	                	public void onClick(DialogInterface dialog, int whichButton) 
	                	{ 
	                		dialog.dismiss(); 
	                	} });
					builder.create().show();
				}
			});
		    
          
            codeDecode();
			
	}
	
	/**
	 * Calls the Tencent SDK's shareToQzone from a new thread. The listener reports cancel, error
	 * or success with a toast through the captured activity reference.
	 */
	private void doShareToQzone(final Bundle params) 
	{
		final ResultActivity resultActivity=ResultActivity.this;
		
		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				AppManager.getAppManager().mTencent.shareToQzone(ResultActivity.this, params, new IUiListener() {					
					@Override
					public void onCancel() {
						Toast.makeText(resultActivity, "取消分享", Toast.LENGTH_SHORT).show();
						Log.d("doShareToQzone", "onCancel()");
					}
					
					@Override
					public void onError(UiError arg0) {
						Toast.makeText(resultActivity, "分享失败", Toast.LENGTH_SHORT).show();
						Log.d("doShareToQzone", "onError()");
					}
					
					@Override
					public void onComplete(Object arg0) {
						Toast.makeText(resultActivity, "分享成功", Toast.LENGTH_SHORT).show();
						Log.d("doShareToQzone", "onComplete()");
					}
				});
			}
		}).start();
		
	}
	
	/**
	 * Same as doShareToQzone but calls shareToQQ; its log tag is still "doShareToQzone".
	 */
	private void doShareToQQ(final Bundle params) {
		
		final ResultActivity resultActivity=ResultActivity.this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppManager.getAppManager().mTencent.shareToQQ(ResultActivity.this, params, new IUiListener() {					
					@Override
					public void onCancel() {
						Toast.makeText(resultActivity, "取消分享", Toast.LENGTH_SHORT).show();
						Log.d("doShareToQzone", "onCancel()");
					}
					
					@Override
					public void onError(UiError arg0) {
						Toast.makeText(resultActivity, "分享失败", Toast.LENGTH_SHORT).show();
						Log.d("doShareToQzone", "onError()");
					}
					
					@Override
					public void onComplete(Object arg0) {
						Toast.makeText(resultActivity, "分享成功", Toast.LENGTH_SHORT).show();
						Log.d("doShareToQzone", "onComplete()");
					}
				});
				
			}
		}).start();
	}
	
	
	
	
	/** 寻找该Activity上的控件 */
	private void findControl () 
	{
	        // Besides finding views, this reads the txtFile extra and takes the bitmap AppManager
	        // holds; codeDecode then uploads that bitmap.
	        btn_back = (ImageView) findViewById(R.id.btn_back);
	        btn_exit = (ImageView) findViewById(R.id.btn_exit);
	         
		    resultText = (TextView) findViewById(R.id.resultText);
		    
		    txtFile=getIntent().getStringExtra("txtFile");
		    bitmap= AppManager.getAppManager().getBitmap();
	}
	
	private void codeDecode() 
	{
		
	    // An indeterminate, non-cancelable dialog; only handleMessage dismisses it.
	    progressDialog = ProgressDialog.show(ResultActivity.this, "", "鉴别中，请稍等..." ,true,false);
	    
	    new Thread(){

	    	public void run()
	    	{
	    	      // st marks the start, so the elapsed time sent with the message covers encoding,
	    	      // collecting data and the POST.
	    	      Long st = System.currentTimeMillis();
                                                                         
	    	      ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    		  // Quality 90 JPEG, Base64-encoded into the "file" field. The bitmap is recycled
	    		  // right after encoding, so AppManager's copy cannot be drawn again.
	    		  bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
	    		  
	    		  String baseFile = Base64.encodeBytes(bos.toByteArray());
	    		  
	    		  if(bitmap!=null)
	    			  bitmap.recycle();
	    		 
	              
	    	      double lat=AppManager.getAppManager().GetLat();
	    	      double lng=AppManager.getAppManager().GetLng();
	    	      strlat=Double.toString(lat);
	    	      strlng=Double.toString(lng);
	    	      strProvince=AppManager.getAppManager().GetProvince();
	    	      strCity=AppManager.getAppManager().GetCity();
	    	      strDistrict=AppManager.getAppManager().GetDistrict();
	    	      strFullAddress=AppManager.getAppManager().GetFullAddress();
	    	      strTime=AppManager.getAppManager().GetLocTime();
	    	      
	    		  
	    	      Log.d("location", "location lat"+Double.toString(lat));
	    	      Log.d("location", "location lng"+Double.toString(lng));
	    		  Log.d("location", strlat);
	    		  Log.d("location", strlng);
	    		  Log.d("location",strProvince);
	    		  Log.d("location",strCity);
	    		  Log.d("location",strDistrict);
	    		  Log.d("location",strFullAddress);
	    		  
	    		 
	              // If the package lookup fails, the version sent stays "0".
	              String strVerName = "0";
	  	          try {
	  	             PackageInfo packageInfo = getPackageManager().getPackageInfo("com.velsaria.app",  
	  	                  0);  
	  	             strVerName = packageInfo.versionName;  
	  	          } catch (PackageManager.NameNotFoundException e) {  
	  	             e.printStackTrace();  
	  	          }  
	    		 
	    		  String imei=AppManager.getAppManager().getStrImei();
	    		  String imel=AppManager.getAppManager().getStrImel();
    			  String imsi=AppManager.getAppManager().getStrImsi();
				 
				  Log.d("SO_2", "imei="+imei);
				  Log.d("SO_2", "iccid="+imel);
				  Log.d("SO_2", "imsi="+imsi);
				   
				  
	    		  // The form fields the server receives. The "iccid" field carries the value from
	    		  // getStrImel, and "time" is the upload moment in milliseconds, not the location
	    		  // time.
	    		  Map<String,Object> params = new HashMap<String, Object>();
	    		  params.put("file", baseFile);
	    		  params.put("txt", txtFile);
	    		  params.put("time", System.currentTimeMillis());
	    		  params.put("mobile", "1");
	    		  params.put("longitude", strlng);
	    		  params.put("latitude", strlat);
	    		  params.put("province", strProvince);
	    		  params.put("city", strCity);
	    		  params.put("town", strDistrict);
	    		  params.put("txtposition", strFullAddress);
	    		  params.put("version", strVerName);
	    		  params.put("imei", imei);
	    		  params.put("iccid", imel);
	    		  params.put("imsi", imsi);
    			  
    			  DataPreProcess dataPre = new DataPreProcess();
    			  // DataPreProcess supplies the endpoint; ApiClient._post blocks until the reply
    			  // arrives, which is why this runs off the main thread.
    			  String strURL=dataPre.GetHttpData();
    		      String result = ApiClient._post(strURL, params);
	    			
	    		  Long et = System.currentTimeMillis()-st; 
                  // what=1 and obj=result. The elapsed milliseconds travel in the data bundle
                  // under "time", which handleMessage does not read.
                  Message msg = handler.obtainMessage(1,result); 
	    		  
	    		  msg.getData().putString("time",et.toString());
	    		  
	    		  handler.sendMessage(msg);
	    	  }
	    	   
	      }.start() ;
			
	}
	
	/**
	 * Shows a positive result. A reply of at least five characters whose first four contain "http"
	 * is loaded as a page; anything else is printed as text and enables sharing at once.
	 */
	public void setResultYes()
	{
		textview1.setVisibility(View.GONE);
		ShiYiNoView.setVisibility(View.GONE);
		
		if(strResult.length()>=5)
		{
			String strFirst=strResult.substring(0,4);
			if(strFirst.indexOf("http")>-1)
			{
				resultText.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				
				// Splits the reply at its first '?': the part before it is the page URL, and the
				// part after it becomes the POST body. With no '?', the body is the fixed string
				// "str1= ".
				int findFlag=strResult.indexOf("?");
				String strURL;
				String str1;
				if(findFlag == -1)
				{
					strURL=strResult;
					str1="str1= ";
				}
				else
				{
					strURL=strResult.substring(0, findFlag);
					str1=strResult.substring(findFlag+1);
					System.out.println("发来的参数："+str1);
					
					
					// Everything after "data1=" is taken as the server time, and the query is cut
					// before the marker. For the query id=7&data1=1234567890123, str1 becomes
					// "id=7&", strServerTime becomes "1234567890123" and its last eight characters
					// are "67890123".
					int deslen=str1.indexOf("data1=");
					if(deslen>-1)
					{
						bDes=true;
						strServerTime=str1.substring(deslen+6);
						System.out.println("收到的服务器时间："+strServerTime);
						
						// The server time must have at least eight characters, or substring throws
						// on the main thread.
						strServerTimeRight8=strServerTime.substring(strServerTime.length()-8, strServerTime.length());
						System.out.println("服务器时间后8位："+strServerTimeRight8);
						
						str1=str1.substring(0,deslen);
						System.out.println("去掉data1后的参数字符串："+str1);
						
						
						// The plaintext joins the phone's current milliseconds, the IMEI and
						// AppManager's getStrLBData, with no separators.
						strDesPlaintext=Long.toString(System.currentTimeMillis());  //手机时间
						String strIMEI=AppManager.getAppManager().getStrImei();
						strDesPlaintext+=strIMEI;
						strDesPlaintext+=AppManager.getAppManager().getStrLBData();
						System.out.println("App明文："+strDesPlaintext);
						
						String str1Mi=null;	 
						try {
							
							// The server time is encrypted with the fixed key (used as both key
							// and IV). Any failure is swallowed and leaves null, which then joins
							// the string as "null".
							str1Mi=DES.encryptDES(strServerTime, strDesMiYue, strDesMiYue);
					     
						} catch (Exception e) {}
						
						System.out.println("服务器时间的密文："+str1Mi);
						
						String strDesMiWen=null;
						try {
							   
							   
							// The app plaintext is encrypted with the server time's last eight
							// characters as both key and IV, tying the token to this reply.
							strDesMiWen=DES.encryptDES(strDesPlaintext, strServerTimeRight8, strServerTimeRight8);
						     
							   
						} catch (Exception e) {}
						
						System.out.println("App明文的密文："+strDesMiWen);
						
						
						// The three parts are joined with ",,,," and the whole string is encrypted
						// again with the fixed key, giving strDesSendData.
						String strDesSend=strDesPlaintext;
						strDesSend+=",,,,";
						strDesSend+=str1Mi;
						strDesSend+=",,,,";
						strDesSend+=strDesMiWen;
						System.out.println("组成的新明文："+strDesSend);
						
						
						try {
							strDesSendData=DES.encryptDES(strDesSend, strDesMiYue, strDesMiYue);
						     
						} catch (Exception e) {}
						
						
						System.out.println("发给网页的最终密文："+strDesSendData);
						
						// 对密文中的特殊字符做URL编码
						strDesSendData=strDesSendData.replaceAll("\\+","%2B");
						// Each reserved character becomes its percent escape so the token survives
						// as one form value. None of the replacements adds a character that a
						// later line replaces, so the order of these lines does not change the
						// result.
						strDesSendData=strDesSendData.replaceAll(" ","%20");
						strDesSendData=strDesSendData.replaceAll("/","%2F");
						strDesSendData=strDesSendData.replaceAll("\\?","%3F");
						strDesSendData=strDesSendData.replaceAll("#","%23");
						strDesSendData=strDesSendData.replaceAll("&","%26");
						strDesSendData=strDesSendData.replaceAll("=","%3D");
						
						
						System.out.println("发给网页的最终密文特殊字符替换后："+strDesSendData);
						
						String strVerName = "0";
			  	        try {
			  	             PackageInfo packageInfo = getPackageManager().getPackageInfo("com.velsaria.app",0);  
			  	             strVerName = packageInfo.versionName;  
			  	        } catch (PackageManager.NameNotFoundException e) {  
			  	            e.printStackTrace();  
			  	        } 
			  	        
			  	        // The body ends with ver=<versionName>A&upd=<token>. For the example
			  	        // above: "id=7&ver=1.0A&upd=…".
			  	        str1+="ver=";
			  	        str1+=strVerName;
			  	        str1+="A&upd=";
			  	        str1+=strDesSendData;
			  	        
			  	        System.out.println("发给网页的最终参数字符串："+str1);
					}
					
					
				}
			    
				strResultUrl=strURL;
				
				// Cuts at the last '.', so the URL must end in a file extension: a result path
				// ending in /abc.jsp shares as /abc_fx.jsp.
				int pos3=strResultUrl.lastIndexOf(".");
				strFXURL=strResultUrl.substring(0, pos3);
				strFXURL+="_fx.jsp";
				
				
				System.out.println("分享网址："+strFXURL);
				
				// The page is requested with a POST whose body is the bytes of str1. bShowwebview
				// and bShowResultOK stay false until onPageFinished sees a title.
				webView.postUrl(strURL, EncodingUtils.getBytes(str1, "BASE64"));
			}
			else 
			{
				bShowwebview=false;
				resultText.setText(strResult);
				bShowResultOK=true;
			}
			
		}
		else
		{
			 bShowwebview=false;
			 resultText.setText(strResult);
			 bShowResultOK=true;
		}
		
		
		System.out.println("setResultYes bShowResultOK："+String.valueOf(bShowResultOK));
		
		// The tip text is shown for both the page result and the text result.
		ShowTiShiTxt();
		
		// Resets AppManager's location to the same default values, so the next check does not
		// resend stale coordinates.
		AppManager.getAppManager().SetLat(-1.000);
        AppManager.getAppManager().SetLng(-1.000);
        
        AppManager.getAppManager().SetProvince("Provice");
        AppManager.getAppManager().SetCity("City");
        AppManager.getAppManager().SetDistrict("District");
        AppManager.getAppManager().SetFullAddress("FullAddress");
	}
	
	/**
	 * Built as a field initializer during construction on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	private  Handler  handler = new  Handler() {  
		@Override  
		public void handleMessage(Message msg) {  
			
			strResult = msg.obj.toString();
			
			// If the reply contains neither "再次鉴别" nor "继续鉴别", it is treated as a result and
			// MyDialog takes over; otherwise the text is shown as it is.
			int len1 = strResult.indexOf("再次鉴别");
			int len2 = strResult.indexOf("继续鉴别");
			if((len1==-1)&&(len2==-1))
			{
				final MyDialog dialog=new MyDialog(ResultActivity.this,R.style.MyDialog);
				dialog.show();
			}
			else 
			{
				textview1.setVisibility(View.GONE);
				resultText.setText(strResult);
			}
			progressDialog.dismiss();	
		}  
	};
	
	
	/**
	 * Blocking download with a six-second connect timeout and no read timeout. Any failure is
	 * printed and gives null.
	 */
	public Bitmap getUrlImage(String url) 
	{
		Bitmap img = null;
	    try {
	        URL picurl = new URL(url);
	        HttpURLConnection conn = (HttpURLConnection) picurl.openConnection();
	        conn.setConnectTimeout(6000);//设置超时      
	        conn.setDoInput(true);      
	        conn.setUseCaches(false);//不缓存      
	        conn.connect();
	        InputStream is = conn.getInputStream();//获得图片的数据流      
		    img = BitmapFactory.decodeStream(is);      
	        is.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return img;
	}
	
	
	/**
	 * Converts ASCII to full-width: a space becomes U+3000 (12288), and codes 33–126 move up by
	 * 65248, so 'A' (65) becomes 65313, full-width 'Ａ'. Other characters pass through unchanged.
	 * Nothing in this class calls it.
	 */
	public String ToSBC(String input) 
	{   
		char[] c=input.toCharArray();   
		for (int i=0;i< c.length;i++) 
		{   
			if (c[i]==' ') 
			{   
				c[i]=12288;   
			} 
			else if (c[i]< 127&&c[i]> 32) 
			{   
				c[i]= (char)(c[i]+65248);
			}
		}   
		return new String(c);  
	}
	
	/**
	 * Shows a negative result: the result image plus a warning about telling genuine labels from
	 * fakes, followed by the same location reset as setResultYes. It does not enable sharing.
	 */
	public void setResultNo()
	{
		textview1.setVisibility(View.GONE);
		ShiYiNoView.setVisibility(View.VISIBLE);
		
		resultText.setText("    提示：防伪标签方框内添加的颗粒等形状的物体，在晃动观察时应具有彩色的金属光泽，手摸有凹凸感，颗粒物体可以从标签中分离出来，每一枚标签中的颗粒分布及形态都不一样，非印刷的平面图案，否则，则是假冒标识。");
		
		AppManager.getAppManager().SetLat(-1.000);
        AppManager.getAppManager().SetLng(-1.000);
        
        AppManager.getAppManager().SetProvince("Provice");
        AppManager.getAppManager().SetCity("City");
        AppManager.getAppManager().SetDistrict("District");
        AppManager.getAppManager().SetFullAddress("FullAddress");
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{   
	        if (keyCode == KeyEvent.KEYCODE_BACK) 
	        {   
	                // While a live WebView has history, back steps through the pages and is
	                // consumed. The bWebviewDestroy check keeps it away from a destroyed view.
	                if (!bWebviewDestroy && webView.canGoBack()) 
	                {
	                	webView.goBack();   
	                	return true;   
	                }
	                else 
	                {
	                	 // Otherwise it restarts location tracking and frees the player before the
	                	 // default back handling closes the screen.
	                	 if(AppManager.getAppManager().location!=null)
	                	    AppManager.getAppManager().location.startlocate();
	                	
	            	 	if(mp!=null)
	            	 	{
	    				    mp.stop();
	    					mpState=0;
	    					mp.release();
	    					mp=null;
	            	 	}
	            	 	
	            	 	
	                }   
	        }   
	        return super.onKeyDown(keyCode, event);   
	}
	
	
	/**
	 * Shows the same warning text as setResultNo, but in the separate tip view that was hidden in
	 * onCreate.
	 */
	public void ShowTiShiTxt()
	{
		
		resultTSText.setVisibility(View.VISIBLE);
		resultTSText.setText("    提示：防伪标签方框内添加的颗粒等形状的物体，在晃动观察时应具有彩色的金属光泽，手摸有凹凸感，颗粒物体可以从标签中分离出来，每一枚标签中的颗粒分布及形态都不一样，非印刷的平面图案，否则，则是假冒标识。");
		
	}
	
	
	public void InitWebView()
	{
		
		 webView = (WebView) findViewById(R.id.webView1);
		 // Hidden until setResultYes decides the reply is a URL.
		 webView.setVisibility(View.GONE);
		 webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		 webView.setWebViewClient(new WebViewClient() 
		 {		 			 	   
				 // Every navigation shows a new progress dialog; the matching onPageFinished
				 // dismisses it.
				 public void onPageStarted(WebView view, String url, Bitmap favicon) 
				 {
					   //进度框
					   progressDialog1 = ProgressDialog.show(ResultActivity.this, "", "数据加载中，请稍等..." ,true,false);
				 }
				
				 public void onPageFinished(WebView view, String url) 
				 {
					 progressDialog1.dismiss();	
					 strWebTitle=view.getTitle();
					 
					 
					 // A title longer than one character counts as a loaded result page and
					 // enables sharing of it; a shorter title disables sharing.
					 if(strWebTitle.length() > 1)
					 {
						 bShowResultOK=true;
						 bShowwebview=true;
					 }
					 else
					 {
						 bShowResultOK=false;
					 }
					 
					 System.out.println("onPageFinished 网页的Title："+strWebTitle);
					 
					 System.out.println("onPageFinished 网页的Title的程度："+Integer.toString(strWebTitle.length()));
					 
					 System.out.println("onPageFinished bShowResultOK："+String.valueOf(bShowResultOK));
					 
					 // Uses the same slash-to-dot slice as the share buttons: a page ending in
					 // /abc.jsp looks for "/abc_mp3.mp3" in the server's music folder.
					 int pos1=url.lastIndexOf("/");
					 int pos2=url.lastIndexOf(".");
					 String strCP=url.substring(pos1, pos2);
					 
					 
					 String strMusic="http://jb.vendor.example:90/zzserver/css/music";
					 strMusic+=strCP;
					 strMusic+="_mp3.mp3";
					 final String strMusicUrl=strMusic;
					 
					 // looked up off the main thread, where a device refuses network use; played on it
					 new Thread(new Runnable() {
						@Override
						public void run() 
						{
					 // The existence check runs on a worker thread. Playback is posted back to the
					 // UI thread, where prepare() loads the stream before start() and mpState
					 // becomes 1.
					 if(FileIsExist(strMusicUrl))
					 runOnUiThread(new Runnable() {
						@Override
						public void run() 
						{
					 if(mp!=null)
					 {
					    try 
					    {
							mp.setDataSource(strMusicUrl);
							mp.prepare();
							mp.start();
							mpState=1;
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					 }
						}
					 });
						}
					 }).start();
				 }
	
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) 
				{
						// Links whose first three characters are "tel" open the dialer. Every
						// other link opens in WebShowActivity, and returning true keeps this
						// WebView on the result page.
						String strFlag=url.substring(0, 3);
						if(strFlag.matches("tel"))
						{
							Uri teluri = Uri.parse(url);
							Intent intent = new Intent();
							intent.setAction("android.intent.action.DIAL");
							intent.setData(teluri);
							startActivity(intent);
						}
						else
						{
							Intent it = new Intent(ResultActivity.this,WebShowActivity.class);
							it.putExtra("strUrl", url);
							ResultActivity.this.startActivity(it);
						}
							
						return true;
				}
				
				 
		 		
		 });

		 webView.setWebChromeClient(mChomeClient);
		 WebSettings settings = webView.getSettings();
		 // JavaScript, plugins, popups, file access, DOM storage and app cache are enabled.
		 // Built-in zoom stays on for pinch gestures, while its on-screen buttons are hidden.
		 settings.setJavaScriptEnabled(true);
		 settings.setPluginState(WebSettings.PluginState.ON);
		 settings.setPluginsEnabled(true);
		 settings.setJavaScriptCanOpenWindowsAutomatically(true);
		 settings.setAllowFileAccess(true);
		 settings.setBuiltInZoomControls(true);
		 
		 settings.setSupportZoom(true); 
		 settings.setDomStorageEnabled(true);
		 settings.setAppCacheEnabled(true);
 	     settings.setDisplayZoomControls(false);
	}
	
	private WebChromeClient mChomeClient=new WebChromeClient(){
		  
         // Holds the callback of the shown full-screen view; non-null means myView is currently in
         // place of the WebView.
         private CustomViewCallback myCallback=null;  
           
         //WebView 全屏显示和退出支持  
         @Override  
         public void onShowCustomView(View view,CustomViewCallback callback){  
             // If a custom view is already showing, a second request only hides it. Otherwise the
             // WebView is swapped out of its parent for the supplied view, and the screen stays
             // portrait.
             if(myCallback!=null){  
                 myCallback.onCustomViewHidden();  
                 myCallback=null;  
             }  
             else  
             {  
                 ViewGroup parent = (ViewGroup) webView.getParent();
                 parent.removeView(webView);  
                 parent.addView(view);  
                 myView=view;  
                 myCallback=callback;  
                 mChomeClient=this;  
                 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                 
             }
             
         }  
           
         @Override  
         public void onHideCustomView(){  
             // Swaps the WebView back in place of the custom view and notifies the callback; with
             // no custom view shown, only the orientation is reset.
             if(myView!=null){  
                 if(myCallback!=null)  
                 {  
                     myCallback.onCustomViewHidden();  
                     myCallback=null;  
                 }  
                 ViewGroup parent = (ViewGroup) myView.getParent();
                 parent.removeView(myView);  
                 parent.addView(webView);  
                 myView=null;  
                 
             }
             setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
         }       
     };  
	
     /**
      * Treats any successful open of the response stream as "exists". HttpURLConnection throws for
      * error status codes, and every exception (bad URL, no network, 404) gives false. No timeouts
      * are set, and the call blocks, so callers run it off the main thread.
      */
     public boolean FileIsExist(String strPath)
     {
    	URL url;
    	boolean bFind=false;
    	try {
	 	    url = new URL(strPath);
	 	    HttpURLConnection conn = (HttpURLConnection) url
	 				.openConnection();// 打开该URL连接
	 	    InputStream inStream=conn.getInputStream();// 得到数据流
	 	    bFind=true;
	 	    inStream.close();
	 	    conn.disconnect();
    	}
    	catch (Exception e) {
	   	    bFind=false;
    	}
 	    return bFind;
     }
     
     @Override  
     protected void onPause() 
     {
    	// Only a playing player (state 1) is paused and marked 2, so onResume restarts only what
    	// this method paused.
    	if(mp!=null 
    			&& mpState==1) 
    	{
    		mp.pause();
    		mpState=2;
    	}
    	
    	// Restores the WebView from a full-screen view before pausing it. WebView.onPause is
    	// public only from Honeycomb, hence the version check.
    	if(bShowwebview && !bWebviewDestroy) 
    	{
    		if(myView!=null)
			{
				ViewGroup parent = (ViewGroup) myView.getParent();
				parent.removeView(myView);
	    		parent.addView(webView);
	    		myView=null;	
			}			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB)
	    	{
	    		webView.onPause();
	    	}
        }
    	
		super.onPause();   
     } 
     
     @Override  
     protected void onResume() 
     {
    	// Resumes the player only from the paused state 2 that onPause set.
    	if(mp!=null 
    			&& mpState==2) 
    	{
    		mp.start();
    		mpState=1;
    	}
    	
    	if(bShowwebview && !bWebviewDestroy) 
    	{
    		if(myView!=null)
			{
				ViewGroup parent = (ViewGroup) myView.getParent();
				parent.removeView(myView);
	    		parent.addView(webView);
	    		myView=null;	
			}	
    		
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB)
	    	{
	    		webView.onResume();
	    	}
        }
    	
    	super.onResume();
     } 
     
     
     
     /**
      * A null type gives the bare timestamp; otherwise the type is used as a prefix.
      */
     private String buildTransaction(String type) 
 	{
 		return (type == null) ? String.valueOf(System.currentTimeMillis())
 				: type + System.currentTimeMillis();
 	}
     
     private boolean IsInstallWX()
     {
    	return AppManager.getAppManager().api.isWXAppInstalled();
     	
     }
     
     
     /**
      * Forwards activity results to the Tencent SDK, which needs them to deliver outcomes of its
      * login and share screens.
      */
     @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d( "onActivityResult" , "onActivityResult requestCode=" + Integer.toString(requestCode) + ";resultCode=" + Integer.toString(resultCode));
		Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListenter());
		super.onActivityResult(requestCode, resultCode, data);
	}
 		
 	/**
 	 * Stores a scope, a re-auth flag and an activity. Nothing in this class creates one.
 	 */
 	@SuppressWarnings("unused")
 	private class TQQApiListener implements IUiListener {
 			private String mScope = "all";
 			private Boolean mNeedReAuth = false;
 			private Activity mActivity;
 			
 			public TQQApiListener(String scope, boolean needReAuth,Activity activity) {
 				mScope = scope;
 				mNeedReAuth = needReAuth;
 				mActivity=activity;
 			}
 			
 			@Override
 			public void onComplete(Object response) {
 				// Logs the response as JSON. The "ret" and "data" lookups discard their results,
 				// and a JSONException is ignored.
 				try {
 					JSONObject json = (JSONObject) response;
 					Log.d("TQQApiListener", json.toString());
 					json.getInt("ret");
 					json.has("data");
 				} catch (JSONException e) {
 				}
 			}

 			@Override
 			public void onError(UiError e) {
 				
 			}

 			@Override
 			public void onCancel() {
 				
 			}

 		}
     
     
}
