/*
 * Shows a guest a dialog, with no title and no cancel by back press, inviting them to register;
 * the number of free days comes from shared preferences. onCreate sets the style and
 * cancelability. onCreateView inflates the layout and opens prefs before setViews, which reads
 * prefs, and before setListeners, which needs the text views that setViews found. The register
 * button starts RegisterActivity and dismisses the dialog, while the cancel button only dismisses
 * it. onAttach requires the host to implement OnFragmentInteractionListener, and onResume sizes
 * the window to wrap its content.
 */
package net.calroren.tennisbook.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.listeners.OnFragmentInteractionListener;
import net.calroren.tennisbook.register.RegisterActivity;

public class GuestDialogFragment extends DialogFragment {
    private OnFragmentInteractionListener mListener;
    private static final String TAG = "GuestDialogFragment";
    private View view;
    SharedPreferences prefs;
    private TextView txtRegister, txtCancel;

    public GuestDialogFragment() {
        // Required empty public constructor
    }
    /**
     * Takes no arguments, so nothing has to survive recreation; the message is rebuilt from
     * preferences each time the view is created.
     */
    public static GuestDialogFragment newInstance() {
        return new GuestDialogFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.TransparentProgressDialog);
        // Back presses and taps outside no longer close the dialog, so the two buttons are the
        // only way out.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_guest_dialog, container, false);

            // Must come before setViews, which reads the day count from prefs; mode 0 is private
            // mode.
            prefs = getActivity().getSharedPreferences("my_preferences",0);

             setViews();
             // Depends on setViews having assigned txtRegister and txtCancel; calling these two in
             // the other order would reach null fields.
             setListeners();


        return view;
    }

    private void setListeners() {

        txtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRegister();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

    }

    private void setViews() {

        TextView txt_title = (TextView)view.findViewById(R.id.txt_guest_title);
        TextView txt_descr = (TextView)view.findViewById(R.id.txt_guest_descr);
        txtRegister = (TextView)view.findViewById(R.id.txt_guest_register_btn);
        txtCancel = (TextView)view.findViewById(R.id.txt_not_now_btn);

        txt_title.setText("MEMBERSHIP");
        // A missing key yields 0, so the text reads "Register now and get 0 days of free
        // membership."; a stored 14 gives "get 14 days".
        int daysFree = prefs.getInt("tennis_book.subscription_popup",0);
        String msg = "Register now and get " + String.valueOf(daysFree) +
                " days of free membership.";
        txt_descr.setText(msg);

        txt_descr.setTypeface(General.getMediumTypeface());
        txt_title.setTypeface(General.getMediumTypeface());

        txtCancel.setTypeface(General.getMediumTypeface());
        txtRegister.setTypeface(General.getMediumTypeface());

    }

    private void openRegister() {
        Intent i  = new Intent(getActivity(), RegisterActivity.class);
        startActivity(i);
        // Dismissed after the activity starts so the dialog is not still showing when the user
        // comes back to this screen.
        getDialog().dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing at attach time makes a host without the interface fail as soon as the fragment
        // is added.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it is no longer attached to.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {

            // getDialog() returns null when the fragment is not shown as a dialog, so the dialog
            // and its window are both checked before resizing.
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setLayout(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e){
            if(Constants.DEBUG_MODE){
                Log.e(TAG, "onResume: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

}
