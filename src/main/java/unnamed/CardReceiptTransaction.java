/*
 * Builds, checks and prints a card transaction in one of four modes, chosen by the init method
 * that also stores the terminal. An init method must run before execute, since buildRequest and
 * processResponse read terminal and mode. execute repeats super.execute while the terminal status
 * stays at 30. buildRequest fills the "0200" request from terminal tag values, and processResponse
 * matches the reply against that request and, on a match, puts a PrintReceipt on the terminal.
 * buildConfirm builds the "0202" message from both.
 */
package unnamed;

import java.util.Locale;
import java.util.Vector;

public final class CardReceiptTransaction extends BaseTransaction {
	/**
	 * Set to 1 to 4 by initBalance, initPayment, initPrivateLabel and initFuel; 0, the unset
	 * value, falls to the default label and leaves the processing code null.
	 */
	private int mode;
			
	@Override
	protected final boolean needsConfirmation() {
		return true;
	}

	@Override
	public final void concluir() {
	}

	@Override
	public final String getTypeName() {
		// Returns the same text as getLabel for every mode.
		switch (mode) {
			case 1:
				return "Convênio Saldo";
			case 2:
				return "Convênio Pagto";
			case 3:
				return "Private Label";
			case 4:
				return "Combustível";
			default:
				return "Banricard";
		}
	}

	@Override
	public final String getLabel() {
		switch (mode) {
			case 1:
				return "Convênio Saldo";
			case 2:
				return "Convênio Pagto";
			case 3:
				return "Private Label";
			case 4:
				return "Combustível";
			default:
				return "Banricard";
		}
	}

	@Override
	public final boolean execute(ExecutionContext ctx) {
		// MAXTENT caps the attempts: with 3 attempts and status 30 after each failure,
		// super.execute runs three times before false is returned; at 0 or below no attempt is
		// made.
		int max = readConfigInt("MAXTENT", 3);

		for (int i = 1; i <= max; i++) {
			if (super.execute(ctx))
				return true;

			// only retry while the terminal reports status 30
			if (terminal.status != 30)
				break;
		}

		return false;
	}

	public final boolean initBalance(PaymentTerminal t) {
		this.terminal = t;
		this.mode = 1;
		return true;
	}

	public final boolean initPayment(PaymentTerminal t) {
		this.terminal = t;
		this.mode = 2;
		return true;
	}

	public final boolean initPrivateLabel(PaymentTerminal t) {
		this.terminal = t;
		this.mode = 3;
		// Of the four init methods, only this one writes a tag value.
		terminal.putTagValue(78, "1");
		return true;
	}
	
	public final boolean initFuel(PaymentTerminal t) {
		this.terminal = t;
		this.mode = 4;
		return true;
	}

	@Override
    protected final IsoMessage buildRequest() {
    	IsoMessage request = newMessage();
    	
    	// The same fixed value is used by buildConfirm.
    	String stan = "00001";
    	setHeader(request,stan);
    	request.messageType = "0200";
    	
    	String processingCode = null;
    	// Read here but only passed on to formatTail when field 62 is built.
    	String tipo_saldo = terminal.getTagValue(71);
    	
    	// With mode 0 no branch matches and field 3 is set to null.
    	if(mode == 2) { // pagamento convenio
    		processingCode="912000";
    	}
    	else
    	if(mode == 1) { // consulta saldo convenio
    		processingCode="922000";
    	}
    	else
    	if(mode == 4) { // combustivel
    		processingCode="932000";
    	}
    	else
    	if(mode == 3) { // private label
    		processingCode="903000";
    		// Only private label sends field 67; processResponse prints the reply's field 67 as
    		// the instalment count in that mode.
    		request.setField(67, terminal.getTagValue(13));
    	}
    	
    	request.setField( 3, processingCode);
        // processResponse later splits the 12-character amount into 10 integer digits and 2
        // decimals.
        request.setField( 4, pad(terminal.getTagValue(5),12));
    	request.setField(22, terminal.getTagValue(1));
		
        String additionalData = terminal.getTagValue(70);
        
        request.setField(49, terminal.getTagValue(9));
        String validacao= terminal.getTagValue(4);
        
    	String pwd = terminal.getTagValue(8);
    	// A non-empty tag 8 goes in field 52 with PSMI in 53; without it, only a
    	// BluetoothPinpadConnection reader gets DSMI in 53.
    	if(pwd.length()>0) {
    		request.setField(52,pwd);
    		request.setField(53,getParam("PSMI"));
    	}
        else
        if(AppState.reader instanceof BluetoothPinpadConnection) {
        	request.setField(53,getParam("DSMI"));
        }
        
        String w = "";
    	if(mode == 4) {
	    	String nrOdometro = terminal.getTagValue(20);
	    	String combustível = terminal.getTagValue(18); // fuel type
	    	String nrMatricula= terminal.getTagValue(19); // registration number
	    	String liters = terminal.getTagValue(22);
	    	String placa =  terminal.getTagValue(21); // 8 chars (filled with spaces)
	    	// The fuel prefix is 7+2+11+12+8 = 40 chars, at offsets 0, 7, 9, 20 and 32.
	    	// processResponse reads request field 62 at exactly these offsets, so the widths must
	    	// change together. getField(62) here is read before field 62 is set below.
	    	w = pad(nrOdometro,7)+pad(combustível,2)+pad(nrMatricula,' ',11)+pad(liters,12)+pad(placa, ' ',8)+request.getField(62);
    	}
    	String nrCartao = terminal.getTagValue(55);
    	String nrVenda = terminal.getTagValue(56);
    	
        // Field 62 holds the fuel prefix (mode 4 only), then tags 55 and 56, each space-padded to
        // 20, then formatTail's text, so tag 55 starts at offset 40 in mode 4 and at 0 otherwise.
        String field62 = w + pad(nrCartao, ' ', 20) + pad(nrVenda, ' ', 20)+
        formatTail(additionalData, tipo_saldo, validacao);
        request.setField(62,field62);
    	
        
        // Field 122 is filled from tag 2 unless the reader is an AbstractResponseHandler.
        if(!(AppState.reader instanceof AbstractResponseHandler))
        	request.setField(122,terminal.getTagValue(2));
                
		return request;
    }
    
	@Override
	protected final boolean processResponse(IsoMessage response, IsoMessage request) {
		boolean success = false;

		// The reply type must be the request type plus 10, so "0200" expects 210; parsing to int
		// drops the leading zero from both sides before the comparison.
		int responseMsgId = Integer.parseInt(response.messageType);
		int requestMsgId = Integer.parseInt(request.messageType) + 10;

		if ( 
			responseMsgId == requestMsgId &&
			request.getField(3).equals(response.getField(3)) &&
			request.getField(4).equals(response.getField(4)) &&
			request.getField(11).equals(response.getField(11)) && 
			request.getField(32).equals(response.getField(32)) && 
			request.getField(41).equals(response.getField(41)) && 
			request.getField(42).equals(response.getField(42)) 
			) {
			// An empty field 127 is treated like a field mismatch: status 30 makes execute try
			// again while attempts remain.
			if(response.getField(127).equals(""))  {
				terminal.status = 30;
				terminal.putTagValue(10, Integer.toString(terminal.status));
				terminal.putTagValue(11, "Erro no formato da resposta");
				success=false;
			}
			else  {
				// Field 127 is read as yyyyMMdd in characters 0 to 8 and the NSU in 8 to 16.
				terminal.putTagValue(17, response.getField(127));
				Vector<String> v = new Vector<>();
				
				// Reply field 62 is read by offset: 9 to 21 is the balance, 21 to 50 the type text
				// kept in tag 77, and private label also reads 50 to 74.
				String saldo = response.getField(62).substring(9,21);
				String tipo= response.getField(62).substring(21,50);
				terminal.putTagValue(77, tipo);
				
				// Modes 2 to 4 produce two copies, each ended by "^V", which getSection(1) and
				// getSection(2) select; mode 1 breaks after one pass with no "^V".
				for (int j=1;j<=2;j++) {
					
			        v.add("^DVERO - CONVENIO");
			        
			        // Non-balance copies carry "^R" lines, which getSection skips but toString
			        // keeps.
			        if (mode!=1) {
			                if (j==1) {
			                	v.add(tipo.trim() + " - via loja");
			                }
			                else {
			                	v.add(tipo.trim() + " -  via cliente");
			                }
			                //imprime linha em branco
			                v.add("");
			                v.add("^R------------- REIMPRESSAO ------------");
			                v.add("^R");
			        }
			        else {
			                v.add(tipo.trim());
			                v.add("");
			        }
	
			        v.add("^D"+getParam("NOMEEMP"));
			        String cpfCnpj = getParam("CNPJ");
			        // For example, "11222333000144" becomes "CNPJ: 11.222.333/0001-44" and
			        // "12345678901" becomes "CPF: 123.456.789-01"; other lengths are printed
			        // unformatted after a combined prefix.
			        if (cpfCnpj.length() == 14) {
			                cpfCnpj = "CNPJ: " + cpfCnpj.substring(0,2) + "." + cpfCnpj.substring(2,5) + "." + 
			                	cpfCnpj.substring(5,8) + "/" + cpfCnpj.substring(8,12) + "-" + cpfCnpj.substring(12,14);
			        }
			        else if (cpfCnpj.length() == 11) {
			                cpfCnpj = "CPF: " + cpfCnpj.substring(0,3) + "." + cpfCnpj.substring(3,6) + "." + cpfCnpj.substring(6,9) + "-" + cpfCnpj.substring(9,11);
			        }
			        else {
			        	cpfCnpj="CNPJ/CPF: "+ cpfCnpj;
			        }
	
			        v.add(cpfCnpj);
			        
			        v.add(getParam("CIDADE"));
			        
			        v.add(getParam("REDE") + " " + getParam("ESTB") + " " + getParam("TERM"));
	
			        //imprime linha em branco
			        v.add("");
	
			        
			        String year=response.getField(127).substring(0,4);
			        String month=response.getField(127).substring(4,6);
			        String day=response.getField(127).substring(6,8);
					// The date is rebuilt as dd/MM/yyyy, and the time comes from the first six
					// characters of reply field 12 as hh:mm:ss.
					String dt = String.format(Locale.US,"%s/%s/%s",day,month,year);
					
			        String hour=response.getField(12).substring(0,2);
			        String minute=response.getField(12).substring(2,4);
			        String second=response.getField(12).substring(4,6);
					String tm = String.format(Locale.US,"%s:%s:%s",hour,minute,second);
					
			        v.add("^D"+dt+" - "+tm+"    NSU: "+response.getField(127).substring(8,16));
			 
			        String valor_str= response.getField(4);
			        // "000000012345" gives parseInt("0000000123") = 123, so "123,45"; leading
			        // zeros are dropped, and a zero amount prints "0,00".
			        String valor =   String.valueOf(Integer.parseInt(valor_str.substring(0,10))) + "," + valor_str.substring(10,12) ;
			        
			        // Only the last four characters of tag 3 are printed.
			        String tracks = terminal.getTagValue(3);
			        
			        if (mode==1)  {
			        	v.add("^DCONSULTA SALDO   -     CARTAO: "+ 
			        				tracks.substring(tracks.length()-4, tracks.length() )+ " ");
			        	//saldo também é exibido
			        }
			        else {
			        	v.add("^DCARTAO: " + tracks.substring(tracks.length()-4,tracks.length()) + "   VALOR: "+ valor);
			        }
			        
			        // && binds before ||, so the balance appears on every balance receipt and on
			        // the second copy of modes 2 and 4, never in private label.
			        if (j==2 && mode !=3 || mode==1) {
			        	String disp_str= saldo;
				        String disp =  String.valueOf(Integer.parseInt(disp_str.substring(0,10))) + "," + disp_str.substring(10,12) ;
			            v.add("SALDO DISPONIVEL: "+disp);
			        }
			        
			        //imprime linha em branco
			        v.add("");
			        
			        if (mode==4) {
			            String odometro = request.getField(62).substring(0,7);
			            String combustivel = request.getField(62).substring(7,9);
			            String matricula = request.getField(62).substring(9,20);
			            String litros = request.getField(62).substring(20,32);
			            String placa = request.getField(62).substring(32,40);
			            
			            String[] tiposServicosCombustivel={"01-Gasolina",	"02-Álcool",	"03-Diesel",	"04-GNV",	"05-Combustível Aviação",	"06-Óleo",	"07-Lavagem",	"08-Borracharia",	"09-Óleo Marítimo",	"10-Graxa",	"11-Outros",	"12-Gás GLP",	"13-Filtro de Ar",	"14-Filtro de Óleo",	"15-Óleo Lubrificante",	"16-Filtro de Combustível",	"17-Gasolina Aditivada",	"18-Serviço de Oficina"
	                    };            
			            
			            v.add("PLACA: "+placa + " HODOMETRO: "+ odometro);
			            
			            // Liters use the same 10+2 split: "000000004050" prints "40,50".
			            String litros_s = String.valueOf(Integer.parseInt(litros.substring(0,10)) ) + "," + litros.substring(10,12);
			            v.add("QTDE.: "+litros_s);
			            // The two-digit code is one-based: "03" parses to 3 and selects index 2,
			            // the third entry.
			            v.add("SERVICO: "+ tiposServicosCombustivel[Integer.parseInt(combustivel)-1]); /** Combustível */
			            v.add("MATRICULA: "+matricula);		
			        }
			        
			        // private label
			        if (mode==3) {
			        	String dtVenc1=response.getField(62).substring(50,58);
			            String valorParcela=response.getField(62).substring(58,66);
			            String juros=response.getField(62).substring(66,74);
			            
			            
				        String valorParc_s= valorParcela ;
				        // Instalment and interest are 8 characters split 6+2: "00015099" prints
				        // "150,99".
				        String valorParc=  String.valueOf(Integer.parseInt(valorParc_s.substring(0,6))) + "," + valorParc_s.substring(6,8) ;
			            
			        	v.add("VALOR PARCELA: "+valorParc);    
				        
				        String valorJuros_s= juros ;
				        String valorJuros=  String.valueOf(Integer.parseInt(valorJuros_s.substring(0,6))) + "," + valorJuros_s.substring(6,8) ;
			            v.add("VALOR COM JUROS : "+valorJuros);
			            
			            // The first due date is reordered from yyyyMMdd to dd/MM/yyyy.
			            v.add("DATA VENC PRIMEIRA PARC: "+dtVenc1.substring(6,8)+"/"+dtVenc1.substring(4,6)+"/"+dtVenc1.substring(0,4));            
			            v.add("NUMERO DE PARCELAS: "+response.getField(67));
			        }
				        
			        // The closing messages go only on the second copy or on the single balance
			        // receipt.
			        if (j==2 || mode==1) {
			        		v.add("");
	
			                v.add(getParam("MSGCOMP1"));
			
			                v.add(getParam("MSGCOMP2"));
			        }
			        
			        if (mode==1) {
			        	break;
			        } 
			        else v.add("^V");
				} // for
                
				// The reprint flag is true for every mode except balance.
				terminal.receipt = new PrintReceipt(v, mode!=1);
                
				success = true;
			}
		} else {
			// Status 30 and the error text in tags 10 and 11 lead execute to try again while
			// attempts remain.
			terminal.status = 30;
			terminal.putTagValue(10, Integer.toString(terminal.status));
			terminal.putTagValue(11, "Erro no formato da resposta");
			success = false;
		}
    	       
        return success;
    }
    
	@Override
	protected final IsoMessage buildConfirm(IsoMessage response, IsoMessage request) {
		// Fields 3, 4, 7, 12, 13, 39 and 127 are copied from the reply and 49 and 63 from the
		// request; field 125 is set to null.
		IsoMessage reverse = newMessage();

		String stan="00001";
		setHeader(reverse,stan);
		
		reverse.messageType = "0202";
		reverse.setField( 3, response.getField(3));
		reverse.setField(4, response.getField(4));
		reverse.setField(7, response.getField(7));
		reverse.setField(12, response.getField(12));
		reverse.setField(13, response.getField(13));
		reverse.setField(49, request.getField(49));
    	if(AppState.reader instanceof BluetoothPinpadConnection) {
	    	reverse.setField(53,getParam("DSMI"));
    	}
		reverse.setField(63,request.getField(63));
		reverse.setField(125,null);
		reverse.setField(127,response.getField(127));
		
		reverse.setField(39, response.getField(39));
		
		return reverse;
	}


}
