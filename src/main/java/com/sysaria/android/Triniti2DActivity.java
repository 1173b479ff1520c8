/*
 * Hosts a native game. It loads two native libraries, builds a root layout with a GL surface view
 * under a splash image, and exposes static methods that forward sound, music, accelerometer, event
 * and file calls to helper objects made in onCreate. The activity keeps itself in a static
 * context, and a static Handler made on the UI thread runs dialogs, the text-input box and the
 * progress indicator for callers on other threads. These statics are filled only in onCreate, so
 * the static entry points must be called after it. Lifecycle and focus callbacks pause and resume
 * the GL view, the music and, when the game turned it on, the accelerometer.
 */
package com.sysaria.android;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sysaria.android.util.LogTools;

import java.util.ArrayList;
import java.util.List;

public class Triniti2DActivity extends Activity {
	/**
	 * Message.what value that PayHandler treats as a request to show a message box built by
	 * showMessageBox.
	 */
	private static final int HANDLER_SHOW_DIALOG = 1;
    private static String TAG = Triniti2DActivity.class.getSimpleName();
    /**
     * The activity from the latest onCreate. The static methods that build dialogs or read system
     * services use it as their Context.
     */
    private static Context acc;

    public static final int RQF_LOGIN = 3;
    public static final int RQF_PAY = 2;

    private static Triniti2DAccelermeter accelerometer;
    /**
     * Records whether the game asked for accelerometer input, so onPause and onResume switch the
     * sensor only in that case.
     */
    private static boolean accelerometerEnabled;
    private static Triniti2DMusic backgroundMusicPlayer;
    private static Triniti2DSound soundPlayer;

    /**
     * Picks the EditText input type in openKeyboard: "1" gives person-name text, "2" a signed
     * number and "3" multi-line text. Any other value leaves the EditText's default type.
     */
    public static String mInputType = "1";
    public static NotifyEvent notifyEvent;


    private Triniti2DWebViewHelper mWebViewHelper = null;

    static {
        // Runs once, when the class is first loaded and before any instance exists, so the native
        // code is available to onCreate and to the static methods.
        System.loadLibrary("c++_shared");
        System.loadLibrary("native-activity");
    }

    protected ResizeLayout mFrameLayout = null;

    /**
     * Returns the activity as a plain Context. It is null until onCreate runs.
     */
    public static Context getActivity() {
        return acc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first so that objects built below, such as the GL view, already see this activity
        // through acc.
        acc = this;

          // The missing permissions are asked for in one request, code 10011, as a request made
          // while another is pending is refused. A failure here is only logged, so startup goes on.
          try {
          List<String> missing = new ArrayList<String>();
          if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
          PackageManager.PERMISSION_GRANTED) { missing.add(
          Manifest.permission.READ_EXTERNAL_STORAGE); } if
          (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) { missing.add(
          Manifest.permission.WRITE_EXTERNAL_STORAGE); } if
          (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
          PackageManager.PERMISSION_GRANTED) { missing.add(
          Manifest.permission.READ_PHONE_STATE); } if (!missing.isEmpty()) {
          ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 10011); } } catch (Exception e) {
          e.printStackTrace(); }

        Log.d(TAG, "onCreate: ");

        ViewGroup.LayoutParams framelayout_params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Root view for the GL view and the splash. It is also handed to the web view helper.
        mFrameLayout = new ResizeLayout(this);
        mFrameLayout.setLayoutParams(framelayout_params);

        super.onCreate(savedInstanceState);

        // Keeps the screen in landscape and follows the sensor between the two landscape
        // directions.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        if (mWebViewHelper == null) {
            mWebViewHelper = new Triniti2DWebViewHelper(mFrameLayout);
        }

        notifyEvent = new NotifyEvent(this);

        // These fields are static, so each onCreate replaces the objects that the static wrappers
        // forward to.
        accelerometer = new Triniti2DAccelermeter(this);
        soundPlayer = new Triniti2DSound(this);
        backgroundMusicPlayer = new Triniti2DMusic(this);

        // Created before setPackageName runs, because that method passes the asset paths to
        // mGLView.
        mGLView = new Triniti2DViewerGLSurfaceView(acc);

        mFrameLayout.addView(mGLView);

        // The splash stays in the layout until HideSplash removes it.
        _splashView = new ImageView(this);
        _splashView.setImageDrawable(ContextCompat.getDrawable(acc, R.drawable.a));
        ViewGroup.LayoutParams matchParent =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _splashView.setLayoutParams(matchParent);
        _splashView.setAdjustViewBounds(true);
        _splashView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _splashView.setVisibility(View.VISIBLE);

        mFrameLayout.addView(_splashView);

        setContentView(mFrameLayout);


        // Created on the main thread, so its default constructor binds it to the UI thread's
        // looper. Every dialog that is posted or sent through it therefore runs on the UI thread.
        handler = new PayHandler();

        // This is the only assignment to isAdReady in this class.
        isAdReady = false;

        // Stored in a static field of NotifyEvent and then passed to setPackageName below.
        NotifyEvent.packageName = getApplication().getPackageName();


            // A RuntimeException from setPackageName is caught here and only printed. In that case
            // the keep-screen-on flag is not added.
            try {
                setPackageName(NotifyEvent.packageName);

                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Returns isAdReady, which this class never sets to true.
     */
    public boolean IsAdReady() {
        return isAdReady;
    }

    /**
     * Hides and disables the splash, then detaches it from the layout. It changes the view tree,
     * so it must run on the UI thread.
     */
    public void HideSplash() {
        _splashView.setVisibility(View.INVISIBLE);
        _splashView.setEnabled(false);
        mFrameLayout.removeView(_splashView);
    }

    public Triniti2DViewerGLSurfaceView mGLView;

    /**
     * Queues r on mGLView. If the view has not been created yet, r is dropped without notice.
     */
    public void runOnGLThread(final Runnable r) {
        if (mGLView != null) {
            mGLView.queueEvent(r);
        }
    }

    /**
     * Looks up the installed package and appends "/assets" to its sourceDir, so "x/base.apk"
     * becomes "x/base.apk/assets". The app's files directory is passed as both remaining paths. A
     * missing package is turned into a RuntimeException.
     */
    protected void setPackageName(final String packageName) {
        final ApplicationInfo applicationInfo;
        final PackageManager packageManager = getApplication().getPackageManager();
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }

        final String assetsPath = applicationInfo.sourceDir + "/assets"; // "assets" is apk build-in path
        final String extraPath = this.getFilesDir().getAbsolutePath();
        mGLView.SetPaths(assetsPath, extraPath, extraPath);
    }

    /**
     * Sets the flag as well as the sensor, so a later onPause and onResume pair keeps the sensor
     * in step.
     */
    public void enableAccelerometer() {
        accelerometerEnabled = true;
        accelerometer.enable();
    }

    /**
     * Like the other static music and sound wrappers, this forwards to a player made in onCreate
     * and throws NullPointerException if called before it.
     */
    public static void playBackgroundMusic(String path, boolean isLoopMusic) {
        backgroundMusicPlayer.playBackgroundMusic(path, isLoopMusic);
    }

    public static void stopBackgroundMusic() {
        backgroundMusicPlayer.stopBackgroundMusic();
    }

    public static void pauseBackgroundMusic() {
        backgroundMusicPlayer.pauseBackgroundMusic();
    }

    public static void resumeBackgroundMusic() {
        backgroundMusicPlayer.resumeBackgroundMusic();
    }

    public static void rewindBackgroundMusic() {
        backgroundMusicPlayer.rewindBackgroundMusic();
    }

    public static boolean isBackgroundMusicPlaying() {
        return backgroundMusicPlayer.isBackgroundMusicPlaying();
    }

    public static float getBackgroundMusicVolume() {
        return backgroundMusicPlayer.getBackgroundVolume();
    }

    public static void setBackgroundMusicVolume(float volume) {
        backgroundMusicPlayer.setBackgroundVolume(volume);
    }

    public static void deleteBackgroundMusic(String path) {
        backgroundMusicPlayer.end();
    }

    /**
     * Clears the flag, so onResume will not turn the sensor back on.
     */
    public static void disableAccelerometer() {
        accelerometerEnabled = false;
        accelerometer.disable();
    }

    /**
     * Returns the id that the sound player gives the effect. pauseEffect, resumeEffect and
     * stopEffect take that id.
     */
    public static int playEffect(String path, boolean isLoopEffect) {
        return soundPlayer.playEffect(path, isLoopEffect);
    }

    public static void pauseEffect(int soundId) {
        soundPlayer.pauseEffect(soundId);
    }

    public static void resumeEffect(int soundId) {
        soundPlayer.resumeEffect(soundId);
    }

    public static void stopEffect(int soundId) {
        soundPlayer.stopEffect(soundId);
    }

    public static float getEffectsVolume() {
        return soundPlayer.getEffectsVolume();
    }

    public static void setEffectsVolume(String type, float volume) {
        soundPlayer.setEffectsVolume(type, volume);
    }

    public static void setSpeed(float speed) {
        soundPlayer.setSpeed(speed);
    }

    public static int loadEffect(String path) {
        return soundPlayer.preloadEffect(path);
    }

    public static void unloadEffect(String path) {
        soundPlayer.unloadEffect(path);
    }

    /**
     * Ends only the sound-effect player, not the background music.
     */
    public static void end() {
        soundPlayer.end();
    }

    /**
     * Forwards to the NotifyEvent made in onCreate and returns its reply string.
     */
    public static String notifyEvent(String event, String param) {
        return notifyEvent.notify(event, param);
    }

    public static byte[] readFile(String fileName) {
        return notifyEvent.readFile(fileName);
    }

    /**
     * Handshake between openKeyboard's waiting thread and the dialog buttons on the UI thread. It
     * is volatile so the polling loop sees the write made by a button.
     */
    private static volatile boolean complete;
    private static String outputtext;

    /**
     * Blocks the calling thread until the user presses Ok or Cancel. It then returns the typed
     * text, or "" on Cancel. The dialog is built on the UI thread through handler, so this method
     * must not be called on the UI thread: the wait loop would keep the dialog from ever showing.
     */
    public static String openKeyboard(final String inputText) {
        outputtext = inputText;
        // Reset before the dialog is posted, so a true left over from an earlier call cannot end
        // the wait at once.
        complete = false;
        Runnable runnable = new Runnable() {

            public void run() {
                // The extra thread only posts to handler, and the dialog itself is built on the UI
                // thread.
                handler.post(new Runnable() {

                    public void run() {
                        AlertDialog.Builder alert = new AlertDialog.Builder(acc);

                        alert.setTitle("");

                        alert.setMessage("");
                        alert.setCancelable(false);

                        final EditText input = new EditText(acc);
                        if ("1".equals(mInputType)) {
                            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                        } else if ("2".equals(mInputType)) {
                            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        } else if ("3".equals(mInputType)) {
                            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        }
                        input.setText(inputText);

                        alert.setView(input);

                        input.setOnKeyListener(new View.OnKeyListener() {

                            public boolean onKey(View v, int keyCode, KeyEvent event) {

                                // Enter or D-pad centre stores the text and hides the soft
                                // keyboard. It does not set complete, so the caller keeps waiting
                                // until a button is pressed.
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                        outputtext = input.getText().toString();

                                        InputMethodManager imm =
                                                (InputMethodManager) acc.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(input.getApplicationWindowToken(),
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });

                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                outputtext = input.getText().toString();
                                complete = true;
                            }

                        });

                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                                outputtext = "";
                                complete = true;
                            }
                        });

                        alert.show();
                    }
                });
            }
        };
        new Thread(runnable).start();
        // Polls every 100 ms. An interrupt is printed and the wait goes on.
        while (!complete) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogTools.logD("output", outputtext);
        return outputtext;
    }

    private static ProgressDialog progressDialog;

    /**
     * The dialog is created later, on the UI thread, by a runnable posted to handler before this
     * returns, so a HideActivityIndicator posted after it runs after it.
     */
    public static void ShowActivityIndicator() {
        handler.post(new Runnable() {

            public void run() {
                progressDialog = new ProgressDialog(acc);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("");
                progressDialog.show();
            }
        });
    }

    /**
     * Dismisses on the UI thread, after ShowActivityIndicator's posted runnable has run.
     */
    public static void HideActivityIndicator() {
        handler.post(new Runnable() {

            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Returns true when any network reported by ConnectivityManager is CONNECTED. It returns false
     * when the service or the list is missing or no network is connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connMgr =
                (ConnectivityManager) acc.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }
        NetworkInfo[] info = connMgr.getAllNetworkInfo();
        if (info != null) {
            for (NetworkInfo item : info) {
                if (item.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        LogTools.logE(TAG, "android onPause");
        super.onPause();
        // Turns the sensor off only if the game enabled it. The flag stays set, so onResume turns
        // the sensor back on.
        if (accelerometerEnabled) {
            accelerometer.disable();
        }
        if (mGLView != null) {
            mGLView.onPause();
            mGLView.pause();
        }
        // The music follows the activity: it is paused here and resumed in onResume.
        backgroundMusicPlayer.pauseBackgroundMusic();
    }

    @Override
    public void onResume() {
        LogTools.logE(TAG, "android onResume");
        super.onResume();
        if (accelerometerEnabled) {
            accelerometer.enable();
        }
        if (mGLView != null) {
            mGLView.onResume();
            mGLView.resume();
        }
        backgroundMusicPlayer.resumeBackgroundMusic();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // quit is called after super.onDestroy, while mGLView still refers to the view.
        if (mGLView != null) {
            mGLView.quit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // swallow the back key
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends the app's own process with killProcess instead of finishing the activity, so no later
     * lifecycle callbacks such as onDestroy run.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public String AndroidQuit(final String data) {
        LogTools.logE(TAG, "----------   AndroidQuit    -------------- enter");
        android.os.Process.killProcess(android.os.Process.myPid());
        return "";
    }


    /**
     * Tracks only pauses caused by focus changes. onPause and onResume do not touch it.
     */
    private boolean mPaused;
    protected boolean mHasWindowFocused;

    /**
     * On a successful mount it only logs. A files-not-found report is ignored.
     */
    public ObbExpansionsManager.ObbListener mObbListener = new ObbExpansionsManager.ObbListener() {

        @Override
        public void onMountSuccess() {
            LogTools.logE("OBBS", "obb mount success");
        }

        @Override
        public void onFilesNotFound() {
        }
    };

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Gaining focus resumes the GL view only if a focus loss paused it. Losing focus pauses
        // the view only if it is not already paused, so repeated focus events do not repeat the
        // call.
        if (hasFocus) {
            if (mPaused) {
                doResume();
            }
            mHasWindowFocused = true;
        } else {
            if (!mPaused) {
                doPause();
            }
            mHasWindowFocused = false;
        }
    }


    /**
     * Can be called from any thread. It packs the title and message into a DialogMessage and the
     * button labels into the bundle, and PayHandler then shows the box on the UI thread.
     */
    public static void showMessageBox(String title, String message, String button1, String button2) {
        LogTools.logD(TAG, "Show messageBox");
        Message msg = new Message();
        msg.what = HANDLER_SHOW_DIALOG;
        msg.obj = new DialogMessage(title, message);
        Bundle bundle = new Bundle();
        bundle.putString("button1", button1);
        bundle.putString("button2", button2);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void doResume() {
        mPaused = false;
        if (mGLView != null) {
            mGLView.onResume();
        }
    }

    private void doPause() {
        mPaused = true;
        if (mGLView != null) {
            mGLView.onPause();
        }
    }


    private boolean isAdReady;
    public static Handler handler;

    /**
     * A static nested class, so it holds no reference to an activity and reaches it through acc.
     * handleMessage acts only on HANDLER_SHOW_DIALOG. Posted Runnables still run through the
     * normal Handler dispatch.
     */
    private static class PayHandler extends Handler {

        public PayHandler() {
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_SHOW_DIALOG) {
                // Both buttons close the box.
                DialogMessage dialogMessage = (DialogMessage) msg.obj;
                new AlertDialog.Builder(acc)
                        .setTitle(dialogMessage.title)
                        .setMessage(dialogMessage.message)
                        .setPositiveButton(msg.getData().getString("button1"), null)
                        .setNegativeButton(msg.getData().getString("button2"), null)
                        .show();
            }
        }
    };


    private ImageView _splashView;



    /**
     * Only defers to super. The back key's down event is already consumed in onKeyDown.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void ShowAds() {

    }
}
