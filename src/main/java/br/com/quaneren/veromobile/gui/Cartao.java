/*
 * Shows the screen that waits for the card: a frame animation, a text line that showMessage
 * replaces, and a signal icon chosen from AppState.attempts. onCreate builds one of two frame
 * lists, depending on whether AppState.reader is a BaseTerminal. It also puts this instance in
 * AppState.cardScreen, and onDestroy clears it again. The animation runs only while the window has
 * focus. Back and the on-screen back handler both cancel AppState.connection and finish with
 * RESULT_CANCELED.
 */
package br.com.quaneren.veromobile.gui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quaneren.veromobile.R;

import unnamed.AnimationController;
import unnamed.AppState;
import unnamed.BaseTerminal;
import unnamed.MenuActivity;

public class Cartao extends MenuActivity {

	/**
	 * Assigned in onCreate, so showMessage cannot be used before onCreate has run.
	 */
	private TextView messageView;
	/**
	 * Frames are added once in onCreate. After that, focus changes only start and stop this
	 * animator.
	 */
	public AnimationController imageAnimator;
	
	/**
	 * Cancels the shared connection before the screen closes, then reports RESULT_CANCELED to the
	 * activity that started this one.
	 */
	private void cancelTransaction() {
		AppState.connection.cancel();
		
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Replaces the whole text of the message line. It does not append to it.
	 */
	public final void showMessage(final String m) {
		this.messageView.setText(m);
	}

	/**
	 * Back cancels the transaction at once, with no confirmation dialog.
	 */
	@Override
	public void onBackPressed() {
		this.cancelTransaction();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cartao);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
		this.messageView = (TextView)this.findViewById(R.id.cartao_mensagem);
		Typeface font = Typeface.createFromAsset(getAssets(), "conre19.TTF");
		messageView.setTypeface(font);

		final DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// On low-density screens the message is shrunk to 20 sp, because setTextSize(float) uses
		// scaled pixels.
		if(metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
			this.messageView.setTextSize(20);
		}
		
		// Configuração de animação
		this.imageAnimator = new AnimationController((ImageView)this.findViewById(R.id.cartao_amimacao));
		// With a BaseTerminal reader, 28 frames (car0 to car27) run at 80 ms each, but car12 and
		// car27 are held 1000 ms. One pass takes 26 x 80 + 2 x 1000 = 4080 ms.
		if(AppState.reader instanceof BaseTerminal) {
			this.imageAnimator.addFrame(R.drawable.car0, 80);
	   		this.imageAnimator.addFrame(R.drawable.car1, 80);
	   		this.imageAnimator.addFrame(R.drawable.car2, 80);
	   		this.imageAnimator.addFrame(R.drawable.car3, 80);
	   		this.imageAnimator.addFrame(R.drawable.car4, 80);
	   		this.imageAnimator.addFrame(R.drawable.car5, 80);
	   		this.imageAnimator.addFrame(R.drawable.car6, 80);
	   		this.imageAnimator.addFrame(R.drawable.car7, 80);
	   		this.imageAnimator.addFrame(R.drawable.car8, 80);
	   		this.imageAnimator.addFrame(R.drawable.car9, 80);
	   		this.imageAnimator.addFrame(R.drawable.car10, 80);
	   		this.imageAnimator.addFrame(R.drawable.car11, 80);
	   		this.imageAnimator.addFrame(R.drawable.car12, 1000);
	   		this.imageAnimator.addFrame(R.drawable.car13, 80);
	   		this.imageAnimator.addFrame(R.drawable.car14, 80);
	   		this.imageAnimator.addFrame(R.drawable.car15, 80);
	   		this.imageAnimator.addFrame(R.drawable.car16, 80);
	   		this.imageAnimator.addFrame(R.drawable.car17, 80);
	   		this.imageAnimator.addFrame(R.drawable.car18, 80);
	   		this.imageAnimator.addFrame(R.drawable.car19, 80);
	   		this.imageAnimator.addFrame(R.drawable.car20, 80);
	   		this.imageAnimator.addFrame(R.drawable.car21, 80);
	   		this.imageAnimator.addFrame(R.drawable.car22, 80);
	   		this.imageAnimator.addFrame(R.drawable.car23, 80);
	   		this.imageAnimator.addFrame(R.drawable.car24, 80);
	   		this.imageAnimator.addFrame(R.drawable.car25, 80);
	   		this.imageAnimator.addFrame(R.drawable.car26, 80);
	   		this.imageAnimator.addFrame(R.drawable.car27, 1000);
   		}
		else {
			
			((ImageView)this.findViewById(R.id.cartao_imagem)).setImageResource(R.drawable.car000000);
			
	   		// Any other reader also gets a fixed image in cartao_imagem. Its animation has 42
	   		// frames of 100 ms, except car00014 at 1000 ms and car00037 at 500 ms.
	   		this.imageAnimator.addFrame(R.drawable.car00000, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00001, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00002, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00003, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00004, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00005, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00006, 100);
	   		// car00006 is added five times in a row, so that picture stays on screen for 5 x 100 =
	   		// 500 ms.
	   		this.imageAnimator.addFrame(R.drawable.car00006, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00006, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00006, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00006, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00007, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00008, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00009, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00010, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00011, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00012, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00013, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00014, 1000);
	   		
	   		this.imageAnimator.addFrame(R.drawable.car00015, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00016, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00017, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00018, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00019, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00020, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00021, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00022, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00023, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00024, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00025, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00026, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00027, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00028, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00029, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00030, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00031, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00032, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00033, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00034, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00035, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00036, 100);
	   		this.imageAnimator.addFrame(R.drawable.car00037, 500);
		}
		 
		// Stays set only for the life of this activity, because onDestroy sets it back to null.
		AppState.cardScreen = this;
		
		ImageView img = (ImageView)this.findViewById(R.id.cartao_sinal);
		// Picks the signal icon from the attempt count: below 10 gives wifi_fundo, 10 to 25
		// wifi_um, 26 to 60 wifi_dois, 61 to 80 wifi_tres, and above 80 wifi_quatro. For example,
		// 25 gives wifi_um and 26 gives wifi_dois.
		if (AppState.attempts < 10) {
			img.setImageResource(R.drawable.wifi_fundo);
		} else if (AppState.attempts <= 25) {
			img.setImageResource(R.drawable.wifi_um);
		} else if (AppState.attempts <= 60) {
			img.setImageResource(R.drawable.wifi_dois);
		} else if (AppState.attempts <= 80) {
			img.setImageResource(R.drawable.wifi_tres);
		} else {
			img.setImageResource(R.drawable.wifi_quatro);
		}
		
		
	}

	@Override
	protected void onDestroy() {
		// The shared reference is cleared before the superclass tears the activity down.
		AppState.cardScreen = null;
		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first start happens when the window first gains focus after onCreate, not in
		// onCreate itself.
		if(hasFocus) {
			this.imageAnimator.startAnimation();
		}
		else {
			this.imageAnimator.stopAnimation();
		}
	}
	
	/**
	 * Has the public void (View) form that a layout's android:onClick attribute requires. It
	 * cancels exactly as Back does.
	 */
	public void voltarMenuAnterior(View v) {
		this.cancelTransaction();
	}
}
