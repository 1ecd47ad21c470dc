/*
 * Posts string messages over HTTPS to one fixed host, port and path using Commons HttpClient, with
 * one PostMethod reused for every call. Callers construct it, call post, read the returned stream,
 * then call close.
 */
package com.bea.workshop.common.usagetrack.ssl;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;

/**
 * This class handles SSL based posting to the usage tracking server
 *
 */
public class SSLPoster
{

    private final HttpClient client;

    private final PostMethod post;

    public SSLPoster(String host, int port, String path)
    {
        HttpClientParams clientParams = new HttpClientParams();
        clientParams.setConnectionManagerTimeout(30000);

        // The HTTPS protocol is attached only to this client's host configuration, not registered
        // globally.
        Protocol httpsProtocol = new Protocol("https", new SSLProtocolSocketFactory(), port);
        client = new HttpClient();
        client.getHostConfiguration().setHost(host, port, httpsProtocol);
        // A retry count of zero, and no retry once the request was sent, makes any failure surface
        // to the caller at once.
        DefaultHttpMethodRetryHandler retryhandler = new DefaultHttpMethodRetryHandler(0, false);
        client.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, retryhandler);
        post = new PostMethod(path);
        HttpMethodParams params = new HttpMethodParams();
        // Sets a 30-second socket read timeout for the POST.
        params.setIntParameter(HttpMethodParams.SO_TIMEOUT, 30000);
        post.setParams(params);
    }

    public InputStream post(String message) throws IOException
    {
        post.setRequestBody(message);
        int result = client.executeMethod(post);
        // Any status other than 200 becomes an IOException that carries the code and the response
        // body.
        if (result != HttpStatus.SC_OK)
        {
            throw new IOException("Error from server, return code: " + result + "\n" + post.getResponseBodyAsString());
        }
        return post.getResponseBodyAsStream();
    }

    public void close()
    {
        // This releases the connection behind the stream that post returned, so read that stream
        // before calling close.
        post.releaseConnection();
    }
}
