/*
 * Stand-in for 360's open API, which these machines cannot reach: an HTTPS server on
 * 127.0.0.1:443 made from a map of access token to user id. It answers
 * /user/me.json?access_token=T&fields=id with {"id":"..."} for a known token and 401 otherwise.
 * The build makes its certificate for openapi.360.cn and a hosts file that points that name at
 * 127.0.0.1; the key and trust stores come from the javax.net.ssl system properties.
 */
package com.qihoo.openapi;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class OpenApiServer {
    private final HttpsServer server;

    public OpenApiServer(final Map<String, String> userIdsByToken) throws IOException, NoSuchAlgorithmException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/user/me.json", exchange -> {
            String userId = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("access_token=")) {
                    String token = URLDecoder.decode(pair.substring("access_token=".length()), StandardCharsets.UTF_8);
                    userId = userIdsByToken.get(token);
                }
            }
            String body = userId == null ? "{\"error\":\"invalid access_token\"}" : "{\"id\":\"" + userId + "\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(userId == null ? 401 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
