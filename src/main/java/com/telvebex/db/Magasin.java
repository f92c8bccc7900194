/*
 * Holds one store's details and converts them between a magasin table row, a JSON object with
 * one-letter keys and an Android Parcel. The Cursor constructor reads the column names defined by
 * DBManager. The JSON constructor and toJSON share the five short key fields. writeToParcel and
 * readFromParcel must keep the same field order. The database id travels only through the cursor
 * and the parcel, since JSON carries no id.
 */
package com.telvebex.db;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Magasin implements Parcelable {


	/**
	 * Identifiant associe a l'objet dans la base de donnees.
	 */
	public long id;

	/**
	 * Nom du Magasin.
	 */
	public String nom;

	/**
	 * Sa ville d'emplacement.
	 */
	public String ville;

    /**
     * Son adresse
     */
    public String adresse;

    /**
     * Son URL
     */
    public String url;

	/**
	 * Son numero de telephone.
	 */
	public String telephone;

    // Les Cles JSON en version courte
    /**
     * URL
     */
    protected String KEY_JSON_MAGASIN_URL ="u";

    /**
     * Nom magasin
     */
    protected String KEY_JSON_MAGASIN_NOM  ="n";

    /**
     * Ville magasin
     */
    protected String KEY_JSON_MAGASIN_VILLE  ="c";

    /**
     * Adresse magasin
     */
    protected String KEY_JSON_MAGASIN_ADRESSE  ="a";

    /**
     * Téléphone magasin
     */
    protected String KEY_JSON_MAGASIN_TELEPHONE  ="t";

	/**
	 * Cree un nouveau magasin.
	 */
	public Magasin () { }

    /**
     * Instancier l'objet depuis un curseur
     * @param cursor
     */
    public Magasin(Cursor cursor) {
        // Only the first row is read, and the cursor is closed afterwards, so a caller must not
        // use that cursor again; with a null cursor every field keeps its default (id 0, strings
        // null).
        if(cursor!=null) {
            cursor.moveToFirst();
            this.id=cursor.getLong(cursor.getColumnIndex(DBManager.MAGASIN_COL_ID));
            this.nom=cursor.getString(cursor.getColumnIndex(DBManager.MAGASIN_COL_NOM));
            this.adresse=cursor.getString(cursor.getColumnIndex(DBManager.MAGASIN_COL_ADRESSE));
            this.telephone=cursor.getString(cursor.getColumnIndex(DBManager.MAGASIN_COL_TELEPHONE));
            this.ville=cursor.getString(cursor.getColumnIndex(DBManager.MAGASIN_COL_VILLE));
            this.url=cursor.getString(cursor.getColumnIndex(DBManager.MAGASIN_COL_URL));
            cursor.close();
        }

    }

    /**
     * Instanciation via le Parcel.
     * @param in
     */
    public Magasin (Parcel in) { readFromParcel(in); }

    /**
     * On récupere les données au format JSON.
     * @param jso
     */
    public Magasin(JSONObject jso)
    {
        // Keys are matched one at a time and unknown keys are ignored; any field whose key is
        // absent stays null, and id is never set here, so it stays 0.
        Iterator<String> enuKey = jso.keys();
        while (enuKey.hasNext()) {
            String keyEntry = enuKey.next();
            try {
                if(KEY_JSON_MAGASIN_NOM.equals(keyEntry))
                {
                    this.nom = jso.getString(KEY_JSON_MAGASIN_NOM);
                }
                else if(KEY_JSON_MAGASIN_URL.equals(keyEntry))
                {
                    this.url = jso.getString(KEY_JSON_MAGASIN_URL);
                }

                else if(KEY_JSON_MAGASIN_ADRESSE.equals(keyEntry))
                {
                    this.adresse = jso.getString(KEY_JSON_MAGASIN_ADRESSE);
                }

                else if(KEY_JSON_MAGASIN_TELEPHONE.equals(keyEntry))
                {
                    // Dots are stripped from the phone number, so "01.23.45" is stored as
                    // "012345", and toJSON later writes it back without them.
                    this.telephone = jso.getString(KEY_JSON_MAGASIN_TELEPHONE).replace(".", "");
                }

                else if(KEY_JSON_MAGASIN_VILLE.equals(keyEntry))
                {
                    this.ville = jso.getString(KEY_JSON_MAGASIN_VILLE);
                }


            } catch (JSONException e) {
                // An exception on one key is only logged; the loop goes on with the remaining keys
                // and leaves that field unset.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel is read back by position, so this order (id, nom, url, adresse, ville,
        // telephone) must match readFromParcel exactly.
        dest.writeLong(this.id);
        dest.writeString(this.nom);
        dest.writeString(this.url);
        dest.writeString(this.adresse);
        dest.writeString(this.ville);
        dest.writeString(this.telephone);
    }

    private void readFromParcel(Parcel in) {
        this.id=in.readLong();
        this.nom=in.readString();
        this.url=in.readString();
        this.adresse=in.readString();
        this.ville=in.readString();
        this.telephone=in.readString();
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // The same short keys as the JSON constructor are used, so the output can be read back by
        // it; id is not written, and a null field leaves its key out because org.json removes a
        // key put with null.
        object.put(KEY_JSON_MAGASIN_NOM,this.nom);
        object.put(KEY_JSON_MAGASIN_URL,this.url);
        object.put(KEY_JSON_MAGASIN_VILLE,this.ville);
        object.put(KEY_JSON_MAGASIN_ADRESSE,this.adresse);
        object.put(KEY_JSON_MAGASIN_TELEPHONE,this.telephone);
        return object;
    }

    /**
     * Used by the Android Parcel machinery to rebuild a Magasin through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        @Override
        public Magasin createFromParcel(Parcel source)
        {
            return new Magasin(source);
        }

        @Override
        public Magasin[] newArray(int size)
        {
            return new Magasin[size];
        }
    };

}
