/*
 * Drives MainActivity's Facebook entry points and checks what reaches the game, read back as
 * "method arg" strings from unity(). Each step calls an internal* method and then idles the main
 * looper, so the messages it posted have run before anything is asserted. Expected payloads are
 * built from the USER and LOGOUT prefixes plus whichever token AccessToken holds at that moment.
 * Because of that, tests read token() right after the step that set it.
 */
package com.cg.archery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FacebookTest extends MainActivityRun {
    /**
     * Deliberately cut off at the token value: each expectation appends the token and the closing
     * "\"}".
     */
    private static final String USER = "{\"id\":\"100000001\",\"name\":\"Robin Archer\",\"token\":\"";
    private static final String LOGOUT = "{\"id\":\"100000001\",\"name\":\"logout\",\"token\":\"";

    private static String token() {
        return AccessToken.getCurrentAccessToken().getToken();
    }

    /**
     * Fails with an index error when nothing was sent, so it is only called after a step that
     * sends.
     */
    private String last() {
        List<String> sent = unity();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void loginAuthAndLinkSendTheSignedInUser() {
        start();
        activity.internalFacebookLogin();
        idle();
        // Captured before the next step, because auth and link each replace the current token.
        String loginToken = token();
        assertTrue(activity.internalIsFacebookToken());
        activity.internalAuthFacebook();
        idle();
        String authToken = token();
        activity.internalFacebookLink();
        idle();
        // Four messages in order: one link each for the login and the auth, then link's logout
        // carrying the auth token, and finally its own link with the newest token.
        assertEquals(Arrays.asList(
                "Callback_FacebookLink " + USER + loginToken + "\"}",
                "Callback_FacebookLink " + USER + authToken + "\"}",
                // link ends the current session first
                "Callback_FacebookLogout " + LOGOUT + authToken + "\"}",
                "Callback_FacebookLink " + USER + token() + "\"}"), unity());
        // A login that fails (the Graph cannot be reached) still answers the game, with "".
        System.setProperty("facebook.graph", "missing.json");
        try {
            activity.internalFacebookLogin();
            idle();
        } finally {
            // Cleared in finally so that a failed assertion cannot leave the Graph unreachable for
            // later tests.
            System.clearProperty("facebook.graph");
        }
        assertEquals("Callback_FacebookLink ", last());
    }

    @Test
    public void logoutSendsTheOldTokenAndNothingWithoutOne() {
        start();
        activity.internalFacebookLogout();
        idle();
        // Logging out with no token sends nothing at all, not an empty answer.
        assertTrue(unity().isEmpty());
        activity.internalFacebookLogin();
        idle();
        String loginToken = token();
        activity.internalFacebookLogout();
        idle();
        assertEquals("Callback_FacebookLogout " + LOGOUT + loginToken + "\"}", last());
        assertFalse(activity.internalIsFacebookToken());
    }

    @Test
    public void unlinkRevokesTheGrantsLogsOutAndTellsTheGame() {
        start();
        activity.internalFacebookLogin();
        idle();
        AccessToken old = AccessToken.getCurrentAccessToken();
        activity.internalFacebookUnlink();
        idle();
        // After the unlink, index 0 holds the login's link message; subList(1, 3) takes the logout
        // and unlink messages that follow it.
        assertFalse(activity.internalIsFacebookToken());
        // The Graph's answer holds no "data", so the game gets "".
        assertEquals(Arrays.asList("Callback_FacebookLogout " + LOGOUT + old.getToken() + "\"}", "Callback_FacebookUnlink "),
                unity().subList(1, 3));
        // A revoked token gets no friends: the response has no JSON, and the game gets "".
        AccessToken.setCurrentAccessToken(old);
        activity.internalGetFacebookFriends();
        idle();
        assertEquals("Callback_GetFacebookFriends ", last());
        // Its unlink fails, and the game still gets "".
        activity.internalFacebookUnlink();
        idle();
        assertEquals("Callback_FacebookUnlink ", last());
    }

    @Test
    public void friendsOfTheSignedInUserReachTheGameAndNothingWithoutAToken() {
        start();
        activity.internalGetFacebookFriends();
        idle();
        assertTrue(unity().isEmpty());
        activity.internalFacebookLogin();
        idle();
        activity.internalGetFacebookFriends();
        idle();
        assertEquals("Callback_GetFacebookFriends {\"datas\":[{\"id\":\"100000002\",\"name\":\"Ada Bowman\"},"
                + "{\"id\":\"100000003\",\"name\":\"Will Fletcher\"}]}", last());
    }

    @Test
    public void shareIsPostedThroughTheDialogAndAnErrorShowsADialog() {
        start();
        activity.internalFacebookShare(7, "Archery", "I scored", "100 points");
        idle();
        assertTrue(logged("ShareDialog", "Archery: I scored 100 points"));
        assertTrue(logged("FB", "share success!"));
        // The same share with an empty title must not post, and instead raises the error dialog
        // checked below.
        activity.internalFacebookShare(7, "", "I scored", "100 points");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertEquals("a link share needs a title", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void inviteSendsTheRequestAndItsRecipientsByEitherDialog() {
        start();
        activity.initInviteFriends();
        idle();
        // initInviteFriends and inviteFriends(true) each send one invite, one through each dialog,
        // so exactly two messages are expected.
        activity.facebookHelper.inviteFriends(true);
        idle();
        List<String> sent = unity();
        assertEquals(2, sent.size());
        for (String invite : sent) {
            // The request id must be the signed-in user's id, an underscore and digits, and "to"
            // must list both friends in this order.
            assertTrue(invite, invite.matches("Callback_FacebookInviteFriends \\{\"request\":\"100000001_\\d+\","
                    + "\"to\":\\[\"100000002\",\"100000003\"]}"));
        }
    }

    @Test
    public void tokenIsValidOnlyWhenPresentUnexpiredAndGrantingBothPermissions() {
        start();
        FacebookHelper helper = activity.facebookHelper;
        // Four cases: no token, a token that expired a second ago, one lacking user_friends, and
        // one with both permissions and 60 s left. Only the last is valid.
        assertFalse(helper.CheckCurTokenValid());
        Date future = new Date(System.currentTimeMillis() + 60000);
        List<String> both = Arrays.asList("public_profile", "user_friends");
        AccessToken.setCurrentAccessToken(new AccessToken("t", "app", "1", both, new Date(System.currentTimeMillis() - 1000)));
        assertFalse(helper.CheckCurTokenValid());
        AccessToken.setCurrentAccessToken(new AccessToken("t", "app", "1", Collections.singletonList("public_profile"), future));
        assertFalse(helper.CheckCurTokenValid());
        AccessToken.setCurrentAccessToken(new AccessToken("t", "app", "1", both, future));
        assertTrue(helper.CheckCurTokenValid());
    }
}
