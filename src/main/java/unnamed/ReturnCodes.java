/*
 * Translates a two-character response code into a ReturnCode record holding a short title and a
 * longer instruction text, both in Portuguese. The first call to findReturnCode builds a sorted
 * map of 97 fixed entries, and every later call reuses it. Lookup and lazy setup share one
 * class-level lock, so the table is built only once even when several threads make the first call
 * together. A code that is not in the table does not cause an error; the caller gets a new generic
 * record with an unknown-code title instead.
 */
package unnamed;

/**
 * Holds only static state and a static method, so any instance of this class carries no data.
 * Callers use the class name directly.
 */
public final class ReturnCodes
{
    /**
     * Plain data holder with two public, non-final fields. The table hands out the same instance
     * every time a known code is looked up. A change to a returned record's fields is therefore
     * seen by every later caller asking for that code.
     */
    public static final class ReturnCode
    {
        /**
         * Stores both arguments exactly as given, with no null checks and no trimming. Each table
         * entry and the fallback record are built through this constructor.
         */
        public ReturnCode(String title, String description)
        {
            this.title = title;
            this.description  = description;
        }

        /**
         * Short label for the code. Different codes can share a label: "14" and "56" have the same
         * title but different descriptions.
         */
        public String title;
        /**
         * Longer guidance text. Most entries reuse one of a handful of identical sentences, so
         * code that compares descriptions cannot tell most codes apart.
         */
        public String description;
    }

    /**
     * Stays null until the first lookup, then holds the one populated map for the rest of the
     * program's life. It is read and written only inside the synchronized method, and that lock
     * guards both the null check and the filling. With TreeMap's natural String ordering,
     * get(null) throws NullPointerException instead of returning null.
     */
    private static java.util.TreeMap<String, ReturnCode> returnCodes;

    /**
     * A static synchronized method locks on ReturnCodes.class, so setup and every lookup run one
     * at a time across all threads. The result is either the stored record for an exact key match
     * or a new fallback record. It is never null unless an exception is thrown.
     */
    public static synchronized ReturnCode findReturnCode(String code)
    {
        // This null check depends on the method's lock. Without the lock, two first callers could
        // each see null, each build a map, and one thread could read a map that another thread has
        // only partly filled.
        if (returnCodes == null)
        {
            // The field points to the new map before any entries go in. This is harmless here
            // because no other thread can enter the method until filling is finished and the lock
            // is released.
            returnCodes = new java.util.TreeMap<String, ReturnCode>();
            // Keys are matched exactly and are case-sensitive. For example, "01" finds this entry,
            // but "1", " 01" or "o1" find nothing and fall through to the generic record. Callers
            // must pass the two-character form, with a leading zero for one-digit numbers. If a
            // key were added a second time with put, the later value would silently replace the
            // earlier one.
            returnCodes.put("01", new ReturnCode("Contactar emissor", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            returnCodes.put("03", new ReturnCode("Rede inválida", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("05", new ReturnCode("Contatar emissor", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            // The same "Erro genérico" title and description also appear under N3, N6, N7 and N8.
            // Each of those keys holds its own separate object, so identity comparison between
            // them fails even though their contents match.
            returnCodes.put("06", new ReturnCode("Erro genérico", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("08", new ReturnCode("Emissor indisponível", "Aguarde alguns minutos e tente novamente."));
            returnCodes.put("12", new ReturnCode("Transação inválida", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("13", new ReturnCode("Valor da transação inválido", "Verifique os dados e repita a transação."));
            returnCodes.put("14", new ReturnCode("Cartão inválido", "Verifique os dados e repita a transação."));
            returnCodes.put("15", new ReturnCode("Instituição não cadastrada", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("17", new ReturnCode("Data inválida", "Verifique os dados e repita a transação."));
            returnCodes.put("19", new ReturnCode("Repita transação", "Aguarde alguns minutos e tente novamente."));
            returnCodes.put("21", new ReturnCode("Não foi possível cancelar a transação", "Esta transação foi rejeitada. Entre em contato com a Central de Atendimento para obter mais detalhes."));
            returnCodes.put("25", new ReturnCode("Registro não encontrado", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("26", new ReturnCode("Operação duplicada", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("30", new ReturnCode("Erro de formato", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("31", new ReturnCode("Instituição não pertence a rede", "Esta transação foi rejeitada. Entre em contato com a Central de Atendimento para obter mais detalhes."));
            returnCodes.put("38", new ReturnCode("Excedeu tentativas senha", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            returnCodes.put("40", new ReturnCode("Serviço indisponível", "Aguarde alguns minutos e tente novamente."));
            returnCodes.put("41", new ReturnCode("Cartão extraviado", "Esta transação foi rejeitada. Entre em contato com a Central de Atendimento para obter mais detalhes."));
            returnCodes.put("43", new ReturnCode("Cartão Roubado", "Esta transação foi rejeitada. Entre em contato com a Central de Atendimento para obter mais detalhes."));
            returnCodes.put("51", new ReturnCode("Saldo insuficiente", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            returnCodes.put("54", new ReturnCode("Cartão ou conta vencida", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            returnCodes.put("55", new ReturnCode("Senha inválida", "Verifique os dados e repita a transação."));
            // Same title as "14" but a different description. Code that groups results by title
            // alone would merge these two codes.
            returnCodes.put("56", new ReturnCode("Cartão inválido", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            returnCodes.put("57", new ReturnCode("Serviço inválido para o cliente", "Esta transação foi rejeitada. Entre em contato com a Central de Atendimento para obter mais detalhes."));
            returnCodes.put("58", new ReturnCode("Transação não permitida", "Esta transação foi rejeitada. Entre em contato com a Central de Atendimento para obter mais detalhes."));
            returnCodes.put("60", new ReturnCode("Entre em contato com o Banco Exemplo", "Esta transação foi rejeitada. Entre em contato com a Central de Atendimento para obter mais detalhes."));
            returnCodes.put("61", new ReturnCode("Limite excedido", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            returnCodes.put("62", new ReturnCode("Cartão bloqueado", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            returnCodes.put("65", new ReturnCode("Excedido freqüência de operação", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            returnCodes.put("68", new ReturnCode("Time-Out no destino", "Aguarde alguns minutos e tente novamente."));
            returnCodes.put("76", new ReturnCode("Transação não confirmada/cancelada", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("77", new ReturnCode("Dados inválidos", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("78", new ReturnCode("Limite de compra excedido", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            returnCodes.put("79", new ReturnCode("Transação cancelada", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            // Same title and description as "17". Only the key separates them, so callers that
            // need to tell them apart must keep the original code.
            returnCodes.put("80", new ReturnCode("Data inválida", "Verifique os dados e repita a transação."));
            returnCodes.put("81", new ReturnCode("Chave de criptografia inválida", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("83", new ReturnCode("Cartão ou cheque bloqueado", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            returnCodes.put("85", new ReturnCode("Cadastro Ok", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("86", new ReturnCode("Parcela inválida", "Verifique os dados e repita a transação."));
            returnCodes.put("87", new ReturnCode("Prazo inválido", "Verifique os dados e repita a transação."));
            returnCodes.put("90", new ReturnCode("Ambiente indisponível", "Aguarde alguns minutos e tente novamente."));
            returnCodes.put("91", new ReturnCode("Instituição destino indisponível", "Aguarde alguns minutos e tente novamente."));
            // Keys with a letter prefix start here. In String ordering the digits '0' to '9' sort
            // before the uppercase letters, so the TreeMap places all numeric keys ahead of these.
            // Lookups do not depend on that order.
            returnCodes.put("N0", new ReturnCode("Conta bloqueada", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            returnCodes.put("N1", new ReturnCode("Via inválida", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            returnCodes.put("N2", new ReturnCode("Categoria de conta inválida", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            returnCodes.put("N3", new ReturnCode("Erro genérico", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("N4", new ReturnCode("Agência inválida", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            returnCodes.put("N5", new ReturnCode("Agência e/ou conta inválida", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            returnCodes.put("N6", new ReturnCode("Erro genérico", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("N7", new ReturnCode("Erro genérico", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("N8", new ReturnCode("Erro genérico", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            // All the N-prefixed keys use one uppercase letter after the N. Lowercase or
            // mixed-case input such as "na" will not match.
            returnCodes.put("NA", new ReturnCode("Erro de checkSum", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("NB", new ReturnCode("CNPJ/CPF não cadastrado", "Esta transação foi rejeitada. Entre em contato com a Central de Atendimento para obter mais detalhes."));
            returnCodes.put("NR", new ReturnCode("Serviço indisponível para o cliente", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("NS", new ReturnCode("Quantidade de parcelas superior ao permitido", "Verifique os dados e repita a transação."));
            returnCodes.put("NT", new ReturnCode("Valor solicitado inferior ao mínimo permitido", "Verifique os dados e repita a transação."));
            returnCodes.put("NU", new ReturnCode("Valor da parcela inferior ao mínimo permitido", "Verifique os dados e repita a transação."));
            returnCodes.put("NV", new ReturnCode("Valor solicitado superior ao disponível", "Verifique os dados e repita a transação."));
            returnCodes.put("NW", new ReturnCode("Quantidade de parcelas menor que o permitido", "Verifique os dados e repita a transação."));
            returnCodes.put("NX", new ReturnCode("Valor disponível inferior ao mínimo permitido", "Esta transação foi rejeitada. Entre em contato com a Central de Atendimento para obter mais detalhes."));
            // The P-prefixed block runs from P1 to P9 and then PA to PP. Lookups ignore how the
            // entries are arranged in the source; only the exact key string matters.
            returnCodes.put("P1", new ReturnCode("Erro no código de barras", "Verifique os dados e repita a transação."));
            returnCodes.put("P2", new ReturnCode("Encargo não permitido", "Verifique os dados e repita a transação."));
            returnCodes.put("P3", new ReturnCode("Data de vencimento inválida", "Verifique os dados e repita a transação."));
            returnCodes.put("P4", new ReturnCode("Documento vencido", "Verifique os dados e repita a transação."));
            returnCodes.put("P5", new ReturnCode("Valor digitado difere do código de barras", "Verifique os dados e repita a transação."));
            returnCodes.put("P6", new ReturnCode("Erro no CMC7 do cheque", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("P7", new ReturnCode("Solicitação pagamento sem sessão aberta", "Esta transação foi rejeitada. Entre em contato com a Central de Atendimento para obter mais detalhes."));
            returnCodes.put("P8", new ReturnCode("Valor não permitido para forma de pagamento", "Verifique os dados e repita a transação."));
            returnCodes.put("P9", new ReturnCode("Documento só pode ser pago com cheque Banco Exemplo", "Verifique os dados e repita a transação."));
            returnCodes.put("PA", new ReturnCode("Documento fora do prazo", "Verifique os dados e repita a transação."));
            returnCodes.put("PB", new ReturnCode("Último NSU Ok incompatível", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            returnCodes.put("PC", new ReturnCode("Lote anterior não encerrado", "Verifique os dados e repita a transação."));
            returnCodes.put("PD", new ReturnCode("Documento não pode ser pago com cheque", "Verifique os dados e repita a transação."));
            returnCodes.put("PE", new ReturnCode("Operação não é do lote corrente", "Verifique os dados e repita a transação."));
            returnCodes.put("PF", new ReturnCode("Cheque já utilizado", "Verifique os dados e repita a transação."));
            returnCodes.put("PG", new ReturnCode("Feche o lote e entregue na agência", "Esta transação foi rejeitada. Entre em contato com a Central de Atendimento para obter mais detalhes."));
            returnCodes.put("PH", new ReturnCode("Lote aberto em data anterior", "Esta transação foi rejeitada. Entre em contato com a Central de Atendimento para obter mais detalhes."));
            returnCodes.put("PI", new ReturnCode("Transação não permitida neste horário", "Esta transação foi rejeitada. Entre em contato com a Central de Atendimento para obter mais detalhes."));
            returnCodes.put("PJ", new ReturnCode("Código de pagamento inexistente", "Verifique os dados e repita a transação."));
            returnCodes.put("PK", new ReturnCode("Competência de GPS inválida", "Verifique os dados e repita a transação."));
            returnCodes.put("PL", new ReturnCode("Identificador de GPS inválido", "Verifique os dados e repita a transação."));
            returnCodes.put("PM", new ReturnCode("Valor INSS GPS inválido", "Verifique os dados e repita a transação."));
            returnCodes.put("PN", new ReturnCode("Valor outras entidades GPS inválido", "Verifique os dados e repita a transação."));
            returnCodes.put("PO", new ReturnCode("Valor ATM/Multas/Juros GPS inválido", "Verifique os dados e repita a transação."));
            returnCodes.put("PP", new ReturnCode("Valor total de GPS inválido", "Verifique os dados e repita a transação."));
            // The Q-prefixed keys from Q0 to Q6 follow the same exact-match rule. A key outside
            // this range, such as "Q7", gets the fallback record.
            returnCodes.put("Q0", new ReturnCode("Terminal já está aberto", "Esta transação foi rejeitada. Entre em contato com a Central de Atendimento para obter mais detalhes."));
            returnCodes.put("Q1", new ReturnCode("Disponível somente para cheque Banco Exemplo", "Verifique os dados e repita a transação."));
            returnCodes.put("Q2", new ReturnCode("Identificador de depósito inválido", "Verifique os dados e repita a transação."));
            returnCodes.put("Q3", new ReturnCode("Limite de depósito excedido", "Esta transação foi rejeitada. Entre em contato com a Central de Atendimento para obter mais detalhes."));
            returnCodes.put("Q4", new ReturnCode("Código de segurança inválido", "Verifique os dados e repita a transação."));
            returnCodes.put("Q5", new ReturnCode("Senha vencida, verificar na agência", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            returnCodes.put("Q6", new ReturnCode("MAC Address não cadastrado", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento."));
            // Entries are written in ascending key order, but the TreeMap sorts keys on its own. A
            // new entry can therefore go anywhere in this block without changing lookup results.
            returnCodes.put("Y1", new ReturnCode("Transação EMV aprovada offline", "Verifique os dados e repita a transação."));
            returnCodes.put("Y3", new ReturnCode("Transação EMV aprovada offline por falta de comunicação", "Verifique os dados e repita a transação."));
            returnCodes.put("Z1", new ReturnCode("Transação recusada pelo cartão", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
            returnCodes.put("Z3", new ReturnCode("Transação EMV negada offline por falta de comunicação", "Entre em contato com o banco que emitiu o cartão para obter mais detalhes."));
        }
        // The TreeMap does a logarithmic-time search under the class lock. A null code throws
        // NullPointerException here because the map compares keys by natural ordering. A missing
        // key returns null.
        ReturnCode returnCode = returnCodes.get(code);
        // None of the table entries stores a null value, so a null result here can only mean the
        // code is not in the table.
        if (returnCode != null)
            return returnCode;
        // Builds a new record on every miss and never stores it in the map. Two misses return two
        // distinct objects, and the map stays at its 97 entries. The description matches the one
        // used by several known codes, such as "06". A caller can only recognise an unknown code
        // by this title text, or by looking the key up some other way.
        return new ReturnCode("Código de erro desconhecido", "Problemas técnicos estão impedindo que a transação seja autorizada. Entre em contato com a Central de Atendimento.");
    }
}
