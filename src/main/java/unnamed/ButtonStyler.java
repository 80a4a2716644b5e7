/*
 * Gives a Button one fixed look: a font read from the app's assets through the AssetManager taken
 * at construction, the given text at size 20, white text and the button_selector background.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.Button;

import br.com.quaneren.veromobile.R;

public final class ButtonStyler {
	private AssetManager am;

	public ButtonStyler(Context context) {
		am = context.getAssets();
	}

	public final void styleButton(Button button, String text) {
		Typeface fonte = Typeface.createFromAsset(am, "conre19.TTF");
		button.setTypeface(fonte);
		button.setText(text);
		button.setTextSize(20);
		button.setTextColor(Color.parseColor("#ffffff"));
		button.setBackgroundResource(R.drawable.button_selector);
	}
}
