/*
 * Builds a shopping basket. With the "firstScreen" extra it resumes the last order from the
 * database; otherwise it creates a new order row for the store passed in the intent. Scanned
 * products come back through request 1 and are merged into c.produits, which the adapter shares.
 * Every change updates the running total, the order row and the product-order row in mDb. Tapping
 * a line opens ArticleEditionDialog, whose ok/supprimer callbacks change or drop the quantity. OK
 * starts EnvoiCommandeActivity (request 2), and a successful result closes this screen. Back asks
 * for confirmation, and the fermer callback finishes.
 */
package com.telvebex;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvebex.customui.RTextView;
import com.telvebex.db.Commande;
import com.telvebex.db.Magasin;
import com.telvebex.db.Produit;
import com.telvebex.db.ProduitCommande;
import com.telvebex.dialog.ArticleEditionDialog;
import com.telvebex.dialog.QuitterCommandeDialog;
import com.telvebex.nfc.QRCodeScannerArticleActivityICS;
import com.telvebex.tools.Tools;

public class PanierActivity extends BaseActivity implements AdapterView.OnItemClickListener, ArticleEditionDialog.OnActionListener, QuitterCommandeDialog.OnActionListener{
	
	public Commande c;
	protected ListView lv;
	protected ListeProduitsAdapter adapter;
	protected RTextView sommeTxt;
	protected ImageView ajouter;
	protected ImageView valider;
	protected ArticleEditionDialog editDialog;
	protected QuitterCommandeDialog annulerDialog;
	

	protected RTextView somme;
	
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState, R.layout.basket);
		
		Typeface tf = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "fonts/PermanentMarker.ttf");
		
		somme = (RTextView)findViewById(R.id.sommeValue);
		somme.setTypeface(tf);
		
		if(getIntent().getAction()==null ){
			// Reprise de la dernière commande
			if(getIntent().getBooleanExtra("firstScreen", false)){
				Cursor cursor = mDb.reprendreDerniereCommande();
				cursor.moveToFirst();
				
				c = new Commande(cursor);
				cursor.close();
				
				c.magasin = new Magasin(mDb.getMagasin(c.idMagasin));
				c.setProduits(mDb);
			}else{
				c = new Commande();
				c.magasin = (Magasin) getIntent().getParcelableExtra("magasin");
				// addCommande returns the new row id; -1 is treated as a failed insert, and the
				// activity is finished.
				c.idCommande = mDb.addCommande(c);
				
				if(c.idCommande == -1)
					finish();
			}
		}else{
			c = new Commande();
		}
		
		sommeTxt = (RTextView)findViewById(R.id.sommeTxt);
		sommeTxt.setTypeface(tf);
		somme.setText((Tools.arrondir(c.somme) + " €").replace(".", ","));
		
		lv = (ListView)findViewById(R.id.productsList);
		
		View footerView = getLayoutInflater().inflate(R.layout.headerview_basket, null);
		ajouter = (ImageView)footerView.findViewById(R.id.addProduct);
		
		footerView.setOnClickListener(evtButtonClick);
		footerView.setOnTouchListener(evtButtonTouch);

		lv.setDivider(null);
		lv.setDividerHeight(0);
		
		
		lv.setOnItemClickListener(this);
		
		// The add-product view is a header, so every ListView position is one more than its index
		// in c.produits; onItemClick, ok and supprimer all subtract 1.
		lv.addHeaderView(footerView, null, false);
		
		adapter = new ListeProduitsAdapter(this, c.produits);

		lv.setAdapter(adapter);
		
		valider = (ImageView)findViewById(R.id.ok);
		valider.setOnTouchListener(evtButtonTouch);
		valider.setOnClickListener(evtButtonClick);
		
		editDialog = new ArticleEditionDialog(this);
		editDialog.setOnActionListener(this);
		annulerDialog = new QuitterCommandeDialog(this);
		annulerDialog.setOnActionListener(this);
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		savedInstanceState.putParcelableArrayList("produits", c.produits);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 returns a scanned product in the "produit" extra. Request 2 is the sending
		// screen, and RESULT_OK there means the basket is done.
		if(requestCode==1){
			if(resultCode == RESULT_OK)
			{
				ajouterProduit((Produit)data.getParcelableExtra("produit"));
			}
		} else if(requestCode==2){
			if(resultCode == RESULT_OK)
			{
				finish();
			}
		}
	}
	
	/*
	 * Events of the buttons and listeners
	 */
	private View.OnTouchListener evtButtonTouch = new View.OnTouchListener(){

		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			try{
				switch(v.getId()){
				case R.id.addProduct:
					if(action == MotionEvent.ACTION_DOWN)
						ajouter.setImageResource(R.drawable.ajouter_produit_clicked);
					else if(action == MotionEvent.ACTION_CANCEL)
						ajouter.setImageResource(R.drawable.ajouter_produit);
					break;
				case R.id.ok:
					if(action == MotionEvent.ACTION_DOWN)
						valider.setImageResource(R.drawable.valider_clicked);
					else if(action == MotionEvent.ACTION_CANCEL)
						valider.setImageResource(R.drawable.valider);
					break;
				}
			}catch(NullPointerException e){
			}
			return false;
		}
		
	};
	
	private View.OnClickListener evtButtonClick = new View.OnClickListener(){

		public void onClick(View v) {
			Intent i;
			switch(v.getId()){
			case R.id.addProduct:
				// The scanner activity is chosen by API level: the older one below Honeycomb, the
				// ICS one otherwise. Both receive the store and the order id.
				if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
					i = new Intent(getApplicationContext(), QRCodeScannerArticleActivity.class);
				else
					i = new Intent(getApplicationContext(), QRCodeScannerArticleActivityICS.class);
				i.putExtra("magasin", c.magasin);
				i.putExtra("idCommande", c.idCommande);
				startActivityForResult(i, 1);
				break;
			case R.id.ok:
				// An empty basket cannot be sent; the OK button plays the vibrate animation
				// instead.
				if(c.produits.size() == 0) {
					valider.startAnimation(Tools.vibrate());
				} else {
					i = new Intent(getApplicationContext(), EnvoiCommandeActivity.class);
					i.putExtra("commande", c);
					startActivityForResult(i, 2);
				}
				break;
			default:
				break;
			}
			
		}
		
	};
	
	@Override
	public void onResume(){
		super.onResume();
		
		ajouter.setImageResource(R.drawable.ajouter_produit);
		valider.setImageResource(R.drawable.valider);
	}
	
	
	/*
	 * Functions
	 */
	
	// Mise à jour de la somme
	private void updateSomme(int i, int quantite){
		// Removes line i's old subtotal and adds the new one, then rounds. It reads the old
		// quantity from the list, so it must run before that quantity changes. Example: total
		// 10.50 with a line at 2.00 × 2 changed to 5 gives 10.50 − 4.00 + 10.00 = 16.50.
		float s = c.somme;
		int q = c.produits.get(i).quantite;
		s -= c.produits.get(i).prix*q;
		
		// On calcule le nouveau prix total
		c.somme = Tools.arrondirF(s+c.produits.get(i).prix*quantite);
		mDb.editCommande(c);
		// The rounded float is printed directly here, not through arrondir as elsewhere.
		somme.setText((c.somme + " €").replace(".", ","));
	}
	
	// Ajout d'un produit à la liste et incrémentation de la somme
	private void ajouterProduit(Produit p){
		
		// Products with a zero or negative quantity are ignored.
		if(p.quantite > 0){
			int i = 0;
			// On recherche si le produit est deja present dans la commande
			while(i != c.produits.size() && !c.produits.get(i).ean.equals(p.ean))
				i++;
			
			// If no line has the same ean, the search stops at i == size, get(i) throws, and the
			// catch appends the product as a new line.
			try {
				if(c.produits.get(i).ean.equals(p.ean)){
					// The total is updated before the merge because updateSomme needs the old
					// quantity; for example 2 in the basket plus 3 scanned becomes 5.
					updateSomme(i, c.produits.get(i).quantite + p.quantite);
					c.produits.get(i).quantite += p.quantite;
					// p now carries the merged line quantity, so the database write below stores
					// the whole line rather than just the scanned amount.
					p.quantite = c.produits.get(i).quantite;
					adapter.edit(c.produits.get(i), i);
				} else {
					adapter.add(p);
					c.somme += p.prix*p.quantite;
					mDb.editCommande(c);
					somme.setText((Tools.arrondir(c.somme) + " €").replace(".", ","));
				}
			} catch (IndexOutOfBoundsException e) {
				adapter.add(p);
				c.somme += p.prix*p.quantite;
				mDb.editCommande(c);
				somme.setText((Tools.arrondir(c.somme) + " €").replace(".", ","));
			}
			// This runs for both new and merged lines, writing the line's full quantity.
			mDb.editProduitCommande(new ProduitCommande(p.ean, c.idCommande, p.quantite));
		}
	}
	
	// Listener de clic sur un produit
	@Override
	public void onItemClick(
			AdapterView<?> parent,
			View view,
			int index,
			long id) {

		// index is a ListView position, so index-1 is the product; show keeps the position, which
		// comes back to ok or supprimer.
		editDialog.setText(c.produits.get(index-1));
		editDialog.show(index);
	}

	// Listener de suppression du produit
	public void supprimer(int position) {	
		// `position` is a ListView position, so position-1 is the list index. The database row goes
		// first, then the total drops by the line's subtotal, and then the item is removed.
		mDb.removeProduitCommande(new ProduitCommande(c.produits.get(position-1).ean, c.idCommande, 0));
		updateSomme(position-1, 0);
		c.produits.get(position-1).quantite = 0;
		c.produits.remove(position-1);
		adapter.notifyDataSetChanged();
    }

	@Override
	public void ok(int position, int quantite) {
		// A quantity of 0 from the edit dialog means the line is removed.
		if(quantite == 0){
			supprimer(position);
		}else{
			// As in supprimer, the total is updated first while the old quantity is still in the
			// list, then the list, the row view and the database.
			updateSomme(position-1, quantite);
			c.produits.get(position-1).quantite = quantite;
			adapter.edit(c.produits.get(position-1), position-1);
			mDb.editProduitCommande(new ProduitCommande(c.produits.get(position-1).ean, c.idCommande, quantite));
		}
		
	}

	@Override
	public void fermer() {
		finish();
	}
	
	// Listener de bouton de retour (sur telephone) -> affichage confirmation dialog
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is consumed here, and annulerDialog decides whether to leave through fermer.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			annulerDialog.show();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
}
