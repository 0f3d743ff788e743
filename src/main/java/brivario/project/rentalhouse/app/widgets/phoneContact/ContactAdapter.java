/*
 * Maps a list of ContactModel onto item_contact rows showing name and number, plus a letter header
 * on the first row of each sort letter. The header test scans the list for the first row with that
 * letter, so each letter group gets one header only when the list is sorted by letter. The same
 * scan lets a side index jump to a letter. updateListView swaps in a new list and refreshes.
 */
package brivario.project.rentalhouse.app.widgets.phoneContact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;

/**
 * Contacts sorted by letter. The first contact of each letter shows the letter above it.
 */
public class ContactAdapter extends BaseAdapter {

    private final Context mContext;
    private List<ContactModel> list;

    public ContactAdapter(Context context, List<ContactModel> list) {
        this.mContext = context;
        // A null list becomes an empty one so getCount and getView never meet null; a given list
        // is kept itself, not copied.
        this.list = list == null ? new ArrayList<>() : list;
    }

    /** Shows another (e.g. filtered) list. */
    public void updateListView(List<ContactModel> list) {
        this.list = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Position of the first contact filed under the letter, or -1. */
    public int getPositionForSection(char section) {
        // The scan runs from the top, so the first match wins: with letters A, A, B, B, section
        // 'B' gives 2.
        for (int i = 0; i < list.size(); i++) {
            String letters = list.get(i).getSortLetters();
            // Null or empty letters are skipped; the stored letter is upper-cased before
            // comparing, but section is not.
            if (letters != null && letters.length() > 0 && Character.toUpperCase(letters.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and their children looked up only for new rows; recycled rows take
        // the holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false);
            holder = new ViewHolder();
            holder.tv_letter = convertView.findViewById(R.id.tv_letter);
            holder.tv_contact_name = convertView.findViewById(R.id.tv_contact_name);
            holder.tv_phone_number = convertView.findViewById(R.id.tv_phone_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactModel model = list.get(position);
        // A null letter counts as "#", the same rule PinyinComparator uses.
        String letter = model.getSortLetters() == null ? "#" : model.getSortLetters();
        // With letters B, B at rows 2 and 3, row 2 shows the header and row 3 does not. Visibility
        // is set both ways because a recycled row may carry the earlier state.
        boolean first = position == getPositionForSection(letter.charAt(0));
        holder.tv_letter.setVisibility(first ? View.VISIBLE : View.GONE);
        holder.tv_letter.setText(letter);
        holder.tv_contact_name.setText(model.getContactName());
        holder.tv_phone_number.setText(model.getPhoneNumber());
        return convertView;
    }

    static class ViewHolder {
        TextView tv_letter;
        TextView tv_contact_name;
        TextView tv_phone_number;
    }
}
