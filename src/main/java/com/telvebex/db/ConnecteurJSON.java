/*
 * Fetches store and product JSON with HTTP GET, and runs three background tasks against a store's
 * server. Each task first expands the store's short URL through a URL-expansion service and keeps
 * only the host, then posts a new order, cancels an order or polls order statuses. Results go to a
 * listener that the caller sets before execute. The listener is called from doInBackground, off
 * the UI thread.
 */
package com.telvebex.db;

import android.content.Context;
import android.os.AsyncTask;

import com.telvebex.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnecteurJSON
{
	/**
	 * The body goes through Tools.formatJSON before parsing, unlike loadProduit, which parses the
	 * raw body.
	 */
	public static Magasin loadMagasin(String url, Context c) throws Exception 
	{
	    String sBuffer = loadRemoteFeed(url);

	    return new Magasin(new JSONObject(Tools.formatJSON(sBuffer)));
	}
	
	public static Produit loadProduit(String url, Context c, long idMagasin) throws Exception
	{
		 String sBuffer = loadRemoteFeed(url);

		 return new Produit(new JSONObject(sBuffer), idMagasin);
	}
	
	private static String getBitLy(String url) throws JSONException, Exception
	{
		String realUrl = loadRemoteFeed("http://api.bit.ly/v3/expand?login=demo_user&apiKey=YOUR_API_KEY&shortUrl=http://" + url);
		
		JSONObject object = new JSONObject(realUrl);
		object = object.getJSONObject("data");
		JSONArray array = object.getJSONArray("expand");
		object = array.getJSONObject(0);

		return object.getString("long_url");
	}
	
	/**
	 * A new client is made per call. The finally block shuts it down even when execute or reading
	 * the body throws. The body is decoded as UTF-8.
	 */
	private static String loadRemoteFeed(String sURL) throws Exception
	{
		DefaultHttpClient dhc = new DefaultHttpClient();
	    HttpGet get = new HttpGet(sURL);
	    try {
	    	HttpResponse response = dhc.execute(get);
	    	return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	    } finally {
	    	dhc.getConnectionManager().shutdown();
	    }
	}
	
	/**
	 * params[0] is the store's short URL and params[1] the order JSON string. onLoad is called
	 * first, then exactly one of ok or error.
	 */
	public static class SendOrder extends AsyncTask<String, Void, Void>
	{
		public interface OnSendListener
		{
			void onLoad();
			void ok(long id);
			void error();
		}
	
		OnSendListener listener;
		
		public SendOrder()
		{
			
		}
		
		@Override
		protected Void doInBackground(String... params)
		{
			listener.onLoad();
			String url;
			
			//On récup l'URL réelle
			try
			{
				url = getBitLy(params[0]).split("/")[2];
				url = "http://" + url.concat("/c");
			}
			catch (Exception e)
			{
				listener.error();
				return null;
			}
			
			DefaultHttpClient httpclient = new DefaultHttpClient();
		    HttpPost httpost = new HttpPost(url);
			
			try
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        // The order is sent as a single form field named json.
		        nameValuePairs.add(new BasicNameValuePair("json", params[1]));
		        httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        ResponseHandler<String> responseHandler = new BasicResponseHandler();
		        String responseBody = httpclient.execute(httpost, responseHandler);
		        
		        JSONObject json = new JSONObject(responseBody);
		        String res = json.getString("value");
		        
		        // Any value containing "success" counts, and the server's "id" is then handed back
		        // as the remote order id.
		        if(res == null)
		            listener.error();
		        else if(res.contains("success"))
		        	listener.ok(json.getLong("id"));
		       	else
		            listener.error();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				listener.error();
			}
			
			return null;
		}
		
		public void setOnSendListener(OnSendListener listener)
	    {
	        this.listener = listener;
	    }
	}
	
	/**
	 * params[0] is the store's short URL and params[1] the remote order id. The list position
	 * given to the constructor is passed back unchanged in either callback.
	 */
	public static class CancelOrder extends AsyncTask<String, Void, Void>
	{
		public interface OnCancelOrder
		{
			void orderNotCanceled(int position);
			void orderCanceled(int position);
		}
	
		OnCancelOrder listener;
		
		private int position;
		
		public CancelOrder(int position)
		{
			this.position = position;
		}
		
		@Override
		protected Void doInBackground(String... params)
		{
			String url;
			
			//On récup l'URL réelle
			try
			{
				url = getBitLy(params[0]).split("/")[2];
				url = "http://" + url.concat("/c_annuler");
				
				DefaultHttpClient httpclient = new DefaultHttpClient();
			    HttpPost httpost = new HttpPost(url);

			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add(new BasicNameValuePair("id", params[1]));
		        httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        ResponseHandler<String> responseHandler = new BasicResponseHandler();
		        String responseBody = httpclient.execute(httpost, responseHandler);
		        
		        JSONObject json = new JSONObject(responseBody);
		        
		        // Needs an exact "success", unlike SendOrder, which accepts any value containing
		        // it.
		        if(json.getString("value").equals("success"))
	            	listener.orderCanceled(this.position);
	            else
	            	listener.orderNotCanceled(this.position);
			}
			catch (Exception e)
			{
				// A failure at any step, network or parsing, is reported as not canceled.
				listener.orderNotCanceled(position);
			}
			
			return null;
		}
		
		public void setOnCancelOrder(OnCancelOrder listener)
	    {
	        this.listener = listener;
	    }
	}
	
	/**
	 * Changes the given orders in place and saves each changed one with DBManager.editCommande.
	 * contentChanged is called at most once per run, after all orders are checked.
	 */
	public static class RefreshOrders extends AsyncTask<Void, Void, Void>
	{
		public interface OnContentChanged
		{
			void contentChanged();
		}
		
		OnContentChanged listener;
		
		ArrayList<Commande> commandes;
		DBManager mDb;
		
		public RefreshOrders(ArrayList<Commande> commandes, DBManager mDb)
		{
			this.commandes = commandes;
			this.mDb = mDb;
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			String url;
			
			try
			{
				boolean newContent = false;
				
				for(int i=0; i != commandes.size(); i++)
				{
			
					// Each order has its own try, so a failure on one order skips only that order.
					try
					{
						url = getBitLy(commandes.get(i).magasin.url).split("/")[2];
						url = "http://" + url.concat("/c/" + commandes.get(i).rId);
						
						JSONObject object = new JSONObject(loadRemoteFeed(url));
						
						try
						{
							String statut = object.getString("statut");
							// cours, nok, ok and fin map to 1 to 4, the codes valideeToString
							// labels. Any other status stays -1, so an order at 3 that gets an
							// unknown status is saved as -1 and then shows an empty label.
							int res = -1;
							
							if(statut.equals("cours"))
								res = 1;
							else if(statut.equals("nok"))
								res = 2;
							else if(statut.equals("ok"))
								res = 3;
							else if(statut.equals("fin"))
								res = 4;
							
							if(res != commandes.get(i).validee)
							{
								newContent = true;
								
								commandes.get(i).validee = res;
								mDb.editCommande(commandes.get(i));
							}
						}
						catch(Exception e){e.printStackTrace();}
					}catch(Exception e){e.printStackTrace();}
				}
				
				
				if(newContent)
					listener.contentChanged();
				
			}catch(Exception e){e.printStackTrace();}
			
			return null;
		}
		
		public void setOnContentChanged(OnContentChanged listener)
	    {
	        this.listener = listener;
	    }
	}
}
