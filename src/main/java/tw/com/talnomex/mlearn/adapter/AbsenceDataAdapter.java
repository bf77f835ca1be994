/*
 * Shows one row per absence record, with the activity name and the absence date. The list is kept
 * in a field and is not given to the base ArrayAdapter, so the row count comes from the getCount
 * override and getView reads the field directly. The context must be an Activity, because rows are
 * inflated through its LayoutInflater.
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
import tw.com.talnomex.mlearn.model.AbsenceData;
import tw.com.talnomex.mlearn.model.CourseData;

public class AbsenceDataAdapter extends ArrayAdapter<CourseData> {
	
	Context context;
    int layoutResourceId;    

    ArrayList<AbsenceData> absenceData_list = null;
    
    public AbsenceDataAdapter(Context context, int layoutResourceId, 
    		ArrayList<AbsenceData> absenceData_list ) {
    	
        super(context, layoutResourceId);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.absenceData_list = absenceData_list;
    }

	@Override
    public int getCount() {
	 	// A null list reports zero rows, so the ListView never asks getView for a position.
	 	return (absenceData_list == null) ? 0 : absenceData_list.size() ;
    }

	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
        View row = convertView;
        // A recycled convertView is rebound as it is; a new row is inflated only when none is
        // supplied. Passing false keeps the inflater from attaching the row, since the ListView
        // adds it itself.
        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);            
        }
            
        TextView textView_activity_name = (TextView)row.findViewById(R.id.textView_activity_name);
        textView_activity_name.setText(absenceData_list.get(position).activityName);
        // The record id rides on the name view as its tag, so a click handler can tell which
        // absence the row stands for.
        textView_activity_name.setTag(absenceData_list.get(position).absenceDataId);   
        TextView textView_absence_date = (TextView)row.findViewById(R.id.textView_absence_date);
        textView_absence_date.setText(absenceData_list.get(position).absenceDate);
        
        return row;
    }
	
	
}
