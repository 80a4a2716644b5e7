/*
 * Acquirer host stand-in used by runs and tests (not part of the app): the host's state (settings,
 * merchants, terminals, BIN table, cards, EMV tables, counters and ledger) kept in a plain line
 * file. Each line is KIND|column|column|...; lines starting with '#' are comments. The file is read
 * at start and rewritten (with the same column comments) whenever the state changes.
 */
package acquirer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HostData {
	static final class Merchant {
		String doc, network, estb, name, city, mcc;
	}

	static final class Terminal {
		String term, estb, device, pwk, smi, e105Key, batchOpened, lastClose, status;
		int gen, e105Stage, batch;
	}

	static final class Bin {
		String prefix, product, brand, families;
	}

	static final class Card {
		String pan, expiry, holder, cvv, balance, status;
	}

	static final class Aid {
		String aid, type, label, version, tacDefault, tacDenial, tacOnline, floor, tdol, ddol;
	}

	static final class Capk {
		String rid, index, exponent, modulus;
	}

	static final class Txn {
		String key = "", term = "", estb = "", stan = "", date = "", kind = "", proc = "", amount = "", state = "",
				auth = "", pan = "", brand = "", ref = "";
		int gen, batch;
	}

	/** A ledger entry from its columns, in file order. */
	static Txn txn(String... c) {
		Txn t = new Txn();
		t.key = c[0]; t.term = c[1]; t.estb = c[2]; t.gen = Integer.parseInt(c[3]); t.stan = c[4]; t.date = c[5];
		t.kind = c[6]; t.proc = c[7]; t.amount = c[8]; t.state = c[9]; t.auth = c[10];
		t.batch = Integer.parseInt(c[11]); t.pan = c[12]; t.brand = c[13]; t.ref = c[14];
		return t;
	}

	private static final String[][] SECTIONS = {
			{ "COUNTER", "COUNTER|name|last value (NSU = last host NSU, TERM = last terminal number)" },
			{ "PARAM", "PARAM|name|value (messages are cut/padded to 38; amounts in cents; rates in hundredths of %)" },
			{ "MERCHANT", "MERCHANT|CPF or CNPJ|network code it is registered under (field 32)|ESTB (15)|name (25)|city (25)|MCC" },
			{ "TERMINAL", "TERMINAL|TERM (8)|ESTB|device id|init count|PWK (- = keys discarded)|SMI|E105 key stage 0-3|last E105 key|batch no|batch opened|last finalisation|status (A active, B closed)" },
			{ "BIN", "BIN|prefix (1-6 digits)|product code sent in the BIN table|brand|families (C Vero credit, D Vero debit, B Banricompras, V convenio, P private label)" },
			{ "CARD", "CARD|PAN|expiry YYMM|holder|CVV|balance or limit in cents (- = none)|status (A active, B blocked, L lost, R stolen)" },
			{ "EMVTERM", "EMVTERM|country (n4)|currency (n4)|terminal capabilities|additional capabilities|terminal type" },
			{ "AID", "AID|AID|application type (01 credit, 02 debit)|label|app version|TAC default|TAC denial|TAC online|floor limit (cents)|default TDOL|default DDOL" },
			{ "CAPK", "CAPK|RID|key index|exponent|modulus" },
			{ "TXN", "TXN|key (yyyyMMdd + NSU)|TERM|ESTB|init count|STAN|request date|kind|processing code|amount|state (A authorised, C confirmed, K captured, X cancelled, U undone, D declined)|auth code|batch|masked PAN|brand|related key or data" } };

	final Map<String, String> counters = new LinkedHashMap<>();
	final Map<String, String> params = new LinkedHashMap<>();
	final List<Merchant> merchants = new ArrayList<>();
	final List<Terminal> terminals = new ArrayList<>();
	final List<Bin> bins = new ArrayList<>();
	final List<Card> cards = new ArrayList<>();
	final List<Aid> aids = new ArrayList<>();
	final List<Capk> capks = new ArrayList<>();
	final List<Txn> txns = new ArrayList<>();
	String[] emvTerm = { "0076", "0986", "E0F8C8", "6000F0A001", "22" };
	boolean dirty;

	static HostData load(File file) throws IOException {
		HostData d = new HostData();
		int lineNo = 0;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			lineNo++;
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] c = line.split("\\|", -1);
			try {
				d.add(c);
			} catch (RuntimeException e) {
				throw new IOException(file + ":" + lineNo + ": bad line: " + line, e);
			}
		}
		return d;
	}

	private void add(String[] c) {
		switch (c[0]) {
		case "COUNTER":
			counters.put(c[1], c[2]);
			break;
		case "PARAM":
			params.put(c[1], c[2]);
			break;
		case "MERCHANT": {
			Merchant m = new Merchant();
			m.doc = c[1]; m.network = c[2]; m.estb = c[3]; m.name = c[4]; m.city = c[5]; m.mcc = c[6];
			merchants.add(m);
			break;
		}
		case "TERMINAL": {
			Terminal t = new Terminal();
			t.term = c[1]; t.estb = c[2]; t.device = c[3]; t.gen = Integer.parseInt(c[4]); t.pwk = c[5]; t.smi = c[6];
			t.e105Stage = Integer.parseInt(c[7]); t.e105Key = c[8]; t.batch = Integer.parseInt(c[9]);
			t.batchOpened = c[10]; t.lastClose = c[11]; t.status = c[12];
			terminals.add(t);
			break;
		}
		case "BIN": {
			Bin b = new Bin();
			b.prefix = c[1]; b.product = c[2]; b.brand = c[3]; b.families = c[4];
			bins.add(b);
			break;
		}
		case "CARD": {
			Card k = new Card();
			k.pan = c[1]; k.expiry = c[2]; k.holder = c[3]; k.cvv = c[4]; k.balance = c[5]; k.status = c[6];
			cards.add(k);
			break;
		}
		case "EMVTERM":
			emvTerm = new String[] { c[1], c[2], c[3], c[4], c[5] };
			break;
		case "AID": {
			Aid a = new Aid();
			a.aid = c[1]; a.type = c[2]; a.label = c[3]; a.version = c[4]; a.tacDefault = c[5]; a.tacDenial = c[6];
			a.tacOnline = c[7]; a.floor = c[8]; a.tdol = c[9]; a.ddol = c[10];
			aids.add(a);
			break;
		}
		case "CAPK": {
			Capk k = new Capk();
			k.rid = c[1]; k.index = c[2]; k.exponent = c[3]; k.modulus = c[4];
			capks.add(k);
			break;
		}
		case "TXN":
			txns.add(txn(java.util.Arrays.copyOfRange(c, 1, 16)));
			break;
		default:
			throw new IllegalArgumentException("unknown kind " + c[0]);
		}
	}

	private List<String> lines(String kind) {
		List<String> out = new ArrayList<>();
		switch (kind) {
		case "COUNTER":
			counters.forEach((k, v) -> out.add(join(kind, k, v)));
			break;
		case "PARAM":
			params.forEach((k, v) -> out.add(join(kind, k, v)));
			break;
		case "MERCHANT":
			for (Merchant m : merchants)
				out.add(join(kind, m.doc, m.network, m.estb, m.name, m.city, m.mcc));
			break;
		case "TERMINAL":
			for (Terminal t : terminals)
				out.add(join(kind, t.term, t.estb, t.device, "" + t.gen, t.pwk, t.smi, "" + t.e105Stage, t.e105Key,
						"" + t.batch, t.batchOpened, t.lastClose, t.status));
			break;
		case "BIN":
			for (Bin b : bins)
				out.add(join(kind, b.prefix, b.product, b.brand, b.families));
			break;
		case "CARD":
			for (Card k : cards)
				out.add(join(kind, k.pan, k.expiry, k.holder, k.cvv, k.balance, k.status));
			break;
		case "EMVTERM":
			out.add(join(kind, emvTerm));
			break;
		case "AID":
			for (Aid a : aids)
				out.add(join(kind, a.aid, a.type, a.label, a.version, a.tacDefault, a.tacDenial, a.tacOnline, a.floor,
						a.tdol, a.ddol));
			break;
		case "CAPK":
			for (Capk k : capks)
				out.add(join(kind, k.rid, k.index, k.exponent, k.modulus));
			break;
		case "TXN":
			for (Txn t : txns)
				out.add(join(kind, t.key, t.term, t.estb, "" + t.gen, t.stan, t.date, t.kind, t.proc, t.amount, t.state,
						t.auth, "" + t.batch, t.pan, t.brand, t.ref));
			break;
		}
		return out;
	}

	private static String join(String kind, String... cols) {
		return kind + "|" + String.join("|", cols);
	}

	/** Rewrites the whole file (through a temporary file in the same folder). */
	void save(File file) throws IOException {
		StringBuilder s = new StringBuilder();
		s.append("# Data file of the acquirer host stand-in (acquirer.AcquirerServer), used by runs and tests.\n");
		s.append("# Read at start, rewritten whenever the host's state changes. One record per line:\n");
		s.append("# KIND|column|column|...   ('#' starts a comment line; columns never contain '|').\n");
		for (String[] section : SECTIONS) {
			s.append("\n# ").append(section[1]).append('\n');
			for (String line : lines(section[0]))
				s.append(line).append('\n');
		}
		File tmp = new File(file.getAbsoluteFile().getParentFile(), file.getName() + ".tmp");
		Files.write(tmp.toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
		Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		dirty = false;
	}

	String param(String name, String def) {
		String v = params.get(name);
		return v == null ? def : v;
	}

	long num(String name, long def) {
		String v = params.get(name);
		return v == null ? def : Long.parseLong(v.trim());
	}

	/** Next value of a counter, zero-padded to the given width. */
	String next(String name, int width) {
		long v = Long.parseLong(counters.getOrDefault(name, "0")) + 1;
		String s = String.format("%0" + width + "d", v);
		counters.put(name, s);
		dirty = true;
		return s;
	}
}
