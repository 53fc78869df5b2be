/*
 * Merges section header rows into the list produced by a wrapped adapter, so the RecyclerView sees
 * the base rows plus one header per section. setSections sorts the sections by base position and
 * stores each under its shifted "sectioned" position in a SparseArray; every later lookup converts
 * between sectioned and base positions by counting headers. View types are shifted up by one so
 * that 0 is reserved for headers, and base types are passed back down minus one. A data observer
 * on the base adapter forwards each change notification and updates mValid, which makes
 * getItemCount report zero while the base adapter is empty.
 */
package net.calroren.tennisbook.myBook;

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
import net.calroren.tennisbook.R;

/**
 * A RecyclerView.Adapter which wraps another RecyclerView.Adapter
 * adding support for "Section" header views.
 */
class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * The view type that is used for rendering section views.
     */
    private static final int SECTION_TYPE = 0;
    
    /**
     * Used only to get a LayoutInflater for header views.
     */
    private final Context mContext;
    
    /**
     * Layout inflated for every header row; mTextResourceId is the id of the title TextView inside
     * it.
     */
    private int mSectionResourceId;
    
    private int mTextResourceId;
    
    /**
     * Owns all non-header rows and their view holders; this adapter delegates to it after
     * translating positions.
     */
    private RecyclerView.Adapter mBaseAdapter;
    
    /**
     * Keyed by sectionedPosition, the header's index in the combined list. setSections inserts
     * keys in ascending order, so index order in valueAt matches position order, which the
     * conversion loops rely on.
     */
    private SparseArray<Section> mSections = new SparseArray<>();
    
    SimpleSectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId,
                                       RecyclerView.Adapter baseAdapter) {
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        mContext = context;
        
        // The observer sets mValid before notifying, so the RecyclerView's next getItemCount call
        // already sees the new count.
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
    
    /**
     * firstPosition is the base-adapter position the header appears before; sectionedPosition
     * stays 0 until setSections computes it.
     */
    public static class Section {
        int firstPosition;
        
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
        // Headers get their own holder; any other type is produced by the base adapter.
        if (viewType == SECTION_TYPE) {
            final View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        }
        // offset viewType by 1 to accommodate section view type
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {
        if (isSectionHeaderPosition(position)) {
            SectionViewHolder holder = ((SectionViewHolder) sectionViewHolder);
            // The header's key equals its combined position, so a direct lookup finds its Section.
            holder.title.setText(mSections.get(position).title);
            holder.title.setTypeface(General.getMediumTypeface());
            holder.txtDesc.setTypeface(General.getMediumTypeface());
            // The top divider is hidden only for a header that is the very first row.
            holder.viewTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
        else {
            mBaseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));
        }
    }
    
    /**
     * title is found by the id passed in, but txtDesc and viewTop use fixed ids, so the header
     * layout must contain both or binding fails on null.
     */
    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        
        public TextView title;
        
        public TextView txtDesc;
        
        public View viewTop;
        
        SectionViewHolder(View view, int mTextResourceId) {
            super(view);
            title = (TextView) view.findViewById(mTextResourceId);
            txtDesc = (TextView) view.findViewById(R.id.txt_round_desc);
            viewTop = view.findViewById(R.id.section_line_top);
            
        }
    }
    
    @Override
    public int getItemViewType(int position) {
        // Base type 0 becomes 1, and onCreateViewHolder subtracts the 1 again before delegating.
        return isSectionHeaderPosition(position) ? SECTION_TYPE : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position))+1;
    }
    
    /**
     * Starts true, so the count includes headers until the base adapter first reports a change.
     */
    private boolean mValid = true;
    
    /**
     * Sets the sections to show
     *
     * @param sections array of sections to be added
     */
    public void setSections(Section[] sections) {
        // Previous sections are discarded; each call replaces the whole set.
        mSections.clear();
        
        // Sorts the caller's array in place, ascending by firstPosition; equal positions keep
        // their relative order.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return (o.firstPosition == o1.firstPosition)
                        ? 0
                        : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
            }
        });
        
        // Each earlier header pushes later items down by one. With sections at base 0 and 3, the
        // keys become 0 and 4. Two sections with the same firstPosition get consecutive keys and
        // show as back-to-back headers.
        int offset = 0; // offset positions for the headers we're adding
        for (Section section : sections) {
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }
        
        // A full refresh is needed because every position after a header may have shifted.
        notifyDataSetChanged();
    }
    
    /**
     * Adds one for each section starting at or before the base position. With sections at 0 and 3,
     * base 3 gives offset 2, so sectioned 5. The early break depends on the ascending order.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }
    
    /**
     * Header positions have no base row, so they map to NO_POSITION.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }
        
        // Subtracts one for each header at or before the position. With headers at 0 and 4,
        // sectioned 5 gives 5 - 2 = 3.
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
        // A position is a header exactly when it is a key in mSections.
        return mSections.get(position) != null;
    }
    
    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by index: the first header gets MAX_VALUE
        // and the second MAX_VALUE - 1. Other rows keep the base adapter's ids.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }
    
    @Override
    public int getItemCount() {
        // Base rows plus one row per section, or 0 when the observer last saw an empty base
        // adapter.
        return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
    }
    
}
