/*
 * Shows a four-action menu for one order and forwards a tap to a DetailsListener. Each row pairs a
 * string from the detailsArray resource with one of four icons by index. show(int) records which
 * order the menu is for. onItemClick reads that value, dispatches by row position and then cancels
 * the dialog. setDetailsListener must be called before any row is tapped.
 */
package com.telvebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.R;

import java.util.ArrayList;

public class DetailsDialog extends Dialog implements AdapterView.OnItemClickListener {

	private ListView lv;
	private String[] detailsTxt;
	/**
	 * Icons are matched to text by position, so detailsArray must have no more entries than the
	 * four icons added below, and in the same order.
	 */
	private ArrayList<Integer> detailsIcon;
	
	private DetailsListener listener;
	
	/**
	 * Stays -1 until show(int) is called, and a plain show() keeps whatever order was recorded
	 * last.
	 */
	private int commande = -1;
	
	public DetailsDialog(Context context) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.popup_detail_commande);
		setCancelable(true);	
		
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/PermanentMarker.ttf");
		TextView text = (TextView)findViewById(R.id.titreDetail);
		text.setTypeface(tf);
		
		this.lv = (ListView)findViewById(R.id.detailsList);
		
		this.detailsTxt = getContext().getResources().getStringArray(R.array.detailsArray);
		this.detailsIcon = new ArrayList<Integer>(4);
		this.detailsIcon.add(R.drawable.detail_commande);
		this.detailsIcon.add(R.drawable.detail_annuler);
		this.detailsIcon.add(R.drawable.detail_appeler);
		this.detailsIcon.add(R.drawable.detail_localisation);
		
		DetailsAdapter adapter = new DetailsAdapter();
		this.lv.setAdapter(adapter);
		this.lv.setOnItemClickListener(this);
	}
	
	
	/**
	 * Example: show(5) followed by a tap on the third row calls contacter(5, 2).
	 */
	public void show(int position) {
		this.commande = position;
		super.show();
	}
	
	/**
	 * Listener
	 */
	public void setDetailsListener(DetailsListener listener) {
		this.listener = listener;
	}



	/**
	 * 0: order details, 1: cancel, 2: call, 3: location
	 */
	@Override
	public void onItemClick(AdapterView<?> ad, View view, int position, long id) {	
		// The row position doubles as the action code passed to the listener. A position outside 0
		// to 3 calls nothing but still closes the dialog.
		switch(position){
			case 0:
				this.listener.details(this.commande, position);
				break;
				
			case 1:
				this.listener.annuler(this.commande, position);
				break;
				
			case 2:
				this.listener.contacter(this.commande, position);
				break;
			
			case 3:
				this.listener.localiser(this.commande, position);
				break;
		}
		
		// Uses cancel() rather than dismiss(), so any cancel listener on the dialog also fires
		// after each tap.
		this.cancel();
	}
	
	
	
	private class DetailsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per string in detailsArray.
			return DetailsDialog.this.detailsTxt.length;
		}

		@Override
		public Object getItem(int position) {
			return DetailsDialog.this.detailsTxt[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, and onItemClick relies on position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Only a freshly inflated row pays for inflation and font loading. Recycled rows reuse
			// the holder stored in their tag.
			if(convertView == null){
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(DetailsDialog.this.getContext()).inflate(R.layout.item_popup_detail, null);
				
				Typeface tf = Typeface.createFromAsset(DetailsDialog.this.getContext().getAssets(), "fonts/PermanentMarker.ttf");
				holder.txt = (TextView)convertView.findViewById(R.id.texteDetail);
				holder.txt.setTypeface(tf);
			
				holder.icon = (ImageView)convertView.findViewById(R.id.iconeDetail);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Text and icon are set on every call because a recycled row still shows the values of
			// its previous position.
			holder.txt.setText(DetailsDialog.this.detailsTxt[position]);
			holder.icon.setImageResource(DetailsDialog.this.detailsIcon.get(position));
			
			return convertView;
		}
		
		/**
		 * Caches the row's views so findViewById runs only once per inflated row.
		 */
		private class ViewHolder {
			TextView txt;
			ImageView icon;
		}
		
	}
	
	public interface DetailsListener {
		/**
		 * commande is the value given to show(int), and detail is the tapped row, from 0 to 3.
		 */
		public abstract void details(int commande, int detail);
		public abstract void annuler(int commande, int detail);
		public abstract void contacter(int commande, int detail);
		public abstract void localiser(int commande, int detail);
	}
}
