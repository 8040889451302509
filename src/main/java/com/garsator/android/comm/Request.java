/*
 * Runs one HTTP call as an AsyncTask and parses the reply with Jackson into a Response<T>. A
 * caller gets an instance from build, then chains addParam, addHeader, setBody, setType and
 * setListener. It then calls run, or it calls executeSync on a worker thread. executeSync sends a
 * GET with the params in the query string, or a POST with either a JSON body or a multipart form,
 * and reads the whole reply as text before parsing it with the TypeReference given to setType. The
 * listener hears onStart before the call and onDoneBackground on the worker thread after a good
 * parse, then onDone or onError on the main thread. Any failure is kept in mException and makes
 * the result null.
 */
package com.garsator.android.comm;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garsator.jobify.bean.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.TlsVersion;

@SuppressWarnings("unused")
public class Request<T> extends AsyncTask<Void, Void, Response<T>> {

    /**
     * The callbacks run on different threads: onStart from onPreExecute, onDoneBackground on
     * whatever thread runs executeSync, and onDone or onError from onPostExecute.
     */
    public interface Listener<T> {
        void onStart(Request request);

        void onDoneBackground(Request request,okhttp3.Response httpResponse, Response<T> response);

        void onDone(Request request, Response<T> response);

        void onError(Request request, Exception e);
    }

    /**
     * The constructor is private, so every instance comes from here; isPost decides whether the
     * params go in the query string (false) or in the POST body (true).
     */
    public static <T> Request build(String url, boolean isPost) {
        return new Request<T>(url, isPost);
    }
    /**
     * The constructor sets this mapper to skip JSON properties that Response<T> lacks, so extra
     * server fields do not make the parse fail.
     */
    public ObjectMapper mapper = new ObjectMapper();
    /**
     * This is the target type for readValue in executeSync, so setType has to be called before the
     * request runs.
     */
    private TypeReference<Response<T>> reference;
    private String mUrl;
    /**
     * These are query parameters for a GET, or form fields for a POST that has no body; a key
     * added twice keeps only its last value.
     */
    private HashMap<String, String> mParams;
    private HashMap<String, String> mHeaders;
    private boolean mPost;
    /**
     * When this is non-null on a POST, it is serialized to JSON and sent in place of the params,
     * so the params are then ignored.
     */
    private Object mBody;
    /**
     * executeSync sets this on any failure, and onPostExecute reads it to choose between onDone
     * and onError.
     */
    private Exception mException;
    private Listener mListener;

    @SuppressWarnings("WeakerAccess")
    private Request(String url, boolean isPost) {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, Boolean.FALSE);
        mParams = new HashMap<>();
        mHeaders = new HashMap<>();
        this.mUrl = url;
        this.mPost = isPost;
    }

    public String getUrl() {
        return mUrl;
    }

    public Request setListener(Listener<T> listener) {
        this.mListener = listener;
        return this;
    }

    public Request setBody(Object body) {
        this.mBody = body;
        return this;
    }

    /**
     * Putting a key that is already in the map replaces its value.
     */
    public Request addParam(String key, String value) {
        mParams.put(key,value);
        return this;
    }

    public Request addHeader(String key, String value) {
        mHeaders.put(key,value);
        return this;
    }

    public Request setType(TypeReference<Response<T>>  reference) {
        this.reference = reference;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public Exception getException() {
        return mException;
    }


    @Override
    protected Response<T> doInBackground(Void... voids) {
        return executeSync();
    }

    @SuppressWarnings({"unchecked", "unused"})
    public Response executeSync() {
        try {

            if(!mPost) {
                // The URL with the query string replaces mUrl, so getUrl afterwards returns the
                // full URL that was requested.
                mUrl = formatUrl(mUrl, mParams);
            }
            // A new client is built on each call. It allows TLS 1.2 with three AES-GCM suites for
            // https, or cleartext for http, with a 10 s connect timeout and a 60 s read timeout.
            OkHttpClient client = new OkHttpClient.Builder()

                    .connectionSpecs(Arrays.asList(
                            new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                                    .tlsVersions(TlsVersion.TLS_1_2)
                                    .cipherSuites(
                                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                                    .build(),
                            ConnectionSpec.CLEARTEXT))
                    .connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .readTimeout(60000, TimeUnit.MILLISECONDS)
                    .build();
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(mUrl);
            // FORCE_NETWORK makes the request skip any cached reply.
            builder.cacheControl(CacheControl.FORCE_NETWORK);
            for (String key : mHeaders.keySet()) {
                builder.addHeader(key, mHeaders.get(key));
            }
            if (mPost) {
                RequestBody body;
                if (mBody != null) {
                    // The body is serialized to JSON and sent as UTF-8 bytes, with a matching
                    // content type.
                    body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mapper.writeValueAsString(mBody).getBytes(Charset.forName("UTF-8")));
                } else {
                    // Each param becomes one form-data part of a multipart/form-data body.
                    MultipartBody.Builder mbuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    for (String key : mParams.keySet()) {
                        mbuilder.addFormDataPart(key, mParams.get(key));
                    }
                    body = mbuilder.build();
                }
                builder.post(body);
            }

            // execute blocks until the reply headers arrive, and a non-2xx status does not throw.
            okhttp3.Response response = client.newCall(builder.build()).execute();
            BufferedReader reader;
            // Both status ranges read the body the same way, so an error reply is also parsed as a
            // Response<T>.
            if (200 <= response.code() && response.code() <= 299) {
                reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
            }
            StringBuilder responseText = new StringBuilder();
            String line;
            // readLine strips line breaks, so a reply of "{" newline "\"a\":1" newline "}" is
            // joined as {"a":1}, which still parses as the same JSON.
            while ((line = reader.readLine()) != null) {
                responseText.append(line);
            }
            // Closing the reader closes the body and frees the connection; headers stay readable.
            reader.close();
            Log.v("SHUSH", "response = "+ responseText.toString());
            // A body that is not valid JSON for the reference type throws here and ends up in
            // mException.
            Response parsed = mapper.readValue(responseText.toString(), reference);
            // A JSON null body parses to null without an exception; it is a failure too.
            if (parsed == null) {
                throw new IOException("Empty response from " + mUrl);
            }
            if (mListener != null) {
                // The listener gets the raw OkHttp response, whose body has already been consumed,
                // along with the parsed result, on the worker thread.
                mListener.onDoneBackground(Request.this, response, parsed);
            }
            return parsed;
        } catch (Exception e) {
            e.printStackTrace();
            mException = e;
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null) {
            mListener.onStart(Request.this);
        }
    }

    @Override
    protected void onPostExecute(Response<T> response) {
        super.onPostExecute(response);
        if (mListener != null) {
            // onDone is called only when there is a result and no stored exception; every other
            // case goes to onError.
            if(response != null && mException == null) {
                mListener.onDone(Request.this,response);
            } else {
                mException.printStackTrace();
                mListener.onError(Request.this,mException);
            }
        }
    }

    private static String twoHyphens = "--";
    private static String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
    private static String lineEnd = "\r\n";

    private static String formatUrl(String url, HashMap<String, String> formparams) throws UnsupportedEncodingException {
        if ( formparams != null && formparams.size() > 0 ) {
            StringBuilder builder = new StringBuilder(url);
            if (!url.contains("?")) {
                builder.append('?');
            } else {
                builder.append("&");
            }
            boolean first = true;
            for (String key : formparams.keySet()) {
                if (!first) {
                    builder.append("&");
                }
                first = false;
                builder.append(key).append("=").append(
                        URLEncoder.encode(formparams.get(key), "UTF-8"));
            }
            url = builder.toString();
        }
        return url;
    }

    @SuppressWarnings("unchecked")
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            this.execute(new Void[0]);
        }
    }
}
