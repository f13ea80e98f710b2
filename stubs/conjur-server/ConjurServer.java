// Stands in for a Conjur server; from the project's root:
// java stubs/conjur-server/ConjurServer.java PORT ACCOUNT SECRETS_FILE
package com.elverel.foundational.nerv.secrets;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ConjurServer {

  public static void main(String[] args) throws Exception {
    Properties secrets = new Properties();
    secrets.load(new FileReader(args[2], UTF_8));
    start(Integer.parseInt(args[0]), args[1], secrets);
  }

  // login.NAME=API_KEY gives a login's key; every other key is a variable's identifier.
  public static HttpsServer start(int port, String account, Properties secrets) throws Exception {
    char[] password = "changeit".toCharArray();
    KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
    keys.init(KeyStore.getInstance(new File("stubs/conjur-server/conjur.p12"), password), password);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(keys.getKeyManagers(), null, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    // One thread serves all calls.
    Set<String> tokens = new HashSet<>();
    server.createContext("/", exchange -> {
      String[] path = exchange.getRequestURI().getRawPath().split("/");
      for (int i = 0; i < path.length; i++) {
        path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), UTF_8);
      }
      String reply = null;
      int status = 404;
      if (path.length == 5 && path[2].equals(account)) {
        if (path[1].equals("authn") && path[4].equals("authenticate")) {
          status = 401;
          String apiKey = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
          // Any login listed in the file authenticates with its key, and the reply is a random
          // UUID rather than the signed JSON access token a Conjur server returns.
          if (apiKey.equals(secrets.getProperty("login." + path[3]))) {
            reply = UUID.randomUUID().toString();
            String token = Base64.getEncoder().encodeToString(reply.getBytes(UTF_8));
            tokens.add("Token token=\"" + token + "\"");
          }
        } else if (path[1].equals("secrets") && path[3].equals("variable")) {
          // Tokens here never expire and can read every variable, unlike Conjur, whose access
          // tokens expire and whose reads are permission-checked.
          if (!tokens.contains(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
          } else if (!path[4].startsWith("login.")) {
            reply = secrets.getProperty(path[4]);
          }
        }
      }
      exchange.sendResponseHeaders(reply == null ? status : 200, 0);
      exchange.getResponseBody().write(reply == null ? new byte[0] : reply.getBytes(UTF_8));
      exchange.close();
    });
    server.start();
    return server;
  }
}
