/*
 * Builds the INSERT statements that save a levantamento and its related rows in schema obra,
 * written with named #{...} placeholders instead of positional markers. Levantamento writes the
 * parent row. Every other statement also takes a levantamentoId, which links its row to the
 * parent's Id. Child tables that hold a single value bind that value from #{valor}, whatever the
 * column is called. Each call returns a new StringBuilder, so a caller can append to it without
 * changing the text later calls return.
 */
package com.taldania.api_taldania.api.form_levantamento.crud;

public class LevantQuery {


    /**
     * Inserts the parent row with 26 columns. Each #{name} is the column name with a lower-case
     * first letter, and it must match a value supplied when the statement runs.
     */
    public static StringBuilder Levantamento() {
        // The column list and the VALUES list must keep the same order and count, because a pair
        // that falls out of step writes a value into the wrong column.
        return new StringBuilder(
                "INSERT INTO obra.Levantamento ( " +
                        "Id, TipoLevantamento, TipoCliente, NomeCliente, Nif, Telefone, Email, " +
                        "EnderecoCliente, MoradaImovel, TipoImovel, TipoImovelOutro, AnoConstrucao, AreaM2, " +
                        "NumeroPisos, EstadoAtual, ImovelHabitadoDuranteObra, RestricoesAcesso, " +
                        "LimitacoesOrcamentais, PrazoDesejado, OrcamentoEstimado, ObservacoesCondicionantes, " +
                        "LinksFotografias, NomeClienteValidacao, DataValidacao, TecnicoResponsavelPrincipal, " +
                        "Confirmacao" +
                        " ) VALUES ( " +
                        "#{id}, #{tipoLevantamento}, #{tipoCliente}, #{nomeCliente}, #{nif}, #{telefone}, #{email}, " +
                        "#{enderecoCliente}, #{moradaImovel}, #{tipoImovel}, #{tipoImovelOutro}, #{anoConstrucao}, #{areaM2}, " +
                        "#{numeroPisos}, #{estadoAtual}, #{imovelHabitadoDuranteObra}, #{restricoesAcesso}, " +
                        "#{limitacoesOrcamentais}, #{prazoDesejado}, #{orcamentoEstimado}, #{observacoesCondicionantes}, " +
                        "#{linksFotografias}, #{nomeClienteValidacao}, #{dataValidacao}, #{tecnicoResponsavelPrincipal}, " +
                        "#{confirmacao}" +
                        " )"
        );
    }

    //- LEVANTAMENTO RESPONSAVELS 1:N

    // LevantamentoResponsavel
    public static StringBuilder LevantamentoResponsavel() {
        // Writes one responsible person per call, so a form with three people runs it three times
        // with the same levantamentoId. Ordem holds their position.
        return new StringBuilder(
                "INSERT INTO obra.LevantamentoResponsavel ( " +
                        "Id, LevantamentoId, Nome, Cargo, Contacto, Email, Ordem" +
                        " ) VALUES ( " +
                        "#{id}, #{levantamentoId}, #{nome}, #{cargo}, #{contacto}, #{email}, #{ordem}" +
                        " )"
        );
    }

//-- LEVANTAMENTO REABILITACAO 1:1

    // LevantamentoReabilitacao
    public static StringBuilder LevantamentoReabilitacao() {
        // Single row of free-text observations for a rehabilitation levantamento, keyed by its own
        // id plus the parent levantamentoId.
        return new StringBuilder(
                "INSERT INTO obra.LevantamentoReabilitacao ( " +
                        "Id, LevantamentoId, DescricaoObjetivo, ObservacoesEstrutura, ObservacoesCobertura, " +
                        "ObservacoesInstalacaoEletrica, ObservacoesInstalacaoHidraulica, ObservacoesAcabamentos, " +
                        "ObservacoesFachadaExterior" +
                        " ) VALUES ( " +
                        "#{id}, #{levantamentoId}, #{descricaoObjetivo}, #{observacoesEstrutura}, #{observacoesCobertura}, " +
                        "#{observacoesInstalacaoEletrica}, #{observacoesInstalacaoHidraulica}, #{observacoesAcabamentos}, " +
                        "#{observacoesFachadaExterior}" +
                        " )"
        );
    }

    //-- LEVANTAMENTO REABILITACAO 1:N

    // Genérico para todas as tabelas filhas de Reabilitação
    public static StringBuilder LevantamentoReabilitacaoItem(String tabela, String campo) {
        // tabela and campo are joined into the SQL text as written, not bound as parameters, so
        // they must be real table and column names in obra. A null argument becomes the text null.
        // Only the stored value is bound, through #{valor}. For example,
        // ("LevantamentoReabilitacaoEstrutura", "Item") gives INSERT INTO
        // obra.LevantamentoReabilitacaoEstrutura ( Id, LevantamentoId, Item ) VALUES ( #{id},
        // #{levantamentoId}, #{valor} ).
        return new StringBuilder(
                "INSERT INTO obra." + tabela + " ( " +
                        "Id, LevantamentoId, " + campo +
                        " ) VALUES ( " +
                        "#{id}, #{levantamentoId}, #{valor}" +
                        " )"
        );
    }



    //-- LEVANTAMENTO CONSTRUCAO 1:1
    // LevantamentoConstrucao
    public static StringBuilder LevantamentoConstrucao() {
        // Sixteen columns for the construction details. The garage, pool, garden, solar and
        // water-tank flags are bound like any other named value.
        return new StringBuilder(
                "INSERT INTO obra.LevantamentoConstrucao ( " +
                        "Id, LevantamentoId, FinalidadeProjeto, TipologiaPretendida, NumeroPisosPretendido, " +
                        "AreaPretendidaM2, NumeroQuartos, NumeroSuites, NumeroWc, Garagem, Anexos, Piscina, " +
                        "Jardim, EnergiaSolar, ReservatorioAgua, ObservacoesConstrucao" +
                        " ) VALUES ( " +
                        "#{id}, #{levantamentoId}, #{finalidadeProjeto}, #{tipologiaPretendida}, #{numeroPisosPretendido}, " +
                        "#{areaPretendidaM2}, #{numeroQuartos}, #{numeroSuites}, #{numeroWc}, #{garagem}, #{anexos}, #{piscina}, " +
                        "#{jardim}, #{energiaSolar}, #{reservatorioAgua}, #{observacoesConstrucao}" +
                        " )"
        );
    }
// -- LEVANTAMENTO CONSTRUCAO 1:N
    // LevantamentoConstrucaoPreferencia (1:N)
    public static StringBuilder LevantamentoConstrucaoPreferencia() {
        // One chosen preference per row. The Item column is filled from #{valor}, not from
        // #{item}.
        return new StringBuilder(
                "INSERT INTO obra.LevantamentoConstrucaoPreferencia ( " +
                        "Id, LevantamentoId, Item" +
                        " ) VALUES ( " +
                        "#{id}, #{levantamentoId}, #{valor}" +
                        " )"
        );
    }

//-- LEVANTAMENTO DOCUMENTACAO 1:N
    // LevantamentoDocumentacaoItem
    public static StringBuilder LevantamentoDocumentacaoItem() {
        // One documentation entry per row, bound through id, levantamentoId and valor.
        return new StringBuilder(
                "INSERT INTO obra.LevantamentoDocumentacaoItem ( " +
                        "Id, LevantamentoId, Item" +
                        " ) VALUES ( " +
                        "#{id}, #{levantamentoId}, #{valor}" +
                        " )"
        );
    }
    /**
     * Targets the same table and three columns as LevantamentoDocumentacaoItem, but builds its own
     * text.
     */
    public static StringBuilder LevantamentoDocItem() {
        return new StringBuilder(
                " INSERT INTO obra.LevantamentoDocumentacaoItem  " +
                        "(Id, LevantamentoId, Item) " +
                        " VALUES (#{}, #{}, #{})"
        );
    }
}
