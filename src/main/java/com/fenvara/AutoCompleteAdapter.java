/*
 * Shows SearchItem entries in a RecyclerView and narrows them as the user types. The filter
 * matches the typed text case-insensitively against each item's display text, searching the full
 * list. publishResults then swaps the visible list, hides the RecyclerView when nothing matches
 * and shows it otherwise, and redraws. A tap reports the item and its position to the listener.
 */
package com.fenvara;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnerel.SearchItem;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends RecyclerView.Adapter<AutoCompleteAdapter.ViewHolder> implements Filterable {
    /**
     * The list passed in, kept for filtering; it is never shown directly.
     */
    private final List<SearchItem> originalData;
    /**
     * Starts as a copy of all items; publishResults clears and refills it.
     */
    private List<SearchItem> filteredData;
    private final OnItemClickListener listener;
    private final LayoutInflater inflater;
    private final RecyclerView recyclerView;

    public interface OnItemClickListener {
        void onItemClick(SearchItem item, int position);
    }

    public AutoCompleteAdapter(Context context, List<SearchItem> data, RecyclerView recyclerView, OnItemClickListener listener) {
        this.originalData = data;
        this.filteredData = new ArrayList<>(data);
        this.inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SearchItem item = filteredData.get(position);
        holder.textView.setText(item.getDisplay());
        // The position is the one at bind time, an index into filteredData rather than into the
        // full list.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(item, position));
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                final List<SearchItem> list = new ArrayList<>();

                // A null constraint gives no matches and hides the list, while an empty string
                // matches every item, because every string contains "".
                if (constraint != null) {
                    for (final SearchItem item : originalData) {
                        // For example, typing "an" matches the display texts "Ana" and "JUAN".
                        if (item.getDisplay().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            list.add(item);
                        }
                    }
                }

                final FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                filteredData.clear();
                // results.values holds the list built by performFiltering; the null check covers a
                // FilterResults with no values.
                if (results.values != null) {
                    filteredData.addAll((List<SearchItem>) results.values);
                }
                // Las vistas se cambian aqui, en el hilo principal, no en performFiltering
                if (recyclerView != null) {
                    if (filteredData.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                }
                notifyDataSetChanged();
            }

        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(android.R.id.text1);
        }
    }
}
