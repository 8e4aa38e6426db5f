/*
 * A settings entry that, when tapped, opens the URL in the get_more_live_wallpapers_url string
 * resource with an ACTION_VIEW intent, using the context saved by its constructor.
 */
package com.elvodex.livewallpaper.seasonal_cabin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

public class ButtonPreference extends Preference {

	Context mContext;
	
	public ButtonPreference( Context context ) {
		super( context );
		mContext = context;
	}

	public ButtonPreference( Context context, AttributeSet attr ) {
		super( context, attr );
		mContext = context;
	}
	
	public ButtonPreference( Context context, AttributeSet attr, int defStyle ) {
		super( context, attr, defStyle );
		mContext = context;
	}
	
	@Override
    public void onClick() {	
		// The URL is read on each tap, so the current resource value and locale are used.
		String url = mContext.getString(R.string.get_more_live_wallpapers_url);
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		
		mContext.startActivity(i);
	}	
}
