/*
 * Bridges camera images and native processing in the MyDataProcess library. Bitmaps are unpacked
 * into row-major blue-green-red byte triples and passed to native routines. The routines fill a
 * caller-allocated result buffer, which converByteToColor turns back into ARGB pixels for a new
 * Bitmap. AnayDecodeData also works out a crop box from point coordinates in r and reads per-frame
 * label sizes from the AppManager's USB code string before calling JudgeDCodeData. The remaining
 * getters return strings straight from native methods.
 */
package com.RenviRia;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.velsaria.app.AppManager;
import com.velsaria.app.ui.CaptureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataPreProcess {
	private final CaptureActivity activity;
	public native String MyHttpData();
	public native String MyHostData();
	public native String MyUSBCodeData();
	public native boolean MyBmpProcess(byte[] BmpData,int PicWidth,int PicHeight,int PreWidth,int PreHeight,boolean bFullScreen,byte[] RetBmpData);
	public native String JudgeDCodeData(int[] r,int PkgRnd,byte[] sFactor,byte[] BmpData,int Width,int Height,int Left, int Top,int Width2,int Height2,byte[] RetBmpData,int counts,int[] FrameIndex,int[] LabelHeight,int[] LabelWidth,int[] H,int[] W,int Er,int PreWidth,int PreHeight);
	public native String MyAppVersion();
	public native String UpdataMsgHttp();
	static{
		 // Runs once when the class loads, before any native method can be called.
		 System.loadLibrary("MyDataProcess");
		}
	
	public DataPreProcess(CaptureActivity activity)
	{
		this.activity=activity;
	}
	
	public DataPreProcess()
	{
		this.activity=null;
	}
	
	/**
	 * Writes the bytes to fileName in a zznew folder under external storage, replacing any earlier
	 * content. Open and write errors are printed and swallowed, and a failure to close is ignored.
	 */
	public void writeSDFile(String fileName,byte[] write_str) { 
		
		File path = new File(Environment.getExternalStorageDirectory(), "zznew");
		path.mkdirs();

		File file=new File(path, fileName);
			
        FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			
	        fos.write(write_str);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}
     
	}
	
	/**
	 * Yields the unsigned value of the byte: for -1 (0xFF), the high nibble is 15 and the low
	 * nibble is 15, giving 15*16+15 = 255.
	 */
	public static int convertByteToInt(byte data) {

		int heightBit = (data >> 4) & 0x0F;

		int lowBit = 0x0F & data;

		return heightBit * 16 + lowBit;

	}
	
	/**
	 * Returns null for an empty array. When the length is a multiple of 3, each triple is read as
	 * blue, green, red, matching how BmpData packs pixels. Otherwise the triples are read as red,
	 * green, blue, and one extra opaque black pixel is appended: 7 bytes give 3 pixels, two from
	 * bytes 0 to 5 and a black one, with byte 6 unused.
	 */
	public static int[] converByteToColor(byte[] data){
		int size = data.length;
		if (size == 0) {
			return null;
		}
		
		int[] color = null;
		int i;
		boolean mode = false;
		if(size%3==0){
			color = new int[size/3];
			mode=false;
		}
		else{
			color = new int[size/3+1];
			mode=true;
		}
		
		if(mode==true){
			for(i=0;i<color.length-1;i++){
				int red = convertByteToInt(data[i * 3]);
				int green = convertByteToInt(data[i * 3 + 1]);
				int blue = convertByteToInt(data[i * 3 + 2]);

				color[i] = (red << 16) | (green << 8) | blue | 0xFF000000;
			}
			color[i]=0xFF000000;
		}
		else {
			for (i = 0; i < color.length; i++) {
				int blue = convertByteToInt(data[i * 3]);
				int green = convertByteToInt(data[i * 3 + 1]);
				int red = convertByteToInt(data[i * 3 + 2]);

				color[i] = (red << 16) | (green << 8) | blue | 0xFF000000;
			}
		}
		
		return color;
	}
	
	public Bitmap BmpData(Bitmap bmp,int PreWidth,int PreHeight,boolean bFullscreen){		
		int w = bmp.getWidth();
		int h = bmp.getHeight();

		int[] prepixels = new int[w * h];
		bmp.getPixels(prepixels, 0, w, 0, 0, w, h);
		
		byte[] BmpData=new byte[w * h * 3];
		int j,k;
		k=0;
		for(int i =0;i<h;i++){
			for(j=0;j<w;j++){
				int  blue = prepixels[i * w + j] & 0x000000ff;  
				BmpData[k]=(byte) blue;
				k++;
				int  green = (prepixels[i * w + j]>>8) & 0x000000ff;  
				BmpData[k]=(byte) green;
				k++;
				int  red = (prepixels[i * w + j]>>16) & 0x000000ff;   
				BmpData[k]=(byte) red;
				k++;
			}
			
		}
		int RetWid=0,RetHei = 0;
		if(bFullscreen==false)
		{
			// The non-full-screen result is the preview size plus 40 in each dimension; RetBmpData
			// must be exactly this size, because the Bitmap is built from it below.
			RetWid=PreWidth+40;
			RetHei=PreHeight+40;
		}
		else {
			RetWid=w;
			RetHei=h;
		}
		byte[] RetBmpData=new byte[RetWid * RetHei * 3];
		Log.d("SO_1", "Befor MyBmpProcess");
		MyBmpProcess(BmpData,w,h,PreWidth,PreHeight,bFullscreen,RetBmpData);
		Log.d("SO_1", "After MyBmpProcess");
		
		int[] MyBmpPix = converByteToColor(RetBmpData);
		Bitmap retBmp = Bitmap.createBitmap(MyBmpPix, RetWid,RetHei,Bitmap.Config.ARGB_8888);
		return retBmp;
	}
	
	
	/**
	 * Collects the x and y values in r[11..18] and takes their extremes. It widens the box by 12
	 * on every side, then rounds width and height down to a multiple of 4. Example: x from 100 to
	 * 200 gives left 88 and width 101+24 = 125, rounded down to 124.
	 */
	public DataClass AnayDecodeData(int[] r,byte[] sFactor,Bitmap bmp,int PreWidth,int PreHeight){
		
		DataClass dataclass;
		dataclass=new DataClass();
		
		
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		
		int[] prepixels = new int[w * h];
		bmp.getPixels(prepixels, 0, w, 0, 0, w, h);
		
		byte[] BmpData=new byte[w * h * 3];
		int j,k;
		k=0;
		for(int i =0;i<h;i++){
			for(j=0;j<w;j++){
				int  blue = prepixels[i * w + j] & 0x000000ff;  
				BmpData[k]=(byte) blue;
				k++;
				int  green = (prepixels[i * w + j]>>8) & 0x000000ff;  
				BmpData[k]=(byte) green;
				k++;
				int  red = (prepixels[i * w + j]>>16) & 0x000000ff;   
				BmpData[k]=(byte) red;
				k++;
			}
			
		}
		
		
		int left,top,width,height;
		
		// 下标：r[11..18] 为交替的 x、y 坐标
		int minwid=11,minhei=12,maxwid=11,maxhei=12;
		for(int i=13;i<19;i++){
			if(i%2==0){
				if(r[minhei]>r[i]){
					minhei=i;
				}
				if(r[maxhei]<r[i]){
					maxhei=i;
				}
			}
			if(i%2==1){
				if(r[minwid]>r[i]){
					minwid=i;
				}
				if(r[maxwid]<r[i]){
					maxwid=i;
				}
			}
		}
		left=r[minwid]-12;
		top=r[minhei]-12;
		
		width=r[maxwid]-r[minwid]+1+12+12;
		height=r[maxhei]-r[minhei]+1+12+12;
		
		if(width%4!=0){
			width-=width%4;
		}
		if(height%4!=0){
			height-=height%4;
		}
		
		// Checked once before top is raised to at least 1, and again afterwards, keeping a 1-pixel
		// gap from the bottom edge.
		if (top+height>bmp.getHeight()) {
			height=bmp.getHeight()-top;
		}
		
		if (top<=0) {
			top=1;
		}

		if (left<=0) {
			left=1;
		}
		
		if (left+width>bmp.getWidth()) {
			width=bmp.getWidth()-left-1;
		}

		if (top+height>bmp.getHeight()) {
			height=bmp.getHeight()-top-1;
		}
		
		String strRet;
		int[] RetBmpPix;
		byte[] RetBmpData=new byte[width * height * 3];
		
	    // Format: a count followed by that many groups of five integers (frame index, label
	    // height, label width, height, width), each ending in ';'. The string is cut after every
	    // field, so pos stays 0. A missing first ';' returns ErData -1 and Ret 0. A missing later
	    // ';' or a non-numeric field throws.
	    String sCodeData= AppManager.getAppManager().GetUSBCodeData();
	    
	    int counts =0,pos1=0,pos = 0;
	    String sTemp = null;
	    
	    pos1=sCodeData.indexOf(";", pos);
		if (pos1==-1) {
			dataclass.setErData(-1);
			dataclass.setRet(0);
			dataclass.setStrRet(null);
			return dataclass;
		}
		else {
			sTemp = sCodeData.substring(pos, pos1);
		    sCodeData=sCodeData.substring(pos1+1,sCodeData.length());
		}
		counts = Integer.parseInt(sTemp);
		int[] FrameIndex=new int[counts];
		int[] LabelHeight=new int[counts];
		int[] LabelWidth=new int[counts];
		int[] Height=new int[counts];
		int[] Width=new int[counts];
		for (int i = 0; i < counts; i++) {
			pos1=sCodeData.indexOf(";", pos);
		    sTemp = sCodeData.substring(pos, pos1);
		    sCodeData=sCodeData.substring(pos1+1,sCodeData.length());
		    FrameIndex[i] = Integer.parseInt(sTemp);

			pos1=sCodeData.indexOf(";", pos);
		    sTemp = sCodeData.substring(pos, pos1);
		    sCodeData=sCodeData.substring(pos1+1,sCodeData.length());
		    LabelHeight[i] = Integer.parseInt(sTemp);

			pos1=sCodeData.indexOf(";", pos);
		    sTemp = sCodeData.substring(pos, pos1);
		    sCodeData=sCodeData.substring(pos1+1,sCodeData.length());
		    LabelWidth[i] = Integer.parseInt(sTemp);

			pos1=sCodeData.indexOf(";", pos);
		    sTemp = sCodeData.substring(pos, pos1);
		    sCodeData=sCodeData.substring(pos1+1,sCodeData.length());
		    Height[i] = Integer.parseInt(sTemp);

			pos1=sCodeData.indexOf(";", pos);
		    sTemp = sCodeData.substring(pos, pos1);
		    sCodeData=sCodeData.substring(pos1+1,sCodeData.length());
		    Width[i] = Integer.parseInt(sTemp);

		}
		
		// Er is passed by value, so the native call cannot change it; it is set only by parsing
		// strRet below.
		int Er=-1;
	    Log.d("SO_2", "Before JudgeDCodeData"+" "+"preWidth="+Integer.toString(PreWidth)+","+"preHeight="+Integer.toString(PreHeight));
		strRet=JudgeDCodeData(r,20,sFactor,BmpData,w,h,left,top,width,height,RetBmpData,counts,FrameIndex,LabelHeight,LabelWidth,Height,Width,Er,PreWidth,PreHeight);
		
		
		if (strRet!=null) {
			Log.d("SO_2", "After JudgeDCodeData");
			int strlen=strRet.length();
			// A result shorter than 80 characters counts as a failure code. A two-character string
			// is parsed whole (for example, 12), and otherwise only the first character is parsed
			// (for example, 5).
			if (strlen<80) {
				if (strlen==2) {
					Er=Integer.parseInt(strRet.substring(0, 2));
				}
				else {
					Er=Integer.parseInt(strRet.substring(0, 1));
				}
				dataclass.setErData(Er);
				Log.d("SO_2", "ReProcess Failed:strData="+strRet+","+"strlen="+Integer.toString(strlen));
				dataclass.setRet(0);
			}
			else {
				dataclass.setRet(1);
			}
			
			// Only on success is RetBmpData turned into a width-by-height Bitmap. Its length,
			// width*height*3, is a multiple of 3, so it is read as blue-green-red.
			if (dataclass.getRet()==1) {
				RetBmpPix = converByteToColor(RetBmpData);
				Bitmap retBmp = Bitmap.createBitmap(RetBmpPix, width,height,Bitmap.Config.ARGB_8888);
				dataclass.setRetBmp(retBmp);
			}
			
			dataclass.setStrRet(strRet);
			return dataclass;
		}
		else {
			// A null result leaves strRet and ErData unset on the returned object.
			Log.d("SO_2", "strData=="+"null");
			dataclass.setRet(0);
			return dataclass;
		}
		
	}


	
	/**
	 * Each getter below passes straight through to its matching native method.
	 */
	public String GetHttpData(){
		return MyHttpData();
	}
	public String GetHostData(){
		return MyHostData();
	}
	
	public String GetUSBCodeData(){
		return MyUSBCodeData();
	}
	
	public String GetAppVersionUrl(){
		return MyAppVersion();
	}

	public String GetUpdataMsgHttpUrl(){
		return UpdataMsgHttp();
	}
	
}
