package com.elverel.foundational.nerv.secrets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpsServer;
import java.util.Properties;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.NotFoundException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConjurSecretsManagerTest {
  private static HttpsServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    Properties secrets = new Properties();
    secrets.setProperty("login.host/app", "key");
    secrets.setProperty("raw id/x", "raw");
    secrets.setProperty("vault/PROD/safe/name/attr", "configured");
    // Port 0 lets the system choose a free port, which builder reads back through
    // server.getAddress().
    server = ConjurServer.start(0, "prod", secrets);
  }

  @AfterClass
  public static void stopServer() {
    server.stop(0);
  }

  private static ConjurSecretsManager.Builder builder(String apiKey) {
    return new ConjurSecretsManager.Builder().withLogin("host/app").withApiKey(apiKey)
        .withBaseUrl("https://localhost:" + server.getAddress().getPort() + "/");
  }

  @Test
  public void readsSecretByRawIdentifier() {
    // The space and slash in this identifier travel as one encoded path segment, and the server
    // decodes them back to match the property key.
    assertEquals("raw", builder("key").build().getSecretString("raw id/x"));
  }

  @Test
  public void readsSecretByConjurSecretUnderConfiguredVaultAndAccount() {
    ConjurSecretsManager manager =
        builder("key").withVaultName("vault").withConjurAccount("PROD").build();
    // The whole identifier "vault/PROD/safe/name/attr" must match exactly; any other composition
    // finds no property and gets 404.
    assertEquals("configured", manager.getSecretString(new ConjurSecret("safe", "name", "attr")));
  }

  @Test
  public void buildRefusesEmptyCredentialsAndUntrustedAccount() {
    assertThrows(IllegalArgumentException.class, () -> builder("").build());
    assertThrows(IllegalArgumentException.class, () -> builder("key").withLogin(null).build());
    assertThrows(IllegalArgumentException.class,
        () -> builder("key").withConjurAccount("T").build());
  }

  @Test
  public void readRefusesWrongApiKeyAndUnknownVariable() {
    // A wrong key gets 401 at authenticate, before any secret is requested; an unknown variable is
    // authenticated but has no property, so it gets 404.
    assertThrows(NotAuthorizedException.class, () -> builder("bad").build().getSecretString("raw"));
    assertThrows(NotFoundException.class, () -> builder("key").build().getSecretString("unknown"));
  }
}
