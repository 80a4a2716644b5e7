/*
 * Shows a transaction receipt and lets the user close it, share it as a PNG image, delete its
 * stored record or start a reversal. onCreate picks the receipt source: a "chave" extra loads a
 * stored record and parses its voucher, otherwise the receipt of AppState.transaction is used.
 * showReceipt then either shows section 1 as text or draws section 2 onto a bitmap for sharing.
 * Results reach the caller through setResult, and the reversal replaces the shared AppState
 * terminal and transaction before handing control to Processando.
 */
package br.com.quaneren.veromobile.gui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.AuthorizationRecord;
import unnamed.MenuActivity;
import unnamed.PrintReceipt;
import unnamed.ReversalCancelTransaction;
import unnamed.BaseTransaction;

public class ImpressaoComprovante extends MenuActivity {
    
	/**
	 * Set by whichever branch of onCreate runs; showReceipt reads it in both of its modes.
	 */
	private PrintReceipt receipt;
	/**
	 * True only when a stored record was loaded by key; concluir, onBackPressed and remover then
	 * set result code 2.
	 */
	private boolean transactionLoaded = false;
	/**
	 * Picks which header image is drawn at the top of the shared receipt.
	 */
	private boolean isVeroPay = false;
	/**
	 * Key of the stored record in the "BRS" group; null means the receipt comes from the current
	 * transaction, and remover deletes by this key.
	 */
	private String transactionKey = null;
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.menu_impressaocomprovante);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // setando default como portrait
		
		ImageButton btnEnviar = (ImageButton) findViewById(R.id.menu_imagebutton_enviar);
		Button btnOk = (Button) findViewById(R.id.menu_btn_ok);
		Button btnRemover = (Button) findViewById(R.id.menu_btn_removerFinalizar);
		Button btnEstornar = (Button) findViewById(R.id.menu_btn_estornar);
		
		Typeface fonteBTN = Typeface.createFromAsset(getAssets(), "conre19.TTF");
		btnOk.setTypeface(fonteBTN);
		btnRemover.setTypeface(fonteBTN);
		btnEstornar.setTypeface(fonteBTN);
		// The original backgrounds are kept so the touch listeners can put them back when the
		// finger lifts after showing the pressed drawable.
		final Drawable fundoOk = btnOk.getBackground();
		final Drawable fundoRemover = btnRemover.getBackground();
		final Drawable fundoEstornar = btnEstornar.getBackground();
		
		// Returning false leaves the event unconsumed, so normal click handling still runs after
		// the background swap.
		btnOk.setOnTouchListener(new View.OnTouchListener() { public boolean onTouch(View v, MotionEvent event) { if (event.getAction() == MotionEvent.ACTION_DOWN) { btnOk.setBackgroundResource(R.drawable.botao_click);	} else if (event.getAction() == MotionEvent.ACTION_UP) { btnOk.setBackgroundDrawable(fundoOk);	} return false;}});
		btnRemover.setOnTouchListener(new View.OnTouchListener() { public boolean onTouch(View v, MotionEvent event) { if (event.getAction() == MotionEvent.ACTION_DOWN) { btnRemover.setBackgroundResource(R.drawable.botao_click);	} else if (event.getAction() == MotionEvent.ACTION_UP) { btnRemover.setBackgroundDrawable(fundoRemover);	} return false;} });
		btnEstornar.setOnTouchListener(new View.OnTouchListener() { public boolean onTouch(View v, MotionEvent event) { if (event.getAction() == MotionEvent.ACTION_DOWN) { btnEstornar.setBackgroundResource(R.drawable.botao_click);	} else if (event.getAction() == MotionEvent.ACTION_UP) { btnEstornar.setBackgroundDrawable(fundoEstornar);	} return false;} });
		
		String finalizacao = "";
		Bundle bundle = this.getIntent().getExtras();
		
		if (bundle != null) {
			
			finalizacao = bundle.getString("finalizacao");
			
			if (bundle.getString("chave") != null) {
				transactionKey = bundle.getString("chave");
				AuthorizationRecord authorization = BaseTransaction.records.findRecord("BRS",transactionKey);
				receipt = new PrintReceipt(authorization.voucher);
				// The header flag follows whether the record's TXN field contains the marker text.
				isVeroPay = authorization.fields.get("TXN").contains("VeroPay");
				showReceipt(false);
				
				btnEnviar.setVisibility(View.VISIBLE);
				btnOk.setText("OK");
				transactionLoaded = true;
			}
			// Reversal mode leaves only the reversal button on screen and hides sharing, OK and
			// remove.
			if (bundle.getBoolean("estornar")) {
				btnEstornar.setVisibility(View.VISIBLE); //Deve ficar visível somente na reimpressão
				btnEnviar.setVisibility(View.GONE);
				btnOk.setVisibility(View.GONE);
				btnRemover.setVisibility(View.GONE);
			}
		}
		
		// With no key, the receipt comes from the current transaction, so AppState.transaction
		// must already be set here; there is no stored record to remove.
		if (transactionKey == null) {
			btnRemover.setVisibility(View.GONE);
			receipt = AppState.transaction.receipt;
			// Tag 82 equal to "1" selects the alternative header, as the stored-record branch
			// does.
			isVeroPay = AppState.transaction.getTagValue(82).equals("1");
			showReceipt(false);
		}

		// finalizacao is null when the extra is absent, so the toast appears only for a non-empty
		// value.
		if (finalizacao != null && finalizacao.length() > 0) {
			if (bundle != null) {
				bundle.remove("finalizacao");
			}
			Toast.makeText(getApplicationContext(), "Resumo de movimento finalizado", Toast.LENGTH_LONG).show();
		}

		Intent resultadoTransacao = new Intent();
		
		// The result data is built only when a current transaction exists; otherwise no RESULT_OK
		// is set here.
		if (AppState.transaction != null) {
			resultadoTransacao.putExtra("SERIAL", BaseTransaction.configStore.get("BRS", "UPIN"));
			resultadoTransacao.putExtra("BANDEIRA", AppState.transaction.getTagValue(77));
			resultadoTransacao.putExtra("NUMCARTAO", AppState.transaction.getTagValue(3));
			resultadoTransacao.putExtra("TRANSACAO", AppState.terminal.getLabel());
			resultadoTransacao.putExtra("VALOR", AppState.transaction.getTagValue(5));
			resultadoTransacao.putExtra("PARCELAS", AppState.transaction.getTagValue(13));
			resultadoTransacao.putExtra("AUTORIZACAO", AppState.transaction.getTagValue(7));
			resultadoTransacao.putExtra("NSU", BaseTransaction.configStore.get("BRS", "ULTNSU"));
			resultadoTransacao.putExtra("CNPJ_ADQUIRENTE", "92702067000196");
			resultadoTransacao.putExtra("NOME_ADQUIRENTE", "VERO");
			if (receipt != null) {
				// Section 1 is the same text shown on screen.
				resultadoTransacao.putExtra("COMPROVANTE",receipt.getSection(1));
			}
			setResult(RESULT_OK, resultadoTransacao);
		}		
	}
	
	private void showReceipt(boolean email) {
		
		TextView comprovante = (TextView) findViewById(R.id.menu_impressaocomprovante_textview_comprovante);
		Typeface fonte = Typeface.createFromAsset(getAssets(), "SourceCodeProRegular.ttf");
		comprovante.setTypeface(fonte);

		// Section 2 feeds the shared image and section 1 the on-screen text.
		String section = receipt.getSection(email ? 2 : 1);

		if (email) {
			//Cria uma imagem com o recibo para compartilhamento
			String[] linhas = section.split("\n");
			Paint paintTexto = new Paint();
			Rect bounds = new Rect();

			//Pega a linha com mais texto, definindo a largura de textura para todas as outras
			int index = 0, count = 0;
			// Only a strictly longer line replaces the current pick, so ties keep the earliest
			// line, and this longest line sets the image width.
			for (String linha : linhas) {
				if (linha.length() > count){
					count = linha.length();
					index = Arrays.asList(linhas).indexOf(linha);
				}
			}
			String stringLimite = linhas[index];

			paintTexto.setTextSize(12);
			paintTexto.setColor(Color.BLACK);
			paintTexto.setStyle(Paint.Style.FILL);
			paintTexto.setTypeface(fonte);
			// Measures the longest line at size 12 in the same monospaced font used for drawing.
			paintTexto.getTextBounds(stringLimite,0,stringLimite.length(),bounds);

			Paint paintFundo = new Paint();
			paintFundo.setColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.fundoComprovante, null) : getResources().getColor(R.color.fundoComprovante));
			paintFundo.setStyle(Paint.Style.FILL);
			Bitmap header;
			if(isVeroPay){
				header = BitmapFactory.decodeResource(getResources(),R.drawable.veropay_comprovante);
			} else {
				header = BitmapFactory.decodeResource(getResources(),R.drawable.logo_comprovante);
			}
			// Each line takes 1.7 times the measured text height; for example, a height of 10
			// gives 17 px per line, so 20 lines take 340 px.
			int LarguraBitmap = (int) (bounds.height()+(bounds.height()*0.7));
			int tamanho = LarguraBitmap*linhas.length;
			// Adds 15 px on each side of the text; bounds with left 1 and right 200 give a width
			// of 231.
			int largura = bounds.left+bounds.right+30; // Margem de 15 de cada lado
			// Continuing the example, 340 + 50 = 390, and adding a 60 px header gives 450 for
			// tamanhoBitmap.
			int altura = tamanho+(40+10);
			int tamanhoBitmap = altura+header.getHeight();

			Bitmap borda = BitmapFactory.decodeResource(getResources(), R.drawable.background_list);
			Rect bordaCima = new Rect(0,0,largura,borda.getHeight());
			Bitmap bordaBaixo = BitmapFactory.decodeResource(getResources(), R.drawable.background_list2);
			// The bottom border runs from tamanhoBitmap plus the top border height down to
			// tamanhoBitmap plus twice the bottom border height.
			Rect bordaB = new Rect(0,tamanhoBitmap+borda.getHeight(),largura,tamanhoBitmap+(bordaBaixo.getHeight()*2));

			// The total height is tamanhoBitmap plus twice the bottom border height, which matches
			// the lower edge of bordaB.
			Bitmap bitmap = Bitmap.createBitmap(largura, tamanhoBitmap+(bordaBaixo.getHeight()*2), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			//Preenche a imagem com as bordas, o fundo e o header
			canvas.drawBitmap(borda, null, bordaCima, null);
			canvas.drawBitmap(bordaBaixo,null,bordaB,null);
			// The background fills the space between the top border and the start of the bottom
			// border.
			canvas.drawRect(0,borda.getHeight(),largura,tamanhoBitmap+borda.getHeight(),paintFundo);
			// The header is centred horizontally and placed 20 px below the top border.
			canvas.drawBitmap(header, (largura-header.getWidth())/2, 20+borda.getHeight(),null);
			//Preenche a imagem com o conteudo do comprovante
			int pulaLinha = header.getHeight()+30+borda.getHeight();
			int quantLinha = 0;
			for (String linha : linhas) {
				quantLinha++;
				canvas.drawText(linha, 15, (LarguraBitmap*quantLinha)+pulaLinha, paintTexto);
			}

			//Cria o arquivo
			FileOutputStream fos = null;
			// The file name is fixed, so each share overwrites the previous image.
			File arq = new File(Environment.getExternalStorageDirectory().toString()+"/"+this.getString(R.string.clipenvia)+"/VeroMobile.png");
			try {
				// This goes ahead only if the directory exists or is created and the file exists
				// or is created; otherwise the thrown IOException reaches the catch, which shows a
				// toast and returns without sharing.
				if ((arq.getParentFile().mkdirs() || arq.getParentFile().isDirectory()) && (arq.exists() || arq.createNewFile())) {
					fos = new FileOutputStream(arq);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				} else {
					throw new IOException("Falha ao criar o arquivo");
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Não foi possível gerar o comprovante", Toast.LENGTH_LONG).show();
				return;
			} finally {
				// The stream is closed on both the success and failure paths, and errors while
				// closing are ignored.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) { }
				}
			}
			Intent intentImg = new Intent(Intent.ACTION_SEND);
			intentImg.setType("image/png"); //Imagem
			intentImg.putExtra(Intent.EXTRA_SUBJECT, "Comprovante de pagamento"); //Titulo
			// The authority string must match a FileProvider declared by the app, or getUriForFile
			// throws.
			Uri imageUri = FileProvider.getUriForFile(this.getBaseContext(), "br.com.quaneren.veromobile.fileprovider", arq);
			intentImg.putExtra(Intent.EXTRA_STREAM, imageUri);

			// This lets the receiving app read the content URI without storage permission.
			intentImg.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// Request code 9999 is also used by the reversal, and onActivityResult handles both
			// cases.
			startActivityForResult(Intent.createChooser(intentImg, "Enviar Comprovante"),9999);
		} else {
			comprovante.setText(section);
		}
	}
	
	public void concluir(View v) {

		if (isRapidClick()) return;

		if (transactionLoaded) {
			// Code 2 tells the caller that a stored record was shown.
			setResult(2);
		}
		finish();
	}
	
	public void email(View v) {
		if (isRapidClick()) return;
		showReceipt(true); //true para abrir a opção de compartilhamento
	}
	
	@Override
    public void onBackPressed() {
		// Back behaves like concluir but has no rapid-click guard.
		if (transactionLoaded) {
			setResult(2);
		}
		finish();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both the share chooser and the reversal return under 9999; only when the screen was
		// opened with "estornar" is the result and its data passed back and the screen closed.
		if (requestCode == 9999) {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				boolean estornar = bundle.getBoolean("estornar");
				if (estornar) {
					this.setResult(resultCode,data);
					this.finish();
				}
			}
		}
	}
	
	public void estornar(View v) {

		if (isRapidClick()) return;

		Bundle bundle = this.getIntent().getExtras();
		// The original authorization and date come from the launching intent and are copied into
		// the new transaction below.
		final String authorization = bundle.getString("autorizacaoEstornar");
		final String originDate = bundle.getString("dataOri");
		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(ImpressaoComprovante.this);

		alertDialog.setTitle("Atenção");
		alertDialog.setMessage("Você realmente deseja estornar esta transação? Após a confirmação, esta operação não poderá ser desfeita.");
		alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() { public void onClick(DialogInterface arg0, int arg1) {
			
			Intent estornar = new Intent(ImpressaoComprovante.this,Processando.class);
			// This replaces the global terminal and transaction, discarding the current ones,
			// because Processando works from AppState.
			AppState.terminal = new ReversalCancelTransaction();
			AppState.transaction = BaseTransaction.create();
			ReversalCancelTransaction refundTerminal;
			refundTerminal = (ReversalCancelTransaction) AppState.terminal;

			// prepareReprint runs on the fresh transaction before the original authorization (tag
			// 17), date (tag 16) and other tags are set.
			refundTerminal.prepareReprint(AppState.transaction);
			AppState.transaction.putTagValue(17, authorization);
			AppState.transaction.putTagValue(16, originDate);
			AppState.transaction.putTagValue(9, "986");

			AppState.transaction.putTagValue(72, getDeviceIdentifier());

			// The shared status is reset before processing starts.
			AppState.status = 0;

			estornar.putExtra("geraComprovante", "0");
			
			startActivityForResult(estornar,9999);
			
		}});
		
		alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { dialog.cancel();	} });
		alertDialog.show();
	}
	
	public void remover(View v) {

		if (isRapidClick()) return;

		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(ImpressaoComprovante.this);

		alertDialog.setTitle("Atenção");
		alertDialog.setMessage("Você realmente deseja remover esta transação? Após a confirmação, esta operação não poderá ser desfeita.");
		alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() { public void onClick(DialogInterface arg0, int arg1) {
			if (transactionLoaded) {
				setResult(2);
			}
			// finish only schedules closing, so the record removal on the next line still runs.
			finish();
			// Deletes the stored record by the key loaded in onCreate; this button is hidden
			// whenever that key is null.
			BaseTransaction.records.remover("BRS", transactionKey);
		}});
		
		alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { dialog.cancel();	} });
		alertDialog.show();
	}
}
