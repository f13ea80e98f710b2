// Stands in for the Conjur Java API's net.conjur.api, which no registry serves.
package net.conjur.api;

public interface ResourceProvider {
  String retrieveSecret(String variableId);
}
