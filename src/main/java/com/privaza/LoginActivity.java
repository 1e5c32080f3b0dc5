/*
 * Signs a member in against a SOAP web service, and can ask the service to email a password reset.
 * Each request builds a SoapObject on the UI thread and runs soapRequest on a new thread.
 * soapRequest stores the first body property in SOAPRESPONSE and posts to handlerResponse, which
 * hides the progress dialog and routes by STATUS_HANDLER to loginResponse or
 * resetPasswordResponse. A successful login stores the returned profile in shared preferences and
 * finishes with RESULT_OK; Back finishes with RESULT_CANCELED.
 */
package com.privaza;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginActivity extends Activity {

	EditText txtLoginName;
	EditText txtPassword;
	Typeface typface_Med;

	TextView urlForgetPassword;

	final Toaster toaster = new Toaster();

	private JSONObject jObject;
	private String strResponse;
	private String strData;
	private Dialog alertDialog;
	/**
	 * Static and rewritten by each request, so it holds the name of the last call; it is used to
	 * build Privaza.SOAP_ACTION and the SoapObject.
	 */
	private static String METHOD_NAME = "MemberLogin";
	/**
	 * Set before the worker thread starts and read in handleMessage to route the reply; the
	 * message bundle also carries it, but the handler does not read it.
	 */
	private String STATUS_HANDLER = "";
	/**
	 * Written on the worker thread and read on the main thread once the handler message arrives;
	 * null means the call threw or returned no body.
	 */
	private String SOAPRESPONSE = null;

	/**
	 * Created during activity construction, so it is bound to the main looper and handleMessage
	 * runs on the UI thread, where views, dialogs and toasts can be used.
	 */
	public Handler handlerResponse = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			stopProgressBar();

			if (STATUS_HANDLER.equals("MemberLogin")) {
				loginResponse();
			}
			else if(STATUS_HANDLER.equals("RetrivePassword"))
			{
				resetPasswordResponse();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.login);

		typface_Med = Typeface.createFromAsset(getAssets(),"fonts/AmericanTypewriterStd-Med.otf");

		txtLoginName = (EditText) findViewById(R.id.txtLoginName);
		txtPassword = (EditText) findViewById(R.id.txtPassword);

		urlForgetPassword = (TextView)findViewById(R.id.urlForgetPassword);
		urlForgetPassword.setTypeface(typface_Med);
		
		urlForgetPassword.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				checkValidEmail();
			}
			
		});

	}

	public void onSignInClicked(View view) {

		// Empty fields are rejected locally, email first, so a request is sent only when both
		// fields have text.
		if (txtLoginName.getText().toString().equals("")) {
			showToast("Email field is empty"); 
		} else {
			if (txtPassword.getText().toString().equals("")) {
				showToast("Password field is empty");
			} else {
				memberLogin();
			}
		}

	}
	
	public void checkValidEmail()
	{
		if(txtLoginName.getText().toString().equals(""))
		{
			toaster.showToast("Email field is empty",LoginActivity.this);
		}
		else
		{
			processResetPassword(txtLoginName.getText().toString());
		}
	}
	
	
	public void processResetPassword(String emailId) {
		Log.e("debug", "processResetPassword");
		startProgressDialog("Wait...", LoginActivity.this);
		/** Creating SOAP params */
		METHOD_NAME = "RetrivePassword";
		// SOAP_ACTION is a shared static that soapRequest reads later on the worker thread, so it
		// has to be set before that thread starts.
		Privaza.SOAP_ACTION = Privaza.NAMESPACE + METHOD_NAME;
		final SoapObject request = new SoapObject(Privaza.NAMESPACE, METHOD_NAME);
		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("MemberEmail", emailId);

		STATUS_HANDLER = "RetrivePassword";
		new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		}).start();
	}
	
	
	public void resetPasswordResponse() {

		if (SOAPRESPONSE != null) {
			try {
				// The reply is expected to be JSON with Message and Data strings; bad JSON or a
				// missing key raises JSONException, which is shown as a toast and ends the method.
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");
			} catch (JSONException e) {
				e.printStackTrace();
				toaster.showToast(e.toString(), LoginActivity.this);
				return;
			}
			// A Message of OK means the service accepted the reset; any other text is shown to the
			// user as it is.
			if (strResponse.equals("OK")) {
				toaster.showToast(
						"Please check your email to reset password.",LoginActivity.this);

			}
			else
			{
				toaster.showToast(strResponse, LoginActivity.this);	
			}
		}
	
	}

	public void memberLogin() {
		Log.e("debug", "memberLogin");
		try {
			startProgressDialog("Loggin in......", LoginActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		/** Creating SOAP params */
		METHOD_NAME = "MemberLogin";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE + METHOD_NAME;
		final SoapObject request = new SoapObject(Privaza.NAMESPACE, METHOD_NAME);
		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("MemberEmail", txtLoginName.getText().toString());
		request.addProperty("MemberPassword", txtPassword.getText().toString());

		STATUS_HANDLER = "MemberLogin";
		new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		}).start();
	}

	public void showToast(String msg) {
		toaster.showToast(msg, LoginActivity.this);
	}

	public void soapRequest(SoapObject request) {

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// dotNet switches ksoap2 to the element and namespace style that .NET web services expect.
		envelope.dotNet = true;
	
		envelope.setOutputSoapObject(request);
		SoapObject result = null;
		// Only the method name is logged; the request carries credentials
		Log.e("Debug", "request: " + request.getName());
		HttpTransportSE androidHttpTransport = new HttpTransportSE(Privaza.URL);
		androidHttpTransport.debug = true;

		try {
			androidHttpTransport.call(Privaza.SOAP_ACTION, envelope);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			result = (SoapObject) envelope.bodyIn;
			Log.e("Debug", "result: " + result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the first property of the response body is kept, as text; the message is posted
		// either way, so the handler always dismisses the progress dialog.
		if (result != null) {
			SOAPRESPONSE = result.getProperty(0).toString();
		} else {
			SOAPRESPONSE = null;
		}

		Message myMessage = new Message();
		Bundle resBundle = new Bundle();
		resBundle.putString("status", STATUS_HANDLER);
		myMessage.obj = resBundle;
		handlerResponse.sendMessage(myMessage);
	}

	public void loginResponse() {

		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(e.toString());
				return;
			}
			// On OK the fields are cleared, the Data object is saved, and the caller gets
			// RESULT_OK along with the intent that started this activity.
			if (strResponse.equals("OK")) {
				txtLoginName.setText("");
				txtPassword.setText("");
				setUserData(strData);
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();

			} else {
				showToast(strResponse);
			}
		}

	}

	@Override
	public void onBackPressed() {

		Intent intent = new Intent();
		this.setResult(RESULT_CANCELED, intent);
		finish();

	}

	public void setUserData(String strObjectData) {
		try {
			// Every getString runs before commit, so if any of the thirteen keys is missing, the
			// JSONException stops the chain and nothing, not even login1, is written.
			JSONObject strjObject = new JSONObject(strObjectData);
			getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit()
					.putString("Phone", strjObject.getString("Phone"))
					.putString("QRCode", strjObject.getString("QRCode"))
					.putString("QRCodePic", strjObject.getString("QRCodePic"))
					.putString("Website", strjObject.getString("Website"))
					.putString("UserName", strjObject.getString("UserName"))
					.putString("LastName", strjObject.getString("LastName"))
					.putString("Email", strjObject.getString("Email"))
					.putString("Gender", strjObject.getString("Gender"))
					.putString("Address", strjObject.getString("Address"))
					.putString("ProfilePic", strjObject.getString("ProfilePic"))
					.putString("FirstName", strjObject.getString("FirstName"))
					.putString("UIN", strjObject.getString("UIN"))
					.putString("Bio", strjObject.getString("Bio"))
					.putBoolean("login1", true).commit();

		} catch (JSONException e) {
			e.printStackTrace();
			showToast(e.toString());
		}
	}

	/** Function to start the alert dialog of progress */
	public void startProgressDialog(String dialog, Activity activity) {

		// The dialog is built once and reused, so stopProgressBar dismisses the same instance
		// whichever request showed it.
		if (alertDialog == null) {
			alertDialog = constructYourDialog(activity);
		}
		alertDialog.show();
	}

	/**
	 * Function to create alert dialog to show progress bar
	 */
	private Dialog constructYourDialog(Activity activity) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.customdialog);

		return dialog;
	}

	/** Function to stop the progress bar */
	public void stopProgressBar() {

		// Relies on startProgressDialog having created alertDialog before the handler message
		// arrives.
		alertDialog.dismiss();
	}

}
