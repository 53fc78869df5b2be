/*
 * Shows an information dialog with no title bar, holding a title, a description and an OK button
 * that dismisses it. newInstance packs the three strings into the arguments Bundle, onCreate
 * unpacks them into fields, and onCreateView inflates the layout and lets setViews bind text,
 * fonts and the click handler. When the origin string is "clubs", the circle image switches to the
 * blue drawable. Failures while building views or resizing the window are logged in debug mode and
 * sent to Analytics.sendCrashReport instead of propagating.
 */
package net.calroren.tennisbook.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;

public class InfoFragment extends DialogFragment {
    private View view;

    private static final String TITLE = "title";
    private static final String DESCR = "descr";
    private static final String FROM = "from";
    private static final String TAG = "infoFragment";

    private String title;
    private String descr;
    private String from;

    public InfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment InfoFragment.
     */
    public static InfoFragment newInstance(String title, String descr,String from) {
        // Values go through the arguments Bundle because the framework rebuilds fragments with the
        // empty constructor and restores only their arguments.
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(DESCR, descr);
        args.putString(FROM, from);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built without newInstance; the three
        // fields then stay null.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            descr = getArguments().getString(DESCR);
            from = getArguments().getString(FROM);
        }

        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.TransparentProgressDialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view =  inflater.inflate(R.layout.fragment_info, container, false);
        // setViews also catches its own exceptions, so a failure leaves a partly bound dialog
        // rather than ending the app.
        try {
            setViews();
        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e(TAG, "onCreateView: ",e );
            Analytics.sendCrashReport(e);
        }

        return view;
    }

    private void setViews() {
        try {
            TextView txtTitle = (TextView) view.findViewById(R.id.txt_info_title);
            TextView txtDescr = (TextView) view.findViewById(R.id.txt_info_descr);
            TextView txtOk = (TextView) view.findViewById(R.id.txt_info_ok);

            txtTitle.setTypeface(General.getMediumTypeface());
            txtDescr.setTypeface(General.getMediumTypeface());
            txtOk.setTypeface(General.getMediumTypeface());

            // A null title or descr leaves the TextView empty.
            txtTitle.setText(title);
            txtDescr.setText(descr);

            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                }
            });

            // Called last, so the text and the OK handler are already in place before the origin
            // check runs.
            setClubCircle();

        }catch (Exception e){

            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setClubCircle() {
        // Any origin other than "clubs" keeps the circle image defined in the layout.
        if (from.equals("clubs")) {
            ImageView imgCircle = (ImageView) view.findViewById(R.id.img_info_circle);
            imgCircle.setImageResource(R.drawable.blue_circle);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {

            // Same null checks as elsewhere: with no dialog or window, there is nothing to resize.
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
