package brivario.project.rentalhouse.app.adapter;


import java.util.List;

/**
 * ListView adapter for the entries of a group whose title entry is shown elsewhere: addData takes
 * the whole group and the index of that title entry, and lists every other entry in order.
 */
public abstract class SuperBaseAdapterNoFirst<T> extends SuperBaseAdapter<T> {

    /**
     * Replaces the rows with data minus the entry at titleIndex. For example, a group of 4 with
     * titleIndex 0 lists entries 1, 2 and 3.
     */
    public void addData(List<T> data, int titleIndex) {
        mList.clear();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (i != titleIndex) mList.add(data.get(i));
            }
        }
        notifyDataSetChanged();
    }
}
