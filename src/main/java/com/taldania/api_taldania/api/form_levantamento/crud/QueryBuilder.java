/*
 * Builds INSERT statements for a levantamento and its related tables in schema obra, using
 * positional ? markers as used by JDBC prepared statements. Values are bound by position, starting
 * at index 1 and following the column order written in each statement, so a caller's set calls
 * must track any column change made here. Levantamento writes the parent row. Every other
 * statement carries the parent id in its second position, LevantamentoId. Each rehabilitation
 * child table has its own fixed method rather than one that takes table and column names. Each
 * call returns a new StringBuilder.
 */
package com.taldania.api_taldania.api.form_levantamento.crud;

public class QueryBuilder {


    public static StringBuilder Levantamento() {
        // The 26 markers line up one to one with the 26 columns. Id is index 1, Email is index 7,
        // AreaM2 is index 13 and Confirmacao is index 26.
        return new StringBuilder(
                "INSERT INTO obra.Levantamento ( " +
                        "Id, TipoLevantamento, TipoCliente, NomeCliente, Nif, Telefone, Email, " +
                        "EnderecoCliente, MoradaImovel, TipoImovel, TipoImovelOutro, AnoConstrucao, AreaM2, " +
                        "NumeroPisos, EstadoAtual, ImovelHabitadoDuranteObra, RestricoesAcesso, " +
                        "LimitacoesOrcamentais, PrazoDesejado, OrcamentoEstimado, ObservacoesCondicionantes, " +
                        "LinksFotografias, NomeClienteValidacao, DataValidacao, TecnicoResponsavelPrincipal, " +
                        "Confirmacao" +
                        " ) VALUES ( " +
                        "?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, " +
                        "?, ?, ?, ?, " +
                        "?, ?, ?, ?, " +
                        "?" +
                        " )"
        );
    }
// LevantamentoResponsavel
    public static StringBuilder LevantamentoResponsavel() {
        // Seven markers: index 1 Id, index 2 the parent LevantamentoId, and index 7 Ordem.
        return new StringBuilder(
                "INSERT INTO obra.LevantamentoResponsavel ( " +
                        "Id, LevantamentoId, Nome, Cargo, Contacto, Email, Ordem" +
                        " ) VALUES ( " +
                        "?, ?, ?, ?, ?, ?, ?" +
                        " )"
        );
    }

    // LevantamentoReabilitacao
    public static StringBuilder LevantamentoReabilitacao() {
        // Nine markers. Index 3 is DescricaoObjetivo and index 9 is ObservacoesFachadaExterior.
        return new StringBuilder(
                "INSERT INTO obra.LevantamentoReabilitacao ( " +
                        "Id, LevantamentoId, DescricaoObjetivo, ObservacoesEstrutura, ObservacoesCobertura, " +
                        "ObservacoesInstalacaoEletrica, ObservacoesInstalacaoHidraulica, ObservacoesAcabamentos, " +
                        "ObservacoesFachadaExterior" +
                        " ) VALUES ( " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?" +
                        " )"
        );
    }

    // LevantamentoReabilitacaoObjetivo
    public static StringBuilder LevantamentoReabilitacaoObjetivo() {
        // Unlike the other rehabilitation child tables, the third column here is Objetivo, not
        // Item, although it is still bound at index 3.
        return new StringBuilder(
                "INSERT INTO obra.LevantamentoReabilitacaoObjetivo ( " +
                        "Id, LevantamentoId, Objetivo" +
                        " ) VALUES ( " +
                        "?, ?, ?" +
                        " )"
        );
    }

    // LevantamentoReabilitacaoEstrutura
    public static StringBuilder LevantamentoReabilitacaoEstrutura() {
        // Index 3 binds one Item value, so a list of structure items takes one execution per
        // entry.
        return new StringBuilder(
                "INSERT INTO obra.LevantamentoReabilitacaoEstrutura ( " +
                        "Id, LevantamentoId, Item" +
                        " ) VALUES ( " +
                        "?, ?, ?" +
                        " )"
        );
    }

    // LevantamentoReabilitacaoCobertura
    public static StringBuilder LevantamentoReabilitacaoCobertura() {
        // Same three-position layout as the structure table: Id, LevantamentoId, Item.
        return new StringBuilder(
                "INSERT INTO obra.LevantamentoReabilitacaoCobertura ( " +
                        "Id, LevantamentoId, Item" +
                        " ) VALUES ( " +
                        "?, ?, ?" +
                        " )"
        );
    }

    // LevantamentoReabilitacaoEletrica
    public static StringBuilder LevantamentoReabilitacaoEletrica() {
        // One electrical item per row, with the value at index 3.
        return new StringBuilder(
                "INSERT INTO obra.LevantamentoReabilitacaoEletrica ( " +
                        "Id, LevantamentoId, Item" +
                        " ) VALUES ( " +
                        "?, ?, ?" +
                        " )"
        );
    }

    // LevantamentoReabilitacaoHidraulica
    public static StringBuilder LevantamentoReabilitacaoHidraulica() {
        // One hydraulic item per row, with the value at index 3.
        return new StringBuilder(
                "INSERT INTO obra.LevantamentoReabilitacaoHidraulica ( " +
                        "Id, LevantamentoId, Item" +
                        " ) VALUES ( " +
                        "?, ?, ?" +
                        " )"
        );
    }

    // LevantamentoReabilitacaoAcabamento
    public static StringBuilder LevantamentoReabilitacaoAcabamento() {
        // One finishing item per row, with the value at index 3.
        return new StringBuilder(
                "INSERT INTO obra.LevantamentoReabilitacaoAcabamento ( " +
                        "Id, LevantamentoId, Item" +
                        " ) VALUES ( " +
                        "?, ?, ?" +
                        " )"
        );
    }

    // LevantamentoReabilitacaoFachada
    public static StringBuilder LevantamentoReabilitacaoFachada() {
        // One facade item per row, with the value at index 3.
        return new StringBuilder(
                "INSERT INTO obra.LevantamentoReabilitacaoFachada ( " +
                        "Id, LevantamentoId, Item" +
                        " ) VALUES ( " +
                        "?, ?, ?" +
                        " )"
        );
    }



    // LevantamentoConstrucao
    public static StringBuilder LevantamentoConstrucao() {
        // Sixteen markers. Index 3 is FinalidadeProjeto, index 9 is NumeroWc and index 16 is
        // ObservacoesConstrucao.
        return new StringBuilder(
                "INSERT INTO obra.LevantamentoConstrucao ( " +
                        "Id, LevantamentoId, FinalidadeProjeto, TipologiaPretendida, NumeroPisosPretendido, " +
                        "AreaPretendidaM2, NumeroQuartos, NumeroSuites, NumeroWc, Garagem, Anexos, Piscina, " +
                        "Jardim, EnergiaSolar, ReservatorioAgua, ObservacoesConstrucao" +
                        " ) VALUES ( " +
                        "?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?" +
                        " )"
        );
    }

    // LevantamentoConstrucaoPreferencia
    public static StringBuilder LevantamentoConstrucaoPreferencia() {
        // Id, parent id, and one preference value at index 3.
        return new StringBuilder(
                "INSERT INTO obra.LevantamentoConstrucaoPreferencia ( " +
                        "Id, LevantamentoId, Item" +
                        " ) VALUES ( " +
                        "?, ?, ?" +
                        " )"
        );
    }

    // LevantamentoDocumentacaoItem
    public static StringBuilder LevantamentoDocumentacaoItem() {
        // Id, parent id, and one documentation value at index 3.
        return new StringBuilder(
                "INSERT INTO obra.LevantamentoDocumentacaoItem ( " +
                        "Id, LevantamentoId, Item" +
                        " ) VALUES ( " +
                        "?, ?, ?" +
                        " )"
        );
    }
}
