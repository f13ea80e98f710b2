/*
 * Holds the safe, secret and attribute parts of a Conjur variable, which are later prefixed with a
 * vault and account.
 */
package com.elverel.foundational.nerv.secrets;

public class ConjurSecret {
  private final String safeName;
  private final String secretName;
  private final String secretAttribute;

  public ConjurSecret(String safeName, String secretName, String secretAttribute) {
    this.safeName = safeName;
    this.secretName = secretName;
    this.secretAttribute = secretAttribute;
  }

  /**
   * Parts are joined as given with no escaping, so vault v, account A, safe s, secret n and
   * attribute key yield v/A/s/n/key.
   */
  String getVariableIdentifier(String vaultName, String conjurAccount) {
    return String.format("%s/%s/%s/%s/%s",
        vaultName, conjurAccount, safeName, secretName, secretAttribute);
  }
}
