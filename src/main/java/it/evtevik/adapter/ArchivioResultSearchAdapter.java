/*
 * Shows ResultList books from a search in one of two row layouts and narrows them with a text
 * filter on one chosen field. archivioLibero picks between the archive row, which has only a
 * title, and the download row, which adds a subtitle and an author. titoloFiltro picks which field
 * fills the title view. The constructor copies the full list into searchlist. ResultFilter
 * searches that copy on the field given to getFilter, and publishResults puts the matches into
 * itemList, which the other methods read.
 */
package it.evtevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import it.evtevik.cilp.R;
import it.evtevik.classes.ResultList;

import java.util.ArrayList;
import java.util.List;

public class ArchivioResultSearchAdapter extends ArrayAdapter<ResultList> {
	
	Context context;
	private  static LayoutInflater inflater = null;
	private ResultFilter filter;
	private List<ResultList> itemList = null;
	private List<ResultList> searchlist;
	private boolean archivioLibero = false;
	private String titoloFiltro;

	/**
	 * With archivioLibero false the adapter uses download_item_list rows; with true it uses
	 * archivio_item_list rows.
	 */
	public ArchivioResultSearchAdapter(Context context, ArrayList<ResultList> objects, boolean archivioLibero, String titoloFiltro) {
	
			super(context, android.R.layout.simple_list_item_1, objects);
			this.archivioLibero = archivioLibero;
			this.itemList = objects;
			this.context = context;
			this.titoloFiltro = titoloFiltro;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.searchlist = new ArrayList<ResultList>();
			this.searchlist.addAll(objects);
			
	}
	
	@Override
	public int getCount() {
		return  itemList !=null ?  itemList.size() : 0;
	}
	
	@Override
	public ResultList getItem(int position) {
		return itemList != null ? itemList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return itemList != null ?  itemList.get(position).hashCode() : 0;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) 
		{
			LayoutInflater vi = (LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			
			//Controllo che provenga dalla lista download
			if(!archivioLibero) {
				// archivioLibero is fixed for the adapter, so a recycled view always has the
				// layout chosen here.
				v = vi.inflate(R.layout.download_item_list, null);
			} else {
				v = vi.inflate(R.layout.archivio_item_list, null);
			}
		}
		
			ResultList c = itemList.get(position);
			TextView text = (TextView) v.findViewById(R.id.item_title); 
			
			
			// null, "gratis" and "titolo" all show the title, and "autore" shows the author
			// instead. With any other value nothing is set, so a recycled row keeps the previous
			// row's text.
			if(titoloFiltro == null || titoloFiltro.equals("gratis") || titoloFiltro.equals("titolo"))
				text.setText(c.getTitolo());
			else if (titoloFiltro.equals("autore")){
				text.setText(c.getAutore());
			} else if (titoloFiltro.equals("materia")) {
				text.setText(c.getMateria());
			} else if (titoloFiltro.equals("lingua"))
				text.setText(c.getLingua());
			
			//Controllo che provenga dalla lista download
			if(!archivioLibero) {
				// These views are looked up only when the download layout is in use.
				TextView text1 = (TextView) v.findViewById(R.id.item_subtitle); 
				text1.setText(c.getSottotitolo());
				TextView text2 = (TextView) v.findViewById(R.id.item_author); 
				text2.setText(c.getAutore());
			}
	        if(text.getText().equals(null)) return null;
			return v;
	}
	
	public Filter getFilter(String field) {
		// Only the first call creates the filter, so the field given then is used for every later
		// search.
		if(filter == null)
			filter = new ResultFilter(field);
		return filter;
		
	}
	
	
	private class ResultFilter extends Filter {

		private String fieldFilter;
		
		public ResultFilter(String field) {
			fieldFilter = field;
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			
			//CONTROLLO CHE IL FILTRO NON SIA VUOTO
			if(constraint != null && constraint.length() != 0) {
							
				List<ResultList> nResultList = new ArrayList<ResultList>();
				//SCORRO IL DATASET
				for (ResultList p : searchlist) {
						// "gratis" and "titolo" both search the title. "autore", "materia" and
						// "lingua" search those fields. Any other field adds nothing, so the
						// result is empty.
						if(!fieldFilter.equals("gratis")  && !fieldFilter.equals("titolo")) {
							if(fieldFilter.equals("autore")) {
								// Both sides are uppercased, so the constraint "dan" matches the
								// author "Dante".
								if(p.getAutore().toUpperCase().contains(constraint.toString().toUpperCase()))
									nResultList.add(p);
							} else if  (fieldFilter.equals("materia")) {
								if(p.getMateria().toUpperCase().contains(constraint.toString().toUpperCase())) 			
									nResultList.add(p);
							} else if (fieldFilter.equals("lingua")) {
								if(p.getLingua().toUpperCase().contains(constraint.toString().toUpperCase())) 
									nResultList.add(p);
							}
						} else {
							if(p.getTitolo().toUpperCase().contains(constraint.toString().toUpperCase())) 
								nResultList.add(p);
						}	
					
				}
				
				results.values = nResultList;
				results.count = nResultList.size();
			
			} else {
				// ALTRIMENTI TENGO L'ARRAY INTATTO
				results.values = searchlist;
				results.count = searchlist.size();
			}
			
			return results;
			
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// With zero matches, itemList becomes the empty result and the list is invalidated.
            // The full snapshot itself is assigned when the constraint is empty, so later
            // edits to itemList also change searchlist.
            itemList = (List<ResultList>) results.values;
			if (results.count == 0) {
				notifyDataSetInvalidated();
			} else {
                notifyDataSetChanged();
			}
			
		}

	}
	
	

	
	
	
	

	
	
	
	public List<ResultList> getItemList() {

		return itemList;
	}

	public void setItemList(ArrayList<ResultList> itemList) {
		this.itemList = itemList;
	}
	
	
	
	
	

}
