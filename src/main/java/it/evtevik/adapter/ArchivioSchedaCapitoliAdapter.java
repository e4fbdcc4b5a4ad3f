/*
 * Shows ResultListCapitolo entries in a ListView, one title per row. The overrides read itemList,
 * which starts as the constructor's list and can be swapped with setItemList. searchlist holds a
 * separate copy of the starting entries.
 */
package it.evtevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evtevik.cilp.R;
import it.evtevik.classes.ResultListCapitolo;

import java.util.ArrayList;
import java.util.List;

public class ArchivioSchedaCapitoliAdapter extends ArrayAdapter<ResultListCapitolo>{
	
	Context context;
	private  static LayoutInflater inflater = null;
	private List<ResultListCapitolo> itemList = null;
	private List<ResultListCapitolo> searchlist;

	public ArchivioSchedaCapitoliAdapter(Context context, ArrayList<ResultListCapitolo> objects) {
	
			super(context, android.R.layout.simple_list_item_1, objects);
	
			this.itemList = objects;
			this.context = context;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
			
			
			this.searchlist = new ArrayList<ResultListCapitolo>();
			// Being a separate list, the copy is not changed by later changes to itemList.
			this.searchlist.addAll(objects);
			
	}
	
	@Override
	public int getCount() {
		return itemList !=null ?  itemList.size() : 0;
	}
	
	@Override
	public ResultListCapitolo getItem(int position) {
		return itemList != null ? itemList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the element's hashCode, not its position.
		return itemList != null ?  itemList.get(position).hashCode() : 0;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) 
		{
			LayoutInflater vi = (LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; for a recycled view only the title below is reset.
			v = vi.inflate(R.layout.archivio_item_list, null);
		}
		

			ResultListCapitolo c = itemList.get(position);
			TextView text = (TextView) v.findViewById(R.id.item_title); 
			text.setText(c.getTitolo());


	        if(text.getText().equals(null)) return null;

	        
			return v;
	}
	
	public List<ResultListCapitolo> getItemList() {

		return itemList;
	}

	public void setItemList(ArrayList<ResultListCapitolo> itemList) {
		// This does not notify observers, so the list view is not told to redraw.
		this.itemList = itemList;
	}
	
	
	
	
	

}
