/*
 * Holds app-wide static state: a context set by init, the screen size and density read from it,
 * and a Handler created when the class loads, bound to that thread's looper. init must run before
 * the other helpers, since the resource, inflate, string, toast and dp calls all read mContext or
 * mDesity. toast reuses one Toast and always touches it through runOnUiThread.
 */
package com.g4b.shiminrenzheng.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class Global {
    public static Context mContext;
    public static int mScreenWidth;
    public static int mScreenHeight;
    public static float mDesity;
    public static Handler mHandler = new Handler();
    private static Toast mToast;
    public static void init(Context context){
        mContext = context;
        initScreenSize();
    }

    private static void initScreenSize() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        mDesity = displayMetrics.density;
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
    }

    public static Handler getHandler() {
        return mHandler;
    }
    public   static boolean isMainThread() {
        // Compares looper identity, so it is true only on the main thread; a thread without a
        // looper gets null and so false.
        return Looper.getMainLooper() == Looper.myLooper();
    }
    public static void runOnUiThread(Runnable r) {
        if (isMainThread()){
            r.run();
        }else {
            mHandler.post(r);
        }
    }

    /**
     * Adds 0.5 before truncating to round to nearest: at density 2.75, 10 dp gives 27.5 + 0.5, so
     * 28 px.
     */
    public static int dp2px(int dp) {
        // px / dp = density;
        return (int) (mDesity * dp + 0.5f);
    }

    public static int px2dp(int px) {
        // Reads density fresh rather than using the cached mDesity: 28 px at density 2.75 gives
        // 10.18 + 0.5, truncated to 10 dp.
        float density =  getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5);
    }

    public static Resources getResources() {
        return  mContext.getResources();
    }
    public static View inflate(int resource, ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout params and the view comes back
        // unattached.
        return LayoutInflater.from(mContext).inflate(resource,parent,false);	//将XML布局转成View对象
    }
    public static View inflate(int layoutResId) {
        return View.inflate(mContext, layoutResId, null);
    }
    public static LayoutInflater getInflater(){
        return LayoutInflater.from(mContext);
    }
    public static String getString(int stringResId){
        return mContext.getString(stringResId);
    }
    public static String[] getStringArray(int stringArrayId) {
        return getResources().getStringArray(stringArrayId);
    }

    public static Drawable getDrawable(int drawableResId) {
        return  getResources().getDrawable(drawableResId);
    }
    public static void toast(final String text) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One Toast is created lazily and its text replaced, so quick calls update a
                // single toast instead of queuing several.
                if (mToast == null) {
                    mToast = Toast.makeText(Global.mContext, "", Toast.LENGTH_SHORT);
                }
                mToast.setText(text);
                mToast.show();
            }
        });
    }
}
