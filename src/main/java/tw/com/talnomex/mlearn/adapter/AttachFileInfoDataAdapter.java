/*
 * Lists attachments: each row shows the display file name and an approximate size, and the row's
 * tag keeps the real file name for later use such as a download. The size is scaled step by step
 * through Bytes, KB, MB and GB using whole-number division by 1024. The list is passed to the base
 * adapter, so the inherited count applies.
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
import tw.com.talnomex.mlearn.model.AttachFileInfoData;

/**
 *<p><b>附件檔案列表的Adapter</b></p>
 */
public class AttachFileInfoDataAdapter extends ArrayAdapter<AttachFileInfoData> {
    
    Context context;
    int layoutResourceId;    
    
    ArrayList<AttachFileInfoData> attachFileInfoData_list = null;
    
    public AttachFileInfoDataAdapter(Context context, int layoutResourceId, ArrayList<AttachFileInfoData> attachFileInfoData_list ) {
    	super(context, layoutResourceId, attachFileInfoData_list);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.attachFileInfoData_list = attachFileInfoData_list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        // 在這裡用來儲存實際檔名
        row.setTag(attachFileInfoData_list.get(position).realityFileName);

        // 在這裡用來顯示顯示檔名
        TextView textView_displayName = (TextView)row.findViewById(R.id.textView_displayName);
        textView_displayName.setText(attachFileInfoData_list.get(position).displayFileName);


        TextView textView_fileSize = (TextView)row.findViewById(R.id.textView_fileSize);

        // Sizes under 1024 are shown in Bytes, for example 500 gives "約 500 Bytes".
        if(attachFileInfoData_list.get(position).fileSize < (1024)){
        	textView_fileSize.setText("檔案大小：約 "+attachFileInfoData_list.get(position).fileSize+" Bytes");
        }else{
        	// Integer division drops the remainder, for example 5,000,000 / 1024 gives 4882 KB.
        	long tempFileSize = (attachFileInfoData_list.get(position).fileSize/1024);
        	if(tempFileSize < 1024){
        		textView_fileSize.setText("檔案大小：約 "+tempFileSize+" KB");
        	}else{
        		// tempFileSize / 1024 is computed as a long and only then widened to double, so
        		// the fraction is lost. Continuing the example, 4882 / 1024 gives 4, shown as "4.0
        		// MB".
        		double temp2FileSize = (tempFileSize/1024); // 為了動態去換單位所以再除一次
        		if(temp2FileSize < 1024.00){
        			textView_fileSize.setText("檔案大小：約 "+temp2FileSize+" MB"); 
        		}else{
        			// This branch is reached only when the size is at least 1024 × 1024 KB. The
        			// double division is also whole-number, so exactly 1 GB shows as "1.0 GB".
        			double temp3FileSize = ((tempFileSize/1024)/1024); // 為了動態去換單位所以再除一次
        			textView_fileSize.setText("檔案大小：約 "+temp3FileSize+" GB");
        		}
        		
        	}
        }        		
          
        return row;
    }
}
