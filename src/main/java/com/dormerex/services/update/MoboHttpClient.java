package com.dormerex.services.update;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/***
 * 
 * @ClassName: MoboHttpClient
 * @Description: a plain GET, with certificate checks for https.
 * 
 ***/
public class MoboHttpClient {

    public Response get(String url) throws IOException {
        try (CloseableHttpClient client = HttpClients.custom().useSystemProperties().build();
                CloseableHttpResponse response = client.execute(new HttpGet(url))) {
            HttpEntity entity = response.getEntity();
            return new Response(null == entity ? null : EntityUtils.toString(entity, "UTF-8"));
        }
    }

    public static class Response {
        private final String body;

        Response(String body) {
            this.body = body;
        }

        /** The body text, or null when the response had none. */
        public String asString() {
            return body;
        }
    }
}
