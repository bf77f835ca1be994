/*
 * Binds homework items to rows for the teacher view, showing the display name, a status line with
 * the submitted and not-submitted counts, and the begin~end date range. The homework id is stored
 * as the row's tag so code holding the row can tell which homework it shows.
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

public class HomeworkDataTeacherAdapter extends ArrayAdapter<HomeworkData> {
	
	Context context; 
	int layoutResourceId;    
	ArrayList<HomeworkData> homeworkData_list = null;
	
	public HomeworkDataTeacherAdapter(Context context, int layoutResourceId, ArrayList<HomeworkData> homeworkData_list) {
		super(context, layoutResourceId, homeworkData_list);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.homeworkData_list = homeworkData_list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given. All three texts are set on each call, so no
		// old values carry over.
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			
		}
		
		row.setTag(homeworkData_list.get(position).homeworkId);
		
		TextView textView_displayName = (TextView) row
				.findViewById(R.id.textView_displayName);
		textView_displayName.setText(homeworkData_list.get(position).displayName);
		
		TextView textView_status = (TextView) row
				.findViewById(R.id.textView_status);
		// Both counts are joined into one line with fixed labels. For example, submitCount 18 and
		// noSubmitCount 2 give the first label followed by 18, then the second label followed by
		// 2.
		textView_status.setText("已繳："+homeworkData_list.get(position).submitCount+" 未繳："+homeworkData_list.get(position).noSubmitCount);
		
		TextView textView_date = (TextView) row
				.findViewById(R.id.textView_date);
		textView_date.setText(homeworkData_list.get(position).beginDate  +"~"+ homeworkData_list.get(position).endDate);
		
		return row;

	}

	

}
