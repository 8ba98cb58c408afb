/*
 * Creates and reads Firebase Dynamic Links for inviting players, and reports results to JS through
 * the activity's callJS. init must run first, because mContext scopes every task listener and
 * carries the JS callbacks. setUrl sets the domain prefix, and setSocialParam sets the link
 * preview that buildDeepLink attaches. buildShortDeepLink shortens a given link, opens a share
 * chooser and answers JS with a quoted string. getShortDeepLink first expands a URL through
 * buildDeepLink, then shortens it and answers with a JSON array. getDataUrl reads the dynamic link
 * in the intent that started the activity.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseHelper {
    private  static final String TAG = "FirebaseHelper";
    private static FirebaseHelper instance = null;
    /**
     * Stays null until setSocialParam runs; buildDeepLink passes it either way.
     */
    private DynamicLink.SocialMetaTagParameters socialParam = null;
    public AppActivity mContext = null;
    /**
     * Domain prefixes for long and short links; setUrl always sets both to the same value.
     */
    private String url = "https://links.example/";
    private String shortUrl = "https://links.example/";
    /**
     * Subject and chooser title; when it is empty, shareDeepLink uses "Invite Friend".
     */
    private String selectTitle = "";
    /**
     * Overwritten only by a non-empty sharePrefixText, so a custom text stays in effect for later
     * shares until another one replaces it.
     */
    private String shareText = "";
    /**
     * Default share text; shareDeepLink replaces {0} with the short link.
     */
    private static final String SHARE_PREFIX_TEXT = "เข้าเล่นเกมผ่านคำเชิญลิงค์นี้จะได้รับรางวัลชิปนะ รีบมาเล่นด้วยกัน {0}";

    static FirebaseHelper getInstance()
    {
        if(instance == null)
        {
            instance = new FirebaseHelper();
        }
        return instance;
    }

    public void init(AppActivity context)
    {
        this.mContext = context;
        FirebaseApp.initializeApp(context);
    }

    public void setSocialParam(String title, String description,String url)
    {
        Log.d(TAG,"setSocialParam title:"+title);
        Log.d(TAG,"setSocialParam title:"+description);
        Log.d(TAG,"setSocialParam title:"+url);
        // The url parameter shadows the field, so it sets only the preview image and leaves the
        // domain prefix unchanged.
        this.socialParam = new DynamicLink.SocialMetaTagParameters.Builder()
                .setDescription(description)
                .setTitle(title)
                .setImageUrl(Uri.parse(url))
                .build();
    }

    public void setUrl(String urlPrefix)
    {
        shortUrl = urlPrefix;
        url = urlPrefix;
    }

    /**
     * Built locally from url, socialParam and minimumVersion, with deepLink as the target; no
     * network call happens here.
     */
    public Uri buildDeepLink(Uri  deepLink,int minimumVersion) {

        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setDomainUriPrefix(url)
                .setSocialMetaTagParameters(socialParam)
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .setMinimumVersion(minimumVersion)
                                .build())
                .setLink(deepLink)
                .buildDynamicLink();

        Uri dynamicLinkUri = dynamicLink.getUri();

        Log.d(TAG,"getDynamicLink buildDeepLink: "+dynamicLinkUri);

        return dynamicLinkUri;
    }

    /**
     * callBack receives "1" on success, or the quoted exception text on failure. The listener is
     * bound to mContext, so it follows that activity's lifecycle.
     */
    public void buildShortDeepLink(Uri  deepLink,final String sharePrefixText,final String callBack) {

        if(!"".equals(sharePrefixText))
        {
            shareText = sharePrefixText;
        }
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLongLink(deepLink)
                .setDomainUriPrefix(shortUrl)
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                .addOnCompleteListener(mContext, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            Log.d(TAG,"getDynamicLink createLink success:"+shortLink.toString());

                            // The share chooser opens before JS is told that the link succeeded.
                            shareDeepLink(shortLink.toString());

                            mContext.callJS(callBack, "\""+1+"\"");
                        } else {
                            // Error
                            Log.e(TAG,"getDynamicLink onComplete-error! Msg:"+task.getException().toString());

                            mContext.callJS(callBack, "\""+task.getException().toString()+"\"");
                        }
                    }
                });
    }

    /**
     * Wraps deepLinkUrl in a long dynamic link with minimumVersion 0, then shortens it with the
     * short prefix. An empty deepLinkUrl issues no request and calls no callback, and an exception
     * thrown before the task starts yields responseCode 0.
     */
    public String getShortDeepLink(String deepLinkUrl,final String callBack) {

        String shortUrl = "";
        try {

            if(deepLinkUrl.length() > 0)
            {
                Uri uri = buildDeepLink(Uri.parse(deepLinkUrl),0);

                FirebaseDynamicLinks.getInstance()
                        .createDynamicLink()
                        .setLongLink(uri)
                        .setDomainUriPrefix(this.shortUrl)
                        .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                        .addOnCompleteListener(mContext, new OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(Task<ShortDynamicLink> task) {
                                if (task.isSuccessful()) {
                                    // Short link created
                                    Uri shortLink = task.getResult().getShortLink();
                                    Log.d(TAG,"getDynamicLink createLink success:"+shortLink.toString());


                                    // The success payload looks like
                                    // [{"responseCode":1,"extraMessage":"<short link>"}].
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("responseCode", 1);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        json.put("extraMessage", shortLink.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    JSONArray array = new JSONArray();
                                    array.put(json);

                                    mContext.callJS(callBack, array);
                                } else {
                                    // Error
                                    Log.e(TAG,"getDynamicLink onComplete-error! Msg:"+task.getException().toString());
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("responseCode", 0);
                                        // The exception text is wrapped in extra quote characters
                                        // inside the JSON string value.
                                        json.put("extraMessage", "\""+task.getException().toString()+"\"");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    JSONArray array = new JSONArray();
                                    array.put(json);

                                    mContext.callJS(callBack, array);
                                }
                            }
                        });
            }
        }catch (Exception e)
        {
            Log.e(TAG,"getShortDeepLink Exception:"+ e.toString());
            e.printStackTrace();
            JSONObject json = new JSONObject();
            try {
                json.put("responseCode", 0);
                json.put("extraMessage", "\""+e.toString()+"\"");
            } catch (JSONException je) {
                je.printStackTrace();
            }
            mContext.callJS(callBack, new JSONArray().put(json));
        }

        return shortUrl;
    }

    /**
     * Takes shareText when it is set, otherwise the default text, and replaces {0} with the link;
     * for example, "Join me {0}" with link L becomes "Join me L".
     */
    private void shareDeepLink(String deepLink) {

        String message = "".equals(selectTitle)? "Invite Friend" : selectTitle;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, message);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "".equals(shareText)? SHARE_PREFIX_TEXT.replace("{0}", deepLink):shareText.replace("{0}", deepLink));

        mContext.startActivity(Intent.createChooser(intent, message));
    }

    /**
     * A launch with no dynamic link still counts as success, and the callback receives an empty
     * string.
     */
    public void  getDataUrl(final OnSuccessListener<String> callback,final OnFailureListener failCallback) {
        FirebaseDynamicLinks.getInstance().getDynamicLink(mContext.getIntent())
                .addOnSuccessListener(mContext, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            Log.e(TAG,"getDynamicLink onSuccess: " + deepLink);
                        }else{
                            Log.e(TAG,"getDynamicLink onSuccess: have no deepLinkData");
                        }


                        if(callback != null) {
                            callback.onSuccess(deepLink == null ? "" : deepLink.toString());
                        }
                    }
                })
                .addOnFailureListener(mContext, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);

                        if(failCallback!=null)
                        {
                            failCallback.onFailure(e);
                        }
                    }
                });
    }
}
