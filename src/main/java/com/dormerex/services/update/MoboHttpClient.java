/*
 * Sends a GET with HttpURLConnection, reads the whole body into memory, decodes it as UTF-8 and
 * wraps the text in a Response.
 */
package com.dormerex.services.update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/***
 * 
 * @ClassName: MoboHttpClient
 * @Description: a plain GET, with the default certificate checks for https.
 * 
 ***/
public class MoboHttpClient {

    public Response get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // For an HTTP error status getInputStream throws, so get throws the IOException instead of
        // returning an error page.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read signals the end of the stream.
            for (int count; (count = in.read(buffer)) > 0;) {
                body.write(buffer, 0, count);
            }
            return new Response(body.toString("UTF-8"));
        } finally {
            // The connection is dropped whether the read succeeded or threw.
            connection.disconnect();
        }
    }

    public static class Response {
        private final String body;

        Response(String body) {
            this.body = body;
        }

        /** The body text. */
        public String asString() {
            return body;
        }
    }
}
