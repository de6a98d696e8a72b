/*
 * Supplies the rows of the level list from three parallel string arrays: level names, member
 * counts and points. getCount takes the row count from the level array. getView inflates
 * level_list and writes the three strings at that position into its text views.
 */
package code.Level;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import code.view.CustomTextView;

import com.teldebex.megainfomatix.R;

public class LevelAdapter extends BaseAdapter {
    Context context;
    String level[], member[], points[];


    /**
     * The inflater is static and is replaced by each new adapter's constructor, so every instance
     * uses the context of the most recently built one.
     */
    private static LayoutInflater inflater = null;

    public LevelAdapter(Level activity, String[] levelList, String[] memberList, String[] pointsList) {

        level = levelList;
        member = memberList;
        points = pointsList;

        context = activity;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    @Override
    public int getCount() {
        // member and points must be at least this long, or getView throws
        // ArrayIndexOutOfBoundsException for the last rows.
        return level.length;
    }


    @Override
    public Object getItem(int position) {
        // The position itself is returned as the item, not the row's strings.
        return position;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;


        // A new row view is inflated on every call, so convertView is never reused and the Holder
        // exists only for this call.
        rowView = inflater.inflate(R.layout.level_list, null);


        holder.tvLevel = (CustomTextView) rowView.findViewById(R.id.tvLevel);
        holder.tvMember = (CustomTextView) rowView.findViewById(R.id.tvMember);
        holder.tvPoints = (CustomTextView) rowView.findViewById(R.id.tvPoints);


        holder.tvLevel.setText(level[position]);
        holder.tvMember.setText(member[position]);
        holder.tvPoints.setText(points[position]);

        return rowView;
    }

    public class Holder {
        CustomTextView tvLevel, tvMember, tvPoints;

    }


}
