/*
 * Handles a tap on a Parse push notification by reading an optional SKU from its JSON payload and
 * launching OverActivity with that SKU when one exists.
 */
package com.rallera.over.application;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class OverPushReceiver extends ParsePushBroadcastReceiver {
	
	
	@Override
	protected void onPushOpen(Context context, Intent intent) {
		String sku = "";
		
        try {
            JSONObject json = new JSONObject(intent.getStringExtra("com.parse.Data"));

            // optString returns an empty string for a missing key, so the activity still opens.
            sku = json.optString("openSKU");
        } catch (JSONException e) {
            Log.v("com.parse.ParsePushReceiver", "Unexpected JSONException when receiving push data: ", e);
        }
        
        
		getActivity(context, intent);
		Intent startApplicationIntent = new Intent(context, OverActivity.class);
		
		if (sku != null && !sku.isEmpty()) {
			startApplicationIntent.putExtra(OverActivity.OPEN_SKU, sku);
		}
		
		// NEW_TASK is needed because a receiver's context is not an activity.
		startApplicationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);	

		context.startActivity(startApplicationIntent);
		
	}
}
