// Stands in for the Conjur Java API's net.conjur.api, which no registry serves.
package net.conjur.api;

public class Conjur {
  private final ResourceProvider provider;

  public Conjur(ResourceProvider provider) {
    this.provider = provider;
  }

  public ResourceProvider variables() {
    return provider;
  }
}
