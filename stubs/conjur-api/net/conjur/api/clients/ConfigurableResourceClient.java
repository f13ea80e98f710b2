// Stands in for the Conjur Java API's net.conjur.api, which no registry serves.
package net.conjur.api.clients;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.util.Base64;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;

import net.conjur.api.Credentials;
import net.conjur.api.Endpoints;
import net.conjur.api.ResourceProvider;

public class ConfigurableResourceClient implements ResourceProvider {
  private final Builder config;
  private final Client client;

  private ConfigurableResourceClient(Builder config) {
    this.config = config;
    this.client = config.clientBuilder.build();
  }

  // A template value is one path segment, its slashes encoded; a refusal throws by its status.
  @Override
  public String retrieveSecret(String variableId) {
    final Credentials credentials = config.credentials;
    final String token = client.target(config.endpoints.getAuthnUri())
        .path("{login}/authenticate").resolveTemplate("login", credentials.getLogin())
        .request().post(Entity.text(credentials.getApiKey()), String.class);
    return client.target(config.endpoints.getSecretsUri())
        .path("{id}").resolveTemplate("id", variableId)
        .request().header("Authorization",
            "Token token=\"" + Base64.getEncoder().encodeToString(token.getBytes(UTF_8)) + "\"")
        .get(String.class);
  }

  public static class Builder {
    private final Endpoints endpoints;
    private final Credentials credentials;
    private ClientBuilder clientBuilder;

    public Builder(Endpoints endpoints, Credentials credentials) {
      this.endpoints = endpoints;
      this.credentials = credentials;
    }

    public Builder withClientBuilder(ClientBuilder clientBuilder) {
      this.clientBuilder = clientBuilder;
      return this;
    }

    public ResourceProvider build() {
      return new ConfigurableResourceClient(this);
    }
  }
}
