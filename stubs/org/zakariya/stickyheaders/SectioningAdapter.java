package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for SectioningAdapter of the sticky-headers library (org.zakariya.stickyheaders), which
 * is not served. Written from the app's SeriesStickyAdapter and SeriesImportAdapter: a subclass
 * describes sections (their count, the items in each, whether each has a header or a footer) and
 * creates and binds header and item holders; this class lays them out as adapter positions.
 * A section with a header takes two positions before its items: an empty, zero-height placeholder
 * row and the header row, so {@link #getItemCount()} is the number of items plus two per headed
 * section (plus one per footer, an empty row), the count SeriesStickyAdapter's numbering expects.
 */
public abstract class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    private static final int TYPE_HEADER_PLACEHOLDER = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOTER = 3;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType);

    /**
     * The sections changed as a whole: every row is laid out and bound again.
     */
    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int s = 0; s < getNumberOfSections(); s++) {
            count += rowsInSection(s);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[0];
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                // The user type is always 0 here; the library passes what getSectionHeaderUserType
                // and getSectionItemUserType return.
                return onCreateHeaderViewHolder(parent, 0);
            case TYPE_ITEM:
                return onCreateItemViewHolder(parent, 0);
            // Footers get an empty zero-height row here, where the library has the subclass create
            // and bind them as FooterViewHolder.
            default:
                View empty = new View(parent.getContext());
                empty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new ViewHolder(empty);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int[] place = locate(position);
        if (place[0] == TYPE_HEADER) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, place[1], 0);
        } else if (place[0] == TYPE_ITEM) {
            onBindItemViewHolder((ItemViewHolder) holder, place[1], place[2], 0);
        }
    }

    private int rowsInSection(int sectionIndex) {
        return (doesSectionHaveHeader(sectionIndex) ? 2 : 0)
                + getNumberOfItemsInSection(sectionIndex)
                + (doesSectionHaveFooter(sectionIndex) ? 1 : 0);
    }

    /**
     * Finds what an adapter position shows: {row type, section index, item index in the section}.
     */
    private int[] locate(int position) {
        int offset = position;
        for (int s = 0; s < getNumberOfSections(); s++) {
            int rows = rowsInSection(s);
            if (offset < rows) {
                if (doesSectionHaveHeader(s)) {
                    if (offset < 2) {
                        return new int[]{offset == 0 ? TYPE_HEADER_PLACEHOLDER : TYPE_HEADER, s, -1};
                    }
                    offset -= 2;
                }
                if (offset < getNumberOfItemsInSection(s)) {
                    return new int[]{TYPE_ITEM, s, offset};
                }
                return new int[]{TYPE_FOOTER, s, -1};
            }
            offset -= rows;
        }
        throw new IndexOutOfBoundsException("No row at position " + position);
    }
}
