/*
 * Shows a menu dialog with three role buttons and a cancel button. Each role button saves a
 * scheduleState value of 0, 1 or 2 in shared preferences and opens the schedule list with
 * FLAG_ACTIVITY_CLEAR_TOP, so if a list activity is already in the task, the activities above it
 * are closed and that one is reused instead of stacking a new one. Cancel pops the fragment back
 * stack. A touch listener darkens each button while it is pressed.
 */
package tw.com.talnomex.mlearn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class Schedule_Menu_Fragment_Dialog_1 extends SherlockDialogFragment
		implements View.OnClickListener, View.OnTouchListener {
	SharedPreferences mSharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read here, once the fragment is attached and getActivity() is set; it uses the same
		// preferences file as the login screen.
		mSharedPreferences = getActivity().getSharedPreferences("iNCTU",
				Context.MODE_PRIVATE);
		getDialog().setTitle("Menu");
		View rootView = inflater.inflate(
				R.layout.fragment_menu_schedule_dialog_1, container, false);
		Button button_teacher = (Button) rootView
				.findViewById(R.id.button_teacher);
		button_teacher.setOnClickListener(this);
		button_teacher.setOnTouchListener(this);
		Button button_assistant = (Button) rootView
				.findViewById(R.id.button_assistant);
		button_assistant.setOnClickListener(this);
		button_assistant.setOnTouchListener(this);
		Button button_student = (Button) rootView
				.findViewById(R.id.button_student);
		button_student.setOnClickListener(this);
		button_student.setOnTouchListener(this);
		Button button_cancel = (Button) rootView
				.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(this);
		button_cancel.setOnTouchListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_teacher: {
			// commit() writes at once, so the role is stored before the list activity starts.
			mSharedPreferences.edit().putInt("scheduleState", 0).commit();
			Intent intent = new Intent(getActivity(),
					Schedule_List_Activity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		case R.id.button_assistant: {
			mSharedPreferences.edit().putInt("scheduleState", 1).commit();
			Intent intent = new Intent(getActivity(),
					Schedule_List_Activity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		case R.id.button_student: {
			mSharedPreferences.edit().putInt("scheduleState", 2).commit();
			Intent intent = new Intent(getActivity(),
					Schedule_List_Activity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		case R.id.button_cancel: {
			// Cancel closes the menu by popping the fragment back stack.
			getFragmentManager().popBackStack();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press feedback only: a translucent black SRC_ATOP filter on ACTION_DOWN, removed on
		// ACTION_UP or ACTION_CANCEL.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			switch (v.getId()) {
			case R.id.button_cancel:
			case R.id.button_teacher:
			case R.id.button_assistant:
			case R.id.button_student: {
				Button button = (Button) v;
				button.getBackground().setColorFilter(0x77000000,
						PorterDuff.Mode.SRC_ATOP);
				button.invalidate();
				break;
			}
			default:
				break;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			switch (v.getId()) {
			case R.id.button_cancel:
			case R.id.button_teacher:
			case R.id.button_assistant:
			case R.id.button_student: {
				Button button = (Button) v;
				button.getBackground().clearColorFilter();
				button.invalidate();
				break;
			}
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so onClick still fires.
		return false;
	}
}
