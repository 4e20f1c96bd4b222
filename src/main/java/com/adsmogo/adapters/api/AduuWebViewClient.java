/*
 * Handles the banner WebView's navigation and page-load callbacks for an AduuAdapter. A finished
 * load reports the banner as a success and sends a "1" event. Every link tap sends a "2" event and
 * then acts on the ad's clicktype. It reads the adapter's shared aduu, aduuKey and layout fields,
 * so once finish() clears aduu, page loads report nothing and taps perform no action.
 */
package com.adsmogo.adapters.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.util.L;

class AduuWebViewClient extends WebViewClient {

	final AduuAdapter aduuAdapter;
	AduuWebViewClient(AduuAdapter adapter){
		aduuAdapter = adapter;
	}
		
	//该方式为web接受url请求的回调方法，即web将要访问一个新的url时，执行该方法，供开发者处理
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {	


		// Returning true on every path stops the WebView from navigating by itself, so the tap is
		// handled only here.
		if (aduuAdapter.adsMogoLayout == null) {
			L.d("AdsMOGO SDK", "aduu click error adMogoLayout is null");
			return true;
		}
		// The click event is queued before the aduu and clicktype checks, so it is sent even for
		// taps that then do nothing.
		aduuAdapter.adsMogoLayout.scheduler.execute(new SendAduuCountRunnable(aduuAdapter, "2"));
		
		if(aduuAdapter.aduu == null){
			return true;
		}
		final String  clickcontent = aduuAdapter.aduu.getClickcontent();
		String clicktype = aduuAdapter.aduu.getClicktype();

		if(TextUtils.isEmpty(clicktype) || TextUtils.isEmpty(clickcontent)){
			return true;
		}

		AdsMogoLayout adsMogoLayout = aduuAdapter.adMogoLayoutReference.get();
		if(adsMogoLayout ==null){
			return true;
		}
		final Context context = adsMogoLayout.activityReference.get();
		if(context ==null){
			return true;
		}				
		//下载
		if(clicktype.equals("2")){
			// Click type "2" downloads clickcontent through UpdateService, either at once or after
			// a confirmation dialog, depending on downloadIsShowDialog. The two paths pass
			// different extras: the direct one adds aduuValidaction, and the dialog one adds the
			// app id, request id and ad id.
			if(!adsMogoLayout.downloadIsShowDialog){
				try{
					Intent service = new Intent(context, UpdateService.class);
					service.putExtra("mogo_title", "APK");
					service.putExtra("mogo_link", clickcontent);
					service.putExtra("aduuValidaction", "3");
					context.startService(service);
				}catch(Exception e){
					L.e("AdsMOGO SDK","adsmogo not UpdateService");
				}
			}else{
				String message = "";
				String title = "";
				String leftBtnStr = "";
				String rightBtnStr = "";
				// Dialog text is Chinese for country code "cn" and English otherwise.
				if(adsMogoLayout.configCenter.getCountryCode().equalsIgnoreCase("cn")){
					message = "确定要下载吗?";
					title = "提示";
					leftBtnStr = "确认";
					rightBtnStr = "取消";
				} else {
					message = "Are you sure you want to download?";
					title = "Message";
					leftBtnStr = "OK";
					rightBtnStr = "Cancel";
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(message)
				.setTitle(title)
				.setPositiveButton(leftBtnStr,
						new DialogInterface.OnClickListener() {
					@Override  
					public void onClick(DialogInterface dialog, int id) {
						try{
							// Checked again at tap time, because aduu may have been cleared while
							// the dialog was open.
							if(aduuAdapter.aduuKey != null && aduuAdapter.aduuKey.length >1 && aduuAdapter.aduu != null){
								Intent service = new Intent(context, UpdateService.class);
								service.putExtra("mogo_title", "APK");
								service.putExtra("mogo_link", clickcontent);
								service.putExtra("isAduu", true);
								service.putExtra("uuid", aduuAdapter.aduuKey[0]);
								service.putExtra("reqid", aduuAdapter.aduu.getReqid());
								service.putExtra("adid", aduuAdapter.aduu.getAdid());
								context.startService(service);
							}
						}catch(Exception e){
							L.e("AdsMOGO SDK","adsmogo not UpdateService");
						}
					}  
				}).setNegativeButton(rightBtnStr,  
						new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialog, int id) {  
						dialog.cancel();  
					}  
				});  
				builder.create();
				builder.show();
			}
		}
		else if(clicktype.equals("1")){

			// Type "1" opens clickcontent in AdsMogoWebView. If starting it throws, the system
			// VIEW intent is used instead, and a failure there is not caught.
			try {
				Intent b = new Intent(context, AdsMogoWebView.class);
				Bundle bundle = new Bundle();
				bundle.putString("link", clickcontent);
				b.putExtras(bundle);
				context.startActivity(b);
			} catch (Exception e) {

				Intent intent = new Intent();        
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(clickcontent);
				intent.setData(content_url);        
				context.startActivity(intent);
			}
		}	
		//拨打电话
		else if(clicktype.equals("3")){
			try {
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+clickcontent));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "Can't call");
			}
		}
		//发送短信   
		else if(clicktype.equals("4")){
			try {
				//注意：content参数格式为"号码,内容"
				String[] contents = clickcontent.split(",", 2);
				if (contents.length>=2) {
					Intent dialogIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+contents[0]));
					dialogIntent.putExtra("sms_body",contents[1]);
					context.startActivity(dialogIntent); 
				}
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "Cannot send a message");
			}
		}

		// Unknown click types fall through to here with no action.
		return true;
	}
	//当webView结束加载一个网页时，执行onPageFinished方法，同样开发者可以通过重写该方法，添加自己的处理
	@Override
	public void onPageFinished(WebView view, String url) {

		// A load that finishes after finish() or before handle() reports nothing.
		if (aduuAdapter.aduu != null && aduuAdapter.adsMogoLayout != null) {
			aduuAdapter.sendResult(true, view);		
			aduuAdapter.adsMogoLayout.scheduler.execute(new SendAduuCountRunnable(aduuAdapter, "1"));
		}
	}	
}
