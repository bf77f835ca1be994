/*
 * Shows course bulletins: each row has the caption, a "begin~end" date range and a notice-type
 * label, and the caption's tag carries the bulletin id. The list is passed to the base adapter, so
 * the inherited count applies. The context must be an Activity, because its inflater is used.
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
import tw.com.talnomex.mlearn.model.BulletinData;

/**
 *<p><b>取得課程佈告的Adapter</b></p>
 */
public class BulletinDataAdapter extends ArrayAdapter<BulletinData> 
{
    Context context;
    int layoutResourceId;    
    
    ArrayList<BulletinData> bulletinData_list = null;
    
    public BulletinDataAdapter(Context context, int layoutResourceId, ArrayList<BulletinData> bulletinData_list ) 
    {
    	super(context, layoutResourceId, bulletinData_list);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.bulletinData_list = bulletinData_list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        
        View row = convertView;
        if (row == null) 
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);            
        }
            
        TextView textView_caption = (TextView)row.findViewById(R.id.textView_caption);
        textView_caption.setText(bulletinData_list.get(position).caption);
        // A click handler can read the bulletin id from the caption view's tag.
        textView_caption.setTag(bulletinData_list.get(position).bulletinId);        
        TextView textView_date = (TextView)row.findViewById(R.id.textView_date);
        // The dates are joined as they are, for example "2020/01/01~2020/01/31". A null date
        // appears as "null".
        textView_date.setText(bulletinData_list.get(position).beginDate+"~"+bulletinData_list.get(position).endDate);
        TextView textView_notify_type = (TextView)row.findViewById(R.id.textView_notify_type);
        // Only bulType 1 shows the "latest notice" label; every other value shows "important
        // notice". Both branches set the text, so a recycled row never keeps an old label.
        if(bulletinData_list.get(position).bulType == 1){
                textView_notify_type.setText("最新公告");
        }
        else textView_notify_type.setText("重要公告");
        
        
        return row;
    }
}
