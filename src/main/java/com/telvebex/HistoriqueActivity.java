/*
 * Lists the orders stored in mDb, each paired with its store looked up by id. A tap opens the
 * order screen; a long press opens DetailsDialog, whose details, annuler, contacter and localiser
 * callbacks act on that list position. The first few orders go to RefreshOrders, and
 * contentChanged reloads the list, or finishes once no order remains. Cancelling sends the order's
 * server id to its store through CancelOrder, and the result either marks the order cancelled in
 * the database or shows an error. Background results reach the UI through numbered Handler
 * messages.
 */
package com.telvebex;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.db.Commande;
import com.telvebex.db.ConnecteurJSON.CancelOrder;
import com.telvebex.db.ConnecteurJSON.CancelOrder.OnCancelOrder;
import com.telvebex.db.ConnecteurJSON.RefreshOrders;
import com.telvebex.db.ConnecteurJSON.RefreshOrders.OnContentChanged;
import com.telvebex.db.Magasin;
import com.telvebex.dialog.AnnulerCommandeDialog;
import com.telvebex.dialog.AnnulerCommandeDialog.OnActionListener;
import com.telvebex.dialog.ChargementDialog;
import com.telvebex.dialog.DetailsDialog;
import com.telvebex.dialog.DetailsDialog.DetailsListener;
import com.telvebex.dialog.ErreurQRCodeDialog;
import com.telvebex.nfc.OrderActivityICS;

import java.util.ArrayList;

public class HistoriqueActivity extends BaseActivity
	implements OnItemClickListener, OnContentChanged, DetailsListener,
		OnActionListener, OnCancelOrder {
	
	private ListView lv;
	private ListeCommandesAdapter adapter;
	private ArrayList<Commande> commandes;
	private DetailsDialog dialog;
	private AnnulerCommandeDialog annulerDialog;
	private ErreurQRCodeDialog erreurDialog;
	private ChargementDialog chargementDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.history);
		
		lv = (ListView) findViewById(R.id.ordersList);
		
		Cursor c = mDb.getCommandes();
		// With no orders, the dialogs below are never created and only the error message is shown.
		if (c.getCount() == 0) {
			c.close();
			removeListView();
		} else {
			setListView(c);
			
			// With fewer than five orders, all of them are passed; otherwise the first four are
			// passed, for example 4 out of 7.
			RefreshOrders ro = new RefreshOrders(
					new ArrayList<Commande>(commandes.subList(0, commandes.size() < 5 ? commandes.size() : 4)), 
					mDb);
			ro.setOnContentChanged(this);
			ro.execute();
			
			dialog = new DetailsDialog(this);
			dialog.setDetailsListener(this);
			
			annulerDialog = new AnnulerCommandeDialog(this);
			annulerDialog.setOnActionListener(this);
			
			erreurDialog = new ErreurQRCodeDialog(this);
			chargementDialog = new ChargementDialog(this);
		}
	}
	
	private void removeListView() {
		lv.setVisibility(View.GONE);
		Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/PermanentMarker.ttf");
		TextView tv = (TextView) findViewById(R.id.errorMsg);
		tv.setVisibility(View.VISIBLE);
		tv.setTypeface(tf);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		launchDetails(position);
	}
	
	private void launchDetails(int position)  {
		Intent i;
		// Below Honeycomb the OrderActivity screen opens; from Honeycomb on, the NFC-package
		// OrderActivityICS opens.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			i = new Intent(getApplicationContext(), OrderActivity.class);
		else
			i = new Intent(getApplicationContext(), OrderActivityICS.class);
		i.putExtra("idCommande", commandes.get(position).idCommande);
		startActivity(i);
	}
	
	/**
	 * Rebuilds commandes from the cursor, attaching each order's Magasin fetched by idMagasin, and
	 * closes the cursor. List positions therefore follow the cursor's order.
	 */
	private void setListView(Cursor c) {
		commandes = new ArrayList<Commande>();
		
		c.moveToFirst();
        while (!c.isAfterLast()) {
        	Commande co = new Commande(c);
        	co.magasin = new Magasin(mDb.getMagasin(co.idMagasin));
	        commandes.add(co);
	        c.moveToNext();
	        
	        adapter = new ListeCommandesAdapter(getApplicationContext(), commandes);
	        lv.setAdapter(adapter);
	        lv.setOnItemClickListener(this);
	        lv.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					
					dialog.show(position);
					
					return true;
				}
			});
        }
        c.close();
	}

	@Override
	public void contentChanged() {
		// If no orders remain, the activity finishes; otherwise message 0 makes the Handler
		// rebuild the list from a fresh cursor.
		Cursor c = mDb.getCommandes();
		if (c.getCount() == 0)
			finish();
		else
			handler.sendEmptyMessage(0);
		c.close();
	}
	
	/**
	 * 0 reloads the list, 1 refreshes it after a successful cancel, and 2 reports a failed cancel;
	 * 1 and 2 also close the loading dialog.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msgs) {
			if (msgs.what == 0)
				setListView(mDb.getCommandes());
	        else if (msgs.what == 1) {
	        	adapter.notifyDataSetChanged();
	        	chargementDialog.cancel();
	        } else if (msgs.what == 2) {
				chargementDialog.cancel();
				
				erreurDialog.setAnnulerCommandeErreur();
				erreurDialog.show();	
	        }
	    }
	};
	
	@Override
	public void details(int commande, int detail) {
		launchDetails(commande);
	}

	@Override
	public void annuler(int commande, int detail) {
		// Values above 1, such as the 2 that orderCanceled sets, get an error instead of the
		// confirmation dialog.
		if (commandes.get(commande).validee > 1) {
			erreurDialog.setAnnulerCommande();
			erreurDialog.show();
		} else
			annulerDialog.show(commande);
	}

	@Override
	public void contacter(int commande, int detail) {
		try {
			// ACTION_CALL dials straight away and needs call permission; any exception, including
			// a refusal, is swallowed.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + commandes.get(commande).magasin.telephone));
			startActivity(intent);
		} catch (Exception e) {}
	}

	@Override
	public void localiser(int commande, int detail) {
		Intent i = new Intent(getApplicationContext(), MapsActivity.class);
		Magasin m = commandes.get(commande).magasin;
		i.putExtra("adresse", m.adresse + " " + m.ville);
		startActivity(i);
	}

	@Override
	public void supprimer(int position) {
		// CancelOrder carries the position, so its callbacks can find the order again; the server
		// id rId is sent as a string with the store URL.
		CancelOrder co = new CancelOrder(position);
		co.setOnCancelOrder(this);
		chargementDialog.show();
		co.execute(commandes.get(position).magasin.url, commandes.get(position).rId + "");
	}

	@Override
	public void orderCanceled(int position) {
		// A validee of 2 marks the order cancelled locally, and annuler then refuses a second
		// cancel.
		commandes.get(position).validee = 2;
		mDb.editCommande(commandes.get(position));
		handler.sendEmptyMessage(1);
	}

	@Override
	public void orderNotCanceled(int position) {
		handler.sendEmptyMessage(2);
	}
}
