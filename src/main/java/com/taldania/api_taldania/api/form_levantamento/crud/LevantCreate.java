/*
 * Handles a survey creation request: it checks the JSON body and its tipoLevantamento, then writes
 * the survey and its child rows inside one database transaction and answers with a JSON envelope.
 * handle picks a fresh UUID that every insert shares, as Id or LevantamentoId. The inserts run
 * strictly in sequence on the transaction's connection: main row, responsaveis, the tables of the
 * chosen type, then documentacao items. The converters at the end turn raw JSON values into column
 * values, mapping blanks to null or to empty strings. A failed step fails the chain, so the
 * transaction is rolled back and the client gets 500.
 */
package com.taldania.api_taldania.api.form_levantamento.crud;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.SqlConnection;
import io.vertx.sqlclient.Tuple;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LevantCreate implements Handler<RoutingContext> {

        private static final Logger LOG = LoggerFactory.getLogger(LevantCreate.class);

        /**
         * The pool lends a connection for each request's transaction. It is the only instance
         * state, so concurrent requests share nothing else through this handler.
         */
        private final Pool pool;

        public LevantCreate(Pool db) {
                this.pool = db;
        }

        @Override
        public void handle(RoutingContext context) {
                // This check runs before any database work, when no JSON object can be read from
                // the body.
                JsonObject body = context.body().asJsonObject();
                if (body == null) {
                        respond(context, 400, false, "Payload inválido.", null, null);
                        return;
                }

                // trim maps a missing value and a blank value both to null, so both get the same
                // 400 reply.
                String tipoLevantamento = trim(body.getString("tipoLevantamento"));
                if (tipoLevantamento == null) {
                        respond(context, 400, false, "O campo tipoLevantamento é obrigatório.", null, null);
                        return;
                }
                // The comparison ignores case and runs after trimming, so " construcao " passes.
                // The trimmed text keeps the client's casing; it is stored that way and echoed in
                // the 201 data.
                if (!"REABILITACAO".equalsIgnoreCase(tipoLevantamento)
                                && !"CONSTRUCAO".equalsIgnoreCase(tipoLevantamento)) {
                        respond(context, 400, false, "tipoLevantamento inválido.", null, null);
                        return;
                }

                // The id is generated here rather than by the database, so every child insert can
                // reference it and the reply can return it without reading anything back.
                UUID levantamentoId = UUID.randomUUID();

                // Each compose starts only after the previous insert's future succeeds, so
                // statements never overlap on the single transactional connection. The final map
                // builds the data object sent with the 201.
                pool.withTransaction(conn -> insertLevantamento(conn, levantamentoId, body)
                                .compose(v -> insertResponsaveis(conn, levantamentoId, body.getJsonArray("responsaveis")))
                                .compose(v -> insertByTipo(conn, levantamentoId, body, tipoLevantamento))
                                .compose(v -> insertDocumentacaoItens(conn, levantamentoId, body.getJsonObject("documentacao")))
                                .map(v -> new JsonObject()
                                                .put("id", levantamentoId.toString())
                                                .put("tipoLevantamento", tipoLevantamento)))
                                .onSuccess(data -> respond(context, 201, true, "Levantamento criado com sucesso.", data, null))
                                .onFailure(err -> {
                                        LOG.error("Erro ao criar levantamento", err);
                                        // The message of the underlying failure reaches the client
                                        // in the error field. respond leaves that field out when
                                        // the message is null.
                                        respond(context, 500, false, "Erro interno ao criar levantamento.", null, err.getMessage());
                                });
        }

        private Future<Void> insertLevantamento(SqlConnection conn, UUID levantamentoId, JsonObject body) {
                JsonObject cliente = body.getJsonObject("cliente", new JsonObject());
                JsonObject imovel = body.getJsonObject("imovel", new JsonObject());
                JsonObject condicionantes = body.getJsonObject("condicionantes", new JsonObject());
                JsonObject documentacao = body.getJsonObject("documentacao", new JsonObject());
                JsonObject validacao = body.getJsonObject("validacao", new JsonObject());

                String sql = "INSERT INTO obra.Levantamento ( Id, TipoLevantamento, TipoCliente, NomeCliente, Nif, Telefone, Email, EnderecoCliente, MoradaImovel, TipoImovel, TipoImovelOutro, AnoConstrucao, AreaM2, NumeroPisos, EstadoAtual, ImovelHabitadoDuranteObra, RestricoesAcesso, LimitacoesOrcamentais, PrazoDesejado, OrcamentoEstimado, ObservacoesCondicionantes, LinksFotografias, NomeClienteValidacao, DataValidacao, TecnicoResponsavelPrincipal, Confirmacao ) VALUES ( @p1, @p2, @p3, @p4, @p5, @p6, @p7, @p8, @p9, @p10, @p11, @p12, @p13, @p14, @p15, @p16, @p17, @p18, @p19, @p20, @p21, @p22, @p23, @p24, @p25, @p26 )";

                // safe sends an empty string for a missing value, and nullable sends null for a
                // missing or blank one. toBoolean turns a missing flag into false, not null.
                Tuple params = Tuple.of(
                                levantamentoId,
                                safe(body.getString("tipoLevantamento")),
                                safe(cliente.getString("tipoCliente")),
                                safe(cliente.getString("nomeCliente")),
                                nullable(cliente.getString("nif")),
                                safe(cliente.getString("telefone")),
                                nullable(cliente.getString("email")),
                                nullable(cliente.getString("endereco")),
                                safe(imovel.getString("morada")),
                                safe(imovel.getString("tipoImovel")),
                                nullable(imovel.getString("tipoImovelOutro")),
                                toInteger(imovel.getValue("anoConstrucao")),
                                toBigDecimal(imovel.getValue("areaM2")),
                                toInteger(imovel.getValue("numeroPisos")),
                                nullable(imovel.getString("estadoAtual")),
                                toBoolean(condicionantes.getValue("imovelHabitadoDuranteObra")),
                                toBoolean(condicionantes.getValue("restricoesAcesso")),
                                toBoolean(condicionantes.getValue("limitacoesOrcamentais")),
                                nullable(condicionantes.getString("prazoDesejado")),
                                toBigDecimal(condicionantes.getValue("orcamentoEstimado")),
                                nullable(condicionantes.getString("observacoes")),
                                nullable(documentacao.getString("linksFotografias")),
                                safe(validacao.getString("nomeClienteValidacao")),
                                toLocalDate(validacao.getString("dataValidacao")),
                                safe(validacao.getString("tecnicoResponsavelPrincipal")),
                                toBoolean(validacao.getValue("confirmacao")));

                // mapEmpty drops the row set, so the chain carries only success or failure.
                return conn.preparedQuery(sql).execute(params).mapEmpty();
        }

        /**
         * Writes one row per usable responsible person, each with its own random Id. An absent or
         * empty array writes nothing and succeeds.
         */
        private Future<Void> insertResponsaveis(SqlConnection conn, UUID levantamentoId, JsonArray responsaveis) {
                if (responsaveis == null || responsaveis.isEmpty()) {
                        return Future.succeededFuture();
                }
                String sql = "INSERT INTO obra.LevantamentoResponsavel ( Id, LevantamentoId, Nome, Cargo, Contacto, Email, Ordem ) VALUES ( @p1, @p2, @p3, @p4, @p5, @p6, @p7 )";

                List<Tuple> batch = new ArrayList<>();
                for (int i = 0; i < responsaveis.size(); i++) {
                        JsonObject r = responsaveis.getJsonObject(i);
                        if (r == null) {
                                continue;
                        }
                        // An entry is skipped only when both nome and contacto are blank or
                        // missing. One of the two is enough, and safe stores the other as an empty
                        // string.
                        if (trim(r.getString("nome")) == null && trim(r.getString("contacto")) == null) {
                                continue;
                        }
                        // Ordem comes from the array position, not from a count of kept rows, so
                        // skipped entries leave gaps: for [valid, null, valid] the rows get Ordem
                        // 1 and 3.
                        batch.add(Tuple.of(
                                        UUID.randomUUID(),
                                        levantamentoId,
                                        safe(r.getString("nome")),
                                        nullable(r.getString("cargo")),
                                        safe(r.getString("contacto")),
                                        nullable(r.getString("email")),
                                        i + 1));
                }
                // Every entry may have been skipped; in that case nothing is sent to executeBatch.
                if (batch.isEmpty()) {
                        return Future.succeededFuture();
                }
                return conn.preparedQuery(sql).executeBatch(batch).mapEmpty();
        }

        /**
         * Chooses the type, again ignoring case. For REABILITACAO it writes the detail row and
         * then seven item tables in a fixed order; for CONSTRUCAO it writes the detail row and the
         * preferences table. A missing section becomes an empty object, so the detail row is still
         * written, with null or false values.
         */
        private Future<Void> insertByTipo(SqlConnection conn, UUID levantamentoId, JsonObject body, String tipoLevantamento) {
                if ("REABILITACAO".equalsIgnoreCase(tipoLevantamento)) {
                        JsonObject reab = body.getJsonObject("reabilitacao", new JsonObject());
                        return insertReabilitacao(conn, levantamentoId, reab)
                                .compose(v -> insertArray(conn, "INSERT INTO obra.LevantamentoReabilitacaoObjetivo (Id, LevantamentoId, Objetivo) VALUES (@p1, @p2, @p3)",
                                                levantamentoId, reab.getJsonArray("objetivos")))
                                .compose(v -> insertArray(conn, "INSERT INTO obra.LevantamentoReabilitacaoEstrutura (Id, LevantamentoId, Item) VALUES (@p1, @p2, @p3)",
                                                levantamentoId, reab.getJsonArray("estrutura")))
                                .compose(v -> insertArray(conn, "INSERT INTO obra.LevantamentoReabilitacaoCobertura (Id, LevantamentoId, Item) VALUES (@p1, @p2, @p3)",
                                                levantamentoId, reab.getJsonArray("cobertura")))
                                .compose(v -> insertArray(conn, "INSERT INTO obra.LevantamentoReabilitacaoEletrica (Id, LevantamentoId, Item) VALUES (@p1, @p2, @p3)",
                                                levantamentoId, reab.getJsonArray("instalacaoEletrica")))
                                .compose(v -> insertArray(conn, "INSERT INTO obra.LevantamentoReabilitacaoHidraulica (Id, LevantamentoId, Item) VALUES (@p1, @p2, @p3)",
                                                levantamentoId, reab.getJsonArray("instalacaoHidraulica")))
                                .compose(v -> insertArray(conn, "INSERT INTO obra.LevantamentoReabilitacaoAcabamento (Id, LevantamentoId, Item) VALUES (@p1, @p2, @p3)",
                                                levantamentoId, reab.getJsonArray("acabamentos")))
                                .compose(v -> insertArray(conn, "INSERT INTO obra.LevantamentoReabilitacaoFachada (Id, LevantamentoId, Item) VALUES (@p1, @p2, @p3)",
                                                levantamentoId, reab.getJsonArray("fachadaExterior")));
                }

                if ("CONSTRUCAO".equalsIgnoreCase(tipoLevantamento)) {
                        JsonObject cons = body.getJsonObject("construcao", new JsonObject());
                        return insertConstrucao(conn, levantamentoId, cons)
                                .compose(v -> insertArray(conn, "INSERT INTO obra.LevantamentoConstrucaoPreferencia (Id, LevantamentoId, Item) VALUES (@p1, @p2, @p3)",
                                                levantamentoId, cons.getJsonArray("preferenciasConstrutivas")));
                }

                // Any other value gives a failed future, which fails the transaction.
                return Future.failedFuture("tipoLevantamento inválido: " + tipoLevantamento);
        }

        /**
         * Writes exactly one detail row with its own random Id. Every text column goes through
         * nullable, so blank text is stored as null.
         */
        private Future<Void> insertReabilitacao(SqlConnection conn, UUID levantamentoId, JsonObject reab) {
                String sql = "INSERT INTO obra.LevantamentoReabilitacao ( Id, LevantamentoId, DescricaoObjetivo, ObservacoesEstrutura, ObservacoesCobertura, ObservacoesInstalacaoEletrica, ObservacoesInstalacaoHidraulica, ObservacoesAcabamentos, ObservacoesFachadaExterior ) VALUES ( @p1, @p2, @p3, @p4, @p5, @p6, @p7, @p8, @p9 )";
                return conn.preparedQuery(sql).execute(Tuple.of(
                                UUID.randomUUID(),
                                levantamentoId,
                                nullable(reab.getString("descricaoObjetivo")),
                                nullable(reab.getString("observacoesEstrutura")),
                                nullable(reab.getString("observacoesCobertura")),
                                nullable(reab.getString("observacoesInstalacaoEletrica")),
                                nullable(reab.getString("observacoesInstalacaoHidraulica")),
                                nullable(reab.getString("observacoesAcabamentos")),
                                nullable(reab.getString("observacoesFachadaExterior")))).mapEmpty();
        }

        /**
         * Writes exactly one construction detail row. Counts go through toInteger, the area
         * through toBigDecimal, and the six feature flags through toBoolean, so an absent flag is
         * stored as false.
         */
        private Future<Void> insertConstrucao(SqlConnection conn, UUID levantamentoId, JsonObject cons) {
                String sql = "INSERT INTO obra.LevantamentoConstrucao ( Id, LevantamentoId, FinalidadeProjeto, TipologiaPretendida, NumeroPisosPretendido, AreaPretendidaM2, NumeroQuartos, NumeroSuites, NumeroWc, Garagem, Anexos, Piscina, Jardim, EnergiaSolar, ReservatorioAgua, ObservacoesConstrucao ) VALUES ( @p1, @p2, @p3, @p4, @p5, @p6, @p7, @p8, @p9, @p10, @p11, @p12, @p13, @p14, @p15, @p16 )";
                return conn.preparedQuery(sql).execute(Tuple.of(
                                UUID.randomUUID(),
                                levantamentoId,
                                nullable(cons.getString("finalidadeProjeto")),
                                nullable(cons.getString("tipologiaPretendida")),
                                toInteger(cons.getValue("numeroPisosPretendido")),
                                toBigDecimal(cons.getValue("areaPretendidaM2")),
                                toInteger(cons.getValue("numeroQuartos")),
                                toInteger(cons.getValue("numeroSuites")),
                                toInteger(cons.getValue("numeroWc")),
                                toBoolean(cons.getValue("garagem")),
                                toBoolean(cons.getValue("anexos")),
                                toBoolean(cons.getValue("piscina")),
                                toBoolean(cons.getValue("jardim")),
                                toBoolean(cons.getValue("energiaSolar")),
                                toBoolean(cons.getValue("reservatorioAgua")),
                                nullable(cons.getString("observacoesConstrucao")))).mapEmpty();
        }

        /**
         * documentacao is read here without a default, unlike in insertLevantamento, which is why
         * the null check is needed. Only its itens array is written here; linksFotografias goes to
         * the main row.
         */
        private Future<Void> insertDocumentacaoItens(SqlConnection conn, UUID levantamentoId, JsonObject documentacao) {
                if (documentacao == null) {
                        return Future.succeededFuture();
                }
                return insertArray(conn, "INSERT INTO obra.LevantamentoDocumentacaoItem (Id, LevantamentoId, Item) VALUES (@p1, @p2, @p3)",
                                levantamentoId, documentacao.getJsonArray("itens"));
        }

        /**
         * Shared writer for the single-text-column item tables. The SQL must take exactly three
         * parameters: a new row Id, the survey Id and the item. Array order is not stored.
         */
        private Future<Void> insertArray(SqlConnection conn, String sql, UUID levantamentoId, JsonArray arr) {
                if (arr == null || arr.isEmpty()) {
                        return Future.succeededFuture();
                }
                List<Tuple> batch = new ArrayList<>();
                for (int i = 0; i < arr.size(); i++) {
                        // Null and blank elements are dropped and kept ones are trimmed, so ["a ",
                        // "", null] writes one row holding "a".
                        String item = trim(arr.getString(i));
                        if (item == null) {
                                continue;
                        }
                        batch.add(Tuple.of(UUID.randomUUID(), levantamentoId, item));
                }
                // If every element was dropped, nothing is left to send and the batch call is
                // skipped.
                if (batch.isEmpty()) {
                        return Future.succeededFuture();
                }
                return conn.preparedQuery(sql).executeBatch(batch).mapEmpty();
        }

        /**
         * Builds the response envelope. success and message are always present; data and error
         * appear only when non-null. Each outcome of handle calls this once.
         */
        private void respond(RoutingContext ctx, int status, boolean success, String message, JsonObject data, String error) {
                JsonObject res = new JsonObject()
                                .put("success", success)
                                .put("message", message);
                if (data != null) {
                        res.put("data", data);
                }
                if (error != null) {
                        res.put("error", error);
                }
                ctx.response()
                                .setStatusCode(status)
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(res.encode());
        }

        /**
         * null becomes "" and anything else is trimmed, so a blank value is stored as an empty
         * string rather than null, unlike nullable.
         */
        private String safe(String value) {
                return value == null ? "" : value.trim();
        }

        /**
         * Same result as trim; it is used where a missing or blank value should be stored as null.
         */
        private String nullable(String value) {
                return trim(value);
        }

        /**
         * Returns null for null or whitespace-only input and the trimmed text otherwise: "  x "
         * gives "x" and "   " gives null.
         */
        private String trim(String value) {
                if (value == null) {
                        return null;
                }
                String v = value.trim();
                return v.isEmpty() ? null : v;
        }

        private Integer toInteger(Object value) {
                if (value == null) {
                        return null;
                }
                if (value instanceof Integer i) {
                        return i;
                }
                // intValue truncates toward zero, so 3.9 gives 3 and -2.5 gives -2.
                if (value instanceof Number n) {
                        return n.intValue();
                }
                // A string must be a plain integer after trimming. "" gives null, while "3.9" or
                // "abc" makes Integer.valueOf throw NumberFormatException.
                String s = value.toString().trim();
                return s.isEmpty() ? null : Integer.valueOf(s);
        }

        private BigDecimal toBigDecimal(Object value) {
                if (value == null) {
                        return null;
                }
                // A BigDecimal value is returned unchanged, keeping its scale.
                if (value instanceof BigDecimal bd) {
                        return bd;
                }
                if (value instanceof Number n) {
                        // Goes through double, so 250 becomes 250.0. Integer values above 2^53
                        // lose precision. 45000000 gives 4.5E+7, whose negative scale the client
                        // would send as 0 (so 45), hence the scale of 0.
                        BigDecimal decimal = BigDecimal.valueOf(n.doubleValue());
                        return decimal.scale() < 0 ? decimal.setScale(0) : decimal;
                }
                // A numeric string keeps its exact text, so "12.50" becomes 12.50 with scale 2. A
                // blank string gives null, and non-numeric text makes the constructor throw
                // NumberFormatException.
                String s = value.toString().trim();
                return s.isEmpty() ? null : new BigDecimal(s);
        }

        /**
         * Never returns null: a missing value gives false.
         */
        private Boolean toBoolean(Object value) {
                if (value == null) {
                        return false;
                }
                if (value instanceof Boolean b) {
                        return b;
                }
                // A number is true when its integer part is non-zero: 2 gives true, while 0.5
                // truncates to 0 and gives false.
                if (value instanceof Number n) {
                        return n.intValue() != 0;
                }
                // Any other value is compared to "true" ignoring case, so "TRUE" gives true, and
                // "yes" or the string "1" give false.
                return Boolean.parseBoolean(value.toString());
        }

        /**
         * Blank or missing input gives null. Other text must be an ISO-8601 local date
         * (year-month-day), or LocalDate.parse throws DateTimeParseException.
         */
        private LocalDate toLocalDate(String value) {
                String v = trim(value);
                return v == null ? null : LocalDate.parse(v);
        }
}
