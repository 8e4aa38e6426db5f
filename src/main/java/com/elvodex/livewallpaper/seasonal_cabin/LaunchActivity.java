package com.elvodex.livewallpaper.seasonal_cabin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

/**
 * Shows a large toast telling the user to pick this wallpaper, opens the system live wallpaper
 * chooser, and closes when the chooser returns. If the chooser can't be started, the toast is
 * withdrawn and an alert says live wallpapers may be unsupported. The activity then stays open
 * until Ok is tapped.
 */
public class LaunchActivity extends Activity {
    private int REQUEST_CODE = 1;
	private boolean okToFinish = true;
		
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Called before any content is set, as requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        String appName = getResources().getString(R.string.service_name);

        Spanned toastMessage = Html.fromHtml("<br/><br/>" +
				"<big><big>" +
				"You are now in the <b>Live Wallpaper Menu</b>.<br/><br/>" +
				"<br/>" +
				"Choose <i>\"" + appName + "\"</i> to start the live wallpaper." +
				"</big></big>" +
				"<br/><br/>");
        
        Toast toast = Toast.makeText( getApplicationContext(), toastMessage, Toast.LENGTH_LONG );
        
        // Anchored at the bottom with a 5 px offset so it stays visible over the chooser that
        // opens next.
        toast.setGravity( Gravity.BOTTOM, 5, 5 );
        toast.show();
        
        try {
	        final Intent intent = new Intent();
	        intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
	        startActivityForResult(intent, REQUEST_CODE);
        }
        catch(Exception e) {
        	// Stops onActivityResult from finishing, so the alert stays up until its button calls
        	// finish.
        	okToFinish = false;

        	toast.cancel();
        	printErrorAlert();
        }
    }
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Any result code closes the activity, cancel included, because only the request code is
		// checked.
		if (requestCode == REQUEST_CODE && okToFinish)
        	finish();
	}
	
    private void printErrorAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setTitle("Problem Loading Live Wallpaper");
        builder.setMessage("" +
		"Your device might not support live wallpapers. Check to see if your device supports live wallpapers by doing the following:\n" +
		"\n" +
		"Home > Menu > Wallpaper > Live Wallpapers\n");
        
        builder.setCancelable(true);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
                  finish();
             }
        });
        
        AlertDialog alert = builder.create();
        
        alert.show();
   }	
}
