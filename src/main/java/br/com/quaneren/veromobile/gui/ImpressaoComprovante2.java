/*
 * Shows a transaction receipt as two copies on screen by splitting voucher text into lines and
 * copying fixed-position or keyword-found lines into paired views, one set per copy. The voucher
 * comes either from a stored authorization record, when the "chave" extra names one, or from the
 * current AppState.transaction. If any step of that parsing throws, the screen hands its extras to
 * ImpressaoComprovante and closes. Other actions speak the amount aloud, share the rendered
 * receipt as a PNG, remove a stored record, or start a reversal through Processando; results reach
 * the caller as code 2 for stored records or RESULT_OK with transaction data.
 */
package br.com.quaneren.veromobile.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.AuthorizationRecord;
import unnamed.MenuActivity;
import unnamed.PrintReceipt;
import unnamed.ReversalCancelTransaction;
import unnamed.BaseTransaction;

public class ImpressaoComprovante2 extends MenuActivity {

  /**
   * Key of a stored record under "BRS"; null means the receipt is taken from AppState.transaction
   * instead.
   */
  private String transactionKey;
  private PrintReceipt receipt;
  /**
   * Set only when a record key was given; back, conclude and remove then report result code 2 to
   * the caller.
   */
  private boolean fromSavedTransaction;

  private ScrollView scrollView;
  private LinearLayout receiptLayout;

  /**
   * Request code of the share chooser, kept apart from 9999, which onActivityResult reserves for
   * the reversal flow.
   */
  private int shareRequestCode = 666;

  /**
   * Created only in the current-transaction path, so it stays null for stored records and
   * onDestroy has to check it.
   */
  private TextToSpeech tts;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_impressao_comprovante2);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    ImageButton btnRemover = (ImageButton) this.findViewById(R.id.btnRemover);
    Button btnConcluir = (Button) this.findViewById(R.id.btnConcluir);
    this.receiptLayout = (LinearLayout) this.findViewById(R.id.llReceipt);
    this.scrollView = (ScrollView) this.findViewById(R.id.view);

    // Choose the header artwork; when both are true the Repay images win because they are applied
    // second.
    boolean vp = false, rp = false;

    Bundle bundle = this.getIntent().getExtras();
    if (bundle != null) {
      this.transactionKey = bundle.getString("chave");
      if (this.transactionKey != null) {
        // The record's voucher builds the receipt, and its "TXN" field decides the header artwork.
        AuthorizationRecord authRec =
            BaseTransaction.records.findRecord("BRS", this.transactionKey);
        this.receipt = new PrintReceipt(authRec.voucher);
        vp = (authRec.fields.get("TXN").contains("VeroPay"));
        rp = (authRec.fields.get("TXN").contains("Repay"));
        btnRemover.setVisibility(View.VISIBLE);
        btnConcluir.setText("OK");
        this.fromSavedTransaction = true;
      }
      // Reversal mode can combine with either source: it shows the reversal panel, hides remove
      // and share, and keeps the conclude button visible.
      if (bundle.getBoolean("estornar")) {
        this.findViewById(R.id.llEstornar).setVisibility(View.VISIBLE);
        btnRemover.setVisibility(View.GONE);
        btnConcluir.setVisibility(View.VISIBLE);
        this.findViewById(R.id.btnCompartilhar).setVisibility(View.GONE);
      }
    }

    // Reached when there are no extras or no "chave", so the receipt and branding flags come from
    // the live transaction; the amount tag is captured as final for the speak button.
    if (this.transactionKey == null) {
      this.receipt = AppState.transaction.receipt;
      final String amount = AppState.transaction.getTagValue(5);
      vp = (AppState.transaction.getTagValue(82).equals("1"));
      rp = (AppState.transaction.getTagValue(85).equals("1"));
      this.findViewById(R.id.btnFalaValor).setVisibility(View.VISIBLE);
      this.findViewById(R.id.btnFalaValor).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          String sentence = ImpressaoComprovante2.amountInWords(amount);
          // API 21 added the four-argument speak with an utterance id; older devices use the
          // three-argument form.
          if (Build.VERSION.SDK_INT >= 21) tts.speak(sentence, TextToSpeech.QUEUE_FLUSH, null, null);
          else tts.speak(sentence, TextToSpeech.QUEUE_FLUSH, null);
        }
      });
      // Initialization is asynchronous: the language is chosen in onInit, preferring Brazilian
      // Portuguese and falling back to US English when its data is missing or unsupported.
      this.tts = new TextToSpeech(this.getBaseContext(), new TextToSpeech.OnInitListener() {
        public void onInit(int status) {
          if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(new Locale("pt", "BR"));
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
              tts.setLanguage(Locale.US);
            }
          }
        }
      });
    }

    if (vp)
    {
      ((ImageView)this.findViewById(R.id.imgTopo)).setImageResource(R.drawable.vero_academy_vp);
      ((ImageView)this.findViewById(R.id.imgTopo2)).setImageResource(R.drawable.vero_academy_vp_textura);
    }

    if (rp)
    {
      ((ImageView)this.findViewById(R.id.imgTopo)).setImageResource(R.drawable.vero_academy_rp);
      ((ImageView)this.findViewById(R.id.imgTopo2)).setImageResource(R.drawable.vero_academy_rp_textura);
    }

    // Everything below assumes a fixed voucher layout; any exception, such as a voucher with fewer
    // lines than indexed, goes to the catch and its fallback screen.
    try {
      String[] vouLoja =
          this.receipt.getSection(1).
              split("\n");
      String[] vouClnt =
          this.receipt.getSection(2).
              split("\n");

      String[] associacao = vouLoja[6].split(" ");
      ((TextView)this.findViewById(R.id.txtVendaCanceladaLoja)).
          setText(vouLoja[3]);
      ((TextView)this.findViewById(R.id.txtVendaCanceladaCliente)).
          setText(vouLoja[3]);

      ((TextView)this.findViewById(R.id.txtBandeira)).setText(vouLoja[4]);
      ((TextView)this.findViewById(R.id.txtBandeiraVia)).setText(vouLoja[4]);

      ((TextView)this.findViewById(R.id.txtDate)).setText(vouLoja[5]);
      ((TextView)this.findViewById(R.id.txtDateVia)).setText(vouLoja[5]);

      ((TextView)this.findViewById(R.id.txtRede)).
          setText("Rede: " + associacao[0]);
      ((TextView)this.findViewById(R.id.txtRedeVia)).
          setText("Rede: " + associacao[0]);

      ((TextView)this.findViewById(R.id.txtEstabelecimento)).
          setText("Estabelecimento: " + associacao[1]);
      ((TextView)this.findViewById(R.id.txtEstabelecimentoVia)).
          setText("Estabelecimento: " + associacao[1]);

      ((TextView)this.findViewById(R.id.txtTerminal)).
          setText("Terminal: " + associacao[2]);
      ((TextView)this.findViewById(R.id.txtTerminalVia)).
          setText("Terminal: " + associacao[2]);

      // The prefix "DATA DO CANCELAMENTO: " is 22 characters, so substring(22) keeps what follows
      // it only if the line starts with it; otherwise the first 21 characters are taken as date
      // and time, and a shorter line throws.
      if (vouLoja[8].contains("DATA DO CANCELAMENTO: ")) {
        ((TextView)this.findViewById(R.id.txtDatetime)).
            setText("Data do cancelamento: " + vouLoja[8].substring(22));
        ((TextView)this.findViewById(R.id.txtDatetimeVia)).
            setText("Data do cancelamento: " + vouLoja[8].substring(22));
        // A cancellation receipt hides both copy labels.
        this.findViewById(R.id.txtTransaction).setVisibility(View.GONE);
        this.findViewById(R.id.txtTransaction2).setVisibility(View.GONE);
      } else {
        ((TextView)this.findViewById(R.id.txtDatetime)).
            setText("Data/Hora: " + vouLoja[8].substring(0, 21));
        ((TextView)this.findViewById(R.id.txtDatetimeVia)).
            setText("Data/Hora: " + vouLoja[8].substring(0, 21));
      }

      int line = 8;
      for ( ; line < vouLoja.length && !vouLoja[line].contains("NSU"); line++);
      ((TextView)this.findViewById(R.id.txtNSU)).
          setText(vouLoja[line].substring(vouLoja[line].indexOf("NSU")));
      ((TextView)this.findViewById(R.id.txtNSUVia)).
          setText(vouLoja[line].substring(vouLoja[line].indexOf("NSU")));

      if (vouLoja[9].contains("AUT")) {
        ((TextView)this.findViewById(R.id.txtAUT)).setText(vouLoja[9].trim());
        ((TextView)this.findViewById(R.id.txtAUTVia)).setText(vouLoja[9].trim());
      } else {
        this.findViewById(R.id.txtAUT).setVisibility(View.GONE);
        this.findViewById(R.id.txtAUTVia).setVisibility(View.GONE);
      }

      ((TextView)this.findViewById(R.id.txtTransaction)).setText("Via Loja");
      ((TextView)this.findViewById(R.id.txtTransaction2)).setText("Via Cliente");

      // Number of trailing lines of the merchant voucher shown as footer
      int footerLines = 0;

      int flag;
      if (vouLoja[0].contains("BANRICARD") ||
          vouLoja[0].contains("CONVENIO")) {
        flag = R.drawable.icon_cabecalho_banricard;
      } else if (vouLoja[0].contains("BANRICOMPRAS")) {
        flag = R.drawable.icon_cabecalho_banricompras;
      } else if (vouLoja[0].contains("MASTER")) {
        flag = R.drawable.icon_cabecalho_master;
      } else if (vouLoja[0].contains("VERDE")) {
        flag = R.drawable.icon_cabecalho_redeverde;
      } else if (vouLoja[0].contains("VISA")) {
        flag = R.drawable.icon_cabecalho_visa;
      } else if (vouLoja[0].contains("VR")) {
        flag = R.drawable.icon_cabecalho_vr;
      } else if (vouLoja[0].contains("ELO")) {
        flag = R.drawable.icon_cabecalho_elo;
      } else {
        if (vouLoja[1].contains("CANCELAMENTO")) {
          flag = R.drawable.cancelamento;
          footerLines = 2;
        } else {
          flag = R.drawable.cabecalho;
          footerLines = 0;
        }
      }
      ((ImageView)this.findViewById(R.id.imgBandeira)).setImageResource(flag);
      ((ImageView)this.findViewById(R.id.imgBandeiraVia)).
          setImageResource(flag);

      int pos;
      for (line = 9; line < vouLoja.length
          && !vouLoja[line].contains("CARTAO: "); line++);
      if (line < vouLoja.length && (pos = vouLoja[line].indexOf("CARTAO: ")) != -1) {
        ((TextView)this.findViewById(R.id.txtNumCartao)).setText("Cartão: " +
          vouLoja[line].substring(pos + 8, vouLoja[line].indexOf(" ", pos + 8)));
        ((TextView)this.findViewById(R.id.txtNumCartaoVia)).
            setText("Cartão: " +
          vouLoja[line].substring(pos + 8, vouLoja[line].indexOf(" ", pos + 8)));
      } else {
        // INVISIBLE rather than GONE keeps the card row's space in the layout.
        this.findViewById(R.id.txtNumCartao).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.txtNumCartaoVia).setVisibility(View.INVISIBLE);
      }

      pos = vouLoja[1].indexOf(" - ");
      ((TextView)this.findViewById(R.id.txtTransactionType)).
          setText(vouLoja[1].
              substring(0, pos == -1 ? vouLoja[1].length() : pos).trim());
      ((TextView)this.findViewById(R.id.txtTransactionTypeVia)).
          setText(vouLoja[1].
              substring(0, pos == -1 ? vouLoja[1].length() : pos).trim());

      // True when no line from 9 on holds "VALOR: "; the scan then leaves line at vouLoja.length.
      boolean semAmount = false;

      for (line = 9; line < vouLoja.length && !vouLoja[line].contains("VALOR: "); line++);
      if (line >= vouLoja.length) {
        semAmount = true;
      }
      // The total is everything after the 7-character "VALOR: " marker.
      if (line < vouLoja.length && (pos = vouLoja[line].indexOf("VALOR: ")) != -1) {
        ((TextView)this.findViewById(R.id.txtTotal)).
            setText(vouLoja[line].substring(pos + 7, vouLoja[line].length()));
        ((TextView)this.findViewById(R.id.txtTotal2)).
            setText(vouLoja[line].substring(pos + 7, vouLoja[line].length()));
      }

      // Balance-only vouchers: the 18-character "SALDO DISPONIVEL: " marker gives the balance, and
      // installments, the total row and both copy labels are hidden. If it is also missing, line
      // stays at the length.
      if (semAmount) {
        for (line = 9; line < vouLoja.length &&
            !vouLoja[line].contains("SALDO DISPONIVEL: "); line++);
        if (line < vouLoja.length && (pos = vouLoja[line].indexOf("SALDO DISPONIVEL: ")) != -1) {
          String saldo = vouLoja[line].substring(pos + 18, vouLoja[line].length());

          TextView txtTransactionValueVia = ((TextView)this.findViewById(R.id.txtTransactionValueVia));
          TextView txtTransactionValue = ((TextView)this.findViewById(R.id.txtTransactionValue));
          txtTransactionValueVia.setVisibility(View.VISIBLE);
          txtTransactionValue.setVisibility(View.VISIBLE);

          txtTransactionValueVia.setText(String.format("Saldo Disponível: R$ %s", saldo));
          txtTransactionValue.setText(String.format("Saldo Disponível: R$ %s", saldo));

          this.findViewById(R.id.txtInstallment).setVisibility(View.INVISIBLE);
          this.findViewById(R.id.txtInstallment2).setVisibility(View.INVISIBLE);
          // the total's row, with its "Total: R$" label
          ((View) this.findViewById(R.id.txtTotal).getParent()).setVisibility(View.INVISIBLE);
          ((View) this.findViewById(R.id.txtTotal2).getParent()).setVisibility(View.INVISIBLE);
          this.findViewById(R.id.txtTransaction).setVisibility(View.INVISIBLE);
          this.findViewById(R.id.txtTransaction2).setVisibility(View.INVISIBLE);
        }
      }

      // Lines after the amount (or balance) line are split into header and footer
      String cabec = "", roda = "";
      // Header and footer text start one line after the amount or balance line; if neither was
      // found this is past the end, both strings stay empty and the views are hidden.
      int headerStart = line + 1;
      int i;

      for (i = headerStart; i < vouLoja.length - footerLines; i++) {
        cabec += vouLoja[i].trim() + "\n";
      }

      for ( ; i < vouLoja.length; i++) roda += vouLoja[i].trim() + "\n";

      if (cabec.isEmpty()) {
        this.findViewById(R.id.tvCabecalhoLojista).setVisibility(View.GONE);
      } else ((TextView)this.findViewById(R.id.tvCabecalhoLojista)).
          setText(cabec.trim());

      if (roda.isEmpty()) {
        this.findViewById(R.id.tvRodapeLojista).setVisibility(View.GONE);
      } else ((TextView)this.findViewById(R.id.tvRodapeLojista)).
          setText(roda.trim());

      cabec = "";
      roda = "";

      // The customer copy reuses headerStart from the merchant voucher and always keeps its last 2
      // lines as footer, whatever footerLines is.
      for (i = headerStart; i < vouClnt.length - 2; i++) {
        cabec += vouClnt[i].trim() + "\n";
      }

      for ( ; i < vouClnt.length; i++) roda += vouClnt[i].trim() + "\n";

      if (cabec.isEmpty()) {
        this.findViewById(R.id.tvCabecalhoCliente).setVisibility(View.GONE);
      } else ((TextView)this.findViewById(R.id.tvCabecalhoCliente)).
          setText(cabec.trim());

      if (roda.isEmpty()) {
        this.findViewById(R.id.tvRodapeCliente).setVisibility(View.GONE);
      } else ((TextView)this.findViewById(R.id.tvRodapeCliente)).
          setText(roda.trim());
    } catch (Exception e) {
      // Any parse error hands the same extras to ImpressaoComprovante, which takes this screen's
      // place: its result goes straight to this screen's caller.
      Intent impressaoComprovante = new Intent(this, ImpressaoComprovante.class);
      if (this.getIntent().getExtras() != null) {
        impressaoComprovante.putExtras(this.getIntent().getExtras());
      }
      // The return also keeps the result-building below from running for a screen that is already
      // closing.
      impressaoComprovante.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
      this.startActivity(impressaoComprovante);
      this.finish();
      return;
    }

    // Returns the transaction data to the calling activity
    if (AppState.transaction != null) {
      // Built whenever a current transaction exists, stored-record path included; serial and NSU
      // come from the config store, the receipt text from section 1.
      Intent result = new Intent();
      result.putExtra("SERIAL", BaseTransaction.configStore.get("BRS", "UPIN"));
      result.putExtra("BANDEIRA", AppState.transaction.getTagValue(77));
      result.putExtra("NUMCARTAO", AppState.transaction.getTagValue(3));
      result.putExtra("TRANSACAO", AppState.terminal.getLabel());
      result.putExtra("VALOR", AppState.transaction.getTagValue(5));
      result.putExtra("PARCELAS", AppState.transaction.getTagValue(13));
      result.putExtra("AUTORIZACAO", AppState.transaction.getTagValue(7));
      result.putExtra("NSU", BaseTransaction.configStore.get("BRS", "ULTNSU"));
      result.putExtra("CNPJ_ADQUIRENTE", "92702067000196");
      result.putExtra("NOME_ADQUIRENTE", "VERO");
      if (this.receipt != null) result.putExtra("COMPROVANTE", this.receipt.getSection(1));
      setResult(RESULT_OK, result);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the speech engine; tts is null for stored records.
    if (this.tts != null) this.tts.shutdown();
  }

  /**
   * Swaps the scroll view for the receipt layout, draws the layout at its current size into a
   * bitmap, writes it as PNG and opens a share chooser.
   */
  public void compartilhar(View view) {
    if (this.isRapidClick()) return;

    this.scrollView.setVisibility(View.INVISIBLE);
    this.receiptLayout.setVisibility(View.VISIBLE);
    this.receiptLayout.setBackgroundColor(this.getResources().getColor(R.color.branco));

    this.receiptLayout.setDrawingCacheEnabled(true);
    this.receiptLayout.buildDrawingCache(true);

    Bitmap image =
        Bitmap.createBitmap(this.receiptLayout.getWidth(),
                            this.receiptLayout.getHeight(),
                            Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(image);
    this.receiptLayout.draw(canvas);
    canvas.save();
    // Drawing goes straight to the Canvas, so the drawing cache is switched off once the bitmap is
    // filled.
    this.receiptLayout.setDrawingCacheEnabled(false);

    // A fixed file name, so each share overwrites the previous image.
    File imageFile =
        new File(Environment.getExternalStorageDirectory().toString() + "/" +
                 this.getString(R.string.app_name) + "/VeroMobile.png");

    boolean written = false;
    try {
      // mkdirs returns false when the folder already exists, hence the isDirectory check; any
      // exception leaves written false.
      if (imageFile.getParentFile().mkdirs() || imageFile.getParentFile().isDirectory()) {
        if (imageFile.exists() || imageFile.createNewFile()) {
          FileOutputStream fos = new FileOutputStream(imageFile);
          try {
            // The finally block closes the stream even when compress throws.
            written = image.compress(Bitmap.CompressFormat.PNG, 100, fos);
          } finally {
            fos.close();
          }
        }
      }
    } catch (Exception ignored) {}

    // On failure the scroll view comes back and a toast reports it, so no chooser opens.
    if (!written) {
      this.receiptLayout.setVisibility(View.INVISIBLE);
      this.scrollView.setVisibility(View.VISIBLE);
      Toast.makeText(this, "Não foi possível gerar o comprovante", Toast.LENGTH_SHORT).show();
      return;
    }

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("image/png");
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Comprovante Vero Mobile");
    // FileProvider builds a content URI; the authority string has to match a provider declared
    // with that authority.
    shareIntent.putExtra(Intent.EXTRA_STREAM,
                         FileProvider.getUriForFile(this.getBaseContext(),
                                        "br.com.quaneren.veromobile.fileprovider",
                                        imageFile));
    // Lets the receiving app read that content URI.
    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    startActivityForResult(Intent.createChooser(shareIntent, "Enviar"),
                           this.shareRequestCode);
  }

  /**
   * Reversal results pass on only in reversal mode; share results -1, 0 and 2 restore the scroll
   * view, and any other code leaves the image layout showing.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 9999 is the reversal flow.
    if (requestCode == 9999) {
      Bundle bundle = this.getIntent().getExtras();
      if (bundle != null) {
        if (bundle.getBoolean("estornar")) {
          this.setResult(resultCode, data);
          this.finish();
        }
      }
    } else if (requestCode == this.shareRequestCode) {
      switch (resultCode) {
        case -1:
        case 0:
        case 2:
          this.receiptLayout.setVisibility(View.INVISIBLE);
          this.scrollView.setVisibility(View.VISIBLE);
          break;
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Stored records report 2; otherwise any result set in onCreate stays as it is.
    if (fromSavedTransaction) this.setResult(2);
    this.finish();
  }

  /**
   * Same outcome as back, behind the rapid-click guard.
   */
  public void concluir(View view) {
    if (this.isRapidClick()) return;

    if (this.fromSavedTransaction) {
      this.setResult(2);
    }
    this.finish();
  }

  /**
   * After confirmation the record is removed following finish(), which does not stop the rest of
   * the handler, so the removal still runs.
   */
  public void remover(View view) {
    if (this.isRapidClick()) return;

    new AlertDialog.Builder(this)
        .setTitle("Atenção")
        .setMessage("Você realmente deseja remover esta transação? " +
                    "Após a confirmação, esta operação não poderá ser desfeita.")
        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (fromSavedTransaction) setResult(2);
            finish();
            BaseTransaction.records.remover("BRS", transactionKey);
          }
        })
        .setNegativeButton("Não", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        })
        .show();
  }

  /**
   * Reads the authorization and original date from the extras before the dialog opens, so the
   * confirm handler uses those values.
   */
  public void estornar(View view) {
    if (this.isRapidClick()) return;

    final String authorization =
        this.getIntent().getExtras().getString("autorizacaoEstornar");
    final String originalDate =
        this.getIntent().getExtras().getString("dataOri");

    new AlertDialog.Builder(this)
    .setTitle("Atenção")
    .setMessage("Você realmente deseja estornar esta transação? " +
                "Após a confirmação, esta operação não poderá ser desfeita.")
    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(ImpressaoComprovante2.this, Processando.class);
        // Replaces the global terminal and transaction with fresh reversal objects; prepareReprint
        // runs before the tags are written, and status is reset to 0 before Processando starts.
        AppState.terminal = new ReversalCancelTransaction();
        AppState.transaction = BaseTransaction.create();
        ((ReversalCancelTransaction)AppState.terminal).
            prepareReprint(AppState.transaction);
        AppState.transaction.putTagValue(17, authorization);
        AppState.transaction.putTagValue(16, originalDate);
        AppState.transaction.putTagValue(9, "986");
        AppState.transaction.putTagValue(
            72, ImpressaoComprovante2.this.getDeviceIdentifier());
        AppState.status = 0;
        intent.putExtra("geraComprovante", "0");
        // Request code 9999 routes Processando's result back through onActivityResult.
        ImpressaoComprovante2.this.startActivityForResult(intent, 9999);
      }
    })
    .setNegativeButton("Não", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    })
    .show();
  }

  /**
   * Reads the amount as an unpunctuated digit string in cents: the last two digits are centavos
   * and the rest is grouped by length. "5" gives "5 centavos", "1234" gives "12 reais e 34
   * centavos", "123456" gives "1 mil e 234 reais e 56 centavos".
   */
  public static String amountInWords(String amount) {
    String retorno = "";
    // The sentence also takes the label of the global terminal at the moment of the call.
    retorno +=  "Venda " + AppState.terminal.getLabel() + " autorizada no valor de ";
    // Lengths 0 and above 9 match no branch, so the sentence ends after "no valor de".
    if (amount.length() == 1 || amount.length() == 2) {
      retorno += amount + " centavos";
    }
    else if (amount.length() == 3) {
      retorno += amount.substring(0, 1) + " reais e " + amount.substring(1, 3) + " centavos";
    }
    else if (amount.length() == 4) {
      retorno += amount.substring(0, 2) + " reais e " + amount.substring(2, 4) + " centavos";
    }
    else if (amount.length() == 5) {
      retorno += amount.substring(0, 3) + " reais e " + amount.substring(3, 5) + " centavos";
    }
    else if (amount.length() == 6) {
      // Digit groups are copied as they are, so "100005" reads "1 mil e 000 reais e 05 centavos".
      retorno += amount.substring(0, 1)
              + " mil e "
              + amount.substring(1, 4)
              + " reais e "
              + amount.substring(4, 6)
              + " centavos";
    }
    else if (amount.length() == 7) {
      retorno += amount.substring(0, 2)
              + " mil e "
              + amount.substring(2, 5)
              + " reais e "
              + amount.substring(5, 7)
              + " centavos";
    }
    else if (amount.length() == 8) {
      retorno += amount.substring(0, 3)
              + " mil e "
              + amount.substring(3, 6)
              + " reais e "
              + amount.substring(6, 8)
              + " centavos";
    }
    else if (amount.length() == 9) {
      // The millions branch uses "milhões" even when the leading digit is 1.
      retorno += amount.substring(0, 1)
              + " milhões e "
              + amount.substring(1, 4)
              + " mil e "
              + amount.substring(4, 7)
              + " reais e "
              + amount.substring(7, 9)
              + " centavos";
    }
    return retorno;
  }

}
