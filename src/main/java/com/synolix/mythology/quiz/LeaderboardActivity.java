/*
 * Shows a ranked list of friends' scores from the Facebook Graph API, sends the local high score
 * up, and fills ad slots through callbacks from the CMS activity base. Each onResume, and each
 * successful login, calls setScore and then getScore. getScore asks once for the user_friends
 * permission, then fetches the app's scores, rebuilds friendList, raises the stored local high
 * score if the server's entry for the current user is higher, and installs a new
 * FriendsScoreAdapter. With no access token it clears the active user and restarts the app at
 * MainActivity. Native ads that arrive later are passed into the existing adapter.
 */
package com.synolix.mythology.quiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.synolix.mythology.quiz.adapters.FriendsScoreAdapter;
import com.synolix.mythology.quiz.models.FriendScore;
import com.kovacnicaCmsLibrary.CMSFragmentActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class LeaderboardActivity extends CMSFragmentActivity {

    /**
     * This is the read permission needed to list friends' scores. It is checked against the
     * token's granted set with isSubsetOf.
     */
    private static final List<String> PERMISSIONS_FRIENDS =
            Arrays.asList("user_friends");
    public RelativeLayout adView;
    /**
     * Set on the first permission prompt, so that a second failure to hold user_friends closes the
     * activity instead of prompting again.
     */
    boolean asked = false;
    CallbackManager callbackmanager;
    RecyclerView listView;
    FriendsScoreAdapter mAdapter;
    /**
     * This list is shared with the request callback, which clears and refills it on each fetch
     * before passing it to a new adapter.
     */
    ArrayList<FriendScore> friendList = new ArrayList<>();
    /**
     * This is the publish permission that setScore needs before it posts anything.
     */
    private static final List<String> PERMISSIONS =
            Arrays.asList("publish_actions");
    /**
     * Filled by nativeAvaiableForActionID, so it may still be null when the first adapter is
     * built.
     */
    public ArrayList<CMSAd> mynativeAds;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_leaderboard);

        adView = (RelativeLayout) findViewById(R.id.adView);
        listView = (RecyclerView) findViewById(R.id.listView1);

        listView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        // The login callback below only fires if this manager receives activity results, which
        // onActivityResult forwards to it.
        callbackmanager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackmanager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // Once login succeeds the new permissions are in place, so post and fetch
                        // again. Cancel and error do nothing and leave the current list as it is.
                        setScore();
                        getScore();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The post runs before the fetch, but both requests are asynchronous, so their completions
        // can arrive in either order.
        setScore();
        getScore();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login dialog's result on to the login manager's registered callback.
        callbackmanager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void getScore() {
        if (AccessToken.getCurrentAccessToken() != null) {
            Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
            // If user_friends is missing, the first time starts a read-permission login; its
            // success comes back through setScore and getScore. If the permission is still missing
            // on a later call, the activity closes.
            if (!isSubsetOf(PERMISSIONS_FRIENDS, permissions)){

                if (AccessToken.getCurrentAccessToken().isExpired() == true) {
                }
                if (asked == false) {
                    asked = true;
                    LoginManager.getInstance().logInWithReadPermissions(this,
                            PERMISSIONS_FRIENDS);
                }else{
                    finish();
                }
            }else {
                // A GET on the app's scores edge, with the path built from the app_id string
                // resource.
                GraphRequest postScoreRequest = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/" + getString(R.string.app_id) + "/scores",
                        new Bundle(),
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                try {
                                    // Cleared before the null checks, so a failed response leaves
                                    // no stale rows behind.
                                    friendList.clear();
                                    if (response == null) {
                                        finish();
                                        return;
                                    }
                                    if (response.getJSONObject() == null) {
                                        finish();
                                        return;
                                    }

                                    JSONArray array = response.
                                            getJSONObject()
                                            .getJSONArray("data");
                                    if (array == null) {
                                        finish();
                                        return;
                                    }
                                    SharedPreferences sharedPref =
                                            getSharedPreferences(
                                                    "ActivePlayer", MODE_PRIVATE);
                                    SharedPreferences.Editor editor =
                                            sharedPref.edit();
                                    String currentUserId=sharedPref.getString("userID",
                                            null);
                                    // Stays -1 when no user is active; then currentUserId is null
                                    // and no entry is ever compared.
                                    int myscore=-1;
                                    if(currentUserId!=null){
                                        sharedPref = getSharedPreferences(
                                                currentUserId, Context.MODE_PRIVATE);
                                        editor=sharedPref.edit();
                                        myscore= sharedPref.getInt("highScoree", 0);
                                    }
                                    boolean setme=false;
                                    for (int i = 0; i < array.length(); i++) {
                                        FriendScore fs = new FriendScore();

                                        fs.imgUri = "http://graph.facebook.com/" + array.getJSONObject(i).getJSONObject("user").get("id") + "/picture";
                                        fs.name = array.getJSONObject(i).getJSONObject("user").get("name").toString();
                                        // Rank follows the server's array order: entry i gets rank
                                        // i+1, so the third entry has rank 3.
                                        fs.rank = i + 1;
                                        // The score is converted through its string form, so a
                                        // numeric 1200 and the text "1200" both give 1200.
                                        fs.score = Integer.valueOf(String.valueOf(array.getJSONObject(i).get("score")));
                                        friendList.add(fs);
                                        // Only the first entry whose user id matches the stored
                                        // id, ignoring case, is checked. For example, a server
                                        // score of 150 against a local 120 stores 150 as
                                        // highScoree, while 100 against 120 changes nothing.
                                        if(setme==false){
                                            if(currentUserId!=null){
                                                if(String.valueOf(array.getJSONObject(i).getJSONObject("user").get("id")).
                                                        equalsIgnoreCase(currentUserId)){
                                                    setme=true;
                                                    if(fs.score>myscore) {
                                                        if(editor!=null) {
                                                            editor.putInt("highScoree", fs.score);
                                                            editor.commit();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A JSON error keeps the rows added so far; the adapter is
                                    // still built below when the response carries no error.
                                    e.printStackTrace();
                                }
                                FacebookRequestError error = response.getError();
                                if (error == null) {
                                    // A new adapter is made on every successful fetch with the
                                    // current native ads, which may still be null.
                                    mAdapter = new FriendsScoreAdapter(LeaderboardActivity.this, 0,
                                            mynativeAds, friendList);
                                    listView.setAdapter(mAdapter);

                                }

                            }
                        });
                // The request runs asynchronously, and its callback fills the list later.
                GraphRequest.executeBatchAsync(postScoreRequest);

            }
        }else{
            // With no token, the stored user id is cleared and the task is replaced by a fresh
            // MainActivity.
            SharedPreferences sharedPref = getSharedPreferences(
                    "ActivePlayer", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("userID",
                    null);
            editor.commit();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TASK together with NEW_TASK drops the existing back stack, and finishAffinity
            // closes this activity and the others in its affinity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            ActivityCompat.finishAffinity(LeaderboardActivity.this);
        }
    }
    @SuppressWarnings("SimplifiableIfStatement")
    private boolean isSubsetOf(Collection<String> subset,
                               Collection<String> superset) {
        // An empty subset returns true. For example, ["user_friends"] checked against a granted
        // {"public_profile"} returns false at the first element.
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
    public void setScore() {
        if (AccessToken.getCurrentAccessToken() != null) {
            Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
            // Runs only when publish_actions has been granted; otherwise nothing is posted.
            if (isSubsetOf(PERMISSIONS, permissions)) {
                SharedPreferences sharedPref = getSharedPreferences
                        (
                                "ActivePlayer", Context.MODE_PRIVATE
                        );
                String user=sharedPref.getString("userID",
                        null);
                // The active user's id names their preferences file, which holds highScoree and
                // the posteed flag.
                sharedPref = getSharedPreferences(
                        user, Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor =
                        sharedPref.edit();
                int highscore = sharedPref.getInt("highScoree",
                        0);

                Bundle fbParams = new Bundle();
                // The score goes to the Graph API as a string parameter, so 120 is sent as "120".
                fbParams.putString("score", highscore + "");

                GraphRequest postScoreRequest = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "me/scores",
                        fbParams,
                        HttpMethod.POST,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                FacebookRequestError error = response.getError();
                                if (error == null) {
                                    // After a successful post the flag is stored as true, so later
                                    // calls skip posting.
                                    editor.putBoolean("posteed", true);
                                    editor.commit();
                                }
                            }
                        });
                // The request is sent only when posteed is stored as false. A missing key reads as
                // true, so nothing is sent until false has been stored.
                if (sharedPref.getBoolean("posteed", true) == false) {
                    GraphRequest.executeBatchAsync(postScoreRequest);
                }

            }
        }

    }
    @Override
    public void stickeeAvaiableForActionID(String actionID) {
        try {
            // Any exception from showing the stickee ad is swallowed so that the activity keeps
            // running.
            CMSMain.showStickeeForActionID(this,getString(R.string.cms_stickeez));
        } catch (Exception e) {

        }
    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {
        // The actionID argument is not used here: the banner is looked up by the cms_banner
        // resource and replaces whatever adView currently holds.
        ViewGroup banner = CMSMain.bannerViewForActionID(this,getString(R.string.cms_banner));
        if (banner != null) {
            adView.removeAllViews();
            adView.addView(banner);
        }
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        // Only the native action id from resources is handled, and any other id is ignored.
        if(actionID.equalsIgnoreCase(getString(R.string.cms_native))){
            mynativeAds = CMSMain.getNativeAdsForActionID(this,actionID);

            if(mynativeAds!=null)
                if(mynativeAds.size()>0) {
                    // If no adapter exists yet, the ads stay in mynativeAds and go into the next
                    // adapter that getScore builds.
                    if(mAdapter!=null) {
                        mAdapter.nativeAds = mynativeAds;
                        mAdapter.getItemsTypes();
                        mAdapter.notifyDataSetChanged();
                    }
                }
        }
    }
}
