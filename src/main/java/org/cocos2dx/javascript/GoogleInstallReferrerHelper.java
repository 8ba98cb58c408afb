/*
 * Fetches the install referrer details from the Play install-referrer service and hands them to
 * one ConnectListener, keeping a single shared helper reached through getInstance. A caller must
 * call setContext before connect. connect either answers at once from the cached details or builds
 * a fresh client and starts a connection. The anonymous state listener then stores the details,
 * calls the listener, and clears the connecting flag. If the service disconnects before any
 * details were cached, the state listener calls connect again with the last listener.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class GoogleInstallReferrerHelper {

    private final String TAG = getClass().getSimpleName();

    /**
     * Created lazily on the first getInstance call and reused by every later call, so the context,
     * client and cached details are shared by all callers.
     */
    private static GoogleInstallReferrerHelper mInstance = null;

    private InstallReferrerClient mReferrerClient = null;

    private Context mContext = null;

    private ConnectListener mListener = null;

    /**
     * Set just before startConnection and cleared at the end of onInstallReferrerSetupFinished for
     * every response code, so a second connect during setup only logs and returns.
     */
    private boolean mIsConnecting = false;

    /**
     * Filled only when setup reports OK while a listener is set; once it is non-null, connect
     * answers from it without contacting the service again.
     */
    private ReferrerDetails mReferrerDetails = null;

    public static GoogleInstallReferrerHelper getInstance() {
        if (mInstance == null) {
            mInstance = new GoogleInstallReferrerHelper();
        }
        return mInstance;
    }

    public interface ConnectListener {
        void onSuccess(ReferrerDetails referrerDetails);
    }

    /**
     * Returns this so that getInstance().setContext(ctx).connect(listener) can be chained.
     */
    public GoogleInstallReferrerHelper setContext(Context context) {
        this.mContext = context;
        return this;
    }

    /**
     * The listener is stored before any check so a later reconnect reuses it. With a null listener
     * the cache is skipped and a connection still starts, but the OK branch then stores nothing.
     */
    public void connect(GoogleInstallReferrerHelper.ConnectListener listener) {
        this.mListener = listener;
        if (mReferrerDetails != null && listener != null) {
            Log.d(TAG, "use cache getInstallReferrer :" + mReferrerDetails.getInstallReferrer());
            this.mListener.onSuccess(mReferrerDetails);
            return;
        }
        if (this.mContext == null) {
            Log.e(TAG, "this.mContext == null");
            return;
        }
        if (this.mIsConnecting) {
            Log.e(TAG, "this.isConnecting is true");
            return;
        }
        mIsConnecting = true;
        // Ends any earlier client before replacing it, so only the newest client is connected.
        if (mReferrerClient != null) {
            mReferrerClient.endConnection();
        }
        mReferrerClient = InstallReferrerClient.newBuilder(this.mContext).build();
        mReferrerClient.startConnection(installReferrerStateListener);
    }

    /**
     * Queries the current client directly, ignoring the cache. For a referrer "utm_source=x",
     * click time 100 and install-begin time 200, the result is
     * "utm_source=x&referrerClickTimestampSeconds=100&installBeginTimestampSeconds=200". Any
     * exception yields the empty string.
     */
    public String getInstallReferrer() {
        Log.d(TAG, "getInstallReferrer");
        try {
            ReferrerDetails response = mReferrerClient.getInstallReferrer();
            String referrerUrl = response.getInstallReferrer();
            long referrerClickTime = response.getReferrerClickTimestampSeconds();
            referrerUrl += "&referrerClickTimestampSeconds=" + referrerClickTime;
            long appInstallTime = response.getInstallBeginTimestampSeconds();
            referrerUrl += "&installBeginTimestampSeconds=" + appInstallTime;
            return referrerUrl;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private InstallReferrerStateListener installReferrerStateListener = new InstallReferrerStateListener() {
        @Override
        public void onInstallReferrerSetupFinished(int responseCode) {
            Log.d(TAG, "onInstallReferrerSetupFinished code : " + responseCode);
            switch (responseCode) {
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    Log.d(TAG, "connect google play succeed!");
                    if (mListener != null) {
                        try {
                            // The details are read twice: the cached copy is logged, and the
                            // listener gets the result of a second getInstallReferrer call.
                            mReferrerDetails = mReferrerClient.getInstallReferrer();
                            Log.d(TAG, "use new getInstallReferrer :" + mReferrerDetails.getInstallReferrer());
                            mListener.onSuccess(mReferrerClient.getInstallReferrer());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                        }
                    }
                    break;
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    Log.d(TAG, "connect google play fail : API not available on the current Play Store app!");
                    break;
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    Log.d(TAG, "InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE");
                    break;
            }
            mIsConnecting = false;
        }

        @Override
        public void onInstallReferrerServiceDisconnected() {
            Log.d(TAG, "onInstallReferrerServiceDisconnected");
            // Reconnects only while nothing is cached, so a disconnect after a successful read
            // leaves the helper idle.
            if (mReferrerDetails == null) {
                connect(mListener);
            }
        }
    };
}
