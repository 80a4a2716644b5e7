/*
 * Runs several kinds of card payment as numbered-field messages: cash credit, installment credit,
 * debit, pre-authorization and its confirmation, and recurring payment. A start method binds the
 * terminal and sets paymentMode. That mode then drives four things: the processing code and
 * optional fields in buildRequest, the confirmation fields in buildConfirm, the two-copy receipt
 * built in processResponse, and the names returned by getTypeName and getLabel. Card data is read
 * from numbered terminal tags and EMV config entries. processResponse writes results back into
 * tags 7, 50 and 77, and sometimes 6, then stores a PrintReceipt on the terminal. execute wraps
 * the base-class execute in a retry loop that continues only while the terminal status is 30.
 */
package unnamed;

import java.util.Locale;
import java.util.Vector;

/**
 * Transações de pagamento da rede Vero.
 */
public final class VeroPaymentMethod extends BaseTransaction
{
    /** Modo de pagamento escolhido entre os disponíves */
    private int paymentMode;
    
    // Centraliza o texto numa linha do comprovante
    static String centerText(final String text)
    {
        // Adds 21 minus half the text length (floored) in leading spaces, which centres the text
        // around column 21. For example, "AQUI REPRESENTADA" has 17 chars, so it gets 21 - 8 = 13
        // spaces. Text of 42 chars or more gives zero or fewer spaces, so the loop does not run
        // and the text comes back unpadded.
        String newString = "";
        
        int spaces = 21 - (text.length() / 2);
        
        for(int i = 0; i < spaces; i++)
            newString += " ";
        
        newString += text;
        
        return newString;
    }
    
    
    /**
     * Builds the authorization request from terminal tags and paymentMode. A chip check chooses
     * between EMV data in field 55 and field 45. A switch picks the field 3 code. Fields 52 and 53
     * depend on the PIN and the reader type. Field 62 holds either just the keyed flag or the flag
     * plus both tracks and a formatTail tail. Every step reads this.terminal, so a start method
     * must have run first.
     */
    @Override
    protected final IsoMessage buildRequest()
    {
        // Monta a mensagem da transação
        final IsoMessage request = this.newMessage();
        
        // Configura o cabeçalho da mensagem
        this.setHeader(request, "00003");
        
        // Configura o tipo de mensagem
        request.messageType = "9100";
        
        // Campos conforme o serviço (chip ou não)
        final String transactionType = this.terminal.getTagValue(1);
        
        // Tag 1 is also sent as field 22 below. Only "051" and "059" take the chip branch; any
        // other value sends field 45 from tag 39 instead.
        if(transactionType.equals("051") ||
           transactionType.equals("059"))
        {
            // An empty config value leaves field 23 unset and tag 42 untouched. Otherwise the
            // value passed through pad with width 3 goes into tag 42, which processResponse later
            // prints on the receipt, and into field 23, which buildConfirm copies from this
            // request.
            final String psn = this.terminal.getConfig("5F34");
            if (!psn.equals("")) 
            {
                final String hexPsn = pad(psn, 3);
                this.terminal.putTagValue(42, hexPsn);
                request.setField(23, hexPsn);
            }
            
            // This tag list and its order match the one in buildConfirm.
            final StringBuilder tlv = new StringBuilder();
            
            // Each tlv call appends one tag's encoding, and field 55 is their plain concatenation,
            // so the append order is the order the tags appear in the message.
            tlv.append(this.tlv("84"));
            tlv.append(this.tlv("82"));
            tlv.append(this.tlv("95"));
            tlv.append(this.tlv("9C"));
            tlv.append(this.tlv("9F10"));
            tlv.append(this.tlv("9F1A"));
            tlv.append(this.tlv("9F26"));
            tlv.append(this.tlv("9F27"));
            tlv.append(this.tlv("9F36"));
            tlv.append(this.tlv("9F37"));
            tlv.append(this.tlv("9A"));
            tlv.append(this.tlv("9F02"));
            tlv.append(this.tlv("9F03"));
            tlv.append(this.tlv("5F2A"));
            tlv.append(this.tlv("9F34"));
            tlv.append(this.tlv("5F24"));
            tlv.append(this.tlv("9F15"));
            tlv.append(this.tlv("9F33"));
            tlv.append(this.tlv("5F28"));
            
            request.setField(55, tlv.toString());
        }
        else 
            request.setField(45, this.terminal.getTagValue(39));
        
        // Used only in the formatTail call on the non-keyed path, together with acquirerCode and
        // amount.
        final String posDataCode = this.terminal.getTagValue(71);
        
        final String amount = this.terminal.getTagValue(4);
        // Stays null for any paymentMode the switch does not handle, and that null is what field 3
        // then receives.
        String transactionValue = null;
        
        /* Formata os campos específicos para cada método de pagamento */
        switch(this.paymentMode)
        {
            case 1:
                transactionValue = "003000";
                break;
                
            // Pre-authorization confirmation (44) and pre-authorization (3) send the same field 3
            // code as cash credit (1).
            case 44:
            case 3:
                transactionValue = "003000";
                break;
                
            case 7:
                transactionValue = "003900";
                break;
                
            // Installment credit parses tag 12 as an integer: 1 selects one code and any other
            // number selects the other. A non-numeric tag makes Integer.parseInt throw
            // NumberFormatException.
            case 2:
                {
                    final int installmentType = Integer.parseInt(this.terminal.getTagValue(12));
                    
                    if(installmentType == 1)
                        transactionValue = "003800";
                    else
                        transactionValue = "003100";
                }
                break;
                
            case 6:
                transactionValue = "002000";
                break;
        }
        
        final String acquirerCode = this.terminal.getTagValue(70);
        
        // Field 4 is tag 5 passed through pad with width 12. The amount used in the field 62 tail
        // comes from tag 4 instead.
        request.setField(3, transactionValue);
        request.setField(4, pad(this.terminal.getTagValue(5), 12));
        request.setField(22, this.terminal.getTagValue(1));
        
        request.setField(49, this.terminal.getTagValue(9));
        
        // A non-empty tag 8 goes out as field 52, and then field 53 with the DSMI parameter is
        // added only for recurring payments. Without a PIN, field 53 is added only when
        // AppState.reader is a BluetoothPinpadConnection.
        final String encryptedPIN = this.terminal.getTagValue(8);
        
        if(encryptedPIN.length() > 0)
        {
            request.setField(52, encryptedPIN);
            
            if(this.paymentMode == 7)
                request.setField(53, this.getParam("DSMI"));
        }
        else
        {
            if(AppState.reader instanceof BluetoothPinpadConnection)
                request.setField(53, this.getParam("DSMI"));
        }
        
        // The keyed flag is the first character of field 62 on both paths below; only
        // pre-authorization (mode 3) sets it to "1".
        String keyed = "0";
        
        if(this.paymentMode == 3)
            keyed = "1";
        
        // Tag 81 equal to "1" is the case that getTypeName and getLabel name "Digitado". On this
        // path field 2 comes from tag 71, field 14 from tag 4, and field 62 carries only the flag,
        // with no track data.
        if(this.terminal.getTagValue(81).equals("1"))
        {
            request.setField(2, this.terminal.getTagValue(71));
            request.setField(14, this.terminal.getTagValue(4));
            request.setField(62, keyed);
            request.setField(122, this.terminal.getTagValue(2));
        }
        else
        {
            // Here field 62 is the flag, then track 1 and track 2, each passed through pad with a
            // space and width 20, then the formatTail result built from acquirer code, POS data
            // code and amount.
            final String track1 = this.terminal.getTagValue(55);
            final String track2 = this.terminal.getTagValue(56);
            
            request.setField(62, keyed + 
                    pad(track1, ' ', 20) + 
                    pad(track2, ' ', 20) + 
                    this.formatTail(acquirerCode, posDataCode, amount));
        }
        
        // Campos específicos para cada modo de pagamento
        if(this.paymentMode == 44)
            request.setField(127, this.terminal.getTagValue(16) + this.terminal.getTagValue(17));
        
        // Field 67 depends on the mode: tag 13 for installments, and tag 83 padded to width 2 for
        // recurring. processResponse prints field 67 of its request on the receipt for these same
        // two modes.
        if(this.paymentMode == 2)
            request.setField(67, this.terminal.getTagValue(13));
        
        // Recurring also sends field 127 from tag 84, while pre-authorization confirmation (44)
        // sends tags 16 and 17 joined together.
        if(this.paymentMode == 7)
        {
            request.setField(67, 
                    pad(this.terminal.getTagValue(83), 2));
            request.setField(127, 
                    pad(this.terminal.getTagValue(84), 2));
        }
        
        // Runs regardless of the keyed branch above, which also sets field 122 from tag 2.
        if(!(AppState.reader instanceof AbstractResponseHandler))
            request.setField(122, this.terminal.getTagValue(2));
        
        // Retorna a mensagem para o processamento pela classe pai
        return request;
    }

    /**
     * Builds the confirmation message. Processing code, amount, dates and authorization code come
     * from the response, while fields 23, 49 and 63 come from the request.
     */
    @Override
    protected final IsoMessage buildConfirm(final IsoMessage authorizationResponse, final IsoMessage authorizationRequest)
    {
        // Monta a mensagem da confirmação
        final IsoMessage request = this.newMessage();
        
        // Configura o cabeçalho da mensagem
        this.setHeader(request, "00001");
        
        // Configura o tipo de mensagem
        request.messageType = "9102";
        
        // Read only for the formatTail call in the track 2 block below.
        final String posDataCode = this.terminal.getTagValue(71);
        
        // Campos disponibilizados na autorização
        request.setField(3, authorizationResponse.getField(3));
        request.setField(4, authorizationResponse.getField(4));
        request.setField(7, authorizationResponse.getField(7));
        request.setField(12, authorizationResponse.getField(12));
        request.setField(13, authorizationResponse.getField(13));
        // Field 23 is present in the request only when the chip branch found a non-empty PAN
        // sequence number.
        request.setField(23, authorizationRequest.getField(23));
        request.setField(38, authorizationResponse.getField(38));
        request.setField(63, authorizationRequest.getField(63));
        request.setField(49, authorizationRequest.getField(49));
        
        // Campos adicionais
        if(AppState.reader instanceof BluetoothPinpadConnection)
            request.setField(53, this.getParam("DSMI"));
        
        final String track2 = this.terminal.getTagValue(56);
        
        // With track 2 present, field 62 becomes the message's current field 62, then an empty
        // track 1 and track 2 passed through pad with width 20, then a tail with empty acquirer
        // code and amount. With no track 2, field 62 is not set here.
        if(!track2.equals(""))
            request.setField(62, 
                request.getField(62) + 
                pad("", ' ', 20) + 
                pad(track2, ' ', 20) + 
                this.formatTail("", posDataCode, ""));
        
        request.setField(125, null);
        // Field 127 is echoed from the authorization response, not from the request that sent it.
        request.setField(127, authorizationResponse.getField(127));
        
        // Dados do chip (TLV), exceto em transação digitada ou confirmação de pré-autorização
        if(!this.terminal.getTagValue(81).equals("1"))
            if(Integer.parseInt(this.terminal.getTagValue(34)) == 3)
                if(this.paymentMode != 44)
                {
                    // buildRequest decides on field 55 from tag 1; this block instead requires tag
                    // 81 not "1", tag 34 equal to 3 and mode not 44. Tag 34 must parse as an
                    // integer whenever tag 81 is not "1".
                    final StringBuilder sb = new StringBuilder();
                    
                    sb.append(this.tlv("84"));
                    sb.append(this.tlv("82"));
                    sb.append(this.tlv("95"));
                    sb.append(this.tlv("9C"));
                    sb.append(this.tlv("9F10"));
                    sb.append(this.tlv("9F1A"));
                    sb.append(this.tlv("9F26"));
                    sb.append(this.tlv("9F27"));
                    sb.append(this.tlv("9F36"));
                    sb.append(this.tlv("9F37"));
                    sb.append(this.tlv("9A"));
                    sb.append(this.tlv("9F02"));
                    sb.append(this.tlv("9F03"));
                    sb.append(this.tlv("5F2A"));
                    sb.append(this.tlv("9F34"));
                    sb.append(this.tlv("5F24"));
                    sb.append(this.tlv("9F15"));
                    sb.append(this.tlv("9F33"));
                    sb.append(this.tlv("5F28"));
                    
                    request.setField(55, sb.toString());
                }
        
        // Field 39 from the response is copied last, after the optional EMV data.
        request.setField(39, authorizationResponse.getField(39));
        
        
        return request;
    }

    @Override
    protected final boolean needsConfirmation()
    {
        // Returned for every paymentMode, pre-authorization confirmation included.
        return true;
    }

    /**
     * Repeats the base-class execute up to MAXTENT times, with 3 passed as the default. It stops
     * at the first true result, or as soon as a failed attempt leaves terminal status other than
     * 30. With MAXTENT 3 and status 30 after each failure, three attempts run and false is
     * returned. A value of zero or less runs no attempt.
     */
    @Override
    public final boolean execute(final ExecutionContext context)
    {
        final int maxRequests = this.readConfigInt("MAXTENT", 3);
        
        for(int retryCount = 1; retryCount <= maxRequests; retryCount++)
        {
            if(super.execute(context))
                return true;
            
            if(this.terminal.status != 30)
                break;
        }
        
        return false;
    }

    /**
     * Inicia o pagamento Cash/Credit.
     * 
     * @param paymentTerminal O terminal a ser utilizado no pagamento.
     * @return Um valor indicando o início bem sucedido do método de pagamento.
     */
    public final boolean startCashCredit(final PaymentTerminal paymentTerminal)
    {
        // Each start method only binds the terminal and sets paymentMode. buildRequest,
        // buildConfirm and processResponse read both, so a start method must run before execute.
        this.terminal = paymentTerminal;
        this.paymentMode = 1;
        
        return true;
    }
    
    /**
     * Accepts the confirmation only when its type is "9110", fields 3, 4, 11, 32, 41 and 42 match
     * the request, and field 127 is not empty. It then records the CVM outcome in tag 50 and the
     * authorization code in tag 7, builds a store copy and a customer copy in one vector, and
     * stores the receipt on the terminal. A failed check returns false before any tag is written.
     */
    @Override
    protected final boolean processResponse(final IsoMessage confirmationResponse, final IsoMessage confirmationRequest)
    {
        // Confere a resposta com os campos da mensagem enviada
        if(confirmationResponse.messageType.equals("9110"))
            if(confirmationRequest.getField(3).equals(confirmationResponse.getField(3))
                    && confirmationRequest.getField(4).equals(confirmationResponse.getField(4))
                    && confirmationRequest.getField(11).equals(confirmationResponse.getField(11))
                    && confirmationRequest.getField(32).equals(confirmationResponse.getField(32))
                    && confirmationRequest.getField(41).equals(confirmationResponse.getField(41))
                    && confirmationRequest.getField(42).equals(confirmationResponse.getField(42)))
            {
                if(confirmationResponse.getField(127).equals(""))
                    return false;
                
                // Starts at 3 without a PIN and 0 with one. A non-empty 9F34 overrides it with the
                // low six bits of its first byte. For "5E0300", 0x5E & 0x3F = 0x1E = 30, so tag 50
                // becomes "S"; for "420300", 0x42 & 0x3F = 2, giving "N".
                int cvmType;
                
                // Sem PIN, assume o método com assinatura
                if(this.terminal.getTagValue(8).equals(""))
                    cvmType = 3;
                else
                    cvmType = 0;
                
                // Resultado do CVM informado pelo chip (9F34)
                final String cvmResults = this.terminal.getConfig("9F34");
                
                if(!cvmResults.equals(""))
                    cvmType = Integer.parseInt(cvmResults.substring(0, 2), 16) & 0x3f;
                
                // "S" quando o método exige assinatura
                this.terminal.putTagValue(50, cvmType != 3 && cvmType != 5 && cvmType != 30 ? "N" : "S");
                
                this.terminal.putTagValue(7, confirmationResponse.getField(38));
                
                Vector<String> receiptMessages = new Vector<String>();
                
                // The first 15 chars of field 62 become both the receipt header and tag 77, so the
                // field must have at least 15 chars or substring throws.
                final String headerCode = confirmationResponse.getField(62).substring(0, 15);
                this.terminal.putTagValue(77, headerCode);
                
                // Iteration 1 builds the store copy and iteration 2 the customer copy. Both go
                // into the same vector, and each ends with "^V".
                for(int receiptType = 1; receiptType <= 2; receiptType++)
                {
                    String receiptLine = "";
                    
                    receiptMessages.add("^DVERO - " + headerCode);
                    
                    // Mode 44 prints the same label as cash credit. A mode outside these cases
                    // leaves the label empty, so the line holds only the copy suffix.
                    switch(this.paymentMode)
                    {
                        case 1:
                            receiptLine += "CREDITO A VISTA";
                            break;
                            
                        case 2:
                            final int installmentType = Integer.parseInt(this.terminal.getTagValue(12));
                            
                            if(installmentType == 1)
                                receiptLine += "CREDITO PARCELADO EMISSOR";
                            else
                                receiptLine += "CREDITO PARCELADO LOJISTA";
                            break;
                            
                        case 6:
                            receiptLine += "DEBITO A VISTA";
                            break;
                            
                        case 3:
                            receiptLine += "PRÉ-AUTORIZAÇÃO PAGAMENTO";
                            break;
                            
                        case 44:
                            receiptLine += "CREDITO A VISTA";
                            break;
                            
                        case 7:
                            receiptLine += "RECORRENTE";
                            break;
                            
                        default:
                            break;
                    }
                    
                    if(receiptType == 2)
                        receiptLine += " - via cliente";
                    else
                        receiptLine += " - via loja";
                    
                    // Adiciona a linha ao vetor de segmentos de texto do comprovante
                    receiptMessages.add(receiptLine);
                    receiptMessages.add("");
                    // Both copies carry this fixed reprint banner line.
                    receiptMessages.add("^R------------- REIMPRESSAO ------------");
                    receiptMessages.add("^R");
                    receiptMessages.add("^D" + this.getParam("NOMEEMP"));
                    
                    // A 14-digit value prints as dd.ddd.ddd/dddd-dd after "CNPJ: ", and an
                    // 11-digit one as ddd.ddd.ddd-dd after "CPF: ". Any other length is printed
                    // unchanged after "CNPJ/CPF: ".
                    String cpfCnpj = this.getParam("CNPJ");
                    
                    if(cpfCnpj.length() == 14)
                        cpfCnpj = "CNPJ: " + 
                                  cpfCnpj.substring(0, 2) + "." + 
                                  cpfCnpj.substring(2, 5) + "." + 
                                  cpfCnpj.substring(5, 8) + "/" + 
                                  cpfCnpj.substring(8, 12) + "-" + 
                                  cpfCnpj.substring(12, 14);
                    else if(cpfCnpj.length() == 11)
                        cpfCnpj = "CPF: " + 
                                  cpfCnpj.substring(0, 3) + "." + 
                                  cpfCnpj.substring(3, 6) + "." + 
                                  cpfCnpj.substring(6, 9) + "-" + 
                                  cpfCnpj.substring(9, 11);
                    else
                        cpfCnpj = "CNPJ/CPF: " + cpfCnpj;
                    
                    receiptMessages.add(cpfCnpj);
                    
                    receiptMessages.add(this.getParam("CIDADE"));
                    receiptMessages.add(
                        this.getParam("REDE") + " " + 
                        this.getParam("ESTB") + " " +
                        this.getParam("TERM"));
                    
                    receiptMessages.add("");
                    
                    // Descobre o NSU, a data e a hora para compor o comprovante
                    final String nsu = confirmationResponse.getField(127).substring(8, 16);
                    // Field 127 is read as YYYYMMDD in chars 0-7 with the NSU in chars 8-15, and
                    // field 12 as hhmmss. Both must be long enough for these substrings, and the
                    // date prints as DD/MM/YYYY.
                    final String paymentYear = confirmationResponse.getField(127).substring(0, 4);
                    final String paymentMonth = confirmationResponse.getField(127).substring(4, 6);
                    final String paymentDay = confirmationResponse.getField(127).substring(6, 8);
                    final String paymentDate = String.format(Locale.US, "%s/%s/%s", paymentDay, paymentMonth, paymentYear);
                    final String paymentHour = confirmationResponse.getField(12).substring(0, 2);
                    final String paymentMinute = confirmationResponse.getField(12).substring(2, 4);
                    final String paymentSecond = confirmationResponse.getField(12).substring(4, 6);
                    final String paymentTime = String.format(Locale.US, "%s:%s:%s", paymentHour,paymentMinute,paymentSecond);
                    
                    receiptMessages.add("^D" + paymentDate + " - " + paymentTime + "    NSU: " + nsu);
                    
                    // Installment and recurring copies show field 67 of the request passed in,
                    // next to the authorization code. Other modes right-align "AUT: " plus the
                    // code in 36 columns.
                    if(this.paymentMode == 2)
                        receiptMessages.add("^DNUMERO DE PARCELAS: " + confirmationRequest.getField(67) + "   AUT: " + confirmationResponse.getField(38));
                    else if(this.paymentMode == 7)
                        receiptMessages.add("^DPRAZO DA RECORRENCIA: " + confirmationRequest.getField(67) + "    AUT: " + confirmationResponse.getField(38));
                    else
                        receiptMessages.add("^D" + String.format("%36s", "AUT: " + confirmationResponse.getField(38)));
                    
                    // Field 4 is read as 12 digits with the last two as cents. For example,
                    // "000000012345" gives Integer.parseInt("0000000123") = 123, then ",45" is
                    // appended, giving "123,45"; parsing drops the leading zeros.
                    final String value = confirmationResponse.getField(4);
                    String newValue = String.valueOf(Integer.parseInt(value.substring(0, 10))); // Formatação da Moeda
                    newValue += "," + value.substring(10, 12);

                    // Normally the last four PAN characters are shown. When those are "FFFF" the
                    // first four are shown instead, and a PAN of four chars or fewer prints whole.
                    String pan = this.terminal.getTagValue(3);
                    
                    if(pan.length() > 4)
                    {
                        final String displayPan = pan.substring(pan.length() - 4, pan.length());
                        
                        if(displayPan.equals("FFFF"))
                            pan = pan.substring(0, 4);
                        else
                            pan = displayPan;
                    }
                    
                    receiptMessages.add("^DCARTAO: " + pan + "   VALOR: " + newValue);
                    
                    // For recurring payments the payment day printed is field 127 of the request
                    // passed in.
                    if(this.paymentMode == 7)
                        receiptMessages.add("PAGAMENTO TODO DIA: " + confirmationRequest.getField(127));
                    
                    if(this.terminal.getTagValue(81).equals("1"))
                        receiptMessages.add("TRANSAÇÃO DIGITADA (M.O.T.O.)");
                    
                    // Linhas adicionais enviadas na resposta, apenas na via do cliente
                    final String data = confirmationResponse.getField(62);
                    
                    // Customer copy only. Chars 15-16 of field 62 give a line count, and each line
                    // is a 38-char slice starting at offset 17, so a count of "02" takes [17,55)
                    // and [55,93). The field must hold 17 + 38 × count chars.
                    if((receiptType == 2) && (data.length() >= 17))
                    {
                        final int lnLenght = Integer.parseInt(data.substring(15, 17));
                        
                        for(int i = 0; i < lnLenght; i++)
                            receiptMessages.add(data.substring(17 + (i * 38), 17 + (i * 38) + 38));
                        
                        receiptMessages.add("");
                    }
                    
                    // Área de assinatura na via da loja quando o método exige assinatura
                    if(receiptType == 1)
                        if(this.terminal.getTagValue(50).equals("S"))
                            if(!AppState.transaction.getTagValue(81).equals("1"))
                            {
                                // Added to the store copy only, when tag 50 is "S" and tag 81 of
                                // AppState.transaction is not "1". An empty cardholder name falls
                                // back to trimmed field 44, which is written back to tag 6. The
                                // name line is left out if both are empty.
                                String cardholder = this.terminal.getTagValue(6);
                                
                                if(cardholder.equals(""))
                                {
                                    cardholder = confirmationResponse.getField(44).trim();
                                    this.terminal.putTagValue(6, cardholder);
                                }
                                
                                receiptMessages.add(centerText("RECONHECO E PAGAREI A DIVIDA"));
                                receiptMessages.add(centerText("AQUI REPRESENTADA"));
                                receiptMessages.add("");
                                receiptMessages.add(centerText("--------------------------------"));
                                
                                if(!cardholder.equals(""))
                                    receiptMessages.add(centerText(cardholder));
                                
                                receiptMessages.add(centerText("CONFIRA A ASSINATURA"));
                                receiptMessages.add("");
                            }
                    
                    // Imprime os dados EMV, se houver
                    if(!this.terminal.getTagValue(81).equals("1"))
                    {
                        // Chip lines appear when the entry is not keyed and tag 34 is 3, the same
                        // test buildConfirm uses for field 55, minus its mode check.
                        final int entryMode = Integer.parseInt(this.terminal.getTagValue(34)); 
                        
                        if(entryMode == 3)
                        {
                            receiptMessages.add(this.terminal.getTagValue(43));
                            
                            // Tag 42 is left-padded with spaces to at least 3 chars and chars 1-2
                            // are kept, so "001" gives "01" and "1" gives " 1".
                            final String PSN = String.format("%3s", this.terminal.getTagValue(42)).substring(1, 3);    
                            final String ATC = this.terminal.getConfig("9F36");
                            final String AC = this.terminal.getConfig("9F26");
                            // Prints the PSN, the 9F36 counter and the 9F26 cryptogram joined by
                            // hyphens.
                            receiptMessages.add(PSN + "-" + ATC + "-" + AC);
                            
                            receiptMessages.add(this.terminal.getConfig("84"));
                        }
                    }
                    
                    // Mensagens complementares na via do cliente
                    if(receiptType == 2)
                    {
                        // The customer copy ends with a blank line, then the MSGCOMP1 and MSGCOMP2
                        // parameters.
                        receiptMessages.add("");
                        receiptMessages.add(this.getParam("MSGCOMP1"));
                        receiptMessages.add(this.getParam("MSGCOMP2"));
                    }
                    
                    receiptMessages.add("^V");
                }
                
                // The two-copy vector becomes the terminal's receipt, and true marks the
                // confirmation as accepted.
                this.terminal.receipt = new PrintReceipt(receiptMessages, true);
                return true;
            }
        
        return false;
    }

    /**
     * Returns a short name per mode. Cash credit, installments and pre-authorization switch to
     * "Digitado" names when tag 81 is "1". Debit, 44 and recurring have fixed names, and any other
     * mode returns "Bandeiras" without reading the terminal.
     */
    @Override
    public final String getTypeName() 
    {
        switch(this.paymentMode)
        {
            case 1:
            {
                String name = "Crédito à Vista";
                
                if(this.terminal.getTagValue(81).equals("1"))
                    name = "Digitado Vista";
                
                return name;
            }
            
            case 2:
            {
                String name = "Créd Parcelado";
                
                if(this.terminal.getTagValue(81).equals("1"))
                    name = "Digitado Parcel";
                
                return name;
            }
            
            case 6:
                return "Débito à Vista";
                
            case 3:
            {
                String name = "PreAutoriz Cred";
                
                if(this.terminal.getTagValue(81).equals("1"))
                    name = "Digitado PreAut";
                
                return name;
            }
            
            case 44:
                return "Conf PreAutoriz";
                
            case 7:
                return "Vero Repay";
                
            default:
                return "Bandeiras";
        }
    }
    
    /**
     * Inicia o pagamento Debit.
     * 
     * @param paymentTerminal O terminal a ser utilizado no pagamento.
     * @return Um valor indicando o início bem sucedido do método de pagamento.
     */
    public final boolean startDebit(final PaymentTerminal paymentTerminal) 
    {
        // Debit (mode 6) has its own field 3 code and no keyed name variant.
        this.terminal = paymentTerminal;
        this.paymentMode = 6;
        
        return true;
    }

    /**
     * Returns a longer label per mode, split by mode and tag 81 the same way as getTypeName, with
     * "Pagamentos de Bandeiras" for any unhandled mode.
     */
    @Override
    public final String getLabel() 
    {
        switch(this.paymentMode)
        {
            case 1:
            {
                String label = "Crédito à Vista";
                
                if(this.terminal.getTagValue(81).equals("1"))
                    label = "Crédito Digitado à Vista";
                
                return label;
            }
            
            case 2:
            {
                String label = "Crédito Parcelado";
                
                if(this.terminal.getTagValue(81).equals("1"))
                    label = "Crédito Digitado Parcelado";
                
                return label;
            }
            
            case 6:
                return "Débito à Vista";
                
            case 3:
            {
                String label = "Solicitação de Pré-Autorização de Crédito";
                
                if(this.terminal.getTagValue(81).equals("1"))
                    label = "Solicitação de Pré-Autorização Digitado";
                
                return label;
            }
            
            case 44:
                return "Confirmação de Pré-Autorização";
                
            case 7:
                return "Vero Repay";
                
            default:
                return "Pagamentos de Bandeiras";
        }
    }
    
    /**
     * Inicia o pagamento Installment Credit.
     * 
     * @param paymentTerminal O terminal a ser utilizado no pagamento.
     * @return Um valor indicando o início bem sucedido do método de pagamento.
     */
    public final boolean startInstallmentCredit(final PaymentTerminal paymentTerminal)
    {
        // Mode 2 needs tag 12 to parse as an integer when the request and the receipt are built,
        // where 1 and other values pick different codes and labels.
        this.terminal = paymentTerminal;
        this.paymentMode = 2;
        
        return true;
    }

    @Override
    public final void concluir() 
    {
    }
    
    /**
     * Inicia o pagamento Preauthorization.
     * 
     * @param paymentTerminal O terminal a ser utilizado no pagamento.
     * @return Um valor indicando o início bem sucedido do método de pagamento.
     */
    public final boolean startPreAuthorization(final PaymentTerminal paymentTerminal)
    {
        // Pre-authorization is the only mode that sends "1" as the keyed flag in field 62.
        this.terminal = paymentTerminal;
        this.paymentMode = 3;
        
        return true;
    }
    
    /**
     * Inicia o pagamento PreAuthConfirmation.
     * 
     * @param paymentTerminal O terminal a ser utilizado no pagamento.
     * @return Sempre falso.
     */
    public final boolean startPreAuthConfirmation(final PaymentTerminal paymentTerminal)
    {
        // Unlike the other five start methods, which all return true, this one returns false. It
        // also sets the static AppState.retryCount to 44, the same number it uses as paymentMode.
        this.terminal = paymentTerminal;   
        this.paymentMode = 44;
        AppState.retryCount = 44;
        
        return false;
    }
    
    /**
     * Inicia o pagamento Recurring.
     * 
     * @param paymentTerminal O terminal a ser utilizado no pagamento.
     * @return Um valor indicando o início bem sucedido do método de pagamento.
     */
    public final boolean startRecurringPayment(final PaymentTerminal paymentTerminal)
    {
        // Mode 7 adds field 67, field 127 and, when a PIN is present, field 53 to the request, and
        // prints the recurrence term and payment day on the receipt.
        this.terminal = paymentTerminal;
        this.paymentMode = 7;
        
        return true;
    }
}
