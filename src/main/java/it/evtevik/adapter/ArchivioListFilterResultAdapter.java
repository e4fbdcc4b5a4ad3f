/*
 * Lists ResultList books in rows with a title that opens the chapter screen and a delete button
 * guarded by a confirmation dialog. getView looks up the row's views through a ViewHolder kept in
 * the row tag and binds both listeners to that row's book and position each time the row is drawn.
 * Confirming a delete calls ResultList.deleteLibro, removes the entry from itemList and notifies
 * through arrayAdapter, which is this same adapter. goArchivioSchedaCapitoli copies the book's
 * fields into a Bundle and starts ArchivioSchedaCapitoliActivity.
 */
package it.evtevik.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import it.evtevik.cilp.ArchivioSchedaCapitoliActivity;
import it.evtevik.cilp.R;
import it.evtevik.classes.ResultList;

import java.util.ArrayList;
import java.util.List;

public class ArchivioListFilterResultAdapter  extends BaseAdapter {

	Context context;
	private static LayoutInflater inflater = null;
	private List<ResultList> itemList= null;
	private ArchivioListFilterResultAdapter arrayAdapter = null;
	

	public ArchivioListFilterResultAdapter(Context context,  List<ResultList> itemList) {
	
			this.context = context;
			this.itemList = itemList;
			// Holds this adapter so the anonymous dialog listener can call notifyDataSetChanged on
			// it.
			arrayAdapter = this ;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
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
		// The id is the element's hashCode, so it does not follow the row's position.
		return itemList != null ?  itemList.get(position).hashCode() : 0;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 View row = convertView;
		 // libro is captured by the listeners below, which are set again whenever the row is drawn.
		 final ResultList libro = itemList.get(position);
		 ViewHolder holder;
		 
	        // Only a new row is inflated; a recycled row gets the text and listeners of this position.
	        if(row == null)
	        {
	            // The context has to be an Activity, or this cast throws. Passing parent with
	            // false gives the row the list's layout params without attaching it.
	            row = ((Activity) context).getLayoutInflater().inflate(R.layout.archivio_item_list_filter, parent, false);
	                
	                holder = new ViewHolder();
	                holder.text = (TextView)row.findViewById(R.id.item_title);
	                holder.button = (Button) row.findViewById(R.id.item_delete);
	                // A non-focusable button leaves focus with the list row and still receives its
	                // own clicks.
	                holder.button.setFocusable(false);
	                holder.button.setClickable(true);
	                // With the holder stored in the tag, a recycled row skips the findViewById
	                // lookups.
	                row.setTag(holder);
	        }
	        else
	        {
	                holder = (ViewHolder)row.getTag();
	        }
	                
	                holder.text.setOnClickListener( new View.OnClickListener() {
	        			@Override
	        			public void onClick(View v) {	
		                		 goArchivioSchedaCapitoli(libro);
	        		}
	        	});
	                holder.text.setText(libro.getTitolo());
	                holder.button.setOnClickListener(new View.OnClickListener()
	                {
							@Override
							public void onClick(View v) {
								Log.d("Delete Button Clicked", "**********");
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context); 
								// Strings are found by resource name at runtime. If a name is
								// missing, getIdentifier returns 0 and getString throws when the
								// button is tapped.
								alertDialogBuilder.setTitle(context.getResources().getString(
										context.getResources().getIdentifier("cancella_libro", "string",
					                    		  context.getPackageName()))); 
								
								 String message = context.getResources().getString(
										 context.getResources().getIdentifier("are_you_sure_to_delete_book", "string", context.getPackageName()))+ " \"" + libro.getTitolo()+"\" ?";
								 	
								 	
								// Because the dialog is not cancelable, the back key does not
								// close it, and the user must choose yes or no.
								alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton
								(
										context.getResources().getString(context.getResources().getIdentifier("dialog_segnalibro_yes", "string", context.getPackageName())),
										new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) 
										{
												// The book is deleted through ResultList before the
												// entry at this row's position leaves itemList.
												// Notifying afterwards redraws the list without that
												// entry.
												ResultList.deleteLibro(libro);
												itemList.remove(position);
												arrayAdapter.notifyDataSetChanged();
										}
									}
								).setNegativeButton
								(context.getResources().getString(context.getResources().getIdentifier("dialog_segnalibro_no", "string", context.getPackageName())), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface  dialog, int id) {
									// Closes the dialog without deleting anything.
									dialog.cancel();
									}
								});
								
								//CREO L'ALERT BOX E LO MOSTRO
								final AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.show();
							
							}
		                });
	        if(holder.text.getText().equals(null)) return null;
	        return row;
	}
	
	
	
	
	/**
	 * Apre la scheda capitoli del libro selezionato.
	 * 
	 * @param libro
	 */
	private void goArchivioSchedaCapitoli(ResultList libro) {
		
		Log.d("clickDebug", "goArchivioSchedaCapitoli");
		
		Bundle libroData = new Bundle();
		libroData.putString("titolo" , libro.getTitolo() );
		libroData.putString("sottotitolo" , libro.getSottotitolo());
		libroData.putString("autore",libro.getAutore() );
		libroData.putString("materia",libro.getMateria() );
		libroData.putString("lingua",libro.getLingua() );
		libroData.putString("prezzo",libro.getPrezzo() );
		libroData.putString("link",libro.getLink() );
		// Only codice is put as an int; the other fields go in as strings.
		libroData.putInt("codice",libro.getCodice() );
		
		
		
		Intent intent = new Intent();
		intent.putExtras(libroData);
		intent.setClass(context, ArchivioSchedaCapitoliActivity.class);
		// If the activity is already in the task, REORDER_TO_FRONT brings that instance forward
		// instead of creating a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);

	}
	
	
	
	
	public List<ResultList> getItemList() {

		return itemList;
	}

	public void setItemList(ArrayList<ResultList> itemList) {
		// Replacing the list does not notify observers.
		this.itemList = itemList;
	}
	
   /**
    * Caches the title and delete button of one row so a recycled row need not look them up again.
    */
   class ViewHolder
   {
	   TextView text;
	   Button button;
   }

	

}
