/*
 * Shows the user's account-status checklist. After inflating the layout, it wires the list and
 * chart views, then posts the stored user id and decrypted token to the my_status endpoint through
 * the shared Volley queue. The JSON array reply is parsed into the list that MyStatusAdapter also
 * reads. If no item has status "0", a badge is shown; otherwise a description and a pie chart of
 * done and to-do percentages are shown. setViews must run before getStatus, because the response
 * callback uses the views and adapter it assigns.
 */
package net.calroren.tennisbook.myStatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.showCases.MyShowCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyStatusFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyStatusFragment extends Fragment {
    private static final String TAG = "myStatusFragment";
    private View view;
    private MyStatusAdapter adapter;
    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String FROM = "from";
    /**
     * Stays null when the fragment has no arguments; callers read it through getFrom.
     */
    String from;
    /**
     * The one instance handed to the adapter. It is cleared and refilled in onResponse but never
     * replaced, so the adapter and the counting methods always see the current items.
     */
    private ArrayList<MyStatusList> list = new ArrayList<>();
    /**
     * Shown while the request is in flight and hidden on every response path that reaches it.
     */
    private View progressBar;
    private NestedScrollView scrollView;
    /**
     * Source of the user id and token sent in getParams.
     */
    private SharedPreferences prefs;
    private RelativeLayout badgeLayout;
    private PieChart pieChartMyStatus;
    private LinearLayout descrLayout;

    public MyStatusFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param from the screen that opened this fragment.
     * @return A new instance of fragment MyStatusFragment.
     */
    public static MyStatusFragment newInstance(String from) {
        // Storing the value in arguments rather than a field lets onCreate read it again when the
        // system recreates the fragment.
        MyStatusFragment fragment = new MyStatusFragment();
        Bundle args = new Bundle();
        args.putString(FROM, from);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            from = getArguments().getString(FROM);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_status, container, false);
        try {
            prefs=getActivity().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            General.setIncludeHeaderLayout(view,getString(R.string.my_status_title),
                    0,true,R.drawable.my_status_icon);
            Analytics.sendScreen(getString(R.string.my_status_title));
            // setViews must come first, because getStatus's callbacks use the progress bar, scroll
            // view, adapter and chart that setViews finds.
            setViews();
            getStatus();


            // A separate try means a showcase failure is only logged; it is not sent as a crash
            // report the way the outer catch would send it.
            try{
                MyShowCase showCase = new MyShowCase();
                showCase.setOnShowCaseClickListener(null);
                MyShowCase.removeSpotLightView();

            }catch (Exception e){

                if(Constants.DEBUG_MODE)
                    Log.e("myStatusFragment","onCreateView: ",e);
            }


        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e("myStatusFragment","onCreateView: ",e);
            Analytics.sendCrashReport(e);
        }


        // The inflated view is returned even if setup failed partway, so the screen still shows
        // the bare layout.
        return view;
    }

    private void setViews() {
        try{

            // The adapter gets the same list object that onResponse later fills.
            adapter = new MyStatusAdapter(getContext(),list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            RecyclerView recyclerView = view.findViewById(R.id.recycler_my_status);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            // With nested scrolling off, the list scrolls together with the chart inside the
            // surrounding NestedScrollView.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            pieChartMyStatus=view.findViewById(R.id.my_status_pie_chart);
            TextView txtDescrText = view.findViewById(R.id.status_descr_text);
            txtDescrText.setTypeface(General.getLightTypeface());
            badgeLayout = view.findViewById(R.id.status_badge_layout);
            descrLayout = view.findViewById(R.id.my_status_descr_layout);
            // These two views are toggled by the response handlers: the progress bar is hidden and
            // the scroll view revealed.
            progressBar = view.findViewById(R.id.my_status_waiting);
            scrollView = view.findViewById(R.id.my_status_layout);
            TextView badgeDescrTxt = view.findViewById(R.id.my_status_badge_descr_text);
            badgeDescrTxt.setTypeface(General.getLightTypeface());


        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e("myStatusFragment","setViews: ",e);
            Analytics.sendCrashReport(e);
        }
    }

    private void getStatus(){

        try{
            // When offline, no request is built; the network-error screen is opened with code 1
            // instead.
            if(General.isNetworkAvailable()){


                // The null check covers a setViews call that failed before this field was
                // assigned.
                if(progressBar !=null){
                    progressBar.setVisibility(View.VISIBLE);
                }


                    String url= getString(R.string.my_status);

                    StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if(Constants.DEBUG_MODE)
                                Log.d("myStatusFragment","onResponse() returned: " + response);
                            try{
                                // A reply that is not a JSON array throws JSONException, which is
                                // handled in the catch further down.
                                JSONArray array=new JSONArray(response);
                                // Clearing before adding keeps a repeated reply from duplicating
                                // rows.
                                list.clear();
                                if(array.length() > 0){

                                    for(int i=0;i<array.length();i++){
                                        // Each object must carry title, descr, status and type. A
                                        // missing key throws JSONException and ends parsing in the
                                        // catch below.
                                        JSONObject jsonObject=array.getJSONObject(i);
                                        if(list!=null){

                                            list.add(new MyStatusList(jsonObject.getString("title")
                                                    ,jsonObject.getString("descr"),
                                                    jsonObject.getString("status"),
                                                    jsonObject.getString("type")));}
                                    }
                                    // An empty array adds nothing; that case is handled in the
                                    // else branch below.
                                    if(list.size() > 0){
                                        try{
                                          progressBar.setVisibility(View.GONE);
                                            scrollView.setVisibility(View.VISIBLE);
                                           adapter.notifyDataSetChanged();
                                            // For example, statuses 1,1,1,1 show the badge and
                                            // hide the chart. Statuses 1,0,1,1 show the
                                            // description and build the pie chart.
                                            if(checkAccountProgress()){
                                                badgeLayout.setVisibility(View.VISIBLE);
                                                pieChartMyStatus.setVisibility(View.GONE);
                                            }else{
                                                descrLayout.setVisibility(View.VISIBLE);
                                                setPieStatus();
                                            }
                                        }catch (Exception e){
                                            try{
                                                if(Constants.DEBUG_MODE)
                                                    Log.e("myStatusFragment","onResponse: ",e);
                                            }catch (Exception f){
                                                if(Constants.DEBUG_MODE)
                                                    Log.e("myStatusFragment","onResponse: ",f);
                                                Analytics.sendCrashReport(f);
                                            }
                                        }
                                    }
                                }else{
                                    // An empty reply still ends the wait state, revealing the
                                    // scroll view with no rows.
                                    progressBar.setVisibility(View.GONE);
                                    scrollView.setVisibility(View.VISIBLE);
                                }
                            }catch (JSONException e){
                                if(Constants.DEBUG_MODE)
                                    Log.e("myStatusFragment","onResponse: ",e);
                                Analytics.sendCrashReport(e);
                                // A server error answer is a JSON object, not an array
                                if(progressBar !=null){
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(Constants.DEBUG_MODE)
                                Log.e("myStatusFragment","onErrorResponse: ",error);
                            if(progressBar !=null){
                                progressBar.setVisibility(View.GONE);
                            }
                            // The callback can arrive after the fragment has left its activity,
                            // when getActivity would give no activity to open the error screen on.
                            if(isAdded()){
                                General.openNetworkError(getActivity(),1);
                            }
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String,String> params=new HashMap<>();
                            params.put("user_id",prefs.getString("tennis_book.user_id",""));
                            params.put("user_token",General.decryptToken(prefs.getString("tennis_book.user_token","")));
                            return params;
                        }
                    };
                    // The request is tagged with this class's name, so it can be found in the
                    // shared queue by that tag.
                    MyRequests.getInstance(getActivity()).addToRequestQueue(request,this.getClass().getName());

            }else{
                General.openNetworkError(getActivity(),1);
            }
        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e("myStatusFragment","getStatus: ",e);
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Counts items whose status is exactly "1". This count feeds the first pie slice.
     */
    private Integer getConfirmedStatus(){
        int confirmedVal=0;

        for(int i=0;i<list.size();i++){
            if(list.get(i).getStatus().equals("1")){
                confirmedVal++;
            }
        }
        return confirmedVal;
    }

    /**
     * Counts items whose status is exactly "0". Statuses other than "0" and "1" fall into neither
     * count.
     */
    private Integer getUnConfirmedStatus(){
        int unConfirmedVal=0;
        for(int i=0;i<list.size();i++){
            if(list.get(i).getStatus().equals("0")){
                unConfirmedVal++;
            }
        }
        return unConfirmedVal;
    }

    // The account is complete when no item is still open ("0").
    private Boolean checkAccountProgress(){
        // An empty list yields true, but onResponse calls this only when the list has items.
        boolean accountCompleted=true;
        for(int i=0;i<list.size();i++){
            if (list.get(i).getStatus().equals("0")) {
                accountCompleted = false;
                break;
            }
        }
        return accountCompleted;
    }

    /**
     * Configures the chart as a small-holed, non-rotating pie without slice labels. It then fills
     * the chart with two entries from the current list and makes it visible.
     */
    private void setPieStatus() {
        try {
            Description description = new Description();
            description.setText("");
            pieChartMyStatus.setDescription(description);
            pieChartMyStatus.setDrawHoleEnabled(true);
            pieChartMyStatus.setHoleRadius(7f);
            pieChartMyStatus.setTransparentCircleRadius(10f);
            pieChartMyStatus.setRotationAngle(0f);
            pieChartMyStatus.setRotationEnabled(false);
            pieChartMyStatus.setTransparentCircleAlpha(0);
            pieChartMyStatus.setDrawEntryLabels(false);


            ArrayList<PieEntry> pieEntries = new ArrayList<>();

            // Both slices are General.getPercentage of a count against the list size. For 3 done
            // and 1 open item out of 4, the values are getPercentage(3,4) and getPercentage(1,4).
            float confirmed = General.getPercentage(getConfirmedStatus(),this.list.size());
            float unConfirmed = General.getPercentage(getUnConfirmedStatus(),this.list.size());

            // Values, labels and colors are matched by index. Entry 0 is the done share and entry
            // 1 is the to-do share.
            float[] xValues ={
                    confirmed, unConfirmed
            };
            String[] xPieEntries = new String[]{
                    "My Status", "To do"
            };

            for (int i = 0; i < xValues.length; i++) {
                pieEntries.add(new PieEntry(xValues[i], xPieEntries[i]));
            }

            PieDataSet dataSet = new PieDataSet(pieEntries, "");
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);
            int green = ContextCompat.getColor(getContext(),R.color.LOGO_BLUE);
            int blue = ContextCompat.getColor(getContext(),R.color.LOGO_ORANGE);

            // The first color, LOGO_BLUE, goes to the done slice and the second, LOGO_ORANGE, to
            // the to-do slice, following entry order.
            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(green);
            colors.add(blue);
            dataSet.setColors(colors);
            dataSet.setValueTypeface(General.getLightTypeface());
            dataSet.setValueTextSize(14f);
            PieData pieData = new PieData(dataSet);
            pieData.setValueFormatter(new MyValueFormatter());
            pieData.setValueTextSize(14f);
            pieData.setValueTextColor(Color.WHITE);
            pieData.setValueTypeface(General.getLightTypeface());
            pieChartMyStatus.setData(pieData);
            pieChartMyStatus.setEntryLabelTextSize(14f);
            // Clears any selected slice before redrawing. The animation then runs for 1400 ms on
            // each axis.
            pieChartMyStatus.highlightValues(null);
            pieChartMyStatus.invalidate();
            pieChartMyStatus.animateXY(1400, 1400);
            Legend l = pieChartMyStatus.getLegend();
            l.setTypeface(General.getLightTypeface());
            l.setTextSize(14f);
            pieChartMyStatus.setVisibility(View.VISIBLE);

        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e("myStatusFragment","setPieStatus: ",e);
            Analytics.sendCrashReport(e);
        }
    }



    /**
     * Labels each slice with its value cut to a whole number and a percent sign.
     */
    private class MyValueFormatter implements IValueFormatter {

        private DecimalFormat mFormat;

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // The cast truncates, so 66.7 becomes "66%". Any value below 1 becomes 0 and is drawn
            // with no label, hiding text on an empty slice.
            int temp = (int) value;
            if(temp == 0){
                return "";
            }
            return temp + "%";
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
            // The chart reference is dropped with the view. A setPieStatus call after this fails
            // inside its own try and is reported.
            pieChartMyStatus = null;
        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e("myStatusFragment","onDestroyView: ",e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes the showcase spotlight again on every resume, not only when the view is first
        // created.
        MyShowCase.removeSpotLightView();
    }

    /**
     * Returns the opener passed to newInstance, or null when no arguments were given.
     */
    public String getFrom() {
        return from;
    }
}
