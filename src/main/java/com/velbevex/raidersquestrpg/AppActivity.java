/*
 * Hosts the Cocos2d-x game activity and provides static bridge methods that the native game calls
 * into, while the native methods declared at the end carry results back to C++. onCreate stores
 * the newest instance in the static mInstance and builds the Play Games client. It then loads or
 * derives a persistent user ID and sets up Facebook, GameAnalytics and the Pusher manager, so the
 * static helpers depend on onCreate having run. Each asynchronous outcome (sign-in, Facebook
 * login, rewarded-video events, permission answers, achievement loads) becomes a call to a native
 * callback. Lifecycle and focus changes go to native resume and pause hooks and are mirrored in
 * isActive.
 */
package com.velbevex.raidersquestrpg;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ktplay.open.KTPlay;
import com.savegame.SavesRestoringPortable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.NativeCrashManager;
import net.hockeyapp.android.metrics.MetricsManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The activity is registered as both connection and failure listener of the shared
 * GoogleApiClient, so onConnected, onConnectionSuspended and onConnectionFailed below handle every
 * connect attempt.
 */
public class AppActivity extends Cocos2dxActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Persistent user ID. It starts empty, is loaded from the activity's private preferences key
     * UDID in onCreate, and is filled by initializeUID's onPostExecute when still empty.
     */
    protected static String mUID = "";
    /**
     * Set by initializeUID's background task. It stays empty until that task finishes and becomes
     * null when no advertising ID could be read.
     */
    protected static String mIDFA = "";
    protected static boolean hasTrackingInitialized = false;
    /**
     * Splash overlay shown on the first creation. closeSplashScreen detaches it and nulls this
     * field, so the removal happens once.
     */
    protected static RelativeLayout mSplashScreen = null;
    /**
     * True only until the first onCreate finishes, so a recreated activity does not attach a
     * second splash view.
     */
    protected static boolean isFirstTime = true;
    protected static String mFcmToken = "";
    protected static PusherStreamManager mPusherManager = null;
    /**
     * Placement passed to the last showRVWithPlacementName call. dispatchRVCallback uses it to
     * look up reward info when an ad event carries no placement, and clears it when the ad closes
     * or fails to show.
     */
    protected static String mPlacementName = "";
    /**
     * Cached availability. The IronSource availability callback updates it, and showRV and
     * showRVWithPlacementName read it before showing anything.
     */
    protected static boolean mHasAvailableAds = false;
    /**
     * Set true in onCreate and onResume, false in onPause, and to the new focus state on every
     * focus change.
     */
    public static boolean isActive = false;
    /**
     * Latest activity instance. Every static helper reaches the Android context through it, so
     * calling one before onCreate throws NullPointerException.
     */
    protected static AppActivity mInstance;
    // Game Sharing event types to be passed-in our C++ callback
    static int GAME_SHARING_EVENT_SIGNED_IN = 0;
    static int GAME_SHARING_EVENT_CONNECTION_FAILURE = 1;
    static int GAME_SHARING_EVENT_SCORE_SAVED = 3;
    static int GAME_SHARING_EVENT_SCORE_SAVE_FAILED = 4;
    static int GAME_SHARING_EVENT_VIEW_DISMISSED = 5;

    // PlayService request messages
    static String SIGN_IN_OTHER_ERROR = "There was an issue with sign-in, please try again later.";
    /**
     * True while a sign-in resolution is pending. onConnectionFailed ignores further failures
     * until onActivityResult clears it.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Never changed in the shown code. As a result, every connection failure that arrives while no
     * resolution is running starts the resolution flow.
     */
    private boolean mAutoStartSignInflow = true;
    private boolean mSignInClicked = false;
    /**
     * Static, and rebuilt on every onCreate, which disconnects the previous one. The static helpers
     * always use the most recent client.
     */
    protected static GoogleApiClient mGoogleApiClient;
    private static String gpgsId;
    // Facebook
    protected CallbackManager callbackManager;
    /**
     * Kept so onDestroy can unregister the same object from the application context. That context
     * outlives the activity, so otherwise the callbacks would stay registered after the activity
     * is destroyed.
     */
    private ComponentCallbacks2 mMemoryCallbacks;

    /**
     * Can be called from any thread because the removal runs on the UI thread. The outer check
     * avoids posting work when there is no splash. The inner check repeats it because an earlier
     * queued run may already have cleared the field.
     */
    public static void closeSplashScreen() {
        if(mSplashScreen != null) {
            mInstance.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    // Hide the background after the first frame.
                    if(mSplashScreen != null && mSplashScreen.getParent() != null) {
                        ((ViewGroup)mSplashScreen.getParent()).removeView(mSplashScreen);
                    }
                    // Cleared even when the view had no parent. This happens when onCreate built a
                    // splash but did not attach it because isFirstTime was already false.
                    mSplashScreen = null;
                }
            });
        }
    }

    /**
     * Builds a full-screen white container holding the splash drawable, centered at its own size.
     * FIT_CENTER scales it down with its aspect ratio kept if it is larger than the screen.
     */
    private RelativeLayout createSplashScreen() {

        // Create the layout for the splash screen
        RelativeLayout splashContainer = new RelativeLayout(this);
        splashContainer.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        splashContainer.setBackgroundColor(Color.WHITE);

        // Create the splash image and center it
        ImageView splashImage = new ImageView(this);
        splashImage.setImageResource(R.drawable.splash);
        RelativeLayout.LayoutParams imageLayout =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        imageLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        splashImage.setLayoutParams(imageLayout);
        splashImage.setScaleType( ImageView.ScaleType.FIT_CENTER);

        splashContainer.addView(splashImage);

        return splashContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Runs before super.onCreate, so it acts before the Cocos2d-x engine is set up.
        SavesRestoringPortable.DoSmth(this);

        super.onCreate(savedInstanceState);
        // Set right after super.onCreate so the splash code, the client builder, the callbacks and
        // the static helpers all target this instance.
        mInstance = this;

        // Hides the navigation and status bars. The two flags are ORed into the current visibility
        // bits, leaving the other bits unchanged.
        final View decorView = getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(flags);

        // A new splash is built on every creation but attached only on the first one. Later
        // creations leave an unattached view in mSplashScreen until closeSplashScreen clears it.
        mSplashScreen = createSplashScreen();
        if(mSplashScreen != null && isFirstTime) {
            addContentView(mSplashScreen, mSplashScreen.getLayoutParams());
        }

        // Initialize the GoogleApiClient, after releasing the one a previous instance built
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // The client is only built here, with this activity as both listeners. connect is called
        // later by playServiceLogin, onActivityResult or onConnectionSuspended.
        mGoogleApiClient = new GoogleApiClient.Builder(mInstance)
                .addConnectionCallbacks(mInstance)
                .addOnConnectionFailedListener(mInstance)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();

        isFirstTime = false;

        // Init UUID
        SharedPreferences pref = getPreferences(Activity.MODE_PRIVATE);
        // Empty when no ID has been saved yet. In that case initializeUID derives and stores one.
        mUID = pref.getString("UDID", "");
        // A null token means none is available yet, and it is not passed to the native saveToken.
        String token =  FirebaseInstanceId.getInstance().getToken();
        if(token != null) {
            saveToken(token);
        }

        // Runs asynchronously. triggerGameStart is called only after the ID is resolved, so game
        // start waits for it even though the other initializers below run first.
        initializeUID();
        initializeFacebook();
        initializeGameAnalytics();
        initializePusher();

        // Memory limit call
        getApplicationContext().registerComponentCallbacks(mMemoryCallbacks = new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                onRecieveMemoryWarning();

            }

            // Not needed
            @Override
            public void onConfigurationChanged(Configuration newConfig) {}

            // Do the same as memory limit-ed
            @Override
            public void onLowMemory() {
                onRecieveMemoryWarning();
            }
        });

        // Keeps the screen from dimming while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isActive = true;
    }

    /**
     * The native resume hook runs first, then the ad, social and crash SDKs, and the base
     * Cocos2d-x resume last.
     */
    @Override
    public void onResume() {
        Log.d("JAVA debug", "on activity resume");
        onActivityResume();
        IronSource.onResume(this);
        isActive = true;
        KTPlay.onResume(this);
        // Crash reporting is registered again on each resume, using the app ID read from native
        // code.
        CrashManager.register(this, getHockeyappId());
        super.onResume();
    }

    /**
     * Mirrors onResume: the native pause hook runs first and the base class last.
     */
    @Override
    protected void onPause() {
        Log.d("JAVA debug", "on activity pause");
        onActivityPause();
        IronSource.onPause(this);
        isActive = false;
        KTPlay.onPause(this);
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The native hooks also fire on focus changes. An overlay or dialog that takes focus
        // therefore pauses the game without any onPause. Together with onResume, this means
        // onActivityResume can run twice when the activity returns.
        if(hasFocus)
        {
            Log.d("JAVA debug", "on window focus changed to focused");
            onActivityResume();
        }
        else
        {
            Log.d("JAVA debug", "on window focus changed to unfocused");
            onActivityPause();
        }
        isActive = hasFocus;

    }

    /**
     * Every result goes to the Facebook callback manager first. Play Games request codes are then
     * matched against the integer resources.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook callback
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Play Services callback
        if (requestCode == getResources().getInteger(R.integer.gpgs_signin_request_id)) {
            // Both flags are cleared so a later connection failure can start a fresh resolution.
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (resultCode == RESULT_OK) {
                // Retries the connection after the resolution succeeded. The outcome arrives in
                // onConnected or onConnectionFailed.
                mGoogleApiClient.connect();
            } else {
                // something happened
                onGameSharingEvent(GAME_SHARING_EVENT_CONNECTION_FAILURE);
            }
        } else {
            // Closing the leaderboard or achievement screen reports dismissal whatever its result
            // code.
            if (requestCode == getResources().getInteger(R.integer.gpgs_leaderboard_request_id)
                    || requestCode == getResources().getInteger(R.integer.gpgs_achievement_request_id)) {
                onGameSharingEvent(GAME_SHARING_EVENT_VIEW_DISMISSED);
            }
        }

        // When either screen returns RESULT_RECONNECT_REQUIRED, the client is disconnected.
        // isPlayServiceLoggedIn then turns false, so the next playServiceLogin calls connect again
        // instead of reporting SIGNED_IN.
        if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED &&
                (requestCode == getResources().getInteger(R.integer.gpgs_leaderboard_request_id)
                        || requestCode == getResources().getInteger(R.integer.gpgs_achievement_request_id))) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy(){
        // Uses the same object stored in onCreate, since unregistering needs that instance.
        getApplicationContext().unregisterComponentCallbacks(mMemoryCallbacks);
        super.onDestroy();
    }

    /**
     * Reduces the permission answer to one flag for the native callback. For KTPLAY_PERMISSION,
     * success starts as "any results came back", then each grant is ANDed in, so a single denial
     * fails the whole request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean success = true;
        switch (requestCode) {

            case AlkConst.KTPLAY_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                success = grantResults.length > 0;
                for(int count = 0; count < permissions.length; count++) {
                    // Every permission in the request must be granted for success. Other request
                    // codes reach the callback with success true.
                    success &= grantResults[count] == PackageManager.PERMISSION_GRANTED;
                }
            }
        }
        requestPermissionsCallback(requestCode, success);
    }

    /**
     * Returns true only on API 23 and up for KTPLAY_PERMISSION, when the system advises a
     * rationale for a storage permission that is not granted. Write and read are checked
     * separately and ORed, so either one alone is enough. Older systems and other targets give
     * false.
     */
    public static boolean shouldShowRequestPermissions(int target) {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            switch (target) {
                case AlkConst.KTPLAY_PERMISSION: {
                    boolean write = ActivityCompat.shouldShowRequestPermissionRationale(mInstance, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    boolean read = ActivityCompat.shouldShowRequestPermissionRationale(mInstance, Manifest.permission.READ_EXTERNAL_STORAGE);
                    ret |= (write & ContextCompat.checkSelfPermission(mInstance, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
                    ret |= (read & ContextCompat.checkSelfPermission(mInstance, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
                }
            }
        }
        return ret;
    }

    /**
     * Asks for both storage permissions in one dialog, using the permission type as the request
     * code so onRequestPermissionsResult can route the answer. Below API 23, or for an unknown
     * type, nothing is requested and no callback follows.
     */
    public static void requestPermissions(int permissionType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (permissionType) {
                // Write, then read
                case AlkConst.KTPLAY_PERMISSION: {
                    String[] permissions = new String[2];
                    permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    permissions[1] = Manifest.permission.READ_EXTERNAL_STORAGE;
                    ActivityCompat.requestPermissions(mInstance, permissions, permissionType);
                    break;
                }
            }
        }
    }

    /**
     * The advertising ID lookup blocks, so it runs on a background thread. Choosing and storing
     * the UID happens afterwards on the UI thread in onPostExecute.
     */
    protected static void initializeUID() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Each lookup failure is only logged, leaving adInfo null.
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mInstance.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String advertId = null;
                // A null adInfo raises a NullPointerException that is caught here, so the task
                // returns null instead of failing.
                try{
                    advertId = adInfo.getId();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                return advertId;
            }

            // A UID already loaded from preferences is kept unchanged. A new one is taken from
            // ANDROID_ID, else the advertising ID, else a random UUID. For example, with an empty
            // ANDROID_ID and a null advertising ID, mUID becomes a fresh UUID and is saved under
            // UDID.
            @Override
            protected void onPostExecute(String advertId) {
                // Retrieve the IFDA
                mIDFA = advertId;

                // If we have no UID stored in Shared Preferences reroll UID
                if(mUID.isEmpty()) {
                    // Retrieve android id
                    String uid = Settings.Secure.getString(mInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // Seriously there's no Android_ID?
                    if(uid.isEmpty()) {
                        // If we have no Android_ID we try to use the IDFA
                        if(advertId == null || advertId.isEmpty()) {
                            // If we have no IDFA we generate a UUID
                            mUID = UUID.randomUUID().toString();
                        } else {
                            mUID = advertId;
                        }
                    } else {
                        mUID = uid;
                    }
                    // Save the UID into SharedPreferences
                    SharedPreferences pref = mInstance.getPreferences(Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("UDID", mUID);
                    // commit writes synchronously, so the new UID is on disk before
                    // triggerGameStart runs.
                    editor.commit();
                }
                // Notify game start-up
                triggerGameStart();
            }
        };
        task.execute();
    }

    /**
     * Can be called from any thread; the toast is always shown from the UI thread.
     */
    public static void makeToast(final String text) {
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mInstance, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a mailto URI with a fixed, URL-encoded subject and the encoded body. ACTION_SENDTO
     * with that data is meant for mail apps. When no app can handle it a toast is shown; an
     * encoding failure is only logged.
     */
    public static void sendMail(String email, String body) {
        try {
            String url = "mailto:" + email + "?subject=" + URLEncoder.encode("Raiders Quest Issue Report", "utf-8") + "&body=" + URLEncoder.encode(body, "utf-8");
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            mailIntent.setData(Uri.parse(url));
            mInstance.startActivity(mailIntent);
        } catch (ActivityNotFoundException anfe) {
            makeToast("There are no email clients installed.");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static String getUID() {
        return mUID;
    }

    public static String getAdvertisingID() {
        return mIDFA;
    }

    public static String getCountryCode() {
        // The country is read from the SIM, not from the device locale.
        TelephonyManager tm = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso();
    }

    public static String getDeviceLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getCPUArchitecture() {
        // Check current OS version for proper ABI support
        String arch;
        // SUPPORTED_ABIS is used only above API 21 and gives a bracketed list such as [arm64-v8a,
        // armeabi-v7a]. API 21 and below join the two older fields with a space.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            arch = Arrays.toString(Build.SUPPORTED_ABIS);
        } else {
            arch = Build.CPU_ABI + " " + Build.CPU_ABI2;
        }
        return arch;
    }

    /**
     * Returns the same language code as getDeviceLanguageCode.
     */
    public static String getDeviceLocale() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Reads versionName from the package manager. Any failure is logged and the empty string is
     * returned.
     */
    public static String getAppVersion() {
        PackageManager packageManager = mInstance.getApplicationContext().getPackageManager();
        String version = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mInstance.getApplicationContext().getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns versionCode as a decimal string, for example "42", or the empty string on failure.
     */
    public static String getBuildVersion() {
        PackageManager packageManager = mInstance.getApplicationContext().getPackageManager();
        String build = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mInstance.getApplicationContext().getPackageName(), 0);
            build = Integer.toString(packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return build;
    }

    ////////////////////////////////// Facebook ////////////////////////////////////////
    private void initializeFacebook() {
        // The SDK is set up before the callback manager exists. callbackManager must be set before
        // any onActivityResult, which forwards every result to it without a null check.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        callbackManager = CallbackManager.Factory.create();
        // Every login outcome reaches native code as one boolean: true on success, false on cancel
        // or error. The error details are dropped.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        facebookOnLoginCompleted(true);
                    }

                    @Override
                    public void onCancel() {
                        facebookOnLoginCompleted(false);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        facebookOnLoginCompleted(false);
                    }
                });
    }

    /**
     * Requests only public_profile. The result comes back through onActivityResult into the
     * callback registered in initializeFacebook.
     */
    public static void facebookLogin() {
        String[] permissions = {"public_profile"};
        LoginManager.getInstance().logInWithReadPermissions(mInstance, Arrays.asList(permissions));
    }

    public static void facebookLogout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Any current token counts as logged in; its expiry is not checked here.
     */
    public static boolean facebookIsLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    public static String facebookGetUserId() {
        // No current token gives the empty string, both here and in facebookGetUserToken.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null ? accessToken.getUserId() : "";
    }

    public static String facebookGetUserToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null ? accessToken.getToken() : "";
    }

    public static void initializePushNotification(String tokenId) {
        // An empty token is ignored, so an earlier one stays in mFcmToken.
        if(!tokenId.isEmpty()) {
            mFcmToken = tokenId;
        }
    }

    ////////////////////////////////// Game Analytics ////////////////////////////////////////
    protected void initializeGameAnalytics() {
        // The key and secret come from native code, not from Java resources.
        String gaKey = getGameAnalyticsKey();
        String gaSecret = getGameAnalyticsSecret();
        GameAnalytics.initializeWithGameKey(this, gaKey, gaSecret);
    }

    /**
     * Pass-through from native code to GameAnalytics. The resource variant below narrows its
     * double amount to float for the SDK.
     */
    public static void trackGABusinessEvent(String currency, int amount, String itemType, String itemId, String cartType) {
        GameAnalytics.addBusinessEventWithCurrency(currency, amount, itemType, itemId, cartType);
    }

    public static void trackGAResourceEvent(int flowType, String currency, double amount, String itemType, String itemId) {
        GameAnalytics.addResourceEventWithFlowType(flowType, currency, (float)amount, itemType, itemId);
    }

    public static void trackGAProgressionEvent(int progression_status, String progression01, String progression02, String progression03, int score){
        GameAnalytics.addProgressionEventWithProgressionStatus(progression_status, progression01, progression02, progression03, score);
    }

    public static void trackGADesignEvent(String eventId, double eventValue){
        GameAnalytics.addDesignEventWithEventId(eventId, eventValue);
    }

    ////////////////////////////////// Supersonic ////////////////////////////////////////
    public static void initializeSupersonic(String userId, String world) {
        // Init RewardedVideo implementation
        RewardedVideoListener adListener = new RewardedVideoListener() {
            // Not used
            @Override
            public void onRewardedVideoAdOpened() {}

            // Called on ad dismissal
            @Override
            public void onRewardedVideoAdClosed() {
                // Closing and show failure pass isClosed true, which clears the stored placement
                // name. Started, ended and rewarded events keep the name.
                dispatchRVCallback(getAdEventClosed(), null, true);
            }

            // Check if any ad is available
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                // Only caches the flag; the show methods read it.
                mHasAvailableAds = available;
            }

            // Called on ad start
            @Override
            public void onRewardedVideoAdStarted() {
                dispatchRVCallback(getAdEventStarted(), null, false);
            }

            // Called on ad end
            @Override
            public void onRewardedVideoAdEnded() {
                dispatchRVCallback(getAdEventEnded(), null, false);
            }

            // Called when user has viewed the ad and the callback has been triggered
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // Only this event carries its own placement, so the reward name and amount come
                // straight from the SDK.
                dispatchRVCallback(getAdEventViewed(), placement, false);
            }

            //Invoked when RewardedVideo call to show a rewarded video has failed.
            //IronSourceError contains the reason for the failure.
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                dispatchRVCallback(getAdEventError(), null, true);
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                // Clicks are only logged, never forwarded to native code.
                Log.d("IronSource","Rewarded Video Ads Clicked");
            }

        };
        // The world value is set as a rewarded-video custom parameter before init is called.
        Map<String, String> rvCustomParams = new HashMap<String, String>();
        rvCustomParams.put("world", world);
        SupersonicConfig.getConfigObj().setRewardedVideoCustomParams(rvCustomParams);

        // The listener and user ID are set before init. The same ID is used as both the static and
        // the dynamic user ID.
        IronSource.setRewardedVideoListener(adListener);
        IronSource.setUserId(userId);
        IronSource.setDynamicUserId(userId);
        IronSource.init(mInstance, getSupersonicAppId(), IronSource.AD_UNIT.REWARDED_VIDEO);
        // Seeds the cache right away. Afterwards only the availability callback updates it.
        mHasAvailableAds = IronSource.isRewardedVideoAvailable();
    }

    public static boolean hasAvailableRVAd() {
        return mHasAvailableAds;
    }

    public static void showRV() {
        // Does nothing when no ad is cached as available, so no native callback follows.
        if(hasAvailableRVAd()) {
            IronSource.showRewardedVideo();
        }
    }

    public static void showRVWithPlacementName(String placementName) {
        if(hasAvailableRVAd()) {
            // The name is stored only when an ad is actually shown, so callbacks for that ad can
            // look up its reward info.
            mPlacementName = placementName;
            IronSource.showRewardedVideo(placementName);
        }
    }

    public static boolean isRVPlacementCapped(String placementName) {
        return IronSource.isRewardedVideoPlacementCapped(placementName);
    }

    //Parse the informations of the callback and call native
    public static void dispatchRVCallback(String type, Placement placement, boolean isClosed) {
        // Reward info comes from the event's placement, else from the stored name, else nowhere.
        // For example, a close after showRVWithPlacementName has a null placement, so the name is
        // looked up and its reward data is sent. With neither source, native code gets empty
        // strings and 0.
        Placement placementInfo = null;
        if(null != placement) {
            placementInfo = placement;
        } else if (!mPlacementName.isEmpty()) {
            placementInfo = IronSource.getRewardedVideoPlacementInfo(mPlacementName);
        }
        String placeName = "";
        String rewardName = "";
        int rewardAmount = 0;

        if(null != placementInfo) {
            placeName = placementInfo.getPlacementName();
            rewardName = placementInfo.getRewardName();
            rewardAmount = placementInfo.getRewardAmount();
        }

        // Cleared after the lookup above, so the closing event itself still carries the placement
        // info.
        if(isClosed) {
            mPlacementName = "";
        }

        dispatchRVAdCallback(type, placeName, rewardName, rewardAmount, isClosed);
    }

    ////////////////////////////////// Play Services ////////////////////////////////////////
    public static boolean isPlayServiceLoggedIn() {
        // The null check covers calls made before any onCreate has built the client.
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    /**
     * Reads the flag of the latest instance only.
     */
    public static boolean isResolvingConnectionFailure() {return mInstance.mResolvingConnectionFailure; }

    public static String getGamerId() {
        return isPlayServiceLoggedIn() ? Games.Players.getCurrentPlayerId(mGoogleApiClient) : "";
    }

    /**
     * When not connected, this only starts the connect. Success later reaches onConnected, which
     * sends SIGNED_IN, and failure reaches onConnectionFailed. When already connected, SIGNED_IN
     * is sent at once, so native code gets the same event either way.
     */
    public static void playServiceLogin() {
        if (!isPlayServiceLoggedIn()) {
            Log.d("ALK", "GPGS SIGN-IN");
            mGoogleApiClient.connect();
        } else {
            Log.d("ALK", "GPGS LOGGED-IN");
            onGameSharingEvent(GAME_SHARING_EVENT_SIGNED_IN);
        }
    }

    public static void playServiceLogout() {
        // Signs out of Games first, then disconnects. Nothing happens when not connected.
        if (isPlayServiceLoggedIn()) {
            Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    ////////////////////////////////// LeaderBoard ////////////////////////////////////////
    public static void saveLeaderboardScore(String idBoard, long highScore) {
        // SCORE_SAVED is sent as soon as the submission is queued, without waiting for its result.
        // When not logged in, no event is sent.
        if (isPlayServiceLoggedIn()) {
            Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, idBoard, highScore);
            onGameSharingEvent(GAME_SHARING_EVENT_SCORE_SAVED);
        }
    }

    public static void showLeaderboard(String idBoard) {
        // The leaderboard screen's result comes back to onActivityResult under the leaderboard
        // request ID, which sends VIEW_DISMISSED. showAllLeaderboards uses the same request ID.
        if (isPlayServiceLoggedIn()) {
            mInstance.startActivityForResult(
                    Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, idBoard),
                    mInstance.getResources().getInteger(R.integer.gpgs_leaderboard_request_id));

        }
    }

    public static void showAllLeaderboards() {
        if (isPlayServiceLoggedIn()) {
            mInstance.startActivityForResult(
                    Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient),
                    mInstance.getResources().getInteger(R.integer.gpgs_leaderboard_request_id));
        }
    }

    ////////////////////////////////// Achievement ////////////////////////////////////////
    public static void loadAchievements() {
        // Loads with forceReload true. The callback then pushes each achievement to native code
        // one at a time.
        if (isPlayServiceLoggedIn()) {
            Log.d("ALK", "LOAD ACHIEVEMENTS");
            PendingResult<Achievements.LoadAchievementsResult> pendingResult =
                    Games.Achievements.load(mGoogleApiClient, true);
            pendingResult.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                @Override
                public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
                    AchievementBuffer buffer = loadAchievementsResult.getAchievements();
                    Game game = Games.GamesMetadata.getCurrentGame(mGoogleApiClient);
                    // Stops at the smaller of the game's achievement total and the buffer size, so
                    // the loop never reads past either one.
                    for (int i = 0; i < game.getAchievementTotalCount() && i < buffer.getCount(); i++) {
                        Achievement ach = buffer.get(i);
                        String key = ach.getAchievementId();
                        int value = 0;
                        // An unlocked standard achievement reports 1, and an incremental one
                        // reports its current steps. Anything else reports 0.
                        if (ach.getType() == Achievement.TYPE_STANDARD
                                && ach.getState() == Achievement.STATE_UNLOCKED) {
                            value = 1;
                        } else if (ach.getType() == Achievement.TYPE_INCREMENTAL) {
                            value = ach.getCurrentSteps();
                        }
                        extractAchievement(key, value);
                    }
                    // The buffer is released after every entry has been read; the Achievement
                    // objects must not be kept past this point.
                    buffer.release();
                }
            });
        }
    }

    /**
     * Exactly 100 unlocks the achievement. Any other value is passed as a step increment, so 40
     * adds 40 steps rather than setting progress to 40.
     */
    public static void updateAchievement(String achievementId, long percentage) {

        if (isPlayServiceLoggedIn()) {
            if (percentage == 100.0) {
                Games.Achievements.unlock(mGoogleApiClient, achievementId);
            } else {
                Games.Achievements.increment(mGoogleApiClient, achievementId, (int) percentage);
            }
        }
    }

    public static void showAchievements() {

        if (isPlayServiceLoggedIn()) {
            // The result arrives in onActivityResult under the achievement request ID, which sends
            // VIEW_DISMISSED.
            mInstance.startActivityForResult(
                    Games.Achievements.getAchievementsIntent(mGoogleApiClient),
                    mInstance.getResources().getInteger(R.integer.gpgs_achievement_request_id));
        }
    }

    /**
     * Only one resolution runs at a time. Because mAutoStartSignInflow stays true, each failure
     * outside a resolution calls resolveConnectionFailure with the sign-in request code. A false
     * return resets the flag and sends CONNECTION_FAILURE; otherwise the outcome arrives in
     * onActivityResult.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (mResolvingConnectionFailure) {
            return;
        }

        if (mSignInClicked || mAutoStartSignInflow) {
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            if (!BaseGameUtils.resolveConnectionFailure(mInstance, mGoogleApiClient,
                    connectionResult, getResources().getInteger(R.integer.gpgs_signin_request_id),
                    SIGN_IN_OTHER_ERROR)) {
                mResolvingConnectionFailure = false;
                onGameSharingEvent(GAME_SHARING_EVENT_CONNECTION_FAILURE);
            }
        } else {
            onGameSharingEvent(GAME_SHARING_EVENT_CONNECTION_FAILURE);
        }

    }

    /**
     * Stores the player ID under a string-resource key in the default shared preferences. This is
     * a different file from the activity-private one holding UDID. SIGNED_IN is then reported.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
        // Share to preference this player Id
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mInstance);
        sharedPref.edit()
                .putString(getString(R.string.gpgs_player_id_spkey), player.getPlayerId()).apply();
        onGameSharingEvent(GAME_SHARING_EVENT_SIGNED_IN);

    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects right away, whatever the cause.
        mGoogleApiClient.connect();
    }

    ////////////////////////////////// PUSHER ////////////////////////////////////////
    public void initializePusher() {
        // Created in onCreate. The static Pusher helpers below all delegate to it and throw
        // NullPointerException if called before it exists.
        mPusherManager = new PusherStreamManager();
    }

    public static void connectPusherStream(String id) {
        mPusherManager.connectPusherStream(id);
    }

    public static void reconnectPusherStream(String id) {
        mPusherManager.reconnectPusherStream(id);
    }

    public static void disconnectPusherStream() {
        mPusherManager.disconnectPusherStream();
    }

    public static void subscribePusherChannel(String channel) {
        mPusherManager.subscribePublicChannel(channel);
    }

    public static void unsubscribePusherChannel(String channel) {
        mPusherManager.unsubscribePublicChannel(channel);
    }

    public static boolean isConnectedPusherStream() {
        return mPusherManager.isConnected();
    }

    public static boolean isReconnectingPusherStream() {
        return mPusherManager.isReconnecting();
    }

    ///////////////////////////////
    public static void initializeHockeyappNativeReporting() {
        // Constants are loaded from the context first, because FILES_PATH is read from them on the
        // next line for the native crash handler. The dump handling and metrics then use the app
        // ID from native code.
        Constants.loadFromContext(mInstance);
        mInstance.setUpBreakpad(Constants.FILES_PATH);
        String appId = getHockeyappId();
        NativeCrashManager.handleDumpFiles(mInstance, appId);
        MetricsManager.register(mInstance, mInstance.getApplication(), appId);
    }

    ///////////////////////////////
    public static void registerLocalNotification(String message, int seconds, int id) {
        // Scheduling and cancelling go through BaseGameUtils with this activity as context.
        // cancelLocalNotification must be given the same id used here.
        BaseGameUtils.registerLocalNotification(message, seconds, id, mInstance);
    }

    public static void cancelLocalNotification(int id) {
        BaseGameUtils.cancelLocalNotification(id, mInstance);
    }

    ///////////////////////////////
    public static void initializeKTPlay() {
        // The app key and secret come from native code.
        KTPlay.startWithAppKey(AppActivity.mInstance, getKTPlayAppKey(), getKTPlaySecretKey());
    }

    //////////////////////////////C++ Callbacks////////////////////////////
    public static native void facebookOnLoginCompleted(boolean isLoggedIn);
    public static native void extractAchievement(String idAchievement, int progress);
    public static native void onGameSharingEvent(int eventType);
    public static native void triggerGameStart();
    public static native void onRecieveMemoryWarning();
    /**
     * These native getters supply SDK IDs, keys and the rewarded-video event names, so none of
     * those values are kept in Java code.
     */
    public static native String getHockeyappId();
    public static native String getGameAnalyticsKey();
    public static native String getGameAnalyticsSecret();
    public static native String getAdEventClosed();
    public static native String getAdEventStarted();
    public static native String getAdEventEnded();
    public static native String getAdEventViewed();
    public static native String getAdEventError();
    /**
     * Receives empty names and a 0 amount when dispatchRVCallback found no placement info.
     */
    public static native void dispatchRVAdCallback(String type, String placement, String rewardName, int rewardAmount, boolean isClosed);
    public static native void requestPermissionsCallback(int permissionType, boolean success);
    public static native void sendHeadsUpNotification(int id);
    public static native String getSupersonicAppId();
    public static native void onActivityResume();
    public static native void onActivityPause();
    public static native int getUserLevel();
    public static native long getUserRegistrationDate();
    public static native String getUserName();
    public static native String getKTPlayAppKey();
    public static native String getKTPlaySecretKey();
    /**
     * Called from onCreate only when Firebase already has a token.
     */
    public static native void saveToken(String token);
    ////////////////////////////////////////////NDK SECTION////////////////////////
    private native void setUpBreakpad(String path);
}
