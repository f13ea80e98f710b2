// Stands in for the Conjur Java API's net.conjur.api, which no registry serves.
package net.conjur.api;

import java.net.URI;

public class Endpoints {
  private final URI authnUri;
  private final URI secretsUri;

  private Endpoints(String base, String account) {
    this.authnUri = URI.create(base + "/authn/" + account);
    this.secretsUri = URI.create(base + "/secrets/" + account + "/variable");
  }

  // The base URL's trailing slash is dropped: no double slash.
  public static Endpoints create(String baseUrl, String account) {
    return new Endpoints(baseUrl.replaceAll("/+$", ""), account);
  }

  public URI getAuthnUri() {
    return authnUri;
  }

  public URI getSecretsUri() {
    return secretsUri;
  }
}
