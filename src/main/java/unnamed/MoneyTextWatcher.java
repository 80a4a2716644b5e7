/*
 * Reformats an EditText as a Brazilian-format currency amount after every edit, treating the typed
 * digits as cents.
 */
package unnamed;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class MoneyTextWatcher implements TextWatcher {
    private static final InputFilter[] lengthFilters = new InputFilter[] {new InputFilter.LengthFilter(13)};
    private static final DecimalFormat moneyFormat = new DecimalFormat("###,###,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR")));
    private EditText editText;

    public MoneyTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable text) {
        // The watcher is detached while the text is replaced, because replace would otherwise
        // trigger afterTextChanged again.
        editText.removeTextChangedListener(this);
        String value = text.toString().replaceAll("[\\D]", "");
        // Every non-digit is dropped and the number is divided by 100: digits 123456 become
        // 1.234,56, and no digits give 0,00.
        String formatted = moneyFormat.format(Double.parseDouble(value.equals("") ? "0" : value)/100);
        text.setFilters(lengthFilters);
        text.replace(0, text.length(), formatted);
        // Moving the cursor to the end makes the next typed digit append.
        editText.setSelection(text.length());
        editText.addTextChangedListener(this);
    }
    
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
