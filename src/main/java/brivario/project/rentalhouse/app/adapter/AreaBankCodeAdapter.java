/*
 * Backs a searchable list of bank branches. The full list stays in items, and the filter builds
 * resultItems, which is the list actually shown. Until a filter has published, resultItems is null
 * and the list shows no rows. Each publish also toggles an external empty-state TextView, which is
 * shown whenever a search matches nothing.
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
import brivario.project.rentalhouse.app.entity.AreaBankCode;

public class AreaBankCodeAdapter extends BaseAdapter implements Filterable {


    /**
     * Full, unfiltered source list; the filter only reads it.
     */
    private List<AreaBankCode> items;
    /**
     * The subset currently shown, replaced on every filter publish.
     */
    private List<AreaBankCode> resultItems;
    private Context context;
    private TextView tv_empty;

    public AreaBankCodeAdapter(Context context, List<AreaBankCode> items, TextView tv_empty) {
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
            // Reuses the recycled row when one is given, and otherwise inflates item_location.
            convertView = View.inflate(context, R.layout.item_location, null);
        }
        TextView tv_location = convertView.findViewById(R.id.tv_location);
        tv_location.setText(resultItems.get(position).getBranchName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. Under the Android Filter contract, performFiltering
        // runs on a worker thread and publishResults runs on the UI thread.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero matches, including an empty source list, leave an empty list, invalidate
                // the data set and show the empty view.
                if (results != null && results.count > 0) {
                    resultItems = (List<AreaBankCode>) results.values;
                    notifyDataSetChanged();
                    tv_empty.setVisibility(View.GONE);
                } else {
                    resultItems = new ArrayList<>();
                    notifyDataSetInvalidated();
                    tv_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<AreaBankCode> newList = null;
                // A non-empty query keeps, in source order, the branches whose name contains it as
                // a case-sensitive substring. For example, the query "Road" keeps "North Road
                // Branch" but not "north road".
                if (constraint != null && constraint.length() != 0) {
                    newList = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        AreaBankCode areaBankCode = items.get(i);
                        if (areaBankCode.getBranchName().contains(constraint.toString()))
                            newList.add(areaBankCode);
                    }

                    results.values = newList;
                    results.count = newList.size();

                } else {
                    // A null or empty query publishes the whole source list.
                    results.values = items;
                    results.count = items.size();
                }
                return results;
            }
        };
    }
}
