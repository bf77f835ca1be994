/*
 * Shows attachments as one-line rows: the display name goes into android.R.id.text1, and the real
 * file name is kept as the row's tag. A null list entry is replaced by the caller-supplied
 * empty-state view. The list is handed to the base adapter, so getItem and the count read the same
 * data as getView.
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

import tw.com.talnomex.mlearn.model.AttachFileInfoData;

/**
 *<p><b>附件檔案列表的Adapter</b></p>
 */
public class AttachFileInfoDataWithTypeAdapter extends ArrayAdapter<AttachFileInfoData> {
    
    Context context;
    int layoutResourceId;    
    
    ArrayList<AttachFileInfoData> attachFileInfoData_list = null;
    
    // 項目為 null 時改用此「無資料」畫面
    View linearLayout_empty; 
    
    public AttachFileInfoDataWithTypeAdapter(Context context, int layoutResourceId, 
    		ArrayList<AttachFileInfoData> attachFileInfoData_list , View linearLayout_empty) {
    	
    	super(context, layoutResourceId, attachFileInfoData_list);          
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.attachFileInfoData_list = attachFileInfoData_list;
        this.linearLayout_empty = linearLayout_empty;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;		
		// getItem returns the element from the list passed to super. A null element selects the
		// placeholder.
		AttachFileInfoData myItem = getItem(position);
		if(myItem == null){
			// The placeholder is one View instance owned by the caller and is returned for every
			// null entry.
			row = linearLayout_empty;
		}else{		
			row = convertView;
	        // The placeholder is never rebound as a normal row, because it has no text1 view. In
	        // that case a new row is inflated.
	        if (row == null || row == linearLayout_empty) {
	            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	            row = inflater.inflate(layoutResourceId, parent, false);
	        }
	        
	        // 在這裡用來儲存實際檔名
	        row.setTag(attachFileInfoData_list.get(position).realityFileName);
	        
	        TextView textView_displayName = (TextView)row.findViewById(android.R.id.text1);
	        textView_displayName.setText(attachFileInfoData_list.get(position).displayFileName);
		}          
        
        return row;
    }

	
}
