/*
 * Builds a Conjur client that authenticates with a login and API key and verifies the server
 * against a keystore bundled on the classpath, then reads secret values through it. The Builder
 * starts from defaults for vault, base URL, account and connect timeout, and build() checks the
 * credentials and the trust store alias before it wires the endpoints and HTTP client. The
 * resulting manager keeps the vault and account so that each ConjurSecret lookup becomes a full
 * variable path.
 */
package com.elverel.foundational.nerv.secrets;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.ClientBuilder;

import net.conjur.api.Conjur;
import net.conjur.api.Credentials;
import net.conjur.api.Endpoints;
import net.conjur.api.ResourceProvider;
import net.conjur.api.clients.ConfigurableResourceClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.plexus.util.StringUtils;

public class ConjurSecretsManager {

  private static final Log LOG = LogFactory.getLog(ConjurSecretsManager.class);

  // defaults used for CyberArk
  private static final String CYBERARK_PAS_VAULT_NAME = "prod_vault";
  private static final String CONJUR_APPLIANCE_URL = "https://conjur.example/";
  private static final String CONJUR_ACCOUNT = "Prod";

  /**
   * 1000 * 60 gives 60000 ms, one minute.
   */
  private static final long CONNECT_TIMEOUT_MILLIS = 1000 * 60;

  /**
   * The account "Prod" maps to the alias "conjur-prod".
   */
  private static String getConjurTrustStoreAlias(String account) {
    return "conjur-" + account.toLowerCase();
  }
  /**
   * This is loaded once, when the class initializes, so a load failure surfaces as an
   * ExceptionInInitializerError rather than as an error from build().
   */
  private static final KeyStore TABLEAU_TRUST_STORE = loadKeystore("/tableau.jks", "<truststore-password>");

  private final Conjur conjur;
  private final String vaultName;
  private final String conjurAccount;

  // Helper to load keystore resource from within the jar
  private static KeyStore loadKeystore(String resourcePath, String password) {
    // Every failure here, whether opening the resource, getting the keystore instance or loading
    // it, is rethrown as one RuntimeException that names the path.
    try (InputStream in = ConjurSecretsManager.class.getResourceAsStream(resourcePath)) {
      final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      keyStore.load(in, password.toCharArray());
      return keyStore;
    } catch (Exception e) {
      throw new RuntimeException("Unable to load keystore: " + resourcePath, e);
    }
  }
  /**
   * A missing alias raises IllegalArgumentException, while an error from the keystore itself is
   * wrapped in RuntimeException.
   */
  private static void verifyTrustStoreAlias(String alias) {
    try {
      if (!TABLEAU_TRUST_STORE.containsAlias(alias)) {
        throw new IllegalArgumentException("Trust store does not contain expected alias: " + alias);
      }
    } catch (KeyStoreException e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  public static class Builder {
    private String vaultName = CYBERARK_PAS_VAULT_NAME;
    private String baseUrl = CONJUR_APPLIANCE_URL;
    private String conjurAccount = CONJUR_ACCOUNT;
    private long connectTimeoutMillis = CONNECT_TIMEOUT_MILLIS;
    private String login;
    private String apiKey;

    public Builder withVaultName(String vaultName) {
      this.vaultName = vaultName;
      return this;
    }

    public Builder withBaseUrl(String baseUrl) {
      this.baseUrl = baseUrl;
      return this;
    }

    public Builder withConjurAccount(String conjurAccount) {
      this.conjurAccount = conjurAccount;
      return this;
    }

    public Builder withLogin(String login) {
      this.login = login;
      return this;
    }

    public Builder withApiKey(String apiKey) {
      this.apiKey = apiKey;
      return this;
    }

    public Builder withConnectTimeoutMillis(long connectTimeoutMillis) {
      this.connectTimeoutMillis = connectTimeoutMillis;
      return this;
    }

    public ConjurSecretsManager build() {
      // Credentials are checked before the trust store, and both null and "" count as missing.
      if (StringUtils.isEmpty(login) || StringUtils.isEmpty(apiKey)) {
        throw new IllegalArgumentException("Conjur login and api-key are required");
      }
      // This rejects an account that has no matching certificate alias before any client is
      // created.
      verifyTrustStoreAlias(getConjurTrustStoreAlias(conjurAccount));
      // Only the endpoint uses the lower-cased account; the variable path keeps the case given, so
      // "Prod" stays "Prod" there.
      final Endpoints endpoints = Endpoints.create(this.baseUrl, conjurAccount.toLowerCase());
      final Credentials credentials = new Credentials(login, apiKey);
      // The HTTP client verifies TLS against the bundled trust store and gives up connecting after
      // connectTimeoutMillis.
      final ResourceProvider provider = new ConfigurableResourceClient.Builder(endpoints, credentials)
          .withClientBuilder(ClientBuilder.newBuilder()
              .trustStore(TABLEAU_TRUST_STORE)
              .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS))
          .build();
      return new ConjurSecretsManager(new Conjur(provider), vaultName, conjurAccount);
    }
  }

  private ConjurSecretsManager(Conjur conjur, String vaultName, String conjurAccount) {
    this.conjur = conjur;
    this.vaultName = vaultName;
    this.conjurAccount = conjurAccount;
  }

  /**
   * The identifier must already be a full variable path, and only that path, not the secret value,
   * is logged.
   */
  public String getSecretString(String variableIdentifier) {
    LOG.debug("Retrieving secret: " + variableIdentifier);
    return conjur.variables().retrieveSecret(variableIdentifier);
  }

  public String getSecretString(ConjurSecret secret) {
    // The secret gets the vault and account that were fixed when this manager was built.
    return getSecretString(secret.getVariableIdentifier(vaultName, conjurAccount));
  }

}
