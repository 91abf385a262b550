/*
 * Lists receipts with a checkbox each and keeps a running total of the outstanding balance of the
 * checked ones. Checking a row adds its Importe minus MontoPagado to total and records its
 * CodRecibo in arridlist; unchecking subtracts the balance and removes the code. Every change
 * writes total into the given EditText. Bind restores each checkbox from arridlist, and
 * getarridlist hands out the live list of checked codes.
 */
package com.fenvara;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedex.pagosrdt.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerRecibosAdapter extends RecyclerView.Adapter<RecyclerRecibosAdapter.ViewHolder> {

    Context context;
    ArrayList<HashMap<String,String>> data;
    HashMap<String, String> resultp = new HashMap<String, String>();
    EditText edtImporte;
    /**
     * Sum of the balances of the checked rows, starting at 0.
     */
    public double total = 0;

    /**
     * CodRecibo values of the checked rows, each at most once.
     */
    ArrayList<String> arridlist = new ArrayList<String>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public CheckBox chkrecibo;

        public ViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.txtPeriodo2);
            chkrecibo = v.findViewById(R.id.chkRecibo);
        }
    }

    public RecyclerRecibosAdapter(Context context, ArrayList<HashMap<String, String>> data, EditText etimporte) {
        this.context = context;
        this.data = data;
        this.edtImporte = etimporte;
    }

    @Override
    public RecyclerRecibosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_recibos_item, parent, false);
        return new RecyclerRecibosAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerRecibosAdapter.ViewHolder holder, int position) {
        resultp = data.get(position);
        holder.textView.setText( resultp.get("Periodo") );
        holder.chkrecibo.setTag(resultp.get("CodRecibo"));
        // Una fila reciclada muestra la marca de su propio recibo, sin avisar al listener anterior
        holder.chkrecibo.setOnCheckedChangeListener(null);
        holder.chkrecibo.setChecked(arridlist.contains(resultp.get("CodRecibo")));
        holder.chkrecibo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                resultp = data.get(position);
                // The tag was set to this row's CodRecibo during bind.
                String id = buttonView.getTag().toString();
                Log.d("CHECK","id "+id);
                Log.d("CHECK","id "+ resultp.get("Importe") );
                // Both fields must be numeric strings or the BigDecimal constructor throws;
                // Importe "150.50" with MontoPagado "50.25" gives a balance of 100.25.
                BigDecimal saldo = new BigDecimal(resultp.get("Importe")).subtract(new BigDecimal(resultp.get("MontoPagado")));
                if (isChecked)
                {
                    // The sum is done in BigDecimal and stored back as a double: starting from 0,
                    // adding 100.25 makes total 100.25, shown as "100.25".
                    total = BigDecimal.valueOf(total).add(saldo).doubleValue();
                    if(!arridlist.contains(id)) arridlist.add(id);
                }
                else
                {
                    total = BigDecimal.valueOf(total).subtract(saldo).doubleValue();
                    // remove takes the String as an object, so it drops the code itself rather
                    // than an index.
                    if( arridlist.contains(id) ) arridlist.remove(id);
                }
                edtImporte.setText(String.valueOf(total));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public ArrayList<String> getarridlist() {
        return arridlist;
    }

}
