/*
 * Shows why a transaction failed, choosing the title and message from AppState.transaction.status
 * in onCreate. When the user leaves, it returns a result describing that transaction. The menu
 * button and back both go through onBackPressed, which sets RESULT_OK with card, value and error
 * extras and finishes. A text-to-speech engine created in onCreate reads a fixed phrase when the
 * reader icon is tapped. onDestroy shuts that engine down.
 */
package br.com.quaneren.veromobile.gui;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;
import unnamed.ButtonStyler;
import unnamed.MenuActivity;
import unnamed.ReturnCodes;
import unnamed.BaseTransaction;

public class Erro
  extends MenuActivity
{
  private TextToSpeech tts;
  private TextView errorText;
  private TextView titleText;
  
  public void menuVero(View view)
  {
    // Returns early when isRapidClick reports a repeated tap. Otherwise it leaves exactly as back
    // does.
    if (isRapidClick()) {
      return;
    }
    onBackPressed();
  }
  
  /**
   * Results from screens started here are ignored.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
  
  @Override
  public void onBackPressed()
  {
    Intent returnIntent = new Intent();
    
    // The extras are read from the shared AppState transaction by tag number. TRANSACAO is empty
    // when no terminal is set.
    returnIntent.putExtra("SERIAL",
      BaseTransaction.configStore.get("BRS", "UPIN"));
    
    returnIntent.putExtra("BANDEIRA",
      AppState.transaction.getTagValue(77));
    returnIntent.putExtra("NUMCARTAO", 
      AppState.transaction.getTagValue(3));
    returnIntent.putExtra("TRANSACAO", 
      AppState.terminal == null ? "" : AppState.terminal.getLabel());
    returnIntent.putExtra("VALOR", 
      AppState.transaction.getTagValue(5));
    returnIntent.putExtra("PARCELAS", 
      AppState.transaction.getTagValue(13));
    returnIntent.putExtra("CNPJ_ADQUIRENTE", 
      "00000000000000");
    returnIntent.putExtra("NOME_ADQUIRENTE", 
      "EXEMPLO");
    
    // ERRO joins whatever title and message ended up on screen as "title. message".
    returnIntent.putExtra("ERRO", 
      (titleText.getText().toString()) + ". " + errorText.getText().toString());
    
    setResult(RESULT_OK, returnIntent);
    finish();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.screen_4);
    
    // 1 locks the screen to portrait.
    setRequestedOrientation(1);
    
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    
    Typeface tf = Typeface.createFromAsset(getAssets(), "conre19.TTF");
    
    errorText = ((TextView)findViewById(R.id.erro));
    errorText.setTypeface(tf);
    
    titleText = ((TextView)findViewById(R.id.title));
    titleText.setTypeface(tf);
    
    // Only statuses 30 and 2 set the title. Every other case leaves the title from the layout in
    // place.
    switch (AppState.transaction.status) {
    case 30: 
      ConnectivityManager cm = 
        (ConnectivityManager)getSystemService("connectivity");
      // The network counts as present only when an active network exists and reports connected.
      // Without it, a fixed no-internet message replaces the text from tag 11.
      boolean hasInternet = 
        (cm.getActiveNetworkInfo() != null) && 
        (cm.getActiveNetworkInfo().isConnected());
      if (!hasInternet) {
        titleText.setText("Sem Internet");
        errorText.setText("Esta transação exige conexão de rede. Por favor, ative sua Internet");
      } else {
        titleText.setText("Problemas de comunicação");
        errorText.setText(AppState.transaction.getTagValue(11));
      }
      break;
    case 40: 
      errorText.setText("Transação cancelada");
      break;
    case 2: 
      // The return code in tag 10 supplies both the title and the description.
      ReturnCodes.ReturnCode desc = ReturnCodes.findReturnCode(
        AppState.transaction.getTagValue(10));
      titleText.setText(desc.title);
      errorText.setText(desc.description);
      break;
    
    case 20: 
      errorText.setText(AppState.transaction.getTagValue(11));
      break;
    default: 
      errorText.setText("Erro não identificado, tente novamente");
    }
    
    Button nextButton = (Button)findViewById(R.id.menu_button);
    nextButton.setTypeface(tf);
    new ButtonStyler(getApplicationContext()).styleButton(nextButton, 
      "Voltar ao início");
    
    tts = new TextToSpeech(getBaseContext(), new TextToSpeech.OnInitListener()
    {
      @Override
      public void onInit(int status)
      {
        // When the pt-BR language is missing or unsupported it falls back to US English.
        if (status == TextToSpeech.SUCCESS)
        {
          int res = tts.setLanguage(new Locale("pt", "BR"));
          if ((res == TextToSpeech.LANG_MISSING_DATA) || (res == TextToSpeech.LANG_NOT_SUPPORTED)) {
            tts.setLanguage(Locale.US);
          }
        }
      }
    });
    View ri = findViewById(R.id.reader_icon);
    ri.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        // The four-argument speak exists from API 21 on. Queue mode 0 flushes anything still being
        // spoken.
        if (Build.VERSION.SDK_INT >= 21) {
          tts.speak("Transação não autorizada", 0, null, null);
        } else {
          tts.speak("Transação não autorizada", 0, null);
        }
      }
    });
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Releases the speech engine created in onCreate.
    if (tts != null) {
      tts.shutdown();
    }
  }
}
