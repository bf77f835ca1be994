/*
 * Builds one editable attendance row per student, with account, name, a four-way status radio
 * group and a reason field. The list is held in a field and not passed to the base ArrayAdapter,
 * so getCount and getView read that field. The radio group and the reason field are tagged with
 * the row position, and the hosting activity is registered as their listener, so the activity can
 * map each change back to a student in the list. The context must be an
 * ICT_Teacher_Absence_Add_Activity or an ICT_Teacher_Absence_Edit_Activity, because it is cast to
 * one of them.
 */
package tw.com.talnomex.mlearn.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.talnomex.mlearn.ICT_Teacher_Absence_Add_Activity;
import tw.com.talnomex.mlearn.ICT_Teacher_Absence_Edit_Activity;
import tw.com.talnomex.mlearn.R;
import tw.com.talnomex.mlearn.model.AbsenceStuData;
import tw.com.talnomex.mlearn.model.CourseData;

public class AbsenceStuDataAdapter extends ArrayAdapter<CourseData> {
	
	Context context;
    int layoutResourceId;    

    ArrayList<AbsenceStuData> absenceStuData_list = null;
    
    public AbsenceStuDataAdapter(Context context, int layoutResourceId, 
    		ArrayList<AbsenceStuData> absenceStuData_list ) {
    	
        super(context, layoutResourceId);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.absenceStuData_list = absenceStuData_list;
    }

	@Override
    public int getCount() {
	 	// A null list yields zero rows, and getView is then never called.
	 	return (absenceStuData_list == null) ? 0 : absenceStuData_list.size() ;
    }

	
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// This writes a warning-level log entry every time a row is bound, including each time a
		// row is scrolled back into view.
		Log.w("AbsenceStuDataAdapter", "position = "+position);
        View row = convertView;
        if (row == null) {
            // The cast requires the context to be an Activity.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();            
            row = inflater.inflate(layoutResourceId, parent, false);            
        }
        
        // find the RadioGroup
        RadioGroup radiogGroup = (RadioGroup)row.findViewById(R.id.radioGroup1);		
		RadioButton radioButton_absence = (RadioButton)row.findViewById(R.id.radioButton_absence);
		RadioButton radioButton_leave = (RadioButton)row.findViewById(R.id.radioButton_leave);
		RadioButton radioButton_attendance = (RadioButton)row.findViewById(R.id.radioButton_attendance);
		RadioButton radioButton_late = (RadioButton)row.findViewById(R.id.radioButton_late);
		
		
		// The position tag is set before the check state is changed. If a recycled row still
		// carries a listener, any callback fired by setChecked below therefore reports this row's
		// position and not the earlier one.
		radiogGroup.setTag(position);
		
		// Status codes are "0" attendance, "1" absence, "2" leave and "3" late. Any other value,
		// or null, clears the group, so a recycled row keeps no earlier student's check.
		String absenceType = absenceStuData_list.get(position).absenceType;
		if("0".equals(absenceType)){
			radioButton_attendance.setChecked(true);
		}else if("1".equals(absenceType)){
			radioButton_absence.setChecked(true);
		}else if("2".equals(absenceType)){			
			radioButton_leave.setChecked(true);
		}else if("3".equals(absenceType)){
			radioButton_late.setChecked(true);
		}else{
			radiogGroup.clearCheck();
		}
        
        TextView textView_account = (TextView)row.findViewById(R.id.textView_account);
        textView_account.setText(absenceStuData_list.get(position).account);
          
        TextView textView_name = (TextView)row.findViewById(R.id.textView_name);
        textView_name.setText(absenceStuData_list.get(position).name);
        
        EditText editText_reason = (EditText)row.findViewById(R.id.editText_reason);
        // The tag is set before setText, for the same reason: a listener on a reused field that
        // reads the tag sees the current student's index.
        editText_reason.setTag(position);
        editText_reason.setText(absenceStuData_list.get(position).reason);
        
        // Any context that is not the Add activity falls into the else branch and is cast to the
        // Edit activity. A third kind of Activity would throw ClassCastException at this point.
        if(context instanceof ICT_Teacher_Absence_Add_Activity){
        	radiogGroup.setOnCheckedChangeListener((ICT_Teacher_Absence_Add_Activity)context);
        	editText_reason.setOnClickListener((ICT_Teacher_Absence_Add_Activity)context);	
        }else{
        	radiogGroup.setOnCheckedChangeListener((ICT_Teacher_Absence_Edit_Activity)context);
        	editText_reason.setOnClickListener((ICT_Teacher_Absence_Edit_Activity)context);
        }
        
        
        return row;
    }
}
