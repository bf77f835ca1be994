/*
 * Shows a menu dialog with four buttons, and the fragment is their click and touch listener. A
 * click on the function-list, course-list or logout button starts the matching activity with
 * FLAG_ACTIVITY_CLEAR_TOP, while cancel pops the fragment back stack. Touch events only recolour
 * button backgrounds. onTouch returns false, so each touch still reaches the button's normal click
 * handling and ends in onClick.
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

/**
 * Menu 選單 Fragment 對話方塊
 */
public class ICT_Menu_Fragment_Dialog_3 extends SherlockDialogFragment
        implements View.OnClickListener, View.OnTouchListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // getDialog() is non-null only when the fragment is shown as a dialog, so this view setup
        // expects that use.
        getDialog().setTitle("Menu");

        View v = inflater.inflate(R.layout.fragment_menu_dialog_3, container, false);

        Button button_return_functionList = (Button) v.findViewById(R.id.button_return_functionList);
        // Each button gets the fragment as both listeners: onTouch tints it on press, and onClick
        // performs its action.
        button_return_functionList.setOnClickListener(this);
        button_return_functionList.setOnTouchListener(this);
        Button button_return_courseList = (Button) v.findViewById(R.id.button_return_courseList);
        button_return_courseList.setOnClickListener(this);
        button_return_courseList.setOnTouchListener(this);

        Button button_logout = (Button) v.findViewById(R.id.button_logout);
        button_logout.setOnClickListener(this);
        // Logout starts with a colour filter so it stands apart from the other buttons; onTouch
        // replaces this filter on press and on release.
        button_logout.getBackground().setColorFilter(0xCCFF0000, PorterDuff.Mode.SRC_ATOP);
        button_logout.setOnTouchListener(this);

        Button button_cancel = (Button) v.findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(this);
        button_cancel.setOnTouchListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {
        // 回 功能列表
        case R.id.button_return_functionList:
            intent = new Intent(getActivity(), ICT_Function_List_Activity.class);
            // With CLEAR_TOP, if the target activity is already in the task, the activities above
            // it are finished and it is brought forward instead of a second copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        // 回 課程列表
        case R.id.button_return_courseList:
            intent = new Intent(getActivity(), ICT_Course_List_Activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        // 登出
        case R.id.button_logout:
            intent = new Intent(getActivity(), ICT_Login_Activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        // 取消
        case R.id.button_cancel:
            // Cancel closes the menu by popping the latest back-stack entry, which removes this
            // dialog when it was shown through a back-stack transaction.
            getFragmentManager().popBackStack();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL are handled; other actions such as moves
        // leave the colours as they are.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            switch (v.getId()) {
            case R.id.button_return_functionList:
            case R.id.button_return_courseList:
            case R.id.button_cancel:
                Button button_1 = (Button) v;
                button_1.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                button_1.invalidate();
                break;
            case R.id.button_logout:
                Button button_2 = (Button) v;
                button_2.getBackground().setColorFilter(0x77F69600, PorterDuff.Mode.SRC_ATOP);
                button_2.invalidate();
                break;
            default:
                break;
            }
            break;
        // On release or cancel only two buttons change: cancel's filter is cleared, and logout
        // gets a filter again rather than losing it.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            switch (v.getId()) {
            case R.id.button_cancel:
                Button button = (Button) v;
                button.getBackground().clearColorFilter();
                button.invalidate();
                break;
            case R.id.button_logout:
                Button button_2 = (Button) v;
                button_2.getBackground().setColorFilter(0xAAFF0000, PorterDuff.Mode.SRC_ATOP);
                button_2.invalidate();
                break;
            default:
                break;
            }
            break;
        }

        // Returning false leaves the event unconsumed, so the button's own handling still turns a
        // tap into onClick.
        return false;
    }
}
