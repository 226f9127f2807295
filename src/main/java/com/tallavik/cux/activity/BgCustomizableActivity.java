/*
 * Base activity that fills a screen with a configurable animated background and moves it with
 * device tilt. Each onStart runs initUi, which reads settings and builds up to three layers: a
 * flipper of prefetched images, a looping MP4 drawn on a SurfaceView, and a single image or
 * animated WebP looped through a reflective tweak. MP4 playback is prepared off the main thread by
 * playvideo and started on the main thread by initVideo, and the two share the volatile mplayer
 * field. When parallax is enabled, a gravity-sensor listener registered in onStart and removed in
 * onStop turns tilt into a horizontal margin on the video frame. onStop cancels pending
 * preparation and stops playback, and onDestroy releases the player task.
 */
package com.tallavik.cux.activity;

import android.graphics.drawable.Animatable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener2;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AbstractAnimatedDrawable;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.components.CustomFlipper;
import com.tallavik.cux.custom.AspectFrameLayout;
import com.tallavik.cux.custom.MoviePlayer;
import com.tallavik.cux.custom.SpeedControlCallback;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.utils.ConfigurationHelper;
import com.tallavik.cux.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public abstract class BgCustomizableActivity extends BaseActivity implements SurfaceHolder.Callback, MoviePlayer.PlayerFeedback {
    /**
     * Upper bounds of the tilt offsets: the vertical offset reaches 100 at 50 degrees of pitch and
     * the horizontal one 250 at 50 degrees of roll.
     */
    private static final float MAX_PITCH_OFFSET = 100;
    private static final float MAX_ROLL_OFFSET = 250;

    private MoviePlayer.PlayTask mPlayTask;
    /**
     * Volatile because the background preparation thread writes it and the main thread reads it in
     * initVideo.
     */
    private volatile MoviePlayer mplayer;
    private Uri videlUri;
    protected ToggleButton playPause;
    protected View overlay;
    protected AspectFrameLayout surfaceFrameLayout;
    protected SurfaceView surfaceView;

    private CustomFlipper flipper;
    private SimpleDraweeView videoView;
    private String mUrl;
    /**
     * Set by any of the three background branches in initUi and never cleared.
     */
    protected boolean hasBackground = false;
    private String[] mBgIDs;

    SensorManager sm;
    private Sensor mSensor;
    /**
     * Only written by surfaceCreated in the shown code.
     */
    boolean msurfaceCreated = false;

    /**
     * Offsets derived from tilt on each sensor event; only the horizontal one is applied to the
     * layout.
     */
    int parallaxy = 0, parallaxx = 0;

    @Override
    protected void onStart() {
        super.onStart();
        initUi();

        // The listener is registered only when parallax is on, and onStop checks the same setting
        // before unregistering it.
        if (ConfigurationHelper.getInstance(this).getBoolean(ConfigurationHelper.KEY_BOOLEAN_PARALLAX)) {
            sm = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensor = sm.getDefaultSensor(Sensor.TYPE_GRAVITY);
            sm.registerListener(mSensorEventListener2, mSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playPause != null) {
            // Removing the listener first keeps setChecked from firing it and starting or stopping
            // playback while the saved state is restored.
            playPause.setOnCheckedChangeListener(null);
            playPause.setChecked(Constants.playVideo);
            // The toggle drives playback only when the MP4 surface is showing; in other cases it
            // has no listener and changes nothing.
            if (surfaceView.getVisibility() == View.VISIBLE) {
                playPause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Stores the choice globally, so the next preparation passes its inverse
                        // to MoviePlayer and the next onResume restores it.
                        Constants.playVideo = isChecked;
                        if (!isChecked) {
                            pauseVideo();
                        } else {
                            playvideo(false);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sm != null && ConfigurationHelper.getInstance(this).getBoolean(ConfigurationHelper.KEY_BOOLEAN_PARALLAX)) {
            sm.unregisterListener(mSensorEventListener2);
        }
        // onStart prepares the video again through initUi.
        if (prepareVideoTask != null) {
            prepareVideoTask.cancel(true);
            prepareVideoTask = null;
        }

        // Playback is stopped only when the MP4 layer is active, since otherwise there is no play
        // task.
        if (surfaceView != null && surfaceView.getVisibility() == View.VISIBLE) {
            pauseVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flipper is visible only when background images were configured, so only then is
        // flipping stopped.
        if (flipper != null && flipper.getVisibility() == View.VISIBLE) {
            flipper.stopFlipping();
        }
        releaseVideo();
    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    protected void onLoggedOut() {

    }

    /**
     * Handle of the latest preparation task; it lets a newer request or onStop cancel the previous
     * one before its result reaches initVideo.
     */
    private AsyncTask prepareVideoTask = null;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        msurfaceCreated = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void playbackStopped() {

    }

    /**
     * Cancels pending preparation, asks the play task to stop, ignores any exception from that
     * request, and drops the task so later pause or resume calls do nothing.
     */
    public void releaseVideo(){
        if (prepareVideoTask != null) {
            prepareVideoTask.cancel(true);
            prepareVideoTask = null;
        }
        if (mPlayTask != null) {
            try {
                mPlayTask.requestStop();
            }catch (Exception e){
            }
        }
        mPlayTask = null;
    }

    /**
     * Runs on every onStart; it does nothing unless the layout contains the surface frame, and
     * then it requires the video and overlay views, throwing a RuntimeException if either is
     * missing.
     */
    public void initUi(){
        surfaceFrameLayout = (AspectFrameLayout) findViewById(R.id.surfaceFrameLayout);
        if(surfaceFrameLayout != null) {
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            playPause = (ToggleButton) findViewById(R.id.playPause);
            flipper = (CustomFlipper) findViewById(R.id.flipper);
            videoView = (SimpleDraweeView) findViewById(R.id.videoView);
            if (videoView == null) {
                throw new RuntimeException("videoView view cant be found. please set the correct layout.");
            }
            overlay = (View) findViewById(R.id.overlay);
            if (overlay == null) {
                throw new RuntimeException("overlay view cant be found. please set the correct layout.");
            }

            //bg images
            Set<String> bgImages = ConfigurationHelper.getInstance(this).getStringSet(ConfigurationHelper.KEY_STRING_ARRAY_BG_IMAGES);
            if (bgImages != null) {
                // Images are played in reverse sorted order of their strings; for example "a",
                // "b", "c" become "c", "b", "a".
                ArrayList<String> bgImageList = new ArrayList<>(bgImages);
                Collections.sort(bgImageList);
                Collections.reverse(bgImageList);
                hasBackground = true;
                flipper.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.VISIBLE);

                long interval = ConfigurationHelper.getInstance(this).getLong(ConfigurationHelper.KEY_LONG_ARRAY_BG_IMAGES_TRANSITION_TIME);
                // Enforces a minimum of one second per image, so a stored 500 becomes 1000.
                if(interval < 1000){
                    interval = 1000;
                }
                String[] mBgIDs = new String[bgImages.size()];
                // toArray fills the array created just above, which already has exactly the needed
                // size.
                String[] bgIds = bgImageList.toArray(mBgIDs);
                // initUi runs again on each onStart, so old image views are removed first to avoid
                // duplicating the set.
                flipper.removeAllViews();
                for(int ctr = 0; ctr < bgIds.length; ctr++){
                    String thisURi = bgIds[ctr];
                    Uri thisUri = Uri.parse(thisURi);
                    ImageDecodeOptions decodeOptions = ImageDecodeOptions
                            .newBuilder()
                            .build();
                    final ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(thisUri)
                            .setImageDecodeOptions(decodeOptions)
                            .build();

                    //with more than three images, only the first two go to the memory cache, the rest to the disk cache
                    if(bgIds.length > 3){
                        if(ctr > 1) {
                            imagePipeline.prefetchToDiskCache(request, this);
                        }else {
                            imagePipeline.prefetchToBitmapCache(request, this);
                        }
                    }else{
                        imagePipeline.prefetchToBitmapCache(request, this);
                    }

                    SimpleDraweeView draweeView = new SimpleDraweeView(this);

                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(thisURi)
                            .setImageRequest(request)
                            .build();

                    GenericDraweeHierarchyBuilder builder2 =
                            new GenericDraweeHierarchyBuilder(getResources());
                    GenericDraweeHierarchy hierarchy = builder2
                            .setFadeDuration(200)
                            .build();
                    draweeView.setHierarchy(hierarchy);
                    draweeView.setController(controller);
                    draweeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    draweeView.setImageURI(thisUri);
                    flipper.addView(draweeView);
                }
                flipper.setDuration(interval);
                flipper.startFlipping();
            }


            //mp4 video background
            if (ConfigurationHelper.getInstance(this).getString(ConfigurationHelper.KEY_STRING_BG_MP4_VIDEO_SOURCE) != null) {
                // This branch and the image branches are independent, so several background layers
                // can be turned on together.
                surfaceFrameLayout.setVisibility(View.VISIBLE);
                hasBackground = true;
                String mp4Resource = ConfigurationHelper.getInstance(this).getString(ConfigurationHelper.KEY_STRING_BG_MP4_VIDEO_SOURCE);
                videlUri = Uri.parse(mp4Resource);
                if (playPause != null) {
                    playPause.setVisibility(View.VISIBLE);
                }
                overlay.setVisibility(View.VISIBLE);
                SpeedControlCallback callback = new SpeedControlCallback();
                // Registers this activity for surface events before preparation starts; playvideo
                // then takes the surface from this holder.
                SurfaceHolder ss = surfaceView.getHolder();
                ss.addCallback(this);
                // Passing false asks for full playback; the flag is not read inside playvideo.
                playvideo(false);
            }
            //webp video background
            if (ConfigurationHelper.getInstance(this).getString(ConfigurationHelper.KEY_STRING_BG_WEBP_OR_SINGLE_IMAGE) != null) {
                hasBackground = true;

                mUrl = ConfigurationHelper.getInstance(this).getString(ConfigurationHelper.KEY_STRING_BG_WEBP_OR_SINGLE_IMAGE);
                videoView.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse(mUrl);
                /**
                 * Create controller listener that makes an animated image loop endlessly and starts it.
                 */
                ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(
                            String id,
                            @Nullable ImageInfo imageInfo,
                            @Nullable Animatable anim) {
                        if (anim != null) {
                            try {
                                // Reaches into the library's animated drawable by field name; if
                                // the field is missing or the drawable is another type, the
                                // exception is logged and the animation still starts.
                                Field field = AbstractAnimatedDrawable.class.getDeclaredField("mLoopCount");
                                field.setAccessible(true);
                                field.set(anim, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            anim.start();
                        }
                    }
                };

                PipelineDraweeControllerBuilder builder =
                        Fresco.newDraweeControllerBuilder();
                builder.setUri(uri).setAutoPlayAnimations(true);
                builder.setControllerListener(controllerListener);
                DraweeController controller = builder.build();
                videoView.setController(controller);
                if (playPause != null) {
                    // This branch runs after the MP4 branch, so it hides the play toggle even if
                    // the MP4 branch showed it.
                    playPause.setVisibility(View.GONE);
                }
            }
        }
    }

    private void playvideo(final boolean playFirstFrameOnly){
        Log.e("bgbackground", "prepare video");
        // Only a running earlier preparation is cancelled; its onPostExecute then sees isCancelled
        // and skips initVideo.
        if(prepareVideoTask != null && prepareVideoTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            prepareVideoTask.cancel(true);
            prepareVideoTask = null;
        }
        prepareVideoTask = new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                File filee = new File(videlUri.getPath());
                int ctr = 0;
                // Tries to open the file up to three times, sleeping 100 milliseconds after each
                // IOException, so a failing file costs about 300 milliseconds before false is
                // returned.
                while (ctr < 3) {
                    try {
                        mplayer = new MoviePlayer(filee, surfaceView.getHolder().getSurface(), new SpeedControlCallback(), !Constants.playVideo);
                        return true;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ctr++;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // initVideo is called whatever the result; it proceeds only if mplayer holds a
                // player.
                if(!isCancelled()) {
                    initVideo();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private SensorEventListener2 mSensorEventListener2 = new SensorEventListener2() {
        public double dgX, dgY;
        float [] gravity = new float[3];
        @Override
        public void onFlushCompleted(Sensor sensor) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events are ignored when initUi did not find the surface frame.
            if (surfaceFrameLayout != null) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                double roll = 0;// compute if z ! = 0. atan2 can't handle 0
                double norm_Of_g = StrictMath.sqrt(x * x + y * y + z * z);
                // Normalizing gives a unit vector, and a zero vector is left as it is to avoid
                // dividing by zero.
                if (norm_Of_g != 0){
                    // Normalize the accelerometer vector
                    x = (float) (x/norm_Of_g);
                    y = (float) (y /norm_Of_g);
                    z = (float) (z /norm_Of_g);
                }
                if (z != 0){
                    // Roll in degrees from atan2 of x against z, between -180 and 180; it stays 0
                    // when z is 0.
                    roll = (StrictMath.atan2(x, z) * 180 / Math.PI);
                }
                double pitch = StrictMath.sqrt(x * x + z * z);// compute pitch
                if (pitch != 0) {
                    // Pitch in degrees is the angle of y against the x-z plane, between -90 and
                    // 90.
                    pitch = (StrictMath.atan2(y, pitch) * 180 / Math.PI);
                }
                dgX = roll - gravity[0];
                dgY = pitch - gravity[1];
                // Deltas from the previous reading are zeroed when the device is almost upright or
                // when they jump beyond 180 degrees either way.
                if (y >0.99){
                    dgX = 0;
                }
                if (dgX > 180){
                    dgX = 0;
                }
                if (dgX < -180){
                    dgX = 0;
                }
                if (dgY > 180){
                    dgY = 0;
                }
                if (dgY < -180){
                    dgY = 0;
                }
                //invert movement
                double tempDg = dgY;
                dgY = dgX;
                dgX = tempDg;
                // Keeps this reading so the next event can compute its delta.
                gravity[0] = (float) roll;
                gravity[1] = (float) pitch;
                // Tilt is scaled against 50 degrees and clamped to between -1 and 1; for example a
                // pitch of 25 gives 0.5 and an offset of 50, while a roll of 75 clamps to 1 and
                // gives 250.
                float percentagePitch = (float) (pitch / 50.f);
                if(percentagePitch < -1)
                    percentagePitch = -1;
                if(percentagePitch > 1)
                    percentagePitch = 1;
                parallaxy = (int) (MAX_PITCH_OFFSET * percentagePitch);
                float percentageRoll = (float) (roll / 50.f);
                if(percentageRoll < -1)
                    percentageRoll = -1;
                if(percentageRoll > 1)
                    percentageRoll = 1;
                parallaxx = (int) (MAX_ROLL_OFFSET * percentageRoll);
                FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) surfaceFrameLayout.getLayoutParams();
                // Only the left margin moves, so the video frame slides sideways by parallaxx
                // pixels.
                fl.setMargins(parallaxx, 0, 0, 0);
                surfaceFrameLayout.setLayoutParams(fl);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    private void realResume(){
        if (mPlayTask != null) {
            mPlayTask.resume();
        }
    }

    private void realPause(){
        if (mPlayTask != null) {
            mPlayTask.pause();
        }
    }

    /**
     * Stops the task and blocks until it has stopped, instead of pausing it, so resuming needs a
     * new preparation through playvideo.
     */
    private void pauseVideo(){
        if (mPlayTask != null) {
            mPlayTask.requestStop();
            mPlayTask.waitForStop();
        }
    }

    private void initVideo(){
        if (mplayer != null) {
            int width =  mplayer.getVideoWidth();
            int height =  mplayer.getVideoHeight();
            // Sizes the frame to the video aspect, passing the parallax setting along with the
            // dimensions.
            surfaceFrameLayout.setVideoDimension(width, height, ConfigurationHelper.getInstance(this).getBoolean(ConfigurationHelper.KEY_BOOLEAN_PARALLAX));
            // Start the playback
            mPlayTask =
                    new MoviePlayer.PlayTask(mplayer, this);
            // Loop mode makes the background video restart at its end.
            mPlayTask.setLoopMode(true);
            mPlayTask.execute();
        }
    }
}
