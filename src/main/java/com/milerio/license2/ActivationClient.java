/*
 * Talks to the activation server over HTTP: request sends a GET to the given URL, insists on
 * status 200 and turns the body into a ServerResponse. An XML body must have a
 * MILERIO_ActivationResponse root whose first child, License or Error, selects LicenseInfo or
 * ServerMessage, and that object reads on from the parser. Any other text body becomes a
 * ServerMessage. Every failure is rethrown as ActivationException, and after close the client is
 * gone, so a later request fails as "Communication error".
 */
package com.milerio.license2;

import com.milerio.commons.a.CertificateInfo;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ActivationClient {
    private HttpClient2 client;
    private XmlPullParserFactory parserFactory;
    private LicenseRequestFactory cache;

    public ActivationClient(final CertificateInfo settings) throws ActivationException {
        try {
            this.client = new HttpClient2(settings.getSubjectName());
            this.parserFactory = XmlPullParserFactory.newInstance();
            // Any failure here, such as a missing SHA1 digest or parser factory, is reported only
            // as "System resources insufficient".
            this.cache = new LicenseRequestFactory(settings, MessageDigest.getInstance("SHA1"));
        } catch (Throwable t) {
            throw new ActivationException("System resources insufficient", t);
        }
    }

    public LicenseRequestFactory getCache() {
        return this.cache;
    }

    public void close() {
        if (this.client != null) {
            this.client.close();
            // Nulling the field makes a second close a no-op.
            this.client = null;
        }
    }

    public ServerResponse request(final String url) throws ActivationException {
        HttpGet httpGet = null;
        ServerResponse response = null;

        try {
            try {
                httpGet = new HttpGet(url);
                final HttpResponse httpResponse = this.client.execute(httpGet);
                // Only 200 passes; other 2xx codes are rejected as well.
                if (httpResponse.getStatusLine().getStatusCode() != 200) {
                    throw new Exception("HTTP error " + httpResponse.getStatusLine().getStatusCode());
                }

                final HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    // Without a Content-Type header, getContentType returns null and this line
                    // throws, which is reported as "Communication error".
                    final String contentType = entity.getContentType().getValue();
                    final InputStream is = entity.getContent();
                    final XmlPullParserFactory factory = this.parserFactory;
                    // The match is exact: "text/xml; charset=UTF-8" fails here and falls into the
                    // text/ branch, so it becomes a plain ServerMessage.
                    if (contentType.equals("text/xml")) {
                        final XmlPullParser parser = factory.newPullParser();
                        parser.setInput(new BomSkippingInputStream(is), "UTF-8");
                        // 2 is XmlPullParser.START_TAG; nextTag skips whitespace and must land on
                        // the root element.
                        if (parser.nextTag() != 2) {
                            throw new Exception("Invalid server response");
                        }

                        if (!parser.getName().equals("MILERIO_ActivationResponse")) {
                            throw new Exception("Unknown server response");
                        }

                        // A second nextTag moves to the first child, whose name decides the
                        // response kind.
                        if (parser.nextTag() != 2) {
                            throw new Exception("Unknown server response");
                        }

                        String name = parser.getName();
                        byte index = -1;
                        switch (name) {
                            case "License":
                                index = 0;
                                break;
                            case "Error":
                                index = 1;
                                break;
                        }

                        switch (index) {
                            case 0:
                                response = new LicenseInfo(parser);
                                break;
                            case 1:
                                response = new ServerMessage(parser);
                                break;
                            default:
                                throw new Exception("Unknown server content response");
                        }
                    } else if (contentType.startsWith("text/")) {
                        final byte[] acc = new byte[4096];
                        // One read takes at most 4096 bytes and may return fewer. An empty body
                        // gives -1, and the String constructor then throws. The bytes are decoded
                        // with the platform charset.
                        final int r = is.read(acc);
                        response = new ServerMessage(new String(acc, 0, r));
                    }

                    // Response is still null here for non-text content types such as
                    // application/json.
                    if (response == null) {
                        throw new Exception("Unknown server response");
                    }

                    // Clearing httpGet marks success, so the finally block leaves the connection
                    // alone; every earlier exit, including an absent entity, aborts the request.
                    httpGet = null;
                }
            } finally {
                if (httpGet != null) {
                    httpGet.abort();
                }

            }
        } catch (IOException ioe) {
            throw new ActivationException("Communication with server failed", ioe);
        } catch (Throwable t) {
            throw new ActivationException("Communication error", t);
        }

        // Response can be null here only when the server response had no entity.
        if (response == null) {
            throw new ActivationException("Missing response from server");
        } else {
            return response;
        }
    }
}
