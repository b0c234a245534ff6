/*
 * Answers the survey detail request. It parses the id path parameter and reads the main survey
 * row; when the row exists, it rebuilds the nested JSON of the create payload from that row and
 * its child tables. Every read goes through rows and runs on one pooled connection, each started
 * from the previous one's callback. levantamento, construcao and reabilitacao fill a shared
 * response object, and some sub-objects are attached before later queries fill them. The finished
 * object is sent with 200, and query failures go to DbResponse.errorHandler.
 */
package com.taldania.api_taldania.api.form_levantamento.crud;

import com.taldania.api_taldania.api.GenericData;
import com.taldania.api_taldania.config.db.DbResponse;

import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.RowSet;
import io.vertx.sqlclient.SqlConnection;
import io.vertx.sqlclient.Tuple;

import java.time.LocalDate;
import java.util.UUID;

public class LevantGetById implements Handler<RoutingContext> {

    /**
     * The pool lends one connection for the whole read sequence of a request. It is the only
     * instance state.
     */
    private final Pool pool;

    public LevantGetById(Pool db) {
        this.pool = db;
    }

    @Override
    public void handle(RoutingContext ctx) {

        // The path parameter must be in UUID form. Otherwise UUID.fromString throws
        // IllegalArgumentException before any query runs.
        UUID id = UUID.fromString(ctx.pathParam("id"));

        // The reads run one after another on one connection. An id with no survey answers 404.
        pool.withConnection(conn -> rows(conn, "SELECT * FROM obra.Levantamento WHERE Id = @p1", id)
                        .compose(found -> found.size() == 0 ? Future.succeededFuture(null) : levantamento(conn, id, found.iterator().next())))
                .onFailure(DbResponse.errorHandler(ctx, "Failed to read levantamento " + id))
                .onSuccess(response -> {
                    // response is null only when the main row was not found, and
                    // GenericData.NoFoundData supplies the body for that case.
                    ctx.response()

                            .putHeader("content-type", "application/json; charset=utf-8")

                            .setStatusCode(response == null ? 404 : 200)

                            .end(response == null ? GenericData.NoFoundData().encode() : response.encode());
                });
    }

    /**
     * The nesting matches the create payload: responsaveis as an array of objects in their Ordem,
     * preferenciasConstrutivas under construcao or the item lists under reabilitacao, itens under
     * documentacao. Numbers and booleans are JSON types, not strings.
     */
    private Future<JsonObject> levantamento(SqlConnection conn, UUID id, Row main) {
        // DataValidacao is sent as its ISO text via toString, or as null when the column is null.
        // This is the same form LevantCreate.toLocalDate parses.
        LocalDate dataValidacao = main.getLocalDate("DataValidacao");
        JsonObject response = new JsonObject()
                .put("tipoLevantamento", main.getString("TipoLevantamento"))
                .put("cliente", new JsonObject()
                        .put("tipoCliente", main.getString("TipoCliente"))
                        .put("nomeCliente", main.getString("NomeCliente"))
                        .put("nif", main.getString("Nif"))
                        .put("telefone", main.getString("Telefone"))
                        .put("email", main.getString("Email"))
                        .put("endereco", main.getString("EnderecoCliente")))
                .put("imovel", new JsonObject()
                        .put("morada", main.getString("MoradaImovel"))
                        .put("tipoImovel", main.getString("TipoImovel"))
                        .put("tipoImovelOutro", main.getString("TipoImovelOutro"))
                        .put("anoConstrucao", main.getInteger("AnoConstrucao"))
                        .put("areaM2", main.getBigDecimal("AreaM2"))
                        .put("numeroPisos", main.getInteger("NumeroPisos"))
                        .put("estadoAtual", main.getString("EstadoAtual")))
                .put("condicionantes", new JsonObject()
                        .put("imovelHabitadoDuranteObra", main.getBoolean("ImovelHabitadoDuranteObra"))
                        .put("restricoesAcesso", main.getBoolean("RestricoesAcesso"))
                        .put("limitacoesOrcamentais", main.getBoolean("LimitacoesOrcamentais"))
                        .put("prazoDesejado", main.getString("PrazoDesejado"))
                        .put("orcamentoEstimado", main.getBigDecimal("OrcamentoEstimado"))
                        .put("observacoes", main.getString("ObservacoesCondicionantes")))
                .put("validacao", new JsonObject()
                        .put("nomeClienteValidacao", main.getString("NomeClienteValidacao"))
                        .put("dataValidacao", dataValidacao == null ? null : dataValidacao.toString())
                        .put("tecnicoResponsavelPrincipal", main.getString("TecnicoResponsavelPrincipal"))
                        .put("confirmacao", main.getBoolean("Confirmacao")));

        // responsaveis and documentacao are put into response while still empty and are filled by
        // the callbacks below. The returned future yields response only after every fill step has
        // run.
        JsonArray responsaveis = new JsonArray();
        JsonObject documentacao = new JsonObject().put("linksFotografias", main.getString("LinksFotografias"));
        response.put("responsaveis", responsaveis).put("documentacao", documentacao);

        // One survey takes 5 queries when its type is CONSTRUCAO: main row, responsaveis,
        // construction row, preferences and documentation items. Any other type takes 11: main
        // row, responsaveis, the rehabilitation detail row, its seven item tables and
        // documentation items.
        return rows(conn, "SELECT * FROM obra.LevantamentoResponsavel WHERE LevantamentoId = @p1 ORDER BY Ordem", id)
                .map(found -> {
                    for (Row r : found) {
                        responsaveis.add(new JsonObject()
                                .put("nome", r.getString("Nome"))
                                .put("cargo", r.getString("Cargo"))
                                .put("contacto", r.getString("Contacto"))
                                .put("email", r.getString("Email")));
                    }
                    // The row set is only passed along. The next step ignores it and calls
                    // construcao for CONSTRUCAO in any case, and reabilitacao for every other
                    // value, null included.
                    return found;
                })
                .compose(v -> "CONSTRUCAO".equalsIgnoreCase(main.getString("TipoLevantamento"))
                        ? construcao(conn, id, response)
                        : reabilitacao(conn, id, response))
                .compose(v -> items(conn, "LevantamentoDocumentacaoItem", "Item", id))
                .map(itens -> {
                    // At this point every section has been read, and the finished survey becomes
                    // the value the handler's onSuccess receives.
                    documentacao.put("itens", itens);
                    return response;
                });
    }

    /**
     * Reads the construction detail row, then its preference items, and attaches construcao only
     * after both reads have completed.
     */
    private Future<Void> construcao(SqlConnection conn, UUID id, JsonObject response) {
        return rows(conn, "SELECT * FROM obra.LevantamentoConstrucao WHERE LevantamentoId = @p1", id)
                .compose(found -> items(conn, "LevantamentoConstrucaoPreferencia", "Item", id).map(preferencias -> {
                    JsonObject construcao = new JsonObject();
                    // With several detail rows the last one's values win. With none, construcao
                    // holds only preferenciasConstrutivas.
                    for (Row c : found) {
                        construcao
                                .put("finalidadeProjeto", c.getString("FinalidadeProjeto"))
                                .put("tipologiaPretendida", c.getString("TipologiaPretendida"))
                                .put("numeroPisosPretendido", c.getInteger("NumeroPisosPretendido"))
                                .put("areaPretendidaM2", c.getBigDecimal("AreaPretendidaM2"))
                                .put("numeroQuartos", c.getInteger("NumeroQuartos"))
                                .put("numeroSuites", c.getInteger("NumeroSuites"))
                                .put("numeroWc", c.getInteger("NumeroWc"))
                                .put("garagem", c.getBoolean("Garagem"))
                                .put("anexos", c.getBoolean("Anexos"))
                                .put("piscina", c.getBoolean("Piscina"))
                                .put("jardim", c.getBoolean("Jardim"))
                                .put("energiaSolar", c.getBoolean("EnergiaSolar"))
                                .put("reservatorioAgua", c.getBoolean("ReservatorioAgua"))
                                .put("observacoesConstrucao", c.getString("ObservacoesConstrucao"));
                    }
                    response.put("construcao", construcao.put("preferenciasConstrutivas", preferencias));
                    // null serves as the Void result of this step.
                    return null;
                }));
    }

    private Future<Void> reabilitacao(SqlConnection conn, UUID id, JsonObject response) {
        // reabilitacao is attached before any query runs, so it appears in the reply even when no
        // detail row exists. Each item list is added when its query completes, in the same order
        // as the creation inserts.
        JsonObject reabilitacao = new JsonObject();
        response.put("reabilitacao", reabilitacao);
        return rows(conn, "SELECT * FROM obra.LevantamentoReabilitacao WHERE LevantamentoId = @p1", id)
                .map(found -> {
                    // As in construcao, a later row overwrites the values of an earlier one.
                    for (Row r : found) {
                        reabilitacao
                                .put("descricaoObjetivo", r.getString("DescricaoObjetivo"))
                                .put("observacoesEstrutura", r.getString("ObservacoesEstrutura"))
                                .put("observacoesCobertura", r.getString("ObservacoesCobertura"))
                                .put("observacoesInstalacaoEletrica", r.getString("ObservacoesInstalacaoEletrica"))
                                .put("observacoesInstalacaoHidraulica", r.getString("ObservacoesInstalacaoHidraulica"))
                                .put("observacoesAcabamentos", r.getString("ObservacoesAcabamentos"))
                                .put("observacoesFachadaExterior", r.getString("ObservacoesFachadaExterior"));
                    }
                    return found;
                })
                .compose(v -> items(conn, "LevantamentoReabilitacaoObjetivo", "Objetivo", id)).map(list -> reabilitacao.put("objetivos", list))
                .compose(v -> items(conn, "LevantamentoReabilitacaoEstrutura", "Item", id)).map(list -> reabilitacao.put("estrutura", list))
                .compose(v -> items(conn, "LevantamentoReabilitacaoCobertura", "Item", id)).map(list -> reabilitacao.put("cobertura", list))
                .compose(v -> items(conn, "LevantamentoReabilitacaoEletrica", "Item", id)).map(list -> reabilitacao.put("instalacaoEletrica", list))
                .compose(v -> items(conn, "LevantamentoReabilitacaoHidraulica", "Item", id)).map(list -> reabilitacao.put("instalacaoHidraulica", list))
                .compose(v -> items(conn, "LevantamentoReabilitacaoAcabamento", "Item", id)).map(list -> reabilitacao.put("acabamentos", list))
                .compose(v -> items(conn, "LevantamentoReabilitacaoFachada", "Item", id)).map(list -> reabilitacao.put("fachadaExterior", list))
                .mapEmpty();
    }

    /**
     * The values of one column of a single-column item table. Their order is not stored.
     */
    private Future<JsonArray> items(SqlConnection conn, String table, String column, UUID id) {
        // table and column are concatenated into the SQL, and every caller in this class passes
        // literals for them; only the id is bound, as @p1. A null column value is added to the
        // list as JSON null.
        return rows(conn, "SELECT " + column + " FROM obra." + table + " WHERE LevantamentoId = @p1", id)
                .map(found -> {
                    JsonArray list = new JsonArray();
                    found.forEach(r -> list.add(r.getString(column)));
                    return list;
                });
    }

    private Future<RowSet<Row>> rows(SqlConnection conn, String sql, UUID id) {
        return conn.preparedQuery(sql).execute(Tuple.of(id));
    }

}
