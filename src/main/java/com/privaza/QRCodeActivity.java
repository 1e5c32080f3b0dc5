/*
 * Shows the member's QR code image and fetches the member's profile over SOAP. onCreate builds the
 * screen, applies fonts, opens the "MyPrefsFile" preferences and publishes the instance in the
 * static activityQR. refreshQRCodeActivity loads the QR image from the stored "QRCodePic" value
 * and then starts MemberGetProfile. That call shows a spinner, writes the request details into
 * Privaza's shared statics and runs soapRequest on a worker thread. soapRequest keeps the first
 * property of the reply in SOAPRESPONSE and posts a message to handlerResponse, which dismisses
 * the spinner and shows the reply as a toast.
 */
package com.privaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class QRCodeActivity extends Activity{
	JSONObject jObject;
	ProgressDialog progDialog;
	String strData;
	String strResponse;
	
	String SOAPRESPONSE=null;
	String STATUS_HANDLER="";
	SharedPreferences pref;
	boolean QRStatus=false;
	static String memberQRCode="";
	/**
	 * 500,000,000 ns is half a second, the longest gap that still counts as a double press.
	 */
	private static final long DOUBLE_PRESS_INTERVAL = 500000000; // in nanoseconds
	private long lastPressTime;
	 public static QRCodeActivity activityQR;
	@Override
	public void onBackPressed() {
	  long pressTime = System.nanoTime();
	   // Example: presses at 10.0 s and 10.3 s differ by 0.3 s, which is within 0.5 s, so the
	   // activity finishes. A second press at 10.8 s instead differs by 0.8 s, so it only switches
	   // the tab again and restarts the timing.
	   if (pressTime - lastPressTime <= DOUBLE_PRESS_INTERVAL) {
		 finish(); 
	   }
	   else {
	     lastPressTime = pressTime;
		 new Privaza().switchTab(0);
	   }
	}
	
	public void showToast(String Msg){
		Toast.makeText(getApplicationContext(), Msg, Toast.LENGTH_LONG).show();
	}
	@Override
	public void  onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);

		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 overridePendingTransition(R.anim.fadein,R.anim.fadeout);
		 setContentView(R.layout.qrcodeactivity);
		 // Must run after setContentView because it looks up the text views. It also needs
		 // Privaza.privazaActivity and its typefaces to exist already.
		 setInstance();
		 pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		 // Static reference through which other code can reach the live instance.
		 activityQR=this;
		
		
	}
	
	
	
	
	/**
	 * Needs onCreate to have run first, because loadQRimage reads pref, which is assigned there.
	 */
	public void refreshQRCodeActivity(){
		loadQRimage();
		MemberGetProfile();
	}
	public void loadQRimage(){
		 
		// Falls back to "" when the key has never been stored.
		memberQRCode=pref.getString("QRCodePic","");
		ImageView QRCodeView = (ImageView) findViewById(R.id.imgQrcode);
		 new DrawableManager().fetchDrawableOnThread(memberQRCode, QRCodeView);
		
	}
	
	 /**
	  * Built when the activity is constructed, so its messages run on that thread and not on the
	  * worker. The message content is ignored: every message dismisses the spinner and then shows
	  * the reply.
	  */
	 public Handler handlerResponse = new Handler()
	    {
		 	@Override 
            public void handleMessage(Message msg)
            {
	         stopProgressBar(); 
	         responseMemberGetProfile();
                             
            }
	    };
	
	public void MemberGetProfile(){
		
		startProgressDialog("Wait...");
	    // These are shared statics. soapRequest reads Privaza.SOAP_ACTION when the call
	    // actually runs, so it must already hold this method's action.
	    Privaza.METHOD_NAME = "MemberGetProfile";
	    Privaza.SOAP_ACTION =Privaza.NAMESPACE+Privaza.METHOD_NAME;
	    
	    // Combines the app-level credentials with the member's UIN that is held in MemberLogged.
	    final SoapObject request = new SoapObject(Privaza.NAMESPACE,Privaza.METHOD_NAME);
	    request.addProperty("UserName",Privaza.USER_NAME);
		  request.addProperty("Password", Privaza.PASSWORD);
		  request.addProperty("MemberUIN",Privaza.memberlog.getUIN());
		
		// soapRequest copies this value into the message bundle.
		STATUS_HANDLER="MemberGetProfile";
		// Android does not allow network calls on the main thread, so the blocking SOAP call runs
		// here.
		new Thread(new Runnable() {
            public void run() {
            	   soapRequest(request);
               
            }
		}).start();
		  
	}
	
	public void responseMemberGetProfile(){
		// SOAPRESPONSE is null when the reply had no SoapObject body, including when the call
		// threw.
		showToast(SOAPRESPONSE != null ? SOAPRESPONSE : "No response from server");
	}
	
	 public void soapRequest(SoapObject request)
		{
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				// Makes ksoap2 format the envelope the way .NET SOAP services expect.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(Privaza.URL);
				androidHttpTransport.debug = true;
				try
				{
					// Any failure is printed and swallowed, so control always reaches the result
					// check and the message post below.
					androidHttpTransport.call(Privaza.SOAP_ACTION, envelope);
					androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				}
					catch(Exception e)
					{e.printStackTrace();}
					
				// bodyIn may hold a SOAP fault rather than a SoapObject
				SoapObject result = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;
				
				if (result != null) {
					// Only the first property of the reply body is kept, as a string.
					SOAPRESPONSE=(result.getProperty(0).toString());
				}else{
					SOAPRESPONSE=null;
				}
			
			 // The handler is posted to rather than called directly, because the spinner and the
			 // toast must be touched on the thread that owns them.
			 Message myMessage=new Message();
			   Bundle resBundle = new Bundle();
			   resBundle.putString("status",STATUS_HANDLER);
			   myMessage.obj = resBundle;
			   handlerResponse.sendMessage(myMessage);
		}
		
		 public void startProgressDialog(String Dialog){
		    	 // A new dialog is made on each call, and progDialog then points to the newest
		    	 // one, which stopProgressBar dismisses.
		    	 progDialog = new ProgressDialog(this);
		    	 progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    	 progDialog.setIndeterminate(true);
		    	 progDialog.setMessage(Dialog);
		    	 progDialog.show();
			       
			   }
		//Stop Progress Bar
		 public void stopProgressBar(){
		    	progDialog.dismiss();
		    }
		 public void setInstance(){
			 ((TextView)findViewById(R.id.txtqr1)).setTypeface(Privaza.privazaActivity.typface_Bold);
			 ((TextView)findViewById(R.id.txtqr2)).setTypeface(Privaza.privazaActivity.typface_Med);
			 ((TextView)findViewById(R.id.txtqr3)).setTypeface(Privaza.privazaActivity.typface_Med);
			 ((TextView)findViewById(R.id.txtqr4)).setTypeface(Privaza.privazaActivity.typface_Med);
			 
			 
		 }
		 
		 
		 
		 
			//Help
			public void onHelp(View v) {
				// Only help_5 opens a help page, passing "5" as a string extra. Any other id does
				// nothing.
				switch (v.getId()) {
				case R.id.help_5:
					Intent i5 = new Intent(getApplicationContext(), HelpActivity.class);
					i5.putExtra("help_num", "5");
					startActivity(i5);
					break;

				

					
				}
			}
		 
}
