/*
 * Shows ResultList entries in download_item_list rows, filling the title, subtitle and author for
 * each position. The overrides read itemList, set by the constructor or by setItemList. searchlist
 * holds a separate copy of the constructor's entries.
 */
package it.evtevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evtevik.cilp.R;
import it.evtevik.classes.ResultList;

import java.util.ArrayList;
import java.util.List;

public class DownloadResultSearchAdapter  extends ArrayAdapter<ResultList> {
	
	Context context;
	private  static LayoutInflater inflater = null;
	private List<ResultList> itemList = null;
	private List<ResultList> searchlist;

	public DownloadResultSearchAdapter(Context context, ArrayList<ResultList> objects) {
	
			super(context, android.R.layout.simple_list_item_1, objects);
	
			this.itemList = objects;
			this.context = context;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				

			this.searchlist = new ArrayList<ResultList>();
			// The copy keeps the starting entries even if itemList is replaced later.
			this.searchlist.addAll(objects);
			
	}
	
	@Override
	public int getCount() {
		return itemList !=null ?  itemList.size() : 0;
	}
	
	@Override
	public ResultList getItem(int position) {
		return itemList != null ? itemList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the element's hashCode, so equal elements share an id.
		return itemList != null ?  itemList.get(position).hashCode() : 0;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) 
		{
			LayoutInflater vi = (LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// New rows use the download layout; a recycled row already has it, and all three texts
			// below are rewritten.
			v = vi.inflate(R.layout.download_item_list, null);
		}
		

			ResultList c = itemList.get(position);
			TextView text = (TextView) v.findViewById(R.id.item_title); 
			text.setText(c.getTitolo());
			
			TextView text1 = (TextView) v.findViewById(R.id.item_subtitle); 
			// The subtitle and the author are set on every draw, so a recycled row shows nothing
			// left over from its previous position.
			text1.setText(c.getSottotitolo());
			TextView text2 = (TextView) v.findViewById(R.id.item_author); 
			text2.setText(c.getAutore());


	        if(text.getText().equals(null)) return null;

	        
			return v;
	}
	
	public List<ResultList> getItemList() {

		return itemList;
	}

	public void setItemList(ArrayList<ResultList> itemList) {
		// Swapping the list does not call notifyDataSetChanged, so the list view is not told to
		// redraw.
		this.itemList = itemList;
	}
	
	
	
	
	

}
