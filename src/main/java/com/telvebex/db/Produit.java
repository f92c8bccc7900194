/*
 * Holds one scanned product with its price in a given store and the quantity bought, converting
 * between a produit table row, a JSON object with one-letter keys and an Android Parcel. Quantity
 * is not a column of the produit table, so it comes only from JSON or a Parcel. The value -1 marks
 * a quantity that is not yet known. The store id is supplied by the caller for JSON input and is
 * never written to JSON.
 */
package com.telvebex.db;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.telvebex.tools.Tools;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Produit implements Parcelable {

	/**
	 * Ean du produit
	 */
	public String ean;

	/**
	 * Nom du produit.
	 */
	public String nom;

	/**
	 * Sa marque
	 */
	public String marque;

	/**
	 * Son prix
	 */
	public float prix;

	/**
	 * Au sein de quel magasin est valable son prix.
	 */
	public long idMagasin;

    /**
     * La quantité de ces produits achetés
     */
    public int quantite=-1;

    // Les Cles JSON en version courte
    /**
     * ean
     */
    protected String KEY_JSON_PRODUIT_EAN ="e";

    /**
     * Nom produit
     */
    protected String KEY_JSON_PRODUIT_NOM  ="n";

    /**
     * marque produit
     */
    protected String KEY_JSON_PRODUIT_MARQUE  ="m";

    /**
     * prix produit
     */
    protected String KEY_JSON_PRODUIT_PRIX  ="p";

    /**
     * quantite produit
     */
    protected String KEY_JSON_PRODUIT_QUANTITE  ="q";


	/**
	 * Cree un nouveau produit 
	 */
	public Produit () { }

    /**
     * Reads the first row of a produit query and then closes the cursor, so callers must not reuse
     * it; quantite is not read here and stays -1.
     */
    public Produit(Cursor cursor)
    {
        if(cursor!=null)
        {
            cursor.moveToFirst();
            this.ean=cursor.getString(cursor.getColumnIndex(DBManager.PRODUIT_COL_EAN));
            this.nom=cursor.getString(cursor.getColumnIndex(DBManager.PRODUIT_COL_NOM));
            this.marque=cursor.getString(cursor.getColumnIndex(DBManager.PRODUIT_COL_MARQUE));
            this.prix=cursor.getFloat(cursor.getColumnIndex(DBManager.PRODUIT_COL_PRIX));
            this.idMagasin=cursor.getLong(cursor.getColumnIndex(DBManager.PRODUIT_COL_MAGASIN));
            cursor.close();
        }

    }

    public Produit(Parcel in) { readFromParcel(in); }

    /**
     * On récupere les données au format JSON.
     * @param jso
     */
    public Produit(JSONObject jso, long idMagasin)
    {
        // Unknown keys are ignored; an exception on one key is logged and the other keys are still
        // read.
        Iterator<String> enuKey = jso.keys();
        while (enuKey.hasNext()) {
            String keyEntry = enuKey.next();
            try {
                 if(KEY_JSON_PRODUIT_EAN.equals(keyEntry))
                {
                    this.ean = jso.getString(KEY_JSON_PRODUIT_EAN);
                }
                 else if(KEY_JSON_PRODUIT_NOM.equals(keyEntry))
                {
                    this.nom = jso.getString(KEY_JSON_PRODUIT_NOM);
                }
                 else if(KEY_JSON_PRODUIT_MARQUE.equals(keyEntry))
                {
                    this.marque = jso.getString(KEY_JSON_PRODUIT_MARQUE);
                }
                 else if(KEY_JSON_PRODUIT_QUANTITE.equals(keyEntry))
                {
                    this.quantite = jso.getInt(KEY_JSON_PRODUIT_QUANTITE);
                }
                 else if(KEY_JSON_PRODUIT_PRIX.equals(keyEntry))
                 {
                     // Commas become dots and every letter e is removed before parsing, so "2,50e"
                     // becomes "2.50" and then 2.5f.
                     this.prix = Float.parseFloat(jso.getString(KEY_JSON_PRODUIT_PRIX).replace(",", ".").replace("e", ""));
                 }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The store id comes from the argument, never from the JSON. A missing q key leaves
        // quantite at -1, which is then replaced by 1, so a product read this way counts as bought
        // once.
        this.idMagasin=idMagasin;
        if(this.quantite == -1)
            this.quantite=1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel is read back by position, so this order (idMagasin, quantite, prix, then ean,
        // nom, marque) must stay identical to readFromParcel.
        dest.writeLong(this.idMagasin);
        dest.writeInt(this.quantite);
        dest.writeFloat(this.prix);
        dest.writeString(this.ean);
        dest.writeString(this.nom);
        dest.writeString(this.marque);
    }

    private void readFromParcel(Parcel in)
    {
        this.idMagasin=in.readLong();
        this.quantite=in.readInt();
        this.prix=in.readFloat();
        this.ean=in.readString();
        this.nom=in.readString();
        this.marque=in.readString();
    }

    /**
     * Lets Android rebuild a Produit from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        @Override
        public Produit createFromParcel(Parcel source)
        {
            return new Produit(source);
        }

        @Override
        public Produit[] newArray(int size)
        {
            return new Produit[size];
        }
    };

    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(KEY_JSON_PRODUIT_EAN,this.ean);
        object.put(KEY_JSON_PRODUIT_NOM,this.nom);
        // The price goes through Tools.arrondir before being written, and the JSON constructor
        // parses it back from its string form. idMagasin is not included, so whoever reads this
        // object must supply the store id again.
        object.put(KEY_JSON_PRODUIT_PRIX, Tools.arrondir(this.prix));
        object.put(KEY_JSON_PRODUIT_MARQUE,this.marque);
        object.put(KEY_JSON_PRODUIT_QUANTITE,this.quantite);
        return object;
    }
}
