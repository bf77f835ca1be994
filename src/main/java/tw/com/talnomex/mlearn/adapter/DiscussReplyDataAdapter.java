/*
 * Binds discussion replies to list rows, filling in the caption, a "date by poster" line and the
 * content, and deciding for each reply whether its delete button and attachment links show. The
 * single click listener passed in is shared by the delete button and by every attachment link. The
 * button's tag is the reply id, while each link's tag is the stored file name, so the listener
 * must tell them apart by view or tag. Attachments are looked up in the map by reply id. A null
 * item yields the shared placeholder view instead of an inflated row.
 */
package tw.com.talnomex.mlearn.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.talnomex.mlearn.R;
import tw.com.talnomex.mlearn.model.AttachFileInfoData;
import tw.com.talnomex.mlearn.model.DiscussReplyData;

public class DiscussReplyDataAdapter extends ArrayAdapter<DiscussReplyData> {
	
	Context context; 
	int layoutResourceId;    
	ArrayList<DiscussReplyData> discussReplyData_list = null;
	/**
	 * Attachments keyed by reply id. When the map is null, no reply gets attachment links.
	 */
	HashMap<String,ArrayList<AttachFileInfoData>> discussReplyData_attach_list = null;
	/**
	 * A single view instance returned for every position whose item is null.
	 */
	View linearLayout_empty = null;
	View.OnClickListener onClickListener = null;
	
	/**
	 * When showDelete is false, accountId is compared with each reply's own accountId to decide
	 * whether its delete button shows.
	 */
	String accountId = null;
	Boolean showDelete = null;
	
	public DiscussReplyDataAdapter(Context context, int layoutResourceId, ArrayList<DiscussReplyData> discussReplyData_list, View linearLayout_empty, HashMap<String, ArrayList<AttachFileInfoData>> discussReplyData_attach_list,
			View.OnClickListener onClickListener, Boolean showDelete, String accountId) {
		super(context, layoutResourceId, discussReplyData_list);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.discussReplyData_list = discussReplyData_list;
		this.linearLayout_empty = linearLayout_empty;
		this.discussReplyData_attach_list = discussReplyData_attach_list;
		this.onClickListener = onClickListener;
		this.showDelete = showDelete;
		this.accountId = accountId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		// getItem reads the same list given to the constructor, so it is a null entry in that
		// list, not an empty list, that selects the placeholder.
		DiscussReplyData myItem = getItem(position);
		if (myItem == null) {
			row = linearLayout_empty;
		} else {
			// A recycled row is reused as is. Every field below is set again on each call, so
			// nothing from the previous reply lingers.
			row = convertView;
			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				
				
			}
			
			// The row tag holds the reply id, so code holding only the row can recover which reply
			// it shows.
			row.setTag(discussReplyData_list.get(position).replyId);
			
			TextView textView_caption = (TextView) row
					.findViewById(R.id.textView_caption);
			textView_caption.setText(discussReplyData_list.get(position).caption);
			
			TextView textView_poster = (TextView) row
					.findViewById(R.id.textView_poster);
			textView_poster.setText(discussReplyData_list.get(position).postDate +" by " + discussReplyData_list.get(position).poster);
			
			TextView textView_content = (TextView) row
					.findViewById(R.id.textView_content);
			
			textView_content.setText(discussReplyData_list.get(position).content);
			
			TextView textView_delete = (TextView) row
					.findViewById(R.id.textView_delete);
			
			LinearLayout linearLayout_file = (LinearLayout) row.findViewById(R.id.linearLayout_file);
			
			// This clears the container before refilling it. A recycled row still holds the link
			// views of the reply it showed before, and without this step links would pile up.
			linearLayout_file.removeAllViews();
			
			LinearLayout linearLayout_button = (LinearLayout) row.findViewById(R.id.linearLayout_button);

			// 若該回應被標記刪除，不顯示回應內容
			if (discussReplyData_list.get(position).isDeletedMark) {
				// A deleted reply shows only the delete notice. The button bar is INVISIBLE rather
				// than GONE, so it keeps its space in the layout.
				textView_delete.setVisibility(View.VISIBLE);
				textView_content.setVisibility(View.GONE);
				linearLayout_file.setVisibility(View.GONE);
				linearLayout_button.setVisibility(View.INVISIBLE);
			} else {
				textView_delete.setVisibility(View.GONE);
				textView_content.setVisibility(View.VISIBLE);
				linearLayout_file.setVisibility(View.VISIBLE);
				linearLayout_button.setVisibility(View.VISIBLE);
				
				// The delete button is bound only for live replies. Its tag is the reply id, so
				// the shared listener knows which reply is meant.
				Button button = (Button) row
						.findViewById(R.id.button_reply_delete);
				button.setTag(discussReplyData_list.get(position).replyId);
				button.setOnClickListener(onClickListener);
				
				// The button shows for every reply when showDelete is true, and otherwise only
				// when the reply's accountId equals this adapter's accountId. For example, with
				// accountId "A" the button appears on replies by "A" and is gone on replies by
				// "B".
				if (showDelete) {
					button.setVisibility(View.VISIBLE);
				} else {
					if (accountId.equals(discussReplyData_list.get(position).accountId)) {
						// show
						button.setVisibility(View.VISIBLE);
					} else {
						// hide
						button.setVisibility(View.GONE);
					}
				}
				
				if (discussReplyData_attach_list != null) {
					// A reply with no entry in the map gets null here and so gets no links.
					ArrayList<AttachFileInfoData> attach_list = discussReplyData_attach_list.get(discussReplyData_list.get(position).replyId);
					if (attach_list != null) {
						TextView textView_file ;
						for (AttachFileInfoData attachFileInfoData : attach_list) {
							
							// Each link is a new blue TextView. Its text is the display name and
							// its tag is the stored file name, so the shared listener can act on
							// the stored name.
							textView_file = new TextView(context);
							textView_file.setText(attachFileInfoData.displayFileName);
							textView_file.setTag(attachFileInfoData.realityFileName);
							textView_file.setTextColor(Color.BLUE);
							textView_file.setOnClickListener(onClickListener);
							linearLayout_file.addView(textView_file);
						}
					}
					
					
				}
			}
		}
		
		return row;

	}

	

}
