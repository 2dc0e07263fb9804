/*
 * Drives an in-app purchase against a remote server over HTTPS in steps chosen by status: a
 * request that returns a payment page URL (11), a batch mapping request after that page redirects
 * back (22), a billing request (33) and a transaction status check (55). The public get...Info
 * methods store their inputs, reset the results and call callAAorBilling, which shows a spinner
 * and moves the request to a Timer thread. runAAorBilling queries the server through IAPParam and
 * posts the answer, tagged with status, to myhandle. The handler copies the parsed fields into the
 * public result fields and calls onReturnResult, an empty public hook. For step 11 it instead
 * opens a dialog with a WebView, whose client catches the redirect schemes and chains step 22.
 */
package com.ixvinix.pt.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import com.twm.android.ssoutil.LoginData;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class inAppPurchase 
{
static final String TAG2 = "inAppPurchase";
private Context ctIAP;
static float fScaleX = 0.95f;
static float fScaleY = 0.8f;
private String token_id = "";
private String c_id = "";
private String s_id = "";
private String u_id = "";
private String t_id = "";
public String s_uid;
public String s_status;
public String r_code;
public String r_desc;
public String trans_id;
public String iap_type;
private String geturldata = "";  
private String ua = "";
private String channelID = "";
private String payType = "";
private static TelephonyManager telm = null;
/**
 * These arrays are static, so every instance shares them; each request replaces the array for its
 * step, and the handler reads it by index in the order of the field names passed to connectAA.
 */
private static String[] AAData = new String[4];
private static String[] btData = new String[4];
private static String[] billingData = new String[3];
private static String[] checkData = new String[5];
private WebView myWebView;
/*11:AA , 22:Batch_id, 33:billing, 55:check*/
private int status = 0;
private static String iap_url = "iap-server.example";
private Dialog mDialog;
private ProgressDialog showSpinnerDialog=null;
private Context ctx = null;
private String showsize = "";
//target
private String[] btxx = {"return-code","description","cartId","batchId"};
//result             
private String[] btxxData = new String[4];
/**
 * Redirect schemes appended to the payment page URL by the handler; MyWebViewClient matches loaded
 * URLs against them by prefix.
 */
private String[] keyword={"url://","cancel://","errurl://"};

public String getRCode()
{
    return r_code;
};

public String getRDesc()
{
    return r_desc;
};

public String getTransId()
{
    return trans_id;
};

public String getUid()
{
    return s_uid;
};

public String getStatus()
{
    return s_status;
};

public String getIAPType()
{
    return iap_type;
};

/**
 * Empty completion hook, called on every outcome, including early exits for missing inputs and
 * failed requests; the getters hold the results when it runs.
 */
public void onReturnResult(){}

private void init()
{
    // Resets the results before each request, so a step that ends early reports "-1"; r_desc keeps
    // "-1" unless a response carries a non-empty description.
    r_code = "-1";
    r_desc = "-1";
    trans_id = "-1";
    s_uid = "";
    s_status = "";
};

private void callAAorBilling()
{
	telm = (TelephonyManager)ctx.getSystemService(ctx.TELEPHONY_SERVICE);
	showSpinnerDialog = new ProgressDialog(ctx);
	showSpinnerDialog.setCancelable(false);
	showSpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	showSpinnerDialog.setMessage("處理中，請稍候...");
	showSpinnerDialog.show();
	// Only step 11 needs the user agent and screen size, e.g. a 1080 by 1920 display gives
	// showsize "1080x1920"; a throwaway WebView is built here just to read its user agent.
	if(status == 11){
	WebSettings ua_operator;
	ua_operator = new WebView(getCtIAP()).getSettings();
	ua = ua_operator.getUserAgentString();
	DisplayMetrics m = new DisplayMetrics();
	((Activity)ctIAP).getWindowManager().getDefaultDisplay().getMetrics(m);
	int width = m.widthPixels;
	int height = m.heightPixels;
	showsize = width+"x"+height;
	}
	// The network call runs on a one-shot Timer thread with no delay, so this method returns at
	// once and results arrive through myhandle.
	new Timer().schedule(new TimerTask()
	{
		public void run(){
		runAAorBilling();
		}
	}, 0);                           
};

private void runAAorBilling()
{
	    try{
	      Message mHandlerMsg = new Message();
	      String url = "";
	      String tempStr = "";
	      IAPParam iapParam = new IAPParam();
	      
	      if(status == 11){
	       tempStr = ctx.getPackageName();    
	     // Each step builds its query from fields set by the entry methods; only the user agent is
	     // URL-encoded.
	     url = "https://"+iap_url+"/WTXM/API/getIapUrl?ssoToken="+token_id+"&c_id="+c_id+"&pkName="+tempStr+"&imei="+telm.getDeviceId()+"&payType="+payType+"&api_level="+Build.VERSION.SDK+"&os_version="+Build.VERSION.RELEASE+"&BrowserSize="+showsize+"&channelID="+channelID+"&ua="+URLEncoder.encode(ua);
	     AAData = iapParam.connectAA(new String[]{"r_code","r_desc","trans_id","cms_url"},url);
	     }
	     else if(status == 22){
	         // btxxData was filled by the WebView redirect: index 3 is batchId, and index 2,
	         // cartId, is sent as trans_id.
	         url = "https://"+iap_url+"/WTXM/api/iapBatchIdMapping?uid="+u_id+"&batch_id="+btxxData[3]+"&trans_id="+btxxData[2];
	         btData = iapParam.connectAA(new String[]{"r_code","r_desc","batch_id","trans_id"},url);
	     }
	     else if(status == 33){
	         //billing
	         url = "https://"+iap_url+"/WTXM/api/iapBilling?uid="+u_id+"&trans_id="+t_id;
	         billingData = iapParam.connectAA(new String[]{"r_code","r_desc","trans_id"},url);
	     }
	     else if(status == 55){
	         //check data
	         url = "https://"+iap_url+"/WTXM/api/getIapTransStatus?trans_id="+t_id;
	         checkData = iapParam.connectAA(new String[]{"r_code","r_desc","trans_id","uid","status"},url);
	     }
	            
	     // The message tag equals status, so the handler knows which response array to read.
	     mHandlerMsg.what = status;
	     myhandle.sendMessage(mHandlerMsg);
	     
	    }catch(Exception e){ 
	    	// On any exception, including a failed request, the spinner is closed and the hook
	    	// runs on the timer thread with the values left by init.
	    	if(showSpinnerDialog!=null)showSpinnerDialog.dismiss();
	    	onReturnResult();
	    }
};

/**
 * Built with the no-argument constructor when the instance is created, so messages are handled on
 * the looper of the constructing thread.
 */
Handler myhandle = new Handler()
{ 
   public void handleMessage(Message msg)
   {
	  switch (msg.what){
	   //callAA
	  case 11:	      
    	   if(showSpinnerDialog!=null)showSpinnerDialog.dismiss();
	       r_code = AAData[0];
	       if(AAData[1].length()>0){
	         try{
	           r_desc = URLDecoder.decode(AAData[1]);
	         }catch(Exception ex){
	           r_desc = AAData[1];
	         }
	       }
	       // r_code "0" means cms_url holds a payment page; the three redirect parameters make
	       // that page return through the schemes MyWebViewClient intercepts.
	       if(AAData[0].equals("0"))
	       {
	    	   AAData[3]=AAData[3]+"&redirectUrl=url://&redirectCancelUrl=cancel://&redirectErrUrl=errurl://";
	    	   try{
	    	   // initMDialog always receives "0" here, so the dialog is always non-cancelable.
	    	   initMDialog(AAData[0]);
	    	   mDialog.show();
	    	   myWebView.loadUrl(AAData[3]);
	    	   }catch (Exception ex){
	    		 onReturnResult();
	    	   }
	       }
	       else
	       {
	         onReturnResult();
	       }
	       
	       break;
	   case 22:
	       //batch_id
	       r_code = btData[0];
	       if(btData[1].length()>0){
	         try{
	           r_desc = URLDecoder.decode(btData[1]);
	         }catch(Exception ex){
	           r_desc = btData[1];
	         }             
	       }
	       // The batch mapping response order is r_code, r_desc, batch_id, trans_id, so index 3 is
	       // the transaction.
	       trans_id = btData[3];
	       if(showSpinnerDialog!=null){showSpinnerDialog.dismiss();}
	       onReturnResult();
	       break;
	   case 33:
	       //Billing
	       r_code = billingData[0];
	       if(billingData[1].length()>0){
	         try{
	           r_desc = URLDecoder.decode(billingData[1]);
	         }catch(Exception ex){
	           r_desc = billingData[1];
	         }             
	       }
	       trans_id = billingData[2];
	       if(showSpinnerDialog!=null){showSpinnerDialog.dismiss();}
	       onReturnResult();
	       break;
	   case 55:
	       //check
	       r_code = checkData[0];
	       if(checkData[1].length()>0){
	         try{
	           r_desc = URLDecoder.decode(checkData[1]);
	         }catch(Exception ex){
	           r_desc = checkData[1];
	         }    
	       }
	       trans_id = checkData[2];
	       s_uid = checkData[3];
	       s_status = checkData[4];
	       if(showSpinnerDialog!=null){showSpinnerDialog.dismiss();}
	       onReturnResult();
	       break;	       
	  }
	  super.handleMessage(msg);
   }
};

public void getCheckInfo(Context ctx, String t_id)
{
	// A status check needs only a transaction id; a null or empty id ends at once with the reset
	// results.
	status = 55;
    iap_type = "check";
    init();
    this.t_id = t_id;
    this.ctx = ctx;
    setCtIAP(ctx);
    if(t_id == null || t_id.equals(""))
    {
        onReturnResult();
    }
    else
    {
        callAAorBilling();
    }
};

public void getBillingInfo(Context ctx, LoginData uInfo, String t_id)
{
	status = 33;
    iap_type = "billing";
    init();
    this.t_id = t_id;
    this.ctx = ctx; 
    // uInfo must not be null; its uid is sent with the billing request.
    u_id = uInfo.getUid();
    setCtIAP(ctx);
    if(t_id == null || t_id.equals(""))
    {
        onReturnResult();
    }
    else
    {
        callAAorBilling();
    }
};

// @params uInfo 用戶資訊
//         c_id 商品ID
//         channelID 通路ID
//         payType  依訂閱ID改寫為0或1
// 
public void getIAPInfo(Context ctx, LoginData uInfo, String c_id, String channelID, String payType)
{
	status = 11;
    iap_type = "aa";
      init();
    this.ctx = ctx;
    this.c_id = c_id; 
    this.channelID = channelID;
    this.payType = payType;
    setCtIAP(ctx);  
    try{
      // Any exception while reading the token leaves it empty, which skips the request below.
      token_id = uInfo.getExtraInfo("w96j0 284ek 284"); 
    }catch(Exception ex){
      token_id = "";
    }
    s_id = uInfo.getSubscrId();
    u_id = uInfo.getUid();
    
    // The passed payType is always overwritten: "1" without a subscription id, "0" with one.
    if(s_id == null || s_id.equals(""))
     this.payType = "1";
    else
     this.payType = "0";
    
    if(token_id == null || token_id.equals(""))
    {
        onReturnResult();
    }
    else
    {
        callAAorBilling();
    }
};

private Context getCtIAP() {
	    return ctIAP;
};

private void setCtIAP(Context ctIAP) {
	    this.ctIAP = ctIAP;   
};   

// init
private void initMDialog(String s){
	DisplayMetrics m = new DisplayMetrics();
	((Activity)ctIAP).getWindowManager().getDefaultDisplay().getMetrics(m);
	int width = m.widthPixels;
	int height = m.heightPixels;
	mDialog = new Dialog(getCtIAP());
    LinearLayout mLayout = new LinearLayout(getCtIAP());
    mLayout.setOrientation(LinearLayout.VERTICAL);
    mLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    
    ScrollView sView = new ScrollView(getCtIAP());
    sView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
     
    WebView  myWebView = new WebView(getCtIAP());
    myWebView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
    sView.addView(myWebView);
	mLayout.addView(sView);
	mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
	mDialog.setContentView(mLayout);	
	// The dialog size is a fraction of the screen: 1080 by 1920 pixels gives 1026 by 1536.
	mDialog.setContentView(mLayout,new LayoutParams((int)(width*fScaleX),(int)(height*fScaleY)));
                
    if(s.equals("0"))   
     mDialog.setCancelable(false);
   
	// Stores the new view in the field so the handler can load the payment URL into it.
	this.myWebView=myWebView;
    WebSettings webSettings = myWebView.getSettings();
    
    webSettings.setJavaScriptEnabled(true);
    myWebView.setVerticalScrollBarEnabled(false); //關閉垂直捲軸
    myWebView.setHorizontalScrollBarEnabled(false); //關閉水平捲軸
    //以下兩行，魔術設定，能在不使用文件所指定的窗寬時，仍然正確定位。
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setUseWideViewPort(true); 
    webSettings.setBuiltInZoomControls(true);
    myWebView.setInitialScale(0);
    myWebView.setWebViewClient(new MyWebViewClient());
    myWebView.setWebChromeClient(new MyWebChromeClient());
    
    //設定webview的文字縮放密度
    int densityDpi = m.densityDpi;
    // Any density other than low or medium, including higher ones, falls back to FAR.
    if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
    	webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
    } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
    	webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
    	webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
    } else {
    	webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
    }
    
    //Spinner
	showSpinnerDialog = new ProgressDialog(getCtIAP());
	// Replaces the spinner with a new one that onPageStarted and onPageFinished show and hide
	// while pages load; unlike the first, it keeps the default cancelable setting.
	showSpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	showSpinnerDialog.setMessage("處理中，請稍候...");
}


//WebView 使用 JavaScript Alert 需自行實作 WebChromeClient onJsAlert 攔截
class MyWebChromeClient extends WebChromeClient {
  
 @Override
 public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {	
   new AlertDialog.Builder(view.getContext())
       .setMessage(message) 
       .setPositiveButton("OK",new DialogInterface.OnClickListener(){             
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();                   
         }
       })
      .show();       
  // Confirms at once, so the page script continues without waiting for the OK button.
  result.confirm(); 
  return true; 
 }
}


//Provide a hook for the loading of new URLs
class MyWebViewClient extends WebViewClient {
  
 //consume the link
 @Override
 public boolean shouldOverrideUrlLoading(WebView view, String url) {
    boolean catchpay = false;
    // The prefixes do not overlap, so at most one matches a given URL.
    for(int v=0;v<keyword.length;v++){
    	if(url.startsWith(keyword[v])){
    		catchpay = true;
            geturldata = url;
            mDialog.dismiss();
          IAPParam iapParam = new IAPParam();
          // Parses the redirect's parameters into values for return-code, description, cartId and
          // batchId, in that order.
          btxxData = iapParam.getAndroidPara(geturldata,btxx);
          r_code = btxxData[0];
          try{
            r_desc = URLDecoder.decode(btxxData[1]);
          }catch (Exception e){
            r_desc = btxxData[1];
          }
          
          if(geturldata.indexOf("url") != -1)
          {
            if(btxxData[0].equals("00"))
            {                
                if(showSpinnerDialog!=null){showSpinnerDialog.dismiss();}
                // Step 22 reads btxxData as its request input.
                status = 22;
                callAAorBilling();                
            }
            else
            {
                onReturnResult();
            }
          }
          else
          {
            onReturnResult();
          }
    	}//if
    }//for
    
    //mailto links and payment callbacks are not loaded
    if (!MailTo.isMailTo(url) && !catchpay) {
       // Other links load in the same view; returning true stops the WebView from handling them
       // itself.
       view.loadUrl(url);
    }
    return true;
 }
  
 @Override
 public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.requestFocus();
        if(showSpinnerDialog!=null){
        	showSpinnerDialog.dismiss();
        }
    }
 
 @Override
 public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        showSpinnerDialog.show();
    }

 @Override
    public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
 }
};

}//class End
