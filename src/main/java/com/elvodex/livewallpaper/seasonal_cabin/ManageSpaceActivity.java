/*
 * Shows one confirmation dialog as soon as the activity starts and, if the user confirms, wipes
 * the app's private storage: databases first, then the files in the files directory, then every
 * shared-preferences file. Every way out of the dialog (OK, Cancel or a back press) ends in
 * finish(), so the activity never shows content of its own.
 */
package com.elvodex.livewallpaper.seasonal_cabin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;

/**
 * Manage used storage space
 */
public class ManageSpaceActivity extends Activity {

	private static final String LOGTAG = "ManageSpaceActivity";

	/**
	 * Dialog id that is passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DLG_CLEAR_DATA         = 0;


    //========================================================================
    // OVERRIDES
    //========================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // go directly to the dialog
        showDialogInner(DLG_CLEAR_DATA);

	}

    private void showDialogInner(int id) {
        // showDialog builds the dialog through onCreateDialog on first use and reuses that managed
        // dialog afterwards.
        showDialog(id);
    }

	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog d = null;

        switch(id) {
        case DLG_CLEAR_DATA:
        	d = new AlertDialog.Builder(this)
            .setTitle("Delete")
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage("All of this application's data will be deleted permanently." +
                        "This includes all files, settings, databases and so on.")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    initiateClearUserData();
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	finish();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                	finish();
                }
            }).create();
            break;
        default:
        	d = null;
            break;
        }

        return d;
	}


    //========================================================================
    // PRIVATE METHODS
    //========================================================================

    private void initiateClearUserData() {
		// The steps run in this order, and an exception in one skips the later ones. The finally
		// block still closes the activity even though the catch block returns.
		try {
			deleteDatabases();
			deleteFiles();
			deletePreferences();
		} catch (Exception e) {
			return;
		} finally {
			// whether or not the attempt to clear all of the files, preferences,
			// etc for this application was successful, close this activity.
		    finish();
		}
	}

    private void deletePreferences() {
    	// shared_prefs sits beside the files directory in the app's data directory, so the path is
    	// built from its parent, e.g. ".../files" gives ".../shared_prefs".
    	File mainApplicationPath = getFilesDir();
    	File mainApplicationPathParent = mainApplicationPath.getParentFile();
    	File sharedPrefDirectory = new File(mainApplicationPathParent.getPath() + "/shared_prefs");

    	// listFiles returns null when the directory does not exist, which the null check covers.
    	File[] preferenceFiles = sharedPrefDirectory.listFiles();

		if (preferenceFiles != null && preferenceFiles.length > 0) {
			for (File preferenceFile : preferenceFiles) {
				// The preferences name is the file name without ".xml", e.g. "settings.xml" opens
				// the "settings" preferences.
				SharedPreferences tempPrefs = getSharedPreferences(preferenceFile.getName().replace(".xml", ""), 0);
				SharedPreferences.Editor tempEditor = tempPrefs.edit();
				// clear the preferences and commit the changes so they take
				// effect immediately.
				tempEditor.clear();
				tempEditor.commit();
				// Clearing through the editor first also empties the in-memory copy held by the
				// SharedPreferences instance; deleting the file alone would leave that copy
				// intact.
				preferenceFile.delete();
			}
		}
	}

    private void deleteFiles() {
		// An empty array skips the loop, and each name is deleted relative to the files directory.
		String[] privateFileNames = fileList();

		if (privateFileNames.length > 0) {
			for (String privateFileName : privateFileNames) {
				deleteFile(privateFileName);
			}
		}
	}

    private void deleteDatabases() {
		// deleteDatabase removes each database file together with its journal files.
		String[] privateDbNames = databaseList();

		if (privateDbNames.length > 0) {
			for (String privateDbName : privateDbNames) {
				deleteDatabase(privateDbName);
			}
		}
	}

}
