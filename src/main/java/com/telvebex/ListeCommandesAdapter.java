/*
 * Displays an order history, one row per order (Commande), reading from the list given to the
 * constructor rather than from ArrayAdapter's own storage, so getCount and getView both index that
 * list. The first time a row is inflated, getView loads the handwriting font from assets, applies
 * it to every title and value, and stores the value views in a ViewHolder set as the row's tag.
 * Recycled rows reuse that holder. Each bind then fills in the date, store name, amount, status
 * text, pickup time and status icon.
 */
package com.telvebex;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvebex.db.Commande;
import com.telvebex.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ListeCommandesAdapter extends ArrayAdapter<Commande> {
	public ArrayList<Commande> commandes;
	
	public ListeCommandesAdapter(Context context, ArrayList<Commande> commandes) {
		// Only the layout id goes to super, so ArrayAdapter's internal list stays empty; the row
		// count comes from the getCount override instead.
		super(context, R.layout.item_history_listview);
		this.commandes = commandes;
	}

	@Override
	public int getCount() {
		return commandes.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		
		if (convertView == null){
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.item_history_listview, null);
			
			// The font is loaded once per inflated row, not on each bind, because recycled rows
			// keep the typefaces already set on them.
			Typeface tf = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/PermanentMarker.ttf");
			
			holder.date = (TextView) convertView.findViewById(R.id.dateHeader);
			holder.date.setTypeface(tf);
			
			((TextView) convertView.findViewById(R.id.magasinTitle)).setTypeface(tf);
			holder.magasin = (TextView) convertView.findViewById(R.id.magasinTxt);
			holder.magasin.setTypeface(tf);
			
			((TextView) convertView.findViewById(R.id.montantTitle)).setTypeface(tf);
			holder.montant = (TextView) convertView.findViewById(R.id.montantTxt);
			holder.montant.setTypeface(tf);
			
			((TextView) convertView.findViewById(R.id.statutTitle)).setTypeface(tf);
			holder.statut = (TextView) convertView.findViewById(R.id.statutTxt);
			holder.statut.setTypeface(tf);
			
			((TextView) convertView.findViewById(R.id.dateTitle)).setTypeface(tf);
			holder.datePassage = (TextView) convertView.findViewById(R.id.dateTxt);
			holder.datePassage.setTypeface(tf);
			
			holder.statutIcon = (ImageView) convertView.findViewById(R.id.statutIcon);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM", Locale.FRENCH);
		// The day and month use French names, and the weekday is formatted separately below; for
		// example "lundi" is shown in black above "05 mars" in blue.
		String dateMois = sdf.format(commandes.get(position).dateModif);
		sdf = new SimpleDateFormat("EEEE", Locale.FRENCH);
		holder.date.setText(Html.fromHtml("<font color=\"black\">"+sdf.format(commandes.get(position).dateModif)+"</font>"
			+"<br /><font color=\"#04bcef\">"+dateMois+"</font>"));
		holder.magasin.setText(commandes.get(position).magasin.nom);
		// The amount is shown with a comma as the decimal separator, for example 12.5 → "12,50 €"
		// if arrondir pads to two decimals.
		holder.montant.setText(Tools.arrondir(commandes.get(position).somme).replace(".", ",")+" €");
		holder.statut.setText(commandes.get(position).valideeToString(getContext()));
		sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
		// A time such as "05/03/12 14:30" is rewritten with the R.string.a text after a line break
		// and the R.string.h text in place of the colon. This format uses the default locale.
		holder.datePassage.setText(sdf.format(commandes.get(position).heurePassage)
				.replace(" ", "\n"+getContext().getString(R.string.a)+" ")
				.replace(":", " "+getContext().getString(R.string.h)+" "));
		
		// Icône selon le statut de la commande
		switch(commandes.get(position).validee){
		// The status codes map as 1 preparation, 2 error, 3 ready and 4 delivered. Any other value
		// sets no image.
		case 1:
			holder.statutIcon.setImageResource(R.drawable.statut_preparation);
			break;
		case 2:
			holder.statutIcon.setImageResource(R.drawable.statut_erreur);
			break;
		case 3:
			holder.statutIcon.setImageResource(R.drawable.statut_pret);
			break;
		case 4:
			holder.statutIcon.setImageResource(R.drawable.statut_livre);
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Keeps only the value views, found once per inflated row; the title views are styled at
	 * inflation and never touched again.
	 */
	public class ViewHolder{
		TextView date;
		TextView magasin;
		TextView montant;
		TextView statut;
		TextView datePassage;
		ImageView statutIcon;
	}
	
}
