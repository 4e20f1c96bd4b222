/*
 * Draws a horizontal progress bar by stretching a bundled image to the view's size and showing
 * only its left part, in proportion to the progress, with rounded corners. onSizeChanged runs
 * init, which builds the stretched image sourBg and reapplies any progress set earlier.
 * setProgress crops sourBg into barBg and invalidates, and onDraw paints barBg. Reaching 100 hides
 * the view through closeViewHandler.
 */
package com.adsmogo.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.adsmogo.util.L;

import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("deprecation")
public class AdsWebViewProgressBar extends View {

    private static final int ROUNDPIXSLS = 5;
    /**
     * Set by init. Until then, setProgress only records the value and onDraw paints nothing.
     */
    boolean isInit = false;
    Context context;
    int width, height,currProgress=0;
    /**
     * sourBg is the full image stretched to the view; barBg is the cropped, rounded part currently
     * drawn.
     */
    Bitmap sourBg, barBg;

    public AdsWebViewProgressBar(Context context) {
	super(context);
	this.context = context;
    }

    public AdsWebViewProgressBar(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.context = context;
    }

    public AdsWebViewProgressBar(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);
	this.context = context;
    }

    private Bitmap conBitmapSize(Bitmap bitmap, int needWidth, int needHeight) {
	Matrix matrix = new Matrix();
	// Scales each axis separately, so the aspect ratio is not kept: a 200 by 10 image in a 400 by
	// 5 view gets factors 2.0 and 0.5.
	matrix.setScale((needWidth * 1.0f) / bitmap.getWidth(), (needHeight * 1.0f)/bitmap.getHeight());
	return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
		bitmap.getHeight(), matrix, false);
    }

    private Bitmap cutBitmap(Bitmap bitmap, int needWidth, int needHeight) {
	// Takes the top-left region, which for a full-height crop is the left part of the bar.
	return Bitmap.createBitmap(bitmap, 0, 0, needWidth, needHeight);
    }

    private void init() {
	width = this.getWidth();
	height = this.getHeight();
	InputStream in = getClass().getResourceAsStream("/com/adsmogo/assets/progressbarbg.png");
	BitmapDrawable bd = new BitmapDrawable(in);
	try {
	    in.close();
	} catch (IOException e) {
	}
	Bitmap unscaled = bd.getBitmap();
	sourBg = conBitmapSize(unscaled, width,height);
	// Bitmap.createBitmap may return the source itself when no change is needed, so the original
	// is recycled only when a new bitmap came back.
	if (sourBg != unscaled) {
	    unscaled.recycle();
	}
	isInit = true;
	// Reapplies a value set before the view had a size; a stored 0 is not reapplied.
	if(currProgress>0){
	    setProgress(currProgress);
	}
	L.d("AdsMOGO SDK", "WebView ProgressBar init  ok");
    }

    @Override
    protected void onDraw(Canvas canvas) {
	if(barBg != null && isInit){
	    canvas.drawBitmap(barBg, 0, 0, null);
	}
	super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	init();
	super.onSizeChanged(w, h, oldw, oldh);
    }
    
    private Bitmap toRoundCorner(Bitmap bitmap, int pixels) {  
        int width = bitmap.getWidth();  
        int height = bitmap.getHeight();  
  
        Bitmap current_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(current_bitmap); 
  
        Paint paint = new Paint();  
        Rect rect = new Rect(0, 0, width, height);  
        RectF rectf = new RectF(rect);  
        float roundPx = pixels;  
        
        paint.setAntiAlias(true); 
        canvas.drawARGB(0, 0, 0, 0); 
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectf, roundPx, roundPx, paint); 
        
        // SRC_IN keeps source pixels only where the rounded mask is opaque, so the bar takes the
        // mask's shape and its corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        
        return current_bitmap;  
    }
    
    public void setProgress(int value){
	    try{
	    	currProgress=value;
	        if(!isInit){
	            L.d("AdsMOGO SDK", "Progress not init");
	            setVisibility(View.VISIBLE);
	            return;
	        }
	        if(this.getVisibility() == View.GONE){
	            this.setVisibility(View.VISIBLE);
	        }
	        // Example: value 40 in a 300-pixel view gives (int)(0.4 * 300) = 120 pixels of bar;
	        // value 0 gives 0 and barBg becomes null.
	        int needWidth=(int)(value/100f*width);
	        if(sourBg != null){
	        	barBg = needWidth > 0 ? cutBitmap(sourBg, needWidth, height) : null;
	        	if (barBg != null) {
	        	    barBg = toRoundCorner(barBg,ROUNDPIXSLS);
	        	}
	            invalidate();
	        }else{
	            L.e("AdsMOGO SDK", "barBG is null");
	            this.setVisibility(View.GONE);
	        }
	        if(value>=100){
	            // Posts with no delay, so the view is hidden on the handler's next loop rather
	            // than inside this call.
	            closeViewHandler.sendMessageDelayed(closeViewHandler.obtainMessage(1000), 0);
	        }
	    }catch(Exception e){
	        L.e("AdsMOGO SDK","AdsWebViewProgressBar setProgress err"+e);
	    }
	}

    /**
     * Created during view construction with the no-argument constructor, so messages run on the
     * constructing thread's looper; only what 1000 is acted on.
     */
    Handler closeViewHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 1000:
		AdsWebViewProgressBar.this.setVisibility(View.GONE);
		break;
	    }
	}
    };
}
