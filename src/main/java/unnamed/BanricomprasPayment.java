/*
 * Runs Banricompras payments of four kinds: cash sale, pre-dated, installments and minute credit
 * (paymentType 1 to 4). One of the init methods chooses the kind, and every other method branches
 * on it. buildRequest turns terminal tag values into a 0200 message, and execute repeats the
 * inherited execute while the terminal status is 30. processResponse checks the 0210 echo and
 * builds a two-copy receipt, and buildConfirm builds the 0202 from the request and response. The
 * installment schedule is written into the request's field 62 and read back from that same request
 * when amounts are printed, so both methods share its layout.
 */
package unnamed;

import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

public final class BanricomprasPayment extends BaseTransaction {
  /**
   * Set only by the init methods: 1 cash sale, 2 pre-dated, 3 installments, 4 minute credit. It
   * picks the field 3 processing code, the request header, the receipt title and the label.
   */
  private int paymentType;

  /**
   * Counts '|'-separated fields by cutting the string after each bar. An empty string gives 0, and
   * a trailing bar counts an empty last field, so "a|b" and "a|" both give 2.
   */
  private static int countFields(String payload) {
    int count = payload.length() == 0 ? 0 : 1;
    for (;;) {
      int index = payload.indexOf('|');
      if (index < 0)
        return count;
      payload = payload.substring(++index, payload.length());
      ++count;
    }
  }

  /**
   * Walks the '|' fields up to position findex. The final field has no bar after it and is
   * returned as soon as the walk reaches it, so fieldAt("a;1|b;2", 1) gives "b;2".
   */
  private static String fieldAt(String payload, int findex) {
    int current = 0;
    for (;;) {
      int index = payload.indexOf('|');
      if (index < 0)
        return payload.length() > 0 ? payload : "";
      if (current == findex)
        return payload.substring(0, index);
      payload = payload.substring(++index, payload.length());
      ++current;
    }
  }

  /**
   * Returns the text before the first ';' of field sindex, or "" when that field has no ';'. For a
   * field "005;000000010000" it gives "005".
   */
  private static String subfieldAt(String payload, int sindex) {
    payload = fieldAt(payload, sindex);
    int index = payload.indexOf(';');
    return index < 0 ? "" : payload.substring(0, index);
  }

  @Override
  protected final boolean allowsRetry() {
    return true;
  }

  @Override
  protected final IsoMessage buildRequest() {
    IsoMessage isoMsg = newMessage();
    // Minute credit (type 4) uses header 00003. Every other type, and the confirmation in
    // buildConfirm, uses 00001.
    setHeader(isoMsg, paymentType == 4 ? "00003" : "00001");
    isoMsg.messageType = "0200";

    String type = terminal.getTagValue(1);
    // For entry mode 051 or 059, config 5F34 goes in field 23 and is kept as tag 42, which
    // processResponse prints on chip receipts. Field 55 carries the listed EMV tags as TLV.
    if (type.equals("051") || type.equals("059")) {
      String value = terminal.getConfig("5F34");
      if (!value.equals("")) {
        value = pad(value, 3);
        isoMsg.setField(23, value);
        terminal.putTagValue(42, value);
      }

      isoMsg.setField(55, tlv("84") + tlv("82") + tlv("95") + tlv("9C") + tlv("9F10") + tlv("9F1A") + tlv("9F26") + tlv("9F27")
          + tlv("9F36") + tlv("9F37"));
    }

    String value = null;
    if (paymentType == 1) {
      value = "002000";
    } else if (paymentType == 2) {
      value = "002900";
      // Tag 14 is sent in field 15 when tag 15 is "D", and in field 123 for any other value.
      if (terminal.getTagValue(15).equals("D"))
        isoMsg.setField(15, terminal.getTagValue(14));
      else
        isoMsg.setField(123, terminal.getTagValue(14));
    } else if (paymentType == 3) {
      // Tag 14 is a '|'-separated list with one entry per installment, each a subfield, a ';' and
      // the amount text. Tag 15 gives the mode.
      type = terminal.getTagValue(14);
      String mode = terminal.getTagValue(15);
      if (mode.equals("P")) {
        // In mode "P" the first subfield is the days to the first installment and must be
        // numeric or parseInt throws. Zero (due today) selects 002800.
        value = Integer.parseInt(subfieldAt(type, 0)) == 0 ? "002800" : "002890";
      } else {
        // In mode "D" 002800 is chosen only when the first subfield, a date, equals today as
        // yyyyMMdd. Calendar months start at 0, hence the +1.
        Calendar calendar = Calendar.getInstance();
        String date1 = pad(String.valueOf(calendar.get(Calendar.YEAR)), 4) + pad(String.valueOf(calendar.get(Calendar.MONTH) + 1), 2)
            + pad(String.valueOf(calendar.get(Calendar.DATE)), 2);
        value = subfieldAt(type, 0).equals(date1) ? "002800" : "002890";
      }

      // Field 62 starts with the mode, then one entry per installment: 2-digit number, padded
      // subfield, and the 12-character text after ';'. processResponse reads that text back as an
      // amount with these offsets, so widths here and there must change together.
      int count = countFields(type);
      StringBuilder text = new StringBuilder();
      text.append(mode);
      // Each entry is 2 + 3 + 12 = 17 characters in mode "P" and 2 + 8 + 12 = 22 in mode "D". The
      // entries follow the 1-character mode at the start of the field.
      for (int u = 0; u < count; ++u) {
        String part = subfieldAt(type, u);
        part = pad(part, mode.equals("D") ? 8 : 3);

        // The amount is everything after the first ';' of the entry, or "" when there is no ';',
        // fixed at width 12.
        String date = fieldAt(type, u);
        int index = date.indexOf(';');
        date = index < 0 ? "" : date.substring(++index, date.length());
        date = pad(date, 12);

        text.append(pad(String.valueOf(u + 1), 2));
        text.append(part);
        text.append(date);
      }

      isoMsg.setField(62, text.toString());
      isoMsg.setField(67, pad(String.valueOf(count), 2));
    } else if (paymentType == 4) {
      value = "002899";

      isoMsg.setField(67, terminal.getTagValue(13));
    }

    isoMsg.setField(3, value);
    // The tag 5 amount is fixed at width 12. processResponse reads it back as 10 integer digits
    // and 2 cents.
    isoMsg.setField(4, pad(terminal.getTagValue(5), 12));
    isoMsg.setField(22, terminal.getTagValue(1));
    isoMsg.setField(49, terminal.getTagValue(9));

    // With a PIN in tag 8, field 52 carries it and field 53 the PSMI parameter. Without one, only
    // a Bluetooth pinpad reader gets field 53, from DSMI.
    String pwd = terminal.getTagValue(8);
    if (pwd.length() > 0) {
      isoMsg.setField(52, pwd);
      isoMsg.setField(53, getParam("PSMI"));
    } else if (AppState.reader instanceof BluetoothPinpadConnection) {
      isoMsg.setField(53, getParam("DSMI"));
    }

    // On the tag 81 path, tags 71, 4 and 2 go in fields 2, 14 and 122. Otherwise field 62 is
    // extended after any installment entries with tags 55 and 56, each space-padded to 20, and
    // then formatTail of tags 70, 71 and 4. Because these are appended at the end, the installment
    // offsets processResponse reads stay put.
    if (terminal.getTagValue(81).equals("1")) {
      isoMsg.setField(2, terminal.getTagValue(71));
      isoMsg.setField(14, terminal.getTagValue(4));
      isoMsg.setField(122, terminal.getTagValue(2));
    } else {
      String data = terminal.getTagValue(55);
      String oper = terminal.getTagValue(56);
      String merch = terminal.getTagValue(70);
      String user = terminal.getTagValue(71);
      String auth = terminal.getTagValue(4);
      value = isoMsg.getField(62);
      value += pad(data, ' ', 20);
      value += pad(oper, ' ', 20);
      value += formatTail(merch, user, auth);
      isoMsg.setField(62, value);
    }

    // Field 122 is set from tag 2 for any reader that is not an AbstractResponseHandler, even if
    // the tag 81 branch already set it.
    if (!(AppState.reader instanceof AbstractResponseHandler))
      isoMsg.setField(122, terminal.getTagValue(2));

    return isoMsg;
  }

  @Override
  public final boolean execute(ExecutionContext ctx) {
    // Tries up to MAXTENT times (default 3) and returns true on the first success. A failure ends
    // the loop unless the terminal status is 30, and a MAXTENT of 0 or less returns false without
    // trying.
    int maxRetries = this.readConfigInt("MAXTENT", 3);
    for (int i = 1; i <= maxRetries; ++i) {
      if (super.execute(ctx))
        return true;

      if (this.terminal.status != 30)
        break;
    }

    return false;
  }

  @Override
  public final void concluir() {}

  @Override
  protected final boolean processResponse(IsoMessage response, IsoMessage message) {
    // The response must be a 0210 whose fields 3, 4, 11, 32, 41 and 42 equal the request's and
    // whose field 127 is non-empty. Any mismatch returns false before anything is stored.
    if (!response.messageType.equals("0210"))
      return false;
    if (!message.getField(3).equals(response.getField(3)))
      return false;
    if (!message.getField(4).equals(response.getField(4)))
      return false;
    if (!message.getField(11).equals(response.getField(11)))
      return false;
    if (!message.getField(32).equals(response.getField(32)))
      return false;
    if (!message.getField(41).equals(response.getField(41)))
      return false;
    if (!message.getField(42).equals(response.getField(42)))
      return false;
    if (response.getField(127).equals(""))
      return false;

    // Field 127 holds a yyyyMMdd date followed by the 8-character NSU at 8..16, so it needs at
    // least 16 characters. The NSU is kept as tag 7.
    terminal.putTagValue(7, response.getField(127).substring(8, 16));
    terminal.putTagValue(77, "BANRICOMPRAS");

    Vector<String> buffer = new Vector<String>();
    // Builds the receipt twice: pass 1 is the store copy and pass 2 the customer copy. The '^'
    // prefixes are left for PrintReceipt, and "^V" closes each copy.
    for (int i = 1; i <= 2; ++i) {
      buffer.add("^DVERO - BANRICOMPRAS");
      String desc = "";
      switch (paymentType) {
      case 1:
        desc = "PAGAMENTO A VISTA";
        break;
      case 2:
        desc = "PAGAMENTO PRE-DATADO";
        break;
      case 3:
        desc = "PAGAMENTO PARCELADO";
        break;
      case 4:
        desc = "PAGAMENTO COM C1M";
        break;
      }
      buffer.add(i == 2 ? desc + " - via cliente" : desc + " - via loja");
      buffer.add("");
      buffer.add("^R------------- REIMPRESSAO ------------");
      buffer.add("^R");
      buffer.add("^D" + getParam("NOMEEMP"));

      String cpfcnpj = getParam("CNPJ");
      // A 14-character parameter is shown as a CNPJ grouped 2.3.3/4-2, and an 11-character one as
      // a CPF grouped 3.3.3-2. Any other length is printed unchanged.
      if (cpfcnpj.length() == 14)
        cpfcnpj = "CNPJ: " + cpfcnpj.substring(0, 2) + "." + cpfcnpj.substring(2, 5) + "." + cpfcnpj.substring(5, 8) + "/" + cpfcnpj.substring(8, 12)
            + "-" + cpfcnpj.substring(12, 14);
      else if (cpfcnpj.length() == 11)
        cpfcnpj = "CPF: " + cpfcnpj.substring(0, 3) + "." + cpfcnpj.substring(3, 6) + "." + cpfcnpj.substring(6, 9) + "-" + cpfcnpj.substring(9, 11);
      else
        cpfcnpj = "CNPJ/CPF: " + cpfcnpj;

      buffer.add(cpfcnpj);
      buffer.add(getParam("CIDADE"));
      buffer.add(getParam("REDE") + " " + getParam("ESTB") + " " + getParam("TERM"));
      buffer.add("");

      // Field 127's leading yyyyMMdd prints as dd/MM/yyyy, and field 12 (hhmmss) prints as
      // hh:mm:ss.
      String nsu = response.getField(127).substring(8, 16);
      String year = response.getField(127).substring(0, 4);
      String month = response.getField(127).substring(4, 6);
      String date = response.getField(127).substring(6, 8);
      date = String.format(Locale.US, "%s/%s/%s", date, month, year);

      String time = response.getField(12);
      String hour = time.substring(0, 2);
      String minute = time.substring(2, 4);
      String second = time.substring(4, 6);
      time = String.format(Locale.US, "%s:%s:%s", hour, minute, second);
      buffer.add("^D" + date + " - " + time + "    NSU: " + nsu);

      String value = response.getField(4);
      // The 12-digit amount is split into 10 integer digits, parsed to drop leading zeros, and 2
      // cents. For example, "000000012345" prints "123,45".
      value = String.valueOf(Integer.parseInt(value.substring(0, 10))) + "," + value.substring(10, 12);

      String stub = terminal.getTagValue(3);
      // Shows the last 4 characters of tag 3, or the first 4 when the last 4 are "FFFF". A tag of
      // 4 or fewer characters is printed whole.
      if (stub.length() > 4) {
        String last = stub.substring(stub.length() - 4, stub.length());
        if (last.equals("FFFF"))
          stub = stub.substring(0, 4);
        else
          stub = last;
      }
      buffer.add("^DCARTAO: " + stub + "   VALOR: " + value);

      String string = response.getField(126);
      // When present, field 126 is a yyyyMMdd date printed as dd/MM/yyyy after "DEBITO EM".
      if (!string.equals("")) {
        date = string.substring(6, 8);
        month = string.substring(4, 6);
        year = string.substring(0, 4);
        string = date + "/" + month + "/" + year;
        buffer.add("DEBITO EM: " + string);
      }

      if (!response.getField(62).equals("")) {
        if (paymentType == 3) {
          // numParc comes from tag 13. It must not exceed the entries in either field 62, or
          // substring throws.
          int numParc = Integer.parseInt(terminal.getTagValue(13));
          // dates come from the response's field 62, amounts from the request's field 62
          for (int pos = 0, offset = 1, u = 0; u < numParc; ++u) {
            // Each response entry is 2 characters plus an 8-character yyyyMMdd date, so entry u's
            // date is at 10u+2..10u+10. offset walks the request's field 62 starting at 1, past
            // the mode. In mode "P" the amount is at offset+5..offset+17, which is 6..18 for the
            // first entry; in mode "D" each step covers 22 characters.
            int start = pos + 2;
            offset += 2;
            pos = start + 8;

            date = response.getField(62).substring(start + 6, pos);
            month = response.getField(62).substring(start + 4, start + 6);
            year = response.getField(62).substring(start, start + 4);
            date = date + "/" + month + "/" + year;

            int from;
            if (terminal.getTagValue(15).equals("P")) {
              from = offset + 3;
              offset += 15;
            } else {
              from = offset + 8;
              offset += 20;
            }
            value = message.getField(62).substring(from, offset);

            String integer = String.valueOf(Integer.parseInt(value.substring(0, 10)));
            String cents = value.substring(10, 12);

            value = integer + "," + cents;

            buffer.add(date + " VLR: " + value);
          }
        }

        if (paymentType == 4) {
          // Minute-credit terms print only on the customer copy. Response field 62 is fixed-width,
          // 84 characters in all: 12 first installment, 12 further installments, 8 due date, 5
          // monthly rate, 15 yearly rate, 8 CET, 12 financed and 12 total.
          if (i == 2) {
            buffer.add("NUMERO DE PARCELAS: " + terminal.getTagValue(13));

            value = response.getField(62);

            String first = value.substring(0, 12);
            String nextv = value.substring(12, 24);
            String dueDt = value.substring(24, 32);
            String mitax = value.substring(32, 37);
            String yitax = value.substring(37, 52);
            String cet = value.substring(52, 60);
            String vfinv = value.substring(60, 72);
            String tot = value.substring(72, 84);

            dueDt = dueDt.substring(6, 8) + "/" + dueDt.substring(4, 6) + "/" + dueDt.substring(0, 4);
            // Rates keep their decimals: monthly is 3 integer digits and 2 decimals, yearly is 7
            // and 8. For example, "00150" prints "1,50".
            mitax = String.valueOf(Integer.parseInt(mitax.substring(0, 3))) + "," + mitax.substring(3, 5);
            yitax = String.valueOf(Integer.parseInt(yitax.substring(0, 7))) + "," + yitax.substring(7, 15);

            // Amounts are divided by 100 in integer arithmetic, so cents are dropped:
            // "000000012345" prints "123". A value above Integer.MAX_VALUE makes parseInt throw.
            first = String.format("%d", Integer.parseInt(first) / 100);
            nextv = String.format("%d", Integer.parseInt(nextv) / 100);
            cet = String.format("%d", Integer.parseInt(cet) / 100);
            vfinv = String.format("%d", Integer.parseInt(vfinv) / 100);
            tot = String.format("%d", Integer.parseInt(tot) / 100);

            buffer.add("DATA VENCIMENTO: " + dueDt);
            buffer.add("TAXA JURO MENSAL: " + mitax);
            buffer.add("TAXA JURO ANUAL: " + yitax);
            buffer.add("CET \u0096 CUSTO EFETIVO TOTAL: " + cet);
            buffer.add("VALOR PRIM. PARCELA..: " + first);
            buffer.add("VALOR DEMAIS PARCELAS: " + nextv);
            buffer.add("VALOR FINANCIADO: " + vfinv);
            buffer.add("VALOR TOTAL: " + tot);
          }
        }
      }

      buffer.add("");
      if (i == 1) {
        string = terminal.getTagValue(50);
        // The signature block goes only on the store copy. It needs tag 50 to be "S" and the
        // current AppState transaction to be off the tag 81 path.
        if (string.equals("S") && !AppState.transaction.getTagValue(81).equals("1")) {
          buffer.add(VeroPaymentMethod.centerText("RECONHECO E PAGAREI A DIVIDA"));
          buffer.add(VeroPaymentMethod.centerText("AQUI REPRESENTADA"));
          buffer.add("");
          buffer.add(VeroPaymentMethod.centerText("--------------------------------"));
          buffer.add(VeroPaymentMethod.centerText("CONFIRA A ASSINATURA"));
          buffer.add("");
        }
      }

      // Tag 34 must be numeric. When it is 3 and the payment is off the tag 81 path, each copy
      // prints tag 43. It then prints the last two characters of tag 42, right-aligned to width 3,
      // joined with configs 9F36 and 9F26, and then config 84. For example, tag 42 "001" yields
      // "01-".
      if (!terminal.getTagValue(81).equals("1") && Integer.parseInt(terminal.getTagValue(34)) == 3) {
        buffer.add(terminal.getTagValue(43));

        value = String.format("%3s", terminal.getTagValue(42));
        value = value.substring(1, 3) + "-" + terminal.getConfig("9F36") + "-" + terminal.getConfig("9F26");
        buffer.add(value);
        buffer.add(terminal.getConfig("84"));
      }

      // Only the customer copy ends with the MSGCOMP1 and MSGCOMP2 lines.
      if (i == 2) {
        buffer.add("");
        buffer.add(getParam("MSGCOMP1"));
        buffer.add(getParam("MSGCOMP2"));
      }

      buffer.add("^V");
    }

    terminal.receipt = new PrintReceipt(buffer, true);
    return true;
  }

  @Override
  public final String getLabel() {
    // Type 1 on the tag 81 path is labelled VeroPay. A paymentType outside 1 to 4, as before any
    // init method runs, falls back to "Banricompras".
    switch (paymentType) {
    case 1:
      return terminal.getTagValue(81).equals("1") ? "VeroPay" : "Débito a Vista";
    case 2:
      return "Débito Pré-Datado";
    case 3:
      return "Débito Parcelado";
    case 4:
      return "Crédito Minuto";
    }

    return "Banricompras";
  }

  @Override
  protected final IsoMessage buildConfirm(IsoMessage response, IsoMessage request) {
    IsoMessage isoMsg = newMessage();
    // The confirmation uses header 00001 for every type. It copies fields 3, 4, 7, 12, 13, 39 and
    // 127 from the response, and 23, 49 and 63 from the request.
    setHeader(isoMsg, "00001");
    isoMsg.messageType = "0202";

    String user = terminal.getTagValue(71);

    isoMsg.setField(3, response.getField(3));
    isoMsg.setField(4, response.getField(4));
    isoMsg.setField(7, response.getField(7));
    isoMsg.setField(12, response.getField(12));
    isoMsg.setField(13, response.getField(13));
    isoMsg.setField(23, request.getField(23));
    isoMsg.setField(49, request.getField(49));

    if (AppState.reader instanceof BluetoothPinpadConnection)
      isoMsg.setField(53, getParam("DSMI"));

    String oper = terminal.getTagValue(56);
    // Field 62 is sent only when tag 56 is set. It holds 20 spaces where the request had tag 55,
    // then tag 56 padded to 20, then formatTail with only tag 71.
    if (!oper.equals("")) {
      String text = isoMsg.getField(62);
      String data = pad("", ' ', 20);
      oper = pad(oper, ' ', 20);

      text += data + oper;
      text += formatTail("", user, "");

      isoMsg.setField(62, text);
    }

    isoMsg.setField(63, request.getField(63));
    isoMsg.setField(125, null);
    isoMsg.setField(127, response.getField(127));

    // EMV data is resent in field 55 under the same condition that prints the chip lines on the
    // receipt.
    if (!terminal.getTagValue(81).equals("1") && Integer.parseInt(terminal.getTagValue(34)) == 3) {
      String value = tlv("84") + tlv("82") + tlv("95") + tlv("9C") + tlv("9F10") + tlv("9F1A") + tlv("9F26") + tlv("9F27")
          + tlv("9F36") + tlv("9F37");
      isoMsg.setField(55, value);
    }
    isoMsg.setField(39, response.getField(39));

    return isoMsg;
  }

  @Override
  public final String getTypeName() {
    // Returns the same values as getLabel.
    switch (paymentType) {
    case 1:
      return terminal.getTagValue(81).equals("1") ? "VeroPay" : "Débito a Vista";
    case 2:
      return "Débito Pré-Datado";
    case 3:
      return "Débito Parcelado";
    case 4:
      return "Crédito Minuto";
    }

    return "Banricompras";
  }

  /**
   * Each init method binds the terminal and fixes the payment type. One must run before
   * buildRequest, processResponse or the label methods, and all four return true.
   */
  public final boolean initInstallment(PaymentTerminal t) {
    terminal = t;
    paymentType = 3;
    return true;
  }

  public final boolean initMinuteCredit(PaymentTerminal t) {
    terminal = t;
    paymentType = 4;
    return true;
  }

  public final boolean initPreDated(PaymentTerminal t) {
    terminal = t;
    paymentType = 2;
    return true;
  }

  public final boolean initSale(PaymentTerminal t) {
    terminal = t;
    paymentType = 1;
    return true;
  }
}
