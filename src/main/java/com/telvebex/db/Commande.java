/*
 * Holds an order: its products, total, store, status code and customer details. It can be built
 * from server JSON, from a database cursor row or from a Parcel, and written back to JSON and
 * Parcel. setProduits fills the product list from the order's stored product rows through
 * DBManager. valideeToString turns the status code into a localized label.
 */
package com.telvebex.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.telvebex.R;
import com.telvebex.tools.Tools;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commande implements Parcelable
{
	public long idCommande;
	/**
	 * Remote order id, -1 until one is set.
	 */
	public long rId;
	public ArrayList<Produit> produits;
	public float somme;
	public long idMagasin;
	/**
	 * Status code: 1 to 4 have labels in valideeToString, 0 is the constructor default, and
	 * RefreshOrders stores -1 for an unrecognised server status.
	 */
	public int validee;
	public Date dateModif;
	public Date heurePassage;
	public String nom;
	public String prenom;
	public String sexe;
	public int age;
	public Magasin magasin;
	
	/**
	 * Any code outside 1 to 4, such as the default 0 or -1, gives an empty string.
	 */
	public String valideeToString(Context c)
	{
		String res = "";
		
		switch (this.validee)
		{
			case 1:{
				res = c.getString(R.string.commande_cours_min);
				break;
			}
			
			case 2:{
				res = c.getString(R.string.commande_refuse_min);
				break;
			}
				
			case 3:{
				res = c.getString(R.string.commande_attente_min);
				break;
			}
				
			case 4:{
				res = c.getString(R.string.commande_livre_min);
				break;
			}
		}
		
		return res;
	}
	
	/**
	 * -1 marks the store id, remote id and age as unset, and both dates start at the current time.
	 */
	public Commande()
	{
		this.produits = new ArrayList<Produit>();
		this.somme = 0;
		this.idMagasin = -1;
		this.rId = -1;
		this.dateModif = new Date();
		this.heurePassage = new Date();
		this.validee = 0;
		this.nom = "";
		this.prenom = "";
		this.sexe = "";
		this.age = -1;
	}
	
	/**
	 * Only magasin, somme and produits are read, so the other fields keep their defaults. A
	 * JSONException stops parsing but keeps what was already read: with "produits" missing,
	 * magasin and somme stay set and the list stays empty.
	 */
	public Commande(JSONObject json)
	{
		this();
		try
		{
			this.magasin = new Magasin(json.getJSONObject("magasin"));
			// Quotes are stripped and a comma decimal separator becomes a dot, so "\"12,50\""
			// parses to 12.5.
			this.somme = Float.parseFloat(json.getString("somme").replace("\"", "").replace(",", "."));
			
			JSONArray jsonArray = json.getJSONArray("produits");
            for(int i=0; i != jsonArray.length(); i++)
            	this.produits.add(new Produit(jsonArray.getJSONObject(i), this.magasin.id));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the same three keys the JSON constructor reads, with somme passed through
	 * Tools.arrondir.
	 */
	public JSONObject toJSON() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("magasin", this.magasin.toJSON());
		
		JSONArray jsonArrayProduits = new JSONArray();
		
		for(int i=0; i != this.produits.size(); i++)
			jsonArrayProduits.put(this.produits.get(i).toJSON());
		
		json.put("produits", jsonArrayProduits);
		json.put("somme", Tools.arrondir(this.somme));
		
		return json;
	}
	
	/**
	 * Appends to produits without clearing it, so each call adds the order's products again. Each
	 * order row gives a product id, the full product is loaded by that id, and the quantity is
	 * taken from the order row.
	 */
	public void setProduits(DBManager mDb)
	{
		Cursor cProduitsCommande = mDb.getProduitCommande(this.idCommande);
		
		// The count check is needed because the do/while reads a row before it tests moveToNext.
		if(cProduitsCommande.getCount() >0)
		{
			cProduitsCommande.moveToFirst();
		
			do
			{
				ProduitCommande prodCom = new ProduitCommande(cProduitsCommande);
				
				Cursor cProduit = mDb.getProduit(prodCom.idProduit);
				Produit p = new Produit(cProduit);
				p.quantite = prodCom.quantite;
				
				produits.add(p);
				
				cProduit.close();
			}while(cProduitsCommande.moveToNext());
		}
		
		cProduitsCommande.close();
	}
	
	/**
	 * Reads the cursor's current row, so the caller must position it first. A null cursor leaves
	 * the defaults. Products and store are not loaded here: setProduits fills the products.
	 */
	public Commande(Cursor c)
	{
		this();
		
		if(c!=null)
		{
			this.idMagasin = c.getInt(c.getColumnIndex("idMagasin"));
			this.idCommande = c.getLong(c.getColumnIndex("idCommande"));
			this.rId = c.getLong(c.getColumnIndex("rId"));
			this.validee = c.getInt(c.getColumnIndex("validee"));
			// Dates are stored as epoch milliseconds.
			this.dateModif = new Date(c.getLong(c.getColumnIndex("dateModif")));
			this.somme = c.getFloat(c.getColumnIndex("somme"));
			this.nom = c.getString(c.getColumnIndex("nom"));
			this.prenom = c.getString(c.getColumnIndex("prenom"));
			this.sexe = c.getString(c.getColumnIndex("sexe"));
			this.age = c.getInt(c.getColumnIndex("age"));
			this.heurePassage = new Date(c.getLong(c.getColumnIndex("heurePassage")));
			
		}
	}
	
	public static final Parcelable.Creator<Commande> CREATOR = new Parcelable.Creator<Commande>()
	{
		@Override
		public Commande createFromParcel(Parcel in){
			return new Commande(in);
		}
	
		@Override
		public Commande[] newArray(int size)
		{
			return new Commande[size];
		}
	};
	
	/**
	 * Skips the default constructor, because readFromParcel assigns every field.
	 */
	public Commande(Parcel in)
	{
		readFromParcel(in);
	}

	@Override
	public int describeContents(){ return 0; }

	/**
	 * The field order here must match readFromParcel exactly, since a Parcel is read back in the
	 * order it was written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(idCommande);
		dest.writeLong(rId);
		dest.writeLong(idMagasin);
		dest.writeFloat(somme);
		dest.writeInt(validee);
		dest.writeLong(dateModif.getTime());
		dest.writeTypedList(produits);
		dest.writeParcelable(magasin, 0);
		dest.writeString(nom);
		dest.writeString(prenom);
		dest.writeString(sexe);
		dest.writeInt(age);
		dest.writeLong(heurePassage.getTime());
	}

	private void readFromParcel(Parcel in)
	{
		idCommande = in.readLong();
		rId = in.readLong();
		idMagasin = in.readLong();
		somme = in.readFloat();
		validee = in.readInt();
		dateModif = new Date(in.readLong());
		produits = new ArrayList<Produit>();
		in.readTypedList(produits, Produit.CREATOR);
		// The store is read with Magasin's class loader so its own CREATOR can be found.
		magasin = in.readParcelable(Magasin.class.getClassLoader());
		nom = in.readString();
		prenom = in.readString();
		sexe = in.readString();
		age = in.readInt();
		heurePassage = new Date(in.readLong());
	}
}
