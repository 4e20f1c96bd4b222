/*
 * After the parent's onCreate, opens TabMainActivity only when the inherited showAds flag is true.
 */
package group.werdoes.ads;

import android.content.Intent;
import android.os.Bundle;

public class OfferWallActivity extends PushActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(showAds) startActivity(new Intent(this, TabMainActivity.class));
	}
}
