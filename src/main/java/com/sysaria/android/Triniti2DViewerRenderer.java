/*
 * Renderer that draws a letterboxed, fixed-aspect viewport and bridges lifecycle, touch and string
 * events to native methods. The screen size is read once in the constructor and swapped so width
 * is the longer side. onSurfaceCreated sizes and starts the native side. onSurfaceChanged sets the
 * GL viewport only until the first frame sets init. On that first frame it waits one second and
 * asks the activity to hide the splash. Touches arrive on the UI thread, are queued in touchInfo
 * under a lock and are replayed to native code at the start of each frame. Most calls before init
 * are ignored.
 */
package com.sysaria.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

import com.sysaria.android.util.LogTools;
import com.sysaria.android.util.TouchInfo;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class Triniti2DViewerRenderer implements Triniti2DGLSurfaceView.Renderer
{
    /**
     * wOffset stays 0; hoffset is the vertical offset that centres a viewport of realwidth by
     * realheight.
     */
    private int wOffset = 0,hoffset=0,realwidth=0,realheight=0;
    private Boolean pause=false;
    private Boolean init =false;
    private Boolean runOnce = false;
    private Point screenSize = new Point();
    /**
     * Ten reusable touch slots; touchidx counts the filled ones and is read and written only while
     * holding the touchInfo lock.
     */
    public TouchInfo touchInfo[];
    Context context;
    public int touchidx;
    public Triniti2DViewerRenderer(Context ctx)
    {
        context = ctx;
        touchInfo = new TouchInfo[10];
        if(Build.VERSION.SDK_INT >= 17){
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(screenSize);
        }else {
            //this may not be 100% accurate, but it's all we've got
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenSize.x = dm.widthPixels;
            screenSize.y = dm.heightPixels;
        }
        // always work in landscape
        if(screenSize.x < screenSize.y){
            int g = screenSize.x;
            screenSize.x =screenSize.y;
            screenSize.y = g;
        }
        for (int i = 0; i < touchInfo.length; i++) {
            TouchInfo d = new TouchInfo();
            touchInfo[i]= d;
        }
        touchidx =0;
        LogTools.logE("Triniti2DViewerRenderer ","screenSize.x:"+ screenSize.x +"  screenSize.y:"+screenSize.y);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        wOffset = hoffset = 0;
        realwidth = screenSize.x; realheight = screenSize.y;
        // Picks a design height from the aspect ratio. For 1920x1080, 1.777 falls in the third
        // branch, so realheight = 1920*640/1136 = 1081 and hoffset = (1080-1081)/2 = 0 by integer
        // division.
        float ratio = (screenSize.x+0.0f)/(screenSize.y +0.0f);

        if(ratio < 1.401f){
            //4:3=1.33
            realheight = (int) (realwidth*768.0f/1024.0f);
        }else if(ratio< 1.501f){
            //3:2=1.5
            realheight = (int)( realwidth*640.0f/960.0f );
        }else if(ratio <1.801f){
            //16:9=1.77
            realheight = (int) (realwidth*640.0f/1136.0f);
        }else{
            //other than that fail to let app dev to design it
            realheight = (int) (realwidth*1125.0f/2436.0f);
        }



        hoffset = (screenSize.y - realheight) / 2;
        // The native side is resized to the letterboxed size before it is initialised.
        T2DMViewerResize(realwidth, realheight);
        T2DViewerInit();
    }
    public void SetPaths(String OBB_DOC_PATH,String OBB_CONFIG_PATH,String OBB_ASSET_PATH,Context ctx){
        T2DViewerSetPath(OBB_DOC_PATH,OBB_CONFIG_PATH,OBB_ASSET_PATH,context.getAssets(),ctx);
    }
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {


        // Once the first frame has set init, later surface changes keep the existing viewport.
        if(init){
            return;
        }

        wOffset = 0; hoffset = 0;
        realheight = height;
        realwidth = width;
        float ratio = (screenSize.x+0.0f)/(screenSize.y +0.0f);


        if(ratio < 1.401f){
            //4:3=1.33
            realheight = (int) (realwidth*768.0f/1024.0f);
        }else if(ratio< 1.501f){
            //3:2=1.5
            realheight = (int)( realwidth*640.0f/960.0f );
        }else if(ratio <1.801f){
            //16:9=1.77
            realheight = (int) (realwidth*640.0f/1136.0f);
        }else{
            //other than that fail to let app dev to design it
            realheight = (int) (realwidth*1125.0f/2436.0f);
        }

        hoffset = (height - realheight) / 2;

        // The viewport is centred vertically by hoffset and spans the full width.
        gl.glViewport(wOffset, hoffset, realwidth, (realheight));
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // Runs on the first frame only. init is set before the one-second sleep, so touches
        // arriving during the sleep are already queued. The splash is hidden on the UI thread
        // because this code runs on the GL thread.
        if(!runOnce){
            init = true;
            runOnce = true;
            try{
                Thread.sleep(1000);
            }catch(Exception e){
                e.printStackTrace();
            }

            ((Triniti2DActivity) Triniti2DActivity.getActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Triniti2DActivity) Triniti2DActivity.getActivity()).HideSplash();
                }
            });
        }
        if(!init)
            return;

        // Replays this frame's queued touches in arrival order, then empties the queue.
        synchronized(touchInfo) {
            for (int i=0; i < touchidx; ++i)
                T2DViewerTouch(touchInfo[i].pid, touchInfo[i].action, touchInfo[i].x, touchInfo[i].y);
            touchidx = 0;
        }
        T2DViewerRender();
    }
    public void quit()
    {
        if(!init)
            return;
        T2DViewerDone();
    }

    public void touch(int pointerID, int action, int x, int y)
    {
        if(!init){
            return;
        }
        // swap the codes 1 and 2 for the native side
        if(action==2)
            action = 1;
        else if(action==1)
            action =2;

        // conv scales pixels to design units. For 1920x1080, conv = 1081/320 ≈ 3.378, so a touch
        // at (960, 540) becomes (284, 159) after subtracting hoffset 0.
        float ratio = ((screenSize.x+0.0f)/(screenSize.y +0.0f));
        float conv;


        if(ratio < 1.401f){
            conv = ( realheight)/768.0f;
            y-= hoffset ;
        }else if(ratio< 1.501f){
            conv = ( realheight)/320.0f;
            y-= hoffset ;
        }else if(ratio <1.801f){
            conv = (realheight)/320.0f;
            y-= hoffset ;
        }else{
            //other than that fail to let app dev to design it
            conv = ( realheight)/375.0f;
            y-= hoffset ;
        }

        x = (int)(x/conv);
        y = (int)(y/conv);
        synchronized(touchInfo){
            // If all ten slots are already filled this frame, further touches are discarded.
            if(touchidx < touchInfo.length) {
                touchInfo[touchidx].pid = pointerID;
                touchInfo[touchidx].action = action;
                touchInfo[touchidx].x = x;
                touchInfo[touchidx].y = y;
                touchidx ++;
            }
        }
    }
    public void pause()
    {
        if(!init)
            return;
        T2DViewerPause();
        pause = true;
    }
    public void resume()
    {
        if(!init)
            return;

        // The native resume runs only after a recorded pause, so a resume without a pause has no
        // effect.
        if(pause)
        {
            T2DViewerResume();
            pause =false;
        }
    }

    public void javatocpp(int param, String data){
        if(!init)
            return;
        T2DJavaToCppEvent(param,data);
    }

    /**
     * Native entry points. Apart from resize, init, render and set-path, every call to them goes
     * through an init check first.
     */
    private static native void T2DMViewerResize(int w, int h);
    private static native void T2DViewerInit();
    private static native void T2DViewerRender();
    private static native void T2DViewerDone();
    private static native void T2DViewerResume();
    private static native void T2DViewerPause();
    private static native void T2DViewerTouch( int pointerID, int action, int x, int y);
    private static native void T2DJavaToCppEvent(int para, String data);
    private static native void T2DViewerSetPath(String OBB_DOC_PATH,String OBB_CONFIG_PATH,String OBB_ASSET_PATH,AssetManager mng,Context ctx);
}
