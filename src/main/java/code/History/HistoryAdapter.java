/*
 * Builds one list row per entry of two parallel arrays, names and image resource ids, read at the
 * same position. The row count follows names only, so images needs at least as many entries. A tap
 * on a row starts HistoryDetail from the History context passed to the constructor.
 */
package code.History;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

/**
 * One row per merchant name with its image; a tap opens HistoryDetail with the name as
 * store_name.
 */
public class HistoryAdapter extends BaseAdapter {
    /**
     * The History activity; it both inflates rows and starts HistoryDetail.
     */
    Context context;
    String[] names;
    int[] images;
    LayoutInflater inflater;

    public HistoryAdapter(History history, String[] nameList, int[] imageList) {
        context = history;
        names = nameList;
        images = imageList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // If images is shorter than names, getView throws ArrayIndexOutOfBoundsException at the
        // first position past the end of images.
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer rather than the name, so callers read the name from
        // names.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, and convertView is not used.
        View rowView = inflater.inflate(R.layout.history_list_row, parent, false);
        ((TextView) rowView.findViewById(R.id.tvHistoryName)).setText(names[position]);
        ((ImageView) rowView.findViewById(R.id.ivHistoryImage)).setImageResource(images[position]);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures its own final position, so tapping row 2 sends names[2] as
                // store_name.
                Intent detail = new Intent(context, HistoryDetail.class);
                detail.putExtra("store_name", names[position]);
                context.startActivity(detail);
            }
        });
        return rowView;
    }
}
