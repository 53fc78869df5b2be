/*
 * Puts header rows between the rows of another adapter and translates between positions that count
 * headers ("sectioned") and the base adapter's own positions. setSections places each header at
 * its first base position plus the number of headers before it and keys it by that position in a
 * SparseArray, which every later lookup checks. View types from the base adapter are shifted up by
 * one, so header type 0 never clashes with one of them. Changes to the base adapter reach the
 * RecyclerView through a data observer, which also works out whether there is anything to show.
 */
package net.calroren.tennisbook.clubs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

import net.calroren.tennisbook.General;

/**
 * Wraps the bookings adapter and adds a header row before each group of bookings. The base
 * adapter is bound with its own positions, so its click callbacks index its list directly.
 */
public class MyBookingsSectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view type used for header rows. Base view types are shifted up by one to stay clear of it.
     */
    private static final int SECTION_TYPE = 0;

    /**
     * Used only to inflate header rows.
     */
    private final Context mContext;

    /**
     * Layout inflated for each header row.
     */
    private int mSectionResourceId;

    /**
     * Id of the TextView inside that layout that shows the section title.
     */
    private int mTextResourceId;

    private RecyclerView.Adapter mBaseAdapter;

    /**
     * Keyed by sectioned position; SparseArray keeps its keys sorted, which
     * sectionedPositionToPosition relies on when it walks it in order.
     */
    private SparseArray<Section> mSections = new SparseArray<>();

    /**
     * When this is false, getItemCount returns 0, so headers disappear along with the rows.
     */
    private boolean mValid = true;

    protected MyBookingsSectionsAdapter(Context context, int sectionResourceId, int textResourceId,
                              RecyclerView.Adapter baseAdapter) {
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        mContext = context;

        // Each callback first recomputes mValid from the base count, so the headers vanish once
        // the base adapter empties.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        });
    }

    public static class Section {
        /**
         * Base adapter position of the first row in this section.
         */
        int firstPosition;

        /**
         * Set by setSections: firstPosition plus the number of headers before this one.
         */
        int sectionedPosition;

        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            final View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        }
        // Undoes the +1 shift that getItemViewType adds to base types.
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {
        if (isSectionHeaderPosition(position)) {
            SectionViewHolder holder = ((SectionViewHolder) sectionViewHolder);
            holder.title.setText(mSections.get(position).title);
            holder.title.setTypeface(General.getMediumTypeface());
        } else {
            // A base row is bound with its base position, which sectionedPositionToPosition works
            // out.
            mBaseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));
        }
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        SectionViewHolder(View view, int mTextResourceId) {
            super(view);
            title = (TextView) view.findViewById(mTextResourceId);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, base type 0 becomes 1 and base type 2 becomes 3, so 0 is left for headers.
        return isSectionHeaderPosition(position) ? SECTION_TYPE : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    /**
     * Sets the sections to show. The caller's array is sorted in place by firstPosition; each
     * header pushes every later row down by one.
     */
    public void setSections(Section[] sections) {
        mSections.clear();

        // Ascending by firstPosition; the sort is stable, so two sections with the same
        // firstPosition keep the caller's order and become two consecutive headers.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return (o.firstPosition == o1.firstPosition)
                        ? 0
                        : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
            }
        });

        // Worked example: sections at base positions 0 and 3 go to sectioned positions 0 and 4, so
        // base rows 0 to 2 show at 1 to 3 and base row 3 at 5.
        int offset = 0;
        for (Section section : sections) {
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * Subtracts the number of headers at or before the position; with headers at 0 and 4, position
     * 5 passes both and maps to base row 3. A header position gives NO_POSITION.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    private boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public int getItemCount() {
        // Rows plus headers, or 0 while the base adapter is empty.
        return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
    }
}
