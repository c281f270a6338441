/*
 * Sends game API calls over HTTP and delivers each result on the UI thread. Methods that
 * isBlockingCall() accepts go into a shared queue, which this object's own thread drains one call
 * at a time; every other call gets a new thread. Each call is signed with a SHA-256 hash of token,
 * method, JSON parameters and context, then sent with retries and backoff and parsed into a
 * StormHashMap. receivedApiCallResult() merges the returned gameData into GameContext before it
 * notifies delegates. Synchronous callers block on the ApiCall's monitor until the HTTP exchange
 * ends, and HTTP clients are reused through a small static pool.
 */
package com.belratix.base;

import android.util.Log;

import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.GameContext;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.NoRouteToHostException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//---------------------------------------------------------------------------------------
// StormApiBase
//---------------------------------------------------------------------------------------

public abstract class StormApiBase extends Thread {
    /**
     * Base delay for backoff. With RETRIES at 2, executeHttpRequest makes at most three attempts,
     * waiting 0, 1000 and 2000 ms before them.
     */
    private static final int RETRY_INTERVAL = 1000; // in milliseconds
    private static final int RETRIES = 2; // amount of retries
    /**
     * Upper bound on idle clients kept in the pool; clients checked in beyond it are dropped.
     */
    private static final int MAX_NUM_HTTP_CLIENTS = 5;
    public static final boolean useCompression = true;
    public static final boolean usePost = true;

    /**
     * Shared by every instance and thread, so each access is synchronized on it.
     */
    private static final Queue<HttpClient> httpClients = new LinkedList<HttpClient>();
    
    /**
     * Decides for each method whether its calls go through the serial queue or run on their own
     * thread.
     */
    protected abstract boolean isBlockingCall(String method);
    /**
     * Called for every call just before its parameters are encoded, so entries it adds to
     * apiCall.parameters are sent and hashed.
     */
    protected abstract void addPiggyBackedParameters(ApiCall apiCall);
    protected abstract String getApiContext();

    /**
     * Pending blocking calls; it is also the monitor the worker waits on and callers notify.
     */
    protected Queue<ApiCall> queue = new LinkedList<ApiCall>();
    /**
     * Optional listener, told before and after each call's own delegate gets its result.
     */
    public StormApiDelegate delegate;

    /**
     * Starts the worker loop at once, so blocking calls can be queued right after construction.
     */
    public StormApiBase() {
        super();
        this.start();
    }

    /**
     * Takes an idle client from the pool, or creates one when the pool is empty; callers hand it
     * back through checkInHttpClient.
     */
    protected HttpClient checkOutHttpClient() {
        HttpClient httpClient = null;
        synchronized (httpClients) {
            httpClient = httpClients.poll();
        }
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        return httpClient;
    }

    protected void checkInHttpClient(HttpClient httpClient) {
        synchronized (httpClients) {
            if (httpClients.size() < MAX_NUM_HTTP_CLIENTS) {
                httpClients.offer(httpClient);
            }
        }
    }

    /**
     * Takes one queued call, or waits on the queue until a caller notifies. A wakeup that still
     * finds the queue empty just loops again.
     */
    public void run() {
        ApiCall apiCall = null;
        while (true) {
            synchronized (queue) {
                apiCall = queue.poll();
                if (apiCall == null) {
                    try {
                        queue.wait();
                    }
                    catch (InterruptedException e) {
                    }
                    apiCall = queue.poll();
                }
            }
            if (apiCall == null) {
                continue;
            }
            HttpClient httpClient = checkOutHttpClient();
            // Queued calls run strictly one after another here, so two blocking calls never
            // overlap.
            boolean success = executeApiCall(httpClient, apiCall);
            // A failed call abandons every call still waiting in the queue; executeApiCall has
            // already reported the failed call itself.
            if (!success) {
                synchronized (queue) {
                    // the call failed: fail all calls still waiting in the queue and drop them
                    AppBase.runOnUiThread(new Runnable() {
                        // The copy is made when this Runnable is constructed, while the queue lock
                        // is held and before clear(). This lets the UI thread still reach the
                        // abandoned calls, and each delegate gets a map holding only
                        // success=false.
                        Queue<ApiCall> queue_ = new LinkedList<ApiCall>(queue);
                        public void run() {
                            StormHashMap fakeCallResult = new StormHashMap();
                            fakeCallResult.put("success", false);
                            for (ApiCall tempApiCall : queue_) {
                                if (tempApiCall.delegate != null)
                                    tempApiCall.delegate.apiCalledWithResult(fakeCallResult);
                            }
                        }
                    });
                    // Synchronous callers of abandoned calls are woken, so syncCallMethod returns
                    // instead of waiting forever.
                    for (ApiCall tempApiCall : queue) {
                        if (tempApiCall.synchronously) {
                            synchronized (tempApiCall) {
                                tempApiCall.notify();
                            }
                        }
                    }
                    queue.clear();
                }
            }
            checkInHttpClient(httpClient);
        }
    }

    /**
     * Returns at once; the delegate is called later on the UI thread.
     */
    public void asyncCallMethod(String method, StormHashMap parameters, StormApiRequestDelegate delegate) {
        ApiCall apiCall = new ApiCall(method, parameters, delegate);
        apiCall.synchronously = false;
        if (isBlockingCall(method)) {
            synchronized (queue) {
                queue.offer(apiCall);
                queue.notify();
            }
        }
        else {
            // Non-blocking calls run in parallel, one thread per call, each with its own pooled
            // client.
            Thread thread = new Thread() {
                public void run() {
                    HttpClient httpClient = checkOutHttpClient();
                    executeApiCall(httpClient, apiCall);
                    checkInHttpClient(httpClient);
                }
            };
            thread.start();
        }
    }

    /**
     * Blocks the calling thread until the HTTP exchange finishes or the call is abandoned. The
     * delegate is invoked afterwards through the UI thread, so it may not have run yet when this
     * returns.
     */
    public void syncCallMethod(String method, StormHashMap parameters, StormApiRequestDelegate delegate) {
        ApiCall apiCall = new ApiCall(method, parameters, delegate);
        apiCall.synchronously = true;
        if (isBlockingCall(method)) {
            // The ApiCall lock is taken before the call is queued, and the worker needs that lock
            // to notify. This means the notify cannot come before wait() and be missed.
            synchronized (apiCall) {
                synchronized (queue) {
                    queue.offer(apiCall);
                    queue.notify();
                }
                try {
                    apiCall.wait();
                }
                catch (InterruptedException e) {
                }
            }
        }
        else {
            // The thread is started inside the lock for the same reason: its notify cannot run
            // until wait() has released the lock.
            synchronized (apiCall) {
                Thread thread = new Thread() {
                    public void run() {
                        HttpClient httpClient = checkOutHttpClient();
                        executeApiCall(httpClient, apiCall);
                        checkInHttpClient(httpClient);
                    }
                };
                thread.start();
                try {
                    apiCall.wait();
                }
                catch (InterruptedException e) {
                }
            }
        }
    }
    
    /**
     * Builds the signed URL and runs the request. It then wakes a synchronous caller, posts the
     * result to the UI thread and returns whether the server reported success.
     */
    protected boolean executeApiCall(HttpClient httpClient, ApiCall apiCall) {
        String version = "1.2.6.3";
        String context = getApiContext();
        String nflrt = "";
        String token = "";
        // Without a session, or with no token in it, the token is an empty string.
        if (GameContext.instance().session != null)
            token = GameContext.instance().session.getString("token");
        if (token == null) {
            token = "";
        }
        String storm8Url = System.getProperty("game.api.url", "http://game-api.example/api.php");
        String method = apiCall.method;

        addPiggyBackedParameters(apiCall);

        String parameters = null;
        // Null parameters are sent as "{}", so the payload and the hash always use a JSON object.
        if (apiCall.parameters != null) {
            JSONObject json = new JSONObject(apiCall.parameters);
            parameters = json.toString();
        }
        else {
            JSONObject json = new JSONObject();
            parameters = json.toString();
        }

        String hash = null;
        String testHash = null;
        // Login is signed and sent with an empty token even when a session exists.
        if (method.equals("login")) {
            // login is signed without a session token
            token = "";
            hash = calculateHash(token, method, parameters, context);
            testHash = calculateHash(token, method, parameters, context);
        }
        else {
            hash = calculateHash(token, method, parameters, context);
            testHash = calculateHash(token, method, parameters, context);
        }

        // Both hashes come from identical inputs. On a mismatch the inputs and both values are
        // logged and the process exits.
        if (!hash.equals(testHash)) {
            Log.d("GameClient", "The new hash function doesn't match. Got: " + testHash + ", expected: " + hash);
            Log.d("GameClient", "Input: " + method + ", " + parameters + ", " + context);
            // this line kills the program, to trace that the new hash function is broken
            System.exit(1);
        }
        
        String encodedContext = URLEncoder.encode(context);
        String encodedNflrt = URLEncoder.encode(nflrt);

        String encodedToken = URLEncoder.encode(token);
        String encodedHash = URLEncoder.encode(hash);

        // Context, nflrt, token and hash are URL-encoded, while the method name is inserted as it
        // is. executeHttpRequest adds the JSON payload later.
        String url = storm8Url + "?cv=" + version + "&method=" + method + "&ctx=" + encodedContext + "&nflrt=" + encodedNflrt
        + "&st=" + encodedToken + "&sh=" + encodedHash;
        StormHashMap result = executeHttpRequest(httpClient, apiCall, url, parameters, RETRIES);
        
        // The synchronous caller is woken before the result reaches the UI thread.
        if (apiCall.synchronously) {
            synchronized (apiCall) {
                apiCall.notify();
            }
        }
        
        // hand the results to the UI thread
        AppBase.runOnUiThread(new Runnable() {
            public void run() {
                receivedApiCallResult(apiCall, result);
            }
        });
        
        // calculate whether this call succeeded or not
        boolean success = false;
        // Success needs a parsed response whose callResult passes callSucceeded and has a true
        // success flag. Any other outcome returns false, and for a queued call that makes run()
        // abandon the rest of the queue.
        if (result == null) {
            success = false;
        }
        else {
            StormHashMap callResult = result.getDictionary("callResult");
            if (callResult == null)
                success = false;
            else if (!callSucceeded(callResult))
                success = false;
            else
                success = callResult.getBoolean("success");
        }
        return success;
    }

    /**
     * Makes one attempt and retries by recursion with retryCount lowered by one, returning null
     * once it drops below zero. Example with RETRIES 2: retryCount 2 sleeps 0 ms, 1 sleeps
     * (1<<0)*1000 = 1000 ms, 0 sleeps (1<<1)*1000 = 2000 ms, and -1 returns null.
     */
    protected StormHashMap executeHttpRequest(HttpClient httpClient, ApiCall apiCall, String url, String parameters, int retryCount) {
        int sleep = 0;
        InputStream instream;
        StormHashMap callResult = null;
        if (retryCount < 0) {
            return null;
        }
        if (RETRIES - retryCount <= 0) {
            sleep = 0;
        }
        else {
            sleep = (1 << (RETRIES - retryCount - 1)) * RETRY_INTERVAL;
        }
        if (sleep > 0) {
            try {
                Thread.sleep(sleep);
            }
            catch (InterruptedException e) {
            }
        }
        StringBuffer buffer = new StringBuffer();
        try {
            HttpUriRequest req = null;
            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("p", parameters));
            if (usePost) {
                // A payload of 100 characters or more goes in a UTF-8 form-encoded POST body as
                // "p". A shorter one, such as "{}", is appended to a GET URL as "&p=".
                if (parameters.length() >= 100) {
                    HttpPost httpPost = new HttpPost(url);
                    if (useCompression)
                        httpPost.setHeader("Accept-Encoding", "gzip,deflate");
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    req = httpPost;
                }
                else {
                    HttpGet httpGet = new HttpGet(url + "&" + URLEncodedUtils.format(params, "UTF-8"));
                    if (useCompression)
                        httpGet.setHeader("Accept-Encoding", "gzip,deflate");
                    req = httpGet;
                }
            }
            else {
                HttpGet httpGet = new HttpGet(url + "&p=" + URLEncoder.encode(parameters));
                if (useCompression)
                    httpGet.setHeader("Accept-Encoding", "gzip,deflate");
                req = httpGet;
            }
            HttpEntity entity = httpClient.execute(req).getEntity();
            if (entity != null) {
                instream = entity.getContent();
                Header contentEncoding = entity.getContentEncoding();
                // The stream is unwrapped for gzip or deflate according to the response's
                // Content-Encoding; any other value is read as it is.
                if (useCompression && contentEncoding != null) {
                    if (contentEncoding.getValue().equals("gzip")) {
                        instream = new GZIPInputStream(instream);
                    }
                    else if (contentEncoding.getValue().equals("deflate")) {
                        instream = new InflaterInputStream(instream);
                    }
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream), 8192);
                // readLine drops line breaks, so the body becomes one joined string before JSON
                // parsing.
                for (;;) {
                    String line = reader.readLine();
                    if (line == null)
                      break;
                    buffer.append(line);
                }
                instream.close();

                JSONObject json = new JSONObject(buffer.toString());
                ModelObjectManager parser = new ModelObjectManager();
                callResult = parser.parseHashMap(json);
                return callResult;
            }
            // A response with no entity counts as a failed attempt and is retried.
            return executeHttpRequest(httpClient, apiCall, url, parameters, retryCount - 1);
        }
        catch (JSONException e) {
            // A body that isn't valid JSON is logged together with its text and is not retried.
            Log.e("GameClient", "StormApi JSONException buffer:" + buffer.toString(), e);
        }
        catch (UnsupportedEncodingException e1) {
            Log.e("GameClient", "", e1);
        }
        catch (ClientProtocolException e2) {
            Log.e("GameClient", "", e2);
        }
        catch (IllegalStateException e3) {
            Log.e("GameClient", "", e3);
            // An illegal-state error costs one retry, as does any other exception, such as an I/O
            // error, in the handler below.
            return executeHttpRequest(httpClient, apiCall, url, parameters, retryCount - 1);
        }
        catch (UnknownHostException e4) {
            // Host-lookup and routing failures are caught before the general handler, so they
            // return null without a retry.
            Log.e("GameClient", "", e4);
        }
        catch (NoRouteToHostException e5) {
            Log.e("GameClient", "", e5);
        }
        catch (Exception e) {
            Log.e("GameClient", "StormApi IOException URL:" + url, e);
            return executeHttpRequest(httpClient, apiCall, url, parameters, retryCount - 1);
        }
        return null;
    }
    
    /**
     * Runs on the UI thread. A null result means the request gave up: the call's delegate gets
     * success=false with connectionError=true, and the global delegate is not told.
     */
    protected void receivedApiCallResult(ApiCall apiCall, StormHashMap result) {
        if (result == null) {
            if (apiCall.delegate != null) {
                StormHashMap fakeCallResult = new StormHashMap();
                fakeCallResult.put("success", false);
                fakeCallResult.put("connectionError", true);
                apiCall.delegate.apiCalledWithResult(fakeCallResult);
            }
        }
        else {
            StormHashMap gameData = result.getDictionary("gameData");
            if (gameData != null) {
                // gameData is merged into GameContext before any delegate runs, so delegates see
                // the updated state.
                GameContext.instance().mergeChanges(gameData);
                updateGameData(gameData);
                
                // refresh the cached settings when user info came back
                if (gameData.containsKey("userInfo")) {
                    GameContext.instance().userInfo.cacheSettings();
                }
            }

            StormHashMap callResult = result.getDictionary("callResult");
            if (callResult == null) {
                callResult = new StormHashMap();
                callResult.put("success", false);
            }
            // Notify delegates of the raw callResult. If it is missing, notify with a fake callResult 
            // that is empty with success set to false
            if (delegate != null) {
                // The order is fixed: the global willReceiveResult, then the call's own delegate,
                // then the global didReceiveResult.
                delegate.willReceiveResult(callResult);
            }
            if (apiCall.delegate != null) {
                apiCall.delegate.apiCalledWithResult(callResult);
            }
            if (delegate != null) {
                delegate.didReceiveResult(callResult);
            }
        }
    }

    /**
     * Empty here and called after each merge of gameData; a subclass may override it to react to
     * the changed data.
     */
    protected void updateGameData(StormHashMap gameData) {
    }

    //--------------------------------------------------------------------------------------------
    // Static Utility Functions
    //--------------------------------------------------------------------------------------------

    public static String calculateHash(String token, String method, String parameters, String context) {
        // SHA-256 over the plain concatenation of the four strings in UTF-8, returned as 64
        // lowercase hex digits. No separator is used, so only the joined text matters, and any
        // exception becomes IllegalStateException.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest((token + method + parameters + context).getBytes("UTF-8")));
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * HMAC-SHA256 of message, keyed with the UTF-8 bytes of key and returned as lowercase hex;
     * failures surface as IllegalStateException.
     */
    public static String calculateHmac(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            return toHex(mac.doFinal(message.getBytes("UTF-8")));
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, with negatives written as their unsigned value:
     * 10 gives "0a" and -1 gives "ff".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
    
    /**
     * A missing requestErrorCode reads as 0 through getInt. A non-zero code or a serverErrorCode
     * of "sessionTimeOut" means failure, and anything else passes, leaving the success flag for
     * the caller to check.
     */
    public static boolean callSucceeded(StormHashMap callResult) {
        int errorCode = callResult.getInt("requestErrorCode");
        if (errorCode != 0) {
            return false;
        }
        else {
            String serverErrorCode = callResult.getString("serverErrorCode");
            if (serverErrorCode != null && serverErrorCode.equals("sessionTimeOut")) {
                // a session timeout counts as a failed call
                return false;
            }
        }
        return true;
    }

}
