/*
 * Shows one full-screen help image, chosen by the "help_num" extra, and closes when the image is
 * tapped. Bottom slide transitions are applied both when the screen opens and when it closes.
 */
package com.privaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class HelpActivity extends Activity {

	private ImageView help_image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Sets the entry transition for this activity.
		this.overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_bottom);
		setContentView(R.layout.help_layout);
		help_image = (ImageView) findViewById(R.id.help_image);
		help_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish, so the slide transition applies to the closing.
				overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_bottom);
			}
		});
        Bundle b=getIntent().getExtras();   
        if(b != null) 
        {
            // The number arrives as a string and is parsed with Integer.valueOf. Values 1 to 5
            // pick an image; any other number leaves the layout's default image. A non-numeric
            // string throws NumberFormatException, and a missing extra skips the choice.
            String help_num=b.getString("help_num");
            
            	if(help_num != null)
            	if (Integer.valueOf(help_num) == 1) {
            		help_image.setImageResource(R.drawable.help_camera_active_view_controller);
            	} else if (Integer.valueOf(help_num) == 2) {
               		help_image.setImageResource(R.drawable.help_camera_cart_view_controller);
            	} else if (Integer.valueOf(help_num) == 3) {
            		help_image.setImageResource(R.drawable.help_camera_cart_view_controller1);
            	} else if (Integer.valueOf(help_num) == 4) {
            		help_image.setImageResource(R.drawable.help_gallery_events_view_controller);
            	} else if (Integer.valueOf(help_num) == 5) {
            		help_image.setImageResource(R.drawable.help_profile_code_view_controller);
            	}
        }

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
