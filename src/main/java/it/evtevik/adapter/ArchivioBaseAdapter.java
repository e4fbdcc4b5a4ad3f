/*
 * Displays a list of strings in a ListView and narrows it with a case-insensitive substring
 * search. The constructor copies the full list into searchlist, and ResultFilter always searches
 * that copy. publishResults then puts the matching list into data, which getCount, getItem and
 * getView read. Clearing the search shows every original entry again, because searchlist is filled
 * only in the constructor.
 */
package it.evtevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import it.evtevik.cilp.R;

import java.util.ArrayList;
import java.util.List;

public class ArchivioBaseAdapter extends BaseAdapter{

	private static LayoutInflater inflater = null;
	private List<String> data = null;
	private ResultFilter filter;
	private ArrayList<String> searchlist;
	private String titoloFiltro;
	Context context;


    public ArchivioBaseAdapter (Context context, List<String> data, String titoloFiltro) {
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.titoloFiltro = titoloFiltro;
        // A separate list, so it keeps the original entries after data is replaced by a filtered
        // result.
        this.searchlist = new ArrayList<String>();
        this.searchlist.addAll(data);
    }
    
	@Override
	public int getCount() {
		// Unlike getItem, this has no null check, so data must not be null when the list is drawn.
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data != null ?  data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null)
			vi = inflater.inflate(R.layout.archivio_item_list, null);
		// A recycled row keeps its inflated layout, and only the title text below is rewritten for
		// the new position.
		TextView text = (TextView) vi.findViewById(R.id.item_title); 
		text.setText(data.get(position));
		return vi;

	}
	
	public Filter getFilter(String field)  {
		// The filter is built once and cached, so a field passed on a later call is not used.
		if(filter == null)
			filter = new ResultFilter(field);
		return filter;
	}
	
	private class ResultFilter extends Filter {

		private String fieldFilter;
		
		public ResultFilter(String field)  {
			fieldFilter = field;
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			
			//CONTROLLO CHE IL FILTRO NON SIA VUOTO
			if(constraint != null && constraint.length() != 0) {
							
				List<String> nResultList = new ArrayList<String>();
				//SCORRO IL DATASET
				for (String p : searchlist) {
						// Both sides are uppercased, so the constraint "ros" matches "Rossi"
						// because "ROSSI" contains "ROS".
						if(p.toUpperCase().contains(constraint.toString().toUpperCase())) {
							nResultList.add(p);
						}
				}
				results.values = nResultList;
				results.count = nResultList.size();
			} else {
				// ALTRIMENTI TENGO L'ARRAY INTATTO
				results.values = searchlist;
				// The snapshot list itself is returned here, not a copy.
				results.count = searchlist.size();
			}
			
			return results;
			
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// With no matches, data becomes the empty result and the list is invalidated.
            data = (List<String>) results.values;
			if (results.count == 0) {
				notifyDataSetInvalidated();
			} else {
                notifyDataSetChanged();
			}
			
		}

	}
	
	

}
