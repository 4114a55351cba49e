/*
 * A list adapter that lays out sections as rows: a header row from getSection and, when the
 * section has cells, one row holding a four-column grid whose cards come from getCell. getView
 * builds one grid per section, keyed by a section view in a LinkedHashMap so the grids keep
 * section order, and getItem and getItemViewType walk the same map with the same row arithmetic.
 * Until getView has built the map for the current section count, getItem and getItemViewType
 * return null and ITEM_VIEW_TYPE_IGNORE.
 */
package com.lordevik.shake.sjshake.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.lordevik.shake.sjshake.Application;
import com.lordevik.shake.sjshake.R;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class iTableCardAdapter extends BaseAdapter implements View.OnClickListener{
	
	
    public final static int TYPE_SECTION_HEADER = 0;
    /**
     * Insertion order matters: the row walks below visit the grids in the order they were added,
     * which is section index order.
     */
    public final Map<View,iGridView> sections = new LinkedHashMap<View,iGridView>();
    /**
     * Produces header views by calling getSection for a section index.
     */
    public final iTableAdapterForSection headers = new iTableAdapterForSection();
    
    /** 리턴된 섹션 갯수  */
    public abstract int getSectionCount();
    
    /** 각 섹션별 셀 갯수 */
    public abstract int getCellCount(int section);
    
    /** 각 섹션 뷰 리턴 */
    public abstract View getSection(int section, View convertView, ViewGroup parent);
    
    /** 각 셀 뷰 리턴 */
    public abstract View getCell(int section, int position, View convertView, ViewGroup parent);
    
    public abstract void onClick(View v);
    
    public Object getItem(int position) {
        int sectionnum = 0;
        
        int sectionCount = getSectionCount();
        // The walk needs the grids built by getView; before that, or after the section count has
        // changed, no item is found.
        if (sectionCount != sections.size()) {
            return null;
        }
        
        for (View v : this.sections.keySet()) {
        	
            // A section takes two rows, header and grid, when it has cells, and only the header
            // row when it has none.
            int size = getCellCount(sectionnum) == 0 ? 0 : 1;           
            if (position == 0) 
                return v;
            if (position < size+1) return sections.get(v).getAdapter().getItem(position-1);
            
            // otherwise jump back and repeat
            position -= size+1;
            sectionnum++;
        }
        return null;
    }
    
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        int sectionCount = getSectionCount();
        for(int i=0;i < sectionCount;i++) {
        	// For three sections with 3, 0 and 2 cells the total is 2 + 1 + 2 = 5 rows.
        	int cellCount = getCellCount(i) == 0 ? 0 : 1;
        	total += 1 + cellCount;
        }
        
        return total;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;

        // build one grid per section when the section count changed
        int sectionCount = getSectionCount();
        // Grids are built only when the section count differs from the map size. The old grids are
        // dropped first, so the map holds exactly one per section.
        if (sectionCount != sections.size()) {
            sections.clear();
            for(int i=0;i < sectionCount;i++) {
                // The view returned here serves only as the key for that section's grid; header
                // rows come from a new getSection call through headers.
                sections.put(getSection(i, convertView, parent), new iGridView(i));
            }
        }

        for (View section : this.sections.keySet()) {
            iGridView grid = sections.get(section);
            int size = getCellCount(sectionnum) == 0 ? 0 : 1;
            // With cell counts 3, 0 and 2 the rows are header 0, grid 0, header 1, header 2, grid
            // 2; position 3 drops by 2 and then by 1 to reach 0 at section 2 and returns its
            // header.
            if (position == 0) return headers.getView(sectionnum, convertView, parent);
            if (position < size+1) return grid;

            // otherwise jump back and repeat
            position -= size+1;
            sectionnum++;
        }
        return null;
    }

    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        int sectionCount = getSectionCount();
        // One type for headers plus one per section's grid, matching the grid types given by
        // getItemViewType.
        for(int i=0;i < sectionCount;i++) {
        	total += 1;
        }
        
        return total;
    }
    
    public int getItemViewType(int position) {
        int type = 1;
        int sectionnum = 0;

        int sectionCount = getSectionCount();
        if (this.sections.size() != sectionCount){
        	return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        for (View v : this.sections.keySet()) {
            int size = getCellCount(sectionnum) == 0 ? 0 : 1;
            if(position == 0) return TYPE_SECTION_HEADER;
            // Each grid adapter keeps the BaseAdapter defaults of one view type and type 0, so the
            // grid of section k gets type 1 + k.
            if(position < size+1) return type + sections.get(v).getAdapter().getItemViewType(position-1);

            // otherwise jump back and repeat
            position -= size+1;
            type += sections.get(v).getAdapter().getViewTypeCount();
            sectionnum++;
        }
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }


    public long getItemId(int position) {
        return position;
    }


    /**
     * No row is enabled
     */
    public boolean isEnabled(int position) {                
        // Returning false for every row makes headers and grids unselectable as list items;
        // touches still reach the views inside the grids.
        return false;
    }
    
    
    /**
     * @class iTableAdapterForSection
     * @brief 카드형태 섹션
     **/
    public class iTableAdapterForSection extends BaseAdapter {
        @Override
        public int getCount() {
            return getSectionCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getSection(position, convertView, parent);
        }
        
    }
    
    
    /**
     * @class iGridView
     * @brief 그리드 커스텀
     **/
    public class iGridView extends GridView {
    	
    	
    	public iGridView(int sectionnum) {
    		super(Application.context);
    		
    		// Sizes are given in dp and converted with the display metrics: 10 dp spacing and a 91
    		// dp card.
    		int defaultMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
    		int cardSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 91f, getResources().getDisplayMetrics());
    		
    		
    		setNumColumns(4);
    		setVerticalSpacing(defaultMargin);
    		setHorizontalSpacing(defaultMargin);
    		// The grid height is fixed at six card heights, 546 dp, whatever its cell count.
    		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,  cardSize * 6));
    		setColumnWidth(cardSize);
    		// GridView 크기 조절 가능
    		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    		setGravity(Gravity.CENTER);
    		
    		setAdapter(new iTableAdapterForCard(sectionnum));

    	}
    	
    	/**
    	 * Inflates the card layout only when no view is given to reuse.
    	 */
    	public View getView(View convertView, ViewGroup parent) {
    		
            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) Application.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.card_sell, parent, false);
            }
            return convertView;
        }
    	
    	
    	public class iTableAdapterForCard extends BaseAdapter {
    		
    		private final int sectionnum;
    		
    		public iTableAdapterForCard(int sectionnum) {
    			this.sectionnum = sectionnum;
    		}
    		
    	    @Override
    	    public int getCount() {
    	        // Each card grid shows exactly getCellCount cells of its own section and passes
    	        // the position within that section to getCell.
    	        return getCellCount(sectionnum);
    	    }

    	    @Override
    	    public Object getItem(int position) {
    	        return null;
    	    }

    	    @Override
    	    public long getItemId(int position) {
    	        return 0;
    	    }

    	    @Override
    	    public View getView(int position, View convertView, ViewGroup parent) {
    	        return getCell(sectionnum, position, convertView, parent);
    	    }
    	    
    	}
    }
}
