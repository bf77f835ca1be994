/*
 * Binds course document items to rows that show the display name and the begin~end date range.
 * Each row is tagged with the document id, so code holding the row can recover which document it
 * stands for.
 */
package tw.com.talnomex.mlearn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.talnomex.mlearn.R;
import tw.com.talnomex.mlearn.model.MaterialDocData;

public class MaterialDocDataAdapter extends ArrayAdapter<MaterialDocData> {
	
	Context context; 
	int layoutResourceId;    
	ArrayList<MaterialDocData> materialDocData_list = null;
	
	public MaterialDocDataAdapter(Context context, int layoutResourceId, ArrayList<MaterialDocData> materialDocData_list) {
		super(context, layoutResourceId, materialDocData_list);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.materialDocData_list = materialDocData_list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// The context must be an Activity, since the inflater comes from it. Inflation happens
			// only when there is no recycled row to reuse.
			LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			
		}
		
		row.setTag(materialDocData_list.get(position).documentId);
		
		TextView textView_displayName = (TextView) row
				.findViewById(R.id.textView_displayName);
		textView_displayName.setText(materialDocData_list.get(position).displayName);
		
		
		TextView textView_date = (TextView) row
				.findViewById(R.id.textView_date);
		// The dates are joined as plain text. For example, begin B and end E give "B~E".
		textView_date.setText(materialDocData_list.get(position).beginDate  +"~"+ materialDocData_list.get(position).endDate);
		
		return row;

	}

	

}
