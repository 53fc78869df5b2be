/*
 * Shows and hides a floating action menu inside a given view. Showing fades the view in and fills
 * its RecyclerView with a fresh adapter over the list; hiding fades it out and sets the view to
 * GONE. Taps from the adapter are relayed to the listener set through setOnMenuItemClickListener,
 * which is looked up at tap time, so it can be set before or after showing.
 */
package net.calroren.tennisbook.showCases;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.R;

public class MyFloatActions {

    private ArrayList<MyFloatList> list;
    private View view;
    private onItemClickListener menuItemListener;
    /**
     * The fixed title width handed to every adapter this class creates.
     */
    private int txtWidth = 0;

    public MyFloatActions(ArrayList<MyFloatList> list, View view, int txtWidth) {
        this.list = list;
        this.view = view;
        this.txtWidth = txtWidth;
    }

    public void setOnMenuItemClickListener(onItemClickListener listener) {
        this.menuItemListener = listener;
    }

    public void showFloatActions() {
        Animation animation = AnimationUtils.loadAnimation(App.getAppContext(), android.R.anim.fade_in);
        // setAnimation only schedules the fade on the view; it runs when the view is next drawn.
        view.setAnimation(animation);
        view.setVisibility(View.VISIBLE);

        // Each call builds and attaches a new adapter, so the rows reflect the list's contents at
        // that moment.
        MyFloatActionsAdapter adapter = new MyFloatActionsAdapter(list, txtWidth);
        LinearLayoutManager layoutManager = new LinearLayoutManager(App.getAppContext());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_float_action);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the list does not share its scroll with an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        adapter.setOnMenuItemClickListener(new MyFloatActionsAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View itemView, int menuID, int position) {
                if(menuItemListener != null){
                    menuItemListener.onItemClick(itemView, menuID, position);
                }
            }
        });
    }

    public void hideFloatActions(){
        Animation animation = AnimationUtils.loadAnimation(App.getAppContext(), android.R.anim.fade_out);
        view.setAnimation(animation);
        view.setVisibility(View.GONE);
    }

    public interface onItemClickListener{
        void onItemClick(View itemView, int menuID, int position);
    }
}
