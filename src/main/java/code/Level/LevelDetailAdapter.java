/*
 * Supplies the rows of the member list from two parallel string arrays: member names and points.
 * getCount uses the member array. Each getView inflates a fresh level_detail_list row and writes
 * that position's name and points into its two text views.
 */
package code.Level;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import code.view.CustomTextView;

import com.teldebex.megainfomatix.R;

public class LevelDetailAdapter extends BaseAdapter {
    Context context;
    String member[],points[];
    int imageId[];

    /**
     * The inflater is static and is overwritten by every constructor call, so all instances share
     * the one from the latest context.
     */
    private static LayoutInflater inflater = null;

    public LevelDetailAdapter(LevelDetail activity, String[] memberList,String[] pointsList) {
        member = memberList;
        points = pointsList;
        context = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // points must be at least as long as member, or getView will index past its end.
        return member.length;
    }


    @Override
    public Object getItem(int position) {
        // getItem returns the position rather than the member's data.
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


        // A new row is inflated on every call instead of reusing convertView.
        rowView = inflater.inflate(R.layout.level_detail_list, null);

        holder.tvMemberList = (CustomTextView) rowView.findViewById(R.id.tvMember);
        holder.tvPointsList = (CustomTextView) rowView.findViewById(R.id.tvPoints);

        holder.tvMemberList.setText(member[position]);
        holder.tvPointsList.setText(points[position]);


        return rowView;
    }

    public class Holder {

        ImageView ivProfile;
        CustomTextView tvMemberList, tvPointsList;


    }



}
