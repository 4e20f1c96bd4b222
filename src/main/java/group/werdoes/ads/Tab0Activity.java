/*
 * Plain tab page that only shows the tab0 layout and holds no logic or state.
 */
package group.werdoes.ads;

import android.app.Activity;
import android.os.Bundle;

import group.werdoes.app.nes22.R;

public class Tab0Activity extends Activity
{
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tab0);
    
	}
}
