/*
 * Tests /levantamentos, where a survey is posted as nested JSON: people in charge, client,
 * property, constraints, documents, validation, and a section chosen by tipoLevantamento. A create
 * must answer 201 with the stored survey under "data". A read by that id must then match what was
 * sent, field by field, in assertSame. A missing or unknown type gives 400, a child row that fails
 * to insert gives 500 and leaves no survey row, and an unknown id gives 404.
 */
package com.taldania.api_taldania.api.form_levantamento;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taldania.api_taldania.Api;

import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.client.HttpResponse;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import sqlserver.SqlServerStandIn;

class LevantamentoTest {

  /**
   * Builds a JsonArray of texts, in the order given.
   */
  private static JsonArray list(String... items) {
    JsonArray array = new JsonArray();
    for (String item : items) {
      array.add(item);
    }
    return array;
  }

  /**
   * The fields every type shares; the caller adds the section for its type. The second person has
   * null cargo and email, so null fields must also come back.
   */
  private static JsonObject survey(String tipo) {
    return new JsonObject()
        .put("tipoLevantamento", tipo)
        .put("responsaveis", new JsonArray()
            .add(new JsonObject().put("nome", "Rui Tavares").put("cargo", "Engenheiro Civil").put("contacto", "900000001").put("email", "rui@empresa.example"))
            .add(new JsonObject().put("nome", "Rita Lopes").put("cargo", null).put("contacto", "900000002").put("email", null)))
        .put("cliente", new JsonObject().put("tipoCliente", "PARTICULAR").put("nomeCliente", "Pedro Gomes").put("nif", "123456789")
            .put("telefone", "900000003").put("email", "pedro@email.example").put("endereco", "Rua Principal 45, Luanda"))
        .put("imovel", new JsonObject().put("morada", "Talatona, Luanda").put("tipoImovel", "MORADIA").put("tipoImovelOutro", null)
            .put("anoConstrucao", 1998).put("areaM2", 250.5).put("numeroPisos", 2).put("estadoAtual", "Bom"))
        .put("condicionantes", new JsonObject().put("imovelHabitadoDuranteObra", true).put("restricoesAcesso", false)
            .put("limitacoesOrcamentais", true).put("prazoDesejado", "6-9 meses").put("orcamentoEstimado", 45000000)
            .put("observacoes", "Orçamento ajustável."))
        .put("documentacao", new JsonObject().put("linksFotografias", "https://fotos.example/1")
            .put("itens", list("Documento do terreno", "Planta de localização")))
        .put("validacao", new JsonObject().put("nomeClienteValidacao", "Pedro Gomes").put("dataValidacao", "2026-04-15")
            .put("tecnicoResponsavelPrincipal", "Eng. Rui Tavares").put("confirmacao", true));
  }

  private static HttpResponse<?> create(JsonObject body) {
    return Api.send(HttpMethod.POST, "/levantamentos", Api.token(), body);
  }

  /**
   * Creates the survey, then reads it by the id from the create answer and compares the read with
   * what was sent.
   */
  private static void assertStoredAsSent(JsonObject sent) {
    HttpResponse<?> created = create(sent);
    assertEquals(201, created.statusCode());
    JsonObject data = created.bodyAsJsonObject().getJsonObject("data");
    assertEquals(sent.getString("tipoLevantamento"), data.getString("tipoLevantamento"));

    HttpResponse<?> read = Api.send(HttpMethod.GET, "/levantamentos/" + data.getString("id"), Api.token(), null);
    assertEquals(200, read.statusCode());
    // The path starts empty, so a failing field is named like ".imovel.areaM2".
    assertSame("", sent, read.bodyAsJsonObject());
  }

  /** Field by field; numbers by value, lists of texts as sets, since their order is not stored. */
  private static void assertSame(String path, Object expected, Object actual) {
    // Objects must hold the same field names, including fields whose value is null, and then each
    // value is compared on its own path.
    if (expected instanceof JsonObject e) {
      JsonObject a = (JsonObject) actual;
      assertEquals(e.fieldNames(), a.fieldNames(), path);
      e.fieldNames().forEach(key -> assertSame(path + "." + key, e.getValue(key), a.getValue(key)));
    } else if (expected instanceof JsonArray e && !e.isEmpty() && e.getValue(0) instanceof String) {
      assertEquals(new HashSet<>(e.getList()), new HashSet<>(((JsonArray) actual).getList()), path);
    } else if (expected instanceof JsonArray e) {
      JsonArray a = (JsonArray) actual;
      assertEquals(e.size(), a.size(), path);
      for (int i = 0; i < e.size(); i++) {
        assertSame(path + "[" + i + "]", e.getValue(i), a.getValue(i));
      }
    } else if (expected instanceof Number e) {
      // Numbers are compared by value through BigDecimal, so 180 sent and 180.0 read are equal, as
      // are 250.5 and 250.50.
      assertEquals(0, new BigDecimal(e.toString()).compareTo(new BigDecimal(actual.toString())), path);
    } else {
      // Anything else must be equal, and a null sent must read as null.
      assertEquals(expected, actual, path);
    }
  }

  @Test
  void construcaoSurveyComesBackAsStored() {
    JsonObject sent = survey("CONSTRUCAO").put("construcao", new JsonObject()
        .put("finalidadeProjeto", "Habitação própria").put("tipologiaPretendida", "T3").put("numeroPisosPretendido", 2)
        .put("areaPretendidaM2", 180).put("numeroQuartos", 3).put("numeroSuites", 1).put("numeroWc", 3)
        .put("garagem", true).put("anexos", false).put("piscina", true).put("jardim", false).put("energiaSolar", true)
        .put("reservatorioAgua", false).put("observacoesConstrucao", "Acabamentos de qualidade média-alta.")
        .put("preferenciasConstrutivas", list("Betão armado", "Cobertura plana", "Janelas de alumínio")));
    assertStoredAsSent(sent);
  }

  @Test
  void reabilitacaoSurveyComesBackAsStored() {
    JsonObject sent = survey("REABILITACAO").put("reabilitacao", new JsonObject()
        .put("descricaoObjetivo", "Modernizar a casa").put("observacoesEstrutura", "Fissuras").put("observacoesCobertura", null)
        .put("observacoesInstalacaoEletrica", "Quadro antigo").put("observacoesInstalacaoHidraulica", "Fugas")
        .put("observacoesAcabamentos", "Pintura").put("observacoesFachadaExterior", "Reboco")
        .put("objetivos", list("Conforto", "Valorização")).put("estrutura", list("Pilares", "Vigas"))
        .put("cobertura", list("Telhas")).put("instalacaoEletrica", list("Quadro", "Tomadas"))
        .put("instalacaoHidraulica", list("Canos")).put("acabamentos", list("Pisos", "Tintas"))
        .put("fachadaExterior", list("Janelas")));
    assertStoredAsSent(sent);
  }

  @Test
  void missingOrUnknownTypeIsABadRequest() {
    // putNull keeps the field but with a null value, which counts as missing.
    HttpResponse<?> missing = create(survey("CONSTRUCAO").putNull("tipoLevantamento"));
    assertEquals(400, missing.statusCode());
    assertEquals("O campo tipoLevantamento é obrigatório.", missing.bodyAsJsonObject().getString("message"));
    // A type other than the two used above is refused as invalid.
    HttpResponse<?> unknown = create(survey("DEMOLICAO"));
    assertEquals(400, unknown.statusCode());
    assertEquals("tipoLevantamento inválido.", unknown.bodyAsJsonObject().getString("message"));
  }

  @Test
  void aFailingChildRowRollsBackTheWholeSurvey() throws Exception {
    JsonObject sent = survey("CONSTRUCAO");
    // The client name marks this survey, so its row can be counted after the failure.
    sent.getJsonObject("cliente").put("nomeCliente", "Rollback Client");
    // A 300-character name for the first person makes that child row fail to insert.
    sent.getJsonArray("responsaveis").getJsonObject(0).put("nome", "x".repeat(300));
    HttpResponse<?> created = create(sent);
    assertEquals(500, created.statusCode());
    assertEquals("Erro interno ao criar levantamento.", created.bodyAsJsonObject().getString("message"));
    // Counts matching survey rows straight in the database; zero shows the parent row was rolled
    // back with the child.
    try (Connection db = DriverManager.getConnection(SqlServerStandIn.URL);
         ResultSet rows = db.createStatement().executeQuery("SELECT COUNT(*) FROM obra.Levantamento WHERE NomeCliente = 'Rollback Client'")) {
      rows.next();
      assertEquals(0, rows.getInt(1));
    }
  }

  @Test
  void unknownIdIsNotFound() {
    // A random UUID, which no stored survey id is expected to match.
    HttpResponse<?> read = Api.send(HttpMethod.GET, "/levantamentos/" + UUID.randomUUID(), Api.token(), null);
    assertEquals(404, read.statusCode());
    assertEquals(new JsonObject().put("message", "not found").put("statusCode", 404), read.bodyAsJsonObject());
  }
}
