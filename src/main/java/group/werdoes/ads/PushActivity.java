/*
 * Layers Airpush ads over MainAdsActivity's launch counting.
 */
package group.werdoes.ads;

import android.os.Bundle;

import com.gQDnWmHh.gxcgmoUA119506.Airpush;

public class PushActivity extends MainAdsActivity 
{
	@Override
	public void finish()
	{
		// startCount is the pre-increment count, so with adsRate 5 the wall ad shows on finish of
		// the 1st, 6th and 11th launch.
		if(startCount % adsRate == 0)
		{
			new Airpush(getApplicationContext()).startSmartWallAd();
		}
		
		super.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
	     super.onCreate(savedInstanceState); 
	     Airpush airpush = new Airpush(getApplicationContext());
	     airpush.startPushNotification(false);
	     airpush.startIconAd();  
	} 

	@Override 
	public void onDestroy() { 
		super.onDestroy(); 
    }

}
