/*
 * Shows one row per course with the teacher name, the course name and a code line made of year,
 * semester and course number. The course id is kept on the teacher-name view's tag. The list is
 * passed to the base ArrayAdapter, so its count drives the ListView.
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
import tw.com.talnomex.mlearn.model.CourseData;

/**
 *<p><b>取得課程列表的Adapter</b></p>
 */
public class CourseDataAdapter extends ArrayAdapter<CourseData> {
		    
    Context context;
    int layoutResourceId;    
    
    ArrayList<CourseData> courseData_list = null;
    
    public CourseDataAdapter(Context context, int layoutResourceId, ArrayList<CourseData> courseData_list ) {
    	super(context, layoutResourceId, courseData_list);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.courseData_list = courseData_list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }
            
        TextView textView_teacher_name = (TextView)row.findViewById(R.id.textView_teacher_name);
      
        // The name is followed by a " 老師" suffix, and the tag lets a click handler recover the
        // course id.
        textView_teacher_name.setText((courseData_list.get(position).teacherName)+" 老師");
        textView_teacher_name.setTag(courseData_list.get(position).courseId);        
     
        TextView textView_course_name = (TextView)row.findViewById(R.id.textView_course_name);
        textView_course_name.setText(courseData_list.get(position).courseName);
          
        TextView textView_course_no = (TextView)row.findViewById(R.id.textView_course_no);
        // The code line is built as year(semester)/number. For example, year 103, semester 1 and
        // number A001 give "103(1)/A001".
        textView_course_no.setText(courseData_list.get(position).crsYear+"("+courseData_list.get(position).crsSemester+")"+"/"+courseData_list.get(position).courseNo);
        
        return row;
    }
}
