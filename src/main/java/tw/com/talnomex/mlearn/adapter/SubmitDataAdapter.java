/*
 * Binds homework submissions to rows showing the submitter, rendered as HTML, and a labelled
 * submit time. A null item yields the shared placeholder view. A real item gets a row tagged with
 * its hwkSubmitId.
 */
package tw.com.talnomex.mlearn.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.talnomex.mlearn.R;
import tw.com.talnomex.mlearn.model.SubmitData;

public class SubmitDataAdapter extends ArrayAdapter<SubmitData> {
	
	Context context; 
	int layoutResourceId;    
	ArrayList<SubmitData> submitData_list = null;
	View linearLayout_empty = null;
	
	public SubmitDataAdapter(Context context, int layoutResourceId, ArrayList<SubmitData> submitData_list, View linearLayout_empty) {
		super(context, layoutResourceId, submitData_list);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.submitData_list = submitData_list;
		this.linearLayout_empty = linearLayout_empty;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		SubmitData myItem = getItem(position);
		if (myItem == null) {
			row = linearLayout_empty;
		} else {
			row = convertView;
			// The placeholder is one shared view without the row's text fields. If it comes back
			// as convertView it must not be reused, so a fresh row is inflated instead.
			if (row == null || row == linearLayout_empty) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
			}
			
			row.setTag(submitData_list.get(position).hwkSubmitId);
			
			TextView textView_displayName = (TextView) row
					.findViewById(R.id.textView_displayName);
			// A null submitter becomes empty text, so Html.fromHtml is only ever given a non-null
			// value.
			if (submitData_list.get(position).submiter == null) {
				textView_displayName.setText("");
			} else {
				textView_displayName.setText(Html.fromHtml(submitData_list.get(position).submiter));
			}
			
			
			TextView textView_date = (TextView) row
					.findViewById(R.id.textView_date);
			// A null submitTime leaves only the label, so a submission without a time still shows
			// the prefix.
			textView_date.setText("繳交時間:" +(submitData_list.get(position).submitTime==null?"":submitData_list.get(position).submitTime));
		}
		
		return row;

	}

	

}
