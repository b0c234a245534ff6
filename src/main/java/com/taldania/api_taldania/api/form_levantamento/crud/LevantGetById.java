package com.taldania.api_taldania.api.form_levantamento.crud;

import io.vertx.core.Handler;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

/**
 * Answers the detail read with the same key layout that LevantCreate reads, so a client can use
 * the same structure for both.
 */
public class LevantGetById implements Handler<RoutingContext> {

    private final Pool pool;

    public LevantGetById(Pool db) {
        this.pool = db;
    }

    @Override
    public void handle(RoutingContext ctx) {

        ctx.pathParam("id");

        // The nesting matches the create payload: responsaveis as an array of objects,
        // preferenciasConstrutivas under construcao, itens under documentacao. Numbers and
        // booleans are JSON types, not strings.
        JsonObject response = new JsonObject()

                .put("tipoLevantamento", "CONSTRUCAO")

                .put("responsaveis", new JsonArray()

                        .add(new JsonObject()
                                .put("nome", "Rui Tavares")
                                .put("cargo", "Engenheiro Civil")
                                .put("contacto", "900000001")
                                .put("email", "rui.tavares@empresa.example"))

                        .add(new JsonObject()
                                .put("nome", "Rita Lopes")
                                .put("cargo", "Arquiteta")
                                .put("contacto", "900000002")
                                .put("email", "rita.lopes@empresa.example")))

                .put("cliente", new JsonObject()
                        .put("tipoCliente", "PARTICULAR")
                        .put("nomeCliente", "Pedro Gomes")
                        .put("nif", "123456789")
                        .put("telefone", "900000003")
                        .put("email", "pedro.gomes@email.example")
                        .put("endereco", "Rua Principal nº 45, Luanda"))

                .put("imovel", new JsonObject()
                        .put("morada", "Bairro Talatona, Luanda")
                        .put("tipoImovel", "MORADIA")
                        .put("tipoImovelOutro", "")
                        .put("areaM2", 250)
                        .put("numeroPisos", 2)
                        .put("estadoAtual", ""))

                .put("construcao", new JsonObject()
                        .put("finalidadeProjeto", "Habitação própria")
                        .put("tipologiaPretendida", "T3")
                        .put("numeroPisosPretendido", 2)
                        .put("areaPretendidaM2", 180)
                        .put("numeroQuartos", 3)
                        .put("numeroSuites", 1)
                        .put("numeroWc", 3)
                        .put("garagem", true)
                        .put("anexos", false)
                        .put("piscina", true)
                        .put("jardim", true)
                        .put("energiaSolar", true)
                        .put("reservatorioAgua", true)
                        .put("observacoesConstrucao",
                                "Pretende acabamentos de qualidade média-alta e arquitetura moderna.")

                        .put("preferenciasConstrutivas", new JsonArray()
                                .add("Betão armado")
                                .add("Cobertura plana")
                                .add("Janelas de alumínio")
                                .add("Isolamento térmico")))

                .put("condicionantes", new JsonObject()
                        .put("imovelHabitadoDuranteObra", false)
                        .put("restricoesAcesso", false)
                        .put("limitacoesOrcamentais", true)
                        .put("prazoDesejado", "6-9 meses")
                        .put("orcamentoEstimado", 45000000)
                        .put("observacoes",
                                "Orçamento ajustável conforme proposta técnica."))

                .put("documentacao", new JsonObject()
                        .put("linksFotografias", "https://drive.google.com/exemplo")

                        .put("itens", new JsonArray()
                                .add("Documento do terreno")
                                .add("Planta de localização")
                                .add("Levantamento topográfico")))

                .put("validacao", new JsonObject()
                        .put("nomeClienteValidacao", "Pedro Gomes")
                        .put("dataValidacao", "2026-04-15")
                        .put("tecnicoResponsavelPrincipal", "Eng. Rui Tavares")
                        .put("confirmacao", true));

        // The charset is declared explicitly because the text fields carry accented Portuguese
        // characters.
        ctx.response()

                .putHeader("content-type", "application/json; charset=utf-8")

                .setStatusCode(200)

                .end(response.encode());
    }

}
