/*
 * A titled menu dialog with a logout button and a cancel button, where the fragment itself listens
 * for both clicks and touches. Logout opens the login activity with CLEAR_TOP, and cancel pops the
 * fragment back stack. Touch events swap the buttons' background colour filters to give press
 * feedback without consuming the click.
 */
package tw.com.talnomex.mlearn;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class ICT_Menu_Fragment_Dialog_1 extends SherlockDialogFragment implements android.view.View.OnClickListener, View.OnTouchListener{
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Menu");
        View v = inflater.inflate(R.layout.fragment_menu_dialog_1, container, false);
        Button button_logout = (Button)v.findViewById(R.id.button_logout);
        button_logout.setOnClickListener(this);
        // Logout receives a filter at creation, so it is tinted even before it is touched.
        button_logout.getBackground().setColorFilter(0xccff0000, PorterDuff.Mode.SRC_ATOP);
        button_logout.setOnTouchListener(this);
        Button button_cancel = (Button)v.findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(this);
        button_cancel.setOnTouchListener(this);
        return v;
    }
    
    @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_logout:
			Intent intent = new Intent(getActivity(), ICT_Login_Activity.class);
			// With CLEAR_TOP, if the login activity is already in the task, the activities above
			// it are finished and it comes to the front.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.button_cancel:
			// Popping the back stack undoes the transaction that showed this dialog when that
			// transaction was added to the stack, which closes it.
			getFragmentManager().popBackStack();
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			switch(v.getId()){
			case R.id.button_logout:
				{
					Button button = (Button)v;
					button.getBackground().setColorFilter(0x77f69600, PorterDuff.Mode.SRC_ATOP);
					button.invalidate();
				}
				break;
			case R.id.button_cancel:
				{
					Button button = (Button)v;
					button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					button.invalidate();
				}
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			switch(v.getId()){
			case R.id.button_logout:
				{
					Button button = (Button)v;
					// On release or cancel, logout gets a filter of its own rather than a cleared
					// one, while cancel goes back to its plain background.
					button.getBackground().setColorFilter(0xaaff0000, PorterDuff.Mode.SRC_ATOP);
					button.invalidate();
				}
				break;
			case R.id.button_cancel:
				{
					Button button = (Button)v;
					button.getBackground().clearColorFilter();
					button.invalidate();
				}
				break;
			}
			break;
		}
		return false;
	}
	
}
