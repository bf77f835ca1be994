/*
 * Binds discussion topics to list rows, showing the caption, a begin~end date range and, when one
 * exists, the latest reply's date and poster. Each row's tag packs the topic id and the reply id
 * into one comma-separated string, so whatever reads the tag must split it on the comma.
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
import tw.com.talnomex.mlearn.model.DiscussTopicData;

public class DiscussTopicDataAdapter extends ArrayAdapter<DiscussTopicData> {
	
	Context context; 
	int layoutResourceId;    
	ArrayList<DiscussTopicData> discussTopicData_list = null;
	
	View linearLayout_empty = null;
	
	public DiscussTopicDataAdapter(Context context, int layoutResourceId, ArrayList<DiscussTopicData> discussTopicData_list, View linearLayout_empty) {
		super(context, layoutResourceId, discussTopicData_list);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.discussTopicData_list = discussTopicData_list;
		this.linearLayout_empty = linearLayout_empty;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when no recycled view is supplied. Every text field is set on
		// each call, so reuse overwrites old values.
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			
		}
		
		// For example, topicId 12 and replyId 5 give the tag "12,5".
		row.setTag(discussTopicData_list.get(position).topicId+","+discussTopicData_list.get(position).replyId);
		
		TextView textView_caption = (TextView) row
				.findViewById(R.id.textView_caption);
		textView_caption.setText(discussTopicData_list.get(position).caption);
		
		TextView textView_date = (TextView) row
				.findViewById(R.id.textView_date);
		textView_date.setText(discussTopicData_list.get(position).beginDate  +"~"+ discussTopicData_list.get(position).endDate);
		
		TextView textView_last_post = (TextView) row
				.findViewById(R.id.textView_last_post);
		// Only lastPostDate is checked here. When it is null, the line is cleared so a recycled
		// row does not keep another topic's latest-reply text.
		if (discussTopicData_list.get(position).lastPostDate != null){
			textView_last_post.setText("最新回覆：" + discussTopicData_list.get(position).lastPostDate +" by " + discussTopicData_list.get(position).lastPostName);
		} else {
			textView_last_post.setText("");
		}
		
		
		
		
		return row;

	}

	

}
