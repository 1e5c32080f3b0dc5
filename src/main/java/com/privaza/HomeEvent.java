/*
 * Runs the event screen of the app: it lists active events, checks a member's key against the
 * chosen event, and then manages a local queue of photos that it uploads for printing. Each server
 * call sets the shared METHOD_NAME and SOAP_ACTION on Privaza plus its own STATUS_HANDLER tag,
 * then runs soapRequest on a new thread. That thread stores the reply text in SOAPRESPONSE and
 * posts to handlerResponse, which picks the matching *Response method on the activity's thread.
 * The joined event and the photo queue live in the "MyPrefsFile" preferences under keys suffixed
 * with the member's UIN, so they last between launches. A ViewFlipper shows one screen at a time:
 * child 0 lists events, child 1 takes the key, child 2 is the wait screen and child 3 is the photo
 * queue.
 */
package com.privaza;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class HomeEvent extends EventsActivity implements View.OnClickListener {
    /**
     * Set to the current instance in onCreate so that other code can reach this activity
     * statically.
     */
    public static HomeEvent eventsActivity;
    Dialog alertDialog;
    /**
     * STATUS_HANDLER names the pending request and is written just before each worker thread
     * starts; SOAPRESPONSE holds the first body property as text, or null when the call failed.
     */
    String strResponse, strData, SOAPRESPONSE = "", STATUS_HANDLER = "";
    /**
     * Parsed reply of the latest response; setEventsData reads its "Data" array, so it must be
     * filled by EventGetActiveResponse first.
     */
    JSONObject jObject;
    ProgressDialog progDialog;
    SharedPreferences pref;
    ViewFlipper eventsFlipper;
    /**
     * Index of the flipper child reached by forward navigation; only displayEventKey and
     * backaction move it past zero, so back presses know whether to step back or leave.
     */
    int eventFlipperCount = 0;
    /**
     * Position of the tapped event; every per-event array is indexed by it.
     */
    public int eventListPosition = 0;
    /**
     * How many photos of the current print have been sent, counted from 1, so the photo being sent
     * sits at index printCount-1.
     */
    int printCount = 0;
    /**
     * Code returned in the CreateQueue reply's "Data" and sent with every UploadPhoto of that
     * print.
     */
    String QueueCode = "";
    
    /**
     * Parallel arrays holding only the filled queue slots, in slot order, as compacted by
     * setQueuePhoto; QueueKey, QueueCaptionKey and QueueQtyKey hold the preference keys of each
     * entry, not its values.
     */
    String[] QueuePhoto, QueuePhotoDesc, QueueCopy, QueueKey, QueueCaptionKey, QueueQtyKey;

    /**
     * Parallel arrays of event fields, one entry per element of the server's "Data" array, filled
     * by setEventsData.
     */
    String[] UIN, Name, Description, Public, Key, Start, End, Filename, EventLogo, CloudLogo, InputField;

    /**
     * System.nanoTime of the last back press that did not exit.
     */
    private long lastPressTime;
    /**
     * 500,000,000 ns is half a second.
     */
    private static final long DOUBLE_PRESS_INTERVAL = 500000000; // in nanoseconds

    // Dispatches the SOAP result on the UI thread according to the pending request
    public Handler handlerResponse = new Handler() {
        // The handler reads STATUS_HANDLER rather than the Bundle it is sent, and because that
        // field holds one tag, at most one branch runs. The queue branches do not stop the
        // progress dialog, so it stays open across the whole upload chain until the response
        // methods close it.
        @Override
        public void handleMessage(Message msg) {
            if (STATUS_HANDLER.equals("EventGetActive")) {
                stopProgressBar();
                EventGetActiveResponse();
            }
            if (STATUS_HANDLER.equals("EventRemember")) {
                stopProgressBar();
                EventRememberResponse();
            }
            if (STATUS_HANDLER.equals("EventCheck")) {
                stopProgressBar();
                EventCheckResponse();
            } else if (STATUS_HANDLER.equals("CreateQueue")) {
                CreateQueueResponse();
            } else if (STATUS_HANDLER.equals("UploadPhoto")) {
                printPhotoResponse();
            }
        }
    };
    
	@Override
	public void onBackPressed() {
		// Example: presses at 10.0 s and 10.3 s differ by 0.3 s, which is within the interval, so
		// the activity finishes; a press at 10.8 s after one at 10.0 s only records the time.
		long pressTime = System.nanoTime();
		if (pressTime - lastPressTime <= DOUBLE_PRESS_INTERVAL) {
		    finish();
		} else {
		    lastPressTime = pressTime;
		    // A count of zero means the event list, the wait screen or the queue is showing, so
		    // control goes to Privaza's tab 0 instead of stepping back a screen.
		    if (eventFlipperCount == 0) {
		    	Privaza privazaActivity = new Privaza();
		    	privazaActivity.switchTab(0);
			} else {
				backaction();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.eventsactivity);
        
        // Every stored key for the event and the queue below is read from this file.
        pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        eventsActivity = this;
        
        eventsFlipper = (ViewFlipper)findViewById(R.id.events_flipper);
        // Touch listeners are attached once here, while search and key listeners are attached
        // again each time their screens are shown.
        setInstances();
	}

	@Override
	public void refreshEventsActivity() {
		// Resets the upload counter before the screen is rebuilt.
		printCount = 0;
		showEventLists();
	}
	
	@Override
	public void showEventLists() {
		// Returns the flipper to the event list without animation.
		eventFlipperCount = 0;
        FlipperEffect doFlipper = new FlipperEffect();
        doFlipper.slideStop(eventsFlipper);
        eventsFlipper.setDisplayedChild(eventFlipperCount);
        // An empty stored event UIN for this member means no event has been joined, so active
        // events are fetched; otherwise the stored event is checked again with the server.
        if (pref.getString("EventUIN_"+pref.getString("UIN", "0"), "").equals("")) {
        	EventGetActive();
		} else {
			EventCheck();
        }
        
        Button imageSearch = (Button)findViewById(R.id.postSearchEvent);
        final EditText searchKey = (EditText)findViewById(R.id.editSearcheventEvent);
        searchKey.setOnEditorActionListener(new DoneOnEditorActionListener());
        searchKey.setTypeface(Privaza.privazaActivity.typface_Med);
        // The listener is replaced on each call, so repeated refreshes do not stack handlers.
        imageSearch.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                processSearchEvent();
            }
        });
	}
	
	@Override
	public void processSearchEvent() {
		EditText searchKey = (EditText)findViewById(R.id.editSearcheventEvent);
		startProgressDialog("Please wait...");
        // An empty keyword selects the unfiltered call; the Keyword property is still sent either
        // way.
        if (searchKey.getText().toString().equals("")) {
        	Privaza.METHOD_NAME = "EventGetActive";
		} else {
			Privaza.METHOD_NAME = "EventGetActiveFiltered";
        }
		Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		final SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("Keyword", searchKey.getText().toString());
		// Both methods share this tag so the same response code fills the list.
		STATUS_HANDLER = "EventGetActive";
		new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		}).start();
	}
	
	@Override
	public void EventCheck() {
		startProgressDialog("Please wait...");
		// EventCheck
		 Privaza.METHOD_NAME = "EventCheck";
		 Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		 final SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
		 request.addProperty("UserName", Privaza.USER_NAME);
		 request.addProperty("Password", Privaza.PASSWORD);
		 // Sends the event UIN saved by signInEvent for the current member.
		 request.addProperty("EventUIN", pref.getString("EventUIN_"+pref.getString("UIN", "0"), ""));
		 STATUS_HANDLER = "EventCheck";
		 new Thread(new Runnable() {
			 public void run() { soapRequest(request); }
		 }).start();
	}

	
	@Override
	public void EventCheckResponse() {
		// A null reply does nothing here, because the handler has already closed the dialog.
		if(SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(e.toString());
				// Returns early so that strResponse from an earlier reply is not checked.
				return;
			}
			
			// Any message other than "OK" ends the stored event, and SignOutFromEvent then reloads
			// the event list.
			if(!strResponse.equals("OK")) { showToast(strResponse); SignOutFromEvent();
			} else {
				// Builds the queue arrays from preferences; with no queued photos the wait screen
				// shows, otherwise the queue list does.
				setQueuePhoto();
				if (QueuePhoto.length == 0) {
					showEventWIP();
				} else {
					showQueuePhoto();	
				}
				
			}
		}
	}
	
	@Override
	public void backaction() {
		// Steps back one flipper child, the reverse of displayEventKey.
		eventFlipperCount--;
        FlipperEffect doFlipper = new FlipperEffect();
        doFlipper.slideRight(eventsFlipper);
        eventsFlipper.setDisplayedChild(eventFlipperCount);
	}
	
	@Override
	public void SignOutFromEvent() {
		SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
		// Blanks both the per-member keys and the shared EventName and EventUIN keys; the next
		// showEventLists then sees an empty UIN and fetches active events.
		editor.putString("EventName", "").putString("EventUIN_"+pref.getString("UIN", "0"), "").putString("EventName_"+pref.getString("UIN", "0"), "").putString("EventUIN", "").commit();
		showEventLists();
	}
	
	
	@Override
	public void EventGetActive() {
		startProgressDialog("Please wait...");
		// EventGetActive
		 Privaza.METHOD_NAME = "EventGetActive";
		 Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		 final SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
		 request.addProperty("UserName", Privaza.USER_NAME);
		 request.addProperty("Password", Privaza.PASSWORD);
		 STATUS_HANDLER = "EventGetActive";
		 new Thread(new Runnable() {
		 public void run() { soapRequest(request); }
		 }).start();
	}
	
	
	@Override
	public void EventGetActiveResponse() {
		if(SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");
			} catch (JSONException e) {
				e.printStackTrace();
				// Keeps the exception text as the message, which is not "OK", so the user sees it
				// as a toast.
				strResponse = e.toString();
			}
			
			if(!strResponse.equals("OK")) { showToast(strResponse);
			} else {
				// Fills the event arrays first, because the list adapter is built from Name,
				// Description and Filename.
				setEventsData();
				createListView();
			}
		}
	}
	
	@Override
	public void createListView() {
		ListView events_list = (ListView)findViewById(R.id.events_list);
		LazyAdapter galleryList_adapter = new LazyAdapter(this, Name, Description, Filename);
 		events_list.setAdapter(galleryList_adapter);
 		events_list.setDivider(null);
		events_list.setDividerHeight(0);
		events_list.setCacheColorHint(0);
		
		events_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		    	// Stored before the key screen opens, because the key check and EventRemember both
		    	// index by this position.
		    	eventListPosition = position;
		    	displayEventKey();
		    }
		});
	}
	
	@Override
	public void displayEventKey() {
		// Moves forward to child 1, the key entry screen.
		eventFlipperCount++;
		FlipperEffect doFlipper = new FlipperEffect();
        doFlipper.slideLeft(eventsFlipper);
        eventsFlipper.setDisplayedChild(eventFlipperCount);
        
		((TextView)findViewById(R.id.txtEventKey1)).setTypeface(Privaza.privazaActivity.typface_Med);
        ((TextView)findViewById(R.id.txtEventKey2)).setTypeface(Privaza.privazaActivity.typface_Med);
        
        final EditText editEventKey = (EditText)findViewById(R.id.editEventKey);
        editEventKey.setOnEditorActionListener(new DoneOnEditorActionListener());
        editEventKey.setTypeface(Privaza.privazaActivity.typface_Med);
        
        Button btnEnterKey = (Button)findViewById(R.id.btnEnterKey);
        btnEnterKey.setTypeface(Privaza.privazaActivity.typface_Med);
        btnEnterKey.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                // Compares case-insensitively against the key from the event list; for example a
                // typed "AbC" matches a stored "abc". No server call is made unless they match.
                if (editEventKey.getText().toString().toLowerCase().equals(Key[eventListPosition].toLowerCase())) {
        			EventRemember();
                } else {
                	showToast("Invalid Key");
                }
                // The field is cleared after every attempt, whether it matched or not.
                editEventKey.setText("");
                
            }
        });
	}
	
	
	@Override
	public void EventRemember() {
		startProgressDialog("Please wait...");
		// EventRemember
		 Privaza.METHOD_NAME = "EventRemember";
		 Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		 final SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
		 request.addProperty("UserName", Privaza.USER_NAME);
		 request.addProperty("Password", Privaza.PASSWORD);
		 // Links the member's stored UIN to the selected event on the server.
		 request.addProperty("MemberUIN", pref.getString("UIN", ""));
		 request.addProperty("EventUIN", UIN[eventListPosition]);
		 STATUS_HANDLER = "EventRemember";
		 new Thread(new Runnable() {
		 public void run() { soapRequest(request); }
		 }).start();
	}
	

	@Override
	public void EventRememberResponse() {
		if(SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");
			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}
			
			if(!strResponse.equals("OK")) { showToast(strResponse);
			} else {
				// Saves the chosen event locally, then refreshes; showEventLists now finds a
				// stored UIN and runs EventCheck, which leads to the wait screen or the queue.
				signInEvent();
				refreshEventsActivity();
			}
		} else {
			showToast("Something went wrong. Please try again.");
		}
	}
	
	@Override
	public void signInEvent() {
		SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
		// Writes the selected event's UIN and name under both the per-member keys and the shared
		// keys that SignOutFromEvent clears.
		editor.putString("EventUIN_"+pref.getString("UIN", "0"), UIN[eventListPosition]).putString("EventName", Name[eventListPosition]).putString("EventName_"+pref.getString("UIN", "0"), Name[eventListPosition]).putString("EventUIN", UIN[eventListPosition]).commit();
	}
	
	@Override
	public void showEventWIP() {
		// The count is reset even though child 2 is shown, so a back press from here switches tab
		// instead of stepping back.
		eventFlipperCount = 0;
        FlipperEffect doFlipper = new FlipperEffect();
        doFlipper.slideStop(eventsFlipper);
        eventsFlipper.setDisplayedChild(2);
        // This screen's content is left to showMembarWIP.
        showMembarWIP();
	}
	
	@Override
	public void openCameraActivity() {
		Intent i = new Intent();
		i.setClassName("com.privaza", "com.privaza.CameraActivity");
		startActivity(i);
	}
	
	@Override
	public void showQueuePhoto() {
		// Rebuilds the queue arrays from preferences before listing them, so the list matches what
		// is stored.
		setQueuePhoto();
		listQueuePhoto();
	}
	
	@Override
	public void reSetQueuePhoto() {
		// Runs the same slot scan as setQueuePhoto, but into local arrays, and only redraws the
		// list; the Queue* fields keep the snapshot taken when the print began, which printPhoto
		// goes on indexing.
		int countPhoto = pref.getInt("Count_"+pref.getString("UIN", "0"), 0);
		String photoKey, DescKey, QtyKey, Copy, QueuePhoto_temp[] = new String[countPhoto], QueuePhotoDesc_temp[] = new String[countPhoto], QueueCopy_temp[] = new String[countPhoto], QueueKey_temp[] = new String[countPhoto], QueueCaptionKey_temp[] = new String[countPhoto], QueueQtyKey_temp[] = new String[countPhoto];
		int i, k = 0;
		
		for (i = 1; i <= countPhoto; i++) {
			QueuePhoto_temp[i-1] = "";
			QueuePhotoDesc_temp[i-1] = "";
			QueueCopy_temp[i-1] = "";
			QueueKey_temp[i-1] = "";
			QueueQtyKey_temp[i-1] = "";
		}

		for (i = 1; i <= countPhoto; i++) {
			// Slots are numbered from 1 to the stored count, and keys take the form
			// Image_<UIN>_<slot>.
			photoKey = "Image_"+pref.getString("UIN", "0")+"_"+i;
			DescKey = "ImageCaption_"+pref.getString("UIN", "0")+"_"+i;
			QtyKey = "Quantity_"+pref.getString("UIN", "0")+"_"+i;
			if (!pref.getString(photoKey, "").equals("")) {
				QueuePhoto_temp[k] = pref.getString(photoKey, "");
				QueuePhotoDesc_temp[k] = pref.getString(DescKey, "");
				if (pref.getInt(QtyKey, 1) > 1) {
					Copy = " Copies";
				} else {
					Copy = " Copy";
				}
				QueueCopy_temp[k] = pref.getInt(QtyKey, 1)+Copy;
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
		
		for (i = 0; i < k; i++) {
			reQueuePhoto[i] = QueuePhoto_temp[i];
			reQueuePhotoDesc[i] = QueuePhotoDesc_temp[i];
			reQueueCopy[i] = QueueCopy_temp[i];
			reQueueKey[i] = QueueKey_temp[i];
			reQueueCaptionKey[i] = QueueCaptionKey_temp[i];
			reQueueQtyKey[i] = QueueQtyKey_temp[i];
		}
		
		ListView events_list1 = (ListView)findViewById(R.id.queue_events_list);
		// Clears the old adapter before the compacted one replaces it.
		events_list1.setAdapter(null);
		
		ListView events_list = (ListView)findViewById(R.id.queue_events_list);
		LazyAdapter galleryList_adapter = new LazyAdapter(this, reQueuePhotoDesc, reQueueCopy, reQueuePhoto, "bitmap");
 		events_list.setAdapter(galleryList_adapter);
 		events_list.setDivider(null);
		events_list.setDividerHeight(0);
		events_list.setCacheColorHint(0);

	}
	
	
	@Override
	public void setQueuePhoto() {
		// Slot count per member; a value of zero yields empty arrays, which EventCheckResponse
		// treats as an empty queue.
		int countPhoto = pref.getInt("Count_"+pref.getString("UIN", "0"), 0);
		String photoKey, DescKey, QtyKey, Copy, QueuePhoto_temp[] = new String[countPhoto], QueuePhotoDesc_temp[] = new String[countPhoto], QueueCopy_temp[] = new String[countPhoto], QueueKey_temp[] = new String[countPhoto], QueueCaptionKey_temp[] = new String[countPhoto], QueueQtyKey_temp[] = new String[countPhoto];
		int i, k = 0;
		
		for (i = 1; i <= countPhoto; i++) {
			QueuePhoto_temp[i-1] = "";
			QueuePhotoDesc_temp[i-1] = "";
			QueueCopy_temp[i-1] = "";
			QueueKey_temp[i-1] = "";
			QueueQtyKey_temp[i-1] = "";
		}

		// Skips slots whose image value is empty, which deleted entries have; for example, a count
		// of 3 with slot 2 blank gives k = 2, with slots 1 and 3 at indices 0 and 1.
		for (i = 1; i <= countPhoto; i++) {
			photoKey = "Image_"+pref.getString("UIN", "0")+"_"+i;
			DescKey = "ImageCaption_"+pref.getString("UIN", "0")+"_"+i;
			QtyKey = "Quantity_"+pref.getString("UIN", "0")+"_"+i;
			if (!pref.getString(photoKey, "").equals("")) {
				QueuePhoto_temp[k] = pref.getString(photoKey, "");
				QueuePhotoDesc_temp[k] = pref.getString(DescKey, "");
				// A missing quantity counts as 1; a stored 3 becomes "3 Copies" and a default
				// gives "1 Copy".
				if (pref.getInt(QtyKey, 1) > 1) {
					Copy = " Copies";
				} else {
					Copy = " Copy";
				}
				QueueCopy_temp[k] = pref.getInt(QtyKey, 1)+Copy;
				QueueKey_temp[k] = photoKey;
				QueueCaptionKey_temp[k] = DescKey;
				QueueQtyKey_temp[k] = QtyKey;
				k++;
			}
		}
		
		// Arrays are sized to the k filled slots, so their length is the number of photos really
		// queued.
		QueuePhoto = new String[k];
		QueuePhotoDesc = new String[k];
		QueueCopy = new String[k];
		QueueKey = new String[k];
		QueueCaptionKey = new String[k];
		QueueQtyKey = new String[k];
		
		for (i = 0; i < k; i++) {
			QueuePhoto[i] = QueuePhoto_temp[i];
			QueuePhotoDesc[i] = QueuePhotoDesc_temp[i];
			QueueCopy[i] = QueueCopy_temp[i];
			QueueKey[i] = QueueKey_temp[i];
			QueueCaptionKey[i] = QueueCaptionKey_temp[i];
			QueueQtyKey[i] = QueueQtyKey_temp[i];
		}
	}

	@Override
	public void deleteQueuePhoto() {
		// Blanks each slot's image and caption and then sets the count to 0.
		int countPhoto = pref.getInt("Count_"+pref.getString("UIN", "0"), 0);
		for (int i = 1; i <= countPhoto; i++) {
			SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
			editor.putString("Image_"+pref.getString("UIN", "0")+"_"+i, "").putString("ImageCaption_"+pref.getString("UIN", "0")+"_"+i, "").commit();
		}
		SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
		editor.putInt("Count_"+pref.getString("UIN", "0"), 0).commit();
	}
	
	@Override
	public void deleteSelectedQueue(int position) {
		SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
		// The position indexes the compacted arrays and maps back to the real slot keys; the count
		// is left as it is, so setQueuePhoto later skips the blanked slot.
		editor.putString(QueueCaptionKey[position], "").putString(QueueKey[position], "").commit();
	}
	
	@Override
	public void listQueuePhoto() {
		// Shows the queue screen, child 3, and resets the count so that back leaves the tab.
		eventFlipperCount = 0;
        FlipperEffect doFlipper = new FlipperEffect();
        doFlipper.slideStop(eventsFlipper);
        eventsFlipper.setDisplayedChild(3);
        
        Button btnCamera = (Button)findViewById(R.id.btnCameraEvents);
        btnCamera.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Adds up copies, not photos, with a missing quantity counting as 1; for example
            	// quantities 5, 10 and 4 give 19, which still opens the camera, while 5, 10 and 5
            	// give 20, which is refused.
            	int picCount = 0;
				for (int j = 0; j < QueuePhoto.length; j++) {
					picCount += pref.getInt(QueueQtyKey[j], 1);
				}
                if (picCount < 20) {
                	openCameraActivity();
				} else {
					showToast("You have reached the limit of 20 copies, please proceed to print before adding more.");
				}
            }
        });
        
        ListView events_list = (ListView)findViewById(R.id.queue_events_list);
		LazyAdapter galleryList_adapter = new LazyAdapter(this, QueuePhotoDesc, QueueCopy, QueuePhoto, "bitmap");
 		events_list.setAdapter(galleryList_adapter);
 		events_list.setDivider(null);
		events_list.setDividerHeight(0);
		events_list.setCacheColorHint(0);
		
		
		events_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		    	Intent i = new Intent();
        		i.setClassName("com.privaza", "com.privaza.CartDetailActivity");
        		// Passes the list position, which indexes the compacted queue arrays.
        		i.putExtra("queuePosition", position);
        		startActivity(i);
        		
		    }
		});
		
		
		Button txtQueueImage = (Button)findViewById(R.id.txtQueueImage);
		txtQueueImage.setTypeface(Privaza.privazaActivity.typface_Med);
        txtQueueImage.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Same copy total and limit as the camera button above.
            	int picCount = 0;
				for (int j = 0; j < QueuePhoto.length; j++) {
					picCount += pref.getInt(QueueQtyKey[j], 1);
				}
                if (picCount < 20) {
                	openCameraActivity();
				} else {
					showToast("You have reached the limit of 20 copies, please proceed to print before adding more.");
				}
            }
        });
        
        Button btnQueuePrint = (Button)findViewById(R.id.btnQueuePrint);
        btnQueuePrint.setTypeface(Privaza.privazaActivity.typface_Med);
        btnQueuePrint.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
            	int picCount = 0;
				for (int j = 0; j < QueuePhoto.length; j++) {
					picCount += pref.getInt(QueueQtyKey[j], 1);
				}
                // Printing allows up to 20 copies in total and at most 8 photos.
                if (picCount < 21) {
                	if (QueuePhoto.length < 9) {
                		CreateQueue();
                	} else {
                		showToast("Total picutre must be less than 8");
                	}
				} else {
					showToast("Total quantity of picture must be less than 20");
				}
            }
        });
	}
	
	@Override
	public void CreateQueue() {
		startProgressDialog("Please wait...");
		// Each print starts from the first photo still queued
		printCount = 0;
		// Takes the snapshot of queued photos that the whole upload chain will index.
		setQueuePhoto();
		// CreateQueue
		 Privaza.METHOD_NAME = "CreateQueue";
		 Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		 final SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
		 request.addProperty("UserName", Privaza.USER_NAME);
		 request.addProperty("Password", Privaza.PASSWORD);
		 request.addProperty("MemberUIN", pref.getString("UIN", ""));
		 // Sends the event UIN stored for this member by signInEvent.
		 request.addProperty("EventUIN", pref.getString("EventUIN_"+pref.getString("UIN", "0"), ""));
		 STATUS_HANDLER = "CreateQueue";
		 new Thread(new Runnable() {
		 public void run() { soapRequest(request); }
		 }).start();
	}
	
	@Override
	public void CreateQueueResponse() {
		if(SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");
			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}
			
			if(!strResponse.equals("OK")) { showToast(strResponse);
			stopProgressBar();
			} else {
				// The Data string is the queue code that every later upload must carry.
				QueueCode = strData;
				// With photos queued, the dialog stays open while printPhoto starts the upload
				// chain.
				if (QueuePhoto.length > 0) {
					printPhoto();
				} else {
					stopProgressBar();
				}
				
			}
		} else {
			showToast("Something went wrong. Please try again.");
			stopProgressBar();
		}
	}
	
	@Override
	public void printPhoto() {
		// Incremented before use, so the first call sends photo name "A (1)" taken from index 0.
		printCount++;
		UtilsLog.Log("HomeEvent", "printPhoto");
		// UploadPhoto
		 Privaza.METHOD_NAME = "UploadPhoto";
		 Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		 final SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
		 request.addProperty("UserName", Privaza.USER_NAME);
		 request.addProperty("Password", Privaza.PASSWORD);
		 request.addProperty("MemberUIN", pref.getString("UIN", ""));
		 request.addProperty("QueueCode", QueueCode);
		 request.addProperty("PhotoName", "A ("+printCount+")");
		 request.addProperty("PhotoDescription", QueuePhotoDesc[printCount-1]);
		 request.addProperty("PhotoFile", QueuePhoto[printCount-1]);
		 // The quantity is read from the stored key of that entry, 1 if missing, and sent as an
		 // Integer object.
		 request.addProperty("Quantity", Integer.valueOf(pref.getInt(QueueQtyKey[printCount-1], 1)));
		 STATUS_HANDLER = "UploadPhoto";
		 new Thread(new Runnable() {
		 public void run() { soapRequest(request); }
		 }).start();
	}
	
	
	@Override
	public void printPhotoResponse() {
		if(SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");
			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}
			
			if(!strResponse.equals("OK")) { showToast(strResponse);
			stopProgressBar();
			} else {
				// Blanks the uploaded entry's stored keys so that it leaves the queue.
				deleteSelectedQueue(printCount-1);
				// For example, after the second of three photos this reads "2 of 3 uploaded".
				showToast(printCount+" of "+QueuePhoto.length+" uploaded");
				// Uploads run one at a time, each started only after the previous one succeeds; a
				// failure stops the chain, leaving the remaining entries queued.
				if (QueuePhoto.length > printCount) {
					reSetQueuePhoto();
					printPhoto();
				} else {
					stopProgressBar();
					// After the last upload, Privaza switches to tab 3.
					new Privaza().switchTab(3);
				}
			}
		} else {
			showToast("Something went wrong. Please try again.");
			stopProgressBar();
		}
	}
	
	@Override
	public void reArrancetheListView() {
	}


	@Override
	public void setEventsData() {
		
		JSONArray r_js = null;
		// The "Data" of the active-events reply is read here as an array of event objects.
		try { r_js = jObject.getJSONArray("Data");
		} catch (JSONException e) { e.printStackTrace(); }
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
		
		// A failure on one element shows a toast and leaves the remaining fields of that index
		// null, while the other events still load.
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

	@Override
	@SuppressWarnings("static-access")
	public void soapRequest(final SoapObject request) {
		 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		 // Sets the ksoap2 flag for .NET-style services.
		 envelope.dotNet = true;
		 envelope.setOutputSoapObject(request);
		 SoapObject result = null;
		 
		 HttpTransportSE androidHttpTransport = new HttpTransportSE(Privaza.URL);
		 androidHttpTransport.debug = true;
		
		try {
		 // Blocks until the server answers; any exception leaves result null.
		 androidHttpTransport.call(Privaza.SOAP_ACTION, envelope);
		 
		 androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		 result = (SoapObject)envelope.bodyIn;
		 Log.e("Debug", "result: "+result);
		} catch (Exception e) {
		 e.printStackTrace();
		}
		
		
		
		// Only the first property of the body is kept, as text, and the response methods parse it
		// as JSON with "Message" and "Data".
		if(result != null) { SOAPRESPONSE = result.getProperty(0).toString();
		} else { SOAPRESPONSE = null; }
		
		Message myMessage = new Message();
		Bundle resBundle = new Bundle();
		resBundle.putString("status", STATUS_HANDLER);
		myMessage.obj = resBundle;
		// The handler was built on the thread that created the activity, so the response methods
		// run there.
		handlerResponse.sendMessage(myMessage);
	}
	
	@Override
	public void startProgressDialog(String Dialog) {
        // The text argument is not used; the dialog shows the customdialog layout with no title on
        // a transparent background.
        alertDialog = constructYourDialog();
        // Cancelable, so the user can dismiss it with back while a request is pending.
        alertDialog.setCancelable(true);
        alertDialog.show();
	}
	
	private Dialog constructYourDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.customdialog);
        return dialog;
    }

	@Override
	public void stopProgressBar() {
		// Dismisses whichever dialog startProgressDialog stored last.
		alertDialog.dismiss();
	}
	
	@Override
	public void showToast(String Msg) {
		showToastMessage(Msg, getApplicationContext());
	}
	
	@Override
	public void showToastMessage(String message, Context context) {
		LayoutInflater inflater = getLayoutInflater();
        // Inflates the custom toast layout, with the customToast view as its root.
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.customToast));

        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.logo_cloud);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);
        text.setTypeface(Privaza.privazaActivity.typface_Med);
        
        Toast toast = new Toast(context);
        // Centers the toast vertically, shifted 120 pixels down.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 120);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
	}
	
	@Override
	public void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the soft keyboard that belongs to the given view's window.
        inputManager.hideSoftInputFromWindow(view
                .getWindowToken(), 0);
    }

    @Override
    public void btnHelpTakeImageClicked(View view) {
    }

    @Override
    public void onClick(View v) {
        hideKeyboard(v);
    }
    
    @Override
    public void activateButtons() {
    }

    @Override
    public void deactivateButtons() {
    }

    @Override
    public void setInstances() {
        final EditText editSearcheventEvent = (EditText) findViewById(R.id.editSearcheventEvent);
        editSearcheventEvent.setOnTouchListener(new EditText.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                deactivateButtons();
                // Returns false so the touch still reaches the EditText and it can take focus.
                return false;
            }
        });
        
        final EditText editEventKey = (EditText) findViewById(R.id.editEventKey);
        editEventKey.setOnTouchListener(new EditText.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                deactivateButtons();
                return false;
            }
        });
        
    }
    
    class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action is handled; returning false for other actions leaves them to
            // the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v
                        .getContext()
                        .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                activateButtons();
                final EditText editSearcheventEvent = (EditText) findViewById(R.id.editSearcheventEvent);
                // Done on the search field runs the search, while Done on the key field only
                // closes the keyboard.
                if (v.getId() == editSearcheventEvent.getId()) {
                    processSearchEvent();
                }
                
                return true;
            }
            return false;
        }
    }
    
    private ImageView help_1;
    
    @Override
    public void onHelp(View v) {

        // Each help view id maps to the help_num extra that HelpActivity receives, from "1" to
        // "3".
        switch (v.getId()) {
            case R.id.help_1:
                Intent i1 = new Intent(getApplicationContext(),HelpActivity.class);
                i1.putExtra("help_num", "1");
                startActivity(i1);
                break;
            
            case R.id.help_2:
                Intent i2 = new Intent(getApplicationContext(),HelpActivity.class);
                i2.putExtra("help_num", "2");
                startActivity(i2);
                break;
                
            case R.id.help_3:
                Intent i3 = new Intent(getApplicationContext(),HelpActivity.class);
                i3.putExtra("help_num", "3");
                startActivity(i3);
                break;
            default:
                break;
        }
    }

}
