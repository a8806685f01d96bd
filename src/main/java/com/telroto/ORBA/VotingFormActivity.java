/*
 * Shows a voting form for one nominee, fills its five fields from stored preferences, and on a
 * valid vote sends the encrypted entries to an XML-RPC server through VotingTask, then records the
 * returned vote count in a local database. Two optional toggles decide whether shouldTweet and
 * shouldFacebook post a message when the vote is sent. Twitter login gets a request token held in
 * static fields and completes in onNewIntent. Facebook login runs through the active Session and
 * SessionStatusCallback. mSharedPreferences holds the Twitter tokens and the fb_login flag, and
 * onCreate must set it before any other method reads it.
 */
package com.telroto.ORBA;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class VotingFormActivity extends CustomActivity {

    /**
     * Read by shouldTweet when a vote is sent; changed only through onTweet, offTweet and
     * toggleTweet, which also recolor btnTwitter to match.
     */
    boolean sendTweet = false;
    /**
     * Read by shouldFacebook when a vote is sent; changed only through onFB, offFB and toggleFB,
     * which also recolor btnFacebook to match.
     */
    boolean sendFB = false;
    EditText txtName;
    EditText txtNric;
    EditText txtEmail;
    EditText txtContact;
    EditText txtAddress;
    Button btnVote;
    Button btnTwitter, btnFacebook;
    /**
     * Backgrounds behind the five fields; validateField recolors each one to mark its field as
     * empty or filled.
     */
    RelativeLayout bgName, bgNric, bgEmail, bgContact, bgAddress;

    TextView tvName;
    TextView tvVotingInstruction;

    /**
     * Both come from the launching intent; nominee_id is sent with the vote and keys the local
     * database update, and a non-null contest_id makes this form the static instance.
     */
    String nominee_id, contest_id;
    /**
     * Parsed from the intent and written back to the local database when the server answers that a
     * vote was already cast today.
     */
    int existing_vote;


    /**
     * Used in the tweet and Facebook post texts.
     */
    private String nominee_name;

    /**
     * Shown while a vote is in progress; its touch listener consumes every touch so the form
     * beneath cannot be used until it is hidden.
     */
    RelativeLayout loading_view;

    /**
     * Set by askOAuth and read by onNewIntent to exchange for an access token, so it must survive
     * between those two calls; being static, it is shared by every instance of the form.
     */
    private static RequestToken requestToken;
    /**
     * Replaced by askOAuth for the login flow and again by shouldTweet with the stored access
     * token.
     */
    private static Twitter twitter;
    private static TwitterStream twitterStream;
    /**
     * Static and assigned in onCreate; holds oauth_token, oauth_token_secret and fb_login.
     */
    private static SharedPreferences mSharedPreferences;

    /**
     * Never read or written.
     */
    private boolean running = false;

    /**
     * Set only when the launching intent carries a contest_id, and cleared when that form is
     * destroyed.
     */
    static VotingFormActivity instance;

    /*
     * To use any requests-based call, you should have a valid Session object in hand
     */

    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    @Override
    public void onStart() {
        super.onStart();
        // Relies on onCreate having set an active session whenever none existed; onStop removes
        // the same callback.
        Session.getActiveSession().addCallback(statusCallback);

    }

    @Override
    public void onStop() {
        super.onStop();
        Session.getActiveSession().removeCallback(statusCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result of the Facebook login or permission screen back to the session so that
        // it can change state and call statusCallback.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        Common.log(requestCode + "  " + resultCode + " " + data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        // Lets onCreate restore this session through Session.restoreSession after the activity is
        // recreated.
        Session.saveSession(session, outState);
    }

    /**
     * Logs every state change; once the session is OPENED it asks for publish permission if
     * needed, records the login in fb_login and turns Facebook posting on.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (exception != null) {
                Common.log("Login " + state.toString() + "  " + exception.toString());
            }
            Common.log("state " + state.toString());
            if (state == SessionState.OPENED) {
                // Log in just happened.

                List<String> permissions = session.getPermissions();
                // For example, if the granted permissions are only a read permission,
                // publish_actions is missing and a new publish request is made before posting is
                // enabled.
                if (!isSubsetOf(PERMISSIONS, permissions)) {
                    // Set here but never read.
                    pendingPublishReauthorization = true;
                    Session.NewPermissionsRequest newPermissionsRequest = new Session
                            .NewPermissionsRequest(VotingFormActivity.this, PERMISSIONS);
                    session.requestNewPublishPermissions(newPermissionsRequest);
                }
                // commit writes synchronously, so fb_login is stored before onFB runs.
                mSharedPreferences.edit().putBoolean("fb_login", true).commit();
                onFB();
            }
        }
    }

    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * Declared but never used.
     */
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";

    private boolean pendingPublishReauthorization = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.votingform_layout);
        mSharedPreferences = getSharedPreferences(Common.PREFERENCE_NAME, MODE_PRIVATE);

        // A session is built only when none is active: first from the saved bundle, otherwise a
        // fresh one.
        Session session = Session.getActiveSession();
        if (session == null) {

            if (savedInstanceState != null) {
                session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(this);
            }
            Session.setActiveSession(session);
            // A session with a cached token is opened for reading straight away, without showing a
            // login screen.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
            }
        }
        // Lets network calls run on the main thread. shouldTweet and shouldFacebook make
        // blocking network calls; the vote button runs them on a thread of their own.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // The cross button leaves through back, which finishes this form.
        Button backBtn = (Button) findViewById(R.id.btnCross);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        txtName = (EditText) findViewById(R.id.txtName);
        txtNric = (EditText) findViewById(R.id.txtNric);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtContact = (EditText) findViewById(R.id.txtContact);
        txtAddress = (EditText) findViewById(R.id.txtAddress);
        btnVote = (Button) findViewById(R.id.btnVote);
        btnTwitter = (Button) findViewById(R.id.btnTwitter);
        btnFacebook = (Button) findViewById(R.id.btnFacebook);
        tvName = (TextView) findViewById(R.id.nominee_name);
        tvVotingInstruction = (TextView) findViewById(R.id.voting_instruction);

        bgName = (RelativeLayout) findViewById(R.id.bgName);
        bgNric = (RelativeLayout) findViewById(R.id.bgNric);
        bgEmail = (RelativeLayout) findViewById(R.id.bgEmail);
        bgContact = (RelativeLayout) findViewById(R.id.bgContact);
        bgAddress = (RelativeLayout) findViewById(R.id.bgAddress);


        loading_view = (RelativeLayout) findViewById(R.id.loading_view);
        // Returning true consumes every touch, so taps fall through to nothing while the overlay
        // is visible.
        loading_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return true;
            }
        });

        Intent i = getIntent();
        setInfo(i.getStringExtra("nominee_name"), i.getStringExtra("voting_instruction"));
        contest_id = i.getStringExtra("contest_id");
        nominee_id = i.getStringExtra("nominee_id");
        // The launching intent must carry existing_vote as a decimal string; parseInt throws
        // NumberFormatException on null or non-numeric text.
        existing_vote = Integer.parseInt(i.getStringExtra("existing_vote"));
        Log.v("existing_vote", "" + existing_vote);
        nominee_name = i.getStringExtra("nominee_name");

        // Forms opened without a contest_id never become the static instance.
        if (contest_id != null) {
            instance = this;
        }

        btnVote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Every field must be non-blank. The tweet and Facebook post are sent on a thread
                // of their own as the vote request starts, so they go out even if the vote later
                // fails.
                if (validateForm()) {
                    loading_view.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            shouldTweet();
                            shouldFacebook();
                        }
                    }).start();
                    // The URL reaches VotingTask.doInBackground as args[0]; the network call
                    // therefore runs off the main thread.
                    String urlServer = "https://www.best-building-vote.example/xmlrpc.php";
                    VotingTask task = new VotingTask();
                    task.execute(new String[]{urlServer});
                }
            }
        });
        btnTwitter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no stored token, the first tap starts the OAuth flow instead of toggling;
                // onNewIntent turns tweeting on once the token is saved.
                if (!isConnected()) {
                    askOAuth();
                } else {
                    toggleTweet();
                }

            }
        });
        btnFacebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // While posting is off, a tap starts the login and the session callback turns
                // posting on once OPENED; while it is on, a tap turns it off.
                if (!sendFB)
                    onClickLogin();
                else
                    toggleFB();
            }
        });
        // A separate preference file from mSharedPreferences; storeInfomation fills it after a
        // successful vote, and each missing key falls back to an empty field.
        SharedPreferences pref = getSharedPreferences("ORBA-MA", MODE_PRIVATE);

        txtName.setText(pref.getString("name", ""));
        txtNric.setText(pref.getString("nric", ""));
        txtEmail.setText(pref.getString("email", ""));
        txtContact.setText(pref.getString("contact", ""));
        txtAddress.setText(pref.getString("address", ""));
    }

    private void onClickLogin() {
        Session session = Session.getActiveSession();
        // A session that is neither opened nor closed, such as a newly created one, is opened in
        // place; otherwise openActiveSession makes a new session and may show the login screen.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
        } else {
            Session.openActiveSession(this, true, statusCallback);
        }
    }






    /**
     * True when the session isn't closed and a Facebook login was recorded. Not called.
     */
    private boolean checkFBLogin() {
        Session session = Session.getActiveSession();
        if (!session.isClosed() && mSharedPreferences.getBoolean("fb_login", false))
            return true;
        else
            return false;

    }



    /* Twitter Starts Here */
    public void shouldTweet() {

        // Runs on the vote button's background thread; updateStatus blocks until Twitter answers,
        // and a TwitterException is only printed, so a failed tweet does not affect the vote.
        if (sendTweet) {
            try {
                // A missing token yields empty strings here; isConnected decides whether tweeting
                // could be turned on.
                String oauthAccessToken = mSharedPreferences.getString("oauth_token", "");
                String oAuthAccessTokenSecret = mSharedPreferences.getString("oauth_token_secret", "");

                ConfigurationBuilder confbuilder = new ConfigurationBuilder();
                Configuration conf = confbuilder.setOAuthConsumerKey(Common.CONSUMER_KEY)
                        .setOAuthConsumerSecret(Common.CONSUMER_SECRET)
                        .setOAuthAccessToken(oauthAccessToken)
                        .setOAuthAccessTokenSecret(oAuthAccessTokenSecret)
                        .build();
                twitter = new TwitterFactory(conf).getInstance();
                twitter.updateStatus("I’ve voted for " + nominee_name + " in Orchard Road’s Best Dressed Building Contest on @Orchard! Join me:goo.gl/SJ1ENk");
            } catch (TwitterException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns true when every element of subset is in superset, and so also when subset is empty;
     * with subset [publish_actions] and superset [a, b] the loop returns false on its first
     * element.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts a link to the user's feed when sendFB is set; executeAndWait blocks the calling
     * thread, which is the vote button's background thread.
     */
    public void shouldFacebook() {

        if (sendFB) {
            final Session session = Session.getActiveSession();
            if (session != null) {
                Bundle bundle_params = new Bundle();
                // The text takes the name typed in the form, not the Facebook profile name.
                bundle_params.putString("description", txtName.getText().toString() + " has voted for " + nominee_name + ". Cast your vote on Orchard Road’s mobile app “@Orchard” and stand a chance to win up to $500 worth of shopping vouchers!");
                bundle_params.putString("link", "http://www.best-building-vote.example/christmas/best-dressed-building-contest-2013/");
                bundle_params.putString("message", "");
                bundle_params.putString("name", "Vote for Orchard Road’s Best Dressed Building and Win!");

                Request requestpost = new Request(Session.getActiveSession(), "me/feed", bundle_params, HttpMethod.POST,
                        new Request.Callback() {

                            @Override
                            public void onCompleted(Response response) {
                                // Each of these checks only returns early; the post id is read but
                                // nothing follows from it.
                                if (VotingFormActivity.this.isFinishing()
                                        || response.getError() != null
                                        || response.getGraphObject() == null) {
                                    return;
                                }
                                Object postId = response.getGraphObject().getProperty("id");

                                if (postId == null) {
                                    return;
                                }

                                if ((postId instanceof String) && ((String) postId).isEmpty()) {
                                    return;
                                }

                            }

                        }
                );
                requestpost.executeAndWait();
            }
        }
    }

    private boolean isConnected() {
        // Checks only that a token is stored, not that Twitter still accepts it.
        return mSharedPreferences.getString("oauth_token", null) != null;
    }

    /**
     * Runs on the main thread, which the StrictMode policy set in onCreate allows; the callback
     * URL is the prefix that onNewIntent watches for.
     */
    private void askOAuth() {
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        configurationBuilder.setOAuthConsumerKey(Common.CONSUMER_KEY);
        configurationBuilder.setOAuthConsumerSecret(Common.CONSUMER_SECRET);
        Configuration configuration = configurationBuilder.build();
        twitter = new TwitterFactory(configuration).getInstance();
        try {
            requestToken = twitter.getOAuthRequestToken("oauth://t4jsample");
            Intent intent = new Intent(VotingFormActivity.this, VotingFormCallBack.class);

            // VotingFormCallBack receives the authentication URL; Twitter's reply reaches this
            // form again through onNewIntent.
            intent.putExtra("uri", requestToken.getAuthenticationURL());
            startActivity(intent);
        } catch (TwitterException e) {
            e.printStackTrace();
        }
    }

    private void disconnectTwitter() {
        // Removing both keys makes isConnected false.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove("oauth_token");
        editor.remove("oauth_token_secret");
        editor.commit();
    }

    /**
     * &= rather than && means every field is checked and recolored, so all empty fields are marked
     * at once instead of stopping at the first.
     */
    public boolean validateForm() {
        boolean val = true;
        val &= validateField(txtName, bgName);
        val &= validateField(txtNric, bgNric);
        val &= validateField(txtEmail, bgEmail);
        val &= validateField(txtContact, bgContact);
        val &= validateField(txtAddress, bgAddress);

        return val;
    }


    /**
     * Returns false and marks the background when the text is empty after trimming, so a field
     * holding only spaces counts as empty.
     */
    private boolean validateField(EditText txt, RelativeLayout bg) {
        // Both colors are packed ARGB ints passed to setBackgroundColor.
        int invalid_color = -1374714;
        int valid_color = -2434342;
        if (txt.getText().toString().trim().equals("")) {
            bg.setBackgroundColor(invalid_color);
            return false;
        } else {
            bg.setBackgroundColor(valid_color);
        }
        return true;
    }

    /**
     * Stores the raw, unencrypted entries so the next form opens prefilled; called only after the
     * server accepts a vote.
     */
    public void storeInfomation() {
        getSharedPreferences("ORBA-MA", MODE_PRIVATE).edit().putString("name", txtName.getText().toString())
                .putString("nric", txtNric.getText().toString())
                .putString("email", txtEmail.getText().toString())
                .putString("contact", txtContact.getText().toString())
                .putString("address", txtAddress.getText().toString())
                .commit();
    }

    public void setInfo(String nominee_name, String voting_instruction) {
        tvName.setText(nominee_name);
        tvVotingInstruction.setText(voting_instruction);


    }


    @Override
    public void back() {
        // Finishes this form before handing over to CustomActivity's back.
        finish();
        super.back();
    }

    public void toggleTweet() {
        // Flips the flag, then lets onTweet or offTweet set it again explicitly and recolor the
        // button.
        sendTweet = !sendTweet;
        if (sendTweet) {
            onTweet();
        } else {
            offTweet();
        }
    }

    public void offTweet() {
        sendTweet = false;
        btnTwitter.setBackgroundColor(-7763575);
    }

    public void onTweet() {
        sendTweet = true;
        btnTwitter.setBackgroundColor(-16733202);
    }

    /* Facebook Start Here */
    public void toggleFB() {
        // Flips the flag, then lets onFB or offFB set it again explicitly and recolor the button.
        sendFB = !sendFB;
        if (sendFB) {
            onFB();
        } else {
            offFB();
        }
    }

    public void offFB() {
        sendFB = false;
        btnFacebook.setBackgroundColor(-7763575);
    }

    public void onFB() {
        sendFB = true;
        btnFacebook.setBackgroundColor(-12821867);
    }

    /* Facebook ends here */

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles the Twitter callback; other intents pass through with only the superclass call.
        final Uri uri = intent.getData();

        // Only handle the Twitter OAuth callback
        if (uri != null && uri.toString().startsWith("oauth://t4jsample")) {


            String verifier = uri.getQueryParameter("oauth_verifier");

            try {
                // Uses the static twitter and requestToken left by askOAuth; any failure is logged
                // and no token is stored.
                AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);

                SharedPreferences.Editor e = mSharedPreferences.edit();
                e.putString("oauth_token", accessToken.getToken());
                e.putString("oauth_token_secret", accessToken.getTokenSecret());
                e.commit();
            } catch (Exception e) {
                Common.log(e.getMessage());
            }
            // Tweeting turns on only when the exchange above stored a token.
            if (isConnected()) {
                onTweet();

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An intent carrying bringfront turns tweeting on if a token is stored.
        if (getIntent().getBooleanExtra("bringfront", false)) {
            if (isConnected())
                onTweet();
        }
        if (isConnected()) {

            String oauthAccessToken = mSharedPreferences.getString("oauth_token", "");
            String oAuthAccessTokenSecret = mSharedPreferences.getString("oauth_token_secret", "");

            ConfigurationBuilder confbuilder = new ConfigurationBuilder();
            Configuration conf = confbuilder.setOAuthConsumerKey(Common.CONSUMER_KEY)
                    .setOAuthConsumerSecret(Common.CONSUMER_SECRET)
                    .setOAuthAccessToken(oauthAccessToken)
                    .setOAuthAccessTokenSecret(oAuthAccessTokenSecret)
                    .build();
            // twitterStream is built here but never used.
            twitterStream = new TwitterStreamFactory(conf).getInstance();

        }
    }

    /**
     * Clears the static reference only when it still points here, so a newer form registered as
     * the instance is left alone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
    }

    /**
     * doInBackground makes the XML-RPC call off the main thread; onPostExecute then runs on the
     * main thread to update dialogs, the database and the screen.
     */
    public class VotingTask extends AsyncTask<String, Void, String> {

        /**
         * True only when VotingConnection got a positive count back.
         */
        private boolean results;

        private URI uri;
        private XMLRPCClient client;
        /**
         * The server's reply: positive on success, -7 when a vote was already cast today, and
         * stays 0 if the call or parse failed.
         */
        int returnCount;

        @Override
        protected String doInBackground(String... args) {

            this.uri = URI.create(args[0]);
            client = new XMLRPCClient(uri);

            // Result and returnCount are kept in fields because the returned string is always
            // empty and unused.
            results = VotingConnection();

            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            if (!results) {
                // -7 is the server's already-voted answer; the stored count is reset to
                // existing_vote from the intent.
                if (returnCount == -7) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VotingFormActivity.this);
                    builder.setMessage("You have voted today.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).setTitle("Voting Failed");
                    AlertDialog alert = builder.create();
                    alert.show();
                    int votingCount = existing_vote;
                    String timestamp = String.valueOf(new Date().getTime());
                    // Drops the last three digits of the millisecond time to get seconds; for
                    // example, 12345678 ms becomes "12345".
                    String votingTime = timestamp.substring(0, timestamp.length() - 3);
                    DBAdapter db = new DBAdapter(VotingFormActivity.this, "ORBA.db");
                    db.open();
                    db.updateNomineeVote(nominee_id.toString(), String.valueOf(votingCount), votingTime);
                    db.close();
                    // Refreshes the nominee list so it shows the updated count.
                    MenuActivity.refreshListView();
                    loading_view.setVisibility(View.GONE);
                } else {
                    Common.log("Vote failed ");
                    AlertDialog.Builder builder = new AlertDialog.Builder(VotingFormActivity.this);
                    builder.setMessage("Please Check your particulars.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).setTitle("Voting Failed");
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                // Hides the overlay for both failure cases so the form can be used again.
                loading_view.setVisibility(View.GONE);
            } else {
                Common.log("Vote success");
                // Saved only on success, so rejected entries do not prefill the next form.
                storeInfomation();
                // results is true only when returnCount is positive, so this branch runs on every
                // success.
                if (returnCount > 0) {
                    int votingCount = returnCount;
                    String timestamp = String.valueOf(new Date().getTime());
                    String votingTime = timestamp.substring(0, timestamp.length() - 3);
                    DBAdapter db = new DBAdapter(VotingFormActivity.this, "ORBA.db");
                    db.open();
                    // Stores the server's new count for this nominee with the time in seconds.
                    db.updateNomineeVote(nominee_id.toString(), String.valueOf(votingCount), votingTime);
                    db.close();
                    MenuActivity.refreshListView();
                    loading_view.setVisibility(View.GONE);
                    Intent i = new Intent(getApplicationContext(), VotedActivity.class);
                    // Brings an existing VotedActivity forward instead of starting a second copy,
                    // and this form then finishes.
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                    finish();
                }

            }

        }

        /**
         * Encrypts each entry, the contest and nominee ids, the device id and device type, then
         * calls orba.vote with these nine values in this order; the reply is parsed as an int into
         * returnCount, and only a positive count returns true.
         */
        private boolean VotingConnection() {
            try {
                String name = Common.EncryptText(txtName.getText().toString());
                String nric = Common.EncryptText(txtNric.getText().toString());
                String email = Common.EncryptText(txtEmail.getText().toString());
                String contact = Common.EncryptText(txtContact.getText().toString());
                String address = Common.EncryptText(txtAddress.getText().toString());
                String en_contest_id = Common.EncryptText(contest_id.toString());
                String en_nominee_id = Common.EncryptText(nominee_id.toString());
                // ANDROID_ID identifies the device; it is encrypted like every other value before
                // sending.
                String device_id = Common.EncryptText(Secure.getString(getContentResolver(), Secure.ANDROID_ID));
                Common.log("device_id: " + device_id);
                String device_type = Common.EncryptText("Aandroid");

                final Object res = client.call("orba.vote", name, nric, email, contact, address, en_contest_id, en_nominee_id, device_id, device_type);
                // A reply that is not a decimal integer throws here and is caught below, leaving
                // returnCount at its earlier value.
                returnCount = Integer.parseInt(res.toString());
                // Zero or negative replies such as -7 fall through to false with returnCount kept
                // for onPostExecute.
                if (returnCount > 0) {
                    return true;
                }

            } catch (XMLRPCException ex) {
                // Every failure, from the call or the encryption, is only logged or printed, and
                // the method returns false.
                Common.log("XMLRPC testError " + ex.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;

        }

    }

}
