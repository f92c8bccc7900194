/*
 * Displays an order's product lines (name, price, quantity) from a list shared with the caller, so
 * add, edit and getCount all work directly on that list. Rows use the same pattern as the other
 * adapter: the font and views are looked up once at inflation and cached in a ViewHolder tag.
 */
package com.telvebex;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telvebex.db.Produit;
import com.telvebex.tools.Tools;

import java.util.ArrayList;

public class ListeProduitsAdapter extends ArrayAdapter<Produit>{
	private ArrayList<Produit> produits;
	
	public ListeProduitsAdapter(Context context, ArrayList<Produit> produits) {
		// No list is handed to super; getCount reports the shared list's size instead.
		super(context, R.layout.item_listview);
		this.produits = produits;
	}
	
	@Override
	public void add(Produit produit) {
		// The product goes into the shared list that getCount reads, and super.add then notifies
		// the ListView of the change.
		produits.add(produit);
		super.add(produit);
	}
	
	/**
	 * position is a 0-based index into the list, not a ListView position that counts headers.
	 */
	public void edit(Produit p, int position){
		produits.set(position, p);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return produits.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		
		if (convertView == null){
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.item_listview, null);
			
			Typeface tf = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/PermanentMarker.ttf");
			
			holder.nom = (TextView) convertView.findViewById(R.id.nomProduit);
			holder.nom.setTypeface(tf);
			holder.prix = (TextView) convertView.findViewById(R.id.prixProduit);
			holder.prix.setTypeface(tf);
			holder.quantite = (TextView) convertView.findViewById(R.id.quantiteProduit);
			holder.quantite.setTypeface(tf);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.nom.setText(produits.get(position).nom);
		holder.prix.setText(Tools.arrondir(produits.get(position).prix).replace(".", ",")+" €");
		// A quantity of 3 is shown as "x 3".
		holder.quantite.setText("x "+produits.get(position).quantite);

		return convertView;
	}
	
	public class ViewHolder{
		TextView nom;
		TextView prix;
		TextView quantite;
	}
	
	
}
