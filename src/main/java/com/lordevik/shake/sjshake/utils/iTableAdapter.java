/*
 * A list adapter that can put a section view, kept invisible, at position 0 and then shifts every
 * other row down by one before asking the subclass for its cell. Each row's view is built once and
 * kept for that position.
 */
package com.lordevik.shake.sjshake.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;

/**
 * iTable + Section 지원.
 */
public abstract class iTableAdapter extends BaseAdapter {
    
    /**
     * This view is positioned as the very first element
     */
    private View section;
    /**
     * Cells
     */
    private HashMap<Integer, View> cells = new HashMap<Integer, View>();
    
    /**
     * Set section view
     * @param v new section view
     */
    public void setSectionView(View v) {
        section = v;
        section.setVisibility(View.INVISIBLE);
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A cached view is returned as is; convertView is ignored for any position seen before.
        View v = cells.get(position);
        if (v == null) {
            if (section != null) {
                if (position == 0) {
                    v = section;
                }
                else {
                    // Here v is still null, so the subclass never receives a recycled view while a
                    // section is set.
                    v = getCell(position-1, v, parent);
                }
            }
            else {
                v = getCell(position, convertView, parent);
            }
            cells.put(position, v);
        }
        return (v);
    }
    
    protected abstract View getCell(int position, View convertView, ViewGroup parent);
}
