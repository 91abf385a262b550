/*
 * Lists names from query rows and, when a name is tapped, hands that row's cod and nombre to a
 * DialogListener. Each row is a map from the data list, shown through R.layout.recycler_item.
 */
package com.fenvara;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedex.pagosrdt.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerAdapter extends
        RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    Context context;
    ArrayList<HashMap<String,String>> data;
    /**
     * Shared across binds and clicks; it holds whichever row was last bound or tapped.
     */
    HashMap<String, String> resultp = new HashMap<String, String>();
    DialogListener dialogListener;

    public RecyclerAdapter(Context context, ArrayList<HashMap<String,String>> data, DialogListener dialogListener) {
        this.context = context;
        this.data = data;
        this.dialogListener = dialogListener;
    }

    @Override
    public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item, parent, false);
        return new RecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerAdapter.ViewHolder holder, int position) {
        // Logs the row bound before this one, since resultp is reassigned only on the next line.
        Log.d("CHECK", "array" + resultp.get("nombre"));
        resultp = data.get(position);
        holder.txtnom.setText( resultp.get("nombre") );
        holder.txtnom.setOnClickListener(v -> {
            // Re-reads the row at click time, because resultp may by then hold a different row.
            resultp = data.get(position);
            dialogListener.setCod(resultp.get("cod"), resultp.get("nombre"));
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtnom;

        public ViewHolder(View itemView) {
            super(itemView);
            txtnom = itemView.findViewById(R.id.txtnom);
        }
    }

    public interface DialogListener {
        /**
         * Receives the tapped row's cod and nombre values.
         */
        void setCod(String txtcod, String txtnombre);
    }

}
