/*
 * Runs the sign-up screen. It collects an email, a username, a password with its confirmation and
 * a profile photo. A valid form sends a MemberSignUp SOAP request on a worker thread. When that
 * succeeds, the code at once logs in with the same email and password. A successful login stores
 * the returned profile in the "MyPrefsFile" preferences, returns RESULT_OK and finishes.
 * STATUS_HANDLER, SOAP_ACTION and SOAPRESPONSE carry each call's state from the request to
 * handlerResponse, so they are set before each worker thread starts.
 */
package com.privaza;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SignupActivity extends Activity{
	private Privaza privaza;
	 ImageView imageView;
	
	 ImageView picView;
	  String strResponse;
	  JSONObject jObject;
	  String strData;
	  final Context context2 = this;
	  Typeface typface_Med;
	  EditText txtSignupEmail,txtSignupPassword,txtSignupUsername;
	 	EditText txtSignupCpassword;
	 	Dialog alertDialog ;
	 	/**
	 	 * These belong to this activity, and soapRequest here reads this SOAP_ACTION rather than
	 	 * Privaza.SOAP_ACTION.
	 	 */
	 	public String SOAP_ACTION;
		  public String METHOD_NAME;
	 	
	 	/**
	 	 * Chooses which response routine handleMessage runs, so it must be set before the worker
	 	 * thread starts.
	 	 */
	 	String STATUS_HANDLER="";
	 	String SOAPRESPONSE=null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
			
			
			 requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.signup);
			// Used by the custom toast, so it must be loaded before any showToast call.
			typface_Med = Typeface.createFromAsset(getAssets(),"fonts/AmericanTypewriterStd-Med.otf");
			// picView and imageView find the same view id. The chosen photo is shown through one
			// of them and read back for upload through the other.
			picView = (ImageView)findViewById(R.id.imgProfilePicSignupNew);
			txtSignupEmail = (EditText)findViewById(R.id.edtxtEmailSignupNew);
			txtSignupPassword = (EditText)findViewById(R.id.edtxtpasswordSignupNew);
			txtSignupCpassword = (EditText)findViewById(R.id.edtxtCpasswordSignupNew);
			txtSignupUsername = (EditText)findViewById(R.id.edtxtUsernameSignupNew);
			imageView = (ImageView)findViewById(R.id.imgProfilePicSignupNew);
			
		 }
		 // Click Picture
		 public void onProfilePictureClick(View view)
		 {
			showPhotoChooseOptions();	
		 }
		// Sign up Done
		 public void onSignupClick(View view)
		 {
			processSignupdone();
		 }
		 public void showPhotoChooseOptions()
		 {
			 Intent myintent = new Intent(getApplicationContext(),ChangeProfilePhotoActivity.class);
			 // Request code 400 is matched in onActivityResult. Other codes and cancelled results
			 // are ignored there.
			 startActivityForResult(myintent,400);	
		 }
		
		
		 public String fromInt(int val)
		 {
			 return String.valueOf(val);
		 }

		 @Override
		 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
		 {
			
		     if(resultCode == RESULT_OK && requestCode ==400)
		     { 
		       // The photo screen is expected to return a Serializable File under "ImageCode".
		       File selecUri = (File) data.getSerializableExtra("ImageCode");
		    
		      Bitmap thePic = null;
		      BitmapFactory.Options options=new BitmapFactory.Options();
		      // Decodes at full 32-bit colour with alpha.
		      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		       try {
		    	  
		      	thePic=BitmapFactory.decodeStream(new FileInputStream(selecUri), null, options);
		    	new ConvertBase64Image().bitmapToBase64(thePic);
		    	
		    } catch (FileNotFoundException e) {
		    	finish();
		      e.printStackTrace();
		    }
		        // The bitmap shown here is what processSignupdone later encodes as ProfilePic.
		        picView.setImageBitmap(thePic);
		  }
		}
		 public void hideKeyboard(View view){
			  Context context2=null;
	
				  // context2 is null, but INPUT_METHOD_SERVICE is a static constant, so the
				  // expression is resolved from the type and never dereferences it.
				  InputMethodManager inputManager = (InputMethodManager) getSystemService(context2.INPUT_METHOD_SERVICE); 
				  inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);  
		 }
		 
		 public void processSignupdone()
		 {
			 // Empty checks run first. The confirmation field is not checked for emptiness, but a
			 // mismatch still catches it: password "abc" with an empty confirmation gives
			 // "Password do not match".
			 if(txtSignupUsername.getText().toString().equals("")|| txtSignupEmail.getText().toString().equals("")|| txtSignupPassword.getText().toString().equals(""))
				 {
					 showToast("All fields required");
					  
				 }
				 else if(!txtSignupPassword.getText().toString().equals(txtSignupCpassword.getText().toString()))
				 {
					  showToast("Password do not match");
				 }
				 
				 else
				 {
					 METHOD_NAME ="MemberSignUp";
					  // Set before the thread starts because soapRequest reads SOAP_ACTION when it
					  // runs.
					  SOAP_ACTION =Privaza.NAMESPACE +METHOD_NAME;
					  startProgressDialog("Signing up......");
						STATUS_HANDLER="MemberSignUp";
						 final SoapObject request = new SoapObject(Privaza.NAMESPACE,METHOD_NAME);
					   	  request.addProperty("UserName",Privaza.USER_NAME);
					 	  request.addProperty("Password",Privaza.PASSWORD);
					 	  request.addProperty("MemberEmail",txtSignupEmail.getText().toString());
					 	  request.addProperty("MemberPassword",txtSignupPassword.getText().toString());
					 	  request.addProperty("MemberUserName",txtSignupUsername.getText().toString());
					 	  // Encodes whatever the view currently shows, whether or not a photo was
					 	  // chosen.
					 	  request.addProperty("ProfilePic",new ConvertBase64Image().bitmapToBase64(new ConvertBase64Image().imageViewToBitmap(imageView)));
					 	new Thread(new Runnable() {
							    public void run() {
							    	soapRequest(request);
							     
							    }
							}).start();
						
				 }
		 }
		 public void showToast(String msg)
		 {
			 showToastMessage(msg, getApplicationContext());
		 }

		 /**
		  * context is used only to build the Toast. Inflation and view lookups use this activity.
		  */
		 public void showToastMessage(String message, Context context) 
		 {
			 LayoutInflater inflater = getLayoutInflater();
			 View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.customToast));
				// set icon and message
				ImageView image = (ImageView) layout.findViewById(R.id.image);
				image.setImageResource(R.drawable.logo_cloud);	
				TextView text = (TextView) layout.findViewById(R.id.text);
				text.setText(message);
				text.setTypeface(typface_Med);
				// Toast...
				Toast toast = new Toast(context);
				// Centred vertically, then moved 120 pixels down.
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 120);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				toast.show();
		  }
		
		
		  
		 
//************************Handler Response*************************
		
		  // Handler Status
		  public Handler handlerResponse = new Handler()
		    {
			 	@Override 
	            public void handleMessage(Message msg)
	            {
		         // The spinner is dismissed before dispatch, so a new dialog started by
		         // memberLogin during signupResponse is not closed at once. Statuses with empty
		         // branches get only the dismissal.
		         stopProgressBar(); 
		         
		         
		         // Dispatch follows the STATUS_HANDLER field, not the "status" value in the
		         // bundle.
		         if(STATUS_HANDLER.equals("MemberLogin"))
		         {loginResponse();}
		         else if(STATUS_HANDLER.equals("MemberSignUp"))
		         {signupResponse();}
		         else if(STATUS_HANDLER.equals("MemberGetProfile2"))
		         {
		         }
		         else if(STATUS_HANDLER.equals("ResetPassword"))
		         {
		         }
		         else if(STATUS_HANDLER.equals("RetrivePassword"))
		         {
		         }
		                             
	            }
		    };
		    

			  public void soapRequest(SoapObject request)
				{
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				Log.e("SignUp: ","request: "+request.getName());
						
						
							envelope.dotNet = true;
							envelope.setOutputSoapObject(request);
							HttpTransportSE androidHttpTransport = new HttpTransportSE(Privaza.URL);
							androidHttpTransport.debug = true;
							SoapObject result = null;
							
							try
							{
								androidHttpTransport.call(SOAP_ACTION, envelope);
								androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
								 
								   // If bodyIn is a SOAP fault, this cast throws, the catch below
								   // takes it, and result stays null.
								   result = (SoapObject) envelope.bodyIn;  
								   Log.e("Debug","result: "+result);
							}catch(Exception e)
					    	{
					    		e.printStackTrace();
					    	}
							
							if (result != null) {

								// Only the first property of the reply body is kept, as a string
								// that the response routines parse as JSON.
								SOAPRESPONSE=(result.getProperty(0).toString());
							}else{
								SOAPRESPONSE=null;
							}
						Log.e("SignUp: ","SOAPRESPONSE: "+SOAPRESPONSE);	
						 Message myMessage=new Message();
						  Bundle resBundle = new Bundle();
						   resBundle.putString("status",STATUS_HANDLER);
						   myMessage.obj = resBundle;
						   // Hands the result to the handler's thread, which may touch views.
						   handlerResponse.sendMessage(myMessage);
						
						   
					
				}
			  public void startProgressDialog(String Dialog1)
			  {
				
				  alertDialog = constructYourDialog();
				    alertDialog.show();
				  
			  }
			  private Dialog constructYourDialog() 
			  {
				    // Here we set the dialog characteristics
				    Dialog dialog = new Dialog(this);
				    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				    // A transparent window background leaves only the customdialog layout visible.
				    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				    dialog.setContentView(R.layout.customdialog);

				    return (dialog);
				  }
			//Stop Progress Bar
			 public void stopProgressBar()
			 {
				 // Dismisses only the most recently started dialog.
				 alertDialog.dismiss();
			  }
			 	  
			 /**
			  * Reset when a sign-up reply arrives and set true only after a successful login.
			  */
			 boolean LOGSTATUS=false;
			   public void signupResponse()
			   {LOGSTATUS=false;
			   if(SOAPRESPONSE!=null){
		        	// The reply must be JSON with "Message" and "Data". If parsing fails, the
		        	// exception text becomes strResponse and is shown as a toast, because it is
		        	// not "OK".
		        	try { jObject = new JSONObject(SOAPRESPONSE);
					strResponse =jObject.getString("Message");
					strData = jObject.getString("Data");
					} catch (JSONException e) {
						e.printStackTrace(); 
						strResponse = e.toString();
					}
				// Only an exact "OK" counts as success.
				if(!strResponse.equals("OK"))
				{
					showToast(strResponse);
				}
				else{
					showToast("Sign Up Success");
					txtSignupEmail.setText(txtSignupEmail.getText().toString());
					txtSignupPassword.setText(txtSignupPassword.getText().toString());
					// memberLogin builds its request from the email and password fields on this
					// thread, so the fields must be cleared only after this call.
					memberLogin();
					txtSignupEmail.setText("");
					txtSignupPassword.setText("");
					txtSignupUsername.setText("");
					txtSignupCpassword.setText("");
				}
			   } else {
				   showToast("No response from server");
			   }}
			  
			  public void memberLogin() 
			  {startProgressDialog("Loggin in......");
			  	METHOD_NAME = "MemberLogin";
			  	SOAP_ACTION =Privaza.NAMESPACE+METHOD_NAME;
			  	final SoapObject request = new SoapObject(Privaza.NAMESPACE,METHOD_NAME);
			  	request.addProperty("UserName",Privaza.USER_NAME);
			  	 request.addProperty("Password",Privaza.PASSWORD);
			  	 // Logs in by email, not by username.
			  	 request.addProperty("MemberEmail",txtSignupEmail.getText().toString());
			  	 request.addProperty("MemberPassword",txtSignupPassword.getText().toString());
			  	STATUS_HANDLER="MemberLogin";
			  	new Thread(new Runnable() {
		            public void run() {
		            	soapRequest(request);
		               
		            }
				}).start();
			  	  
			  }
			  
			  public void loginResponse()
				{
			 
			       	if(SOAPRESPONSE!=null)
			            {	try { jObject = new JSONObject(SOAPRESPONSE);
										strResponse =jObject.getString("Message");
										strData = jObject.getString("Data");
										} 
			       	      	catch (JSONException e) 
									{
									e.printStackTrace(); 
									strResponse = e.toString();
									}
										
									if(!strResponse.equals("OK"))
									{
										showToast(strResponse);
									}
									else
									{
										LOGSTATUS=true;
										txtSignupEmail.setText("");
										txtSignupPassword.setText("");
										// The profile is stored before finishing, so the caller
										// can read the preferences when it gets the result.
										setUserData(strData);
										
										  
										  Intent intent = new Intent();
										  // The caller gets RESULT_OK with an empty intent. The
										  // profile data travels only through the preferences.
										  setResult(RESULT_OK, intent);
										  finish();
										    
									}
			        }
			       	else
			       	{
			       		showToast("No response from server");
			       	}
				}
			  
			  
			  public void setUserData(String strObjectData)
				{
					try 
						{JSONObject strjObject = new JSONObject(strObjectData);
						SharedPreferences pref =this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
						pref.edit().putString("Phone", strjObject.getString("Phone")).
						putString("QRCode", strjObject.getString("QRCode")).
						putString("QRCodePic", strjObject.getString("QRCodePic")).
						putString("Website", strjObject.getString("Website")).
						putString("UserName", strjObject.getString("UserName")).
						putString("LastName", strjObject.getString("LastName")).
						putString("Email", strjObject.getString("Email")).
						putString("Gender", strjObject.getString("Gender")).
						putString("Address", strjObject.getString("Address")).
						putString("ProfilePic", strjObject.getString("ProfilePic")).
						putString("FirstName", strjObject.getString("FirstName")).
						putString("UIN", strjObject.getString("UIN")).
						putString("Bio", strjObject.getString("Bio")).commit();

    	
						
						
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(e.toString());
						}
				}


private void showPopup(Activity context, String text) 
{
 	// Dismisses the progress dialog before showing the popup.
 	stopProgressBar();
	// Example: a 480×800 screen gives a 430×650 popup.
	int popupWidth = getWidthScreen()-50;
	int popupHeight =getHeightScreen()-150;
	
	   	// Inflate the popup_layout.xml
	   	LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
	   	LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
	   	View layout = layoutInflater.inflate(R.layout.popup_layout, viewGroup);
	   	
	   	// Creating the PopupWindow
	   	final PopupWindow popup = new PopupWindow(context);
	   	popup.setContentView(layout);
	   	popup.setWidth(popupWidth);
	   	popup.setHeight(popupHeight);
	   	popup.setBackgroundDrawable(new BitmapDrawable());

	   	
	   	// Displaying the popup at the specified location, + offsets.
	   	popup.showAtLocation(layout, Gravity.CENTER, 0, 0);

	   	
	   	Button close= (Button) layout.findViewById(R.id.close);
	    close.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
	    		// The close button is the popup's only explicit way to dismiss it.
	    		popup.dismiss();
	    		}
	 });
}
public int getWidthScreen(){
	Display display = getWindowManager().getDefaultDisplay();
	// The width of the default display in pixels, which sizes the popup.
	int width = display.getWidth();
	return width;
}
public int getHeightScreen(){
	Display display = getWindowManager().getDefaultDisplay();
	int height = display.getHeight();
	return height;
}


}
