/*
 * Runs administrative exchanges with the host, each sent as a 0800 message. A prepare method binds
 * the terminal and sets operation, and that code selects the request fields, the key names, the
 * response parsing, the receipt and the labels. For operations 1 and 3 the reply's field 62 is a
 * fixed-layout block, which processResponse splits into stored parameters. Those parameters
 * include working keys, messages and a BIN table that later receipts read through getParam. Some
 * operations chain through terminal tags: a reply stores a value that the next request sends back.
 */
package unnamed;

import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

public final class ReversalTransaction extends BaseTransaction {
	/**
	 * Stays 0 until a prepare method sets it. Every switch over it falls to the base or default
	 * branch for unknown codes.
	 */
	private int operation;

	@Override
	protected final int getAprtKey() {
		// Operations 6, 8, 9 and 10 use the "APRT2" key and operation 11 uses "APRT". getAhstKey
		// splits the same way.
		if ((operation == 6) || (operation == 8) || (operation == 9) || (operation == 10))
			return lookupKey("APRT2");
		else if (operation == 11)
			return lookupKey("APRT");
		else
			return super.getAprtKey();
	}

	@Override
	protected final IsoMessage buildRequest() {
		IsoMessage message = newMessage();
		message.messageType = "0800";
		switch (operation) {
		case 1:
			setHeader(message, "00003");
			message.setField(70, "009");
			message.setField(32, terminal.getTagValue(23));
			message.setField(41, null);
			message.setField(42, null);
			message.setField(11, "000001");
			message.setField(125, null);
			message.setField(62, pad(terminal.getTagValue(24), 14));
			applyTags();
			// Only operation 1 calls applyTags, and it returns here, so no later code runs for it.
			return message;
		case 2:
			setHeader(message, "00003");
			message.setField(70, "002");
			break;
		case 3:
			setHeader(message, "00004");
			message.setField(70, "001");
			break;
		case 4:
			setHeader(message, "00003");
			message.setField(70, "060");
			break;
		case 5:
			setHeader(message, "00001");
			message.setField(70, "099");
			// left-pad the service order number with zeros to 10 characters
			StringBuilder serviceOrder = new StringBuilder(terminal.getTagValue(25));
			while (serviceOrder.length() < 10) {
				serviceOrder.insert(0, '0');
			}
			message.setField(62, serviceOrder.toString());
			message.setField(125, null);
			break;
		case 6:
		case 11:
			setHeader(message, "00001");
			message.setField(70, "061");
			// Tag 74 is the 3-character value saved from an earlier operation 6 or 11 reply, so
			// these downloads carry their progress forward.
			message.setField(62, "0000000000" + terminal.getTagValue(74));
			message.setField(125, null);
			break;
		case 7:
			setHeader(message, "00001");
			message.setField(70, "098");
			break;
		case 8:
			setHeader(message, "00001");
			message.messageType = "0800";
			message.setField(70, "110");
			break;
		case 9:
			setHeader(message, "00001");
			message.messageType = "0800";
			message.setField(70, "120");
			// Tag 73 holds field 62 from the last operation 8 or 9 reply.
			message.setField(62, terminal.getTagValue(73));
			break;
		case 10:
			setHeader(message, "00001");
			message.messageType = "0800";
			message.setField(70, "130");
			message.setField(62, terminal.getTagValue(73));
			break;
		}
		return message;
	}

	@Override
	protected final IsoMessage buildConfirm(IsoMessage resp,
			IsoMessage request) {
		return null;
	}

	@Override
	protected final boolean needsConfirmation() {
		return false;
	}

	@Override
	public final boolean execute(ExecutionContext ctx) {
		// Retries follow the same rule as the cancellation: up to "MAXTENT" attempts, defaulting
		// to 3, and only while status stays 30.
		int attempts = readConfigInt("MAXTENT", 3);
		for (int attempt = 1; attempt <= attempts; attempt++) {
			if (super.execute(ctx)) {
				return true;
			}
			if (terminal.status != 30) {
				break;
			}
		}
		return false;
	}

	public final boolean prepareInit(PaymentTerminal terminal) {
		this.terminal = terminal;
		operation = 1;
		return true;
	}

	@Override
	protected final boolean processResponse(IsoMessage response, IsoMessage request) {
		if (response.messageType.equals("0810")) {
			if (!request.getField(11).equals(response.getField(11))
					|| !request.getField(32).equals(response.getField(32))) {
				return false;
			}
			if (response.getField(39).equals("")) {
				return false;
			}
			// Operation 1 sets fields 41 and 42 to null in its request, so they are compared only
			// for the other operations.
			if (operation != 1) {
				if (!request.getField(41).equals(response.getField(41))
						|| !request.getField(42).equals(response.getField(42))) {
					return false;
				}
			}

			if ((operation == 6) || (operation == 11)) {
				// Field 62 must hold at least 3 characters. Its first 3 become tag 74 for the next
				// request, and the rest goes to tag 75.
				terminal.putTagValue(74, response.getField(62).substring(0, 3));
				terminal.putTagValue(75, response.getField(62).substring(3));
			} else if ((operation == 8) || (operation == 9)) {
				terminal.putTagValue(73, response.getField(62));
			} else if (operation == 3) {
				String data = response.getField(62);
				String smi = response.getField(53);
				// Both the "PWK" and "DWK" parameters receive the same first 32 characters.
				saveParam("PWK", data.substring(0, 32));
				saveParam("DWK", data.substring(0, 32));
				saveParam("PSMI", smi);
				saveParam("DSMI", smi);
				saveParam("MSGCOMP1", data.substring(34, 72));
				// BIN table: 8 characters per entry, prefix padded with '*'
				int count = Integer.parseInt(data.substring(72, 74));
				// Example: with count 2 the table spans 74 to 90. An entry "4111**07" saves
				// "4111;07" as "TBIN0". "MSGCOMP2" then takes 90 to 128 and "MSGPOS" takes 128 to
				// 166.
				String binTable = data.substring(74, 74 + (count * 8));
				for (int p = 0; p < count; p++) {
					String prefix = binTable.substring(p * 8, p * 8 + 6);
					String suffix = binTable.substring(p * 8 + 6, p * 8 + 8);
					while ((prefix.length() > 0) && (prefix.charAt(prefix.length() - 1) == '*')) {
						prefix = prefix.substring(0, prefix.length() - 1);
					}
					saveParam("TBIN" + String.valueOf(p), prefix + ";" + suffix);
				}
				saveParam("MSGCOMP2", data.substring(74 + (count * 8),
						112 + (count * 8)));
				saveParam("MSGPOS", data.substring(112 + (count * 8),
						150 + (count * 8)));
			}
			if ((operation == 1) || (operation == 2) || (operation == 5) || (operation == 7)) {
				Vector<String> situations = new Vector<String>();
				situations.add("^DPAYNET");
				if (operation == 1) {
					// Initialization resets "NSUTERM" to "000002" and stores the host's merchant
					// and terminal identifiers. Those values fill the headers of all later
					// receipts.
					saveParam("NSUTERM", "000002");
					String data = response.getField(62);
					String smi = response.getField(53);
					saveParam("PWK", data.substring(0, 32));
					saveParam("DWK", data.substring(0, 32));
					saveParam("PSMI", smi);
					saveParam("DSMI", smi);
					saveParam("CNPJ", terminal.getTagValue(24));
					saveParam("NOMEEMP", data.substring(46, 71));
					saveParam("CIDADE", data.substring(71, 96));
					saveParam("MSGCOMP1", data.substring(96, 134));
					saveParam("TERM", response.getField(41));
					saveParam("ESTB", response.getField(42));
					saveParam("REDE", response.getField(32));
					// model of the connected pinpad
					if (AppState.reader instanceof VmfJackChannel) {
						saveParam("MODELOPINPAD", "E105");
					} else if (AppState.reader instanceof PinPadController) {
						saveParam("MODELOPINPAD", BaseTransaction.modelCode.equals("057") ? "MOBIPIN" : "MOBIPIN5");
					} else if (AppState.reader instanceof D150Driver) {
						saveParam("MODELOPINPAD", "D150");
					} else if (AppState.reader instanceof BluetoothPinpadConnection) {
						saveParam("MODELOPINPAD", "ICMP");
					}
					// BIN table: entry count, then 8 characters per entry, prefix padded with '*'
					String binTable = data.substring(134, 296);
					int count = Integer.parseInt(binTable.substring(0, 2));
					for (int p = 0; p < count; p++) {
						String prefix = binTable.substring(p * 8 + 2, p * 8 + 8);
						String suffix = binTable.substring(p * 8 + 8, p * 8 + 10);
						while ((prefix.length() > 0) && (prefix.charAt(prefix.length() - 1) == '*')) {
							prefix = prefix.substring(0, prefix.length() - 1);
						}
						saveParam("TBIN" + String.valueOf(p), prefix + ";" + suffix);
					}
					// Example: with count 3 the entries end at 160, so "MSGCOMP2" is 160 to 198
					// and "MSGPOS" is 198 to 236.
					int offset = 134 + (count * 8) + 2;
					saveParam("MSGCOMP2", data.substring(offset, offset + 38));
					saveParam("MSGPOS", data.substring(offset + 38, offset + 76));
					situations.add("INICIALIZAÇÃO DE TERMINAL");
				} else if (operation == 2) {
					situations.add("RELATÓRIO DE MOVIMENTO");
				} else if (operation == 5) {
					situations.add("BAIXA TÉCNICA");
				} else if (operation == 7) {
					situations.add("DESCARTE \u0096 ZERAMENTO DE CHAVES");
				}
				situations.add("");
				situations.add("^D" + getParam("NOMEEMP"));
				String cgc = getParam("CNPJ");
				if (cgc.length() == 14) {
					cgc = "CNPJ: " + cgc.substring(0, 2) + "."
							+ cgc.substring(2, 5) + "." + cgc.substring(5, 8)
							+ "/" + cgc.substring(8, 12) + "-"
							+ cgc.substring(12, 14);
				} else if (cgc.length() == 11) {
					cgc = "CPF: " + cgc.substring(0, 3) + "."
							+ cgc.substring(3, 6) + "." + cgc.substring(6, 9)
							+ "-" + cgc.substring(9, 11);
				} else {
					cgc = "CNPJ/CPF: " + cgc;
				}
				situations.add(cgc);
				situations.add(getParam("CIDADE"));
				situations.add("");

				// The printed date and time come from the local clock, not from the reply.
				Calendar now = Calendar.getInstance();
				String currentDate = String.format(Locale.US, "%02d/%02d/%04d",
						now.get(Calendar.DAY_OF_MONTH),
						now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
				String currentTime = String.format(Locale.US, "%02d:%02d:%02d",
						now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
						now.get(Calendar.SECOND));

				if (operation == 1) {
					situations.add("REDE    : " + getParam("REDE"));
					situations.add("ESTAB   : " + getParam("ESTB"));
					situations.add("TERMINAL: " + getParam("TERM"));
					situations.add("");
					situations.add("^DDATA: " + currentDate + "        " + "HORA: " + currentTime);
					situations.add("");

					// The request's field 63 is padded with spaces to 50 characters before it is
					// cut into fixed ranges. The serial number at 32 to 50 prints before the
					// version at 12 to 32.
					String terminalInfo = pad(request.getField(63), ' ', 50);
					situations.add("CÓDIGO MASTER KEY: " + terminalInfo.substring(0, 2));
					situations.add("CÓDIGO TIPO COMUNICACAO: " + terminalInfo.substring(2, 4));
					situations.add("CÓDIGO TIPO EQUIPAMENTO: " + terminalInfo.substring(4, 7));
					situations.add("NUMERO DE SERIE: " + terminalInfo.substring(32, 50));
					situations.add("VERSAO DO POS: " + terminalInfo.substring(12, 32));
					situations.add("");

					situations.add(getParam("MSGCOMP1"));
					situations.add(getParam("MSGCOMP2"));
				} else if (operation == 2) {
					situations.add("DATA: " + currentDate
							+ " HORA: " + currentTime);
					situations.add("REDE:  " + getParam("REDE"));
					situations.add("ESTAB: " + getParam("ESTB")
							+ "  TERM: " + getParam("TERM"));
					String data = response.getField(62);
					// Field 62 starts with the last finalization as an 8-character date and a
					// 6-character time. It is printed day-first and colon-separated.
					String date = data.substring(0, 8);
					String time = data.substring(8, 14);
					situations.add(
									"DATA DA ULTIMA FINALIZACAO: "
											+ date.substring(6, 8) + "/"
											+ date.substring(4, 6) + "/"
											+ date.substring(0, 4));
					situations.add(
									"HORA DA ULTIMA FINALIZACAO: "
											+ time.substring(0, 2) + ":"
											+ time.substring(2, 4) + ":"
											+ time.substring(4, 6));
					situations.add("");
					String label;
					// The totals count is at 36 to 38. Each entry starts at posi, and after posi
					// advances by 30 the quantity and the amount are read back from its end.
					int posi = 38;
					int count = Integer
							.parseInt(data.substring(36, posi));
					// each total: 14 characters label, 4 quantity, 12 amount
					for (int p = 0; p < count; p++) {
						label = data.substring(posi, posi + 14).trim();
						// Example: the label "DEBITO" has 6 characters, so 10 dashes lead " TOTAL
						// DE DEBITO ", which is then filled with '-' to 38 characters.
						String header = pad(repeat('-', (14 - label.length()) / 2 + 6)
								+ " TOTAL DE " + label + " ", '-', 38);
						situations.add(header);
						posi += 30;
						String amount = data.substring(posi - 12, posi);
						// An all-zero amount prints a fixed line and skips the quantity field.
						if (Integer.parseInt(amount.trim()) == 0) {
							situations.add("QTDE: 0 VALOR: 0,00");
						} else {
							String formattedAmount = String.valueOf(Integer.parseInt(amount.substring(
									0, 10)))
									+ ","
									+ amount.substring(10, 12);
							situations.add("QTDE: "
									+ Integer.parseInt(data.substring(posi - 16,
											posi - 12)) + " VALOR: " + formattedAmount);
						}
						situations.add("");
					}
					situations.add(getParam("MSGCOMP1"));
					situations.add(getParam("MSGCOMP2"));
				} else if (operation == 5) {
					situations.add("REDE:     " + getParam("REDE"));
					situations.add("ESTAB:    " + getParam("ESTB"));
					situations.add("TERMINAL: " + getParam("TERM"));
					situations.add("");
					situations.add(currentDate + " - " + currentTime
							+ " OS: " + request.getField(62));
					situations.add("");
					situations.add("TÉCNICO");
					situations.add("");
					situations.add("");
					situations.add("    --------------------------------");
					situations.add("         TÉCNICO RESPONSÁVEL");
					situations.add("");
					situations.add("");
					situations.add("CONVENIADO:");
					situations.add("");
					situations.add("");
					situations.add("    --------------------------------");
					situations.add("         CONVENIADO RESPONSÁVEL");
				} else if (operation == 7) {
					situations.add("REDE:     " + getParam("REDE"));
					situations.add("ESTAB:    " + getParam("ESTB"));
					situations.add("TERMINAL: " + getParam("TERM"));
					situations.add("");
					situations.add(currentDate + " - " + currentTime);
					situations.add("");
					situations.add("ATENÇÃO");
					situations.add("AS CHAVES CRIPTOGRAFICAS DO SEU");
					situations.add("EQUIPAMENTO FORAM APAGADAS.");
					situations.add("");
					situations.add("NUMERO DE SERIE: ");
					situations.add("");
					situations.add("GUARDE ESSE COMPROVANTE");
					situations.add("CASO DESEJE UTILIZAR O EQUIPAMENTO");
					situations.add("NOVAMENTE, PROCURE A SUA AGÊNCIA COM");
					situations.add("ESTE COMPROVANTE EM MÃOS.");
				}
				situations.add("^V");
				// Every receipt built here ends with the "^V" line.
				terminal.receipt = new PrintReceipt(situations, false);
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final String getTypeName() {
		// Operations 8, 9 and 10 share the default label, as in getLabel.
		switch (operation) {
		case 1:
			return "Inicialização";
		case 2:
			return "Rel Movimento";
		case 3:
			return "Finalização";
		case 4:
			return "Consulta Rede";
		case 5:
			return "Baixa Técnica";
		case 6:
			return "Baixa Tabs EMV";
		case 7:
			return "Descarte Chaves";
		case 11:
			return "Baixa Tabs EMV";
		default:
			return "Administrativa";
		}
	}

	public final boolean prepareReport(PaymentTerminal terminal) {
		this.terminal = terminal;
		operation = 2;
		return true;
	}

	@Override
	public final String getLabel() {
		switch (operation) {
		case 1:
			return "Inicialização";
		case 2:
			return "Relatório de Movimento";
		case 3:
			return "Finalização";
		case 4:
			return "Consulta Situação de Rede";
		case 5:
			return "Baixa Técnica";
		case 6:
			return "Baixa de Tabelas EMV";
		case 7:
			return "Descarte de Chaves";
		case 11:
			return "Baixa de Tabelas EMV";
		default:
			return "Transação Administrativa";
		}
	}

	public final boolean prepareFinalization(PaymentTerminal terminal) {
		this.terminal = terminal;
		operation = 3;
		return true;
	}

	@Override
	public final void concluir() {
	}

	@Override
	protected final String getAhstKey() {
		// The "AHST" values come from stored parameters, while getAprtKey uses lookupKey.
		if ((operation == 6) || (operation == 8) || (operation == 9) || (operation == 10))
			return getParam("AHST2");
		else if (operation == 11)
			return getParam("AHST");
		else
			return super.getAhstKey();
	}

	public final boolean prepareNetworkQuery(PaymentTerminal terminal) {
		this.terminal = terminal;
		operation = 4;
		return true;
	}

	public final boolean prepareEmvLoad(PaymentTerminal terminal) {
		this.terminal = terminal;
		operation = 6;
		return true;
	}

	public final boolean prepareEmvDownload(PaymentTerminal terminal) {
		this.terminal = terminal;
		operation = 11;
		return true;
	}

	public final boolean prepareTerminalConfig(PaymentTerminal terminal) {
		this.terminal = terminal;
		operation = 8;
		return true;
	}

	public final boolean prepareTerminalCheck(PaymentTerminal terminal) {
		this.terminal = terminal;
		operation = 9;
		return true;
	}

	public final boolean prepareTerminalUpdate(PaymentTerminal terminal) {
		this.terminal = terminal;
		operation = 10;
		return true;
	}

}
