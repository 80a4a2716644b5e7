/*
 * Shows a list of fuel-card product names, each paired with a two-digit code. Tapping a row writes
 * that code to transaction tag 18 in AppState.transaction and opens CartaoCombustivelValor for a
 * result. The back key and voltarMenuAnterior both close with result 2. When the next screen
 * returns result 2, this list stays open so another product can be chosen. Any other result is
 * handed to this screen's caller and the list closes.
 */
package br.com.quaneren.veromobile.gui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import br.com.quaneren.veromobile.R;
import unnamed.AppState;

public class CartaoCombustivelProduto extends ListActivity {

    /**
     * Only nome is shown in the row. codigo is what gets written to tag 18 when the row is tapped.
     */
    public final class CombustivelItem {
        String nome;
        String codigo;

        public CombustivelItem(String nome, String codigo) {
            this.nome = nome;
            this.codigo = codigo;
        }
    }

    final class ItemViewHolder {
        TextView label;
    }

    public final class CombustivelAdapter extends ArrayAdapter<CombustivelItem> {
        Context contexto;
        List<CombustivelItem> itens = new ArrayList();
        int layoutId = R.layout.item_escolha_produto;

        /**
         * Each call inflates a new row from layoutId and loads the typeface from assets. It then
         * fills the label with the name of the item at position i.
         */
        public final View getView(int i, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);
            ItemViewHolder viewHolder = new ItemViewHolder();

            Typeface font = Typeface.createFromAsset(getAssets(), "conre19.TTF");

            viewHolder.label = (TextView)convertView.findViewById(R.id.item_label);
            viewHolder.label.setTypeface(font);

            // itens is the same list object the activity fills in onCreate, so positions here
            // match those passed to onListItemClick.
            CombustivelItem item = itens.get(i);
            viewHolder.label.setText(item.nome);

            convertView.setTag(viewHolder);
            return convertView;
        }

        public CombustivelAdapter(Context contexto, List<CombustivelItem> itens) {
            super(contexto, R.layout.item_escolha_produto, itens);
            this.contexto = contexto;
            this.itens = itens;
        }
    }

    private CombustivelItem criarItem(String nome, String codigo) {
        return new CombustivelItem(nome, codigo);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.escolha_produto);
        Typeface font = Typeface.createFromAsset(getAssets(), "conre19.TTF");

        TextView mTituloTela = (TextView)findViewById(R.id.texto_titulo);
        mTituloTela.setTypeface(font);
        mTituloTela.setText("Combustível");

        List lista = new ArrayList();

        // The adapter keeps the lista reference it is given. The items added below, still inside
        // onCreate, are therefore the rows shown when the list is first laid out.
        setListAdapter(new CombustivelAdapter(this, lista));

        // The codes are two-digit strings. The value and vehicle screens match them against their
        // own label chains.
        lista.add(criarItem("GNV", "04"));
        lista.add(criarItem("Comb. de Aviação", "05"));
        lista.add(criarItem("Óleo", "06"));
        lista.add(criarItem("Lavagem", "07"));
        lista.add(criarItem("Borracharia", "08"));
        lista.add(criarItem("Óleo Marítimo", "09"));
        lista.add(criarItem("Graxa", "10"));
        lista.add(criarItem("Outros", "11"));

        lista.add(criarItem("Gás GLP","12"));
        lista.add(criarItem("Filtro de Ar","13"));
        lista.add(criarItem("Filtro de Óleo","14"));
        lista.add(criarItem("Óleo Lubrificante","15"));
        lista.add(criarItem("Filtro de Combustível","16"));
        lista.add(criarItem("Serviço de Oficina","18"));
    }

    /**
     * Result 2 is the value the onActivityResult handlers in this flow treat as going back one
     * step.
     */
    private void finishActivity()
    {
        setResult(2);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        finishActivity();
    }

    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // getItem returns the CombustivelItem at the tapped position of lista.
        CombustivelItem item = (CombustivelItem)getListAdapter().getItem(position);
        String codigo = item.codigo;
        Intent it = new Intent(CartaoCombustivelProduto.this, CartaoCombustivelValor.class);

        // The code must be stored before the next screen starts, because CartaoCombustivelValor
        // reads tag 18 in its onCreate.
        AppState.transaction.putTagValue(18, codigo);
        // The request code 9999 is not checked when the result comes back.
        startActivityForResult(it, 9999);
    }

    /**
     * Has the same effect as the back key: result 2, then finish.
     */
    public void voltarMenuAnterior(View view)
    {
        finishActivity();
    }

    /**
     * As on the other screens: any result but 2 (back one screen) is passed up and this screen
     * closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result 2 from CartaoCombustivelValor leaves this list open, so the user can pick again.
        if (resultCode != 2)
        {
            setResult(resultCode, data);
            finish();
        }
    }

}
