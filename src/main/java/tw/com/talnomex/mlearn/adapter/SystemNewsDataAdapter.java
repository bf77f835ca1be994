package tw.com.talnomex.mlearn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.talnomex.mlearn.model.SystemNewsData;

/**
 *<p><b>取得系統最新消息的Adapter</b></p>
 */
public class SystemNewsDataAdapter extends ArrayAdapter<SystemNewsData> 
{
    Context context;
    int layoutResourceId;    
    
    ArrayList<SystemNewsData> systemNewsData_list = null;
    
    public SystemNewsDataAdapter(Context context, int layoutResourceId, ArrayList<SystemNewsData> systemNewsData_list ) 
    {
    	// The list is given to the base class, which supplies the row count.
    	super(context, layoutResourceId, systemNewsData_list);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.systemNewsData_list = systemNewsData_list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        
        View row = convertView;
        if (row == null) 
        {
            // context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);            
        }
            
        // The row layouts hold a TextView with the platform id text1.
        TextView textView_caption = (TextView)row.findViewById(android.R.id.text1);
        textView_caption.setText(systemNewsData_list.get(position).caption);
        // The news id is stored as the caption view's tag, so it stays attached to the row.
        textView_caption.setTag(systemNewsData_list.get(position).newsId);
        
        return row;
    }
}
