/*
 * Builds named lists of request parameters in one shared static map, turns a list into a
 * JSON-style string, and posts it to the backend with OkHttp, either as a URL-encoded form field
 * or as a multipart part. Callers first reset a list with initArrayParams, then fill it with
 * addParams or addParamsEntity, then call a send method with the same key and an action that is
 * appended to the base URL. It also downloads a URL to a file and posts raw strings to arbitrary
 * full URLs.
 */
package com.belraria.videodownloader.utils;

import com.belraria.videodownloader.MyApplication;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class HttpHelper {
    /**
     * Maps a caller-chosen key to its parameter list; it is a plain static HashMap, so lists
     * persist between requests and are shared by every caller that uses the same key.
     */
    public static HashMap<String, ArrayList<NameValuePair>> dctParams = new HashMap();
    public static String encrypt(String val) {
        return val;
    }
    /**
     * The action is appended with no separator, so the base URL must end in a slash, as the
     * default does.
     */
    public static String GetUrl(String Action)
    {
        return getPerfixUrl()+ Action;
    }
    /**
     * Reads the base URL from the system property videodownloader.backend when it is set,
     * otherwise uses a fixed default; GetUrl and the upload helpers build on it.
     */
    public static String getPerfixUrl()
    {
        return System.getProperty("videodownloader.backend", "http://203.0.113.13:8087/");
    }

    /**
     * Same lookup for the admin base URL, under its own property name and default.
     */
    public static String getPerfixAdminUrl()
    {
        return System.getProperty("videodownloader.backend.admin", "http://203.0.113.13:8086/");
    }
    /**
     * One name/value entry; the value stays an Object so that getEncryptStringParams can choose
     * how to serialize it by its runtime type.
     */
    public static class NameValuePair
    {
        public String name;
        public Object value;
        public NameValuePair(String name, Object value){
            this.name =  name;
            this.value = value;
        }
        public String getName()
        {
            return name;
        }
        public Object getValue(){
            return value;
        }
        public void setName(String n){
            name = n;
        }
        public void setValue(Object v){
            value = v;
        }
    }

    public static String getServerUploadPath(){
        return getPerfixUrl();
    }

    public static String getUploadURL(){
        return getPerfixUrl()+"Upload_Files.aspx";
    }
    public static String getUploadCrashURL(){
        return getPerfixUrl()+"Upload_Crash.aspx";
    }

    /**
     * Clears the list for the key, creating it on first use, then seeds it with an Action pair;
     * this must run before addParams for that key.
     */
    public static void initArrayParams(String key,String action) {
        if(dctParams.containsKey(key))
        {
            dctParams.get(key).clear();
        }else
        {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            dctParams.put(key, params);
        }
        addParams(key,"Action",action);
    }

    /**
     * Same reset, but leaves the list empty with no Action pair.
     */
    public static void initArrayParams(String key) {
        if(dctParams.containsKey(key))
        {
            dctParams.get(key).clear();
        }else
        {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            dctParams.put(key, params);
        }
    }

    /**
     * Throws NullPointerException when keyParams was never initialized, because the map lookup
     * returns null; duplicate names are kept in insertion order.
     */
    public static void addParams(String keyParams,String key, Object Value) {
        List<NameValuePair> params = dctParams.get(keyParams);
        params.add(new NameValuePair(key, Value));
    }

    /**
     * Adds one pair per public field of the entity, inherited public fields included, named after
     * the field; a field that cannot be read is logged and skipped, and field order follows
     * reflection, which is not guaranteed.
     */
    public static <T> void addParamsEntity(String keyParams,T entity)
    {
        List<NameValuePair> params = dctParams.get(keyParams);
        Field[] fs = entity.getClass().getFields();
        for(Field myCompamyFiled : fs){
            try {
                Object value = myCompamyFiled.get(entity);
                params.add(new NameValuePair(myCompamyFiled.getName(),
                        value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Serializes the list as a single-level JSON object: Integer, Double and Float values are
     * written bare, String values are quoted with JSONObject.quote after newlines become "{{#}}",
     * and any other type, null included, is dropped. Example: Action="list" and page=2 give
     * {"Action":"list","page":2,"packageName":...,"langCode":...}.
     */
    @SuppressWarnings("unchecked")
    public static String getEncryptStringParams(String keyParams) {
        StringBuffer szParams = new StringBuffer();
        List<NameValuePair> params = dctParams.get(keyParams);
        for (NameValuePair pair : params) {
            if(pair.getName().equals("uid"))
            {
                break;
            }
        }
        // These two pairs are added to the shared list itself, so a second call for the same key
        // without re-initializing appends them again.
        params.add(new NameValuePair("packageName", MyApplication.getContext().getPackageName()));
        params.add(new NameValuePair("langCode", Utility.getNativeLangCode()));
        szParams.append("{");
        for (NameValuePair s : params) {
            if((s.value instanceof Integer) || (s.value instanceof Double) ||(s.value instanceof Float) ){
                szParams.append(String.format("\"%s\":%s,",s.getName(),s.getValue()));
            }else if(s.value instanceof String){
                szParams.append(String.format("\"%s\":%s,",s.getName(), JSONObject.quote(Utility.getSafeString(s.getValue()).replace("\n","{{#}}"))));
            }
        }
        // A buffer holding only the opening brace means no pair was serializable, so an empty
        // string is returned instead of "{}".
        if(szParams.length() == 1)
            return  "";
        // Drops the trailing comma left by the last pair.
        szParams.deleteCharAt(szParams.length() - 1);
        szParams.append("}");

        return encrypt(szParams.toString());
    }
    /**
     * Wraps the JSON in one form field named params, URL-encoded as UTF-8; Java always supports
     * UTF-8, so the catch is not expected to run.
     */
    public static String getStringParams(String keyParams) {
        try {
            return "params="+ URLEncoder.encode(getEncryptStringParams(keyParams), "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** False when the file could not be fetched whole. */
    public static boolean downloadFileFromServer(String strUrl,String filePath) {
        try {
            URL myURL = new URL(strUrl);
            URLConnection conn = myURL.openConnection();
            java.io.File ff = new java.io.File(filePath);//保存到临时文件
            // Resources open in declaration order, so a connection failure is thrown before the
            // output file is created or truncated.
            try (InputStream is = conn.getInputStream();
                 java.io.FileOutputStream fos = new java.io.FileOutputStream(ff)) {
                // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                byte buf[] = new byte[4 * 1024];
                int c = 0;
                while ((c = is.read(buf)) != -1) {
                    fos.write(buf, 0, c);
                }
                fos.flush();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Uses a 10000 ms connect and read timeout.
     */
    public static String sendPostRequest(String keyParams, String method) throws IOException {
        return sendPostRequest(keyParams, method, 10000);
    }

    /**
     * Posts the parameters as one multipart form part named params that holds the raw JSON string,
     * not URL-encoded, using a client with OkHttp's default timeouts.
     */
    public static String sendPostRequestUpload(String keyParams, String method) throws IOException {
        String postURL = GetUrl(method);
        URL serverURL = new URL(postURL);

        List<NameValuePair> params = dctParams.get(keyParams);

        //remove remark
        int nIndex = 0;
        for (NameValuePair pair : params) {
            if("remark".equals(pair.getName())) {
                params.remove(nIndex);
                break;
            }
            ++nIndex;
        }

        String szFilename = Utility.getGUID() + ".log";
        OkHttpClient client = new OkHttpClient();

        String mIdentify = UUID.randomUUID().toString();
        // A random UUID serves as the multipart boundary.
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder(mIdentify);
        bodyBuilder.setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart("params",null,RequestBody.create(null, getEncryptStringParams(keyParams)));
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(serverURL);
        reqBuilder.post(bodyBuilder.build());

        Request request = reqBuilder.build();
        // Blocks the calling thread until the response arrives and returns the whole body as a
        // string, whatever the HTTP status.
        return client.newCall(request).execute().body().string();
    }

    /**
     * The body is the form string params=<encoded JSON>, sent as
     * application/x-www-form-urlencoded; an HTTP error status still returns its body instead of
     * throwing.
     */
    public static String sendPostRequest(String keyParams, String method, int timeoutMilliseconds) throws IOException {
        String postURL = GetUrl(method);
        URL serverURL = new URL(postURL);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutMilliseconds, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMilliseconds, TimeUnit.MILLISECONDS)
                .build();
        MediaType MEDIA_TYPEURLENCODED = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
        RequestBody mRequestBody = RequestBody.create(MEDIA_TYPEURLENCODED, getStringParams(keyParams));

        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(serverURL);
        reqBuilder.post(mRequestBody);

        Request request = reqBuilder.build();
        return client.newCall(request).execute().body().string();
    }

    /**
     * Posts a caller-built body to a complete URL with HttpURLConnection; only a connect timeout
     * is set, so reading the response can wait without limit.
     */
    public static String sendPostRequestFullURL(String request,String strPostValue,
                                                int timeoutMilliseconds) throws IOException {
        URL connectURL =new URL(request);
        HttpURLConnection urlConnection = (HttpURLConnection)connectURL.openConnection();
        urlConnection.setDoOutput(true);
        urlConnection.setConnectTimeout(timeoutMilliseconds);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type",   "application/x-www-form-urlencoded;charset=utf-8");

        StringBuffer buff = new StringBuffer();
        InputStream in = null;
        InputStreamReader isr=null;
        BufferedReader reader = null;
        try {
            urlConnection.connect();
            try (OutputStream out = urlConnection.getOutputStream()) {
                out.write(strPostValue.getBytes("utf-8"));
            }
            // Any final status of 300 or above throws IOException instead of reading a body.
            int nStatusCode = urlConnection.getResponseCode();
            if(nStatusCode >= 300)
                throw new IOException("cannot connection server");
            in = urlConnection.getInputStream();
            isr=new InputStreamReader(in,"utf-8");
            reader = new BufferedReader(isr);
            String line = null;
            // readLine strips line endings, so a multi-line response comes back joined with no
            // separators.
            while ((line = reader.readLine()) != null) {
                buff.append(line);
            }
            reader.close();
            isr.close();
            in.close();

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {

            // Closing again in finally covers the exception path; closing an already closed stream
            // or reader a second time has no effect.
            if (reader != null) {
                reader.close();
            }
            if (isr != null) {
                isr.close();
            }
            if (in != null) {
                in.close();
            }
        }
        return buff.toString();
    }

}
