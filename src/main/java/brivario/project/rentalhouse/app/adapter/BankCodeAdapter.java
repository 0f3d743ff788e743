/*
 * Backs a bank picker list by name filtering. The list handed to the constructor is never shown
 * directly: getFilter matches names on Android's filtering thread, and publishResults swaps in the
 * shown list on the UI thread. A filter must therefore be run, even with an empty key, before any
 * row appears. The empty-state view is hidden or shown with each published result.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.BankCode;

/**
 * Filterable list of banks by name, like AreaBankCodeAdapter for branches. Rows come only from the
 * last published filter result; tv_empty shows when it is empty.
 */
public class BankCodeAdapter extends BaseAdapter implements Filterable {

    private final List<BankCode> items;
    /**
     * Null until the first result is published, which getCount reads as zero rows. After that it
     * is never null.
     */
    private List<BankCode> resultItems;
    private final Context context;
    private final TextView tv_empty;

    public BankCodeAdapter(Context context, List<BankCode> items, TextView tv_empty) {
        this.context = context;
        this.items = items;
        this.tv_empty = tv_empty;
    }

    @Override
    public int getCount() {
        return resultItems == null ? 0 : resultItems.size();
    }

    @Override
    public Object getItem(int position) {
        return (resultItems == null || resultItems.size() == 0) ? null : resultItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_location, null);
        }
        // The row view is reused, but its text view is looked up again on every bind.
        TextView tv_location = convertView.findViewById(R.id.tv_location);
        tv_location.setText(resultItems.get(position).getBankName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    resultItems = (List<BankCode>) results.values;
                    notifyDataSetChanged();
                    tv_empty.setVisibility(View.GONE);
                } else {
                    resultItems = new ArrayList<>();
                    // No match, or a null result, stores an empty list rather than null, so
                    // getCount gives 0 and tv_empty is shown.
                    notifyDataSetInvalidated();
                    tv_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<BankCode> newList = new ArrayList<>();
                // A null constraint counts as an empty key, which keeps every bank, even one with
                // no name. Otherwise the match is a case-sensitive substring test: key "Trust"
                // keeps "City Trust Bank" but not "city trust bank".
                String key = constraint == null ? "" : constraint.toString();
                // Iterates a copy, so the work on the filter thread walks its own list rather than
                // the caller's list object.
                for (BankCode bankCode : new ArrayList<>(items)) {
                    String name = bankCode.getBankName();
                    if (key.length() == 0 || (name != null && name.contains(key))) {
                        newList.add(bankCode);
                    }
                }
                results.values = newList;
                results.count = newList.size();
                return results;
            }
        };
    }
}
