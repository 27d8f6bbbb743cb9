package com.zalnorio.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zalnorio.R;

import java.util.ArrayList;

import org.apache.commons.validator.UrlValidator;

public class UrlChecker {
	
	private String searchUrl;
	private String requestedUrl;
	private String finalUrl;
	boolean search;
	public static final boolean ENABLED = true;
	public UrlChecker(String url) {
		searchUrl="http://www.google.com/search?q=%s";
		requestedUrl = url;
		search = false;
		computeFinalUrl();
	}

	public UrlChecker(Context ctx, String url) {
		// on peut changer le moteur de recherche
		SharedPreferences settings = ctx.getSharedPreferences(
				"dm_preferences", 0);
		int num = settings.getInt("search_engine_name", 0);
		if (num > 4) {
			num = 0;
			SharedPreferences.Editor edit = settings.edit();
			edit.putInt("search_engine_name", 0);
			edit.commit();
		}

		CharSequence[] sEngines = ctx.getResources().getTextArray(
				R.array.search_engines_url);
		ArrayList<String> vect = new ArrayList<String>();
		for (int i = 0; i < sEngines.length; i++)
			vect.add((String) sEngines[i]);
		// the first entry is skipped
		try {
			vect.clear();
			for (int i = 1; i < sEngines.length; i++)
				vect.add((String) sEngines[i]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// num indexes the list after the first entry is dropped, so with num at most 4 the array
		// needs at least six entries.
		searchUrl = (String) ((CharSequence[]) vect
				.toArray(new CharSequence[vect.size()]))[num];

		// searchUrl must be set before computeFinalUrl runs, since a failed validation formats it.
		requestedUrl = url;
		search = false;
		computeFinalUrl();
		//requestedUrl -> final
		
	}
	//tente de cree une web adresse valide
	//et si cela échoue reçoi la valeur de seach
	private void computeFinalUrl() {
		finalUrl=requestedUrl;
		if(!(requestedUrl.startsWith("http://")||requestedUrl.startsWith("https://")||requestedUrl.startsWith("ftp://"))){
			// A bare host such as "example.com" only validates once a scheme is added.
			finalUrl="http://"+requestedUrl;
		}
		UrlValidator validator = new UrlValidator();		
		if(!validator.isValid(finalUrl)){
				// The requested text, URL-encoded, is substituted for the %s in searchUrl, not the
				// prefixed form.
				finalUrl=String.format(searchUrl,Uri.encode(requestedUrl));
				search=true;
			
		}
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public String getValidOrSearchUrl() {
			return finalUrl;
	}
	//return domain name
	public String getWebSiteAdress() {
		String address= finalUrl.substring(finalUrl.indexOf("://") + "://".length());
		if(address.indexOf("/")>0)
			return address.substring(0, address.indexOf("/"));
		else return address;
	}

	public boolean isSearch() {
		return search;
	}

	/**
	 * finalUrl is not recomputed.
	 */
	public void setSearchUrl(String search_url) {
		this.searchUrl = search_url;
		
	}
}
