/*
 * Fetches an access token off the main thread. doInBackground checks connectivity and reads the
 * time from an NTP pool server. It then posts a JWT-bearer assertion built by ReadPemFile to
 * NetworkUtil.TOKEN_AUTH_URL. Failures come back as fixed strings or null, and onPostExecute maps
 * each one to an error dialog plus dismissListenerProgress. A JSON body instead has its
 * access_token committed to shared preferences under "Token", and then the listener's
 * callAsynctask runs with the service id given to the constructor.
 */
package com.solsavo.gc.network;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solsavo.gc.R;
import com.solsavo.gc.ReadPemFile;
import com.solsavo.gc.ui.activities.ActivationActivity;
import com.solsavo.gc.ui.activities.LoginActivity;
import com.solsavo.gc.ui.fragments.FeedbackFragment;
import com.solsavo.gc.ui.fragments.HomeFragment;
import com.solsavo.gc.ui.fragments.ProfileFragment;
import com.solsavo.gc.util.NBTYLog;
import com.solsavo.gc.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * The String result is either the raw response body from GenerateToken, one of the sentinel
 * strings set in doInBackground, or null.
 */
public class TokenGeneration extends
        AsyncTask<String, Void, String> {
    /**
     * Only created in onPreExecute for listeners outside the excluded types; onPostExecute
     * dismisses it and sets it back to null.
     */
    ProgressDialog pregressDialog;
    /**
     * Not read by this class; it is handed back unchanged to callAsynctask so the caller can
     * resume the request that needed the token.
     */
    int WEB_SERVICENAME=0;
    private AsyncTaskCompleteListener asyncTaskListener;
    public TokenGeneration(Context mContext,
                           AsyncTaskCompleteListener taskListener, int WEB_SERVICENAME) {
        context = mContext;
        this.asyncTaskListener = taskListener;
        this.WEB_SERVICENAME = WEB_SERVICENAME;

    }

    /**
     * Used to build dialogs, read resources and preferences, and sign the assertion, so it must be
     * able to show windows.
     */
    Context context;
    // _____________For Token Generation_________________

    public  String GenerateToken(
            long currentTime) throws java.security.NoSuchAlgorithmException,
            UnsupportedEncodingException, IOException, InvalidKeyException,
            SignatureException {
        // Stays empty if anything in the try fails. An empty or partial body later makes new
        // JSONObject throw in onPostExecute, which ends at the generic error dialog.
        String result = "";
        HttpClient httpclient = null;
        InputStreamReader isr = null;

        BufferedReader in = null;

        try {
            HttpPost request = new HttpPost(NetworkUtil.TOKEN_AUTH_URL);

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("grant_type",
                    "urn:ietf:params:oauth:grant-type:jwt-bearer"));
            // The signed assertion is produced fresh for each request from the context.
            nameValuePairs.add(new BasicNameValuePair("assertion",ReadPemFile.getJwsResponse(context)));

            nameValuePairs.add(new BasicNameValuePair("scope",
                    "https://svcs.retailer.example/mobile"));
            // The fields are sent as a UTF-8 application/x-www-form-urlencoded body.
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

            HttpParams params = new BasicHttpParams();

            // 60000 ms is 60 s to establish the connection; the read timeout below is a separate
            // 60 s wait between data packets.
            int timeoutConnection =   60000 ;
            HttpConnectionParams.setConnectionTimeout(params,
                    timeoutConnection);

            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 60000;
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);
            httpclient = new DefaultHttpClient(params);
            HttpResponse response = httpclient.execute(request);
            response.getStatusLine().getStatusCode();
            in = new BufferedReader(new InputStreamReader(response.getEntity()
                    .getContent()));
            String line = "";
            // Lines are joined without separators; this is harmless for a JSON body, where
            // newlines are only whitespace.
            while ((line = in.readLine()) != null) {
                result += line;

            }
        } catch (Exception e) {
            // Every exception from the request is swallowed here, so none of the declared checked
            // exceptions leave this method. An HTTP timeout therefore yields an empty result, not
            // one of doInBackground's timeout strings.
            e.printStackTrace();

        } finally {
            try {
                // The connection manager is shut down before the reader is closed, and errors from
                // either are only logged.
                if (httpclient != null)
                    httpclient.getConnectionManager().shutdown();
                if (in != null)
                    in.close();
                if (isr != null) {
                    isr.close();
                }

            }

            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected String doInBackground(String... params) {

        /*
         * Check for internet connection and get the JWS Response
         */
        String result = null;
        // When offline, no NTP or HTTP call is made and "No Connection" is returned directly.
        if (Util.isConnectingToInternet(context)) {
            try {

                String sTime= "in.pool.ntp.org";
                NTPUDPClient timeClient = new NTPUDPClient();
                // Waits at most 10000 ms (10 s) for the NTP reply.
                timeClient.setDefaultTimeout(10000);
                InetAddress inetAdd = InetAddress.getByName(sTime);
                TimeInfo tInfo = timeClient.getTime(inetAdd);
                timeClient.close();
                // The server's transmit timestamp is converted to Java milliseconds since the
                // epoch, logged, and passed to GenerateToken.
                long iTime = tInfo.getMessage().getTransmitTimeStamp().getTime();
                NBTYLog.i(" Token doBack @@@@@@@@"+iTime);

                result= GenerateToken(iTime);

            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (SignatureException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                // Because GenerateToken catches its own errors, these three sentinels come from
                // the NTP step: a failed DNS lookup of the pool host, or no reply within the
                // timeouts. The strings must match onPostExecute's comparisons exactly.
                result="unknown host";
                return result;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                result="SocketTimeOut";
                return result;
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                result="ConnectionTimeOut";
                return result;
            }catch (IOException e) {
				e.printStackTrace();
			}
            catch (Exception e) {
                e.printStackTrace();
            }
            // Any other exception leaves result null, which onPostExecute treats as a generic
            // failure.
            return result;

        } else {
            result = "No Connection";
            return result;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // These five listener types show their own progress indicator, and FeedbackService has no
        // window for one. Only other callers get this blocking dialog, and those same five types are
        // told to dismiss theirs on failure.
        if (
                !(asyncTaskListener instanceof FeedbackService) &&
                !(asyncTaskListener instanceof LoginActivity) &&
                !(asyncTaskListener instanceof HomeFragment) &&
                !(asyncTaskListener instanceof ProfileFragment) &&
                !(asyncTaskListener instanceof ActivationActivity) &&
                !(asyncTaskListener instanceof FeedbackFragment)
        ) {

            // Reuses an existing dialog if there is one, rather than creating a second.
            if (pregressDialog == null) {
                pregressDialog = new ProgressDialog(context);
            }

            pregressDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot clear it before onPostExecute runs.
            pregressDialog.setCancelable(false);
            pregressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        NBTYLog.i("PostExecute for Token Gen @@@@@@@@");
        // Dismissed before any result handling, so it never stays on screen over an error dialog
        // or the follow-up request.
        if (pregressDialog != null) {
            pregressDialog.dismiss();
            pregressDialog = null;
        }
        try {
            if(result!=null){
                if(result.equals("No Connection")){
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle("Error!");
                    alertDialog.setMessage(context.getResources().getString(R.string.network_alert));
                    // The empty listener means OK only closes the alert.
                    alertDialog.setButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    alertDialog.show();
                    // No callback follows this failure, so the caller's own indicator is cleared
                    // here.
                    dismissListenerProgress();
                }else if(result.equals("ConnectionTimeOut") || result.equals("SocketTimeOut") || result.equals("unknown host")){
                    Util.showDialog(context.getResources().getString(R.string.generic_exception_alert), null, null, null, context, 1);
                    dismissListenerProgress();
                }else{
                    // For example, a body of {"access_token":"abc"} stores "abc". If the key is
                    // missing or the body is not JSON, an exception is thrown and handled by the
                    // catch below.
                    JSONObject jsonobj = new JSONObject(result);
                    String Token = jsonobj.getString("access_token");
                    SharedPreferences.Editor edit = Util.getSharedPreferences(context).edit();
                    edit.putString("Token", Token);
                    // commit writes synchronously, so the token is stored before the callback
                    // below runs.
                    edit.commit();
                    // This is the only path that notifies the listener; every failure path ends in
                    // a dialog and dismissListenerProgress instead.
                    asyncTaskListener.callAsynctask(WEB_SERVICENAME);
                }
            }else{
                // Reached when doInBackground hit an unmapped exception.
                Util.showDialog(context.getResources().getString(R.string.generic_exception_alert), null, null, null, context, 1);
                NBTYLog.i("TokenGeneration **************NULL TOken");
                dismissListenerProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Also catches parse errors from an empty body. In that case, GenerateToken swallowed
            // an HTTP failure.
            Util.showDialog(context.getResources().getString(R.string.generic_exception_alert), null, null, null, context, 1);
            dismissListenerProgress();
        }
    }

    /**
     * These five listener types show their own progress indicator, and no callback follows a failed
     * token request, so it is cleared here.
     */
    private void dismissListenerProgress() {
        // The first matching type wins. FeedbackService and any other listener type fall through
        // with nothing to dismiss.
        if(asyncTaskListener instanceof LoginActivity){
            ((LoginActivity)asyncTaskListener).dismissProgressBar();
        }else
        if(asyncTaskListener instanceof HomeFragment){
            ((HomeFragment)asyncTaskListener).dismissProgressBar();
        }else
        if(asyncTaskListener instanceof ProfileFragment){
            ((ProfileFragment)asyncTaskListener).dismissProgressBar();
        }else
        if(asyncTaskListener instanceof ActivationActivity){
            ((ActivationActivity)asyncTaskListener).dismissProgressBar();
        }else
        if(asyncTaskListener instanceof FeedbackFragment){
            ((FeedbackFragment)asyncTaskListener).dismissProgressBar();
        }
    }
}
