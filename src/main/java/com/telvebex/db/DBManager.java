package com.telvebex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps one SQLite connection of its own, which close() closes.
 */
public class DBManager {

	/**
	 * Opened in the constructor.
	 */
	SQLiteDatabase database;

    /**
     * The table names are written into these strings directly, so renaming a TABLE_* constant
     * below also means editing the matching CREATE string. SQLite checks REFERENCES clauses only
     * when foreign keys are enabled on the connection, and nothing here enables them. produit is
     * keyed by ean alone: idMagasin is a plain column, so one EAN can have only one row whatever
     * the store. heurePassage and dateModif hold epoch milliseconds from Date.getTime().
     */
    private static final String REQUETE_CREATE_TABLE_MAGASIN = 	"create table magasin ("
			+ "idMagasin INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "nom TEXT,"
            + "adresse TEXT,"
            + "url TEXT,"
            + "ville TEXT,"
            + "telephone TEXT"
            + ");",
    REQUETE_CREATE_TABLE_PRODUIT = 	"create table produit ("
            + "ean BIGINT PRIMARY KEY,"
            + "nom TEXT,"
            + "marque TEXT,"
            + "prix FLOAT,"
            + "idMagasin INTEGER NOT NULL CONSTRAINT idM REFERENCES magasin(idMagasin)"
            + ");",
    REQUETE_CREATE_TABLE_COMMANDE = "create table commande ("
            + "idCommande INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "rId INTEGER,"
            + "validee INTEGER,"
            + "idMagasin INTEGER NOT NULL CONSTRAINT idM REFERENCES magasin(idMagasin),"
            + "somme FLOAT,"
            + "nom TEXT,"
            + "prenom TEXT,"
            + "sexe TEXT,"
            + "age INTEGER,"
            + "heurePassage NUMERIC,"
            + "dateModif NUMERIC"
			+ ");",
    REQUETE_CREATE_TABLE_PRODUITCOMMANDE =    "create table produit_commande ("
            + "idProduit BIGINT NOT NULL CONSTRAINT idM REFERENCES produit(ean),"
            + "idCommande INTEGER NOT NULL CONSTRAINT idM REFERENCES commande(idCommande),"
            + "quantite INTEGER"
            + ");";
    
    /**
     * Raising DBVERSION runs DBHelper.onUpgrade on existing installs. That method rebuilds only
     * from versions below 3, so a version 4 needs its own branch there.
     */
    private static final String DBFILE = "shoppingscannerdb"; // Le nom de la base
    private static final int DBVERSION = 3;                       // la version de la base
    
    protected static final String TABLE_PRODUIT_COMMANDE = "produit_commande";
    protected static final String TABLE_MAGASIN = "magasin";
    protected static final String TABLE_PRODUIT = "produit";
    protected static final String TABLE_COMMANDE = "commande";

    protected static final String PRODUITCOMMANDE_COL_PRODUIT="idProduit",
            PRODUITCOMMANDE_COL_COMMANDE="idCommande", PRODUITCOMMANDE_COL_QUANTITE="quantite";
    protected static final String MAGASIN_COL_ID = "idMagasin", MAGASIN_COL_NOM="nom",
            MAGASIN_COL_ADRESSE="adresse", MAGASIN_COL_TELEPHONE="telephone", MAGASIN_COL_VILLE="ville",
            MAGASIN_COL_URL="url";

    protected static final String PRODUIT_COL_EAN="ean", PRODUIT_COL_NOM="nom", PRODUIT_COL_MARQUE="marque",
            PRODUIT_COL_PRIX="prix", PRODUIT_COL_MAGASIN="idMagasin";

    protected static final String COMMANDE_COL_ID="idCommande", COMMANDE_COL_RID="rId", COMMANDE_COL_VALIDEE="validee",
            COMMANDE_COL_MAGASIN="idMagasin", COMMANDE_COL_SOMME="somme", COMMANDE_COL_NOM="nom", COMMANDE_COL_PRENOM="prenom",
            COMMANDE_COL_SEXE="sexe", COMMANDE_COL_AGE="age", COMMANDE_COL_HEUREPASSAGE="heurePassage", COMMANDE_COL_DATEMODIF="dateModif";

    SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    Context mContext=null;

	/**
	 * getWritableDatabase creates the file on first use and runs onCreate or onUpgrade before
	 * returning. It throws if the database cannot be opened.
	 */
	public DBManager(Context context) 
	{
		DBHelper dbh = new DBHelper(context);
		mContext=context;
		database = dbh.getWritableDatabase();
	}

    /**
     * Ajouter un nouveau magasin.
     * @param mag
     * @return l'id du nouveau magasin
     */
	public long addMagasin(Magasin mag)
	{
		// Returns -1 for a null store and also when the insert fails. Otherwise the id is the new
		// idMagasin, because that AUTOINCREMENT column is the rowid.
		long id = -1;
		if(mag==null)
			return id;
		
		ContentValues cv = new ContentValues();
		cv.put(DBManager.MAGASIN_COL_ADRESSE, mag.adresse);
		cv.put(DBManager.MAGASIN_COL_URL, mag.url);
		cv.put(DBManager.MAGASIN_COL_NOM, mag.nom);
		cv.put(DBManager.MAGASIN_COL_TELEPHONE, mag.telephone);
		cv.put(DBManager.MAGASIN_COL_VILLE, mag.ville);
		
		// Ecriture dans la base de données
		id = database.insert(DBManager.TABLE_MAGASIN, null, cv);
		return id;			
	}

    /**
     * Ajouter un nouveau produit.
     * @param p
     * @return
     */
    public long addProduit(Produit p)
    {
        long id = -1;
        if(p==null)
            return id;

        ContentValues cv = new ContentValues();
        cv.put(DBManager.PRODUIT_COL_EAN, p.ean);
        cv.put(DBManager.PRODUIT_COL_MAGASIN, p.idMagasin);
        cv.put(DBManager.PRODUIT_COL_MARQUE, p.marque);
        cv.put(DBManager.PRODUIT_COL_NOM, p.nom);
        cv.put(DBManager.PRODUIT_COL_PRIX, p.prix);

        // Ecriture dans la base de données
        id = database.insert(DBManager.TABLE_PRODUIT, null, cv);
        // The returned value is the SQLite rowid, not the ean: only INTEGER PRIMARY KEY aliases
        // the rowid, and BIGINT does not. A second insert with an existing ean breaks the primary
        // key, and insert then returns -1.
        return id;
    }

    /**
     * Ajouter un produit dans une commande. Le produit doit déjà existant dans la base, c'est à dire qu'il doit y avoir
     * un produit existant dans la base de données.
     * @param p Produit concerné pour l'ajout.
     * @param idCommande La commande à laquelle ajoute le produit
     * @return -1 si une erreur a eu lieu, l'id de la ligne insérée sinon.
     */
	public long addProduitCommande(Produit p, long idCommande)
	{
		long id = -1;
		// Rejecting negative ids lets a failed addCommande result (-1) be passed straight in.
		// produit_commande has no unique key, so calling this twice for the same pair stores two
		// rows.
		if(p==null || idCommande <= -1)
			return id;
		
		ContentValues cv = new ContentValues();
		cv.put(DBManager.PRODUITCOMMANDE_COL_COMMANDE, idCommande);
		cv.put(PRODUITCOMMANDE_COL_PRODUIT, p.ean);
		cv.put(DBManager.PRODUITCOMMANDE_COL_QUANTITE, p.quantite);
		
		// Ecriture dans la base de données
		id= database.insert(DBManager.TABLE_PRODUIT_COMMANDE, null, cv);
		return id;			
	}

    /**
     * Ajouter la commande
     * @param c
     * @return l'id de la commande nouvellee
     */
	public long addCommande(Commande c)
	{
		long id = -1;
		if(c==null)
			return id;
		
		ContentValues cv = new ContentValues();
		// Only c itself is checked. c.dateModif, c.magasin and c.heurePassage must be non-null or
		// this throws a NullPointerException.
		cv.put(DBManager.COMMANDE_COL_DATEMODIF, c.dateModif.getTime());
		cv.put(DBManager.COMMANDE_COL_VALIDEE, c.validee);
        cv.put(DBManager.COMMANDE_COL_MAGASIN, c.magasin.id);
        cv.put(DBManager.COMMANDE_COL_SOMME, c.somme);
        cv.put(DBManager.COMMANDE_COL_RID, c.rId);
		cv.put(DBManager.COMMANDE_COL_NOM, c.nom);
		cv.put(DBManager.COMMANDE_COL_PRENOM, c.prenom);
		cv.put(DBManager.COMMANDE_COL_SEXE, c.sexe);
		cv.put(DBManager.COMMANDE_COL_AGE, c.age);
		cv.put(DBManager.COMMANDE_COL_HEUREPASSAGE, c.heurePassage.getTime());
		
		// Ecriture dans la base de données
		id= database.insert(DBManager.TABLE_COMMANDE, null, cv);
		return id;			
	}

    /**
     * Editer une commande
     * @param c
     * @return True si tout c'est bien passé, false sinon.
     */
    public boolean editCommande(Commande c)
    {
        boolean ok = true;
        if(c==null)
            return false;

        // dateModif is replaced with the current time. After an edit, getCommande(oldTime) no
        // longer finds the row, and reprendreDerniereCommande lists this order first.
        ContentValues cv = new ContentValues();
        // Nous sommes dans une mise à jour, on met donc à jour la date es modifications.
        cv.put(DBManager.COMMANDE_COL_DATEMODIF, new Date().getTime());
        cv.put(DBManager.COMMANDE_COL_VALIDEE, c.validee);
        cv.put(DBManager.COMMANDE_COL_MAGASIN, c.magasin.id);
        cv.put(DBManager.COMMANDE_COL_SOMME, c.somme);
        cv.put(DBManager.COMMANDE_COL_RID, c.rId);
        cv.put(DBManager.COMMANDE_COL_NOM, c.nom);
        cv.put(DBManager.COMMANDE_COL_PRENOM, c.prenom);
        cv.put(DBManager.COMMANDE_COL_SEXE, c.sexe);
        cv.put(DBManager.COMMANDE_COL_AGE, c.age);
        cv.put(DBManager.COMMANDE_COL_HEUREPASSAGE, c.heurePassage.getTime());

        // Ecriture dans la base de données
        ok=database.update(DBManager.TABLE_COMMANDE, cv,DBManager.COMMANDE_COL_ID + "= ?", new String[] {c.idCommande+""}) > 0;
        // False when no row has c.idCommande.
        return ok;
    }

    /**
     * Editer un produit qui est déjà dans la base de données.
     * @param p
     * @return
     */
    public boolean editProduit(Produit p){
        // Matches on ean alone, so changing p.idMagasin moves the single product row to the new
        // store. Returns false when the ean is not stored.
        boolean ok = true;
        if(p==null)
            return false;

        ContentValues cv = new ContentValues();
        cv.put(DBManager.PRODUIT_COL_EAN, p.ean);
        cv.put(DBManager.PRODUIT_COL_MAGASIN, p.idMagasin);
        cv.put(DBManager.PRODUIT_COL_MARQUE, p.marque);
        cv.put(DBManager.PRODUIT_COL_NOM, p.nom);
        cv.put(DBManager.PRODUIT_COL_PRIX, p.prix);

        // Ecriture dans la base de données
        ok=database.update(DBManager.TABLE_PRODUIT, cv,DBManager.PRODUIT_COL_EAN + "= ?", new String[] {p.ean}) > 0;
        return ok;
    }

    /**
     * Mise à jour d'un couple Produit<-->Commande
     * @param c la représentation de la liaison.
     * @return True si la mise à jour c'est bien passée.
     */
	public boolean editProduitCommande(ProduitCommande c)
	{
		boolean ok=true;
		if(c==null)
			return false;
		
		ContentValues cv = new ContentValues();
		// The key columns are rewritten with the same values used in the WHERE clause. Every
		// duplicate row for the pair gets the new quantity.
		cv.put(DBManager.PRODUITCOMMANDE_COL_COMMANDE, c.idCommande);
		cv.put(PRODUITCOMMANDE_COL_PRODUIT, c.idProduit);
		cv.put(DBManager.PRODUITCOMMANDE_COL_QUANTITE, c.quantite);
		
		// Ecriture dans la base de données
		ok= database.update(DBManager.TABLE_PRODUIT_COMMANDE, cv, DBManager.PRODUITCOMMANDE_COL_PRODUIT + " = ? AND " + PRODUITCOMMANDE_COL_COMMANDE +" =? ", new String[]{c.idProduit, Long.toString(c.idCommande)})>0;
		return ok;
	}

    /**
     * Supprimer un couple Produit<-->Commande
     * @param c la représentation du couple à supprimer
     * @return return True si aucun problème n'a eu lieu.
     */
    public boolean removeProduitCommande(ProduitCommande c)
    {
        boolean ok=true;
        if(c==null)
            return false;
        ok = database.delete(DBManager.TABLE_PRODUIT_COMMANDE, DBManager.PRODUITCOMMANDE_COL_PRODUIT + " = ? AND " + PRODUITCOMMANDE_COL_COMMANDE +" =? ", new String[]{c.idProduit, Long.toString(c.idCommande)}) > 0;
        return ok;
    }

    /**
     * Supprimer une commande
     * @param idCommande l'id de la commande
     */
    public void removeCommande(long idCommande)
    {
        // Link rows are deleted before the order they point to, so no produit_commande row refers
        // to a missing commande. The two deletes run separately, not in one transaction.
        database.delete(DBManager.TABLE_PRODUIT_COMMANDE, DBManager.PRODUITCOMMANDE_COL_COMMANDE + "=?", new String[]{idCommande + ""});
        database.delete(DBManager.TABLE_COMMANDE, DBManager.COMMANDE_COL_ID + "=?", new String[]{idCommande + ""});
    }

    /**
     * Reprenre la derniere commande non validée
     * @return Un curseur placé sur la premiere entrée
     */
	public Cursor reprendreDerniereCommande()
	{
		// Only orders with validee = 0, most recently modified first. The cursor starts before the
		// first row, so the caller must move it and close it.
		return database.query(	DBManager.TABLE_COMMANDE,							// table
								null, 										// colonnes a selectionner
								DBManager.COMMANDE_COL_VALIDEE	+ "= 0", 		// where
								null, 										// valeur
								null,										// group by
								null,										// having
								DBManager.COMMANDE_COL_DATEMODIF + " DESC");// order by
	}

    /**
     * Rechercher un Magasin en fonction de son nom, adresse et ville.
     * @param m
     * @return Un curseur place sur la premiere entree.
     */
    public Cursor existerMagasin(Magasin m)
    {
        // m and its nom, adresse and ville must be non-null. Android refuses null selection
        // arguments, and "= ?" never matches a NULL column anyway.
        return database.query(	DBManager.TABLE_MAGASIN,
                null,
                DBManager.MAGASIN_COL_NOM + " =? AND " + MAGASIN_COL_ADRESSE + " =? AND " + MAGASIN_COL_VILLE + " =? ",
                new String[]{m.nom, m.adresse, m.ville},
                null,										// group by
                null,										// having
                null);
    }

    /**
     * Rechercher un produit en fonction de son code EAN et de l'identifiant du magasin
     * @param p
     * @return Un curseur
     */
    public Cursor existerProduit(Produit p)
    {
        // Matches on ean and store together. A product already stored under another store returns
        // no row here, but adding it again still fails on the ean key.
        return database.query(	DBManager.TABLE_PRODUIT,							// table
                null, 										// colonnes a selectionner
                // where
                PRODUIT_COL_EAN + " = ? AND " + DBManager.PRODUIT_COL_MAGASIN + " = ? ",
                // valeur
                new String[]{p.ean, Long.toString(p.idMagasin)},
                null,										// group by
                null,										// having
                null);										// order by

    }

    /**
     * Rechercher la liaison entre un produit et une commande.
     * @param idProduit
     * @param idCommande
     * @return Un curseur
     */
    public Cursor existerProduitCommande(String idProduit, long idCommande)
    {
        return database.query(	DBManager.TABLE_PRODUIT_COMMANDE,							// table
                null, 										// colonnes a selectionner
                // where
                PRODUITCOMMANDE_COL_PRODUIT + " = ? AND " + PRODUITCOMMANDE_COL_COMMANDE + " =? ",
                // valeur
                new String[]{idProduit, Long.toString(idCommande)},
                null,										// group by
                null,										// having
                null);										// order by

    }

    /**
     * Obtenir les produits d'une commande
     * @param idCommande d'une commande
     * @return un curseur place sur la premiere entree.
     */
    public Cursor getProduitCommande(long idCommande)
    {
        // One row per link. Pass the cursor row by row to ProduitCommande(Cursor), which reads the
        // current row without moving or closing the cursor.
        return database.query(	DBManager.TABLE_PRODUIT_COMMANDE,							// table
                null, 										// colonnes a selectionner
                // where
                PRODUITCOMMANDE_COL_COMMANDE + " = ? ",
                // valeur
                new String[]{Long.toString(idCommande)},
                null,										// group by
                null,										// having
                null);										// order by

    }

    /**
     * Obtenir le magasin grâce à son id.
     * @param id
     * @return Curseur
     */
    public Cursor getMagasin(long id)
    {
        return database.query(	DBManager.TABLE_MAGASIN,							// table
                null, 										// colonnes a selectionner
                // where
                DBManager.MAGASIN_COL_ID + " =? ",
                // valeur
                new String[]{Long.toString(id)},
                null,										// group by
                null,										// having
                null);										// order by
    }

    /**
     * Obtenir un produit grâce à son ean.
     * @param ean du produit
     * @return Curseur
     */
    public Cursor getProduit(String ean)
    {
        return database.query(	DBManager.TABLE_PRODUIT,							// table
                null, 										// colonnes a selectionner
                // where
                DBManager.PRODUIT_COL_EAN + " =? ",
                // valeur
                new String[]{ean},
                null,										// group by
                null,										// having
                null);										// order by
    }

    /**
     * Obetenir la commande grâce à sa date de modification
     * @param time
     * @return
     */
    public Cursor getCommande(long time)
    {
        // An exact match on the millisecond value stored in dateModif. Several orders may share
        // one value.
        return database.query(	DBManager.TABLE_COMMANDE,							// table
                null, 										// colonnes a selectionner
                // where
                DBManager.COMMANDE_COL_DATEMODIF + " =? ",
                // valeur
                new String[]{Long.toString(time)},
                null,										// group by
                null,										// having
                null);										// order by
    }

    /**
     * Obtenir la liste des commandes validées.
     * @return
     */
    public Cursor getCommandes()
    {
        // Validated orders only (validee > 0), newest id first.
        return database.query(	DBManager.TABLE_COMMANDE,							// table
                null, 										// colonnes a selectionner
                // where
                DBManager.COMMANDE_COL_VALIDEE + " > 0 ",
                // valeur
                null,
                null,										// group by
                null,										// having
                COMMANDE_COL_ID + " DESC");										// order by
    }

    /**
     * Obtenir une commande via son id
     * @param id d'une commande
     * @return Curseur place sur la premiere entree
     */
    public Cursor getCommandeById(long id)
    {
        return database.query(	DBManager.TABLE_COMMANDE,							// table
                null, 										// colonnes a selectionner
                // where
                DBManager.COMMANDE_COL_ID + " =? ",
                // valeur
                new String[]{Long.toString(id)},
                null,										// group by
                null,										// having
                null);										// order by
    }

    /**
     * Obtenir le nombre de magasins enregistrés.
     * @return
     */
    public int nombreMagasinCourant()
    {
        Cursor c = database.query(	DBManager.TABLE_MAGASIN,							// table
                null, 										// colonnes a selectionner
                // where
                null,
                // valeur
                null,
                null,										// group by
                null,										// having
                MAGASIN_COL_NOM + " DESC");		// order by
        // Counts every store row; the ORDER BY has no effect on the count.
        int nombre = c.getCount();
        c.close();
        return nombre;
    }

    /**
     * Fermer la base de données.
     */
	public void close()
	{
		database.close();
	}

    /**
     * Classe gerant l'acces a la base de donnees SQLite.
     */
    class DBHelper extends SQLiteOpenHelper
	{
		public DBHelper(Context context) 
		{
			// The file name and version come from DBManager. A version change is what triggers
			// onUpgrade.
			super(context, DBManager.DBFILE, null, DBManager.DBVERSION);
		}

        /**
         * Appelé automatiquement à la création de la base de données
         * @param db
         */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Création des tables
			db.execSQL(DBManager.REQUETE_CREATE_TABLE_MAGASIN);
			// produit and commande are created after magasin, which they both reference, and
			// produit_commande last.
			db.execSQL(DBManager.REQUETE_CREATE_TABLE_PRODUIT);
			db.execSQL(DBManager.REQUETE_CREATE_TABLE_COMMANDE);
            db.execSQL(DBManager.REQUETE_CREATE_TABLE_PRODUITCOMMANDE);
		}

        /**
         * Appelé automatiquement à la mise à jour de la version de la base de données.
         * On supprime tout, et on réinstalle la base de données.
         * @param db
         * @param oldVersion
         * @param newVersion
         */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Every upgrade from a version below 3 drops all four tables and their data, then
			// recreates them empty. From version 3 upward nothing happens.
			if (oldVersion < 3) {
				db.execSQL("DROP TABLE IF EXISTS " + DBManager.TABLE_COMMANDE);
				db.execSQL("DROP TABLE IF EXISTS " + DBManager.TABLE_MAGASIN);
				db.execSQL("DROP TABLE IF EXISTS " + DBManager.TABLE_PRODUIT);
				db.execSQL("DROP TABLE IF EXISTS " + DBManager.TABLE_PRODUIT_COMMANDE);
				// Recréation des tables
				onCreate(db);
			}
		}
	}
}
