/*
 * Lists up to ten recent rejected transactions, grouped under date headers. onCreate reads the
 * records from the shared rejection store and builds a flat list of Rejection entries. It inserts
 * a header entry whenever a record's date differs from the previous record's, then adds the record
 * itself. RejectionAdapter draws header entries with a relative date label, and record entries
 * with time, masked card, return code with its title, and the formatted amount.
 */
package br.com.quaneren.veromobile.gui;

import android.app.ListActivity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import br.com.quaneren.veromobile.R;
import unnamed.RejectionRecord;
import unnamed.ReturnCodes;
import unnamed.BaseTransaction;

public class Rejeicoes extends ListActivity {

	/**
	 * One list entry. isHeader 1 marks a date header and 0 marks a rejection; a header entry also
	 * carries the fields of the record it precedes.
	 */
	public final class Rejection {
		private String code;
		String card;
		String date;
		String time;
		String status;
		String amount;
		int isHeader;

		public Rejection(String code, String card, String date, String time, String status, String amount, int isHeader) {
			this.code = code;
			this.card = card;
			this.date = date;
			this.time = time;
			this.status = status;
			this.amount = amount;
			this.isHeader = isHeader;
		}
	}

	public final class RejectionAdapter extends ArrayAdapter<Rejection> {
		int layoutRes = R.layout.activity_rejeicoes_item;
		Context context;
		List<Rejection> items = new ArrayList<Rejection>();

		public RejectionAdapter(Context c, List<Rejection> i) {
			super(c, R.layout.activity_rejeicoes_item, i);
			this.context = c;
			this.items = i;
		}

		final class DateHolder {
			TextView dateView;
		}

		final class ItemHolder {
			TextView timeView;
			TextView cardView;
			TextView dateView;
			TextView amountView;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {

			View v = null;
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			Rejection item = this.items.get(position);

			if (item.isHeader == 1) {

				v = inflater.inflate(R.layout.activity_rejeicoes_header, null);

				DateHolder holder = new DateHolder();

				holder.dateView = (TextView) v.findViewById(R.id.text_view);

				SimpleDateFormat os = new SimpleDateFormat("dd/MM/yyyy",
						Locale.US);

				String ts = item.date;

				Date now = new Date();

				// diff is the number of whole days since the header's date, truncated. A date that
				// cannot be parsed leaves diff at 0 and shows Hoje.
				long diff = 0;
				try {
					Date lastApplyDate = os.parse(item.date);
					diff = (now.getTime() - lastApplyDate.getTime())
							/ (1000 * 60 * 60 * 24);
				} catch (Exception e) {
				}
				
				// Headers from 2 to 60 days back show only dd/MM, the first five characters; older
				// ones keep the full dd/MM/yyyy. A future date gives zero or a negative diff and
				// so shows Hoje or dd/MM.
				if (diff == 0)
					ts = "Hoje";
				else if (diff == 1)
					ts = "Ontem";
				else if (diff <= 60)
					ts = ts.substring(0, 5);

				holder.dateView.setText(ts);

				Typeface font19 = Typeface.createFromAsset(getAssets(),
						"conre19.TTF");
				holder.dateView.setTypeface(font19);

				v.setTag(holder);

			} else {
				v = inflater.inflate(this.layoutRes, parent, false);

				ItemHolder holder = new ItemHolder();

				Typeface myFont = Typeface.createFromAsset(getAssets(),
						"conre17.TTF");
				Typeface font19 = Typeface.createFromAsset(getAssets(),
						"conre19.TTF");

				holder.timeView = (TextView) v.findViewById(R.id.text_view_time);
				holder.cardView = (TextView) v.findViewById(R.id.text_view_card);
				holder.dateView = (TextView) v.findViewById(R.id.text_view_date);
				holder.amountView = (TextView) v.findViewById(R.id.text_view_amount);

				holder.timeView.setTypeface(font19);

				holder.timeView.setText(this.items.get(position).time);
				holder.cardView.setTypeface(myFont);
				holder.cardView.setText(this.items.get(position).card);

				holder.dateView.setTypeface(myFont);

				// The code shown in brackets is the record's arc, and its title is looked up in
				// ReturnCodes.
				String code = this.items.get(position).status;

				if (this.items.get(position).status != null) {
					holder.dateView.setText("[" + code + "] "
							+ ReturnCodes.findReturnCode(code).title);
				} else {
					holder.dateView.setText("[" + code + "] Erro não identificado");
				}

				holder.amountView.setText(formatCurrency(this.items.get(position).amount));
				holder.amountView.setTypeface(font19);

				v.setTag(holder);
			}
			return v;
		}

	}

	/**
	 * The amount string is in cents, so "123456" becomes 1.234,56 with Brazilian separators. An
	 * empty string gives empty output, and non-numeric text makes parseDouble throw
	 * NumberFormatException.
	 */
	public static String formatCurrency(String amount) {
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(
				new Locale("pt", "BR"));
		DecimalFormat df = new DecimalFormat("###,###,##0.00", otherSymbols);
		if (amount.length() > 0) {
			return df.format(Double.parseDouble(amount) / 100.);
		} else
			return "";
	}

	private Rejection createItem(String code, String card, String date,
			String time, String status, String amount, int isHeader) {
		return new Rejection(code, card, date, time, status, amount, isHeader);
	}

	private void close() {
		setResult(2);
		finish();
	}

	@Override
	public void onBackPressed() {
		close();
	}

	/**
	 * Replaces F and X with * and splits the text into dot-separated groups of four, with a
	 * shorter last group if needed. For example, 1234FFFF5678 becomes 1234.****.5678. A null card
	 * gives an empty string.
	 */
	private static String maskCard(String card) {
		
		String c = "";

		if(card==null) return "";
		
		card = card.replace("F", "*").replace("X", "*");;

		String s = "";
		for (int i = 0; i < card.length(); i += 4) {
			if (i > 0)
				s += ".";
			s += card.substring(i, (i + 4 < card.length() ? i + 4
					: card.length()));
		}

		c = s;

		return c;
	}

	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_rejeicoes);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Typeface font19 = Typeface.createFromAsset(getAssets(), "conre19.TTF");
        TextView title = (TextView) findViewById(R.id.text_view_title);
        title.setTypeface(font19);
        title.setText("Rejeições");
		
        List<Rejection> items = new ArrayList<Rejeicoes.Rejection>();
				
		// At most ten records, in the order the store returns them. Headers are placed correctly
		// only when records with the same date sit next to each other.
		Vector<RejectionRecord> list = BaseTransaction.rejectionStore.listRejections(10);
		
		String lastDate = null;
		
	    for(int i=0;i<list.size();i++) {
	    	String code = list.get(i).authorization;
	    	String timestamp = list.get(i).transactionDate;
	    	// The positions assume a timestamp laid out as yyyy-MM-dd, one separator, then HH:mm
	    	// at 11 to 16. A shorter string throws StringIndexOutOfBoundsException.
	    	String tm = list.get(i).transactionDate.substring(11, 16);
	    	String card = maskCard(list.get(i).pan);
	    	String status = list.get(i).arc;
	    	String amount = list.get(i).amount;
	    	String date = timestamp.substring(0, 10);
	    	// A header is inserted before the first record of each new calendar date and is shown
	    	// as dd/MM/yyyy.
	    	if(!date.equals(lastDate)) {
		    	String dt = timestamp.substring(8, 10) + "/" + timestamp.substring(5, 7) + "/" + timestamp.substring(0, 4);
		    	items.add(createItem(code, card, dt, tm, status, amount, 1));
	    	}
	    	lastDate = date;
	    	String dt = timestamp.substring(8, 10) + "/" + timestamp.substring(5, 7) + "/" + timestamp.substring(0, 4);
	    	items.add(createItem(code, card, dt, tm, status, amount, 0));
	    }

		RejectionAdapter adapter = new RejectionAdapter(this, items);
		this.setListAdapter(adapter);
	}
	
	public void voltarMenuAnterior(View v) {
		close();
	}
}
