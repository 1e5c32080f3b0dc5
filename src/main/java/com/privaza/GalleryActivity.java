/*
 * Runs a photo gallery screen whose pages are children of a ViewFlipper, indexed by the PAGE_
 * constants: event list, photo grid, photo detail and comments. Each user action builds a SOAP
 * request, stores a tag in STATUS_HANDLER and runs soapRequest on a new thread. soapRequest puts
 * the reply string in SOAPRESPONSE and posts to handlerResponse, which picks the matching
 * *Response method on the main thread by that tag. Response methods parse the JSON into the shared
 * jObject, strResponse and strData fields and into parallel String arrays, then update views or
 * start the next request. Opening a photo runs four requests in a fixed chain, each started from
 * the previous response: member profile, event detail, like list, comment count.
 */
package com.privaza;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewFlipper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GalleryActivity extends Activity implements OnClickListener{

	/**
	 * Single progress dialog for the whole screen. startProgressDialog creates it on first use and
	 * stopProgressBar dismisses it.
	 */
	Dialog alertDialog;
	Typeface typface_Bold;
	Typeface typface_Med;
	Typeface typface_Light;
	Typeface typface_BdCnd;
	Typeface typfaceCond;
	Typeface typfaceLtCnd;	
	/**
	 * Set in onCreate to the running instance. The settings buttons use it as the Intent context.
	 */
	public static GalleryActivity galleryActivity;
	/**
	 * Child indexes of galleryFlipper. Their order matters: a grid tap and showCommentPage move
	 * forward by incrementing galleryFlipperCount, and backaction moves back by decrementing it,
	 * so adjacent constants must be adjacent pages.
	 */
	public static final int PAGE_EVENT = 0;
	public static final int PAGE_PHOTO_GALLERY = 1;
	public static final int PAGE_PHOTO_DETAIL = 2;
	public static final int PAGE_COMMENT = 3;
	/**
	 * Index of the flipper child now shown. It is static, so every instance of this activity
	 * shares it.
	 */
	public static int galleryFlipperCount = 0;
	ViewFlipper galleryFlipper;
	SharedPreferences pref;	
	private ImageDownloader img_downloader;
    JSONObject jObject;
	/**
	 * Reply body from the most recent SOAP call, written on the worker thread by soapRequest. Null
	 * means the call threw or returned nothing. Only the latest reply is kept.
	 */
	String SOAPRESPONSE="";
	/**
	 * Tag of the last request started. handlerResponse reads this field to decide which response
	 * method handles the reply.
	 */
	String STATUS_HANDLER = "";
	/**
	 * Event arrays filled by setEventsData: one slot per event shown so far, up to pageSize, all
	 * indexed by eventListPosition.
	 */
	int eventsCount;
	
	String[] UIN;
	String[] Name;
	String[] Description;
	String[] Public;
	String[] Key;
	String[] Start;
	String[] End;
	String[] Filename;	
	String[] EventLogo;
	String[] CloudLogo;	
	String[] InputField;
	/**
	 * Photo arrays filled by setPhotoData: one slot per photo in the latest photo reply, indexed
	 * by selectedImage.
	 */
	String[] PhotoName;
	String[] PhotoEventUIN;
	String[] PhotoMemberUIN;
	String[] PhotoUserName;
	String[] PhotoUpdateDT;
	String[] PhotoChecked;
	String[] PhotoFileName;
	String[] PhotoDescription;
	String[] PhotoEventLogo;
	String[] PhotoUIN;
	String[] PhotoZipUIN;
	/**
	 * Slice of PhotoFileName for the grid page now shown, rebuilt by paginationGallery.
	 */
	String[] PagedPhotoFile;
	String strResponse;
	String strData;	
	

	/**
	 * Footer button of the event list that reveals another page of events.
	 */
	Button btnLoadMore;
	private Button btnEvent, btnPhoto, btnSetting, btnSetting1;
	
	/**
	 * isFirst makes the first refresh only switch tabs. isLoginEvent records that the login2
	 * preference sent the user to one event's photos. isEventPhoto records whether the grid shows
	 * an event's photos rather than the member's own.
	 */
	private boolean isFirst = true;
	private boolean isLoginEvent = false;
	private boolean isEventPhoto = false;
	
	/**
	 * Event array from the last event reply, read by setEventsData.
	 */
	JSONArray r_js=null;
	/**
	 * Event list paging: pageSize grows by defaultPageSize per page and is capped at totalRecords.
	 * For example, with 20 events the list shows 8, then 16, then 20 rows.
	 */
	int defaultPageSize = 8;
	int pageSize = defaultPageSize;
	int currentPage = 0;
	int totalRecords = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.galleryactivity);
        
        // Each font is loaded from assets once here and reused by every later setTypeface call.
        typface_BdCnd = Typeface.createFromAsset(getAssets(), "fonts/AmericanTypewriterStd-BdCnd.otf");
		typface_Bold = Typeface.createFromAsset(getAssets(), "fonts/AmericanTypewriterStd-Bold.otf");
		typfaceCond = Typeface.createFromAsset(getAssets(), "fonts/AmericanTypewriterStd-Cond.otf");
		typface_Light = Typeface.createFromAsset(getAssets(), "fonts/AmericanTypewriterStd-Light.otf");
		typfaceLtCnd = Typeface.createFromAsset(getAssets(), "fonts/AmericanTypewriterStd-LtCnd.otf");
		typface_Med = Typeface.createFromAsset(getAssets(), "fonts/AmericanTypewriterStd-Med.otf");		
		
		btnEvent = (Button)findViewById(R.id.btn_event);
		btnPhoto = (Button)findViewById(R.id.btn_photo);		
		btnSetting = (Button)findViewById(R.id.btnSetting);
		btnSetting1 = (Button)findViewById(R.id.btnSetting1);
		
		// The event tab slides the flipper and reloads the member's events from the server.
		btnEvent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new FlipperEffect().slideLeft(galleryFlipper);
				showEventAttended();
			}
		});		
		
		btnPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new FlipperEffect().slideRight(galleryFlipper);
				showUserPhoto();
			}
		});
		
		// Both settings buttons open SettingActivity. They use the static galleryActivity, which
		// is assigned below, before any click can happen.
		btnSetting.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent settingsIntent = new Intent(GalleryActivity.galleryActivity, SettingActivity.class);
				startActivity(settingsIntent);
			}
		});
		
		btnSetting1.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent settingsIntent = new Intent(GalleryActivity.galleryActivity, SettingActivity.class);
				startActivity(settingsIntent);
			}
		});
		
		// setInstance only needs the views and the fonts loaded above. galleryFlipper, pref and
		// btnLoadMore are assigned after it.
		setInstance();
		
		UtilsLog.Log("GalleryActivity", "Start...");
		galleryActivity = this;
		galleryFlipper = (ViewFlipper)findViewById(R.id.gallery_flipper);
		// This preferences file holds the member UIN, the login2 flag and the EventUIN that the
		// requests in this class read.
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		// Built in code rather than in the layout. createListView attaches it to the event list as
		// a footer.
		btnLoadMore = new Button(this);
		img_downloader = new ImageDownloader();
	}

	/**
	 * The first call only asks Privaza to switch to tab 0. Each later call resets the selection,
	 * loads either the stored event's photos or the member's own photos, and binds the search
	 * button.
	 */
	public void refreshGalleryActivity()
	{
		if(isFirst)
		{
			isFirst = false;
			new Privaza().switchTab(0);
			
		}else{
			
			// Zeroed because the arrays these index are about to be replaced by a new reply.
			selectedImage = 0;
			eventListPosition = 0; 
			
			Log.e("Gallery", "is Sign in: " + pref.getBoolean("login2", false));
			// When login2 is true, the stored EventUIN's photos are loaded with isLoginEvent set,
			// so setEventDetails shows the grid without the public, attendance or key checks.
			if(pref.getBoolean("login2", false))
			{
				isLoginEvent = true;
				new FlipperEffect().slideLeft(galleryFlipper);
				showEventPhoto(pref.getString("EventUIN", ""));
			}else{						
				new FlipperEffect().slideLeft(galleryFlipper);
				isLoginEvent = false;
				showUserPhoto();
			}
			

			Button imageSearch = (Button) findViewById(R.id.postSearch);
			EditText searchKey = (EditText) findViewById(R.id.editSearcheventGallery);
			searchKey.setTypeface(typface_Med);
			
			// Re-bound on every later refresh. setOnClickListener replaces the previous listener
			// rather than adding another.
			imageSearch.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					hideKeyboard(v);
					processSearch();
				}
			});
		}
	}
	
	/**
	 * Shows the event page and asks for the member's events. The tag is "EventGetAll", so the
	 * reply goes through eventGetAllResponse just like a search result.
	 */
	public void showEventAttended()
	{		
		galleryFlipperCount = PAGE_EVENT;
		galleryFlipper.setDisplayedChild(galleryFlipperCount);
		
		// The handler's EventGetAll branch dismisses this dialog after the list is built.
		startProgressDialog("Please wait...");
		Privaza.METHOD_NAME = "EventGetPersonal";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
		request.addProperty("UserName",Privaza.USER_NAME);
        request.addProperty("Password",Privaza.PASSWORD);
        request.addProperty("MemberUIN", pref.getString("UIN", ""));
        STATUS_HANDLER = "EventGetAll";
    		
        // The SOAP call blocks, so it runs on its own thread, and Android forbids network access
        // on the main thread. The result returns through handlerResponse.
        new Thread(new Runnable() 
		{
			public void run()
			{
				soapRequest(request);
			}
		}).start();
	}
	
	public void showUserPhoto()
	{		
		// Own-photo mode: the event tab is shown, and the grid adapter is cleared so old
		// thumbnails are not visible while the reply loads.
		isEventPhoto = false;
		btnEvent.setVisibility(View.VISIBLE);		
		((GridView)(findViewById(R.id.gridGallery))).setAdapter(null);
		galleryFlipperCount = PAGE_PHOTO_GALLERY;
		galleryFlipper.setDisplayedChild(galleryFlipperCount);
				
		startProgressDialog("Please wait...");
		Privaza.METHOD_NAME = "PhotoGetPersonal";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
		request.addProperty("UserName",Privaza.USER_NAME);
        request.addProperty("Password",Privaza.PASSWORD);
        request.addProperty("MemberUIN", pref.getString("UIN", ""));
        // Shares a response path with PhotoGetEvent: both branches end in
        // showMemberBarEventsResoponse.
        STATUS_HANDLER = "PhotoGetPersonal";
		    		
        new Thread(new Runnable() 
		{
			public void run()
			{
				soapRequest(request);
			}
		}).start();
	}
	
	private void showEventPhoto(String EventUIN)
	{			
		// isEventPhoto makes setEventDetails apply the public, attendance and key checks before
		// the grid is shown, unless isLoginEvent is also set.
		isEventPhoto = true;
		galleryFlipperCount = PAGE_PHOTO_GALLERY;		
		startProgressDialog("Please wait...");		
		galleryFlipper.setDisplayedChild(galleryFlipperCount);		
		btnEvent.setVisibility(View.GONE);		
		((GridView)(findViewById(R.id.gridGallery))).setAdapter(null);
				
		Privaza.METHOD_NAME = "PhotoGetEvent";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
		request.addProperty("UserName",Privaza.USER_NAME);
        request.addProperty("Password",Privaza.PASSWORD);
        request.addProperty("EventUIN", EventUIN);
        STATUS_HANDLER = "PhotoGetEvent";
		    		
        new Thread(new Runnable() 
		{
			public void run()
			{
				soapRequest(request);
			}
		}).start();
	}
	
	/**
	 * An empty keyword calls EventGetAll and any other text calls EventGetFiltered. Keyword is
	 * sent either way, and both use the EventGetAll tag, so their replies are handled the same.
	 */
	public void processSearch()
	{
		EditText searchKey = (EditText) findViewById(R.id.editSearcheventGallery);
		startProgressDialog("Please wait...");
		if (searchKey.getText().toString().equals(""))
		{
			Privaza.METHOD_NAME = "EventGetAll";
		}
		else
		{
			Privaza.METHOD_NAME = "EventGetFiltered";
		}
		Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
		request.addProperty("UserName",Privaza.USER_NAME);
        request.addProperty("Password",Privaza.PASSWORD);
        request.addProperty("Keyword",searchKey.getText().toString());
        STATUS_HANDLER = "EventGetAll";
    		
        new Thread(new Runnable() 
		{
			public void run()
			{
				soapRequest(request);
			}
		}).start();
	}
	
	/**
	 * Expects a JSON object with Message and Data. A parse failure puts the exception text in
	 * strResponse, which is not "OK", so that text is shown as a toast.
	 */
	public void eventGetAllResponse()
	{
		if(SOAPRESPONSE!=null)
		{
			try 
	        {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse= jObject.getString("Message");
				strData= jObject.getString("Data");
				
	        } catch (JSONException e)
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
				// Reset so that setEventsData, which increments it first, starts at page 1 with 8
				// rows.
				currentPage = 0;
				setEventsData();
				createListView();
			}
		}
		else
		{
			showToast("No response from server");
		}
	}
	
	/**
	 * Result of the last EventAttended check. setEventDetails reads it to decide whether to ask
	 * for an event key, and PhotoUnsuitableResponse reads it to decide which photos to reload.
	 */
	boolean eventAttended = false;
	/**
	 * Asks whether the member attended the event at eventListPosition, which requires UIN to have
	 * been filled by setEventsData. The dialog it opens is dismissed later, by the PhotoGetEvent
	 * branch.
	 */
	public void isEventAtteneded()
	{
		startProgressDialog("Please wait...");
		Privaza.METHOD_NAME = "EventAttended";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
		request.addProperty("UserName",Privaza.USER_NAME);
        request.addProperty("Password",Privaza.PASSWORD);
        request.addProperty("MemberUIN", pref.getString("UIN", ""));
        request.addProperty("EventUIN",UIN[eventListPosition]);
        STATUS_HANDLER = "EventAttended";
    		
        new Thread(new Runnable() 
		{
			public void run()
			{
				soapRequest(request);
			}
		}).start();
	}
	
	/**
	 * Both outcomes continue to showMemberBarEvents; only eventAttended differs. A parse failure
	 * or any Message other than "OK" counts as not attended.
	 */
	public void eventAttendedResoponse()
	{
		if(SOAPRESPONSE != null)
		{
			try 
            {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse= jObject.getString("Message");
				strData= jObject.getString("Data");
            } catch (JSONException e) 
            {
                    e.printStackTrace();
                    strResponse = e.toString();
                    showToast(e.toString());
            }
			if(!strResponse.equals("OK")){				
				eventAttended	= false;
				showMemberBarEvents();
			}
			else
			{
				eventAttended	= true;
				showMemberBarEvents();
			}			
		}else{
			showToast("No response from server");
		}
	}
	
	public void populatememberBar()
	{	
	}
	
	public void callEventDetail()
	{
		populatememberBar();
	}
	
	/**
	 * Reads Data as an array and keeps the Name of its first element in strData.
	 */
	public void eventDetailResponse()
	{
		if(SOAPRESPONSE != null)
		{
			try 
	        {
				jObject = new JSONObject(SOAPRESPONSE);
				JSONArray galleryList = jObject.getJSONArray("Data");
				strData =  galleryList.getJSONObject(0).getString("Name");
	        } catch (JSONException e)
	        {
	             e.printStackTrace();
	             showToast(e.toString());
	        }   
			
			if(!strResponse.equals("OK"))
			{
				showToast(strResponse);
			}	
		}else{
			showToast("No response from server");
		}
	}	
	/**
	 * Row index of the event tapped in the list, used to index the event arrays.
	 */
	int eventListPosition = 0;
	/**
	 * Slides toward the grid and requests the photos of the selected event.
	 */
	public void showMemberBarEvents()
	{
		new FlipperEffect().slideLeft(galleryFlipper);
		showEventPhoto(UIN[eventListPosition]);
	}
	
	/**
	 * Handles replies to both PhotoGetEvent and PhotoGetPersonal. The dialog is dismissed before
	 * parsing, and an "OK" reply leads to setEventDetails.
	 */
	public void showMemberBarEventsResoponse()
	{
		if(SOAPRESPONSE != null){
			stopProgressBar();
			try 
            {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse= jObject.getString("Message");
				strData= jObject.getString("Data");
            } catch (JSONException e) 
            {
                    e.printStackTrace();
                    strResponse = e.toString();
            }
			if(!strResponse.equals("OK")){
				showToast(strResponse);
			}
			else
			{
				setEventDetails();
			}			
		}else{
			showToast("No response from server");
		}
	}	
	
	/**
	 * Photo arrays are always filled first. The grid is then shown at once for the member's own
	 * photos or a login event. Otherwise it is shown for a public event or an attended one, and in
	 * every other case the user is asked for the key. Example: a non-public event the member has
	 * not attended goes to askEventKey.
	 */
	public void setEventDetails()
	{
		setPhotoData();
		
		if((isEventPhoto && isLoginEvent) || !isEventPhoto)
		{				
			setGridGallery();
		}
		else
		{
			// setEventsData stores "true" when an event has no Public field, so such events pass
			// this check.
			if(Public[eventListPosition].equals("true"))
			{
				setGridGallery();
			}
			else
			{
				if(eventAttended)
				{
					setGridGallery();
				}
				else
				{
					askEventKey();
				}
			}
		}
	}
	
	/**
	 * Hides the grid layout and shows the key entry layout. The entered key is compared
	 * case-insensitively with the selected event's Key, so "AbC" matches "abc". The field is
	 * cleared after every attempt, whether it matched or not.
	 */
	public void askEventKey()
	{
		final LinearLayout eventKeyLayout = (LinearLayout) findViewById(R.id.keyLayout);
		final LinearLayout keyLayout = (LinearLayout) findViewById(R.id.gridLayout);		
		keyLayout.setVisibility(View.GONE);
		eventKeyLayout.setVisibility(View.VISIBLE);
		final EditText edtKey = (EditText)findViewById(R.id.editEventKeyGallery);
		
		edtKey.setOnEditorActionListener(new DoneOnEditorActionListener());
		Button btnEnterKey = (Button) findViewById(R.id.btnEnterKey);
		TextView txtGalleryKey1 = (TextView) findViewById(R.id.txtGalleryKey1);
		TextView txtGalleryKey2 = (TextView) findViewById(R.id.txtGalleryKey2); 
		
		edtKey.setTypeface(typface_Med);
		btnEnterKey.setTypeface(typface_Med);
		txtGalleryKey1.setTypeface(typface_Med);
		txtGalleryKey2.setTypeface(typface_Med);		
		
		btnEnterKey.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				hideKeyboard(v);
				if(edtKey.getText().toString().toLowerCase().equals(Key[eventListPosition].toLowerCase()))
				{					
					setGridGallery();
				}
				else
				{
					showToast("Invalid Key");
				}
				edtKey.setText("");
			}
		});
	}
	
	/**
	 * Sizes every photo array to the Data array. A row with a missing field leaves that row's
	 * remaining slots null and shows a toast, and the loop goes on. A local r_js is used, so the
	 * event array in the field is not replaced.
	 */
	public void setPhotoData()
	{
		JSONArray r_js=null;
		try 
		{
			r_js = jObject.getJSONArray("Data");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
        PhotoName= new String[r_js.length()];
        PhotoEventUIN= new String[r_js.length()];
        PhotoDescription= new String[r_js.length()];
        PhotoUpdateDT= new String[r_js.length()];
        PhotoChecked= new String[r_js.length()];
        PhotoFileName= new String[r_js.length()];
        PhotoEventLogo= new String[r_js.length()];
        PhotoMemberUIN= new String[r_js.length()];
        PhotoUserName= new String[r_js.length()];
        PhotoUIN= new String[r_js.length()];
        PhotoZipUIN= new String[r_js.length()];
        
        for(int i = 0; i < r_js.length(); i++) 
		{
            try 
            {
                    JSONObject ar = r_js.getJSONObject(i);
                    
                    PhotoUIN[i] = ar.getString("UIN");
                    PhotoMemberUIN[i] = ar.getString("MemberUIN");
                    PhotoEventUIN[i] = ar.getString("EventUIN");
                    PhotoUserName[i] = ar.getString("UserName");
                    // PhotoName gets the full-size URL from PhotoURL and is loaded on the detail
                    // page. PhotoFileName feeds the grid thumbnails.
                    PhotoName[i] = ar.getString("PhotoURL");
                    
                    PhotoDescription[i] = ar.getString("Description");              
                    PhotoFileName[i] = ar.getString("FileName");
                    
            } catch (JSONException e) 
		    {
                    e.printStackTrace();
                    showToast(e.toString());
            }
		}
	}
	
	/**
	 * Each call advances currentPage, re-reads Data from jObject and rebuilds the event arrays
	 * from index 0 up to pageSize. Example with 20 records: the first call gives pageSize 8 and
	 * shows Load More, the second gives 16, and the third gives 24, capped to 20, which equals
	 * totalRecords, so the button is hidden.
	 */
	public void setEventsData(){
		try 
		{
			r_js = jObject.getJSONArray("Data");
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		currentPage = currentPage + 1;
		totalRecords = r_js.length();
		pageSize = defaultPageSize * currentPage;
		
		if(pageSize > totalRecords){
			pageSize  = totalRecords;
		}
		
		if(pageSize == totalRecords){
			btnLoadMore.setVisibility(View.INVISIBLE);
		}else{
			btnLoadMore.setVisibility(View.VISIBLE);
		}
		
		UIN= new String[pageSize];
		Name= new String[pageSize];
		Description= new String[pageSize];
		Public= new String[pageSize];
		Key= new String[pageSize];
		Start= new String[pageSize];
		End= new String[pageSize];
		Filename= new String[pageSize];		
		EventLogo=new String[pageSize];		
		CloudLogo= new String[pageSize];		
		InputField= new String[pageSize];
		
		for(int i = 0; i < pageSize; i++) 
		{
            try 
            {
                    JSONObject ar = r_js.getJSONObject(i);                    
                    UIN[i] = ar.getString("UIN");
                    Name[i] = ar.getString("Name");
                    Description[i] = ar.getString("Description");
                    try
                    {
                    	Public[i] = ar.getString("Public");
                    }catch(JSONException e)
                    {
                    	// A missing Public field makes the event count as public.
                    	Public[i] = "true";
                    }
                    Key[i] = ar.getString("Key");                    
                    Start[i] = ar.getString("Start");              
                    End[i] = ar.getString("End");
                    Filename[i] = ar.getString("FileName");
                    EventLogo[i] = ar.getString("EventLogo");                    
                    CloudLogo[i] = ar.getString("CloudLogo");
                    InputField[i] = ar.getString("InputField");
            } catch (JSONException e) {
                    e.printStackTrace();
            }
		}
	}
	
    /**
     * The footer is added only when the list has none yet, and before setAdapter, because older
     * ListView versions require footers to be added before the adapter is set.
     */
    public void createListView()
    {        
        ListView gallery_list = (ListView)findViewById(R.id.gallery_list);
		if(gallery_list.getFooterViewsCount() <=0)
		{
			btnLoadMore.setText("Load More");
			gallery_list.addFooterView(btnLoadMore);
	        btnLoadMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Load More reuses the reply already held in jObject with one more page, and
					// makes no network call.
					setEventsData();
                    createListView();
				}
			});
		}
	        
		// A new adapter is built on every call, showing Name, Description and Filename for the
		// rows in the arrays.
		LazyAdapter galleryList_adapter=new LazyAdapter(this,Name,Description,Filename);
		gallery_list.setAdapter(galleryList_adapter);
		gallery_list.setDivider(null);
		gallery_list.setDividerHeight(0);
		gallery_list.setCacheColorHint(0);
		// A row tap records the position, clears the grid and starts the attendance check. That
		// check's reply leads on to the event's photos.
		gallery_list.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{					
				btnEvent.setVisibility(View.GONE);
				eventListPosition = position;
				((GridView) findViewById(R.id.gridGallery)).setAdapter(null);
				isEventAtteneded();
			}
		});
    }    
    
    /**
     * currentGalleryPage is the grid page index. availableNext is set by paginationGallery.
     * imageStartFrom is the PhotoFileName index of the first cell on the page, used to map a grid
     * position back to selectedImage.
     */
    int currentGalleryPage;
    boolean availableNext = false;
    int imageStartFrom = 0; 
    ProgressDialog progDialog;
    /**
     * Always starts at grid page 0, then builds the grid from that slice.
     */
    public void setGridGallery()
    {
    	currentGalleryPage = 0;
    	paginationGallery(currentGalleryPage);
    	((GridView)(findViewById(R.id.gridGallery))).setAdapter(null);
		displayGrid();
    }
    
    /**
     * Swaps the key layout for the grid and binds a fresh ImageAdapter plus the paging buttons.
     * Each call replaces the listeners, so paging back and forth does not stack handlers.
     */
    public void displayGrid()
    {
    	final LinearLayout eventKeyLayout = (LinearLayout) findViewById(R.id.keyLayout);
    	final LinearLayout gridLayout = (LinearLayout) findViewById(R.id.gridLayout);
		eventKeyLayout.setVisibility(LinearLayout.GONE);
		gridLayout.setVisibility(LinearLayout.VISIBLE);
		
		GridView gridGallery = (GridView)findViewById(R.id.gridGallery);
        gridGallery.setAdapter(new ImageAdapter(this, R.layout.gridview, PagedPhotoFile,1));
        gridGallery.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// Moves one flipper child forward, from the grid to the photo detail page.
				galleryFlipperCount++;
				new FlipperEffect().slideLeft(galleryFlipper);	
				galleryFlipper.setDisplayedChild(galleryFlipperCount);			
				// Grid positions are relative to the page. For example, page 1 starts at 12, so
				// tapping cell 3 selects photo 15.
				selectedImage = imageStartFrom + position;
				prepareDataforShowSelectedImage();
			}
        });
        
        Button btnmore = (Button)findViewById(R.id.btnMore);
        btnmore.setTypeface(typface_Med);
        
        btnmore.setOnClickListener(new View.OnClickListener() {
			
	    	@Override
			public void onClick(View v) 
			{
	    		// Only reachable while availableNext keeps this button visible.
	    		currentGalleryPage = currentGalleryPage + 1;
	        	paginationGallery(currentGalleryPage);
	        	((GridView)(findViewById(R.id.gridGallery))).setAdapter(null);        	
	        	displayGrid();
			}
		});
        
        Button btnprev = (Button)findViewById(R.id.btnPrev);
        btnprev.setTypeface(typface_Med);
        
        btnprev.setOnClickListener(new View.OnClickListener() {			
	    	@Override
			public void onClick(View v) 
			{
	    		currentGalleryPage = currentGalleryPage - 1;
	        	paginationGallery(currentGalleryPage);
	        	((GridView)(findViewById(R.id.gridGallery))).setAdapter(null);
	        	displayGrid();
			}
		});
        
        // More is shown only when over 12 photos remain from the page start. Prev is hidden on
        // page 0.
        if(availableNext)
        {
        	btnmore.setVisibility(View.VISIBLE);
        }
        else
        {
        	btnmore.setVisibility(View.GONE);
        }
        
        if(currentGalleryPage == 0)
        {
        	btnprev.setVisibility(View.GONE);
        }
        else
        {
        	btnprev.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * First step of the detail chain: it fetches the profile of the photo's member. The dialog
     * opened here stays up until the PhotoCommentGetPhoto branch dismisses it.
     */
    public void prepareDataforShowSelectedImage()
    {
    	startProgressDialog("Please wait...");
    	Privaza.METHOD_NAME = "MemberGetProfile";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);		
		request.addProperty("UserName",Privaza.USER_NAME);
		request.addProperty("Password",Privaza.PASSWORD);
		request.addProperty("MemberUIN", PhotoMemberUIN[selectedImage]);
		STATUS_HANDLER = "MemberGetProfile";
    		
        new Thread(new Runnable() 
		{
			public void run()
			{
				soapRequest(request);
			}
		}).start();
    }
        
    /**
     * On "OK", Data must parse as a JSON object; if it does not, the catch shows a toast and the
     * image is not loaded. The photo itself comes from PhotoName, not from the profile.
     */
    public void prepareDataforShowSelectedImageResponse()
    {
    	if(SOAPRESPONSE!=null)
		{
    		try 
            {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse= jObject.getString("Message");
				strData= jObject.getString("Data");
            } catch (JSONException e) 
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
				try
				{
					JSONObject selectedImageJSON = new JSONObject(strData);
					ImageView selectedImageGallery = (ImageView) findViewById(R.id.imageSelectedGallery);
					Display display = getWindowManager().getDefaultDisplay();
			        int width = display.getWidth();
			        // Height is 1.2 times the screen width. For example, a 1080 px wide screen
			        // gives 1296 px.
			        selectedImageGallery.getLayoutParams().height = (int) (width * 1.2);
			        
			        	// Cleared so the previous photo is not shown while the new one downloads.
			        	selectedImageGallery.setImageBitmap(null);
				        String url;
				        url = PhotoName[selectedImage];
				        UtilsLog.Log("GalleryActivity", "IMG URL: " + url + " " + selectedImage);
				        
				        DrawableManager dmr = new DrawableManager();
			            dmr.fetchDrawableOnThread(url, selectedImageGallery);			        
				} catch (JSONException e) 
	            {
	                 e.printStackTrace();
	                 showToast(e.toString());
		        }
			}		    
		}
		else
		{
		    showToast("No response from server");
		 }
    	// Runs whatever the outcome above, so the chain continues after an error toast.
    	getEventDetails();
    }
    
    /**
     * The tag "getEventDetail" routes this reply to getEventDetailsResponse.
     */
    public void getEventDetails()
    {
    	Privaza.METHOD_NAME = "EventDetail";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);		
		request.addProperty("UserName",Privaza.USER_NAME);
		request.addProperty("Password",Privaza.PASSWORD);
		request.addProperty("EventUIN", PhotoEventUIN[selectedImage]);
		STATUS_HANDLER = "getEventDetail";
    		
        new Thread(new Runnable() 
		{
			public void run()
			{
				soapRequest(request);
			}
		}).start();
    }
    
    /**
     * Only reports a failure; extraCounts runs in every case.
     */
    public void getEventDetailsResponse()
    {
    	if(SOAPRESPONSE!=null)
		{
    		try 
            {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse= jObject.getString("Message");
				strData= jObject.getString("Data");
            } catch (JSONException e) 
            {
                    e.printStackTrace();
                    strResponse = e.toString();
            }                  
		    if(!strResponse.equals("OK"))
		    {
				showToast(strResponse);
			}
		}
		else
		{
		    showToast("No response from server");
		 }
    	extraCounts();
    }
    
    /**
     * Requests the like list of the open photo. PhotoLikeCreateResponse also calls it to refresh
     * the count after a like.
     */
    public void extraCounts()
    {
    	Privaza.METHOD_NAME = "PhotoLikeGetPhoto";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);		
		request.addProperty("UserName",Privaza.USER_NAME);
		request.addProperty("Password",Privaza.PASSWORD);
		request.addProperty("PhotoUIN", PhotoUIN[selectedImage]);
		STATUS_HANDLER = "PhotoLikeGetPhoto";
    		
        new Thread(new Runnable() 
		{
			public void run()
			{
				soapRequest(request);
			}
		}).start();
    }
    
    /**
     * Data is a comma-separated list, and its piece count is the number of likes: "a,b,c" gives "3
     * Likes". An empty string is handled separately, because "".split(",") returns one element and
     * would read as 1 like.
     */
    public void extraCountsResponse()
    {
    	if(SOAPRESPONSE!=null){
    		try 
            {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse= jObject.getString("Message");
				UtilsLog.Log("GalleryActivity", "Data: " + jObject);
				strData= jObject.getString("Data");
            } catch (JSONException e) 
            {
                    e.printStackTrace();
                    strResponse = e.toString();
            }                  
		    if(!strResponse.equals("OK")){
				showToast(strResponse);
			}else{
				Button btnLikes = (Button) findViewById(R.id.btnLike);
				String[] tmp = strData.split(",");
				if(!strData.equals("")){
					btnLikes.setText(tmp.length + " Likes");
				}else{
					btnLikes.setText("0 Likes");
				}
			}		    
		}else{
		    showToast("No response from server");
		 }
    	// Runs whatever the outcome above, continuing the chain.
    	extraCommentCounts();
    }
    
    /**
     * Requests the comment count of the open photo. backaction also calls it when returning from
     * the comment page to the detail page.
     */
    public void extraCommentCounts()
    {
    	Privaza.METHOD_NAME = "PhotoCommentGetPhoto";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);		
		request.addProperty("UserName",Privaza.USER_NAME);
		request.addProperty("Password",Privaza.PASSWORD);
		request.addProperty("PhotoUIN", PhotoUIN[selectedImage]);
		STATUS_HANDLER = "PhotoCommentGetPhoto";
    		
        new Thread(new Runnable() 
		{
			public void run()
			{
				soapRequest(request);
			}
		}).start();
    }
    
    /**
     * Data is used directly as the count text, so "5" gives "5 Comments". showSelectedImage runs
     * at the end in every case.
     */
    public void extraCommentResponse()
    {
    	if(SOAPRESPONSE!=null){
    		try 
            {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse= jObject.getString("Message");
				strData= jObject.getString("Data");
            } catch (JSONException e) 
            {
                    e.printStackTrace();
                    strResponse = e.toString();
            }                  
		    if(!strResponse.equals("OK")){
				showToast(strResponse);
			}else{
				Button btnComments = (Button) findViewById(R.id.btnComment);
				btnComments.setText(strData + " Comments");
			}		    
		}else{
		    showToast("No response from server");
		 }
    	showSelectedImage();
    }
    
    /**
     * Last step of the chain: it binds the like, comment and flag buttons. Each handler reads
     * selectedImage when clicked.
     */
    public void showSelectedImage()
    {
    	Button btnLikes = (Button) findViewById(R.id.btnLike);
    	Button btnComments = (Button) findViewById(R.id.btnComment);
    	Button btnFlag = (Button) findViewById(R.id.btnFlag);
    	    	
    	btnLikes.setOnClickListener(new View.OnClickListener() {			
	    	@Override
			public void onClick(View v) 
			{
	    		PhotoLikeCreate();
			}
		});
    	
    	btnComments.setOnClickListener(new View.OnClickListener() {			
	    	@Override
			public void onClick(View v) 
			{
	    		showCommentPage();
			}
		});
    	
    	 btnFlag.setOnClickListener(new View.OnClickListener() {			
	    	@Override
			public void onClick(View v) 
			{
	    		PhotoUnsuitable();
			}
		});
    }	
    
    /**
     * Moves one flipper child forward, from detail to comments, binds the post button and loads
     * the comments. The PhotoCommentGetPhoto flow's CommentGetPhoto branch dismisses the dialog.
     */
    public void showCommentPage()
    {
    	galleryFlipperCount++;
    	new FlipperEffect().slideLeft(galleryFlipper);
		galleryFlipper.setDisplayedChild(galleryFlipperCount);
		
		final EditText txtAddComment = (EditText) findViewById(R.id.editAddComment);
		Button addComment = (Button) findViewById(R.id.postComment);
		addComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(v);
				CommentCreate(txtAddComment.getText().toString());
				txtAddComment.setText("");
			}
		});		
		startProgressDialog("Please wait...");
		CommentGetPhoto();
    }
    
    /**
     * Posts the comment text for the open photo as the stored member.
     */
    public void CommentCreate(String comment)
    {
    	startProgressDialog("Please wait...");
    	Privaza.METHOD_NAME = "CommentCreate";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);		
		request.addProperty("UserName",Privaza.USER_NAME);
		request.addProperty("Password",Privaza.PASSWORD);
		request.addProperty("PhotoUIN", PhotoUIN[selectedImage]);
		request.addProperty("MemberUIN", pref.getString("UIN", ""));
		request.addProperty("CommentText", comment);
		STATUS_HANDLER = "CommentCreate";
    		
        new Thread(new Runnable() 
		{
			public void run()
			{
				soapRequest(request);
			}
		}).start();
    }
    
    /**
     * On "OK", reloads the comment list so the new comment appears. The handler dismisses the
     * dialog after this returns.
     */
    public void CommentCreateResponse() 
    {
    	if(SOAPRESPONSE!=null)
		{
    		try 
            {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse= jObject.getString("Message");
				strData= jObject.getString("Data");
            } catch (JSONException e) 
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
		    	CommentGetPhoto();
			}		    
		}
		else
		{
		    showToast("No response from server");
		}
    }
    
    /**
     * Opens no dialog itself; its callers do that first.
     */
    public void CommentGetPhoto()
    {
    	Privaza.METHOD_NAME = "CommentGetPhoto";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);		
		request.addProperty("UserName",Privaza.USER_NAME);
		request.addProperty("Password",Privaza.PASSWORD);
		request.addProperty("PhotoUIN", PhotoUIN[selectedImage]);
		STATUS_HANDLER = "CommentGetPhoto";
    		
        new Thread(new Runnable() 
		{
			public void run()
			{
				soapRequest(request);
			}
		}).start();
    }
   
    /**
     * By the time this runs, the handler has already dismissed the dialog.
     */
    public void CommentGetPhotoResponse() 
    {
    	if(SOAPRESPONSE!=null)
		{
    		try 
            {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse= jObject.getString("Message");
				strData= jObject.getString("Data");
            } catch (JSONException e) 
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
		    	listComment();
			}		    
		}
		else
		{
		    showToast("No response from server");
		}
    }
    
    /**
     * Builds three parallel arrays from Data for the comment list. A row missing a field keeps
     * nulls in its remaining slots.
     */
    public void listComment()
    {
    	JSONArray r_jsBanner=null;
		try 
		{
			r_jsBanner = jObject.getJSONArray("Data");
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		String[] CommentUserName= new String[r_jsBanner.length()];
		String[] CommentPF= new String[r_jsBanner.length()];
		String[] CommentDesc= new String[r_jsBanner.length()];
		
		for(int i = 0; i < r_jsBanner.length(); i++) 
		{
            try 
            {
                    JSONObject arComments = r_jsBanner.getJSONObject(i);
                                        
                    CommentUserName[i] = arComments.getString("UserName");
                    CommentPF[i] = arComments.getString("ProfilePic");
                    CommentDesc[i] = arComments.getString("Comment");
                    
            } catch (JSONException e) {
                    e.printStackTrace();
            }
		}	
		ListView listComment = (ListView) findViewById(R.id.listComment);		
		// Uses the listcomment row layout with user name, comment text and profile picture.
		LazyAdapter commentApapter=new LazyAdapter(GalleryActivity.this, CommentUserName, CommentDesc, CommentPF, R.layout.listcomment);
		listComment.setAdapter(commentApapter);
		listComment.setDivider(null);
		listComment.setDividerHeight(0);
		listComment.setCacheColorHint(0);
    }
    
    /**
     * Reports the open photo as unsuitable.
     */
    public void PhotoUnsuitable() 
    {
    	startProgressDialog("Please wait...");
    	
    	Privaza.METHOD_NAME = "PhotoUnsuitable";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);		
		request.addProperty("UserName",Privaza.USER_NAME);
		request.addProperty("Password",Privaza.PASSWORD);
		request.addProperty("PhotoUIN", PhotoUIN[selectedImage]);
		STATUS_HANDLER = "PhotoUnsuitable";
    		
        new Thread(new Runnable() 
		{
			public void run()
			{
				soapRequest(request);
			}
		}).start();
    }
    
    /**
     * On "OK", returns to the grid and reloads it. If the member attended the selected event, that
     * event's photos are reloaded; otherwise the same login2 routing as refreshGalleryActivity
     * applies. Both paths reset galleryFlipperCount to the grid page.
     */
    public void PhotoUnsuitableResponse() 
    {
    	if(SOAPRESPONSE != null)
		{
			try 
            {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse= jObject.getString("Message");
				strData= jObject.getString("Data");
            } catch (JSONException e) 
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
				new FlipperEffect().slideRight(galleryFlipper);
				showToast("Photo has been reported as unsuitable");
				
				((GridView)(findViewById(R.id.gridGallery))).setAdapter(null);
				if(eventAttended){
					showEventPhoto(UIN[eventListPosition]);
				}else{
					if(pref.getBoolean("login2", false)){
						isLoginEvent = true;
						new FlipperEffect().slideLeft(galleryFlipper);
						showEventPhoto(pref.getString("EventUIN", ""));
					}else{						
						new FlipperEffect().slideLeft(galleryFlipper);
						isLoginEvent = false;
						showUserPhoto();
					}
				}
			}	
		}else{
			showToast("No response from server");
		}
    }
    
    /**
     * Adds a like from the stored member to the open photo.
     */
    public void PhotoLikeCreate() 
    {
    	startProgressDialog("Please wait...");
    	Privaza.METHOD_NAME = "PhotoLikeCreate";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);		
		UtilsLog.Log("GalleryActivity", "UserLike: " + Privaza.USER_NAME);
		request.addProperty("UserName",Privaza.USER_NAME);
		request.addProperty("Password",Privaza.PASSWORD);
		request.addProperty("PhotoUIN", PhotoUIN[selectedImage]);
		request.addProperty("MemberUIN", pref.getString("UIN", ""));
		STATUS_HANDLER = "PhotoLikeCreate";
    		
        new Thread(new Runnable() 
		{
			public void run()
			{
				soapRequest(request);
			}
		}).start();
    }
    
	/**
	 * On "OK", refreshes the counts through extraCounts, whose chain ends with the dialog being
	 * dismissed. On a reply other than "OK", the dialog is dismissed here.
	 */
	public void PhotoLikeCreateResponse() 
    {
    	if(SOAPRESPONSE != null)
		{
			try 
            {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse= jObject.getString("Message");
				strData= jObject.getString("Data");
            } catch (JSONException e) 
            {
                    e.printStackTrace();
                    strResponse = e.toString();
            }
			if(!strResponse.equals("OK"))
			{
				showToast(strResponse);
				stopProgressBar();
			}
			else
			{
				extraCounts();
			}
		}else{
			showToast("No response from server");
		}
    }	

	/**
	 * Index of the open photo in the Photo arrays.
	 */
	int selectedImage = 0;
	/**
	 * Runs on a worker thread. It sends a SOAP 1.1 envelope in ksoap2's .NET style to Privaza.URL
	 * with the current SOAP_ACTION, then stores the first property of the reply body as
	 * SOAPRESPONSE. Any exception, including a failed cast of bodyIn, leaves result null, and the
	 * response methods report that as "No response from server".
	 */
	public void soapRequest(SoapObject request)
	{
		SoapObject result = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.dotNet = true;		
		envelope.setOutputSoapObject(request);
		// Log only the method name; the request carries the service password
		Log.e("Debug","request: "+request.getName());
		HttpTransportSE androidHttpTransport = new HttpTransportSE(Privaza.URL);
		androidHttpTransport.debug = true;
		try
		{
			UtilsLog.Log("GalleryActivity", "soapRequest: " + Privaza.SOAP_ACTION);
			androidHttpTransport.call(Privaza.SOAP_ACTION, envelope);
	        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	        result = (SoapObject) envelope.bodyIn;
	        Log.e("Debug","result: "+result);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		if (result != null)
		{
			SOAPRESPONSE = result.getProperty(0).toString();
		}
		else
		{
			SOAPRESPONSE = null;
		}
		
		// The bundle carries the tag, but the handler reads STATUS_HANDLER directly instead.
		Message myMessage = new Message();
    	Bundle resBundle = new Bundle();
    	resBundle.putString("status", STATUS_HANDLER);
    	myMessage.obj = resBundle;
    	
    	handlerResponse.sendMessage(myMessage);
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. Branches that end a flow dismiss the dialog. Branches whose response
	 * method starts another request leave it showing.
	 */
	public Handler handlerResponse = new Handler() 
	{
		public void handleMessage(android.os.Message msg)
		{
			if(STATUS_HANDLER.equals("EventGetAll"))
			{
				eventGetAllResponse();
				stopProgressBar();	
			}
			else
			if(STATUS_HANDLER.equals("EventAttended"))
			{
				eventAttendedResoponse();				
			}
			else
			if(STATUS_HANDLER.equals("PhotoGetEvent"))
			{
				// showMemberBarEventsResoponse also dismisses the dialog, so it is dismissed more
				// than once on this path.
				stopProgressBar();
				showMemberBarEventsResoponse();
				stopProgressBar();
			}
		    else 
		    if(STATUS_HANDLER.equals("PhotoGetPersonal"))
		    {
		    	showMemberBarEventsResoponse();
				stopProgressBar();
			}
			else
		    if(STATUS_HANDLER.equals("EventDetail"))
			{
				eventDetailResponse();
			}

			else
			if(STATUS_HANDLER.equals("getEventDetail"))
			{
				getEventDetailsResponse();
			}
			else				
			if(STATUS_HANDLER.equals("MemberGetProfile"))
			{				
				prepareDataforShowSelectedImageResponse();
			}
		   else 	
		   if(STATUS_HANDLER.equals("PhotoLikeGetPhoto"))
		   {				
				extraCountsResponse();				
			}
			else
			if(STATUS_HANDLER.equals("PhotoCommentGetPhoto"))
			{				
				extraCommentResponse();
				stopProgressBar();
			}  
		    else 			 
		    if(STATUS_HANDLER.equals("PhotoLikeCreate"))
		    {				
				PhotoLikeCreateResponse();
				
			}
			else
			if(STATUS_HANDLER.equals("PhotoUnsuitable"))
		    {				
				stopProgressBar();		            
		    	PhotoUnsuitableResponse();		            	
		    }  
		    else 			 
		    if(STATUS_HANDLER.equals("CommentGetPhoto"))
		    {				
				stopProgressBar();		            
		    	CommentGetPhotoResponse();		            	
				
			}
			else
			if(STATUS_HANDLER.equals("CommentCreate"))
			{				
				CommentCreateResponse();
				stopProgressBar();
			}
		}
	};
	
	/**
	 * Time of the last back press that did not exit. The double-press window is 0.5 s, written in
	 * nanoseconds.
	 */
	private long lastPressTime;
    private static final long DOUBLE_PRESS_INTERVAL = 500000000L; // in nanos
    
	/**
	 * Two presses within 0.5 s finish the activity; for example, presses at t and t+0.3 s exit.
	 * Otherwise the event page returns to the member's photos, the root grid shows a hint, and
	 * deeper pages step back one child.
	 */
	@Override
	public void onBackPressed() {
 
		long pressTime = System.nanoTime();
		if (pressTime - lastPressTime <= DOUBLE_PRESS_INTERVAL) {
			finish();
		} else {
			lastPressTime = pressTime;
			if(galleryFlipperCount == PAGE_EVENT)
			{
				new FlipperEffect().slideRight(galleryFlipper);
				showUserPhoto();
			}
			else if(galleryFlipperCount == PAGE_PHOTO_GALLERY && ((isLoginEvent && isEventPhoto) || (!isLoginEvent && !isEventPhoto)))
			{
				showToast("Press again to Exit");
			}
			else
			{
				backaction();
			}
		}
	}
	
	/**
	 * Reuses one lazily built dialog, so the repeated calls within a request chain do not stack
	 * dialogs.
	 */
	public void startProgressDialog(String message){
		UtilsLog.Log("GalleryActivity", "startProgressDialog....");
		if(alertDialog == null){
			alertDialog = constructYourDialog();
		}		
		alertDialog.show();
	}
	
	/**
	 * The transparent background and missing title leave only the customdialog layout visible.
	 */
	private Dialog constructYourDialog(){
    	 Dialog dialog = new Dialog(this);
    	 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    	
    	 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    	 dialog.setContentView(R.layout.customdialog);    	 
    	 return dialog;    	 
     }
	
	/**
	 * Requires startProgressDialog to have run at least once, since alertDialog starts null.
	 */
	public void stopProgressBar()
	{
		UtilsLog.Log("GalleryActivity", "stopProgressBar....");
		alertDialog.dismiss();		
	}
	
	/**
	 * Steps back one flipper child. Landing on the detail page from comments refreshes the comment
	 * count, and through extraCommentResponse it rebinds the detail buttons.
	 */
	public void backaction()
	{
		galleryFlipperCount--;
		new FlipperEffect().slideRight(galleryFlipper);
		galleryFlipper.setDisplayedChild(galleryFlipperCount);
		if(galleryFlipperCount==PAGE_PHOTO_DETAIL)
		{
			extraCommentCounts();
		}
	}
	
	public void showToast(String Msg)
    {
		showToastMessage(Msg, getApplicationContext());
    }
	
	/**
	 * Inflates the custom_toast layout with the logo and the message in the medium font.
	 * CENTER_VERTICAL with a y offset of 120 places it 120 px below the screen's vertical center.
	 */
	public void showToastMessage(String message, Context context) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.customToast));
		ImageView img = (ImageView) layout.findViewById(R.id.image);
		img.setImageResource(R.drawable.logo_cloud);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);
		text.setTypeface(typface_Med);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 120);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();	
	}
	
	public void deactivateButtons()
	{
		
	}
		
	public void activateButtons()
	{
		
	}
	
	/**
	 * Applies fonts and input listeners to the comment, key and search fields. The touch listeners
	 * return false, so the EditText still handles the touch itself, for focus and the keyboard.
	 */
	public void setInstance()
	{
		((EditText)findViewById(R.id.editAddComment)).setTypeface(typface_Med);
		((EditText)findViewById(R.id.editAddComment)).setOnEditorActionListener(new DoneOnEditorActionListener());
		((EditText)findViewById(R.id.editAddComment)).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				deactivateButtons();
				return false;
			}
		});
		
		((EditText)findViewById(R.id.editEventKeyGallery)).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				deactivateButtons();
				return false;
			}
		});
		((EditText)findViewById(R.id.editSearcheventGallery)).setOnEditorActionListener(new DoneOnEditorActionListener());
		((EditText)findViewById(R.id.editSearcheventGallery)).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				deactivateButtons();
				return false;
			}
		});
		
		
		((Button)findViewById(R.id.btnComment)).setTypeface(typface_Med);
		((Button)findViewById(R.id.btnFlag)).setTypeface(typface_Med);
		((Button)findViewById(R.id.btnLike)).setTypeface(typface_Med);
	}
		
		/**
		 * Closes the soft keyboard for the window that holds the given view.
		 */
		public void hideKeyboard(View view)
		{
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		/**
		 * Handles the IME Done action for several fields. It always hides the keyboard, runs the
		 * search for the search field, and posts and clears the text for the comment field. Other
		 * actions return false so the default handling continues.
		 */
		class DoneOnEditorActionListener implements OnEditorActionListener 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				boolean handled = false;
				switch (actionId)
				{
				 case EditorInfo.IME_ACTION_DONE:
					 
					 	InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		                		                
		                activateButtons();
		                
		                // One listener instance type serves several fields, so the view ID decides
		                // which action runs.
		                if(v.getId() == ((EditText)findViewById(R.id.editSearcheventGallery)).getId())
		                {
		                	processSearch();
		                }
		                if(v.getId() == ((EditText)findViewById(R.id.editAddComment)).getId())
						{
							final EditText txtAddComment = (EditText) findViewById(R.id.editAddComment);
							CommentCreate(txtAddComment.getText().toString());
							txtAddComment.setText("");
						}
		                handled = true;
		                break;
	  		
				}
				return handled;
			}
		}
	
		/**
		 * Slices PhotoFileName into pages of 12; page n starts at n*12, and the page-0 branch
		 * gives the same start. Example with 30 photos: page 0 is 0–11 with more, page 1 is 12–23
		 * with more, page 2 starts at 24, has 6 left, and sets availableNext false. The parameter
		 * hides the event-paging field of the same name, which is left unchanged.
		 */
		public void paginationGallery(int currentPage)
		{
			int startccount;
			int stringCount;
			if(currentPage==0)
			{
				startccount = 0;
				int remaingingCount = PhotoFileName.length - startccount;
				if(remaingingCount>12)
				{
					stringCount = 12;
					availableNext = true;
				}
				else
				{
					stringCount = remaingingCount;
					availableNext = false;
				}				
			}
			else
			{
				startccount = (currentPage-1)*12 +12;
				int remaingingCount = PhotoFileName.length - startccount; 
				if(remaingingCount>12)
				{
					stringCount = 12;
					availableNext = true;
				}
				else
				{
					stringCount = remaingingCount;
					availableNext = false;
				}				
			}
			
			PagedPhotoFile = new String[stringCount];
			int orginalPosition = startccount;
			// Kept so displayGrid can map a page-relative tap back to a PhotoFileName index.
			imageStartFrom = orginalPosition;
			for(int i=0;i<stringCount;i++)
			{
				PagedPhotoFile[i] = PhotoFileName[orginalPosition];
				orginalPosition = orginalPosition + 1;			
			}		
		}

		/**
		 * Closes the keyboard for any view that uses this activity as its click listener.
		 */
		@Override
		public void onClick(View v) {
			hideKeyboard(v);
		}
		
		  /**
		   * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
		   * nearest pixel. For example, 10 dip at density 2.75 gives 27.5 + 0.5 = 28.
		   */
		  public int convertDipToPixels(float dips)
		    {
		    	final float SCALE = getApplicationContext().getResources().getDisplayMetrics().density;
			    int pixels = (int) (dips * SCALE + 0.5f);
			    return pixels;
		    }
		  
		  /**
		   * Any of the three help views opens HelpActivity with help_num "4"; other IDs do
		   * nothing.
		   */
		  public void onHelp(View v){
				switch (v.getId()) {
				case R.id.btnHelp:
				case R.id.help_4:
				case R.id.btnHelp1:
					Intent i4 = new Intent(getApplicationContext(), HelpActivity.class);
					i4.putExtra("help_num", "4");
					startActivity(i4);
					break;
				}
			}
}
