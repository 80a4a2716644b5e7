/*
 * Builds a two-column information screen. onCreate fills a list of InfoItem label and value pairs
 * from BaseTransaction's version, the device identifier and BRS entries of configStore, and
 * InfoAdapter renders each pair. compartilhar captures the visible list as a PNG, writes it under
 * external storage and hands it to a chooser through a FileProvider URI. Leaving by the back key
 * or the back control finishes with result code 2.
 */
package br.com.quaneren.veromobile.gui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import br.com.quaneren.veromobile.R;

import unnamed.MenuActivity;
import unnamed.BaseTransaction;

public class Versao extends MenuActivity {
    /**
     * Plain pair in which the constructor stores t as name, the row title, and n as value.
     */
    public final class InfoItem {
        String name;
        String value;
        
        public InfoItem(String t, String n) {
            name = t;
            value = n;
        }
    }

	/**
	 * Adapter over the very list object passed in. Rows appended to items after setAdapter are
	 * therefore shown without notifyDataSetChanged, provided they are added before the list is
	 * first drawn, as onCreate does.
	 */
	public final class InfoAdapter extends ArrayAdapter<InfoItem> {
	    List<InfoItem>array = new ArrayList<InfoItem>();
	    Context context;
	    int view = R.layout.list_view_item;

	    public InfoAdapter(Context context, List<InfoItem> objects) {
	        super(context, R.layout.list_view_item, objects);
	        this.context = context;
	        this.array = objects;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	// convertView is not reused: every call inflates a new row and reloads both fonts from
	    	// assets, then fills title and value from the item at position.
	    	LayoutInflater inflater = (LayoutInflater) Versao.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View itemView = inflater.inflate(view, parent, false);
	        ViewHolder holder = new ViewHolder();
	        
	        // conre19 styles the row title, the same font as the screen title, and conre17 styles
	        // the value.
	        Typeface font1 = Typeface.createFromAsset(getAssets(), "conre17.TTF");
	        Typeface font2 = Typeface.createFromAsset(getAssets(), "conre19.TTF");
	        
	        holder.titleView = (TextView) itemView.findViewById(R.id.valueTextViewTitle);
	        holder.valueView = (TextView) itemView.findViewById(R.id.valueTextViewValue);
	        
	        holder.titleView.setTypeface(font2);
	        holder.valueView.setTypeface(font1);
	        
	        InfoItem valueItem = array.get(position);
	        holder.titleView.setText(valueItem.name);
	        holder.valueView.setText(valueItem.value);
	        
	        itemView.setTag(holder);
	        return itemView;
	    }
	}
	
	final class ViewHolder {
	    TextView titleView;
	    TextView valueView;
	}
	
    List<InfoItem> items;
    ListView listView;
    
    private InfoItem createItem(String n, String v) {
    	InfoItem i = new InfoItem(n, v);
    	return i;
    }
    
    /**
     * Removes every leading '0': "000345" becomes "345", an all-zero string becomes empty, and a
     * null argument throws NullPointerException on length().
     */
    private static String stripLeadingZeros(String s) {
        while (s.length() > 0 && s.charAt(0) == '0') {
            s = s.substring(1);
        }
        return s;
    }
    
    private void closeWithResult() {
    	setResult(2);
		finish();
    }
    
    // Renders the info list to a PNG on external storage and shares it
    public void compartilhar(View v) {
        if (isRapidClick ())	
        	return;
        ListView q = (ListView) findViewById(R.id.listViewItens);
        // The list takes the screenshot background before it is drawn, and that background stays
        // set afterwards.
        q.setBackgroundDrawable(getResources().getDrawable(R.drawable.screenshot_bg));
    	q.setDrawingCacheEnabled(true);
    	q.buildDrawingCache(true);
    	// The bitmap matches the list's current size, so only the rows laid out on screen are
    	// captured; a zero width or height makes createBitmap throw.
    	Bitmap b = Bitmap.createBitmap(q.getWidth(), q.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
    	Canvas c = new Canvas(b);
    	q.draw(c);
  	    c.save();
    	q.setDrawingCacheEnabled(false);

    	// The same file is overwritten on every share; its folder name comes from the share_text
    	// string resource.
    	File file = new File(Environment.getExternalStorageDirectory().toString()+ "/" + getString(R.string.share_text) + "/VeroMobile.png");
		
    	boolean written = false;
    	// mkdirs returns false when the folder already exists, so an existing directory is also
    	// accepted; any exception leaves written false.
    	try {
    		// If the write fails, nothing is shared.
    		if (file.getParentFile().mkdirs() || file.getParentFile().isDirectory()) {
	    		 if (file.exists() || file.createNewFile()) {
    		        FileOutputStream out = new FileOutputStream(file);
    		        try {
    		        	b.compress(Bitmap.CompressFormat.PNG, 100, out);
    		        } finally {
    		        	out.close();
    		        }
    		        written = true;
	    		 }
    		}
    	} catch(Exception e){
    	}
    	if (!written)
    		return;
    	
    	Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    	shareIntent.setType("image/png");
    	shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Identificação do Equipamento Vero Mobile");
    	// The authority must match a FileProvider declared in the manifest, and the
    	// read-permission flag lets the chosen app open the URI.
    	shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getBaseContext(), "br.com.quaneren.veromobile.fileprovider", file));
    	shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    	startActivity(Intent.createChooser(shareIntent, "Enviar"));
    }
    
    @Override
    public void onBackPressed() {
      	closeWithResult();
    }
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_versao);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "conre19.TTF");
		
		TextView txtTitulo=(TextView)findViewById(R.id.objetoTitulo);
		txtTitulo.setTypeface(font);
		txtTitulo.setText("Informações");
		        
		items = new ArrayList<InfoItem>();
		
		listView = (ListView) findViewById(R.id.listViewItens);
		
		InfoAdapter adapter = new InfoAdapter(this, items);
		listView.setAdapter(adapter);
		
        String versao = BaseTransaction.getVersion();
        String s = "";
        if (versao.length() > 0) {
	        s = versao.substring(0, 1);
	        s += ".";
	        s += versao.substring(1, 3);
	        s += ".";
	        s += versao.substring(3, 5);
	        if (versao.length() > 5) {
	        	s += ".";
	        	s += versao.substring(5);
	        } 
	        InfoItem item = createItem("Versão", s);
	        items.add(item);
        }
        
        s = getDeviceIdentifier();
        InfoItem i = createItem("Número de série", s);
        items.add(i);

        // Each part has its leading zeros dropped, so "0012", "000345" and "0007" display as
        // "12-345-7".
        s = stripLeadingZeros(BaseTransaction.configStore.get("BRS", "REDE")) + "-" + 
            stripLeadingZeros(BaseTransaction.configStore.get("BRS", "ESTB")) + "-" + 
            stripLeadingZeros(BaseTransaction.configStore.get("BRS", "TERM"));
        
        i = createItem("Número lógico", s);
        items.add(i);

        // The CNPJ/CPF and Empresa rows are added even when their values are empty, while the TSI
        // row below appears only when its value is non-empty.
        s = BaseTransaction.configStore.get("BRS", "CNPJ");
        i = createItem("CNPJ/CPF", s);
        items.add(i);

        s = BaseTransaction.configStore.get("BRS", "NOMEEMP");
        i = createItem("Empresa", s);
        items.add(i);

        s = BaseTransaction.configStore.get("BRS", "TSI");
        if (s.length() > 0) {
	        i = createItem("TSI", s);
	        items.add(i);
        }        
	}
			
    public void voltarMenuAnterior(android.view.View View) {
       closeWithResult();
    }
}
