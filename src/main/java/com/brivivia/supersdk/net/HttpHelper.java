/*
 * Runs one blocking HTTP exchange per call with Apache HttpClient. Each call builds a fresh client
 * with the request's timeouts, forms a GET or POST from the Request, and hands the body bytes of a
 * 200–206 reply to the callback through setResponseBytes. Other statuses and any exception are
 * reported through callback.onFailure and rethrown unless isThrows is false. The connection
 * manager is shut down after every call, so neither client nor connection is reused, and
 * handleResponse is never called here.
 */
package com.brivivia.supersdk.net;

import android.text.TextUtils;

import com.brivivia.supersdk.util.SdkLog;

import java.net.HttpURLConnection;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper
{
    public static void execute(Request request, ResponseCallback<Object> callback)
            throws Exception
    {
        // Uses the default of rethrowing failures after the callback has been notified.
        execute(request, callback, true);
    }

    public static void execute(Request request, ResponseCallback<Object> callback, boolean isThrows)
            throws Exception
    {
        HttpClient client = null;
        try
        {
            client = createClient(request);
            HttpResponse response = client.execute(buildRequest(request));
            int code = response.getStatusLine().getStatusCode();
            // Accepts statuses 200 through 206 (HTTP_OK to HTTP_PARTIAL). A redirect or error
            // status becomes an IllegalStateException carrying the code, which the outer catch
            // reports like any other failure.
            if(code >= HttpURLConnection.HTTP_OK && code <= HttpURLConnection.HTTP_PARTIAL)
            {
                try
                {
                    if(callback != null)
                    {
                        // The whole entity is read into memory, and only when a callback exists;
                        // with a null callback the body is never consumed.
                        byte[] data = EntityUtils.toByteArray(response.getEntity());
                        callback.setResponseBytes(data);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Rethrown so the outer catch passes it to onFailure, which puts body-read
                    // failures on the same path as network errors.
                    throw e;
                }
            }
            else
            {
                throw new IllegalStateException("error statusCode(" + code + ")");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            if(callback != null)
            {
                // An exception thrown by onFailure is caught and logged here, so it cannot replace
                // the original exception that may be rethrown below.
                try
                {
                    callback.onFailure(request, e.getMessage());
                }
                catch(Exception cbe)
                {
                    cbe.printStackTrace();
                }
            }
            if(isThrows)
            {
                throw e;
            }
        }
        finally
        {
            if(client != null)
            {
                // Runs on success and on failure, closing this call's connections; each call owns
                // its client, so other requests are unaffected.
                client.getConnectionManager().shutdown();
            }
        }
    }

    private static HttpClient createClient(Request request)
    {
        HttpClient client = new DefaultHttpClient();

        HttpParams p = client.getParams();
        // Disables the Expect: 100-continue handshake, so a POST body is sent without waiting for
        // an interim server reply.
        p.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

        Hashtable<String, Object> timeouts = request.getTimeouts();
        if(timeouts != null)
        {
            // Only keys that are present are applied. A value that is not an Integer makes the
            // cast throw ClassCastException, which execute reports as a failure.
            if(timeouts.containsKey(Request.KEY_CONN_TIMEOUT))
            {
                HttpConnectionParams.setConnectionTimeout(p,
                        (Integer) timeouts.get(Request.KEY_CONN_TIMEOUT));
            }
            if(timeouts.containsKey(Request.KEY_SOCKET_TIMEOUT))
            {
                HttpConnectionParams.setSoTimeout(p,
                        (Integer) timeouts.get(Request.KEY_SOCKET_TIMEOUT));
            }
        }
        return client;
    }

    private static HttpUriRequest buildRequest(Request request) throws Exception
    {
        String url = request.getUrl();
        String query = request.buildQuery();

        // The query is appended after ? when the URL has none, directly when the URL already ends
        // in ?, and after & otherwise; /api with a=1 becomes /api?a=1, and /api?x=2 becomes
        // /api?x=2&a=1. An empty URL gets no query.
        String fullUrl = url;
        if(!TextUtils.isEmpty(fullUrl))
        {
            if(fullUrl.contains("?"))
            {
                if(fullUrl.endsWith("?"))
                {
                    fullUrl = fullUrl + query;
                }
                else
                {
                    fullUrl = fullUrl + "&" + query;
                }
            }
            else
            {
                fullUrl = fullUrl + "?" + query;
            }
        }

        SdkLog.print("request", fullUrl);

        HttpUriRequest r = null;
        if(request.getMethod() == Request.METHOD_GET)
        {
            r = new HttpGet(fullUrl);
        }
        else
        {
            // POST targets url without the built query, and its body comes from getBody.
            r = new HttpPost(url);
            ((HttpPost) r).setEntity(request.getBody());
        }

        Hashtable<String, Object> timeouts = request.getTimeouts();
        if(timeouts != null)
        {
            // Sets the socket timeout again on the request's own params, on top of the
            // client-level value from createClient.
            if(timeouts.containsKey(Request.KEY_SOCKET_TIMEOUT))
            {
                HttpConnectionParams.setSoTimeout(r.getParams(),
                        (Integer) timeouts.get(Request.KEY_SOCKET_TIMEOUT));
            }
        }

        Hashtable<String, String> headers = request.getHeaders();
        if(headers != null && headers.size() > 0)
        {
            for(String key : headers.keySet())
            {
                // Caller-supplied Connection and User-Agent headers are skipped because both are
                // set right after this loop, so getHeaders cannot override them.
                if(!"Connection".equalsIgnoreCase(key)
                        && !"User-Agent".equalsIgnoreCase(key))
                {
                    r.setHeader(key, headers.get(key));
                }
            }
        }

        r.setHeader("Connection", "Keep-Alive");
        r.setHeader("User-Agent", userAgent());

        return r;
    }

    /**
     * Fixed User-Agent value set on every request.
     */
    public static String userAgent()
    {
        return "Android";
    }
}
