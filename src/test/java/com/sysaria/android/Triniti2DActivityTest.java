/*
 * Robolectric tests that launch Triniti2DActivity and drive its renderer, GL view, static engine
 * entry points and helpers, checking splash handling, letterboxing, touch queuing, lifecycle
 * pausing, dialogs, networking, events, assets and audio. Each test starts from a fresh activity
 * made in launch. The renderer is read by reflection so frames and surface changes can be fed by
 * hand with a proxy GL10 that records viewports. Dialogs raised from helper threads are awaited by
 * idling the main looper, since they arrive as posted UI work.
 */
package com.sysaria.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.sysaria.android.util.TouchInfo;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** A 1136x640 screen: 16:9, so the design height is 320 and one design unit is 2 pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1136dp-h640dp-mdpi")
public class Triniti2DActivityTest {
    private ActivityController<Triniti2DActivity> controller;
    private Triniti2DActivity activity;
    private Triniti2DViewerRenderer renderer;
    /**
     * Arguments of each glViewport call in order, as x, y, width and height.
     */
    private final List<int[]> viewports = new ArrayList<>();
    /**
     * Proxy GL10 that records viewports and answers null to every call.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> {
                if (method.getName().equals("glViewport")) {
                    viewports.add(new int[] {(int) args[0], (int) args[1], (int) args[2], (int) args[3]});
                }
                return null;
            });

    @Before
    public void launch() {
        // setup runs create, start and resume, so each test begins with a resumed activity.
        controller = Robolectric.buildActivity(Triniti2DActivity.class).setup();
        activity = controller.get();
        // Read from the GL view's mRenderer field so tests can call onDrawFrame, onSurfaceChanged
        // and touch directly.
        renderer = ReflectionHelpers.getField(activity.mGLView, "mRenderer");
    }

    private static void idleMainLooper() {
        // Runs every task posted to the main looper so far, such as UI work posted from other
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog that a helper thread posts to the UI thread. */
    private static Dialog awaitDialog() throws InterruptedException {
        // 500 tries 10 ms apart give the helper thread about five seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // isShowing is checked too, since the latest dialog may be one an earlier step already
            // closed.
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog shown");
    }

    @Test
    public void launchShowsSplashAboveGlViewAndFirstFrameHidesIt() {
        // The GL view is the bottom child and the splash image sits above it.
        assertTrue(activity.mFrameLayout.getChildAt(0) instanceof Triniti2DViewerGLSurfaceView);
        View splash = activity.mFrameLayout.getChildAt(1);
        assertTrue(splash instanceof ImageView);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Launch is expected to ask for storage read, storage write and phone state permissions,
        // in this order.
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        renderer.onDrawFrame(gl);
        // Hiding the splash is posted to the UI thread, so the looper must run first; the splash
        // is then both removed and invisible.
        idleMainLooper();
        assertEquals(1, activity.mFrameLayout.getChildCount());
        assertEquals(View.INVISIBLE, splash.getVisibility());
    }

    @Test
    public void surfaceIsLetterboxedUntilTheFirstFrame() {
        renderer.onSurfaceCreated(gl, null);
        // A 720 height is taller than 16:9 at width 1136, so the 1136x640 viewport is centred with
        // (720 - 640) / 2 = 40 pixels above and below.
        renderer.onSurfaceChanged(gl, 1136, 720);
        assertArrayEquals(new int[] {0, 40, 1136, 640}, viewports.get(0));

        renderer.onDrawFrame(gl);
        // Once the first frame has drawn, a surface change sets no viewport, so only the first one
        // is recorded.
        renderer.onSurfaceChanged(gl, 800, 480);
        assertEquals(1, viewports.size());
    }

    @Test
    public void touchesAreSwappedScaledQueuedAndDrainedByTheNextFrame() {
        renderer.onSurfaceChanged(gl, 1136, 720);
        // A touch before the first frame is dropped, so the queue index stays 0.
        activity.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 140, 0));
        assertEquals(0, renderer.touchidx);

        renderer.onDrawFrame(gl);
        activity.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 140, 0));
        activity.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 240, 0));
        TouchInfo up = renderer.touchInfo[0];
        TouchInfo move = renderer.touchInfo[1];
        // Action codes are swapped (up 1 becomes 2, move 2 becomes 1) and points become design
        // units: x 200 / 2 = 100, y (140 - 40 letterbox) / 2 = 50; the move gives 300 / 2 = 150
        // and (240 - 40) / 2 = 100.
        assertArrayEquals(new int[] {2, 100, 50, 1, 150, 100}, new int[] {up.action, up.x, up.y, move.action, move.x, move.y});
        // Twenty more touches on top of the two queued ones stop at ten: the queue is capped at
        // ten until a frame drains it.
        for (int i = 0; i < 20; i++) {
            renderer.touch(0, MotionEvent.ACTION_MOVE, 0, 0);
        }
        assertEquals(10, renderer.touchidx);

        renderer.onDrawFrame(gl);
        // A frame consumes the queued touches and resets the index.
        assertEquals(0, renderer.touchidx);
    }

    @Test
    public void lifecyclePausesAndResumesEngineMusicAndAccelerometer() {
        // Gives every data source a 60000 ms length and no preparation delay, so the shadow player
        // can prepare and play a file path at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        renderer.onDrawFrame(gl);
        // A path starting with "/" is read as a file on disk rather than an asset.
        Triniti2DActivity.playBackgroundMusic("/sdcard/theme.ogg", true);
        activity.enableAccelerometer();

        controller.pause();
        // Pausing is expected to set the renderer's pause flag, stop the music playing and
        // unregister the accelerometer; resume undoes all three.
        assertTrue(ReflectionHelpers.<Boolean>getField(renderer, "pause"));
        assertFalse(Triniti2DActivity.isBackgroundMusicPlaying());
        assertTrue(sensors.getListeners().isEmpty());

        controller.resume();
        assertFalse(ReflectionHelpers.<Boolean>getField(renderer, "pause"));
        assertTrue(Triniti2DActivity.isBackgroundMusicPlaying());
        assertEquals(1, sensors.getListeners().size());

        // Losing window focus sets mPaused and regaining it clears it.
        activity.onWindowFocusChanged(false);
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "mPaused"));
        activity.onWindowFocusChanged(true);
        assertFalse(ReflectionHelpers.<Boolean>getField(activity, "mPaused"));

        // Back is consumed: onKeyDown answers true and the activity keeps running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        // Finishes the lifecycle while music and the sensor are still active.
        controller.pause().stop().destroy();
    }

    @Test
    public void accelerometerIsEnabledAndDisabled() {
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        // An accelerometer is added to the shadow sensor manager so there is a default sensor to
        // register for.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        activity.enableAccelerometer();
        assertEquals(1, sensors.getListeners().size());
        Triniti2DActivity.disableAccelerometer();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void openKeyboardBlocksUntilOkOrCancel() throws Exception {
        // Input type "2" is expected to give a signed number field.
        Triniti2DActivity.mInputType = "2";
        FutureTask<String> ok = new FutureTask<>(() -> Triniti2DActivity.openKeyboard("12"));
        // openKeyboard blocks its caller until the dialog closes, so it runs on its own thread
        // while the test works the dialog on the main looper.
        new Thread(ok).start();
        AlertDialog dialog = (AlertDialog) awaitDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        // The given text is shown in the field for editing.
        assertEquals("12", input.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, input.getInputType());
        // The caller is still blocked while the dialog is open.
        assertFalse(ok.isDone());
        input.setText("-34");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        // OK answers the edited text; the bounded get keeps a hang from stalling the run.
        assertEquals("-34", ok.get(5, TimeUnit.SECONDS));

        FutureTask<String> cancel = new FutureTask<>(() -> Triniti2DActivity.openKeyboard("text"));
        new Thread(cancel).start();
        ((AlertDialog) awaitDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        // Cancel answers an empty string.
        assertEquals("", cancel.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void activityIndicatorShowsAndHides() throws Exception {
        Triniti2DActivity.ShowActivityIndicator();
        Dialog indicator = awaitDialog();
        assertTrue(indicator instanceof ProgressDialog);
        Triniti2DActivity.HideActivityIndicator();
        idleMainLooper();
        assertFalse(indicator.isShowing());

        // Hidden at once, before the dialog was made: it must not be left showing.
        Triniti2DActivity.ShowActivityIndicator();
        Triniti2DActivity.HideActivityIndicator();
        // The sleep lets a show still pending on the helper reach the looper before the check.
        Thread.sleep(200);
        idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void messageBoxShowsTitleMessageAndTwoClosingButtons() throws Exception {
        // Both buttons are expected to close the box; here the negative one is pressed.
        Triniti2DActivity.showMessageBox("Title", "Message", "Yes", "No");
        AlertDialog box = (AlertDialog) awaitDialog();
        assertEquals("Title", shadowOf(box).getTitle());
        assertEquals("Message", shadowOf(box).getMessage());
        assertEquals("Yes", box.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("No", box.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        box.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        assertFalse(box.isShowing());
    }

    @Test
    public void networkIsAvailableOnlyWhileOneIsConnected() {
        // Robolectric reports a connected network by default.
        assertTrue(Triniti2DActivity.isNetworkAvailable());
        ShadowConnectivityManager connectivity = shadowOf(
                (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Marking both mobile and wifi disconnected leaves no connected network, so the answer
        // turns false.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        assertFalse(Triniti2DActivity.isNetworkAvailable());
    }

    @Test
    public void engineEventsRunTheirHandlerAndFilesAreReadFromAssets() {
        // An event with no handler answers an empty string rather than failing.
        assertEquals("", Triniti2DActivity.notifyEvent("NoSuchEvent", "x"));
        Triniti2DActivity.notifyEvent("AndroidQuit", "");
        // AndroidQuit is expected to kill the app's own process, which the shadow records instead
        // of ending the run.
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(Process.myPid()));

        // data.txt is read from the test assets; a missing asset answers null.
        assertEquals("engine data\n", new String(Triniti2DActivity.readFile("data.txt"), StandardCharsets.UTF_8));
        assertNull(Triniti2DActivity.readFile("missing.txt"));
    }

    @Test
    public void runOnGLThreadRunsOnTheGlThread() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        AtomicReference<Thread> thread = new AtomicReference<>();
        // The runnable must run on another thread, the GL thread, within five seconds.
        activity.runOnGLThread(() -> {
            thread.set(Thread.currentThread());
            ran.countDown();
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), thread.get());
    }

    @Test
    public void effectsPlayAtTheSetSpeedAndVolumeOnceLoaded() {
        String path = "/sdcard/boom.ogg";
        // The SoundPool is reached through soundPlayer and its mSoundpools field so that loads can
        // be completed by hand.
        ShadowSoundPool pool = shadowOf((android.media.SoundPool) ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(Triniti2DActivity.class, "soundPlayer"), "mSoundpools"), "mSoundPool"));
        // The speed set here becomes the rate of later plays.
        Triniti2DActivity.setSpeed(1.5f);
        int id = Triniti2DActivity.loadEffect(path);
        Triniti2DActivity.setEffectsVolume(path, 0.8f);
        assertEquals(0.8f, Triniti2DActivity.getEffectsVolume(), 0);
        // playEffect answers the id loadEffect gave for the same path.
        assertEquals(id, Triniti2DActivity.playEffect(path, true));
        // Nothing plays until the load completes; the play waits as pending.
        assertFalse(pool.wasPathPlayed(path));
        // Completing the load starts the pending play with loop -1 for looping, rate 1.5 and
        // volume 0.8.
        pool.notifyPathLoaded(path, true);
        ShadowSoundPool.Playback looped = pool.getPathPlaybacks(path).get(0);
        assertEquals(-1, looped.loop);
        assertEquals(1.5f, looped.rate, 0);
        assertEquals(0.8f, looped.leftVolume, 0);
        Triniti2DActivity.pauseEffect(id);
        Triniti2DActivity.resumeEffect(id);
        Triniti2DActivity.stopEffect(id);

        // unloaded: the next play loads it again, and a stop before that load ends the play
        Triniti2DActivity.unloadEffect(path);
        Triniti2DActivity.playEffect(path, false);
        // Stopping before the reload completes drops the pending play, so completing the load
        // plays nothing and the count stays 1.
        Triniti2DActivity.stopEffect(id);
        pool.notifyPathLoaded(path, true);
        assertEquals(1, pool.getPathPlaybacks(path).size());
        // The sample is loaded now, so this plays at once, with loop 0 for a single play.
        Triniti2DActivity.playEffect(path, false);
        assertEquals(0, pool.getPathPlaybacks(path).get(1).loop);
        Triniti2DActivity.end();
    }

    @Test
    public void backgroundMusicPlaysPausesResumesAndIsDeleted() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A volume set before any music exists is kept and applied to the track played next.
        Triniti2DActivity.setBackgroundMusicVolume(0.3f);
        Triniti2DActivity.playBackgroundMusic("/sdcard/theme.ogg", true);
        assertTrue(Triniti2DActivity.isBackgroundMusicPlaying());
        assertEquals(0.3f, Triniti2DActivity.getBackgroundMusicVolume(), 0);
        Triniti2DActivity.pauseBackgroundMusic();
        assertFalse(Triniti2DActivity.isBackgroundMusicPlaying());
        Triniti2DActivity.resumeBackgroundMusic();
        assertTrue(Triniti2DActivity.isBackgroundMusicPlaying());
        // Stop also clears the paused state, so the resume below does nothing.
        Triniti2DActivity.stopBackgroundMusic();
        assertFalse(Triniti2DActivity.isBackgroundMusicPlaying());
        Triniti2DActivity.resumeBackgroundMusic();
        assertFalse(Triniti2DActivity.isBackgroundMusicPlaying());
        // Rewind restarts stopped music from the start.
        Triniti2DActivity.rewindBackgroundMusic();
        assertTrue(Triniti2DActivity.isBackgroundMusicPlaying());
        // Deleting the current track stops it.
        Triniti2DActivity.deleteBackgroundMusic("/sdcard/theme.ogg");
        assertFalse(Triniti2DActivity.isBackgroundMusicPlaying());
    }
}
