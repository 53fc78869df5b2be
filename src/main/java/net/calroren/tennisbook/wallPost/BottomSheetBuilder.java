/*
 * A bottom sheet dialog fragment that shows a vertical list of BottomSheetItem rows. Callers pass
 * in the items through setBottomSheetList, may fetch the adapter to attach a click listener, and
 * then call show. onCreateDialog builds the RecyclerView around whatever adapter is stored at that
 * moment.
 */
package net.calroren.tennisbook.wallPost;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.R;

public class BottomSheetBuilder extends BottomSheetDialogFragment{
    public static final String TAG = BottomSheetBuilder.class.getSimpleName() ;
    RecyclerView recyclerView ;
    BottomSheetAdapter bottomSheetAdatper ;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps the BottomSheetDialog created by the base fragment and only replaces its content.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        View view = View.inflate(getContext() , R.layout.bottom_sheet_layout , null );
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewBottomSheet);
        recyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        recyclerView.setHasFixedSize(true);
        // The adapter field is read here, so setBottomSheetList has to run before the dialog is
        // created.
        recyclerView.setAdapter(bottomSheetAdatper);
        dialog.setContentView(view);

        return dialog ;
    }

    public void setBottomSheetList(ArrayList<BottomSheetItem> list){
        // Each call makes a new adapter, and a listener set on an earlier adapter is not carried
        // over.
        this.bottomSheetAdatper = new BottomSheetAdapter(list);
        this.bottomSheetAdatper.notifyDataSetChanged();
    }

    public BottomSheetAdapter getBottomSheetAdatper(){
        return this.bottomSheetAdatper ;
    }


    public void show(FragmentActivity activity){
        // Uses TAG as the fragment tag in the activity's support fragment manager.
        show(activity.getSupportFragmentManager(),TAG);
    }
}
