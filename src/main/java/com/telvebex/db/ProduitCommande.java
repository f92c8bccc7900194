package com.telvebex.db;

import android.database.Cursor;

/**
 * Classe ayant pour but de représenter la liaison "Produit"<->"Commande".
 * Avec la quantite a laquelle correspond cette liaison.
 */
public class ProduitCommande {
    public String idProduit;
    public long idCommande;
    public int quantite;

    public ProduitCommande(String idProduit, long idCommande, int quantite)
    {
        this.idProduit=idProduit;
        this.idCommande=idCommande;
        this.quantite=quantite;
    }

    /**
     * Unlike Magasin and Produit, this reads the cursor's current row and neither moves nor closes
     * the cursor. The caller must position it first. A null cursor leaves idProduit null and both
     * numbers at 0.
     */
    public ProduitCommande(Cursor cursor)
    {
        if(cursor!=null)
        {
            this.idProduit=cursor.getString(cursor.getColumnIndex(DBManager.PRODUITCOMMANDE_COL_PRODUIT));
            this.idCommande=cursor.getLong(cursor.getColumnIndex(DBManager.PRODUITCOMMANDE_COL_COMMANDE));
            this.quantite=cursor.getInt(cursor.getColumnIndex(DBManager.PRODUITCOMMANDE_COL_QUANTITE));
        }
    }
}
