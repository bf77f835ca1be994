/*
 * Binds homework items to rows for the student view, showing the display name, the begin~end date
 * range and the submitType value as the status text. The row's tag is the homework id, so code
 * holding the row can tell which homework it shows.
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
import tw.com.talnomex.mlearn.model.HomeworkData;

public class HomeworkDataStudentAdapter extends ArrayAdapter<HomeworkData> {
	
	Context context; 
	int layoutResourceId;    
	ArrayList<HomeworkData> homeworkData_list = null;
	
	public HomeworkDataStudentAdapter(Context context, int layoutResourceId, ArrayList<HomeworkData> homeworkData_list) {
		super(context, layoutResourceId, homeworkData_list);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.homeworkData_list = homeworkData_list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// The context must be an Activity, because the inflater is taken from it. Any other
			// Context fails this cast.
			LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			
		}
		
		row.setTag(homeworkData_list.get(position).homeworkId);
		
		TextView textView_displayName = (TextView) row
				.findViewById(R.id.textView_displayName);
		textView_displayName.setText(homeworkData_list.get(position).displayName);
		
		TextView textView_date = (TextView) row
				.findViewById(R.id.textView_date);
		// The two dates are joined as text with "~". For example, begin B and end E show as "B~E".
		textView_date.setText(homeworkData_list.get(position).beginDate  +"~"+ homeworkData_list.get(position).endDate);
		
		TextView textView_status = (TextView) row
				.findViewById(R.id.textView_status);
		// The status is the raw submitType text, with no submitted or not-submitted counts.
		textView_status.setText(homeworkData_list.get(position).submitType);
		
		return row;

	}

	

}
