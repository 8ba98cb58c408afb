/*
 * Tests FirebaseHelper's deep links. buildDeepLink puts the link and social tags on the prefix set
 * by setUrl. buildShortDeepLink shortens a long link, shares it through a chooser and answers the
 * JS callback. getShortDeepLink answers its callback with JSON, and getDataUrl reads the link back
 * from the activity's intent. Each asynchronous step completes only after idle().
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FirebaseHelperTest extends HostTest {

    private static final Uri LONG_LINK = Uri.parse("https://links.example/?link=https%3A%2F%2Fgame.example%2Froom");

    /** The text of the share chooser that was started last. */
    private String sharedText() {
        // getNextStartedActivity removes what it returns, so each call reads the next share, or
        // null.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Invite Friend", share.getStringExtra(Intent.EXTRA_SUBJECT));
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The short link that getShortDeepLink hands to JS for the url. */
    private String shortLinkOf(String url) throws Exception {
        JSONObject reply = getShortLinkReply(url);
        assertEquals(1, reply.getInt("responseCode"));
        return reply.getString("extraMessage");
    }

    private JSONObject getShortLinkReply(String url) throws Exception {
        // js() rebuilds its list from the log on each call, so a copy is kept to check that
        // exactly one script was added.
        ArrayList<String> before = new ArrayList<String>(js());
        FirebaseHelper.getInstance().getShortDeepLink(url, "cb");
        idle();
        List<String> now = js();
        String script = now.get(now.size() - 1);
        assertEquals(before.size() + 1, now.size());
        // Strips cb( and ); and reads the first array element, so cb([{"responseCode":1}]); gives
        // the object {"responseCode":1}.
        return new JSONArray(script.substring("cb(".length(), script.length() - ");".length())).getJSONObject(0);
    }

    private String dataUrl() {
        final List<String> links = new ArrayList<String>();
        // getDataUrl hands the link to its callback, and the list fills only after idle().
        FirebaseHelper.getInstance().getDataUrl(links::add, null);
        idle();
        return links.get(0);
    }

    @Test
    public void buildDeepLinkCarriesThePrefixSocialTagsAndMinimumVersion() {
        start(null);
        FirebaseHelper helper = FirebaseHelper.getInstance();
        helper.setUrl("https://game.example/");
        helper.setSocialParam("Poker", "Play with me", "https://game.example/i.png");

        // The parameters follow in this order, each percent-encoded with spaces as %20, and the
        // version argument 12 becomes amv=12.
        assertEquals("https://game.example/?link=https%3A%2F%2Fgame.example%2Froom&amv=12&st=Poker"
                        + "&sd=Play%20with%20me&si=https%3A%2F%2Fgame.example%2Fi.png",
                helper.buildDeepLink(Uri.parse("https://game.example/room"), 12).toString());
    }

    @Test
    public void buildShortDeepLinkSharesTheShortLinkThenCallsBack() {
        start(null);
        FirebaseHelper helper = FirebaseHelper.getInstance();
        helper.buildShortDeepLink(LONG_LINK, "", "cb");
        idle();
        String defaultText = sharedText();
        // With an empty template the shared text ends in the short link, after its last space.
        String shortLink = defaultText.substring(defaultText.lastIndexOf(' ') + 1);
        assertTrue(shortLink, shortLink.startsWith("https://links.example/"));

        helper.buildShortDeepLink(LONG_LINK, "Join me: {0}!", "cb");
        idle();
        assertEquals("Join me: " + shortLink + "!", sharedText());
        // An empty template after Join me reuses that template, so the helper keeps the last
        // non-empty one.
        helper.buildShortDeepLink(LONG_LINK, "", "cb");
        idle();
        assertEquals("Join me: " + shortLink + "!", sharedText());
        // Each of the three shares calls back with the string 1.
        assertEquals(Arrays.asList("cb(\"1\");", "cb(\"1\");", "cb(\"1\");"), js());

        // Opening the short link gives back the decoded long link.
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(shortLink)));
        assertEquals("https://game.example/room", dataUrl());
    }

    @Test
    public void buildShortDeepLinkWithABadPrefixSendsTheErrorAndSharesNothing() {
        start(null);
        FirebaseHelper.getInstance().setUrl("");
        FirebaseHelper.getInstance().buildShortDeepLink(LONG_LINK, "", "cb");
        idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        // The failure's text goes to the callback as a JS string, and no chooser is started.
        assertEquals(Arrays.asList("cb(\"java.lang.IllegalArgumentException: Invalid domain uri prefix: \");"), js());
    }

    @Test
    public void getShortDeepLinkSendsTheShortLinkAsJsonThatOpensTheApp() throws Exception {
        start(null);
        String shortLink = shortLinkOf("https://game.example/table?id=7");
        // The same URL shortens to the same link.
        assertEquals(shortLink, shortLinkOf("https://game.example/table?id=7"));

        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(shortLink)));
        assertEquals("https://game.example/table?id=7", dataUrl());
    }

    @Test
    public void getShortDeepLinkFailureSendsResponseCodeZeroAndAnEmptyUrlNothing() throws Exception {
        start(null);
        FirebaseHelper.getInstance().getShortDeepLink("", "cb");
        idle();
        // An empty URL makes no callback at all, not even a failure.
        assertTrue(js().isEmpty());

        FirebaseHelper.getInstance().setUrl("ftp://links.example/");
        // An ftp prefix yields responseCode 0 rather than no reply.
        assertEquals(0, getShortLinkReply("https://game.example/room").getInt("responseCode"));
    }

    @Test
    public void getDataUrlReadsTheLongLinkOrGivesEmpty() {
        start(new Intent(Intent.ACTION_VIEW, LONG_LINK));
        assertEquals("https://game.example/room", dataUrl());

        // A link without a link parameter gives an empty string, as does an intent with no data.
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/?st=x")));
        assertEquals("", dataUrl());
        activity.setIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("", dataUrl());
    }
}
