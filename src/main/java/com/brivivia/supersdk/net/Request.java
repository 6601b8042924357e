/*
 * Describes one HTTP call as read by HttpHelper, which sends METHOD_GET as GET and any other value
 * as POST; the KEY_ constants name the timeout table's entries.
 */
package com.brivivia.supersdk.net;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

public interface Request
{
    public static final int METHOD_GET = 1;

    public static final String KEY_CONN_TIMEOUT = "conn-timeout";
    public static final String KEY_SOCKET_TIMEOUT = "socket-timeout";

    public int getMethod();

    public String getUrl();

    public Hashtable<String, String> getHeaders();

    public HttpEntity getBody();

    public Hashtable<String, Object> getTimeouts();

    public String buildQuery();
}
