/*
 * Shows AssociativeResourceArray entries in a ListView, one title per row. The constructor's list
 * goes both to ArrayAdapter and to itemList. getCount, getItem, getItemId and getView all read
 * itemList, so setItemList changes what these overrides report.
 */
package it.evtevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evtevik.cilp.R;
import it.evtevik.library.AssociativeResourceArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe Adapter utilizzata per gestire una ListView che accetta 
 * AssociativeResourceArray come parametro
 *
 */
public class ArchivioBaseResourceStringArrayAdapter  extends ArrayAdapter<AssociativeResourceArray>{
	
	Context context;
	private  static LayoutInflater inflater = null;
	ArrayList<AssociativeResourceArray> itemList;
	

	public ArchivioBaseResourceStringArrayAdapter(Context context, ArrayList<AssociativeResourceArray> objects) {
	
			super(context, android.R.layout.simple_list_item_1, objects);
			this.context = context;
			this.itemList= objects;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
	}
	
	@Override
	public int getCount() {
		// A null itemList reports zero rows instead of throwing.
		return itemList != null?  itemList.size() : 0;
	}
	
	@Override
	public AssociativeResourceArray getItem(int position) {
		return itemList != null ? itemList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// Ids come from the element's hashCode, not from its position, so equal elements share an
		// id.
		return itemList != null ? itemList.get(position).hashCode() : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) 
		{
			LayoutInflater vi = (LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; a recycled row only has its title replaced below.
			v = vi.inflate(R.layout.archivio_item_list, null);
		}
		AssociativeResourceArray c = itemList.get(position);
			TextView text = (TextView) v.findViewById(R.id.item_title); 
			text.setText(c.getTitle());
        return v;
	}
	
	public List<AssociativeResourceArray> getItemList() {

		return itemList;
	}

	public void setItemList(ArrayList<AssociativeResourceArray> itemList) {
		// This does not notify observers, so the list view is not told to redraw.
		this.itemList = itemList;
	}
	
	
	
	
	

}
