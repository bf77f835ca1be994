/*
 * Shows one row per account: an icon chosen by role, the name with an optional role name rendered
 * as HTML, and the department. The list is passed to the base ArrayAdapter, so the inherited count
 * applies, and getView reads the same list. The row's tag carries the account id for click
 * handlers.
 */
package tw.com.talnomex.mlearn.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.talnomex.mlearn.R;
import tw.com.talnomex.mlearn.model.AccountData;

public class AccountDataAdapter extends ArrayAdapter<AccountData> {
		    
    Context context;
    int layoutResourceId;    
    
    ArrayList<AccountData> accountData_list = null;
    
    public AccountDataAdapter(Context context, int layoutResourceId, ArrayList<AccountData> accountData_list ) {
    	super(context, layoutResourceId, accountData_list);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.accountData_list = accountData_list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }
        

        // Any listener on the row can read the account id from the row's tag.
        row.setTag(accountData_list.get(position).accountId);
        
        // Only the four role codes below set an icon. For any other role nothing is set, so a
        // recycled row keeps the icon it showed before.
        ImageView imageView_icon = (ImageView)row.findViewById(R.id.imageView_icon);
        // 依使用者角色設定圖示
        if("mtea".equals(accountData_list.get(position).userRole)){        	
        	imageView_icon.setImageResource(R.drawable.member_mtea);
        }else if("tea".equals(accountData_list.get(position).userRole)){        	
        	imageView_icon.setImageResource(R.drawable.member);
        }else if("ta".equals(accountData_list.get(position).userRole)){
        	imageView_icon.setImageResource(R.drawable.member_ta);
        }else if("stu".equals(accountData_list.get(position).userRole)){
        	imageView_icon.setImageResource(R.drawable.member_stu);
        }
        
        TextView textView_name = (TextView)row.findViewById(R.id.textView_name);
        // Html.fromHtml interprets markup in name and roleName, so roleName can carry formatting.
        // A null roleName adds nothing, while a null name is concatenated as the text "null".
        textView_name.setText(Html.fromHtml("姓名："+accountData_list.get(position).name+
        		((accountData_list.get(position).roleName == null) ? "" : accountData_list.get(position).roleName )));
          
        TextView textView_departId = (TextView)row.findViewById(R.id.textView_departId);
        // The department id is shown after a fixed label, with no null check.
        textView_departId.setText("系所："+accountData_list.get(position).departId);
        
        return row;
    }    
}
