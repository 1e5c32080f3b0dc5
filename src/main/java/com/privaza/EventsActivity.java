/*
 * Runs the events tab: it lists active events from a SOAP web service, lets the member join one by
 * typing its key, and then shows that member's queued photos and uploads them one at a time into a
 * print queue. Each web call sets Privaza.METHOD_NAME, Privaza.SOAP_ACTION and
 * STATUS_HANDLER_EVENT, then runs soapRequest on a new thread. soapRequest stores the reply in
 * SOAPRESPONSE and posts a message, and handlerResponses picks the matching *Response method by
 * reading STATUS_HANDLER_EVENT. The joined event and the photo queue live in the "MyPrefsFile"
 * preferences, keyed by the member's UIN. A ViewFlipper shows four pages: 0 for the event list, 1
 * for key entry, 2 for the camera prompt and 3 for the queue.
 */
package com.privaza;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EventsActivity extends Activity implements View.OnClickListener {

	/******** variable instances ********/
	public static EventsActivity eventsActivity;

	ViewFlipper eventsFlipper;
	/**
	 * Index of the flipper page, used by backaction and displayEventKey. showEventLists sets it to
	 * 0 and showEventWIP sets it to 2; listQueuePhoto also sets it to 0 even though it shows page
	 * 3.
	 */
	int eventFlipperCount = 0;
	
	private ImageView help_1;
	Dialog alertDialog;
	SharedPreferences pref;
	ProgressDialog progDialog;
	/**
	 * SOAPRESPONSE is written on the worker thread and is null when the call failed.
	 * STATUS_HANDLER_EVENT names the call in flight and is read again when the handler runs.
	 */
	String SOAPRESPONSE = "", strResponse, strData, STATUS_HANDLER_EVENT = "";
	JSONObject jObject; 

	/**
	 * Parallel arrays filled by setEventsData, so index i describes the same event in every array;
	 * eventListPosition selects the entry the member tapped.
	 */
	String[] UIN, Name, Description, Public, Key, Start, End, Filename, EventLogo, CloudLogo, InputField;

	public int eventListPosition = 0;
	
	/**
	 * Number of photos sent so far in the current print run, counted from 1. printPhoto increments
	 * it before building the request, so the entry it sends is printCount - 1.
	 */
	int printCount = 0;
	/**
	 * Parallel snapshot of the queue built by setQueuePhoto. QueueKey, QueueCaptionKey and
	 * QueueQtyKey hold the preference key names, not the stored values.
	 */
	String QueueCode = "", QueuePhoto[], QueuePhotoDesc[], QueueCopy[], QueueKey[];
	String QueueCaptionKey[], QueueQtyKey[];
	
	private long lastPressTime;
	/**
	 * 500,000,000 ns is 0.5 s.
	 */
	private static final long DOUBLE_PRESS_INTERVAL = 500000000; // in nanosecond
	@Override
	public void onBackPressed(){
	    long pressTime = System.nanoTime();
	    // A second back press within 0.5 s of the first closes the activity. A single press on
	    // pages 0 to 2 switches to tab 0, and on any deeper page it steps back one page.
	    if(pressTime - lastPressTime <= DOUBLE_PRESS_INTERVAL){    
	    	this.finish();
	    }
	    else {   
	    	lastPressTime = pressTime;
	    	if(eventFlipperCount <= 2) new Privaza().switchTab(0);
	    	else backaction();
		}
	}

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
    	// Window features must be requested before setContentView runs.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    	
    	setContentView(R.layout.eventsactivity);

    	pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        eventsActivity = this;
        
        eventsFlipper = (ViewFlipper) findViewById(R.id.events_flipper);

        // Needs the layout to be set, because it looks up the two EditTexts by id.
        setInstances();
    }

    /**
     * Runs after a successful join: it restarts the upload counter, shows the camera prompt page
     * and opens the camera straight away.
     */
    public void refreshEventsActivity() {
    	UtilsLog.Log("EventsActivity","refreshEventsActivity");
    	printCount = 0;
    	showEventWIP();
    	openCameraActivity();
    }
    
    public void showEventLists(){
    	UtilsLog.Log("EventsActivity","showEventLists");
		eventFlipperCount = 0;
        new FlipperEffect().slideStop(eventsFlipper);
		eventsFlipper.setDisplayedChild(0);
		
		// "0" is the fallback UIN when none is stored. An empty per-member event UIN means no
		// event has been joined yet.
		if(pref.getString("EventUIN_" + pref.getString("UIN", "0"), "").equals("") ){
			/******** No event joined yet: list the active events ********/
			EventGetActive();
		}else{
			/******** Event already joined: check it is still valid ********/
			EventCheck();
		}
		
		// Each call attaches a new click listener, which replaces the one set on the previous
		// call.
		Button imageSearch = (Button) findViewById(R.id.postSearchEvent);
		final EditText searchKey = (EditText) findViewById(R.id.editSearcheventEvent);	
		searchKey.setOnEditorActionListener(new DoneOnEditorActionListener());
		searchKey.setTypeface(Privaza.privazaActivity.typface_Med);
		imageSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(v);
				processSearchEvent();
			}
		});
    }
    
    /**
     * An empty search field calls EventGetActive and any other text calls EventGetActiveFiltered,
     * with Keyword sent either way. Both replies are tagged "EventGetActive", so
     * EventGetActiveResponse handles both.
     */
    public void processSearchEvent(){
		final EditText searchKey = (EditText) findViewById(R.id.editSearcheventEvent);	
		startProgressDialog("Please wait...");
		if(searchKey.getText().toString().equals("")) Privaza.METHOD_NAME = "EventGetActive";
		else Privaza.METHOD_NAME = "EventGetActiveFiltered";
    	Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;

    	SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
        request.addProperty("UserName", Privaza.USER_NAME);
        request.addProperty("Password", Privaza.PASSWORD);
        request.addProperty("Keyword", searchKey.getText().toString());
        STATUS_HANDLER_EVENT = "EventGetActive";
        
		new Thread(new Runnable() {
            public void run() {
                soapRequest(request);
            }
        }).start();        
    }

	/**
	 * Checks the event stored under the plain "EventUIN" key, which signInEvent writes alongside
	 * the per-member key.
	 */
	public void EventCheck() {
		UtilsLog.Log("EventsActivity","EventCheck");
		startProgressDialog("Please wait...");
		Privaza.METHOD_NAME = "EventCheck";
    	Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;

    	SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
        request.addProperty("UserName", Privaza.USER_NAME);
        request.addProperty("Password", Privaza.PASSWORD);
        request.addProperty("EventUIN", pref.getString("EventUIN", ""));
        STATUS_HANDLER_EVENT = "EventCheck";

		new Thread(new Runnable() {
            public void run() {
                soapRequest(request);
            }
        }).start();
	}

	public void EventCheckResponse() {
		UtilsLog.Log("EventsActivity","EventCheckResponse");
    	// The dialog has already been dismissed by the handler. A null reply, meaning the call
    	// failed, is ignored here with no toast.
    	if (SOAPRESPONSE != null){
        	try {
    			jObject = new JSONObject(SOAPRESPONSE);
    			strResponse = jObject.getString("Message");
    			strData = jObject.getString("Data");
    		} catch (JSONException e) {
    			e.printStackTrace();
    			showToast(e.toString());
    		}
    		// Any Message other than "OK" means the event is no longer usable: the member is shown
    		// the text and signed out, which brings back the event list.
    		if(!strResponse.equals("OK")){
    			showToast(strResponse);
    			SignOutFromEvent();
    		}else{
    			// Rebuilds the queue from preferences so the choice between the camera page and
    			// the queue list uses the current count.
    			setQueuePhoto();
        		if( QueuePhoto.length == 0){
        			/******* Nothing In the Queue *******/
        			showEventWIP();
        		}else{
        			/******* List up photo in the Queue using listview *******/
        			try {
						showQueuePhoto();
					} catch (Exception e) {
						e.printStackTrace();
					}
        		}
    		}
    	}
	}
	
    /**
     * Moves one page back with a right slide. It has no lower bound of its own, so it depends on
     * onBackPressed calling it only when the page index is above 2.
     */
    public void backaction() {
		eventFlipperCount--;
		new FlipperEffect().slideRight(eventsFlipper);
		eventsFlipper.setDisplayedChild(eventFlipperCount);
	}

    /**
     * Clears the login2 flag and every event key, both plain and per-member, so the following
     * showEventLists finds no event and requests the active list.
     */
    public void SignOutFromEvent() {
    	/******** Set shared "Login2" to false ********/		
       	pref.edit().putBoolean("login2", false).commit();
		CloustaprintTab.qrcode_fake.setImageResource(R.drawable.icon_qrcode_inactive); 
        SharedPreferences getLoginName = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = getLoginName.edit();
        editor.putString("EventName", "");
        editor.putString("EventUIN_" + pref.getString("UIN", "0") , "");
        editor.putString("EventName_" + pref.getString("UIN", "0") , "");
        editor.putString("EventUIN", "");
        editor.commit();	
        showEventLists();
    }
    
    public void EventGetActive() {
    	UtilsLog.Log("EventsActivity","EventGetActive");
    	// Errors while showing the dialog are swallowed so that the request is still sent.
    	try{
    		startProgressDialog("Please wait...");
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}

    	Privaza.METHOD_NAME = "EventGetActive";
    	Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;

    	SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
        request.addProperty("UserName", Privaza.USER_NAME);
        request.addProperty("Password", Privaza.PASSWORD);
        STATUS_HANDLER_EVENT = "EventGetActive";
        
		new Thread(new Runnable() {
            public void run() {
                soapRequest(request);
            }
        }).start();        
    }
    
	/**
	 * Parses the reply into jObject, which setEventsData later reads for the "Data" array.
	 */
	public void EventGetActiveResponse() {
		UtilsLog.Log("EventsActivity","EventGetActiveResponse");
    	if (SOAPRESPONSE != null){
        	try {
    			jObject = new JSONObject(SOAPRESPONSE);
    			strResponse = jObject.getString("Message");
    			strData = jObject.getString("Data");
    		} catch (JSONException e) {
    			e.printStackTrace();
    			showToast(e.toString());
    		}
    		if(!strResponse.equals("OK")){
    			// When the server does not answer "OK", showEventLists runs again, and with no
    			// event stored it sends a new EventGetActive request.
    			showEventLists();
    		}else{
    			setEventsData();
    			createListView();    			
    		}
    	}
	}
    
    /**
     * Fills the event list from Name, Description and Filename. Tapping a row stores its index,
     * which the key check and EventRemember use later.
     */
    public void createListView(){
       	ListView events_list = (ListView) findViewById(R.id.events_list);
           LazyAdapter galleryList_adapter=new LazyAdapter(this, Name, Description, Filename);
           events_list.setAdapter(galleryList_adapter);
           events_list.setDivider(null);
           events_list.setDividerHeight(0);
           events_list.setCacheColorHint(0);
           // On item click ask for the key of the selected event
           events_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> arg0, View arg1,
                       int position, long id) {
            	eventListPosition = position;
               	displayEventKey();
               }
           });
    }
    
    /**
     * Slides forward one page to key entry. Each call replaces the button's click listener.
     */
    public void displayEventKey(){
		eventFlipperCount++;
		new FlipperEffect().slideLeft(eventsFlipper);
		eventsFlipper.setDisplayedChild(eventFlipperCount);

        TextView txtEventKey1 = (TextView) findViewById(R.id.txtEventKey1);
    	txtEventKey1.setTypeface(Privaza.privazaActivity.typface_Med);

        TextView txtEventKey2 = (TextView) findViewById(R.id.txtEventKey2);
    	txtEventKey2.setTypeface(Privaza.privazaActivity.typface_Med);

        final EditText editEventKey = (EditText) findViewById(R.id.editEventKey);
		editEventKey.setOnEditorActionListener(new DoneOnEditorActionListener());
		editEventKey.setTypeface(Privaza.privazaActivity.typface_Med);
		
		final Button btnEnterKey = (Button) findViewById(R.id.btnEnterKey);
		btnEnterKey.setTypeface(Privaza.privazaActivity.typface_Med);
		
		btnEnterKey.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {		    			
    			hideKeyboard(v);
    			// The key is checked on the device, with case ignored, before any server call; for
    			// example "ABC" matches a stored "abc". The field is cleared whether or not the
    			// key matched.
    			if(editEventKey.getText().toString().toLowerCase().equals(Key[eventListPosition].toLowerCase())){
    				EventRemember();
    			}
    			else{
    				showToast("Invalid Key");
    			}
    			editEventKey.setText("");
			}
		});
    }
    
    /**
     * Registers the member with the event at eventListPosition, using UIN from the last list that
     * was loaded.
     */
    public void EventRemember(){
		startProgressDialog("Please wait...");
		Privaza.METHOD_NAME = "EventRemember";
    	Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;

    	SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
        request.addProperty("UserName", Privaza.USER_NAME);
        request.addProperty("Password", Privaza.PASSWORD);
        request.addProperty("MemberUIN", pref.getString("UIN", ""));
        request.addProperty("EventUIN", UIN[eventListPosition]);
        STATUS_HANDLER_EVENT = "EventRemember";

		new Thread(new Runnable() {
            public void run() {
                soapRequest(request);
            }
        }).start();
    }
    
    public void EventRememberResponse(){
    	if (SOAPRESPONSE != null){
        	try {
    			jObject = new JSONObject(SOAPRESPONSE);
    			strResponse = jObject.getString("Message");
    			strData = jObject.getString("Data");
    		} catch (JSONException e) {
    			e.printStackTrace();
    			showToast(e.toString());
    		}
    		if(!strResponse.equals("OK")){
    			showToast(strResponse);
    		}else{
    			// The event is saved locally first, and then the view moves to the camera page and
    			// opens the camera.
    			signInEvent();
    			refreshEventsActivity();
    		}
    	} else {
			showToast("Something went wrong. Please try again.");
    	}
    }
    
    /**
     * Marks the member as joined: tab 0 is disabled, tab 3 is enabled and the tab icons change.
     * The event UIN and name are written both under per-member keys and under plain keys.
     */
    public void signInEvent(){
    	/******** Set shared "Login2" to true ********/		
       	CloustaprintTab.login2 = true;
       	pref.edit().putBoolean("login2", true).commit();
        CloustaprintTab.changetabHost.getTabWidget().getChildAt(0).setEnabled(false);
		CloustaprintTab.changetabHost.getTabWidget().getChildAt(3).setEnabled(true);
		CloustaprintTab.home_fake.setImageResource(R.drawable.icon_home_inactive);
		CloustaprintTab.upload_fake.setImageResource(R.drawable.icon_upload_selected);
		CloustaprintTab.qrcode_fake.setImageResource(R.drawable.icon_qrcode_active); 
        SharedPreferences getLoginName = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = getLoginName.edit();
        editor.putString("EventUIN_" + pref.getString("UIN", "0") , UIN[eventListPosition]);
        editor.putString("EventName", Name[eventListPosition]);
        editor.putString("EventName_" + pref.getString("UIN", "0") , Name[eventListPosition]); 
        editor.putString("EventUIN", UIN[eventListPosition]);
        editor.commit(); 	
    }
    
    /**
     * Shows page 2 without animation and sets the page index to match, so a back press from here
     * switches tabs.
     */
    public void showEventWIP(){
		UtilsLog.Log("EventsActivity","showEventWIP");
		eventFlipperCount = 2;
        new FlipperEffect().slideStop(eventsFlipper);
		eventsFlipper.setDisplayedChild(2);
		showMembarWIP();
		LinearLayout btnEventPicture = (LinearLayout) findViewById(R.id.btnEventPicture);
		btnEventPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  	
            	openCameraActivity();
			}
		});
    }
    
    /**
     * Opens the camera screen by explicit class name.
     */
    public void openCameraActivity(){
  	  Intent i = new Intent();
	  i.setClassName("com.privaza", "com.privaza.CameraActivity");
	  startActivity(i);
    }
    
    public void showQueuePhoto() throws Exception {
		setQueuePhoto();
		listQueuePhoto();
    }
    
    /**
     * Builds the same compacted queue as setQueuePhoto, but only rebinds the list view with local
     * arrays. The Queue* fields keep the snapshot taken when the print run began, so printPhoto's
     * indexes stay valid while uploaded rows drop out of the view.
     */
    public void reSetQueuePhoto(){
		int countPhoto = pref.getInt("Count_" + pref.getString("UIN", "0") , 0);
		String QueuePhoto_temp[] = new String[countPhoto];
		String QueuePhotoDesc_temp[] = new String[countPhoto];
		String QueueCopy_temp[] = new String[countPhoto];
		String QueueKey_temp[] = new String[countPhoto];
		String QueueCaptionKey_temp[] = new String[countPhoto];
		String QueueQtyKey_temp[] = new String[countPhoto];
		int i, k = 0;
		for(i=1; i <= countPhoto; i++ ){
			QueuePhoto_temp[i-1] = "";
			QueuePhotoDesc_temp[i-1] = "";
			QueueCopy_temp[i-1] = "";
			QueueKey_temp[i-1] = "";
			QueueQtyKey_temp[i-1] = "";
		}
		// Walks slots 1 to Count_ and skips any slot whose image value is empty, because those are
		// deleted entries. For example, a count of 3 with slot 2 blank gives two rows, taken from
		// slots 1 and 3.
		for(i=1; i <= countPhoto; i++ ){
			String photoKey = "Image_" + pref.getString("UIN", "0") + "_" + i;
			String DescKey = "ImageCaption_" + pref.getString("UIN", "0") + "_" + i;
			String QtyKey = "Quantity_" + pref.getString("UIN", "0") + "_" + i;
			if (!pref.getString(photoKey,"").equals("")) {
				QueuePhoto_temp[k] = pref.getString(photoKey, "") ;
				QueuePhotoDesc_temp[k] = pref.getString(DescKey, "");
				String Copy = " Copy";
				// A missing quantity counts as 1. A quantity of 1 gives "1 Copy" and a quantity of
				// 3 gives "3 Copies".
				if(pref.getInt(QtyKey, 1) > 1) Copy = " Copies";
				QueueCopy_temp[k] = pref.getInt(QtyKey, 1) + Copy;
				QueueKey_temp[k] = photoKey;
				QueueCaptionKey_temp[k] = DescKey;
				QueueQtyKey_temp[k] = QtyKey;
				k++;
			}
		}
		String reQueuePhoto[] = new String[k];
		String reQueuePhotoDesc[] = new String[k];
		String reQueueCopy[] = new String[k];
		String reQueueKey[] = new String[k];
		String reQueueCaptionKey[] = new String[k];
		String reQueueQtyKey[] = new String[k];
		for(i=0; i < k; i++ ){
			reQueuePhoto[i] = QueuePhoto_temp[i];
			reQueuePhotoDesc[i] = QueuePhotoDesc_temp[i];
			reQueueCopy[i] = QueueCopy_temp[i];
			reQueueKey[i] = QueueKey_temp[i];
			reQueueCaptionKey[i] = QueueCaptionKey_temp[i];
			reQueueQtyKey[i] = QueueQtyKey_temp[i];
		}
		ListView events_list1 = (ListView) findViewById(R.id.queue_events_list);
		// The adapter is detached first so the list is fully rebuilt from the new arrays.
		events_list1.setAdapter(null);
		ListView events_list = (ListView) findViewById(R.id.queue_events_list);
           LazyAdapter galleryList_adapter=new LazyAdapter(this, reQueuePhotoDesc, reQueueCopy, reQueuePhoto, "bitmap");
           events_list.setAdapter(galleryList_adapter);
           events_list.setDivider(null);
           events_list.setDividerHeight(0);
           events_list.setCacheColorHint(0);
           
	}

    /**
     * Stores the compacted queue in the Queue* fields. Each array's length equals the number of
     * non-empty slots, which can be 0.
     */
    public void setQueuePhoto(){
		int countPhoto = pref.getInt("Count_" + pref.getString("UIN", "0") , 0);
		String QueuePhoto_temp[] = new String[countPhoto];
		String QueuePhotoDesc_temp[] = new String[countPhoto];
		String QueueCopy_temp[] = new String[countPhoto];
		String QueueKey_temp[] = new String[countPhoto];
		String QueueCaptionKey_temp[] = new String[countPhoto];
		String QueueQtyKey_temp[] = new String[countPhoto];
		int i, k = 0;
		for(i=1; i <= countPhoto; i++ ){
			QueuePhoto_temp[i-1] = "";
			QueuePhotoDesc_temp[i-1] = "";
			QueueCopy_temp[i-1] = "";
			QueueKey_temp[i-1] = "";
			QueueQtyKey_temp[i-1] = "";
		}
		for(i=1; i <= countPhoto; i++ ){
			String photoKey = "Image_" + pref.getString("UIN", "0") + "_" + i;
			String DescKey = "ImageCaption_" + pref.getString("UIN", "0") + "_" + i;
			String QtyKey = "Quantity_" + pref.getString("UIN", "0") + "_" + i;
			if (!pref.getString(photoKey,"").equals("")) {
				QueuePhoto_temp[k] = pref.getString(photoKey, "") ;
				QueuePhotoDesc_temp[k] = pref.getString(DescKey, "");
				String Copy = " Copy";
				if(pref.getInt(QtyKey, 1) > 1) Copy = " Copies";
				QueueCopy_temp[k] = pref.getInt(QtyKey, 1) + Copy;
				QueueKey_temp[k] = photoKey;
				QueueCaptionKey_temp[k] = DescKey;
				QueueQtyKey_temp[k] = QtyKey;
				k++;
			}
		}
		QueuePhoto = new String[k];
		QueuePhotoDesc = new String[k];
		QueueCopy = new String[k];
		QueueKey = new String[k];
		QueueCaptionKey = new String[k];
		QueueQtyKey = new String[k];
		for(i=0; i < k; i++ ){
			QueuePhoto[i] = QueuePhoto_temp[i];
			QueuePhotoDesc[i] = QueuePhotoDesc_temp[i];
			QueueCopy[i] = QueueCopy_temp[i];
			QueueKey[i] = QueueKey_temp[i];
			QueueCaptionKey[i] = QueueCaptionKey_temp[i];
			QueueQtyKey[i] = QueueQtyKey_temp[i];
		}
	}
	
    /**
     * Blanks the image and caption in every slot and resets Count_ to 0. Quantity keys are left as
     * they are.
     */
    public void deleteQueuePhoto(){
    	UtilsLog.Log("EventsActivity","deleteQueuePhoto");
		int countPhoto = pref.getInt("Count_" + pref.getString("UIN", "0") , 0);
		for(int i=1; i <= countPhoto; i++ ){
		      SharedPreferences getQueuePhoto = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		      SharedPreferences.Editor editor = getQueuePhoto.edit();
		      editor.putString("Image_" + pref.getString("UIN", "0") + "_" + i, "");
		      editor.putString("ImageCaption_" + pref.getString("UIN", "0") + "_" + i, "");
		      editor.commit();	
		}
		
        SharedPreferences getItemCount = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = getItemCount.edit();
        editor.putInt("Count_" + pref.getString("UIN", "0") , 0);
        editor.commit(); 
	}
    
	/**
	 * Clears one entry by blanking its image and caption keys. Count_ is not changed, so later
	 * scans skip this slot because its image is now empty.
	 */
	public void deleteSelectedQueue(int position) {
	      SharedPreferences getQueuePhoto = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	      SharedPreferences.Editor editor = getQueuePhoto.edit();
	      editor.putString(QueueCaptionKey[position], "");
	      editor.putString(QueueKey[position], "");
	      editor.commit();	
	}
    
    /**
     * Shows page 3, the queue list, but sets the page index to 0, so a back press from here
     * switches tabs.
     */
    public void listQueuePhoto() {
		eventFlipperCount = 0;
        new FlipperEffect().slideStop(eventsFlipper);
		eventsFlipper.setDisplayedChild(3);
		
		final Button btnCamera = (Button) findViewById(R.id.btnCameraEvents);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds up the copies of every queued photo, and the camera opens only while the
				// total is under 20. For example, 5 + 10 + 4 = 19 is allowed, but 5 + 10 + 5 = 20
				// is not.
				int picCount = 0;
				for(int j=0; j < QueuePhoto.length; j++){
					picCount += pref.getInt(QueueQtyKey[j], 1);
				} 			    	
				if(picCount < 20)
	            	openCameraActivity();
				else showToast("You have reached the limit of 20 copies, please proceed to print before adding more.");
			}
		});

		ListView events_list = (ListView) findViewById(R.id.queue_events_list);
           LazyAdapter galleryList_adapter=new LazyAdapter(this, QueuePhotoDesc, QueueCopy, QueuePhoto, "bitmap");
           events_list.setAdapter(galleryList_adapter);
           events_list.setDivider(null);
           events_list.setDividerHeight(0);
           events_list.setCacheColorHint(0);
           // Opens the cart detail screen with the tapped row's index into the current queue
           // snapshot.
           events_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               public void onItemClick(AdapterView<?> arg0, View arg1,
                       int position, long id) {
              	  Intent i = new Intent();
            	  i.setClassName("com.privaza", "com.privaza.CartDetailActivity");
            	  i.putExtra("queuePosition", position);
            	  startActivity(i);
               }
           });
           
           Button txtQueueImage = (Button) findViewById(R.id.txtQueueImage);
           txtQueueImage.setTypeface(Privaza.privazaActivity.typface_Med);
           txtQueueImage.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
				int picCount = 0;
				for(int j=0; j < QueuePhoto.length; j++){
					picCount += pref.getInt(QueueQtyKey[j], 1);
				} 			    	
				if(picCount < 20)
	            	openCameraActivity();
				else showToast("You have reached the limit of 20 copies, please proceed to print before adding more.");
   			}
   		});

           Button btnQueuePrint = (Button) findViewById(R.id.btnQueuePrint);
           btnQueuePrint.setTypeface(Privaza.privazaActivity.typface_Med);
           btnQueuePrint.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
				// Printing is allowed with up to 20 copies in total and fewer than 9 photos. For
				// example, 8 photos totalling 20 copies passes, while 9 photos are refused.
				int picCount = 0;
				for(int j=0; j < QueuePhoto.length; j++){
					picCount += pref.getInt(QueueQtyKey[j], 1);
				} 				
    			if(picCount < 21){	
        			if( QueuePhoto.length < 9) CreateQueue();
        			else showToast("Total picutre must be less than 8");
    			}
    			else {
        			showToast("Total quantity of picture must be less than 20");
    			}
   			}
   		});
    }

    /**
     * Asks the server for a queue code for this member and their joined event. The progress dialog
     * stays open through every upload, because the handler does not dismiss it for this status or
     * for UploadPhoto.
     */
    public void CreateQueue(){
    	startProgressDialog("Please wait...");
		Privaza.METHOD_NAME = "CreateQueue";
    	Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;

    	SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
        request.addProperty("UserName", Privaza.USER_NAME);
        request.addProperty("Password", Privaza.PASSWORD);
        request.addProperty("MemberUIN", pref.getString("UIN", ""));
        request.addProperty("EventUIN", pref.getString("EventUIN_" + pref.getString("UIN", "0"),""));
        STATUS_HANDLER_EVENT = "CreateQueue";

		new Thread(new Runnable() {
            public void run() {
                soapRequest(request);
            }
        }).start();
    }

	public void CreateQueueResponse() {
    	if (SOAPRESPONSE != null){
        	try {
    			jObject = new JSONObject(SOAPRESPONSE);
    			strResponse = jObject.getString("Message");
    			strData = jObject.getString("Data");
    		} catch (JSONException e) {
    			e.printStackTrace();
    			showToast(e.toString());
    		}
    		if(!strResponse.equals("OK")){
    			showToast(strResponse);
    		}else{
    			// The "Data" field carries the queue code, which every later UploadPhoto request
    			// sends.
    			QueueCode = strData; 
    			if ( QueuePhoto.length > 0){
    				printPhoto();
    			} else stopProgressBar();    
    		}
    	} else {
    		showToast("Something went wrong. Please try again.");   	
    	}
	}
	
    /**
     * Uploads the next entry of the snapshot. The first call sends entry 0 as "A (1)", the second
     * sends entry 1 as "A (2)", and so on. The quantity is read again from preferences at send
     * time.
     */
    public void printPhoto() {
    	printCount++;
    	UtilsLog.Log("EventsActivity","printPhoto");
		Privaza.METHOD_NAME = "UploadPhoto";
    	Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;

    	SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
        request.addProperty("UserName", Privaza.USER_NAME);
        request.addProperty("Password", Privaza.PASSWORD);
        request.addProperty("MemberUIN", pref.getString("UIN", ""));
        request.addProperty("QueueCode", QueueCode);
        request.addProperty("PhotoName", "A (" + printCount + ")");
        request.addProperty("PhotoDescription", QueuePhotoDesc[printCount - 1]);
       	request.addProperty("PhotoFile", QueuePhoto[printCount - 1]);
       	request.addProperty("Quantity", pref.getInt(QueueQtyKey[printCount - 1], 1));
        STATUS_HANDLER_EVENT = "UploadPhoto";
        
		new Thread(new Runnable() {
            public void run() {
                soapRequest(request);
            }
        }).start();        
    }

	public void printPhotoResponse() {
    	if (SOAPRESPONSE != null){
        	try {
    			jObject = new JSONObject(SOAPRESPONSE);
    			strResponse = jObject.getString("Message");
    			strData = jObject.getString("Data");
    		} catch (JSONException e) {
    			e.printStackTrace();
    			showToast(e.toString());
    		}
    		// On failure the dialog is closed and the entries not yet sent stay in the queue.
    		if(!strResponse.equals("OK")){
    			showToast(strResponse);
    			stopProgressBar();
    		}else{
    			// Removes the entry that was just sent from preferences, then reports progress;
    			// for example "2 of 3 uploaded".
    			deleteSelectedQueue(printCount-1);
    			showToast( printCount + " of " + QueuePhoto.length +  " uploaded");
    			// While entries remain, the visible list is refreshed and the next upload starts.
    			// After the last one, the dialog closes and tab 3 is shown.
    			if ( QueuePhoto.length > printCount ){
    				reSetQueuePhoto();
    				printPhoto();
    			}
    			else {
    				stopProgressBar();
    				new Privaza().switchTab(3);
    			}    			
    		}
    	} else {
    		showToast("Something went wrong. Please try again.");
    	}
	}
    
	public void reArrancetheListView(){
	}
    
    /**
     * Hooks up the camera button on the camera prompt page.
     */
    public void showMembarWIP(){
    	
    	if(!pref.getString("EventUIN_" + pref.getString("UIN", "0"),"").equals("") ){
    	}

		final Button btnCameraWIP = (Button) findViewById(R.id.btnCameraWIP);
		btnCameraWIP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	        	  Intent i = new Intent();
	        	  i.setClassName("com.privaza", "com.privaza.CameraActivity");
	        	  startActivity(i);
			}
		});
    }
	        
	/**
	 * Reads the "Data" array of the last parsed reply into the parallel event arrays. A row
	 * missing a field stops filling at that field, leaves the row's remaining entries null and
	 * shows a toast.
	 */
	public void setEventsData(){
		
		JSONArray r_js = null;
		try {
			r_js = jObject.getJSONArray("Data");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		UIN = new String[r_js.length()];
		Name = new String[r_js.length()];
		Description = new String[r_js.length()];
		Public = new String[r_js.length()];
		Key = new String[r_js.length()];
		Start = new String[r_js.length()];
		End = new String[r_js.length()];
		Filename = new String[r_js.length()];
		EventLogo = new String[r_js.length()];
		CloudLogo = new String[r_js.length()];
		InputField = new String[r_js.length()];
		
		for (int i = 0; i < r_js.length(); i++) {
    		try {
    			JSONObject ar = r_js.getJSONObject(i);
    			UIN[i] = ar.getString("UIN");
        		Name[i] = ar.getString("Name");
            	Description[i] = ar.getString("Description");
            	Public[i] = ar.getString("Public");
            	Key[i] = ar.getString("Key");
            	Start[i] = ar.getString("Start");
            	End[i] = ar.getString("End");
            	Filename[i] = ar.getString("FileName");
            	EventLogo[i] = ar.getString("EventLogo");
            	CloudLogo[i] = ar.getString("CloudLogo");
            	InputField[i] = ar.getString("InputField");
		   	} catch (JSONException e) {
		   		e.printStackTrace();
		   		showToast(e.toString());
		   	}
		}
	}

	/**
	 * Runs on a worker thread. It sends a SOAP 1.1 request with the envelope's dotNet flag set to
	 * the URL and action taken from the Privaza statics, which the caller has just set.
	 */
	public void soapRequest(SoapObject request){

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        SoapObject result = null;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(Privaza.URL);
		androidHttpTransport.debug = true;
        try {
            androidHttpTransport.call(Privaza.SOAP_ACTION, envelope);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            result = (SoapObject) envelope.bodyIn;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        
        if (result != null) {
        	// The first property of the response body holds the JSON text that the *Response
        	// methods parse for "Message" and "Data".
        	SOAPRESPONSE = result.getProperty(0).toString();
        }else {
        	SOAPRESPONSE = null;
        }
        Message myMessage = new Message();
		Bundle resBundle = new Bundle();
		// The status is placed in the message, but the handler reads the STATUS_HANDLER_EVENT
		// field instead.
		resBundle.putString("status", STATUS_HANDLER_EVENT);
		myMessage.obj = resBundle;
		handlerResponses.sendMessage(myMessage);
	}
	
	// Hides the keyboard on "Done" and runs the search from the search field
	class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// The Done key hides the keyboard on both fields, but only the search field starts a
			// search; the key field still needs its button.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				activateButtons();
				if(v.getId() == ((EditText) findViewById(R.id.editSearcheventEvent)).getId()){
					processSearchEvent();
				}
				handled = true;
			}
			return handled;
		}
	}
	
	/**
	 * Builds a fresh dialog on every call and keeps only the latest one in alertDialog, which is
	 * the one stopProgressBar dismisses. The dialog can be cancelled, so the user can close it
	 * with back.
	 */
	public void startProgressDialog(String Dialog1) {
		try {
			alertDialog = constructYourDialog();
			alertDialog.setCancelable(true);
			alertDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A dialog with no title and a transparent background, showing the customdialog layout.
	 */
	private Dialog constructYourDialog() {
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.customdialog);
		return dialog;
	}

	public void stopProgressBar() {
		alertDialog.dismiss();
	}

	public void showToast(String Msg) {
		showToastMessage(Msg, getApplicationContext());
	}

	/**
	 * Inflates the custom toast layout with the logo and message, placed vertically centred and
	 * moved 120 pixels down.
	 */
	public void showToastMessage(String message, Context context) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.customToast));

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.drawable.logo_cloud);

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);
		text.setTypeface(Privaza.privazaActivity.typface_Med);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 120);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

    // Hide Soft Keyboard
	public void hideKeyboard(View view) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void btnHelpTakeImageClicked(View view) {
		
	}

	@Override
	public void onClick(View v) {
		hideKeyboard(v);
	}
	
	public void activateButtons(){

	}
	
	public void deactivateButtons(){

	}
    
    /**
     * Both touch listeners return false, so the touch still reaches the EditText and it can take
     * focus and open the keyboard.
     */
    public void setInstances(){
        EditText editSearchPost =(EditText) findViewById(R.id.editSearcheventEvent);
        editSearchPost.setOnTouchListener(new View.OnTouchListener(){
        	public boolean onTouch(View arg0, MotionEvent arg1){
        		deactivateButtons();
        		return false;
        	}
        });
        EditText editEventKey =(EditText) findViewById(R.id.editEventKey);
        editEventKey.setOnTouchListener(new View.OnTouchListener(){
        	public boolean onTouch(View arg0, MotionEvent arg1){
        		deactivateButtons();
        		return false;
        	}
        });
    }
    
	/**
	 * Maps the three help view ids to help_num "1", "2" and "3" for HelpActivity. Any other id
	 * does nothing.
	 */
	public void onHelp(View v) {
		Intent i1;
		switch (v.getId()) {
	    	case R.id.help_1:
	    		i1 = new Intent(getApplicationContext(), HelpActivity.class);
	    		i1.putExtra("help_num", "1");
	    		startActivity(i1);
	    		break;
	    	case R.id.help_2:
				final Intent i2 = new Intent(getApplicationContext(), HelpActivity.class);
				i2.putExtra("help_num", "2");
				startActivity(i2);
	    		break;
	    	case R.id.help_3:
				final Intent i3 = new Intent(getApplicationContext(), HelpActivity.class);
				i3.putExtra("help_num", "3");
				startActivity(i3);
	    		break;
		}
	}
    
	@Override  
	protected void onResume() {  
		super.onResume();
	    // The tab bar is made visible again every time this screen comes back to the front.
	    CloustaprintTab.cloustaprintTab.getTabWidget().setVisibility(View.VISIBLE);
	}  

	/**
	 * Runs on the thread that built the activity, so each *Response method can touch views. Only
	 * one branch matches, because the status holds a single value at a time. The first three
	 * branches dismiss the progress dialog; CreateQueue and UploadPhoto leave it open for the
	 * upload chain.
	 */
	private Handler handlerResponses = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (STATUS_HANDLER_EVENT.equals("EventGetActive")) {
				stopProgressBar();
				EventGetActiveResponse();
			}		
			if (STATUS_HANDLER_EVENT.equals("EventRemember")) {
				stopProgressBar();
				EventRememberResponse();
			}		
			if (STATUS_HANDLER_EVENT.equals("EventCheck")) {
				stopProgressBar();
				EventCheckResponse();
			}	
			else if(STATUS_HANDLER_EVENT.equals("CreateQueue")){
				CreateQueueResponse();
			}
			else if(STATUS_HANDLER_EVENT.equals("UploadPhoto")){
				printPhotoResponse();
			}
		}
	};

}
