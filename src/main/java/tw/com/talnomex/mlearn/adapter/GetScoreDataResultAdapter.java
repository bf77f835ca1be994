/*
 * Shows score rows in which each item is a list of strings. Index 1 goes to the record-count
 * field, index 2 is rendered as HTML into the second text view, and index 0 is not read. The last
 * position gets a highlight background and every other position gets a transparent one.
 */
package tw.com.talnomex.mlearn.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.talnomex.mlearn.R;

public class GetScoreDataResultAdapter extends ArrayAdapter<ArrayList<String>> {
	
	Context context; 
	int layoutResourceId;    
	ArrayList<ArrayList<String>> list = null;
	
	
	
	public GetScoreDataResultAdapter(Context context, int layoutResourceId, ArrayList<ArrayList<String>> list) {
		super(context, layoutResourceId, list);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.list = list;
		
	}
	
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			
		}
		
		// the last row is highlighted
		if (list.size() -1 == position) {
			Log.w("GetScoreDataResultAdapter", "list.size() = " + list.size());
			Log.w("GetScoreDataResultAdapter", "position = " + position);
			// For example, with 5 rows only position 4 gets this colour. The else branch must
			// reset the colour, because a recycled view may have been the highlighted last row.
			row.setBackgroundColor(0xffffebcd);
		} else {
			row.setBackgroundColor(0x00000000);
		}
		
		TextView textView_record_count_value = (TextView) row
				.findViewById(R.id.textView_record_count_value);
		// Each inner list needs at least three entries, since indexes 1 and 2 are read.
		textView_record_count_value.setText(list.get(position).get(1));
		
		
		TextView textView3 = (TextView) row
				.findViewById(R.id.textView3);
		
		// A null entry shows as empty text instead of being passed to Html.fromHtml. Other values
		// have their markup rendered rather than shown raw.
		textView3.setText(list.get(position).get(2)==null?"":Html.fromHtml(list.get(position).get(2)));
		
		return row;

	}

	

}
