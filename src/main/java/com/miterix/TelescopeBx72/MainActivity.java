/*
 * Runs a camera viewfinder that draws the live preview through a GPUImage filter chain of digital
 * zoom transform, colour tint, saturation, exposure and a movie writer, and lets the user take
 * photos or record video from the filtered output. Touch rollers change zoom, saturation and
 * exposure, and +/- buttons resize or fade the mask overlay. Accelerometer motion or a tap drives
 * camera focusing. Fused location feeds the coordinate labels and the compass with sun and moon
 * markers, and interstitial ads are shown on a broadcast. onResume builds the preview view, opens
 * the camera, then creates the filters; onPause releases all of it and persists the zoom and
 * toggle state that onCreate reads back.
 */
package com.miterix.TelescopeBx72;

import android.Manifest;
import android.Manifest.permission;
import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miterix.TelescopeBx72.utils.AppManager;
import com.miterix.TelescopeBx72.utils.CameraLoader;
import com.miterix.TelescopeBx72.utils.Compass;
import com.miterix.TelescopeBx72.utils.FileManager;
import com.miterix.TelescopeBx72.utils.GPUImageMonochromeFilter;
import com.miterix.TelescopeBx72.utils.RateAppHelper;
import com.miterix.TelescopeBx72.utils.SunMoonCalculator;
import com.miterix.TelescopeBx72.utils.UnitConverter;
import com.miterix.TelescopeBx72.utils.UserDefaults;
import com.miterix.TelescopeBx72.widgets.MaskView;
import com.miterix.TelescopeBx72.widgets.RollerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The activity is its own click, sensor and SeekBar listener. The three SeekBar callbacks below
 * have empty bodies, so only onClick and onSensorChanged do work.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {

    /**
     * Minimum gap in milliseconds between two interstitials (60 000 ms = 60 s), compared against
     * lastAdShown in showInterstitial.
     */
    private static final long AdInterval = 60000;
    /**
     * Upper bound for currentZoom in zoomIn. This is the total magnification: hardware zoom plus
     * the digital scale applied by scaleFilter.
     */
    private static final float TOTAL_ZOOM = 45;
    /**
     * Request code for the system location-settings resolution dialog, matched in
     * onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 104;
    private OrientationEventListener myOrientationEventListener;
    /**
     * Same pattern as gmtTimeFormat, but it keeps the device time zone; onCreate switches only the
     * other one to GMT. Both are formatted once a second by timerRunnable.
     */
    private final SimpleDateFormat localTimeFormat = new SimpleDateFormat("hh:mm:ss a", Locale.US);
    private final SimpleDateFormat gmtTimeFormat = new SimpleDateFormat("hh:mm:ss a", Locale.US);
    /**
     * Quantised device rotation (0, 90 or 270) kept by the orientation listener. It is passed to
     * the movie writer and to saveToPictures so saved media are rotated to match how the phone is
     * held.
     */
    private int screenDegree = 0;

    //
// UI ELEMENTS
//
    private ImageView imgCompass;
    /**
     * Overlay whose radius and opacity are stepped by increment and decrement.
     */
    private MaskView maskView;
    private View bgPV;
    private View imgPV;
    private View layInfo;
    private TextView txtInfo;
    private TextView txtZoom;
    private TextView txtLat;
    private TextView txtLong;
    private TextView txtDuration;
    /**
     * Overlay faded in by displayImage(true) as a capture flash, then reset to alpha 0.
     */
    private View viewAnim;
    private ConstraintLayout layRoot;
    private ImageView imgFocus;
    private View btnFocus;
    private View btnFlash;
    private View btnCapture;
    private View btnRecord;
    private ImageView imgGallery;
    private View btnSwitchCamera;
    private View layChangeCameraType;
    private View btnSunMoon;
    private View divSun;
    private View divMoon;
    private Group layCompass;
    private View btnCompass;
    private Group laySunMoon;
    private View btnTarget;
    private Group imgTarget;
    private TextView txtGmtDate;
    private TextView txtLocDate;
    /**
     * Shows location state: prompts to enable location services, or shows the waiting text while a
     * fix is requested. It is hidden once a location is known.
     */
    private TextView btnEnableLocationServicesOrbit;
    /**
     * These four toggles are persisted in saveUserDefaults and restored in onCreate under the same
     * keys.
     */
    private boolean showTarget;
    private boolean showCompass;
    private boolean showSunMoon;
    private boolean autoFocusEnabled;
    /**
     * Saturation as a percentage from 0 to 100. range() maps it to the filter's 0..2, so the
     * default 50 gives 1.0 (unchanged colour).
     */
    private int currentSaturation = 50;
    /**
     * Last touch coordinates for the three rollers. Each move event measures its delta from here
     * and then overwrites it, so deltas are per event, not per gesture.
     */
    private float lightStartY;
    private float colorStartY;
    private float zoomStartX;

    //
// GPUIMAGE OBJECTS
//
    private GPUImageTransformFilter scaleFilter;
    private GPUImageSaturationFilter saturationFilter;
    private GPUImageExposureFilter exposureFilter;
    private GPUImageMonochromeFilter monochromeFilter;
    /**
     * Placed last in the filter group, so recorded video receives frames after the other filters
     * have run.
     */
    private GPUImageMovieWriter mMovieWriter;

    //
// SCREEN SIZE
//
    private int screenWidth;
    private int screenHeight;

    //
// SENSORS
//
    private float mLastX = 0;
    private float mLastY = 0;
    private float mLastZ = 0;
    private SensorManager mSensorManager;
    private Sensor mAccel;
    /**
     * False until the first sample, which is copied into mLast* so the first delta is zero.
     */
    private boolean mInitialized;

    //
// FLAGS & STATUSES
//
    private boolean needFocus;
    private long lastNeedFocus;
    private boolean isRecording;
    private boolean hasFlash;
    private boolean isFlashOn;
    private File recordFile;
    /**
     * Exposure as 0..100, sent to the filter as value / 20 − 2. The default 40 gives 0.0 (no
     * change), 0 gives −2 and 100 gives +3.
     */
    private float currentExposure = 40;
    /**
     * currentZoom is the total magnification (1..45). currentScale is the part done digitally by
     * scaleFilter after updateZoom has applied hardware zoom.
     */
    private float currentZoom = 1.0f;
    private float currentScale = 1.0f;
    /**
     * Recording length in whole seconds, advanced by tTask and reset in stopVideoTimer.
     */
    private long duration = 0;


    /**
     * Current tint for the colour-filter button, cycled NONE → GREEN → RED → YELLOW → NONE.
     */
    private AppManager.FilterColor filterColor = AppManager.FilterColor.NONE;

    /**
     * One Timer reused for every recording; each recording schedules a new tTask on it. onDestroy
     * cancels the Timer itself.
     */
    private Timer timerVideo;
    private TimerTask tTask;

    /**
     * Hides the focus indicator; it is posted 1000 ms after a focus result and removed when a new
     * tap starts.
     */
    private Handler focusHandler = new Handler();
    private Runnable focusRunnable = new Runnable() {
        public void run() {
            imgFocus.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Permission request codes used in onRequestPermissionsResult to decide which action to retry
     * or which explanation to show.
     */
    private static final int CAMERA_REQUEST_CODE = 100;
    private static final int MICROPHONE_REQUEST_CODE = 101;
    private static final int LOCATION_REQUEST_CODE = 102;
    private static final int INFO_LOCATION_REQUEST_CODE = 103;
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;

    private GPUImageView mGPUImageView;

    /**
     * Owns the Camera instance. getCamera() reads it through here and may return null when no
     * camera is open.
     */
    private CameraLoader cameraLoader;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;
    /**
     * Once set, checkSettingsForLocationServices and requestLocation return early, so a fix is
     * requested only until one arrives.
     */
    private Location lastKnownLocation;

    private InterstitialAd mInterstitialAd;
    /**
     * Time of the last interstitial, in System.currentTimeMillis() units.
     */
    private long lastAdShown;

    /**
     * Wires views and listeners and restores saved state. The camera and filters are not created
     * here; onResume does that each time the activity returns to the foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets are locked to landscape; phones keep the manifest or default orientation.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        initScreenSize();
        // If an ad was already shown in this process, lastAdShown is backdated by 20 s. With the
        // 60 s interval, the next interstitial can appear 40 s after launch.
        if (AppManager.getInstance().isAdShowed) {
            lastAdShown = System.currentTimeMillis() - 20000;
        }

        RateAppHelper.appLaunched(this);

        // Only the GMT formatter gets a fixed zone; the local one keeps the device default.
        gmtTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // get views
        divSun = findViewById(R.id.divSun);
        divMoon = findViewById(R.id.divMoon);
        layCompass = findViewById(R.id.layCompass);
        btnCompass = findViewById(R.id.btnCompass);
        imgCompass = findViewById(R.id.imgCompass);


        // Compass gets the views it updates: arrow, heading text, sun and moon icons and their
        // dividers. updateSunAndMoon later supplies the location.
        compass = new Compass(this);
        compass.setArrowImageView(imgCompass);
        compass.setAzimuthTextView(findViewById(R.id.txtHeading));
        compass.setSunView(findViewById(R.id.icSun));
        compass.setMoonView(findViewById(R.id.icMoon));
        compass.setSunMoonDiv(divSun, divMoon);


        btnEnableLocationServicesOrbit = findViewById(R.id.btnEnableLocationServicesOrbit);
        txtGmtDate = findViewById(R.id.txtGmtDate);
        txtLocDate = findViewById(R.id.txtLocDate);
        maskView = findViewById(R.id.maskView);

        bgPV = findViewById(R.id.bgPV);
        imgPV = findViewById(R.id.imgPV);

        layInfo = findViewById(R.id.layInfo);
        txtInfo = findViewById(R.id.txtInfo);
        txtZoom = findViewById(R.id.txtZoom);
        txtLat = findViewById(R.id.txtLat);
        txtLong = findViewById(R.id.txtLong);

        btnFocus = findViewById(R.id.btnFocus);
        txtDuration = findViewById(R.id.txtDuration);

        viewAnim = findViewById(R.id.viewAnim);

        layRoot = findViewById(R.id.layRoot);
        imgFocus = findViewById(R.id.imgFocus);
        btnFlash = findViewById(R.id.btnFlash);
        btnCapture = findViewById(R.id.btnCapture);
        btnRecord = findViewById(R.id.btnRecord);
        imgGallery = findViewById(R.id.imgGallery);

        btnSunMoon = findViewById(R.id.btnSunMoon);
        laySunMoon = findViewById(R.id.laySunMoon);
        btnTarget = findViewById(R.id.btnTarget);
        imgTarget = findViewById(R.id.imgTarget);

        layChangeCameraType = findViewById(R.id.layChangeCameraType);

        // Each mask +/- button gets three listeners. A long press starts repeating steps, a plain
        // click makes one step, and the touch listener stops repeating on release.
        View radiusPlus = findViewById(R.id.radiusPlus);
        View radiusMinus = findViewById(R.id.radiusMinus);
        View opacityPlus = findViewById(R.id.opacityPlus);
        View opacityMinus = findViewById(R.id.opacityMinus);

        // set listeners
        radiusPlus.setOnLongClickListener(onLongClickListener);
        radiusMinus.setOnLongClickListener(onLongClickListener);
        opacityPlus.setOnLongClickListener(onLongClickListener);
        opacityMinus.setOnLongClickListener(onLongClickListener);

        radiusPlus.setOnClickListener(onClickListener);
        radiusMinus.setOnClickListener(onClickListener);
        opacityPlus.setOnClickListener(onClickListener);
        opacityMinus.setOnClickListener(onClickListener);

        radiusPlus.setOnTouchListener(onTouchListener);
        radiusMinus.setOnTouchListener(onTouchListener);
        opacityPlus.setOnTouchListener(onTouchListener);
        opacityMinus.setOnTouchListener(onTouchListener);

        btnTarget.setOnClickListener(this);
        btnCompass.setOnClickListener(this);
        btnSunMoon.setOnClickListener(this);
        btnEnableLocationServicesOrbit.setOnClickListener(this);
        btnFocus.setOnClickListener(this);
        btnFlash.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        layChangeCameraType.setOnClickListener(this);
        findViewById(R.id.btnReset).setOnClickListener(this);
        // Each press advances the tint one step, applies it to monochromeFilter and sets the
        // matching icon on the button's right drawable. The default branch resets to NONE.
        findViewById(R.id.btnColorFilters).setOnClickListener(v -> {
            switch (filterColor) {
                case NONE:
                    filterColor = AppManager.FilterColor.GREEN;
                    setGreenFilter();
                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_green, 0);
                    break;
                case GREEN:
                    filterColor = AppManager.FilterColor.RED;
                    setRedFilter();
                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_red, 0);
                    break;
                case RED:
                    filterColor = AppManager.FilterColor.YELLOW;
                    setYellowFilter();
                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_yellow, 0);
                    break;
                case YELLOW:
                    filterColor = AppManager.FilterColor.NONE;
                    setStandardFilter();
                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_white, 0);
                    break;
                default:
                    filterColor = AppManager.FilterColor.NONE;
                    setStandardFilter();
                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_white, 0);
                    break;
            }
        });

        // manage features dependent on API version
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            layChangeCameraType.setVisibility(View.INVISIBLE);
        }

        // set sensor for auto focus
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // init camera loader
        cameraLoader = new CameraLoader(this);

        // set camera switch
        btnSwitchCamera = findViewById(R.id.btnSwitchCamera);
        btnSwitchCamera.setOnClickListener(this);
        // Hidden when the device reports fewer than two cameras.
        if (cameraLoader.NumberOfCameras < 2) {
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        }

        // set screen rotation
        myOrientationEventListener =
                new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
                    public void onOrientationChanged(int orientation) {
                        if (orientation == ORIENTATION_UNKNOWN) return;
                        if (orientation < 315 && orientation >= 45) {
                            if (orientation < 135)
                                screenDegree = 90;
                            else if (orientation < 225) {
                                screenDegree = 0;
                            } else {
                                screenDegree = 270;
                            }
                        } else {
                            screenDegree = 0;
                        }
                    }
                };

        // camera flash
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            btnRecord.setVisibility(View.INVISIBLE);
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        timerVideo = new Timer();
        final RollerView zoomRoller = findViewById(R.id.zoomRoller);
        // Horizontal drags zoom. Each move passes its x delta to zoomIn, and moves under 1 px are
        // dropped and return false. The roller graphic only advances while zoom is strictly
        // between 1 and 45, so it stops turning at either limit. Exceptions inside the handler are
        // swallowed.
        zoomRoller.setOnTouchListener((v, event) -> {
            try {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    zoomStartX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float deltaX = event.getX() - zoomStartX;
                    zoomStartX = event.getX();

                    if (Math.abs(deltaX) < 1) {
                        return false;
                    }
                    zoomIn(deltaX);

                    if (currentZoom > 1 && currentZoom < TOTAL_ZOOM) {
                        zoomRoller.setStep(deltaX);
                        zoomRoller.invalidate();
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // ACTION_UP is forwarded as a click so the view's click and accessibility
                    // handling still run.
                    v.performClick();
                }

            } catch (Exception e) {
            }
            return true;
        });

        final RollerView colorRoller = findViewById(R.id.colorRoller);
        colorRoller.setVertical();
        colorRoller.setBackgroundRes(R.drawable.picker_layer2_vertical);
        // Vertical drags change saturation. Dragging up (negative deltaY) raises it and dragging
        // down lowers it.
        colorRoller.setOnTouchListener((v, event) -> {
            try {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    colorStartY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float deltaY = event.getY() - colorStartY;
                    colorStartY = event.getY();

                    if (Math.abs(deltaY) < 1) {
                        return false;
                    }

                    // int compound assignment truncates the float result. Example from 50: deltaY
                    // 10 → 10/5+1 = 3 → 47; deltaY −20 → −4+1 = −3 → 53. The +1 shifts each step
                    // towards lower saturation.
                    currentSaturation -= (deltaY / 5 + 1);

                    if (currentSaturation > 100) {
                        currentSaturation = 100;
                    } else if (currentSaturation < 0) {
                        currentSaturation = 0;
                    }

                    if (saturationFilter != null) {
                        // range(…, 0, 2) is the same mapping updateExposureAndSaturation uses, so
                        // both paths agree (50 → 1.0).
                        saturationFilter.setSaturation(range(currentSaturation, 0.0f, 2.0f));
                    }

                    if (currentSaturation > 0 && currentSaturation < 100) {
                        colorRoller.setStep(deltaY);
                        colorRoller.invalidate();
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }

            } catch (Exception e) {
            }
            return true;
        });

        final RollerView lightRoller = findViewById(R.id.lightRoller);
        lightRoller.setVertical();
        lightRoller.setBackgroundRes(R.drawable.picker_layer2_vertical);
        // Vertical drags change exposure. The delta is negated before setExposure, so dragging up
        // brightens.
        lightRoller.setOnTouchListener((v, event) -> {
            try {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lightStartY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float deltaY = event.getY() - lightStartY;
                    lightStartY = event.getY();

                    if (Math.abs(deltaY) < 1) {
                        return false;
                    }

                    setExposure(-deltaY);

                    if (currentExposure > 0 && currentExposure < 100) {
                        lightRoller.setStep(deltaY);
                        lightRoller.invalidate();
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }

            } catch (Exception e) {
            }
            return true;
        });

        // Restores what saveUserDefaults stored in onPause. Zoom is only pushed to the camera
        // later, via setFilters → updateZoom.
        currentZoom = UserDefaults.getFloat(this, "currentZoom", 1.0f);
        currentScale = UserDefaults.getFloat(this, "currentScale", 1.0f);
        autoFocusEnabled = UserDefaults.getBoolean(this, "autoFocusEnabled", true);
        showTarget = UserDefaults.getBoolean(this, "showTarget", true);
        showCompass = UserDefaults.getBoolean(this, "showCompass", true);
        showSunMoon = UserDefaults.getBoolean(this, "showSunMoon", false);

        cameraLoader.restoreState(this);

        btnFocus.setSelected(autoFocusEnabled);
        btnTarget.setSelected(showTarget);
        imgTarget.setVisibility(showTarget ? View.VISIBLE : View.INVISIBLE);
        btnCompass.setSelected(showCompass);
        // The compass is hidden in two ways, arrow alpha and group visibility, and both must
        // change together, as in onClick.
        imgCompass.setAlpha(showCompass ? 1f : 0f);
        layCompass.setVisibility(showCompass ? View.VISIBLE : View.INVISIBLE);
        btnSunMoon.setSelected(showSunMoon);
        laySunMoon.setVisibility(showSunMoon ? View.VISIBLE : View.INVISIBLE);
        divSun.setAlpha(showSunMoon ? 1 : 0);
        divMoon.setAlpha(showSunMoon ? 1 : 0);

        // A long press opens an informational dialog whose title and message are produced by
        // hexToString from the hex literals below.
        findViewById(R.id.btnTurnOn)
                .setOnLongClickListener(v -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(hexToString("436f7079726967687473"));
                    builder.setMessage(hexToString("546869732070726f64756374206372656174656420616e6420636f70797269676874656420627920224461726b204375626522"));
                    builder.setPositiveButton("OK", null);
                    builder.show();
                    return true;
                });

        // Either way of removing ads (rewarded video or purchase flag) hides the button.
        if (AppManager.getInstance().isAdsRemovedWithRewardedVideo() || AppManager.getInstance().isAdsRemoved) {
            findViewById(R.id.btnRemoveAds).setVisibility(View.INVISIBLE);
        }

        // Adds RemoveAdsFragment into adRemovalContainer on the back stack, so Back closes it. Its
        // callback hides this button once AppManager reports ads removed. Nothing happens if
        // NVApplication reports no visible activity.
        findViewById(R.id.btnRemoveAds)
                .setOnClickListener(b -> {

                    if (!NVApplication.isAnyActivityVisible()) {
                        return;
                    }

                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.adRemovalContainer,
                                    RemoveAdsFragment.getInstance(() -> {
                                        if (AppManager.getInstance().isAdsRemovedWithRewardedVideo() || AppManager.getInstance().isAdsRemoved) {
                                            b.setVisibility(View.INVISIBLE);
                                        }
                                    })
                            )
                            .addToBackStack("")
                            .commit();
                });

        initAdMob();

        // The SHOW_AD broadcast triggers showInterstitial. onDestroy unregisters this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(showAdReceiver, new IntentFilter(NVApplication.SHOW_AD));

    }

    /**
     * isOpacitySelected picks which mask property changes; the listeners set it just before
     * calling.
     */
    private void increment() {
        if (isOpacitySelected) {
            maskView.increaseOpacity();
        } else {
            maskView.increaseRadius();
        }
    }

    private void decrement() {
        if (isOpacitySelected) {
            maskView.decreaseOpacity();
        } else {
            maskView.decreaseRadius();
        }
    }

    /**
     * Adds deltaY/5 + 1 and clamps to 0..100. Example: 40 with deltaY 10 → 43, and the filter gets
     * 43/20 − 2 = 0.15. The null check covers drags before setFilters has run.
     */
    private void setExposure(float deltaY) {
        currentExposure += (deltaY / 5 + 1);

        if (currentExposure > 100) {
            currentExposure = 100;
        } else if (currentExposure < 0) {
            currentExposure = 0;
        }

        if (exposureFilter != null) {
            exposureFilter.setExposure(currentExposure / 20 - 2);
        }
    }

    /**
     * Delay between repeated steps while a mask button is held: 25 ms, about 40 steps per second.
     */
    private static final long REP_DELAY = 25;

    // repeats increment/decrement while a +/- button is held down
    private class RptUpdater implements Runnable {
        @Override
        public void run() {
            if (mAutoIncrement) {
                increment();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
            } else if (mAutoDecrement) {
                decrement();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
            }
        }
    }

    private boolean mAutoIncrement;
    private boolean mAutoDecrement;
    private Handler repeatUpdateHandler = new Handler();
    private boolean isOpacitySelected;

    /**
     * Minus buttons set decrement mode and any other id sets increment mode. The opacity buttons
     * target opacity; the rest target radius. The first repeat step is posted immediately.
     */
    private View.OnLongClickListener onLongClickListener = v -> {

        if (v.getId() == R.id.radiusMinus || v.getId() == R.id.opacityMinus) {
            mAutoIncrement = false;
            mAutoDecrement = true;
        } else {
            mAutoIncrement = true;
            mAutoDecrement = false;
        }

        isOpacitySelected = v.getId() == R.id.opacityMinus || v.getId() == R.id.opacityPlus;

        repeatUpdateHandler.post(new RptUpdater());

        return false;

    };

    /**
     * One step for a tap. isOpacitySelected is set per button for the step and then reset to
     * false.
     */
    private View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.radiusMinus:
                isOpacitySelected = false;
                decrement();
                break;
            case R.id.radiusPlus:
                isOpacitySelected = false;
                increment();
                break;
            case R.id.opacityMinus:
                isOpacitySelected = true;
                decrement();
                break;
            case R.id.opacityPlus:
                isOpacitySelected = true;
                increment();
                break;
            default:
                break;
        }

        isOpacitySelected = false;
    };

    /**
     * On release or cancel during a repeat, clearing both flags ends the RptUpdater loop, and
     * performClick is invoked. Returning false leaves normal touch handling to the view.
     */
    private View.OnTouchListener onTouchListener = (view, event) -> {

        Log.e("Rub", "Action:\t" + event.getAction());

        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && (mAutoIncrement || mAutoDecrement)) {
            mAutoIncrement = false;
            mAutoDecrement = false;
            view.performClick();
        }

        return false;
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timerVideo.cancel();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the interstitial and starts the first load. Closing an ad loads the next one, and a
     * failed load retries after 10 000 ms.
     */
    private void initAdMob() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAds();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAds();
                    }
                }, 10000);
            }
        });
        loadAds();
    }

    /**
     * Shows an ad only if all of these hold: ads are not removed, nothing is recording, an
     * activity is visible, an ad is loaded, and more than AdInterval has passed. Example: a call
     * 45 s after the last ad is skipped.
     */
    private void showInterstitial() {

        if (AppManager.getInstance().isAdsRemovedWithRewardedVideo() || AppManager.getInstance().isAdsRemoved) {
            return;
        }

        if (isRecording) {
            return;
        }

        if (NVApplication.isAnyActivityVisible()) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                if (System.currentTimeMillis() - lastAdShown > AdInterval) {
                    lastAdShown = System.currentTimeMillis();
                    mInterstitialAd.show();
                }
            }
        }
    }

    /**
     * Requests an ad only when none is loading or loaded, so repeated calls from onAdClosed or
     * retries don't stack requests.
     */
    private void loadAds() {
        if (mInterstitialAd == null) return;

        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();

            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Created in startDateTimer from onResume. stopDateTimer in onPause uses it, so it depends on
     * onResume having run first.
     */
    private Handler handler;

    private void startDateTimer() {
        handler = new Handler();
        handler.post(timerRunnable);
    }

    private void stopDateTimer() {
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * Updates the local and GMT clock labels, then reposts itself every 1000 ms until
     * stopDateTimer removes it.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            final Date date = Calendar.getInstance().getTime();
            txtLocDate.setText(String.format("LOC TIME %s", localTimeFormat.format(date)));
            txtGmtDate.setText(String.format("GMT TIME %s", gmtTimeFormat.format(date)));
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Writes the same keys onCreate reads back, plus the camera loader's own state; called from
     * onPause.
     */
    private void saveUserDefaults() {
        UserDefaults.putFloat(this, "currentZoom", currentZoom);
        UserDefaults.putFloat(this, "currentScale", currentScale);
        UserDefaults.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        UserDefaults.putBoolean(this, "showTarget", showTarget);
        UserDefaults.putBoolean(this, "showSunMoon", showSunMoon);
        UserDefaults.putBoolean(this, "showCompass", showCompass);
        cameraLoader.saveState(this);
    }

    /**
     * Reads the string two characters at a time, parses each pair as a base-16 number and appends
     * it as one char; for example, "41" becomes char 65. With an odd length the last digit is
     * skipped, because the loop stops at length − 1. A non-hex pair throws NumberFormatException.
     */
    public String hexToString(String hexString) {

        StringBuilder output = new StringBuilder();
        for (int i = 0; i < hexString.length() - 1; i += 2) {
            //grab the hex in pairs
            String hex = hexString.substring(i, i + 2);
            //convert hex to decimal
            int decimal = Integer.parseInt(hex, 16);
            //convert the decimal to character
            output.append((char) decimal);
        }
        return output.toString();
    }

    /**
     * Pushes the stored exposure and saturation into both filters. It has no null checks, so
     * setFilters must already have created them.
     */
    private void updateExposureAndSaturation() {
        exposureFilter.setExposure(currentExposure / 20 - 2);
        saturationFilter.setSaturation(range(currentSaturation, 0.0f, 2.0f));
    }

    /**
     * The SeekBar callbacks required by the interface have empty bodies.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Builds a new preview view for each resume and inserts it at index 0 so every overlay draws
     * above it, sized screenWidth × 16:9 height. With autofocus off, touching down focuses where
     * the finger lands. The handler returns false so the touch is not consumed.
     */
    void initGpuImageView() {
        mGPUImageView = new GPUImageView(this);
        layRoot.addView(mGPUImageView, 0, new ConstraintLayout.LayoutParams(screenWidth, screenHeight));
        cameraLoader.setGpuImageView(mGPUImageView);

        mGPUImageView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                if (!autoFocusEnabled) {
                    float pointX = event.getRawX();
                    float pointY = event.getRawY();
                    float x = event.getX();
                    float y = event.getY();
                    float touchMajor = event.getTouchMajor();
                    float touchMinor = event.getTouchMinor();

                    // The rect is the finger's contact area centred on the touch in view
                    // coordinates. Raw screen coordinates are kept separately to place the
                    // indicator.
                    Rect touchRect = new Rect(
                            (int) (x - touchMajor / 2),
                            (int) (y - touchMinor / 2),
                            (int) (x + touchMajor / 2),
                            (int) (y + touchMinor / 2));

                    touchFocus(touchRect, new Point((int) pointX, (int) pointY));
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            return false;
        });
    }

    /**
     * Rebuilds the chain in a fixed order: transform (zoom), monochrome tint, saturation,
     * exposure, then the movie writer. The new filter objects replace the fields. The stored zoom,
     * exposure and saturation are then applied to them.
     */
    private void setFilters() {

        List<GPUImageFilter> filters = new LinkedList<>();
        scaleFilter = new GPUImageTransformFilter();

        filters.add(scaleFilter);
        filters.add(monochromeFilter = new GPUImageMonochromeFilter());
        filters.add(saturationFilter = new GPUImageSaturationFilter(1.0f));
        filters.add(exposureFilter = new GPUImageExposureFilter(0.0f));
        filters.add(mMovieWriter = new GPUImageMovieWriter());

        mGPUImageView.setFilter(new GPUImageFilterGroup(filters));

        updateZoom();
        updateExposureAndSaturation();
    }

    /**
     * Intensity 0 turns the tint off without changing its colour.
     */
    private void setStandardFilter() {
        if (monochromeFilter != null) {
            monochromeFilter.setIntensity(0);
        }
    }

    /**
     * The colour is RGBA; full intensity tints the image with it.
     */
    private void setRedFilter() {
        if (monochromeFilter != null) {
            monochromeFilter.setIntensity(1f);
            monochromeFilter.setColor(new float[]{1.0f, 0.0f, 0.0f, 1.0f});
        }
    }

    private void setGreenFilter() {
        if (monochromeFilter != null) {
            monochromeFilter.setIntensity(1f);
            monochromeFilter.setColor(new float[]{0.0f, 1.0f, 0.0f, 1.0f});
        }
    }

    private void setYellowFilter() {
        if (monochromeFilter != null) {
            monochromeFilter.setIntensity(1f);
            monochromeFilter.setColor(new float[]{1.0f, 0.8235294117647058f, 0.0f, 1.0f});
        }
    }

    /**
     * Stops work in an order that keeps the camera usable until its release: clocks and compass
     * first, then flash off and sensor and timer stopped. Recording is finished before
     * releaseCamera. The preview view is paused and removed because onResume builds a new one.
     * Settings are saved last.
     */
    @Override
    protected void onPause() {
        super.onPause();

        stopDateTimer();
        compass.stop();

        turnOffFlash();
        mSensorManager.unregisterListener(this);
        stopTimer();
        stopRecording();

        cameraLoader.releaseCamera();

        if (mGPUImageView != null) {
            mGPUImageView.onPause();
            layRoot.removeView(mGPUImageView);
        }

        myOrientationEventListener.disable();
        // onResume asks for a fix again while none is known.
        if (locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }

        saveUserDefaults();
    }

    /**
     * Any axis changing by more than 0.5 m/s² since the last sample marks the camera as needing
     * focus, if autofocus is enabled. Example: x going from 0.1 to 0.7 gives delta 0.6 and
     * triggers needFocus.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        }
        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);

        if (autoFocusEnabled && (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5)) {
            needFocus();
        }

        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    private Timer timer;

    /**
     * Runs every 500 ms on the UI thread. Focus fires only when requested and more than 1000 ms
     * after the last request, so the device must be still for about a second. Example: motion at t
     * = 0; the 0.5 s and 1.0 s ticks skip, and the 1.5 s tick focuses. The null check keeps one
     * timer at a time.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        Date date = new Date();
                        long currentTime = date.getTime();
                        if (needFocus && currentTime - lastNeedFocus > 1000) {
                            autoFocus();
                        }
                    });
                }
            }, 0, 500);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Each call restarts the one-second quiet period checked in startTimer.
     */
    private void needFocus() {
        needFocus = true;
        Date date = new Date();
        lastNeedFocus = date.getTime();
    }

    /**
     * Only runs when the camera is in auto or macro focus mode, and clears needFocus only then.
     * The callback swaps the indicator to success or failure and hides it after 1000 ms. Camera
     * errors are ignored.
     */
    private void autoFocus() {
        if (getCamera() != null) {
            try {
                String focusMode = getCamera().getParameters().getFocusMode();
                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    getCamera().autoFocus((success, camera) -> {
                        imgFocus.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                        focusHandler.postDelayed(focusRunnable, 1000);
                    });
                    needFocus = false;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Converts the touch rect to the camera's −1000..1000 focus-area space, sets one area with
     * weight 1000 and switches to auto focus mode. It then moves the indicator under the finger.
     * Devices reporting zero focus areas are skipped. Any error shows the failed icon. needFocus()
     * then lets the timer run autofocus about a second later.
     */
    private void touchFocus(Rect touchRect, Point point) {
        if (getCamera() != null) {
            try {
                focusHandler.removeCallbacks(focusRunnable);
                imgFocus.setImageResource(R.drawable.focus);

                Camera.Parameters params = getCamera().getParameters();
                if (params.getMaxNumFocusAreas() != 0) {
                    // map view coordinates to the camera focus area range (-1000..1000)
                    Rect focusRect = new Rect();
                    // Integer arithmetic. Example with width 1080: left 540 → 540×2000/1080 − 1000
                    // = 0 (centre), and left 0 → −1000.
                    focusRect.set(touchRect.left * 2000 / mGPUImageView.getWidth() - 1000,
                            touchRect.top * 2000 / mGPUImageView.getHeight() - 1000,
                            touchRect.right * 2000 / mGPUImageView.getWidth() - 1000,
                            touchRect.bottom * 2000 / mGPUImageView.getHeight() - 1000);

                    ArrayList<Camera.Area> focusAreas = new ArrayList<>();
                    focusAreas.add(new Camera.Area(focusRect, 1000));

                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    params.setFocusAreas(focusAreas);
                    getCamera().setParameters(params);

                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imgFocus.getLayoutParams();
                    // Margins centre the indicator on the raw touch point.
                    layoutParams.setMargins(point.x - imgFocus.getWidth() / 2, point.y - imgFocus.getHeight() / 2, 0, 0);
                    imgFocus.setVisibility(View.VISIBLE);
                    imgFocus.setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                imgFocus.setImageResource(R.drawable.focus_failed);
                focusHandler.postDelayed(focusRunnable, 1000);
            }
            needFocus();
        }
    }

    /**
     * Starts the clock and compass, then sends the user to PermissionsActivity and finishes if
     * camera permission is denied. The preview view must exist before the camera opens. Filters
     * are set only after a successful open, because updateZoom reads camera parameters. If opening
     * fails, a toast is shown and everything after it is skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();

        startDateTimer();
        compass.start();

        imgFocus.setVisibility(View.INVISIBLE);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            startActivity(new Intent(this, PermissionsActivity.class));
            finish();
            return;
        }

        try {
            initGpuImageView();
            cameraLoader.openCamera();
        } catch (Exception e) {
            Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
            return;
        }

        setFilters();
        updateExposureAndSaturation();

        if (myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }

        startTimer();
        mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_UI);

        // Refreshes the gallery thumbnail without the capture flash.
        displayImage(false);
        FileManager.getInstance().initPhotosPaths();

        // Passing false checks location settings silently; a failure only shows the enable button.
        checkSettingsForLocationServices(false);
    }

    /**
     * Loads the newest media URI from FileManager into the gallery thumbnail. With animate set,
     * viewAnim fades to full opacity over 200 ms and is reset to 0 when the animation ends, giving
     * a flash effect.
     */
    private void displayImage(boolean animate) {
        String uri = FileManager.getInstance().getNewPhotoUri();
        if (uri != null) {
            ImageLoader.getInstance().displayImage(uri, imgGallery);
        }

        if (animate) {
            viewAnim.animate()
                    .alpha(1)
                    .setDuration(200)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            viewAnim.setAlpha(0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFlash:
                if (!hasFlash) {
                    Toast.makeText(NVApplication.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isFlashOn) {
                    turnOffFlash();
                } else {
                    turnOnFlash();
                }
                break;

            // Restores defaults: zoom 1, saturation 50 (filter 1.0) and exposure 40 (filter 0.0),
            // then reapplies them.
            case R.id.btnReset:
                currentZoom = 1.0f;
                currentScale = 1.0f;
                currentSaturation = 50;
                currentExposure = 40;
                updateExposureAndSaturation();
                updateZoom();
                break;

            // The loader is switched to photo mode before capture; btnRecord switches it to video
            // mode before recording.
            case R.id.btnCapture:
                cameraLoader.changeToPhoto();
                capture();
                break;

            case R.id.btnRecord:
                cameraLoader.changeToVideo();
                toggleRecording();
                break;

            // Always opens the gallery. If any files exist, it also opens PhotoViewActivity at
            // position 0 on top of it.
            case R.id.imgGallery:
                startActivity(new Intent(this, GalleryActivity.class));
                if (FileManager.getInstance().getFilesCount() > 0) {
                    Intent i = new Intent(this, PhotoViewActivity.class);
                    i.putExtra("pos", 0);
                    startActivity(i);
                }
                break;

            case R.id.btnFocus:
                autoFocusEnabled = !autoFocusEnabled;
                btnFocus.setSelected(autoFocusEnabled);
                break;

            case R.id.btnTarget:
                showTarget = !showTarget;
                btnTarget.setSelected(showTarget);
                imgTarget.setVisibility(showTarget ? View.VISIBLE : View.INVISIBLE);
                break;

            case R.id.btnCompass:
                showCompass = !showCompass;
                btnCompass.setSelected(showCompass);
                imgCompass.setAlpha(showCompass ? 1f : 0f);
                layCompass.setVisibility(showCompass ? View.VISIBLE : View.INVISIBLE);
                break;


            // Flash is turned off before switching, because it belongs to the outgoing camera.
            // Zoom and filters are then reapplied for the new camera.
            case R.id.btnSwitchCamera:
                if (getCamera() != null) {

                    if (isFlashOn)
                        turnOffFlash();

                    cameraLoader.switchCamera();

                    updateZoom();
                    updateExposureAndSaturation();
                }
                break;

            case R.id.btnSunMoon:

                onSunMoonButtonClicked();
                break;

            // The selected state means video mode. The indicator slides to the right end of its
            // track and the record button replaces the capture button; deselecting reverses both.
            case R.id.layChangeCameraType:
                layChangeCameraType.setSelected(!layChangeCameraType.isSelected());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Toast.makeText(getApplicationContext(), "Video mode is not supported by your device.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (layChangeCameraType.isSelected()) {

                    cameraLoader.changeToVideo();

                    imgPV.animate()
                            .x(bgPV.getWidth() - imgPV.getWidth())
                            .setDuration(300)
                            .start();

                    btnCapture.setVisibility(View.INVISIBLE);
                    btnRecord.setVisibility(View.VISIBLE);

                } else {

                    cameraLoader.changeToPhoto();

                    btnCapture.setVisibility(View.VISIBLE);
                    btnRecord.setVisibility(View.INVISIBLE);

                    imgPV.animate()
                            .x(0)
                            .setDuration(300)
                            .start();
                }
                break;

            case R.id.btnEnableLocationServicesOrbit:
                checkSettingsForLocationServices(true);
                break;
        }
    }

    /**
     * Sets torch mode. isFlashOn changes only after setParameters succeeds, so a failure leaves
     * the state and button untouched.
     */
    private void turnOnFlash() {
        if (!isFlashOn) {
            try {
                Camera.Parameters p = getCamera().getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(p);
                isFlashOn = true;

                // changing button/switch image
                toggleButtonImage();
            } catch (Exception ignored) {
            }
        }
    }

    private void turnOffFlash() {
        if (isFlashOn) {
            try {
                Camera.Parameters p = getCamera().getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(p);
                isFlashOn = false;

                // changing button/switch image
                toggleButtonImage();
            } catch (Exception ignored) {
            }
        }
    }

    private void toggleButtonImage() {
        btnFlash.setSelected(isFlashOn);
    }

    /**
     * Shows the duration label and replaces any earlier task. After a 1 s delay the timer thread
     * adds a second each tick and the UI shows h:mm:ss. Example: duration 3725 → hours 1, minutes
     * 2, seconds 5 → "01:02:05".
     */
    void startVideoTimer() {
        txtDuration.setVisibility(View.VISIBLE);

        if (tTask != null) {
            tTask.cancel();
        }

        tTask = new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.duration++;
                // update TextView here!
                runOnUiThread(() -> {
                    long hours = duration / 3600;
                    long minutes = (duration - hours * 3600) / 60;
                    long seconds = duration - (hours * 3600 + minutes * 60);

                    String minutesS = minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                    String secondsS = seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
                    txtDuration.setText(String.format(Locale.US, "0%d:%s:%s", hours, minutesS, secondsS));
                });

            }
        };

        timerVideo.schedule(tTask, 1000, 1000);
    }

    /**
     * Does nothing if no timer task is running; otherwise it resets the count and label and hides
     * it.
     */
    void stopVideoTimer() {
        if (tTask == null) {
            return;
        }

        duration = 0;
        txtDuration.setText("00:00:00");
        tTask.cancel();
        tTask = null;
        txtDuration.setVisibility(View.INVISIBLE);
    }

    /**
     * Drag distance scales by 1/100, so a 50 px drag adds 0.5×. The result is clamped to 1..45.
     * currentScale is set to the full zoom so that it stays all-digital if updateZoom cannot use
     * hardware zoom.
     */
    public void zoomIn(float dX) {
        currentZoom += dX / 100;
        if (currentZoom > TOTAL_ZOOM) {
            currentZoom = TOTAL_ZOOM;
        } else if (currentZoom < 1) {
            currentZoom = 1;
        }
        currentScale = currentZoom;
        updateZoom();
    }

    /**
     * Picks the hardware zoom step for currentZoom. Below the top step the digital scale is 1. At
     * the top step the digital scale supplies the rest; for example, ratios up to 400 and zoom 8 →
     * scale 8/4 = 2. Camera errors or a missing camera leave currentScale as set. The scale then
     * goes into scaleFilter's matrix, which must already exist.
     */
    private void updateZoom() {

        try {
            Camera.Parameters params = getCamera().getParameters();
            if (params.isZoomSupported()) {
                List<Integer> ratios = params.getZoomRatios();

                // An empty ratio list is treated as a single 1× step.
                if (ratios == null || ratios.isEmpty()) {
                    ratios = new ArrayList<>();
                    ratios.add(100);
                }

                int index = getCurrentZoomIndex(ratios);

                // Parameters are written only when the index changes, to avoid needless
                // setParameters calls during drags.
                if (params.getZoom() != index) {
                    params.setZoom(index);
                    getCamera().setParameters(params);
                }

                if (index < ratios.size() - 1) {
                    currentScale = 1.0f;
                } else {
                    float m = ratios.get(index) / 100f;
                    currentScale = currentZoom / m;
                }
            }
        } catch (Exception e) {
        }

        float[] mat = new float[16];
        Matrix.setIdentityM(mat, 0);
        Matrix.scaleM(mat, 0, currentScale, currentScale, currentScale);
        scaleFilter.setTransform3D(mat);

        txtZoom.setText(String.format(Locale.US, "%.2f X ZOOM", currentZoom));
    }

    /**
     * Returns the first i where ratio[i]/100 ≤ zoom ≤ ratio[i+1]/100, or the last index if none
     * match. Example with [100, 150, 200]: zoom 1.7 → 1, exactly 1.5 → 0, 3.0 → 2.
     */
    private int getCurrentZoomIndex(List<Integer> ratios) {

        for (int i = 0; i < ratios.size() - 1; i++) {
            double ratio1 = (double) ratios.get(i) / 100;
            double ratio2 = (double) ratios.get(i + 1) / 100;

            if (ratio1 <= currentZoom && currentZoom <= ratio2) {
                return i;
            }
        }

        return ratios.size() - 1;
    }

    private Camera getCamera() {
        return cameraLoader.getCamera();
    }

    /**
     * Returns early, in order, if permissions are missing (which triggers a request whose result
     * retries), if already recording, or if no camera is open. Recording uses the 16:9 size and
     * the current screenDegree. Gallery and camera switching are disabled until stopRecording.
     */
    private void startRecording() {

        if (!checkPermissionsForRecord()) {
            return;
        }

        if (isRecording) {
            return;
        }

        if (getCamera() == null) {
            return;
        }

        btnRecord.setSelected(true);
        // The file path is built here; the movie writer creates the file.
        recordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);
        if (recordFile == null) {
            Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
            return;
        }
        isRecording = true;
        mMovieWriter.startRecording(recordFile.getAbsolutePath(), screenWidth, screenHeight, screenDegree);
        imgGallery.setEnabled(false);
        btnSwitchCamera.setEnabled(false);
        startVideoTimer();
    }

    /**
     * Finishes the writer and registers the file with FileManager. The thumbnail is shown with the
     * flash at once and reloaded after 1 s. The UI is then re-enabled and the video is added to
     * the media store.
     */
    private void stopRecording() {

        if (!isRecording) {
            return;
        }
        btnRecord.setSelected(false);
        isRecording = false;
        mMovieWriter.stopRecording();

        FileManager.getInstance().addVideo(recordFile);
        new Handler().postDelayed(() -> displayImage(false), 1000);
        displayImage(true);

        stopVideoTimer();
        imgGallery.setEnabled(true);
        btnSwitchCamera.setEnabled(true);

        addVideoToGallery(recordFile);
    }

    /**
     * Inserts a MediaStore video row pointing at the file path. If the insert throws, it falls
     * back to asking the media scanner to index the file.
     */
    private void addVideoToGallery(File recordFile) {

        boolean wasAdded = true;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
            values.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Video.Media.BUCKET_ID, recordFile.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, recordFile.getName().toLowerCase(Locale.US));
            values.put("_data", recordFile.getAbsolutePath());
            ContentResolver cr = getContentResolver();
            cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            wasAdded = false;
        }

        if (!wasAdded) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{recordFile.getAbsolutePath()}, null, null);
            } catch (Exception ignored) {
            }
        }
    }

    private void toggleRecording() {
        if (isRecording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * Storage permission and an open camera are required. While recording it shoots at once. In
     * continuous-picture mode it shoots without focusing; otherwise it runs one autofocus and
     * shoots whether or not focus succeeded. A parameter error also shoots directly.
     */
    private void capture() {

        if (!checkPermissionsForCapture()) {
            return;
        }

        if (getCamera() == null) {
            return;
        }

        if (isRecording) {
            takePicture();
            return;
        }

        try {
            String focusMode = getCamera().getParameters().getFocusMode();
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                takePicture();
            } else {
                getCamera().autoFocus((success, arg1) -> takePicture());
            }
        } catch (Exception ignored) {
            takePicture();
        }
    }

    /**
     * The file name is the second-resolution timestamp, so two shots in the same second get the
     * same name. The callback registers the file, plays the flash and adds the image to the media
     * store.
     */
    private void takePicture() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String now = sdf.format(new Date());
        String fileName = now + ".jpg";

        mGPUImageView.saveToPictures(getString(R.string.folder_name), fileName, screenDegree, file -> {
            FileManager.getInstance().addPhoto(file);
            displayImage(true);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
            values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
            values.put("_data", file.getAbsolutePath());

            addToGallery(file, values);
        });
    }

    /**
     * Same fallback as addVideoToGallery: a failed MediaStore insert leads to a media scan of the
     * file path.
     */
    private void addToGallery(File file, ContentValues values) {

        boolean wasAdded = true;
        try {
            ContentResolver cr = getContentResolver();
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            wasAdded = false;
        }

        if (!wasAdded) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds a timestamped path under the public Pictures directory in the app's folder. Returns
     * null if the folder can't be created or the type is neither image nor video.
     */
    private File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.folder_name));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }


    // get device screen size
    public void initScreenSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        screenWidth = displaymetrics.widthPixels;
        screenHeight = (displaymetrics.widthPixels * 16) / 9;
    }

    /**
     * Only storage permission is checked here, since onResume already requires camera permission.
     * The request uses CAMERA_REQUEST_CODE, whose result handler retries capture().
     */
    private boolean checkPermissionsForCapture() {
        int result1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (result1 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_REQUEST_CODE);
            return false;
        }
    }

    /**
     * Video needs both storage and microphone. Both are requested together, and the result handler
     * retries toggleRecording.
     */
    private boolean checkPermissionsForRecord() {
        int result1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        if (result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, MICROPHONE_REQUEST_CODE);
            return false;
        }
    }


    /**
     * An empty result, as when the request is interrupted, shows the matching explanation in
     * layInfo. Otherwise all permissions must be granted. Capture and record are retried after
     * 1000 ms if a preview view exists. The location codes rerun the action that asked, and any
     * denial shows the explanation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length == 0) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    txtInfo.setText(getString(R.string.capture_permission));
                    layInfo.setVisibility(View.VISIBLE);
                    break;
                case MICROPHONE_REQUEST_CODE:
                    txtInfo.setText(getString(R.string.record_permission));
                    layInfo.setVisibility(View.VISIBLE);
                    break;
                case LOCATION_REQUEST_CODE:
                case INFO_LOCATION_REQUEST_CODE:
                    txtInfo.setText(getString(R.string.location_permission));
                    layInfo.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            boolean isGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }

            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    if (isGranted) {
                        new Handler().postDelayed(() -> {
                            if (mGPUImageView != null) {
                                capture();
                            }
                        }, 1000);
                    } else {
                        txtInfo.setText(getString(R.string.capture_permission));
                        layInfo.setVisibility(View.VISIBLE);
                    }
                    break;
                case MICROPHONE_REQUEST_CODE:
                    if (isGranted) {
                        new Handler().postDelayed(() -> {
                            if (mGPUImageView != null) {
                                toggleRecording();
                            }
                        }, 1000);
                    } else {
                        txtInfo.setText(getString(R.string.record_permission));
                        layInfo.setVisibility(View.VISIBLE);
                    }
                    break;
                case LOCATION_REQUEST_CODE:
                    if (isGranted) {
                        onSunMoonButtonClicked();
                    } else {
                        txtInfo.setText(getString(R.string.location_permission));
                        layInfo.setVisibility(View.VISIBLE);
                    }
                    break;
                case INFO_LOCATION_REQUEST_CODE:
                    if (isGranted) {
                        infoButtonClicked();
                    } else {
                        txtInfo.setText(getString(R.string.location_permission));
                        layInfo.setVisibility(View.VISIBLE);
                    }
                    break;

            }
        }

    }

    /**
     * Hides the explanation panel and opens this app's system settings page so the user can grant
     * permissions.
     */
    public void btnTurnOn_Click(View v) {
        layInfo.setVisibility(View.INVISIBLE);

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Back first closes the explanation panel if it is showing.
     */
    @Override
    public void onBackPressed() {
        if (layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Requests both location permissions if either is denied. Otherwise it checks location
     * settings with the resolution dialog allowed.
     */
    private void infoButtonClicked() {

        String[] permissions = {permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION};

        if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED
        ) {

            ActivityCompat.requestPermissions(this, permissions, INFO_LOCATION_REQUEST_CODE);

        } else {

            checkSettingsForLocationServices(true);
        }
    }

    /**
     * Without permission it only requests it. The grant result calls this method again, which then
     * performs the toggle. Turning the overlay on also starts the location flow.
     */
    private void onSunMoonButtonClicked() {

        String[] permissions = {permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION};

        if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED
        ) {

            ActivityCompat.requestPermissions(this, permissions, LOCATION_REQUEST_CODE);

        } else {

            showSunMoon = !showSunMoon;
            btnSunMoon.setSelected(showSunMoon);
            laySunMoon.setVisibility(showSunMoon ? View.VISIBLE : View.INVISIBLE);
            divSun.setAlpha(showSunMoon ? 1 : 0);
            divMoon.setAlpha(showSunMoon ? 1 : 0);

            if (showSunMoon) {
                checkSettingsForLocationServices(true);
            }
        }
    }

    /**
     * Returns early once a fix exists, hiding the button. Otherwise it checks device settings
     * against a high-accuracy 10 s/5 s request. On success it starts requestLocation. On failure
     * the silent mode only shows the enable button, while the interactive mode launches the system
     * dialog when the error is resolvable; its answer arrives in onActivityResult.
     */
    private void checkSettingsForLocationServices(boolean shouldOpenResolutionDialog) {

        if (lastKnownLocation != null) {
            btnEnableLocationServicesOrbit.setVisibility(View.INVISIBLE);
            return;
        }

        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, response -> {
            btnEnableLocationServicesOrbit.setText(getString(R.string.waiting_location));
            requestLocation();
        });

        task.addOnFailureListener(this, e -> {
            if (!shouldOpenResolutionDialog) {
                btnEnableLocationServicesOrbit.setText(getString(R.string.location_service_enable));
                btnEnableLocationServicesOrbit.setVisibility(View.VISIBLE);
                return;
            }
            if (e instanceof ResolvableApiException) {
                try {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    resolvable.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException sendEx) {
                    // Ignore the error.
                }
            }
        });
    }

    /**
     * The user's answer to the settings dialog: acceptance starts a location request; cancellation
     * shows the enable button unless a fix already arrived.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {             //Success Location Service Enabled
                btnEnableLocationServicesOrbit.setText(getString(R.string.waiting_location));
                requestLocation();
            } else if (resultCode == Activity.RESULT_CANCELED) {    //Denied
                if (lastKnownLocation != null) {
                    return;
                }
                btnEnableLocationServicesOrbit.setText(getString(R.string.location_service_enable));
                btnEnableLocationServicesOrbit.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Needs both location permissions and no existing fix. It uses the cached last location when
     * there is one. Otherwise it subscribes to high-accuracy updates on this thread's looper,
     * keeps the first non-null result and unsubscribes. The callback is stored so onPause can
     * remove it.
     */
    private void requestLocation() {
        if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED
        ) {
            return;
        }

        if (lastKnownLocation != null) {
            return;
        }

        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location == null) {
                        LocationRequest locationRequest = new LocationRequest();
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        locationRequest.setInterval(1000);
                        locationRequest.setFastestInterval(5000);
                        // The assignment keeps the callback reachable from onPause, which removes
                        // it if no fix has arrived yet.
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback = new LocationCallback() {
                            @Override
                            public void onLocationResult(LocationResult locationResult) {
                                if (locationResult == null) {
                                    return;
                                }

                                for (Location location : locationResult.getLocations()) {
                                    if (location == null) {
                                        continue;
                                    }

                                    lastKnownLocation = location;
                                    LocationServices.getFusedLocationProviderClient(MainActivity.this).removeLocationUpdates(this);
                                    updateSunAndMoon();
                                    updateInfoLayout();
                                    break;
                                }

                            }
                        }, Looper.myLooper());

                    } else {
                        lastKnownLocation = location;
                        updateSunAndMoon();
                        updateInfoLayout();
                    }
                })
                .addOnFailureListener(Throwable::printStackTrace);
    }

    /**
     * Takes the current UTC date and time and the fix converted from degrees to radians (× π/180)
     * and runs the sun and moon calculation. Errors are reported to Crashlytics.
     */
    private void updateInfoLayout() {

        if (lastKnownLocation == null) {
            return;
        }

        DateTime dateTime = DateTime.now(DateTimeZone.UTC);
        int year = dateTime.getYear();
        int month = dateTime.getMonthOfYear();
        int day = dateTime.getDayOfMonth();
        int hour = dateTime.getHourOfDay();
        int minute = dateTime.getMinuteOfHour();
        int sec = dateTime.getSecondOfMinute();

        double lon = 0.017453292519943295 * lastKnownLocation.getLongitude();
        double lat = 0.017453292519943295 * lastKnownLocation.getLatitude();

        try {
            SunMoonCalculator smc = new SunMoonCalculator(year, month, day, hour, minute, sec, lon, lat);
            smc.calcSunAndMoon();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private Compass compass;

    /**
     * Shows latitude and longitude in degrees-minutes-seconds, hides the enable-location button
     * and gives the fix to the compass. Without a fix, only the coordinate labels are hidden.
     */
    private void updateSunAndMoon() {

        if (lastKnownLocation == null) {
            txtLat.setVisibility(View.INVISIBLE);
            txtLong.setVisibility(View.INVISIBLE);
            return;
        }

        txtLat.setVisibility(View.VISIBLE);
        txtLong.setVisibility(View.VISIBLE);

        SpannableString lat = new SpannableString("LAT " + UnitConverter.convertLatitudeToDMS(lastKnownLocation.getLatitude()));
        SpannableString lng = new SpannableString("LON " + UnitConverter.convertLongitudeToDMS(lastKnownLocation.getLongitude()));
        // The span starts at index 4, after the "LAT " or "LON " prefix, so only the value turns
        // white and the prefix keeps the view's own colour.
        lat.setSpan(new ForegroundColorSpan(Color.WHITE), 4, lat.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lng.setSpan(new ForegroundColorSpan(Color.WHITE), 4, lng.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtLat.setText(lat);
        txtLong.setText(lng);

        btnEnableLocationServicesOrbit.setVisibility(View.INVISIBLE);

        compass.setLocation(lastKnownLocation);
    }

    /**
     * Linear map from a percentage to start..end. Example: range(75, 0, 2) = 2 × 75/100 + 0 = 1.5,
     * and 50 gives 1.0.
     */
    private float range(int percentage, float start, float end) {
        return (end - start) * percentage / 100.0f + start;
    }

    /**
     * Receives the SHOW_AD local broadcast registered in onCreate; showInterstitial applies all
     * the ad-display checks.
     */
    BroadcastReceiver showAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showInterstitial();
        }
    };

}
