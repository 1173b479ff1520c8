/*
 * A GL surface view that builds a Triniti2DViewerRenderer from its context, installs it as the
 * renderer, and passes path setup, quit, pause, resume and string events straight through to it.
 * Each touch is reduced to the pointer id, a normalized action code and the integer x and y of the
 * pointer that caused the event, then handed to the renderer.
 */
package com.sysaria.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class Triniti2DViewerGLSurfaceView extends Triniti2DGLSurfaceView implements SurfaceHolder.Callback
{

    private Triniti2DViewerRenderer  mRenderer;
    private Context ctx;
    public Triniti2DViewerGLSurfaceView(Context context)
    {
        super(context);
        ctx = context;
        mRenderer= new Triniti2DViewerRenderer(context);
        setRenderer(mRenderer);
    }
    public void SetPaths(String docpath, String config,String asset_path){
        mRenderer.SetPaths(docpath, config,asset_path,ctx);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        int action = event.getAction();
        int maskedAction = action & MotionEvent.ACTION_MASK;

        // pointer down/up events are folded onto the primary down/up codes
        if( maskedAction >= MotionEvent.ACTION_POINTER_DOWN )
        {
            // ACTION_POINTER_DOWN (5) becomes 0 and ACTION_POINTER_UP (6) becomes 1, the same
            // codes as ACTION_DOWN and ACTION_UP.
            action = maskedAction - MotionEvent.ACTION_POINTER_DOWN;
        }

        mRenderer.touch( event.getPointerId(getActionIndex(event)), action, (int)event.getX(getActionIndex(event)), (int)event.getY(getActionIndex(event)) );
        // Returning true consumes every touch event.
        return true;
    }

    @SuppressLint("NewApi")
	public int getActionIndex(MotionEvent event)
    {
        // From API level 8 the platform supplies the index. Older levels take it from the action
        // bits with the pointer-id mask and shift.
        if(android.os.Build.VERSION.SDK_INT>7){
            return event.getActionIndex();
        }
        else{
            return (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        }
    }
    public void quit()
    {
        mRenderer.quit();
    }
    public void pause()
    {
        mRenderer.pause();
    }
    public void resume()
    {
        mRenderer.resume();
    }
    public void javatocppevent(int param, String data){
        mRenderer.javatocpp(param,data);
    }

}
