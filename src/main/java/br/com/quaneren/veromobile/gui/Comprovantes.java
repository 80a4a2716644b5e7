/*
 * Lists stored authorization records of origin BRS as receipts grouped under date header rows, and
 * opens the receipt screen for the row tapped. onCreate reads the geraComprovante extra to choose
 * the mode and title. loadTransactions then walks the record store into Transaction rows, which
 * TransactionAdapter draws. A tap starts ImpressaoComprovante2 to reprint or to reverse the
 * transaction. When that screen returns, onActivityResult reloads the list in mode 1 and, unless
 * the child returned 2, passes the child's result up and finishes. RemoveOldDialog deletes records
 * older than a picked date and reloads the list.
 */
package br.com.quaneren.veromobile.gui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import br.com.quaneren.veromobile.R;
import unnamed.AuthorizationRecord;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import unnamed.MenuActivity;
import android.app.DialogFragment;
import unnamed.BaseTransaction;

public class Comprovantes
  extends MenuActivity
{
  /**
   * 0 unless a geraComprovante extra other than "0" is present, in which case onCreate sets 1.
   * Mode 0 hides records without a card number and uses the modo_tef_item layout. Mode 1 keeps
   * them, shows the remove option and reloads after a child screen returns.
   */
  private int mode;
  private ListView listView;
  
  /**
   * A row is either a date header or a transaction item. A header has isHeader 1 and holds only a
   * position and a dd/MM/yyyy date. An item has isHeader 0 and carries the record's access key.
   * Headers keep a null key, which the click handler uses to ignore them.
   */
  public final class Transaction
  {
    private int position;
    private String label;
    private String productCode;
    private String holderId;
    
	String amount;
    String maskedCard;
    String transactionType;
    String key;
    String date;
    int isHeader;
    int iconResId;
    
    public Transaction(String label, String amount, String maskedCard,
        String productCode, String key, int position, String date, String transactionType,
        String holderId, int isHeader, int iconResId)
    {
      this.label           = label;
      this.amount          = amount;
      this.maskedCard      = maskedCard;
      this.productCode     = productCode;
      this.key             = key;
      this.position        = position;
      this.date            = date;
      this.transactionType = transactionType;
      this.holderId        = holderId;
      this.isHeader        = isHeader;
      this.iconResId       = iconResId;
    }
  }

  /**
   * Draws rows from the list passed to the constructor, which is also the list handed to
   * ArrayAdapter. Every call inflates a new view and builds a fresh holder.
   */
  public final class TransactionAdapter
    extends ArrayAdapter<Transaction>
  {
    int layoutRes;
    Context context;
    List<Transaction> items = new ArrayList<Transaction>();
    
    public TransactionAdapter(Context hostContext, int r, List<Transaction> items) {
      super(hostContext, r, items);
      this.layoutRes = r;
      this.context   = hostContext;
      this.items     = items;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater)Comprovantes.this.getApplicationContext()
        .getSystemService("layout_inflater");
      Transaction item = (Transaction)this.items.get(position);
      if (item.isHeader == 1) {
        View header = inflater.inflate(R.layout.date_header, null);
        DateHeaderHolder holder = new DateHeaderHolder();
        holder.dateText = ((TextView)header.findViewById(R.id.text));
        
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String dateLabel = item.date;
        Date now = new Date();
        long daysDiff = 0;
        try {
          Date tDate = f.parse(item.date);
          // Counts whole days since midnight of the header date, truncated. A header for today
          // gives 0 at any hour, and yesterday's gives 1 (24 hours plus today's hours, divided by
          // 86400000). If parsing fails, daysDiff stays 0 and the header reads Hoje.
          daysDiff = (now.getTime() - tDate.getTime()) / 86400000;
        }
        catch (Exception ex) {}
        if (daysDiff == 0) {
          dateLabel = "Hoje";
        }
        else if (daysDiff == 1) {
          dateLabel = "Ontem";
        }
        else if (daysDiff <= 60) {
          dateLabel = dateLabel.substring(0, 5);
        }
        holder.dateText.setText(dateLabel);
        Typeface tf = Typeface.createFromAsset(Comprovantes.this.getAssets(), "conre19.TTF");
        holder.dateText.setTypeface(tf);
        header.setTag(holder);
        return header;
      }
      
      // Item rows use the layout chosen by mode in loadTransactions.
      View row = inflater.inflate(this.layoutRes, parent, false);
      ItemHolder holder = new ItemHolder();
      Typeface tf = Typeface.createFromAsset(Comprovantes.this.getAssets(), "conre17.TTF");
      Typeface tfBold = Typeface.createFromAsset(Comprovantes.this.getAssets(), "conre19.TTF");
      
      holder.icon           = ((ImageView) row.findViewById(R.id.icon));
      holder.transactionText = ((TextView) row.findViewById(R.id.transactionType));
      holder.cardText       = ((TextView) row.findViewById(R.id.cardNumber));
      holder.amountText     = ((TextView) row.findViewById(R.id.amount));
      
      holder.transactionText.setTypeface(tf);
      holder.cardText.setTypeface(tfBold);
      holder.amountText.setTypeface(tfBold);
      
      holder.icon.setImageResource(((Transaction) this.items.get(position)).iconResId);
      holder.icon.setVisibility(View.VISIBLE);
      holder.cardText.setText(((Transaction)this.items.get(position)).maskedCard);
      holder.transactionText.setText(((Transaction)this.items.get(position)).transactionType);
      // amount holds the raw cent string, so formatCurrency turns it into reais here.
      holder.amountText.setText(Comprovantes.formatCurrency(item.amount));
      row.setTag(holder);
      return row;
    }
    
    final class DateHeaderHolder { TextView dateText; }
    
    final class ItemHolder {
      ImageView icon;
      TextView cardText;
      TextView transactionText;
      TextView amountText;
    }
  }

  /**
   * Reads amount as a whole number of cents and formats it with pt-BR symbols: "123456" gives
   * 1.234,56 and "5" gives 0,05. An empty string returns an empty result. A non-numeric string
   * makes parseDouble throw.
   */
  public static String formatCurrency(String amount)
  {
    Locale locale = new Locale("pt", "BR");
    DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
    DecimalFormat decFormat = new DecimalFormat("###,###,##0.00", dfs);
    String result = "";
    if (amount.length() > 0)
      result = decFormat.format(Double.parseDouble(amount) / 100.0D);
    return result;
  }

  // Masks F/X digits and groups the card number in blocks of four separated by dots
  private static String maskCard(String raw)
  {
    if (raw == null) return "";
    String masked = raw.replace("F", "*").replace("X", "*");
    String formatted = "";
    int i = 0;
    // Each pass appends up to four characters, and the last group may be shorter.
    // "1234FFFFFFFF5678" becomes 1234.****.****.5678, and a ten-character number gives groups of
    // 4, 4 and 2.
    for (i = 0; i < masked.length(); i += 4) {
      if (i > 0) formatted = formatted + ".";
      formatted = formatted + masked.substring(i, i + 4 < masked.length() ? i + 4 : masked.length());
    }
    return formatted;
  }

  /**
   * Rebuilds the whole list from the record store and installs a new adapter and click listener,
   * so it can run again after records change. It uses the store's cursor (findByOrigin, then
   * next). Every branch of the loop must advance that cursor exactly once, or the loop would
   * repeat the same record.
   */
  private void loadTransactions() {
    List<Transaction> items = new ArrayList<Transaction>();
    AuthorizationRecord aut = BaseTransaction.records.findByOrigin("BRS");
    String lastDate = null;
    int position = 0;
    while (aut != null) {
      String vlr = aut.fields.get("VLR");
      // Records whose VLR parses to zero are skipped, while a missing or empty VLR is kept.
      // parseInt throws on a non-numeric value.
      if ((vlr == null) || 
        (vlr.length() <= 0) || 
        (Integer.parseInt(vlr) != 0)) {
        // the key starts with the date as yyyyMMdd, followed by the authorization
        String autd = aut.accessKey.substring(8, aut.accessKey.length());
        String date = aut.accessKey.substring(0, 8);
        
        // In mode 0 a record with an empty PAN is dropped before any header is added. A date whose
        // records all lack a card therefore gets no header.
        if ((mode == 0) && (aut.fields.get("PAN").length() == 0)) {
          aut = BaseTransaction.records.next();
        } else {
          // Consecutive kept records of one date share a single header. A date that comes back
          // after a different date gets another header. The header date is rebuilt from yyyyMMdd
          // as dd/MM/yyyy.
          if (!date.equals(lastDate)) {
            String dateLabel = date.substring(6, 8) + "/" + date.substring(4, 6) + "/" + 
              date.substring(0, 4);
            Transaction th = new Transaction(null, null, null, null, null, position, dateLabel, null, null, 1, 0);
            items.add(th);
          }
          
          lastDate = date;
          
          // The label joins the type, the authorization, the value and the date. The value comes
          // from the first 12 VLR digits: VLR "000000150025" gives 1500,25. The value is blank
          // when VLR is shorter than 12 characters.
          String label = aut.fields.get("TXN") + " " + autd + 
            "\n R$ " + 
            (vlr != null && vlr.length() >= 12 ? 
              String.valueOf(Integer.parseInt(vlr.substring(0, 10))) + "," + vlr.substring(10, 12) : "") + 
            "\n " + 
            date.substring(6, 8) + "/" + date.substring(4, 6) + "/" + date.substring(0, 4);
          
          String amount = vlr != null ? vlr : "";
          String maskedCard = maskCard(aut.fields.get("PAN"));
          String productCode = aut.fields.get("TPC");
          String key = aut.accessKey;
          String dateLabel = date.substring(6, 8) + "/" + date.substring(4, 6) + "/" + date.substring(0, 4);
          String transactionType = aut.fields.get("TXN");
          String holderId = aut.fields.get("CDH");
          String voucher = aut.voucher;
          
          // card brand icon, chosen from the voucher text, product code and card prefix
          int icon = R.drawable.ic_lista_padrao;
          
          // maskCard never returns null, so in practice only a null product code lands on the
          // default here. An ELO mention in the voucher wins over the product code. For 03, 03C
          // and 03D, the card's first digit or dotted prefix picks the brand. Anything unmatched
          // keeps the default icon.
          if ((productCode == null) || (maskedCard == null)) {
            icon = R.drawable.ic_lista_padrao;
          }
          else if ((voucher != null) && ((voucher.contains(" ELO")) || (voucher.contains("ELO ")))) {
            icon = R.drawable.ic_lista_elo;
          } else if (productCode.equals("01")) {
            icon = R.drawable.ic_lista_credito;
          } else if (productCode.equals("02")) {
            icon = R.drawable.ic_lista_debito;
          } else if ((productCode.equals("03")) || (productCode.equals("03C")) || (productCode.equals("03D"))) {
            if (maskedCard.length() == 0) {
              icon = R.drawable.ic_lista_sem_cartao;
            } else if (maskedCard.charAt(0) == '4') {
              icon = R.drawable.ic_lista_visa;
            } else if (maskedCard.charAt(0) == '5') {
              icon = R.drawable.ic_lista_master;
            } else if ((maskedCard.startsWith("6271.55")) || (maskedCard.startsWith("6396.64"))) {
              icon = R.drawable.ic_lista_credito;
            } else if ((maskedCard.startsWith("0019")) || (maskedCard.startsWith("6278.94")) || (maskedCard.startsWith("6047"))) {
              icon = R.drawable.ic_lista_regional;
            }
          }
          
          // position counts only item rows, so a header shares the position of the item after it.
          items.add(new Transaction(label, amount, maskedCard, productCode, key, position, dateLabel, transactionType, holderId, 0, icon));
          
          aut = BaseTransaction.records.next();
          position++;
        }
      } else {
        aut = BaseTransaction.records.next();
      }
    }
    
    TransactionAdapter adapter = mode == 0 ? 
      new TransactionAdapter(this, R.layout.modo_tef_item, items) : 
      new TransactionAdapter(this, R.layout.list_item, items);
    
    listView = ((ListView)findViewById(R.id.list_transactions));
    listView.setAdapter(adapter);
    
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        Transaction v = (Transaction)parent.getItemAtPosition(position);
        String key = v.key;
        // Header rows have a null key, so tapping them does nothing.
        if (key == null) return;
        String autd = key.substring(8, key.length());
        String date = key.substring(0, 8);
        
        Bundle extras = getIntent().getExtras();
        // Without extras a tap does nothing.
        if (extras != null)
        {
          String signal = extras.getString("geraComprovante");
          // "1" reprints the receipt. Any other value also asks for a reversal, passing the
          // authorization and the original yyyyMMdd date split from the key. Both paths use
          // request code 9999, which onActivityResult does not check.
          if (signal.equals("1"))
          {
            Intent myIntent = new Intent(Comprovantes.this, ImpressaoComprovante2.class);
            myIntent.putExtra("chave", key);
            myIntent.putExtra("geraComprovante", "1");
            startActivityForResult(myIntent, 9999);
          }
          else
          {
            Intent myIntent = new Intent(Comprovantes.this, ImpressaoComprovante2.class);
            myIntent.putExtra("chave", key);
            myIntent.putExtra("geraComprovante", "1");
            myIntent.putExtra("estornar", true);
            myIntent.putExtra("autorizacaoEstornar", autd);
            myIntent.putExtra("dataOri", date);
            startActivityForResult(myIntent, 9999);
          }
        }
      }
    });
  }
  
  private void cancel()
  {
    // Result 2 marks backing out of this list. onActivityResult treats the same code from a child
    // as a reason to stay here.
    setResult(2);
    finish();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // In mode 1 the list is rebuilt first, so it shows the store as it stands after the child
    // closes.
    if (mode == 1) {
      loadTransactions();
    }
    
    // Any other child result is forwarded to this activity's caller together with its data, and
    // this screen closes.
    if (resultCode != 2) {
      setResult(resultCode, data);
      finish();
    }
  }
  
  @Override
  public void onBackPressed()
  {
    cancel();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.comprovantes);
    
    Typeface tf = Typeface.createFromAsset(getAssets(), "conre19.TTF");
    
    TextView label = (TextView)findViewById(R.id.label);
    label.setTypeface(tf);
    label.setText("Comprovantes");
    
    Bundle extras = getIntent().getExtras();
    // With no extras the screen stays in mode 0 with the Comprovantes title. "0" keeps mode 0 but
    // shows the title Estorno. Any other value switches to mode 1 and shows the remove option.
    if (extras != null) {
      if (extras.getString("geraComprovante").equals("0")) {
        label.setText("Estorno");
      } else {
        mode = 1;
        View b = findViewById(R.id.option_remove);
        b.setVisibility(View.VISIBLE);
      }
    }
    
    loadTransactions();
  }

  public void remover(View v) {
    // Click handler for the remove option. It opens RemoveOldDialog preset to today and tags it
    // with the clicked view's id. The dialog cannot be dismissed by back or by touching outside
    // it.
    RemoveOldDialog d = new RemoveOldDialog();
    Calendar calendar = Calendar.getInstance();
    d.owner = this;
    // Calendar.MONTH is 0-based.
    d.year = calendar.get(Calendar.YEAR);
    d.month = calendar.get(Calendar.MONTH);
    d.day = calendar.get(Calendar.DAY_OF_MONTH);
    FragmentManager fm = getFragmentManager();
    String tag = "" + v.getId();
    d.setCancelable(false);
    d.setShowsDialog(true);
    FragmentTransaction ft = fm.beginTransaction();
    ft.add(d, tag);
    ft.commit();
  }

  public void voltarMenuAnterior(View v) {
    cancel();
  }

  /**
   * Date picker whose chosen date becomes an age limit for deleting BRS records. Afterwards it
   * reloads the owning list.
   */
  public static final class RemoveOldDialog
    extends DialogFragment
    implements DatePickerDialog.OnDateSetListener
  {
    int year;
    int month;
    int day;
    Comprovantes owner;
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
      // On recreation the saved values replace the field defaults. owner is taken from the hosting
      // activity because the fields set in remover do not survive re-creation.
      if (savedInstanceState != null) {
        year = savedInstanceState.getInt("year", year);
        month = savedInstanceState.getInt("month", month);
        day = savedInstanceState.getInt("day", day);
      }
      owner = (Comprovantes) getActivity();
      final DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
      dialog.setMessage("Remover comprovantes anteriores a:");
      // The OK button hands the click to the picker dialog's own handling, which reports the
      // chosen date through onDateSet.
      dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface iface, int arg1)
        {
          dialog.onClick(iface, arg1);
        }
      });
      return dialog;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
      super.onSaveInstanceState(outState);
      // This saves the starting date given to the picker, not the user's current selection.
      outState.putInt("year", year);
      outState.putInt("month", month);
      outState.putInt("day", day);
    }
    
    @Override
    public final void onDateSet(DatePicker arg0, int year, int month, int day)
    {
      // Calendar.getInstance keeps the current time of day, so the difference comes out in whole
      // days. Picking ten days back gives 10, today gives 0, and a future date gives a negative
      // count. That count goes to deleteOlder for origin BRS before the list is rebuilt.
      Calendar c = Calendar.getInstance();
      c.set(year, month, day);
      Date now = new Date();
      long daysDiff = (now.getTime() - c.getTime().getTime()) / 86400000;
      BaseTransaction.records.deleteOlder("BRS", (int)daysDiff);
      owner.loadTransactions();
    }
  }
}
