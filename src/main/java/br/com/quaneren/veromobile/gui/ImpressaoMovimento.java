/*
 * Shows the movement summary held in section 1 of the current transaction receipt and lets the
 * user share it or finalize it. onCreate splits that section into lines, copies terminal, merchant
 * and date fields from fixed line positions, then inflates one row per modality total into the
 * llMovimento container and sums the amounts. compartilhar renders that same container into a PNG
 * and offers it through a send chooser. After the user confirms, finalizar fills the shared
 * AppState with a finalization transaction and hands over to the Processando screen.
 */
package br.com.quaneren.veromobile.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.MenuActivity;
import unnamed.ReversalTransaction;
import unnamed.BaseTransaction;

public class ImpressaoMovimento extends MenuActivity {

	public void compartilhar(View view) {
		
		// Returns at once when isRapidClick reports a repeated tap, so one press starts at most
		// one export and chooser.
		if (isRapidClick())
			return;
		
		LinearLayout llMovimento = (LinearLayout) findViewById(R.id.llMovimento);
		// A solid background is set before capture so the image gets opaque pixels instead of the
		// bitmap's initial transparent ones.
		llMovimento.setBackgroundColor(getResources().getColor(
				R.color.veromobile_cinza));
		llMovimento.setDrawingCacheEnabled(true);
		llMovimento.buildDrawingCache(true);
		// The bitmap takes the container's current laid-out size, so the view must already be
		// measured; a zero width or height makes createBitmap throw.
		Bitmap bm = Bitmap.createBitmap(llMovimento.getWidth(),
				llMovimento.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas bigcanvas = new Canvas(bm);
		llMovimento.draw(bigcanvas);
		bigcanvas.save();
		llMovimento.setDrawingCacheEnabled(false);
		OutputStream output = null;
		boolean gravado = false;

		// The export always goes to the same path under the external storage root, so each share
		// overwrites the previous image.
		File file = new File(Environment.getExternalStorageDirectory().toString() 
				+ "/" + getString(R.string.nome_aplicativo) + "/VeroMobile.png");
		
		try {
			// mkdirs returns false when the folder already exists, so isDirectory is checked as
			// well. An existing file is reused, otherwise it is created.
			if (file.getParentFile().mkdirs() || file.getParentFile().isDirectory()) {
				if (file.exists() || file.createNewFile()) {
					output = new FileOutputStream(file);
					try {
						// gravado becomes true only if the PNG encode succeeds, and the quality
						// argument has no effect for lossless PNG. The finally block closes the
						// stream even if compress throws.
						gravado = bm.compress(Bitmap.CompressFormat.PNG, 100, output);
					} finally {
						output.close();
					}
				}
			}
			
		} catch (Exception e) {
		}
		// Any failure above leaves gravado false, including an exception caught by the empty
		// catch, and the method then returns without sharing.
		if (!gravado)
			return;
		
		
		// The authority string must match the one declared for the app's FileProvider, or
		// getUriForFile throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(getBaseContext(), "br.com.quaneren.veromobile.fileprovider", file);
			
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/png");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Movimento Vero Mobile");
		shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		// Lets the receiving app chosen in the chooser read the content URI.
		shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(shareIntent, "Enviar"));

	}

	public void finalizar(View view) {

		if (isRapidClick())
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(ImpressaoMovimento.this);

		builder.setTitle("Finalizar Movimento").setMessage(
				"A finalização reinicia os contadores de transações do resumo de movimento. Você deseja continuar?");

		DialogInterface.OnClickListener dialogSim = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ImpressaoMovimento.this,
						Processando.class);
				intent.putExtra("MODO", "FIN");
				// The shared AppState fields are filled before Processando starts. A new
				// ReversalTransaction becomes the terminal, a fresh transaction is prepared for
				// finalization, and status is reset to 0.
				AppState.terminal = new ReversalTransaction();
				AppState.transaction = BaseTransaction.create();
				((ReversalTransaction) AppState.terminal)
						.prepareFinalization(AppState.transaction);
				AppState.status = 0;

				startActivity(intent);
				// finish closes this screen, so back navigation from Processando skips it.
				finish();
			}
		};

		builder.setPositiveButton("Sim", dialogSim);
		// A null listener makes Não just close the dialog.
		builder.setNegativeButton("Não", null);

		builder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_impressao_movimento);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Typeface typefaceMedium = Typeface.createFromAsset(getAssets(),
				"conre19.TTF");
		TextView lblTitulo = (TextView) findViewById(R.id.lblTituloTela);
		lblTitulo.setTypeface(typefaceMedium);
		lblTitulo.setText("Movimento");

		DecimalFormat formatador = new DecimalFormat(
				"###,###,##0.00",
				new DecimalFormatSymbols(new Locale("pt", "BR")));

		// Requires AppState.transaction and its receipt to be set by an earlier step. The fixed
		// reads below need section 1 to have at least 12 lines, and the lines from index 13 on
		// hold the modality totals.
		String lxMovimento = AppState.transaction.receipt.getSection(1);
		String lines[] = lxMovimento.split("\n");

		TextView lblModelo = (TextView) findViewById(R.id.lblModeloPOS);
		lblModelo.setText(lines[3]);

		TextView lblSN = (TextView) findViewById(R.id.lblNumeroSerie);
		lblSN.setText(lines[4]);

		TextView lblFirmware = (TextView) findViewById(R.id.lblVersaoFirmware);
		lblFirmware.setText(lines[5]);

		TextView lblRede = (TextView) findViewById(R.id.lblVersaoRede);
		lblRede.setText(lines[8].replace("REDE: ", "Rede:"));

		// lines[9] is split on single spaces; token 1 is shown as the merchant and token 4 as the
		// terminal, so a double space would shift the tokens.
		String estabelecimento[] = lines[9].split(" ");
		TextView lblEstabelecimento = (TextView) findViewById(R.id.lblNumeroEstabelecimento);
		lblEstabelecimento.setText("Estabelecimento: " + estabelecimento[1]);

		TextView lblTerminal = (TextView) findViewById(R.id.lblNumeroTerminal);
		lblTerminal.setText("Terminal: " + estabelecimento[4]);

		// lines[7] uses the same token scheme: token 1 is the date and token 3 the time.
		String data[] = lines[7].split(" ");
		TextView lblData = (TextView) findViewById(R.id.lblData);
		lblData.setText("Data: " + data[1]);

		TextView lblHora = (TextView) findViewById(R.id.lblHora);
		lblHora.setText("Hora: " + data[3]);

		TextView lblDataFinalizacao = (TextView) findViewById(R.id.lblDataFinalizacao);
		lblDataFinalizacao.setText("Última finalização: "
				+ lines[10].substring(lines[10].lastIndexOf(" ")) + " - "
				+ lines[11].substring(lines[11].lastIndexOf(" ")));

		String tipoPagamento;

		// This is the same llMovimento container that compartilhar captures, so the rows added
		// here appear in the shared image.
		LinearLayout lyMovPorModalidade = (LinearLayout) findViewById(R.id.llMovimento);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Holds the digits-only amounts in cents and is divided by 100 only when displayed.
		double total = 0;

		// each modality block is a "TOTAL DE" header followed by a line with count and amount
		for (int i = 13; i < lines.length; i += 3) {

			// Headers are read every third line from 13, so each block takes three lines. A
			// checked line without the marker is skipped, and lines[i + 1] must exist whenever the
			// marker is found.
			if (lines[i].contains("------ TOTAL DE ")) {
				View item = inflater.inflate(R.layout.movimento_item, lyMovPorModalidade,
						false);
				View iconLxMov = (ImageView) item.findViewById(R.id.ivIconLxM);

				int iconeOperadora;

				// The checks run in order, so a header with both a generic payment word and a
				// brand, such as A VISTA plus MASTER, gets the generic card icon. Anything
				// unmatched falls back to ic_amex.
				if (lines[i].contains("A VISTA") || lines[i].contains("A PRAZO")
						|| lines[i].contains("PARCELADO") ||
						lines[i].contains("CRED 1 MINUTO")
						)
					iconeOperadora = R.drawable.cartao;
				else if (lines[i].contains("MASTER"))
					iconeOperadora = R.drawable.ic_master;
				else if (lines[i].contains("VISA"))
					iconeOperadora = R.drawable.ic_visa;
				else if (lines[i].contains("PRIVATE LABEL")
						|| lines[i].contains("BANRICARD")
						|| lines[i].contains("COMBUSTIVEL"))
					iconeOperadora = R.drawable.ic_plus;
				else if (lines[i].contains("ELO"))
					iconeOperadora = R.drawable.ic_elo;
				else
					iconeOperadora = R.drawable.ic_amex;

				// A VISTA is tested before CR VIST and DB VIST, so it wins when several appear.
				// The last branch strips dashes and the TOTAL DE prefix, so a header '------ TOTAL
				// DE XYZ ------' shows as 'XYZ'.
				if (lines[i].contains("A VISTA"))
					tipoPagamento = "Débito à vista";
				else if(lines[i].contains("CR VIST"))
					tipoPagamento = "Crédito à vista";
				else if (lines[i].contains("DB VIST"))
					tipoPagamento = "Débito";
				else if (lines[i].contains("PAR LOJ"))
					tipoPagamento = "Parcelado lojista";
				else if (lines[i].contains("PARCELADO"))
					tipoPagamento = "Débito parcelado";
				else if (lines[i].contains("CRED 1 MINUTO"))
					tipoPagamento = "Crédito minuto";
				else if (lines[i].contains("A PRAZO"))
					tipoPagamento = "Crédito a prazo";
				else if (lines[i].contains("PAR EMI"))
					tipoPagamento = "Parcelado emissor";
				else if (lines[i].contains("PRIVATE LABEL"))
					tipoPagamento = "Private Label";
				else if (lines[i].contains("BANRICARD"))
					tipoPagamento = "Convênio Pagto";
				else if (lines[i].contains("COMBUSTIVEL"))
					tipoPagamento = "Combustível";
				else
					tipoPagamento = lines[i].replaceAll("-", "")
							.replace("TOTAL DE ", "").trim();

				// Token 1 is the count and token 3 the amount. Every non-digit is stripped before
				// parsing, so '1.234,56' becomes 123456 and shows as 1.234,56 after dividing by
				// 100 with the pt-BR formatter. A token with no digits makes parseDouble throw
				// NumberFormatException.
				String valor[] = lines[i + 1].split(" ");
				double valorNumerico = Double.parseDouble(valor[3].replaceAll(
						"[\\D]", ""));

				((ImageView) iconLxMov).setImageResource(iconeOperadora);
				((TextView) item.findViewById(R.id.tvTipoPagamento))
						.setText(tipoPagamento);
				((TextView) item.findViewById(R.id.tvQtdPagamento))
						.setText("Quantidade: " + valor[1]);
				((TextView) item.findViewById(R.id.tvValorMov))
						.setText(formatador.format(valorNumerico / 100));

				lyMovPorModalidade.addView(item);

				total += valorNumerico;

			}
		}

		((TextView) findViewById(R.id.tvValorMov)).setText(formatador
				.format(total / 100));

	}

	public void voltarMenuAnterior(View view) {
		// Returns result code 2 to the caller before closing.
		setResult(2);
		finish();
	}

}
