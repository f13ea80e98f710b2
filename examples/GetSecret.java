// Prints one secret: GetSecret BASE_URL LOGIN API_KEY SAFE NAME ATTRIBUTE
import com.elverel.foundational.nerv.secrets.ConjurSecret;
import com.elverel.foundational.nerv.secrets.ConjurSecretsManager;

public class GetSecret {
  public static void main(String[] args) {
    System.out.println(new ConjurSecretsManager.Builder()
        .withBaseUrl(args[0])
        .withLogin(args[1])
        .withApiKey(args[2])
        .build()
        .getSecretString(new ConjurSecret(args[3], args[4], args[5])));
  }
}
