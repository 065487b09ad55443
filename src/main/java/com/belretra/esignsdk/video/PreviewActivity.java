/*
 * Records a short camera video while the user performs the first one or two actions named in the
 * launching intent, and returns the MP4 path as the activity result under "fileName". onResume
 * opens the camera on a worker thread and previews it on a SurfaceView inserted behind the layout;
 * onStop and surface destruction release it. Each button click starts or resumes a MediaRecorder,
 * and the FaceView's animator-finish callback either pauses after the first of several actions or
 * stops, renames the file and finishes. The click handler and that callback share two flags,
 * sessionRunning and readyToRecord, which together say which action is under way and whether the
 * recorder is capturing.
 */
package com.belretra.esignsdk.video;

import app.util.FilePaths;
import app.webview.JsBridgeInjector;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusMoveCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.base.BaseActivity;
import b.a.a.FaceSdkConfig;

import com.belretra.esignsdk.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewActivity extends BaseActivity{
    public RelativeLayout titleBar;
    public TextView topTitleView;
    public SurfaceView surfaceView;
    public TextView titleView;
    public TextView tipView;
    public Button recordButton;

    /**
     * Passed to requestPermissions in loadData; only the camera is requested, and the recorder
     * below configures no audio source.
     */
    public static final String[] requiredPermissions = {Manifest.permission.CAMERA};
    public Camera camera;
    public File storageDir;
    public SurfaceHolder surfaceHolder;
    public byte[] previewBuffer = new byte[400];
    /**
     * True when the next click should start or resume capture, false while capturing; each start,
     * pause, resume and final stop flips it exactly once.
     */
    public boolean readyToRecord = true;
    public MediaRecorder recorder;
    /**
     * Temporary output in the app's external files directory, named by epoch milliseconds; on
     * success it is renamed to the FilePaths name, and onDestroy deletes it when the recorder is
     * still held.
     */
    public File recordFile;
    /**
     * Filled from the intent extra in initListeners and left empty when parsing fails; only
     * indexes 0 and 1 are read.
     */
    public String[] actions = {};
    public FaceView faceView;
    /**
     * True while the first or only action is pending; false once the first of several actions is
     * recorded and paused, so the next click resumes instead of starting and the next animation
     * end finishes.
     */
    public boolean sessionRunning = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initParams() {

    }

    @Override
    public void initListeners() {
        RelativeLayout rootView = findViewById(R.id.cl_root);
        faceView = findViewById(R.id.fv_title);
        // Runs at the end of each action segment and either finalizes the recording or pauses it
        // and prepares action two.
        faceView.setOnAnimatorFinishListener(new FaceView.OnAnimatorFinishListener() {
            @Override
            public void onAnimatorFinish() {
                // 单动作或最后一个动作结束：停止录制并返回文件
                if(actions.length == 1 || !sessionRunning) {
                    // Without a recorder this branch does nothing and the activity stays open.
                    if (recorder != null){
                        // readyToRecord is false while recording, since each start or resume flips
                        // it. So stop() runs only then: when it is true the recorder was never
                        // started, and stop() would throw.
                        if (!readyToRecord) {
                            try {
                                recorder.stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // reset then release frees the recorder whether or not stop succeeded;
                        // nulling it also keeps onDestroy from deleting a recording that was
                        // completed here.
                        recorder.reset();
                        recorder.release();
                        recorder = null;
                        if (camera != null) {
                            // The click handler unlocked the camera for MediaRecorder; lock takes
                            // it back for this process before releaseCamera releases it.
                            camera.lock();
                        }
                        final File recordFile = PreviewActivity.this.recordFile;
                        // 重命名最终文件返回
                        FilePaths.dir = PreviewActivity.this.getExternalFilesDir(null).getPath() + "/";
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        FilePaths.fileName = dateFormat.format(new Date()) + ".mp4";
                        final File fileDir = new File(FilePaths.dir);
                        if (!fileDir.exists()) {
                            fileDir.mkdirs();
                        }
                        File file = new File(FilePaths.dir, FilePaths.fileName);
                        if (recordFile.exists()) {
                            // When the rename succeeds the temporary path no longer exists, so the
                            // isFile check below skips deletion; only when it fails does that
                            // check find and delete the temporary file.
                            recordFile.renameTo(file);
                        }
                        String filePath = file.getAbsolutePath();
                        faceView.reset();
                        faceView.running = false;
                        sessionRunning = true;
                        // Flips back to true after the final stop; with sessionRunning reset just
                        // above, both flags return to their initial values.
                        readyToRecord = !readyToRecord;
                        Intent intent = new Intent();
                        intent.putExtra("fileName", filePath);
                        setResult(RESULT_OK, intent);
                        String tempPath = PreviewActivity.this.recordFile.getPath();
                        File tempFile = new File(tempPath);
                        if (tempFile.isFile()) {
                            if (tempFile.exists()) {
                                Log.i("FormatUtil", "delete sucess..");

                                tempFile.delete();
                            }
                        }
                        // Released before finish; releaseCamera does nothing once camera is null,
                        // so the later onStop call has no effect.
                        releaseCamera();
                        finish();
                    }
                }
                else{
                    // First of several actions done: the prompt slides out, the recorder pauses,
                    // and the labels switch to action two when the exit animation ends.
                    Animation exitAnim = AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.slide_out_left);
                    final Animation entryAnim = AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.slide_in_right);
                    exitAnim.setAnimationListener(new Animation.AnimationListener(){
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The button has stayed disabled since the first click; only this
                            // runnable re-enables it, so action two cannot be started before its
                            // prompt is shown.
                            recordButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 在 UI 线程切换到动作二的提示并重新启用按钮
                                    recordButton.setText("开始录制动作二");
                                    titleView.setText("动作二：请" + JsBridgeInjector.getActionText(actions[1]));
                                    tipView.setText("录制时长：2s");
                                    recordButton.setEnabled(true);
                                }
                            });
                            // 入场动画
                            titleView.startAnimation(entryAnim);
                            tipView.startAnimation(entryAnim);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    titleView.startAnimation(exitAnim);
                    tipView.startAnimation(exitAnim);
                    // pause keeps the same output file open, so both actions end up in one MP4;
                    // the resume in the click handler continues it.
                    if (recorder != null){
                        try {
                            recorder.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // After these lines sessionRunning is false and readyToRecord is true,
                        // which routes the next click to resume and the next animation end to the
                        // finishing branch.
                        faceView.reset();
                        sessionRunning = false;
                        readyToRecord = !readyToRecord;
                    }
                }
            }
        });
        // The preview surface is built in code at width by 4/3 width, matching the 4:3 preview
        // size searched for in openCamera; a 1080-pixel-wide display gives 1080 by 1440.
        surfaceView = new SurfaceView(this);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, 4 * width / 3);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        surfaceView.setLayoutParams(layoutParams);
        // Scaling to 0.55 about the view's centre draws the 1080 by 1440 example at about 594 by
        // 792 without changing the surface's buffer size; setY(-10) lifts it 10 pixels.
        surfaceView.setScaleX(0.55f);
        surfaceView.setScaleY(0.55f);
        surfaceView.setY(-10);

        // Index 0 places the surface under every other child of the root, so the title, tips and
        // FaceView draw over the preview.
        rootView.addView(surfaceView, 0);

        // The holder is stored at once, so openCamera can attach to it even before surfaceCreated
        // stores it again.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(surfaceCallback);

        titleView = findViewById(R.id.tv_title);
        tipView = findViewById(R.id.tv_tip);
        titleBar = findViewById(R.id.rl_title);
        topTitleView = findViewById(R.id.tv_top_title);
        // The background color is applied even when it is 0, which is fully transparent, while the
        // text and button colors below are skipped when 0 and keep the layout's values.
        titleBar.setBackgroundColor(FaceSdkConfig.getInstance().titleBackgroundColor);
        if (FaceSdkConfig.getInstance().titleTextColor != 0) {
            topTitleView.setTextColor(FaceSdkConfig.getInstance().titleTextColor);
        }
        recordButton = findViewById(R.id.btn_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that isFastClick reports returns here before the button is disabled or
                // any state changes.
                if (JsBridgeInjector.isFastClick()) {
                    return;
                }
                v.setEnabled(false);
                // sessionRunning true means the first or only action, which needs a fresh
                // recording; false means action two, which resumes the paused one. When
                // readyToRecord is false, neither branch touches the recorder.
                if (sessionRunning) {
                    if (readyToRecord) {
                        // reset returns an existing recorder to its idle state so it can be
                        // configured again.
                        if(recorder == null){
                            recorder = new MediaRecorder();
                        }else{
                            recorder.reset();
                        }
                        // unlock must come before setCamera so MediaRecorder can take over the
                        // camera that openCamera opened and is previewing.
                        camera.unlock();
                        recorder.setCamera(camera);
                        // The hint is stored in the MP4 for players to apply; the encoded frames
                        // keep the camera's orientation.
                        recorder.setOrientationHint(270);
                        recorder.setPreviewDisplay(surfaceHolder.getSurface());
                        // The setters follow MediaRecorder's required order: video source, then
                        // output format, then encoder, size and bitrate, then output file, then
                        // prepare.
                        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

                        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

                        // 640 by 480 at 1843200 bits per second is 230400 bytes per second, so a
                        // two-second action is about 450 KiB.
                        recorder.setVideoSize(640, 480);
                        recorder.setVideoEncodingBitRate(1843200);
                        try {
                            recordFile = new File(getExternalFilesDir(null), System.currentTimeMillis() + ".mp4");
                            recordFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (recordFile != null) {
                            recorder.setOutputFile(recordFile.getAbsolutePath());
                        }
                        try {
                            // prepare must succeed before start; a failure in either lands in the
                            // catch below.
                            recorder.prepare();
                            recorder.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Nothing records: the state stays ready and the button is offered again.
                            v.setEnabled(true);
                            return;
                        }
                        // This flips to false, meaning recording.
                        readyToRecord = !readyToRecord;
                    }
                } else {
                    if (readyToRecord) {
                        try {
                            recorder.resume();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        readyToRecord = !readyToRecord;
                    }
                }
                // Reached after a start or resume attempt, or when the recorder was not touched;
                // only the start-failure path returns before it.
                faceView.animating = true;
            }
        });
        int rcBtnTextColor = FaceSdkConfig.getInstance().recordButtonTextColor;
        if (rcBtnTextColor != 0) {
            recordButton.setTextColor(rcBtnTextColor);
        }
        int rcBtnBgColor = FaceSdkConfig.getInstance().recordButtonBackgroundColor;
        if (rcBtnBgColor != 0) {
            recordButton.setBackgroundColor(rcBtnBgColor);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here sets no result; onDestroy then discards any recording still held.
                finish();
            }
        });
        // 解析动作列表
        String actionListStr = getIntent().getStringExtra("actionList");
        // The extra is a JSON object string whose "actionList" member is comma-separated, so
        // {"actionList":"x,y"} gives two actions; on JSONException actions stays empty and the
        // labels keep their layout text.
        try {
            JSONObject actionListJson = new JSONObject(actionListStr);
            String actionsStr = actionListJson.getString("actionList");
            if (actionsStr != null) {
                actions = actionsStr.split(",");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One action gets unnumbered labels; two or more get labels for action one, and action
        // two's labels are set later by the animation listener.
        if (actions != null && actions.length > 0) {
            if (actions.length == 1) {
                recordButton.setText("开始录制动作");
                titleView.setText("请" + JsBridgeInjector.getActionText(actions[0]));
                tipView.setText("录制时长：2s");
            } else {
                titleView.setText("动作一：请" + JsBridgeInjector.getActionText(actions[0]));
                tipView.setText("录制时长：2s");
                recordButton.setText("开始录制动作一");
            }
        }
    }

    @Override
    public void loadData() {
        // The request is asynchronous and loadData carries on at once, so the first openCamera
        // attempt may run before the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, requiredPermissions, 1);
        }
        // The same directory receives the temporary recording created in the click handler.
        storageDir = getExternalFilesDir(null);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera opens on a new thread after a 50 ms pause, so onResume returns without
        // waiting for Camera.open.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                openCamera(PreviewActivity.this);
            }
        }).start();
    }

    public static void openCamera(PreviewActivity previewActivity) {
        // A pause without a stop keeps the camera open, so it is not opened a second time.
        if (previewActivity.camera != null) {
            return;
        }
        try {
            Camera camera;
            // With more than one camera the front-facing one is used; otherwise the back-facing
            // one is opened.
            if (Camera.getNumberOfCameras() > 1) {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
            previewActivity.camera = camera;
            // This runs setParameters on its own copy first, so the parameters fetched next carry
            // the focus mode into setParameters below.
            previewActivity.setContinuousFocus();
            Parameters parameters = camera.getParameters();
            parameters.setPreviewFrameRate(30);
            parameters.setZoom(0);
            // The target is 4/3 width by width in the camera's landscape terms: a 1080-pixel-wide
            // portrait display asks for 1440 by 1080, ratio 1.333, and setDisplayOrientation(90)
            // turns the image upright on the portrait surface.
            int width = previewActivity.getWindowManager().getDefaultDisplay().getWidth();
            Size previewSize = previewActivity.findPreviewSize(4 * width / 3, width);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            previewActivity.camera.setParameters(parameters);
            previewActivity.camera.setDisplayOrientation(90);
            previewActivity.camera.addCallbackBuffer(previewActivity.previewBuffer);
            previewActivity.camera.setPreviewDisplay(previewActivity.surfaceHolder);
            previewActivity.camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Camera.open throws RuntimeException when the camera can't be had, for example before
            // the permission is granted; the next onResume tries again.
            e.printStackTrace();
        }
    }

    // 优先选宽高比接近且宽度最接近的尺寸，否则只按宽度最接近选择
    public final Size findPreviewSize(int targetWidth, int targetHeight) {
        // Example for 1440 by 1080: among 1920x1080 (ratio 1.78), 1280x960 and 1600x1200 (both
        // 1.333), 1920x1080 fails the 0.1 ratio test, and 1280x960 wins because 1600x1200 is also
        // 160 away and the strict less-than keeps the earlier entry on a tie. The second pass runs
        // only when no size passes the ratio test.
        double targetRatio = (double) targetWidth / targetHeight;
        Parameters parameters = camera.getParameters();
        List<Size> previewSizes = parameters.getSupportedPreviewSizes();
        // An empty list returns null as well, since neither loop assigns.
        if (previewSizes == null) {
            return null;
        }
        Size optimalSize = null;
        double minFallbackWidthDiff = Double.MAX_VALUE;
        double minWidthDiff = Double.MAX_VALUE;
        for (Size size : previewSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) <= 0.1d && Math.abs(size.width - targetWidth) < minWidthDiff) {
                optimalSize = size;
                minWidthDiff = Math.abs(size.width - targetWidth);
            }
        }
        if (optimalSize == null) {
            for (Size size : previewSizes) {
                if (Math.abs(size.width - targetWidth) < minFallbackWidthDiff) {
                    optimalSize = size;
                    minFallbackWidthDiff = Math.abs(size.width - targetWidth);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Keeps the preview in step with the surface: creation records the holder, a size change
     * restarts the preview, and destruction releases the camera.
     */
    public SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            PreviewActivity.this.surfaceHolder = surfaceHolder;
        }

        @Override
        public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
            // Before openCamera sets the camera this returns, and openCamera attaches to the
            // stored holder itself; otherwise the preview is stopped so its size can be set again.
            if (surfaceHolder.getSurface() == null || camera == null) {
                return;
            } else {
                try {
                    camera.stopPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 自动对焦开始移动时重新配置并启动预览
            camera.setAutoFocusMoveCallback(new AutoFocusMoveCallback() {
                @Override
                public void onAutoFocusMoving(boolean focus, Camera camera) {
                    if (focus) {
                        startPreview(PreviewActivity.this, surfaceHolder, width, height);
                        // cancelAutoFocus follows the restart; a false flag, meaning focus has
                        // stopped moving, does nothing.
                        camera.cancelAutoFocus();
                        return;
                    }
                    return;
                }
            });
            // The preview stopped above starts again on the changed surface.
            startPreview(PreviewActivity.this, surfaceHolder, width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // This leaves camera null, so the next onResume opens it again.
            releaseCameraSafely(PreviewActivity.this);
        }
    };

    /**
     * Repeats openCamera's orientation, display, focus and preview-size setup but not frame rate,
     * zoom or the callback buffer; any exception, including one from a null camera, is swallowed.
     */
    public static void startPreview(PreviewActivity previewActivity, final SurfaceHolder surfaceHolder, final int surfaceWidth, final int surfaceHeight) {
        try {
            previewActivity.camera.setDisplayOrientation(90);
            previewActivity.camera.setPreviewDisplay(surfaceHolder);
            previewActivity.setContinuousFocus();
            Parameters parameters = previewActivity.camera.getParameters();
            int width = previewActivity.getWindowManager().getDefaultDisplay().getWidth();
            Size previewSize = previewActivity.findPreviewSize(4 * width / 3, width);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            previewActivity.camera.setParameters(parameters);
            previewActivity.camera.startPreview();
        } catch (Exception ignored) {}
    }

    public static void releaseCameraSafely(PreviewActivity previewActivity) {
        previewActivity.releaseCamera();
    }

    /**
     * Steps run in order: preview callback cleared, preview stopped, the lock taken back from any
     * MediaRecorder, then release. A null camera makes this a no-op, so onStop, surfaceDestroyed
     * and the finish path may each call it.
     */
    public final void releaseCamera() {
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.lock();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers continuous-picture focus over continuous-video; when neither is supported it returns
     * false and sets no parameters.
     */
    public boolean setContinuousFocus() {
        if (camera == null) {
            return false;
        }
        Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        String mode = "";
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        }
        if (mode.equals("")) {
            return false;
        }
        parameters.setFocusMode(mode);
        camera.setParameters(parameters);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the platform action bar only when the theme provides one.
        if(getActionBar()!=null)
        {
            getActionBar().hide();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A recording that never finished is abandoned: its recorder frees the camera, which is
        // released then, and its file is removed.
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
            releaseCamera();
            if (recordFile != null) {
                recordFile.delete();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Pairs with onResume: once this sets camera to null, the null check in openCamera lets
        // the next resume open it again.
        releaseCamera();
        super.onStop();
    }
}
