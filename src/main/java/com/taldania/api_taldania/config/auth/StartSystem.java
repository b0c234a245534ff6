/*
 * Handles a request by creating a fresh 2048-bit RSA key pair, storing it and a session token for
 * it in one database transaction, and answering with the token as JSON. The keys are stored
 * through the createKeys query, AuthData then signs and inserts a token for the same id, and
 * haveTokenSqlById reads that token back for the response. The key pair is kept in static fields,
 * so it is shared by every instance and replaced on each request.
 */
package com.taldania.api_taldania.config.auth;

import com.taldania.api_taldania.config.BrokerConfig;
import com.taldania.api_taldania.config.db.DbResponse;
import com.taldania.api_taldania.config.encryptData.SqlKeys;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.templates.SqlTemplate;
import io.vertx.sqlclient.templates.TupleMapper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;
import java.util.Collections;
import java.util.UUID;

public class StartSystem implements Handler<RoutingContext> {

  private final Pool Db;
  private final Vertx vertx;
  private static PublicKey publicKey;
  private static PrivateKey  privateKey;
  private final BrokerConfig config;

  public StartSystem(Pool db, Vertx vertx, BrokerConfig config) {
    Db = db;
    this.vertx = vertx;
    this.config = config;
  }


  @Override
  public void handle(RoutingContext context) {

    try {
      KeyPairGenerator    keyGen   = KeyPairGenerator.getInstance("RSA");
  
      keyGen.initialize(2048);
      KeyPair pair = keyGen.generateKeyPair();
      publicKey = pair.getPublic();
      privateKey = pair.getPrivate();
  

    } catch (Exception e) {
        System.out.println("Error Create KeiPair: " + e.getMessage());
    }
    
    // The random UUID is both the key row id and the token subject; publicKey is the field name
    // createToken reads for its KeyPublic claim.
    var KeyPairData = new JsonObject()
                        .put("id", UUID.randomUUID().toString())
                        .put("privateKey", Base64.getEncoder().encodeToString(privateKey.getEncoded()))
                        .put("publicKey", AuthData.encodePublicKeyToBase64(publicKey))
                        .put("code", "Keys");

    
    // withTransaction commits only if the whole chain succeeds, so a failed token insert or lookup
    // rolls back the stored keys as well.
    Db.withTransaction(client ->
    SqlTemplate
            .forQuery(client, SqlKeys.createKeys().toString())
            .mapFrom(TupleMapper.jsonObject())
            .execute(KeyPairData)
            .onFailure(DbResponse.errorHandler(context, "Failure to load data user  from db !"))
            .compose(user ->{
        
               var authData = new AuthData(config);

               // After this insert the session row is looked up by id and its first row's token
               // becomes the reply; if no row is found, next() throws and the transaction is
               // rolled back.
               return authData.toInsertDataSession(KeyPairData, client, vertx);
            })
            .compose(token ->
      
                  SqlTemplate
                            .forQuery(client, SqlKeys.haveTokenSqlById().toString())
                            .execute(Collections.singletonMap("id", token.getString("id")))
                            .onFailure(DbResponse.errorHandler(context, "Failure to create a Session  !"))
        
            //ANCHOR Returns the Token Creado, as the session row stores it
                            .map(session -> new JsonObject().put("token", session.iterator().next().getString("token") ))))
        .onFailure(DbResponse.errorHandler(context, "Failed Insert data "))
        .onSuccess(token -> context.response()
                        .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                    .end(token.toBuffer()));
      
    }
}
