package com.telvebex.tools;

import android.content.Context;
import android.content.Intent;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.telvebex.R;
import com.telvebex.db.Commande;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Random;

public class Tools
{
    //Arrondis un float à deux chiffres après la virgule sur chaines
    public static String arrondir(float val)
    {
        // The decimal separator follows the default locale and may be a comma.
        return String.format("%.2f",val);
    }

    //Arrondis un float à deux chiffres après la virgule
    public static float arrondirF(float val)
    {
        return Float.parseFloat(String.format("%.2f",val).replace(",", "."));
    }

    //Transforme une string Avec json dedans en un string bien formater en utilsant le bon formatage pour creer
    //un objet json
    public static String formatJSON(String json)
    {
        json = json.replace("http://","").trim();
        // Drops the first and last characters, taken to be the enclosing braces, so the input must
        // be at least two characters long.
        json = json.substring(1,json.length()-1);

        String jsonLu[] = json.split(",");
        json = "{";
        for(int i=0;i!=jsonLu.length;i++)
        {
            // Each comma-separated pair needs a colon; only the text between the first and second
            // colon becomes the value.
            String var[] = jsonLu[i].split(":");

            // Keys and values are all quoted as strings, so "{a: 1, b: x}" becomes
            // {"a":"1","b":"x"}.
            json +="\""+var[0].trim()+"\":\""+var[1].trim()+"\"";
            if(i == (jsonLu.length-1))
                json+='}';
            else
                json+=',';
        }
        return json;
    }

    //Retourne sous forme de string le contenu d'un inputStream
    public static String convertStreamToString(InputStream is)
            throws IOException
    {
        Writer writer = new StringWriter();

        char[] buffer = new char[2048];
        try
        {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1)
            {
                writer.write(buffer, 0, n);
            }
        }
        finally
        {
            // The stream is closed even when reading fails, so callers must not reuse it.
            is.close();
        }
        return writer.toString();
    }

    //Retourne un entier aléatoire entre 0 et 99
    public static int random()
    {
        Random rn = new Random();
        // nextInt(100) yields 0 to 99 inclusive.
        return rn.nextInt(100);
    }

    public static AnimationSet vibrate()
    {
        AnimationSet set = new AnimationSet(true);
        set.setFillEnabled(true);

        // x de départ, x de fin, y de départ, y de fin
        TranslateAnimation animation = new TranslateAnimation(-5f, 5f, 0f, 0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        animation = new TranslateAnimation(10f, -10f, 0f, 0f);
        animation.setDuration(100);
        // Steps run back to back at offsets 0, 100, 200 and 300 ms, shaking for 400 ms in all.
        animation.setStartOffset(100);
        set.addAnimation(animation);

        animation = new TranslateAnimation(-10f, 10f, 0f, 0f);
        animation.setDuration(100);
        animation.setStartOffset(200);
        set.addAnimation(animation);

        animation = new TranslateAnimation(10f, -10f, 0f, 0f);
        animation.setDuration(100);
        animation.setStartOffset(300);
        set.addAnimation(animation);

        return set;
    }

    public static void addToCalendar(Context curActivity,Commande c)
    {
        //Ajout au calendrier pour la commande
        Intent calIntent = new Intent(Intent.ACTION_EDIT);
        calIntent.setType("vnd.android.cursor.item/event");

        calIntent.putExtra("beginTime", c.heurePassage.getTime());
        calIntent.putExtra("allDay", false);
        // The event lasts one hour: 1000 × 60 × 60 = 3,600,000 ms.
        calIntent.putExtra("endTime", c.heurePassage.getTime() + 1000L * 60 * 60);
        calIntent.putExtra("title", curActivity.getApplicationContext().getString(R.string.calendrier_title));
        calIntent.putExtra("description", curActivity.getApplicationContext().getString(R.string.calendrier_description) + " " + c.magasin.nom);
        calIntent.putExtra("eventLocation", c.magasin.nom + " " + c.magasin.adresse + " " + c.magasin.ville);
        curActivity.startActivity(calIntent);
    }
}
