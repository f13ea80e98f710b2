// Stands in for the Conjur Java API's net.conjur.api, which no registry serves.
package net.conjur.api;

public class Credentials {
  private final String login;
  private final String apiKey;

  public Credentials(String login, String apiKey) {
    this.login = login;
    this.apiKey = apiKey;
  }

  public String getLogin() {
    return login;
  }

  public String getApiKey() {
    return apiKey;
  }
}
