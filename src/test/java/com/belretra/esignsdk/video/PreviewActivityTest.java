/*
 * Drives PreviewActivity under Robolectric through recording face actions for the H5 page. `start`
 * builds the activity, waits for its camera, then swaps in a MediaRecorder that logs each call
 * into `recorderCalls`; the tests compare that log with the sequence they expect. `click` stands
 * in for the user's tap and `sweep` for the ring animation running to its end, and the tests
 * expect each sweep to pause the recording or, after the last action, stop it and return the file.
 * Other tests check that the camera survives a pause, that teardown drops a half-made recording,
 * and that FaceView's drawing thread lives only as long as its surface.
 */
package com.belretra.esignsdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.Looper;

import com.belretra.esignsdk.h5.H5Activity;
import com.belretra.esignsdk.h5.Page;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.webview.JsBridgeInjector;
import b.a.a.FaceSdkConfig;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * Filled by the recorder subclass made in `start`; JUnit builds a new test object for every
     * test, so each test starts with an empty log.
     */
    final List<String> recorderCalls = new ArrayList<>();
    /**
     * Kept so a test can drive further lifecycle steps, such as pause, stop and destroy, after
     * `start` returns.
     */
    ActivityController<PreviewActivity> controller;

    @Before
    public void setUp() {
        // Clears the static config so settings or a callback left by an earlier test cannot reach
        // this one.
        FaceSdkConfig.instance = null;
        // Granted before any activity is built, so a camera permission check passes without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    PreviewActivity start(Intent intent) throws InterruptedException {
        // `setup()` runs create, start and resume, so the camera thread has already begun when
        // this returns.
        controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        PreviewActivity preview = controller.get();
        // onResume opens the camera on a thread of its own.
        for (int i = 0; i < 500 && preview.camera == null; i++) {
            Thread.sleep(10);
        }
        // A real recorder that notes what the activity asks of it.
        preview.recorder = new MediaRecorder() {
            public void start() { recorderCalls.add("start"); super.start(); }
            public void pause() { recorderCalls.add("pause"); }
            public void resume() { recorderCalls.add("resume"); }
            public void stop() { recorderCalls.add("stop"); super.stop(); }
        };
        return preview;
    }

    static void click(PreviewActivity preview) {
        // Zeroes the shared last-click time before every tap, so a second click in the same test
        // is not measured against the first.
        JsBridgeInjector.lastClickTime = 0;
        preview.recordButton.performClick();
    }

    // The face ring sweeps frame by frame until its animation ends.
    static void sweep(PreviewActivity preview) {
        // The 400×400 bitmap only gives `drawFace` something to draw on; its pixels are never
        // read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        // Caps the sweep at 200 frames; the assertion below fails if the animation is still
        // running by then.
        for (int frame = 0; frame < 200 && preview.faceView.animating; frame++) {
            preview.faceView.drawFace(canvas);
        }
        assertFalse(preview.faceView.animating);
        // Runs main-looper work due within a second, so whatever the animation's end posted has
        // happened before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void twoActionsMakeOneVideoThatThePageReceivesAsBase64() throws Exception {
        H5Activity page = Page.open("https://sign.test/");
        // The page asks through its bridge for two actions, "1,2".
        Page.send("[{\"handlerName\":\"notification\",\"data\":{\"action\":\"record\",\"params\":{\"actionList\":\"1,2\"}}}]");
        // The intent the page started for a result is reused to build PreviewActivity, so the
        // preview gets exactly what the page sent.
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        PreviewActivity preview = start(asked.intent);
        assertEquals("动作一：请眨眨眼", text(preview.titleView));
        assertEquals("开始录制动作一", text(preview.recordButton));

        click(preview);
        assertFalse(preview.recordButton.isEnabled());
        // The recorder must be bound to the same camera the preview is holding.
        assertEquals(preview.camera, shadowOf(preview.recorder).getCamera());
        sweep(preview);
        // After the first of two actions the recording is paused, not stopped, so the second
        // action goes into the same file.
        assertEquals(List.of("start", "pause"), recorderCalls);
        assertEquals("动作二：请张张嘴", text(preview.titleView));
        assertEquals("开始录制动作二", text(preview.recordButton));
        assertTrue(preview.recordButton.isEnabled());

        click(preview);
        sweep(preview);
        // Resume, then stop: both actions end up in one video.
        assertEquals(List.of("start", "pause", "resume", "stop"), recorderCalls);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        File video = new File(shadowOf(preview).getResultIntent().getStringExtra("fileName"));
        // The video is written to the app's external files directory.
        assertEquals(preview.getExternalFilesDir(null), video.getParentFile());
        assertTrue(video.getName(), video.getName().endsWith(".mp4") && video.isFile());
        assertTrue(preview.isFinishing());

        // What the recorder wrote reaches the page as base64, and the file is removed.
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Delivers the preview's result to the page as if PreviewActivity had returned, which
        // should make native call the page's `getRecordFile` handler.
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        JSONObject call = Page.received();
        assertEquals("getRecordFile", call.getString("handlerName"));
        assertEquals("data:video/mp4;base64,AAAAGGZ0eXA=", new JSONObject(call.getString("data")).getString("file"));
        assertFalse(video.exists());
    }

    @Test
    public void oneActionEndsWithTheFirstSweep() throws Exception {
        PreviewActivity preview = start(new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("actionList", "{\"actionList\":\"3\"}"));
        assertEquals("请点点头", text(preview.titleView));
        assertEquals("开始录制动作", text(preview.recordButton));
        click(preview);
        sweep(preview);
        // With one action the first sweep stops the recorder straight away, with no pause in
        // between.
        assertEquals(List.of("start", "stop"), recorderCalls);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void theCameraIsKeptOverAPauseAndAnUnfinishedRecordingIsDroppedWithThePage() throws Exception {
        PreviewActivity preview = start(new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("actionList", "{\"actionList\":\"3\"}"));
        android.hardware.Camera camera = preview.camera;
        // The sleep gives the camera thread time to act on the resume before the camera is
        // compared.
        controller.pause().resume();
        Thread.sleep(300);
        // Same object and not released, so the camera is held across pause and resume.
        assertSame(camera, preview.camera);
        assertFalse(shadowOf(camera).isReleased());

        click(preview);
        // The recording file exists as soon as recording starts.
        File recording = preview.recordFile;
        assertTrue(recording.isFile());
        // Tearing down mid-recording must clear the recorder, release the camera and delete the
        // partial file.
        controller.pause().stop().destroy();
        assertNull(preview.recorder);
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(recording.exists());
    }

    @Test
    public void theRingDrawsOnAThreadThatLivesAsLongAsItsSurface() throws Exception {
        // Built on its own, with no activity, so only the surface callbacks start and stop its
        // thread.
        FaceView face = new FaceView(RuntimeEnvironment.getApplication());
        assertEquals(0, drawingThreads(0));
        face.surfaceCreated(face.getHolder());
        assertEquals(1, drawingThreads(1));
        face.surfaceDestroyed(face.getHolder());
        assertEquals(0, drawingThreads(0));
    }

    // The threads running FaceView's loop, once their count settles at what is expected.
    static long drawingThreads(long expected) throws InterruptedException {
        long count = -1;
        // Tries up to 100 times, 10 ms apart, and returns the last count seen: `expected` once it
        // settles, otherwise whatever it was at the end.
        for (int i = 0; i < 100 && count != expected; i++, Thread.sleep(10)) {
            // A thread counts only if one of its frames has exactly FaceView's class name; frames
            // of nested classes have other names and are not counted.
            count = Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().equals(FaceView.class.getName()))).count();
        }
        return count;
    }
}
