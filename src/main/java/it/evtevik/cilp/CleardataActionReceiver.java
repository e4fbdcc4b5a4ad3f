/*
 * Deletes the app's cilp directories through CommonFunctions for every broadcast it receives,
 * after logging the intent's action. The action is never compared with the boot and package
 * constants declared here.
 */
package it.evtevik.cilp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.evtevik.library.CommonFunctions;

public class CleardataActionReceiver extends BroadcastReceiver {
 
  final static String tag = "CleardataActionReceiver";
  private final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
  private final String BOOT_ACTION_FIRST_LAUNCH = "android.intent.action.PACKAGE_FIRST_LAUNCH";
  private final String BOOT_ACTION_RESTARTED = "android.intent.action.PACKAGE_RESTARTED";
  private Context context;
 
  @Override
  public void onReceive(Context context, Intent intent) {
	  
	  this.context = context;
	  

	  String mAction = intent.getAction();
	  Log.i(tag, mAction);
	  
	  CommonFunctions.deleteCilpDirectoriesRecursive();

  }
}
