/*
 * Hosts the three tab pages in a title-less TabHost, each with a custom bottom-menu indicator.
 * onCreate must find tabHost and tabWidget before addTabs runs, since addTab inflates from
 * tabHost's context and onTabChanged reads tabWidget. addTab keeps each indicator's TextView in
 * tabViews in tab order, so onTabChanged can swap its icon between the on and off drawables by
 * index.
 */
package group.werdoes.ads;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import group.werdoes.app.nes22.R;

import java.util.ArrayList;
import java.util.List;

public class TabMainActivity extends TabActivity  implements TabHost.OnTabChangeListener
{
	private TabHost tabHost;
    private TabWidget tabWidget;
    
    /**
     * Indicator TextViews indexed by tab position; the tab id string equals this index, which
     * onTabChanged relies on.
     */
    List tabViews = new ArrayList();
           
    private void addTabs() {
        // The labelId argument becomes the tab id, so ids are "0", "1" and "2" in display order;
        // only tab 0 starts with the on icon because it is the tab shown first.
        addTab(R.drawable.recommend_on, 0, new Intent(this, Tab1Activity.class), "Top Apps");
        addTab(R.drawable.recommend_off, 1, new Intent(this, Tab2Activity.class), "More Apps");
        addTab(R.drawable.recommend_off,  2, new Intent(this, Tab0Activity.class), "Pandora");
       
     
    }
    
    private void addTab(int drawableId, int labelId, Intent intent, String text) {
    	//使用自定义的布局
        LayoutInflater inflater =LayoutInflater.from(this.tabHost.getContext());
        View view = inflater.inflate(R.layout.homepage_bottom_menu, null);
        TextView textView=(TextView)view.findViewById(R.id.main_activity_tab_image);
        //设置上下左右的图片，并且居中显示
        textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
        //设置文字
        textView.setText(text);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Other densities, such as 3.0, match no branch and keep the layout's default padding.
        float density=dm.density;
        //density值分别为: ldpi=0.75，mdpi=1, hdpi=1.5
        Log.i("","density:"+density);
        
        //设置图片距文字距离
        if(density==1) {
        	textView.setPadding(2, 0, 0, 2);
        	// Negative drawable padding pulls the text up toward the icon; the offset scales with
        	// density at about 19 px per 1.0, e.g. 1.5 gives 28 and 2 gives 38.
        	textView.setCompoundDrawablePadding(-19);
        }else if(density==1.5) {
        	textView.setPadding(0, 0, 0, 4);
        	textView.setCompoundDrawablePadding(-28);
        }else if(density==0.75) {
        	textView.setPadding(0, 0, 0, 1);
        	textView.setCompoundDrawablePadding(-14);
        }else if(density==2) {
        	textView.setPadding(0, 0, 0, 6);
        	textView.setCompoundDrawablePadding(-38);
        	
        	
        }
        
        textView.setTextColor(Color.WHITE);
        if(labelId==0){
    	  textView.setTextColor(Color.WHITE);
        }
        
        String tabId=String.valueOf(labelId);
        TabHost.TabSpec tabSpec= this.tabHost.newTabSpec(tabId).setIndicator(view).setContent(intent);
        tabHost.addTab(tabSpec);
        
        // Added after tabHost.addTab, so while a tab is being added tabViews holds one entry fewer
        // than the widget has children.
        tabViews.add(textView);
       
  
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
              
        
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.tab_main);
        
        // TabActivity expects these framework ids in the layout.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        tabHost.setOnTabChangedListener(this);
   	    addTabs();
   	   
    }

	@Override
	public void onTabChanged(String tabId) {
		// Parses the tab id back to an index, which holds only because addTab used the position as
		// the id, e.g. "1" selects the second tab.
		int currentTabId=Integer.valueOf(tabId);
		
		// Walks every indicator: the selected one gets the on icon, all others the off icon and no
		// background.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
	        if (i == currentTabId) { 
	        	Log.i("", tabWidget.getChildAt(i) + "");
	        	// Guards the case where the listener runs while the first tab is still being added
	        	// and tabViews is still empty.
	        	if(tabViews.size()!=0) {
	        		if(i==0) {
		        		TextView textView=(TextView)tabViews.get(i);
		        		textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recommend_on, 0, 0);
		        		textView.setTextColor(Color.WHITE);
	        		}else if(i==1) {
	        			TextView textView=(TextView)tabViews.get(i);
		        		textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recommend_on, 0, 0);
	        			textView.setTextColor(Color.WHITE); 
	        		}else if(i==2) {
	        			TextView textView=(TextView)tabViews.get(i);
		        		textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recommend_on, 0, 0);
	        			textView.setTextColor(Color.WHITE);
	        		}
	        	}
	        	
	        } else {
	        	// Only unselected indicators lose their background; the selected one keeps its
	        	// own.
	        	tabWidget.getChildAt(i).setBackgroundDrawable(null);
	        	if(tabViews.size()!=0) {
	        		if(i==0 && i!=currentTabId) {
	        			TextView textView=(TextView)tabViews.get(i);
		        		textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recommend_off, 0, 0);
		        		textView.setTextColor(Color.WHITE);
	        		}else if(i==1 && i!=currentTabId) {
	        			TextView textView=(TextView)tabViews.get(i);
		        		textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recommend_off, 0, 0);
	        			textView.setTextColor(Color.WHITE); 
	        		}else if(i==2 && i!=currentTabId) {
	        			TextView textView=(TextView)tabViews.get(i);
		        		textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recommend_off, 0, 0);
		        		textView.setTextColor(Color.WHITE); 
	        		}
	        	}
	        }
	    }
	}   
	
}
