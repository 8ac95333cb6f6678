/*
 * Application subclass that answers two environment checks, network availability and external
 * storage absence, for activities that cast getApplication() to it.
 */
package com.velsaria.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * 全局应用程序类
 * 
 */
public class AppContext extends Application
{
    
    
    /**
     * 检测网络是否可用
     * @return
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A null NetworkInfo means no active network; a connection still being set up counts as
        // connected.
        return ni != null && ni.isConnectedOrConnecting();
    }
    
    /**
     * 检测sdcard是否存在
     * @return
     */
    public boolean isSdNotFound(){
        // True for every storage state except mounted, so a read-only mount also reports true.
        return !Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED);
    }
}
