/*
 * A dialog lists court surfaces read from a JSON array cached in shared preferences and hands the
 * tapped one back to the hosting activity. newInstance stores a "from" argument, onCreate reads it
 * and removes the title, and onCreateView binds the host activity as the callback, builds the
 * RecyclerView and then fills the list. The adapter and the fragment share one list instance, so
 * entries appended in setSurfaces become rows after notifyDataSetChanged. When from is "progress"
 * an extra "any" entry is placed first. Picking a row sends its id, name and icon to the host and
 * dismisses the dialog.
 */
package net.calroren.tennisbook.register;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;

import org.json.JSONArray;
import org.json.JSONException;

public class SurfacesFragment extends DialogFragment {

    /**
     * Set from the host activity in onCreateView; stays null if there is no activity, and then row
     * taps do nothing.
     */
    public InterfaceCommunicator interfaceCommunicator;
    private static final String FROM = "from";
    private final static String TAG = "surfacesFragment";

    private String from;
    private View view;

    /**
     * The same instance is passed to the adapter in setViews, so filling it here fills the visible
     * list.
     */
    private List<SurfacesList> list = new ArrayList<>();
    private SurfacesAdapter adapter;
    private SharedPreferences prefs;

    public interface InterfaceCommunicator {
        void sendSurfaceBack(String surfaceID, String name, String icon);
    }

    public SurfacesFragment() {

    }

    /**
     * The value goes into the fragment arguments, where onCreate reads it back.
     */
    public static SurfacesFragment newInstance(String from) {
        SurfacesFragment fragment = new SurfacesFragment();
        Bundle args = new Bundle();
        args.putString(FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            from = getArguments().getString(FROM);
        }
        // A theme of 0 lets DialogFragment choose its default theme for the untitled style.
        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_surfaces, container, false);
        try {
            if (getActivity() != null){
                // If the host does not implement InterfaceCommunicator this cast throws, and the
                // catch below leaves the dialog with an empty, unfilled layout.
                interfaceCommunicator = (SurfacesFragment.InterfaceCommunicator) getActivity();
            }
            prefs = getActivity().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            // setViews must run before setSurfaces, because setSurfaces notifies the adapter
            // created here and sets its click listener.
            setViews();
            setSurfaces();
        }catch (Exception e){
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    private void setViews() {
        try {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_surfaces);
            adapter = new SurfacesAdapter(list);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            ((LinearLayoutManager) mLayoutManager).setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            // The list is still empty at this point; rows appear once setSurfaces adds entries and
            // notifies again.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setSurfaces() {
        try {
            // With no cached response the default "" fails this check, so the list stays empty and
            // the dialog shows no rows.
            if (!prefs.getString("tennis_book.courts_response", "").equals("")) {
                try {
                    JSONArray array = new JSONArray(prefs.getString("tennis_book.courts_response", ""));
                    // Without a "from" argument, from is null and this call throws; the outer
                    // catch reports it before anything is added.
                    if (from.equals("progress")) {
                        // This entry carries the id "any" and the icon string "null"; the adapter
                        // skips id parsing for "any".
                        list.add(new SurfacesList("any", getString(R.string.my_progress_surface_hint), "null"));
                    }
                    for (int i = 0; i < array.length(); i++) {
                        // Every element needs "id", "name" and "icon"; a missing key throws
                        // JSONException, keeping the entries added so far but skipping the click
                        // listener below.
                        list.add(new SurfacesList(array.getJSONObject(i).getString("id"), array.getJSONObject(i).getString("name"), array.getJSONObject(i).getString("icon")));
                    }

                    if (!list.isEmpty()) {
                        adapter.notifyDataSetChanged();
                        // The listener is set only when at least one entry was added, so an empty
                        // dialog has no selection path.
                        adapter.setOnMenuItemClickListener(new SurfacesAdapter.OnMenuItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                if (interfaceCommunicator != null) {
                                    // The position indexes the shared list; with from "progress",
                                    // position 0 is the "any" entry and position 1 the first
                                    // cached surface.
                                    interfaceCommunicator.sendSurfaceBack(list.get(position).getId(), list.get(position).getName(), list.get(position).getIcon());

                                    // The dialog closes only after a result has been sent; with no
                                    // callback it stays open.
                                    if (getDialog() != null)
                                        getDialog().dismiss();
                                }
                            }
                        });
                    }

                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "setSurfaces: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setSurfaces: ", e);
            Analytics.sendCrashReport(e);
        }
    }



}
