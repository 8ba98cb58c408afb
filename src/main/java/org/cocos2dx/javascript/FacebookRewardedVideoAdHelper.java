/*
 * Wraps Audience Network rewarded video ads so that JS game code can load and show them by a name
 * it chooses. init keeps the activity and starts the SDK once; it must run first, because loadAd
 * and showAd do nothing while no activity is set. loadAd and showAd hop to the UI thread. Each
 * adName gets an entry in mRewardedAdMap holding its RewardedVideoAd and a load status. A listener
 * per load moves that status through Loading, LoadFinish or LoadFail and back to Unknown, and
 * forwards each ad event to JS through callJS with the quoted adName. In debug builds, loads are
 * refused until a test device id has been added.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FacebookRewardedVideoAdHelper {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Created lazily by getInstance; every static *Ex method and every js* callback goes through
     * this single instance.
     */
    private static FacebookRewardedVideoAdHelper mInstance = null;

    /**
     * Set only by init. While it is null, loadAd and showAd return without doing anything, and the
     * js* callbacks reach it through getAppActivity.
     */
    private AppActivity mActivity = null;

    private String mCustomData = "";

    /**
     * Maps adName to its RewardedVideoAd and load status. An entry is written only after a load
     * has been issued, and entries are never removed. JS reads it from its own thread while the
     * UI thread writes it, hence the synchronized map.
     */
    private Map<String, FBRewardedAdMapData> mRewardedAdMap = Collections.synchronizedMap(new HashMap<String, FBRewardedAdMapData>());

    /**
     * Last id passed to addTestAdsDeviceId; in debug builds loadAd refuses to load anything while
     * this is still null.
     */
    private String mTestDeviceId  = null;

    public static FacebookRewardedVideoAdHelper getInstance(){
        if(mInstance == null)
        {
            mInstance = new FacebookRewardedVideoAdHelper();
        }

        return  mInstance;
    }

    FacebookRewardedVideoAdHelper()
    {

    }

    public void init(AppActivity context)
    {
        if (context == null)
        {
            Log.d(TAG,"context is null");
            return;
        }

        this.mActivity = context;

        try {
            // Because of this check, calling init again after the SDK is initialized only replaces
            // mActivity and does not repeat the setup below.
            if (!AudienceNetworkAds.isInitialized(context)) {
                if (AppActivity.isDebug())
                {
                    AdSettings.turnOnSDKDebugger(context);
                }

                AudienceNetworkAds
                        .buildInitSettings(context)
                        .withInitListener(new AudienceNetworkAds.InitListener() {
                            @Override
                            public void onInitialized(AudienceNetworkAds.InitResult initResult) {
                                Log.d(TAG,initResult.getMessage());
                            }
                        })
                        .initialize();
                // Applied only on the first successful pass, together with initialization; later
                // init calls skip it.
                AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
            }
        }catch (Exception e) {
            Log.e(TAG,e.toString());
        }
    }

    /**
     * Static entry point for callers that hold no instance; it forwards unchanged to the
     * singleton's loadAd.
     */
    public static void loadAdEx(String adName,String adUnitId, String userId, String reward)
    {
        FacebookRewardedVideoAdHelper.getInstance().loadAd(adName,adUnitId,userId,reward);
    }

    /**
     * userId and reward travel to the SDK as RewardData for server-side reward checks, whose
     * result only reaches onRewardServerSuccess/Failed and is logged. All the work runs on the UI
     * thread, and any exception there is only logged.
     */
    public void loadAd(final String adName,final String adUnitId, final String userId, final String reward)
    {
        Log.d(TAG,"loadAd adName:"+adName +" adUnitId :"+adUnitId +" userId :"+userId +" reward :"+ reward);

        if(this.mActivity!=null)
        {
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        Log.d(TAG, "loadAd uiThread adName:" + adName +" adUnitId :"+adUnitId +" userId :"+userId +" reward :"+reward);
                        // Debug builds never request ads until addTestAdsDeviceId has run, so test
                        // traffic is not sent as real traffic.
                        if(AppActivity.isDebug() && mTestDeviceId==null)
                        {
                            Log.d(TAG, "testDeviceIds is null,not play");
                            return;
                        }

                        // A fresh entry is not put into the map here; it is stored only at the put
                        // after loadAd, once a request has been issued.
                        FBRewardedAdMapData data = mRewardedAdMap.get(adName);
                        if(data == null)
                        {
                            data = new FBRewardedAdMapData();
                        }

                        // Only Unknown or LoadFail start a request. A second loadAd while an ad is
                        // Loading or LoadFinish just logs, so for example two quick calls for
                        // "reward1" issue one request.
                        if(data.status == FBRewardedAdMapData.Staus.Unknown ||
                                data.status == FBRewardedAdMapData.Staus.LoadFail)
                        {
                            // Each callback looks the entry up again by the captured adName
                            // instead of using the local data, and logs and stops if no entry
                            // exists.
                            S2SRewardedVideoAdListener listener = new S2SRewardedVideoAdListener() {
                                @Override
                                public void onError(Ad ad, AdError error) {
                                    // Rewarded video ad failed to load
                                    Log.e(TAG, "Rewarded video ad failed to load: " + error.getErrorMessage());
                                    FBRewardedAdMapData data = mRewardedAdMap.get(adName);
                                    if(data == null)
                                    {
                                        Log.e(TAG, adName +" data is null");
                                        return;
                                    }

                                    // LoadFail lets the next loadAd for this name issue a new
                                    // request.
                                    data.setStatus(FBRewardedAdMapData.Staus.LoadFail);
                                    mRewardedAdMap.put(adName, data);

                                    FacebookRewardedVideoAdHelper.jsOnRewardedVideoFailedToLoad(adName);
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    // Rewarded video ad is loaded and ready to be displayed
                                    Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");

                                    FBRewardedAdMapData data = mRewardedAdMap.get(adName);
                                    if(data == null)
                                    {
                                        Log.e(TAG, adName +" data is null");
                                        return;
                                    }

                                    data.setStatus(FBRewardedAdMapData.Staus.LoadFinish);
                                    mRewardedAdMap.put(adName, data);

                                    FacebookRewardedVideoAdHelper.jsOnRewardedVideoLoaded(adName);
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    // Rewarded video ad clicked
                                    Log.d(TAG, "Rewarded video ad clicked!");
                                    FacebookRewardedVideoAdHelper.jsOnRewardedVideoClicked(adName);
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                    // Rewarded Video ad impression - the event will fire when the
                                    // video starts playing
                                    Log.d(TAG, "Rewarded video ad impression logged!");
                                    FacebookRewardedVideoAdHelper.jsOnRewardedVideoImpression(adName);
                                }

                                @Override
                                public void onRewardedVideoCompleted() {
                                    // Call method to give reward
                                    Log.d(TAG, "Rewarded video completed!");
                                    // The reward event reaches JS before the status is reset, so
                                    // JS sees it while the status still reads LoadFinish.
                                    FacebookRewardedVideoAdHelper.jsOnRewardedVideoEarnedReward(adName);

                                    FBRewardedAdMapData data = mRewardedAdMap.get(adName);
                                    if(data == null)
                                    {
                                        Log.e(TAG, adName +" data is null");
                                        return;
                                    }

                                    // Resetting to Unknown is what allows the next loadAd to
                                    // reload the same ad object after a viewing.
                                    data.setStatus(FBRewardedAdMapData.Staus.Unknown);
                                    mRewardedAdMap.put(adName, data);
                                }

                                @Override
                                public void onRewardedVideoClosed() {
                                    // Rewarded Video View Closed
                                    Log.d(TAG, "Rewarded video ad closed!");
                                    // Closing also resets to Unknown, so a closed ad needs a new
                                    // loadAd before showAd will play it again.
                                    FacebookRewardedVideoAdHelper.jsOnRewardedVideoDismissed(adName);

                                    FBRewardedAdMapData data = mRewardedAdMap.get(adName);
                                    if(data == null)
                                    {
                                        Log.e(TAG, adName +" data is null");
                                        return;
                                    }

                                    data.setStatus(FBRewardedAdMapData.Staus.Unknown);
                                    mRewardedAdMap.put(adName, data);

                                }

                                @Override
                                public void onRewardServerSuccess() {
                                    Log.d(TAG, "Rewarded video ad validated");
                                }

                                @Override
                                public void onRewardServerFailed() {
                                    Log.d(TAG, "Rewarded video ad not validated or no response from server");
                                }
                            };

                            // The ad object is created once per adName and reused for every later
                            // load. A later call with a different adUnitId for the same adName
                            // keeps the first unit.
                            if(data.rewardAd==null)
                            {
                                data.rewardAd = new RewardedVideoAd(mActivity, adUnitId);
                            }
                            RewardedVideoAd rewardedVideoAd = data.rewardAd;
                            rewardedVideoAd.loadAd(
                                    rewardedVideoAd.buildLoadAdConfig()
                                            .withRewardData(
                                                    new RewardData(
                                                            userId,
                                                            reward)) // optional
                                            .withAdListener(listener)
                                            .build());
                            // The entry is first stored here with Loading. setStatus returns the
                            // same data object, which is why it can be passed straight to put.
                            mRewardedAdMap.put(adName, data.setStatus(FBRewardedAdMapData.Staus.Loading));


                            // Logs the whole map after each new request.
                            for (Map.Entry m : mRewardedAdMap.entrySet()) {
                                Log.d(TAG,"ad adMap key = "+m.getKey() + ", value = " + m.getValue());
                            }
                        }
                        else
                        {
                            Log.d(TAG, "loadAd rewardedAd adName "+ adName + " status: "+data.status);
                        }
                    }
                    catch(Exception e)
                    {
                        Log.e(TAG,e.toString());
                    }
                }
            });
        }
    }

    public static void showAdEx(String adName)
    {
        getInstance().showAd(adName);
    }

    /**
     * Plays the ad only when its entry reports loaded. The status itself changes later through the
     * completed or closed callbacks.
     */
    public void showAd(final String adName)
    {
        Log.d(TAG,"showAd adName:"+adName);

        if(this.mActivity!=null)
        {
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        Log.d(TAG, "showAd uiThread adName:" + adName);

                        FBRewardedAdMapData data = mRewardedAdMap.get(adName);
                        if(data!=null && data.isLoaded())
                        {
                            data.rewardAd.show();
                        }
                        else if(data!=null)
                        {
                            Log.d(TAG, "showAd rewardedAd adName "+ adName + " status: "+data.status);
                        }
                        else {
                            Log.d(TAG, "showAd rewardedAd adName "+ adName + " data is null");
                        }
                    }
                    catch(Exception e)
                    {
                        Log.e(TAG,e.toString());
                    }
                }
            });
        }
    }

    public static void addTestAdsDeviceIdEx(String deviceId)
    {
        FacebookRewardedVideoAdHelper.getInstance().addTestAdsDeviceId(deviceId);
    }

    /**
     * Replaces the SDK's test device list with this single id, and also unlocks loading in debug
     * builds through mTestDeviceId.
     */
    public void addTestAdsDeviceId(String deviceId)
    {
        try
        {
            Log.d(TAG,"setTestAdsDeviceId : "+deviceId + " this.mTestDeviceId:"+this.mTestDeviceId);

            this.mTestDeviceId = deviceId;

            AdSettings.clearTestDevices();
            AdSettings.addTestDevice(deviceId);
            Log.d(TAG,"this.mTestDeviceIds: "+this.mTestDeviceId);
        }
        catch(Exception e)
        {
            Log.e(TAG,e.toString());
        }


    }

    /**
     * Releases every ad object but leaves the map entries and their statuses in place.
     */
    public void destroy()
    {
        for (FBRewardedAdMapData data : mRewardedAdMap.values())
        {
            if(data!=null && data.rewardAd!=null)
            {
                try {
                    data.rewardAd.destroy();
                }catch (Exception e)
                {
                    Log.e(TAG,e.toString());
                }

            }
        }
    }

    /**
     * Returns the ordinal of the ad's load status, or -1 if the ad is unknown.
     */
    public static int getAdLoadStatusEx(String adName)
    {
        return getInstance().getAdLoadStatus(adName);
    }

    /**
     * -1 means no load was ever issued for this name. Otherwise the value is the position of the
     * status constant in its enum.
     */
    public int getAdLoadStatus(String adName)
    {
        FBRewardedAdMapData data = mRewardedAdMap.get(adName);
        if(data!=null)
        {
            return data.status.ordinal();
        }

        return -1;
    }

    /**
     * Reports false when the entry is missing, not loaded, or when the SDK call throws.
     */
    public boolean isAdInvalidated(String adName)
    {
        boolean isAdInvalidated = false;
        FBRewardedAdMapData data = mRewardedAdMap.get(adName);
        if(data!=null && data.isLoaded())
        {
            try {
                isAdInvalidated = data.rewardAd.isAdInvalidated();
            }catch (Exception e)
            {
                Log.e(TAG,e.toString());
            }

        }

        Log.d(TAG,"isAdInvalidated : "+ isAdInvalidated);
        return isAdInvalidated;
    }

    public AppActivity getAppActivity(){
        return this.mActivity;
    }

    /**
     * jsCallBack
     */
    public static void jsOnRewardedVideoLoaded(String adName){
        // retData is the JS argument text, with adName wrapped in double quotes; for example,
        // adName reward1 becomes "reward1".
        String retData = "\""+adName+"\"";
        getInstance().getAppActivity().callJS("jsOnFBRewardedVideoLoaded", retData);
    }

    public static void jsOnRewardedVideoFailedToLoad(String adName){
        String retData = "\""+adName +"\"";
        getInstance().getAppActivity().callJS("jsOnFBRewardedVideoFailedToLoad", retData);
    }

    public static void jsOnRewardedVideoShow(String adName){
        String retData = "\""+adName+"\"";
        getInstance().getAppActivity().callJS("jsOnFBRewardedVideoShow", retData);
    }

    public static void jsOnRewardedVideoFailedToShow(String adName, int errorCode){
        // Builds two quoted arguments; adName a with errorCode 3 gives "a","3".
        String retData = "\""+adName+"\",\""+ String.valueOf(errorCode)+"\"";
        getInstance().getAppActivity().callJS("jsOnFBRewardedVideoFailedToShow", retData);
    }

    public static void jsOnRewardedVideoDismissed(String adName){
        String retData = "\""+adName+"\"";
        getInstance().getAppActivity().callJS("jsOnFBRewardedVideoDismissed", retData);
    }

    public static void jsOnRewardedVideoImpression(String adName){
        String retData = "\""+adName+"\"";
        getInstance().getAppActivity().callJS("jsOnFBRewardedVideoImpression", retData);
    }

    public static void jsOnRewardedVideoClicked(String adName){
        String retData = "\""+adName+"\"";
        getInstance().getAppActivity().callJS("jsOnFBRewardedVideoClicked", retData);
    }

    public static void jsOnRewardedVideoEarnedReward(String adName){
        String retData = "\""+adName+"\"";
        getInstance().getAppActivity().callJS("jsOnFBRewardedVideoEarnedReward", retData);
    }

}
