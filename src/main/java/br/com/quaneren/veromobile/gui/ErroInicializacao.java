/*
 * A fixed error screen for a failed start-up. onCreate only sets the font and button style. The
 * menu button and back both close it with RESULT_OK, so the caller cannot tell which one the user
 * chose.
 */
package br.com.quaneren.veromobile.gui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.quaneren.veromobile.R;
import unnamed.ButtonStyler;
import unnamed.MenuActivity;

public class ErroInicializacao
  extends MenuActivity
{
  public void menuVero(View view)
  {
    // A tap that isRapidClick flags returns without closing the screen.
    if (isRapidClick()) {
      return;
    }
    
    setResult(RESULT_OK);
    finish();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
  
  @Override
  public void onBackPressed()
  {
    setResult(RESULT_OK);
    finish();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.screen_5);
    
    // 1 locks the screen to portrait.
    setRequestedOrientation(1);
    
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    
    Typeface tf = Typeface.createFromAsset(getAssets(), "conre19.TTF");
    
    TextView errorText = (TextView)findViewById(R.id.erro);
    errorText.setTypeface(tf);
    
    Button nextButton = (Button)findViewById(R.id.menu_button);
    nextButton.setTypeface(tf);
    new ButtonStyler(getApplicationContext()).styleButton(nextButton, "Voltar ao início");
  }
}
