/*
 * Signs and stores a session token for a newly created key pair, and offers static helpers that
 * hash passwords and Base64-encode RSA public keys. toInsertDataSession calls createToken, which
 * signs with HS256 using the SOFTWARE jwtKey of the held BrokerConfig, then writes the id and
 * token through the given SQL client.
 */
package com.taldania.api_taldania.config.auth;

import com.taldania.api_taldania.config.BrokerConfig;
import com.taldania.api_taldania.config.encryptData.SqlKeys;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.auth.JWTOptions;
import io.vertx.ext.auth.PubSecKeyOptions;
import io.vertx.ext.auth.jwt.JWTAuth;
import io.vertx.ext.auth.jwt.JWTAuthOptions;
import io.vertx.sqlclient.SqlClient;
import io.vertx.sqlclient.templates.SqlTemplate;
import io.vertx.sqlclient.templates.TupleMapper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

public class AuthData {

  private final BrokerConfig configuration;

  public AuthData(BrokerConfig configuration){

    this.configuration = configuration;

  }
  public static String encryptPass(String pass) {

      String pwd = null;

      try {

          byte[] data = pass.getBytes();
          MessageDigest md = MessageDigest.getInstance("SHA-256");
          byte[] hash1 = md.digest(data);
          BigInteger bin = new BigInteger(1, hash1);
          // hash1 is 32 bytes for SHA-256, so the format becomes %064x; BigInteger(1, ...) reads
          // the digest as positive and the zero padding keeps leading zero bytes, so a digest
          // starting 0x0a prints as "0a...", always 64 hex digits.
          pwd = String.format("%0" + (hash1.length << 1) + "x", bin);

      } catch (Exception ex) {
          System.out.println("Error => " + ex.getMessage());
      }
      // On any exception the message is printed and null is returned.
      return pwd;
  }

  public Future<JsonObject> toInsertDataSession(JsonObject addToken, SqlClient Db, Vertx vertx ){

         //ANCHOR Returns the Token Creado
          String token = createToken(addToken, vertx);

          var sessionUp = new JsonObject()
                         .put("id", addToken.getString("id"))
                          .put("token", token);

          // The createToken query's named parameters are filled from sessionUp's id and token; the
          // row result is dropped and the future completes with sessionUp, while a failure is
          // printed and still passed on to the caller.
          return SqlTemplate
                  .forQuery(Db, SqlKeys.createToken().toString())
                  .mapFrom(TupleMapper.jsonObject())
                  .execute(sessionUp)
                  .onFailure( e -> System.out.println(e.getMessage()))
                  .map(sessionUp);

  }

  public String createToken(JsonObject addToken, Vertx vertx ){

          var jwt = new JWTAuthOptions()
              .addPubSecKey(new PubSecKeyOptions()
              .setAlgorithm("HS256")
              .setBuffer(configuration.getSoft().getJwtKey()));

          var jwtOptions = new JWTOptions()
                  .setExpiresInMinutes(60)
                  .setSubject(addToken.getString("id"));

          var auth = JWTAuth.create(vertx, jwt);

          // The token carries id and KeyPublic claims taken from addToken's id and publicKey
          // fields, and expires 60 minutes after issue.
          return auth.generateToken((
                      new JsonObject()
                      .put("id", addToken.getString("id"))
                      .put("KeyPublic", addToken.getString("publicKey"))), jwtOptions);

  }

  public static String encodePublicKeyToBase64(PublicKey publicKey) {
    // getEncoded gives the key's X.509 DER form; any non-RSA key is rejected with an
    // IllegalArgumentException.
    if (publicKey instanceof RSAPublicKey) {
        byte[] encoded = publicKey.getEncoded();
        return Base64.getEncoder().encodeToString(encoded);
    } else {
        throw new IllegalArgumentException("No es una clave RSA válida");
    }
  }
}
