/*
 * Checks the activity's Facebook bridge: logging in, adding a publish permission, logging out, and
 * inviting friends filtered by device platform and an exclusion list. Each test starts with no
 * active session and a sign-in account whose "me/friends" data is fixed. Each invite reads the
 * last OnFacebookRequestSent message Unity received. Before retreiveFacebook, or after
 * logoutFacebook, that message is empty.
 */
package com.drarolix.mijnlieff;

import static com.drarolix.mijnlieff.GameHost.logs;
import static com.drarolix.mijnlieff.GameHost.unityMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    AWUnityPlayerNativeActivity game;

    @Before
    public void launch() throws Exception {
        Session.setActiveSession(null);
        // Friend 5 has iOS and Android, 7 only Android, 9 only iOS and 11 no devices, so each
        // platform filter below picks a known subset.
        Session.setSignInAccount(new JSONObject().put("me/friends", new JSONObject("{\"data\":["
                + "{\"id\":\"5\",\"name\":\"Ann\",\"devices\":[{\"os\":\"iOS\"},{\"os\":\"Android\"}]},"
                + "{\"id\":\"7\",\"devices\":[{\"os\":\"Android\"}]},"
                + "{\"id\":\"9\",\"devices\":[{\"os\":\"iOS\"}]},{\"id\":\"11\"}]}")));
        game = Robolectric.buildActivity(AWUnityPlayerNativeActivity.class).setup().get();
    }

    static String invite(String excludeCSV, String platformCSV) throws InterruptedException {
        // Clearing the log first makes unityMessage and logs see only what this invitation wrote,
        // not an earlier answer.
        ShadowLog.clear();
        AWUnityPlayerNativeActivity.inviteFriendsRequestDialog(excludeCSV, "Play", "Join me", platformCSV);
        return unityMessage("GameController#OnFacebookRequestSent");
    }

    @Test
    public void invitesEachFriendOnTheGivenPlatformsOnce() throws Exception {
        game.retreiveFacebook();
        assertEquals("5,7", invite("", "Android"));
        assertEquals("5", invite("7", "Android"));
        // Friend 5 matches both platforms but is listed once, and 11 never appears.
        assertEquals("5,7,9", invite("", "iOS,Android"));

        // No friend uses Windows, so the answer is empty, yet the dialog still opens with an empty
        // suggestion list.
        assertEquals("", invite("", "Windows"));
        assertTrue(logs("FacebookWebDialog").get(0).endsWith("suggestions=[]"));
    }

    @Test
    public void graphErrorsReachUnityAsEmpty() throws Exception {
        assertEquals("", invite("", "Android"));
        game.retreiveFacebook();
        game.logoutFacebook();
        assertEquals("", invite("", "Android"));
        // Neither failed request opened a dialog.
        assertTrue(logs("FacebookWebDialog").isEmpty());
    }

    @Test
    public void logsInAddsWritePermissionAndLogsOut() {
        game.retreiveFacebook();
        Session session = Session.getActiveSession();
        assertTrue(session.isOpened());
        game.retreiveFacebookWritePermission();
        assertTrue(session.getPermissions().contains("publish_actions"));
        game.logoutFacebook();
        assertFalse(session.isOpened());
        // Logging out closes the session object and also clears the active session.
        assertNull(Session.getActiveSession());
    }
}
