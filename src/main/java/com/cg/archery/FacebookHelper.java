/*
 * Drives Facebook SDK login, logout, permission revocation, friend listing, sharing and invites
 * for one activity, and turns each outcome into an Android Message for the supplied handler. The
 * constructor builds a single CallbackManager that the login, share and invite callbacks all
 * register with, so the activity must forward its onActivityResult here for any of them to fire. A
 * status field records which operation started the current login or logout, and the access token
 * tracker reads it to decide whether a token change is reported as a logout. A pendingAction field
 * holds a share that waits for a login or a permission grant; handlePendingAction consumes it once
 * and clears it.
 */
package com.cg.archery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps Facebook login, logout, friends and sharing for one activity. Results reach the handler as
 * Messages: what 100 link, 101 unlink, 108 auth, 110 friends, 112 login, 114 logout, 121 invite. An
 * empty string obj marks failure.
 */
public class FacebookHelper {
	/**
	 * Gates the extra Log output in the token tracker, the friend parsing loop and the user info
	 * callback.
	 */
	private boolean debug = true;

	/**
	 * Set by auth, login, logout, link, unlink and the logout error path before SDK work starts;
	 * only LOGOUT is read back, by the token tracker, which resets it to NONE after reporting.
	 */
	private FacebookMessageStatus status = FacebookMessageStatus.NONE;

	/**
	 * Read permissions requested by auth, login and link, and required in full by
	 * CheckCurTokenValid.
	 */
	String[] premissions = { "public_profile", "user_friends" };

	/**
	 * A share queued until a token with the needed permissions exists.
	 */
	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	/**
	 * Computed once in initShare from ShareDialog.canShow; they let performPublish run without a
	 * token and decide whether the dialog is shown at all.
	 */
	private boolean canPresentShareDialog;
	private boolean canPresentShareDialogWithPhotos;

	/**
	 * Token from the most recent successful login; handleRequest sends nothing while it is null.
	 */
	AccessToken accessToken;

	private AccessTokenTracker accessTokenTracker;
	private ProfileTracker profileTracker;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private GameRequestDialog gameRequestDialog;
	private AppInviteDialog appInviteDialog;

	private Activity activity;
	private MessageHandler handler;

	Uri targetUrl;

	/**
	 * Bundle key whose string value resumePendingAction parses back into a PendingAction name.
	 */
	private final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.samples.hellofacebook:PendingAction";
	private PendingAction pendingAction = PendingAction.NONE;

	/**
	 * Order matters: initBase must create callbackManager before initShare and initInvite register
	 * their dialogs against it.
	 */
	public FacebookHelper(Activity activity, MessageHandler handler) {
		this.activity = activity;
		this.handler = handler;
		initBase(activity);
		initTracker();
		initShare();
		initInvite();
	}

	/**
	 * Restores a share that was waiting when activity state was saved. A null bundle, a missing
	 * key or an empty string leave NONE; an unknown name makes valueOf throw, which is caught, so
	 * pendingAction stays NONE.
	 */
	void resumePendingAction(Bundle savedInstanceState) {
		pendingAction = PendingAction.NONE;
		if (savedInstanceState != null) {
			String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
			try {
				if (name != null) {
					if (!name.equals("")) {
						pendingAction = PendingAction.valueOf(name);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Initializes the SDK and routes every login result through loginCallback.
	 */
	private void initBase(final Activity activity) {
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
	}

	private void initLogout(final Activity activity) {
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		LoginManager.getInstance().registerCallback(callbackManager, logoutCallback);
	};

	private void initShare() {
		shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, shareCallback);
		canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
		canPresentShareDialogWithPhotos = ShareDialog.canShow(SharePhotoContent.class);
	};

	private void initTracker() {
		// A profile change after login also runs any waiting share; because handlePendingAction
		// clears the action before running it, a queued share runs at most once even when both
		// this and loginCallback fire.
		profileTracker = new ProfileTracker() {
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
				handlePendingAction();
			}
		};
		profileTracker.startTracking();

		accessTokenTracker = new AccessTokenTracker() {
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				_onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
			}
		};
		accessTokenTracker.startTracking();
	}

	/**
	 * The reported id and token come from the old token, the one being dropped; with no old token
	 * both stay empty strings. Example: logging out a token for user 42 sends what 114 with
	 * {"id":"42","name":"logout","token":"<old token>"}.
	 */
	private void _onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		if (debug) {
			Log.e("FB", "AccessTokenTracker");
			if (oldAccessToken != null)
				Log.e("FB", "old expire=" + oldAccessToken.getExpires());
			if (currentAccessToken != null)
				Log.e("FB", " cur expire=" + currentAccessToken.getExpires());
		}
		try {
			String id = "";
			String token = "";
			if (oldAccessToken != null) {
				id = oldAccessToken.getUserId();
				token = oldAccessToken.getToken();
			}

			// Any other status ignores the change, so token refreshes and logins send nothing from
			// here.
			if (status == FacebookMessageStatus.LOGOUT) {
				JSONObject js = new JSONObject();
				js.put("id", id);
				js.put("name", "logout");
				js.put("token", token);
				handleLogoutSuccess(js.toString());
				status = FacebookMessageStatus.NONE;
			}
		} catch (Exception e) {
			// A JSON failure during a logout reports "" as what 114 and still resets status.
			if (status == FacebookMessageStatus.LOGOUT) {
				handleLogoutFailed();
				status = FacebookMessageStatus.NONE;
			}
			e.printStackTrace();
		}
	}

	/**
	 * Valid means present, not expired, and holding every permission in premissions; any miss
	 * returns false.
	 */
	public boolean CheckCurTokenValid() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null) {
			return false;
		}

		if (accessToken.isExpired()) {
			return false;
		}

		if (!CheckTokenPremission(accessToken, premissions)) {
			return false;
		}

		return true;
	}

	/**
	 * Passes when the granted set contains all requested names, so an empty varargs list passes
	 * for any non-null token. The loop only logs the granted set.
	 */
	boolean CheckTokenPremission(AccessToken accessToken, String... permissions) {
		if (accessToken == null) {
			return false;
		}
		for (String s : accessToken.getPermissions()) {
			Log.e("FB", "permissions=" + s);
		}

		return accessToken.getPermissions().containsAll(Arrays.asList(permissions));
	}

	public enum FacebookMessageStatus {
		NONE, LINK, UNLINK, LOGIN, LOGOUT, AUTH
	};

	/**
	 * Runs a waiting share before fetching user info. The info fetch reports through
	 * handleLinkSuccess (what 100) whatever the status; a cancel or an error reports "" the same way.
	 */
	private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
		// The toast shows at once, before the asynchronous user info request has completed.
		@Override
		public void onSuccess(LoginResult loginResult) {
			Log.e("FB", "login success!");
			handlePendingAction();
			getUserInformation(loginResult);
			Toast.makeText(activity.getBaseContext(), "facebookVerifySuccess", Toast.LENGTH_LONG).show();
		}

		// Clearing pendingAction here keeps a later profile change from running the dropped share.
		@Override
		public void onCancel() {
			Log.e("FB", "login cancel!");
			if (pendingAction != PendingAction.NONE) {
				showAlert();
				pendingAction = PendingAction.NONE;
			}
			handleLinkFailed();
		}

		@Override
		public void onError(FacebookException e) {
			Log.e("FB", "login error!" + pendingAction);
			// An authorization failure with a waiting share alerts. Any other error shows a toast.
			if (pendingAction != PendingAction.NONE && e instanceof FacebookAuthorizationException) {
				showAlert();
				pendingAction = PendingAction.NONE;
			} else {
				Log.e("FB", "logOut" + activity.getBaseContext());
				Toast.makeText(activity.getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
			}
			handleLinkFailed();
		}

		// Title and message come from string resources; the OK button only dismisses.
		private void showAlert() {
			new AlertDialog.Builder(activity).setTitle(R.string.cancelled).setMessage(R.string.permission_not_granted).setPositiveButton(R.string.ok, null).show();
		}
	};

	/**
	 * Only errors give feedback, as an alert with the SDK message; cancel and success just log and
	 * send nothing to the handler.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			Log.d("FB", " share cancel");

		}

		@Override
		public void onError(FacebookException error) {
			Log.d("FB", String.format("share Error: %s", error.toString()));
			String title = activity.getString(R.string.error);
			String alertMessage = error.getMessage();
			showResult(title, alertMessage);
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			Log.d("FB", "share success!");
		}

		private void showResult(String title, String alertMessage) {
			new AlertDialog.Builder(activity).setTitle(title).setMessage(alertMessage).setPositiveButton(R.string.ok, null).show();
		}
	};

	private FacebookCallback<LoginResult> logoutCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult loginResult) {
			Log.e("FB", "logout success!");
		}

		@Override
		public void onCancel() {
			Log.e("FB", "logout cancel!");
			if (pendingAction != PendingAction.NONE) {
				showAlert();
				pendingAction = PendingAction.NONE;
			}
		}

		// Any error other than an authorization failure with a waiting share forces a logout under
		// status LOGOUT, so the token tracker then reports it as what 114.
		@Override
		public void onError(FacebookException e) {
			Log.e("FB", "logout error!" + pendingAction);
			if (pendingAction != PendingAction.NONE && e instanceof FacebookAuthorizationException) {
				showAlert();
				pendingAction = PendingAction.NONE;
			} else {
				Log.e("FB", "logOut" + activity.getBaseContext());
				Toast.makeText(activity.getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
				status = FacebookMessageStatus.LOGOUT;
				LoginManager.getInstance().logOut();
			}
		}

		private void showAlert() {
			new AlertDialog.Builder(activity).setTitle(R.string.cancelled).setMessage(R.string.permission_not_granted).setPositiveButton(R.string.ok, null).show();
		}
	};

	/**
	 * Starts a read-permission login marked AUTH; its result arrives through loginCallback like
	 * every other login.
	 */
	public void auth() {
		try {
			status = FacebookMessageStatus.AUTH;
			LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(premissions));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends what 108 and then resets status to NONE; handleAuthFailed goes through the same path
	 * with "".
	 */
	void handleAuthSuccess(String info) {
		Message handlerMessage = new Message();
		handlerMessage.what = 108;
		handlerMessage.obj = info;
		handler.sendMessage(handlerMessage);
		status = FacebookMessageStatus.NONE;
	}

	void handleAuthFailed() {
		handleAuthSuccess("");
	}

	/**
	 * Sends no message at all when the current token is missing, expired or lacks a read
	 * permission.
	 */
	public void getFriends() {
		try {
			if (CheckCurTokenValid()) {
				GetFriendList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The request runs asynchronously; a null response produces no message.
	 */
	void GetFriendList() {
		Log.d("FB", "get friend list.");

		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", null, HttpMethod.GET, new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response) {
				if (response != null) {
					Log.e("FB", "Friends GET:" + response.toString());
					parseFriendsFromResponse(response);
					Log.e("FB", "Friends GET:" + response.toString());
				}
			}
		});

		request.executeAsync();
	}

	/**
	 * Wraps the Graph data array as {"datas":[...]} and sends it as what 110. Example: data
	 * [{"id":"1","name":"A"}] becomes {"datas":[{"id":"1","name":"A"}]}. A missing JSON body or
	 * data field throws, and "" is sent instead.
	 */
	void parseFriendsFromResponse(GraphResponse response) {
		try {
			JSONArray array = response.getJSONObject().getJSONArray("data");
			String data = "{\"datas\":" + array + "}";

			Log.e("FB", "friends response:" + data);

			Message handlerMessage = new Message();
			handlerMessage.what = 110;
			handlerMessage.obj = data;
			handler.sendMessage(handlerMessage);

			if (debug) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject js = array.getJSONObject(i);
					Log.e("FB", "i=" + i + " id=" + js.getString("id") + " name=" + js.getString("name"));
				}
			}

		} catch (Exception e) {
			Log.e("FB", "friends response null:");
			Message handlerMessage = new Message();
			handlerMessage.what = 110;
			handlerMessage.obj = "";
			handler.sendMessage(handlerMessage);
			e.printStackTrace();
		}
	}

	/**
	 * Plain holder for share text: postStatusUpdate joins dsp and addDsp and clamps id.
	 */
	class ShareContent {
		public int id;
		public String title;
		public String dsp;
		public String addDsp;
	}

	public ShareContent newShareContent() {
		return new ShareContent();
	}

	ShareContent shareContent;

	/**
	 * Stores the content for postStatusUpdate, which reads it when the pending action runs,
	 * possibly only after a login completes.
	 */
	public void share(ShareContent content) {
		shareContent = content;
		performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog, "public_profile");
	}

	public void sharePhoto() {
		performPublish(PendingAction.POST_PHOTO, canPresentShareDialogWithPhotos, "public_profile");
	}

	/**
	 * With a token, the action is queued and either runs now, if the token holds every listed
	 * permission, or after a publish-permission login whose onSuccess runs it. Without a token it
	 * runs only when allowNoToken is true; otherwise it is dropped with no message.
	 */
	private void performPublish(PendingAction action, boolean allowNoToken, String... permissions) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			pendingAction = action;
			if (CheckTokenPremission(accessToken, permissions)) {
				handlePendingAction();
				return;
			} else {
				Log.e("FB", "publis need more premission, login agin");
				status = FacebookMessageStatus.NONE;
				LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(permissions));
				return;
			}
		} else {
			if (allowNoToken) {
				Log.e("FB", "publish allow no token");
				pendingAction = action;
				handlePendingAction();
			}
		}
	}

	/**
	 * Reads and clears pendingAction before dispatching, so a second trigger finds NONE and the
	 * share cannot run twice.
	 */
	private void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
		case NONE:
			break;
		case POST_PHOTO:
			postPhoto();
			break;
		case POST_STATUS_UPDATE:
			postStatusUpdate();
			break;
		}
	}

	/**
	 * Returns quietly when share was never called. The description is dsp, a space, then addDsp,
	 * so a null addDsp appends the text "null". Example: id 12 clamps to 9 and iconId is 9/3%3 =
	 * 0; id 4 gives 4/3%3 = 1.
	 */
	private void postStatusUpdate() {
		if (null == shareContent) {
			Log.e("FB", "share content is null!");
			return;
		}
		int id = shareContent.id;
		if (id > 9) {
			id = 9;
		}
		int iconId = id / 3 % 3;

		String name = shareContent.title;
		String dsp = shareContent.dsp;
		String addDspstr = shareContent.addDsp;
		dsp += " ";
		dsp += addDspstr;
		Log.e("share content", "title=" + name + " dsp=" + dsp);

		if (canPresentShareDialog) {
			Log.e("FB", "share dialog show");
			shareDialog.show(new ShareLinkContent.Builder().setContentTitle(name).setContentDescription(dsp).build());
		} else {
			Log.e("FB", "share dialog can't show");
		}
	}

	/**
	 * Shares the app icon bitmap as a single photo; without photo dialog support it only logs.
	 */
	private void postPhoto() {
		Bitmap image = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.app_icon);
		SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
		ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
		photos.add(photo);

		SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().setPhotos(photos).build();

		if (canPresentShareDialogWithPhotos) {
			shareDialog.show(sharePhotoContent);
		} else {
			Log.e("FB", "share phto dialog can't show");
		}
	}

	/**
	 * Both dialogs register on the shared callbackManager; cancel and error come from
	 * InviteCallback, and only success differs in how the request id and recipients are read.
	 */
	private void initInvite() {
		gameRequestDialog = new GameRequestDialog(activity);
		gameRequestDialog.registerCallback(callbackManager, new InviteCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				handleInviteResult(result.getRequestId(), result.getRequestRecipients());
			}
		});
		appInviteDialog = new AppInviteDialog(activity);
		appInviteDialog.registerCallback(callbackManager, new InviteCallback<AppInviteDialog.Result>() {
			@Override
			public void onSuccess(AppInviteDialog.Result result) {
				// App invite results carry a Bundle, from which the "request" id and the "to"
				// recipient list are read.
				handleInviteResult(result.getData().getString("request"), result.getData().getStringArrayList("to"));
			}
		});
	};

	/**
	 * A cancelled or failed invite reaches the handler as "".
	 */
	private abstract class InviteCallback<T> implements FacebookCallback<T> {
		@Override
		public void onCancel() {
			Log.d("FB", "invite cancel");
			handleInviteFailed();
		}

		@Override
		public void onError(FacebookException error) {
			Log.d("FB", "invite error: " + error);
			handleInviteFailed();
		}
	}

	/**
	 * true picks the game request dialog, false the app invite dialog.
	 */
	public void inviteFriends(boolean facebookGameRequest) {
		if (facebookGameRequest) {
			InviteFriends_byGameRequestDialog();
		} else {
			inviteFriends_byAppInviteDialog();
		}
	}

	public void InviteFriends_byGameRequestDialog() {
		gameRequestDialog.show(new GameRequestContent.Builder().setMessage(activity.getString(R.string.app_name)).build());
	}

	public void inviteFriends_byAppInviteDialog() {
		// The app link is the Play Store page built from this app's own package name.
		appInviteDialog.show(new AppInviteContent.Builder().setApplinkUrl("https://play.google.com/store/apps/details?id=" + activity.getPackageName()).build());
	}

	/**
	 * Sends what 121 with {"request","to":[...]}, the request id and its recipients.
	 */
	void handleInviteResult(String requestId, List<String> recipients) {
		// A JSON failure sends "" as what 121 instead.
		try {
			JSONObject js = new JSONObject();
			js.put("request", requestId);
			js.put("to", new JSONArray(recipients));
			handleInviteSuccess(js.toString());
		} catch (Exception e) {
			handleInviteFailed();
			e.printStackTrace();
		}
	}

	void handleInviteSuccess(String info) {
		Message handlerMessage = new Message();
		handlerMessage.what = 121;
		handlerMessage.obj = info;
		handler.sendMessage(handlerMessage);
	}

	/**
	 * Failure reuses the success path with an empty string, like the other Failed methods.
	 */
	void handleInviteFailed() {
		handleInviteSuccess("");
	}

	/**
	 * Clears only the activity reference.
	 */
	public void onDestroy() {
		try {
			activity = null;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Must be called from the activity's onActivityResult; this is how the login, share and invite
	 * dialogs deliver results to their registered callbacks.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (callbackManager != null) {
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the login token in the field handleRequest checks, then asks the Graph me endpoint for
	 * the id and name fields only.
	 */
	private void getUserInformation(LoginResult loginResult) {
		accessToken = loginResult.getAccessToken();
		Log.d("FB", "access token got.");
		Log.e("FB", "uid=" + accessToken.getUserId() + " premission=" + accessToken.getPermissions() + " appid=" + accessToken.getApplicationId() + " describe="
				+ accessToken.describeContents() + " expires date=" + accessToken.getExpires() + " expires in key =expires_in");
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				if (debug) {
					Log.e("FB", "user informatin:" + response);
				}
				handleRequest(object, response);
			}
		});

		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Sends what 100 with {"id","name","token"}: id and name come from the Graph object, token
	 * from the saved login token. optString yields "" for a missing field; a null object throws
	 * and sends "" instead.
	 */
	private void handleRequest(JSONObject object, GraphResponse response) {
		if (accessToken != null) {
			try {
				String id = object.optString("id");
				String name = object.optString("name");
				String token = accessToken.getToken();

				JSONObject js = new JSONObject();
				js.put("id", id);
				js.put("name", name);
				js.put("token", token);
				handleLinkSuccess(js.toString());
			} catch (Exception e) {
				handleLinkFailed();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Marks LOGIN, but the result still flows through loginCallback.
	 */
	public void login() {
		try {
			Log.e("FB", "login");
			status = FacebookMessageStatus.LOGIN;
			LoginManager.getInstance().logInWithReadPermissions(this.activity, Arrays.asList(premissions));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns without any message when there is no token or it has expired. Otherwise status
	 * LOGOUT lets the token tracker report what 114 when logOut drops the token.
	 */
	public void logout() {
		try {
			Log.e("FB", "logout");
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken == null) {
				return;
			} else {
				if (accessToken.isExpired()) {
					return;
				}
			}
			Log.e("FB", "Do_logout");
			status = FacebookMessageStatus.LOGOUT;
			LoginManager.getInstance().logOut();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends what 112 with info; handleLoginFailed sends "" the same way.
	 */
	public void handleLoginSuccess(String info) {
		Message handlerMessage = new Message();
		handlerMessage.what = 112;
		handlerMessage.obj = info;
		handler.sendMessage(handlerMessage);
	}

	public void handleLoginFailed() {
		handleLoginSuccess("");
	}

	public void handleLogoutSuccess(String info) {
		Message handlerMessage = new Message();
		handlerMessage.what = 114;
		handlerMessage.obj = info;
		handler.sendMessage(handlerMessage);
	}

	public void handleLogoutFailed() {
		handleLogoutSuccess("");
	}

	/**
	 * Logs out any live token first, then starts a read-permission login marked LINK whose user
	 * info arrives as what 100.
	 */
	public void link() {
		try {
			logout();
			Log.e("FB", "link");
			status = FacebookMessageStatus.LINK;
			LoginManager.getInstance().logInWithReadPermissions(this.activity, Arrays.asList(premissions));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Revokes the app's permissions with a DELETE on /me/permissions/, then logs out in the
	 * callback whatever the outcome. A response without JSON sends "" as what 101; otherwise the
	 * message carries the body's data object, or null if it has none.
	 */
	public void unlink() {
		Log.e("dev", "unlink");
		status = FacebookMessageStatus.UNLINK;
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {

			@Override
			public void onCompleted(GraphResponse response) {
				logout();
				JSONObject jsonObject = response.getJSONObject();
				if (jsonObject == null) {
					Log.e("dev", "解绑Facebook失败");
					handleUnlinkFailed();
					return;
				}
				Log.e("dev", "解绑Facebook直接返回的信息是" + jsonObject.toString());

				JSONObject jsonBackObj = null;
				try {
					jsonBackObj = jsonObject.getJSONObject("data");
					Log.e("dev", "解绑FacebooStr成功 id:" + jsonBackObj.getString("id") + ", token:" + jsonBackObj.getString("token"));
				} catch (Exception e) {
					Log.e("dev", "解绑FacebooStr失败" + e.getStackTrace().toString());
				}
				Message handle_message = new Message();
				handle_message.what = 101;
				handle_message.obj = jsonBackObj;
				handler.sendMessage(handle_message);

			}
		});
		request.executeAsync();

	}

	/**
	 * Sends what 100; reached from handleRequest and, through handleLinkFailed, from the login
	 * cancel and error paths.
	 */
	void handleLinkSuccess(String info) {
		Message handlerMessage = new Message();
		handlerMessage.what = 100;
		handlerMessage.obj = info;
		handler.sendMessage(handlerMessage);
	}

	void handleLinkFailed() {
		handleLinkSuccess("");
	}

	/**
	 * Sends what 101 with a string, while unlink sends the Graph's JSONObject under the same code.
	 */
	void handleUnlinkSuccess(String info) {
		Message handlerMessage = new Message();
		handlerMessage.what = 101;
		handlerMessage.obj = info;
		handler.sendMessage(handlerMessage);
	}

	void handleUnlinkFailed() {
		handleUnlinkSuccess("");
	}

	public void onPause() {
	};

	public void onResume() {
	};

	int testIconId = 0;
}
