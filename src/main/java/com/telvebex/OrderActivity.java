/*
 * Shows a placed order without editing. When the intent has no action, it loads the order with the
 * "idCommande" id from mDb, along with its store and product lines, then displays the total, a
 * status icon and the product list under a code header. Tapping the header opens CodeActivity,
 * except for status 1 (preparation) or 2 (refused), where StatutsDialog shows the store's phone
 * number instead. Tapping the status icon opens the info variant of that dialog.
 */
package com.telvebex;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvebex.customui.RTextView;
import com.telvebex.db.Commande;
import com.telvebex.db.Magasin;
import com.telvebex.dialog.StatutsDialog;
import com.telvebex.tools.Tools;

public class OrderActivity extends BaseActivity{
	protected Commande c;
	protected ListView lv;
	protected ListeProduitsAdapter adapter;
	protected RTextView sommeTxt;
	protected ImageView code;
	protected StatutsDialog statuts;
	
	protected RTextView somme;
	
	
	public void onCreate(Bundle savedInstanceState){
		
		// BaseActivity's onCreate takes the layout id; mDb used below comes from there.
		super.onCreate(savedInstanceState, R.layout.order);
		
		Typeface tf = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "fonts/PermanentMarker.ttf");
		
		somme = (RTextView)findViewById(R.id.sommeValue);
		somme.setTypeface(tf);
		
		//recuperer le status
		RTextView statut = (RTextView)findViewById(R.id.statut);
		statut.setTypeface(tf);
		
		// The order is loaded only when the intent has no action; with one, an empty order is shown.
		if(getIntent().getAction()==null){
			
			// Récupération des infos
			Cursor cursor = mDb.getCommandeById(getIntent().getLongExtra("idCommande", -1));
			// An unknown id, including the default -1, yields no row, so the activity finishes
			// before any view is set up.
			if(cursor.getCount()==0){
				cursor.close();
				finish();
				return;
			}
			cursor.moveToFirst();
			
			c = new Commande(cursor);
			cursor.close();
			
			// The store is needed later, because the header click reads c.magasin.telephone.
			c.magasin = new Magasin(mDb.getMagasin(c.idMagasin));
			c.setProduits(mDb);
		}else{
			c = new Commande();
		}
		
		sommeTxt = (RTextView)findViewById(R.id.sommeTxt);
		sommeTxt.setTypeface(tf);
		
		somme.setText((Tools.arrondir(c.somme) + " €").replace(".", ","));
		
		lv = (ListView)findViewById(R.id.productsList);
		
		View headerView = getLayoutInflater().inflate(R.layout.headerview_order, null);
		code = (ImageView)headerView.findViewById(R.id.viewCode);
		headerView.setOnClickListener(evtButtonClick);
		headerView.setOnTouchListener(evtButtonTouch);
		
		statuts = new StatutsDialog(this);
		
		ImageView statut_icon = (ImageView)findViewById(R.id.statutIcon);
		statut_icon.setOnClickListener(evtButtonClick);
		
		// Java matches case labels regardless of order, so default covers only values outside 1–4
		// and hides the icon. Statuses 1 and 2 also grey out the code image with a translucent
		// light grey SRC_ATOP filter, matching the header click, which does not open the code for
		// those statuses.
		switch(c.validee){
		default:
			statut_icon.setVisibility(View.GONE);
			break;
		case 1:
			code.setColorFilter(Color.argb(230, 200, 200, 200), PorterDuff.Mode.SRC_ATOP);
			statut_icon.setImageResource(R.drawable.statut_preparation);
			break;
		case 3:
			statut_icon.setImageResource(R.drawable.statut_pret);
			break;
		case 4:
			statut_icon.setImageResource(R.drawable.statut_livre);
			break;
		case 2:
			code.setColorFilter(Color.argb(230, 200, 200, 200), PorterDuff.Mode.SRC_ATOP);
			statut_icon.setImageResource(R.drawable.statut_erreur);
			break;
		}
		
		lv.setDivider(null);
		lv.setDividerHeight(0);
		
		// The header is added as not selectable and comes before setAdapter.
		lv.addHeaderView(headerView, null, false);
		
		// The adapter shares c.produits, so the list shows the products loaded by setProduits.
		adapter = new ListeProduitsAdapter(this, c.produits);

		lv.setAdapter(adapter);
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		// The product list is saved under "produits"; putParcelableArrayList requires Produit to
		// be Parcelable.
		savedInstanceState.putParcelableArrayList("produits", c.produits);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/*
	 * Events of the buttons and listeners
	 */
	private View.OnTouchListener evtButtonTouch = new View.OnTouchListener(){

		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			try{
				switch(v.getId()){
				// ACTION_DOWN shows the pressed image and ACTION_CANCEL restores it. Returning
				// false lets the click listener still fire, and onResume restores the image after
				// a normal release.
				case R.id.viewCode:
					if(action == MotionEvent.ACTION_DOWN)
						code.setImageResource(R.drawable.code_clicked);
					else if(action == MotionEvent.ACTION_CANCEL)
						code.setImageResource(R.drawable.code);
					break;
				}
			}catch(NullPointerException e){
				
			}
			return false;
		}
		
	};
	
	private View.OnClickListener evtButtonClick = new View.OnClickListener(){

		public void onClick(View v) {
			switch(v.getId()){
			case R.id.viewCode:
				if(c.validee == 1){
					statuts.setPreparation(c.magasin.telephone);
					statuts.show();
				}
				else if(c.validee == 2){
					statuts.setRefusee(c.magasin.telephone);
					statuts.show();
				}
				else{
					Intent i = new Intent(getApplicationContext(), CodeActivity.class);
					i.putExtra("idCommande", c.rId);
					startActivity(i);
				}
				break;
			case R.id.statutIcon:
					statuts.setInfo();
					statuts.show();
				break;
			}
			
		}
		
	};
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Resets the pressed code image when the user comes back, for example from CodeActivity.
		code.setImageResource(R.drawable.code);
	}
	
}
