/*
 * Lists discussion forums, each row showing its caption and topic count, with the forum id kept as
 * the row's tag. A null list entry is replaced by the caller-supplied empty-state view. The list
 * is passed to the base adapter, so getItem and the count read the same data as the field.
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
import tw.com.talnomex.mlearn.model.DiscussForumData;

/**
 *<p><b>取得討論區列表的Adapter</b></p>
 */
public class DiscussForumDataAdapter extends ArrayAdapter<DiscussForumData> {
    
    Context context;
    int layoutResourceId;    
    
    ArrayList<DiscussForumData> discussForumData_list = null;
    
    // 項目為 null 時改用此「無資料」畫面
    View linearLayout_empty; 
    
    public DiscussForumDataAdapter(Context context, int layoutResourceId, 
    		ArrayList<DiscussForumData> discussForumData_list , View linearLayout_empty) {
    	super(context, layoutResourceId, discussForumData_list);
      
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.discussForumData_list = discussForumData_list;
        this.linearLayout_empty = linearLayout_empty;
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	View row = null;
    	
    	DiscussForumData myItem = getItem(position);  	
    	// A null element makes the shared empty-state view stand in for the row.
    	if(myItem == null)
    	{
    		row = linearLayout_empty;
    	}
    	else
    	{		
    		row = convertView;
    		// A new row is inflated only when convertView is null; any non-null view is rebound in
    		// place.
    		if (row == null) 
    		{
    			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
    			row = inflater.inflate(layoutResourceId, parent, false);
    		}
	    		
    		// Click handlers can read the forum id from the row's tag.
    		row.setTag(discussForumData_list.get(position).forumId);
    		
    		TextView textView_caption = (TextView)row.findViewById(R.id.textView_caption);
    		textView_caption.setText(discussForumData_list.get(position).caption);  
    		TextView textView_count = (TextView)row.findViewById(R.id.textView_count);
    		// The topic count is shown after a fixed "主題數：" label, for example "主題數：12".
    		textView_count.setText("主題數："+discussForumData_list.get(position).topicCount);  
    	}          
        
    	return row;
    }

	
}
