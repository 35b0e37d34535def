/*
 * Runs the main dashboard. onCreate fills the static items array with an icon, label and target
 * activity for each entry, creates and loads the TextProcessor dictionaries, and then shows the
 * items in a GridView through DashboardAdapter. Tapping a cell starts the activity of the item at
 * that position. On Android M and later it requests write access to external storage and shows a
 * toast if access is refused. items and buttonLabel are static and assigned in onCreate, and the
 * adapter reads them directly.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * <p>Main activity showing a dashboard of the engine's settings screens.
 * </p>
 *
 */
public class TalvaroManager extends Activity
implements AdapterView.OnItemClickListener
{

	/**
	 * Links the permission request to its branch in onRequestPermissionsResult.
	 */
	private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1972;

	/**
	 * The label is resolved once, at construction, from the given context's resources.
	 */
	static class DashboardItem {
        final int iconRes;
        final String label;
        final Class activity;

        public DashboardItem(int iconRes, int labelRes, Class activity, Context context) {
            this.iconRes = iconRes;
            this.label = context.getResources().getString(labelRes);       
            this.activity = activity;
        }
    }

	/**
	 * Holds no data of its own: the count, icons and labels come from the outer static items array
	 * and buttonLabel.
	 */
	static class DashboardAdapter extends BaseAdapter
	{
		static class ViewHolder
		{
			public ImageView icon;
			public TextView  label;
		}

		private Context context;

		public DashboardAdapter(Context context)
		{
			this.context = context;
		}

		public DashboardItem getInfo(int position)
		{
			return null;
		}

		@Override
        public int getCount()
		{
			return items.length;
		}

		@Override
        public Object getItem(int position)
		{
			return getInfo(position);
		}

		@Override
        public long getItemId(int position)
		{
			// The position doubles as the id, which matches the index onItemClick uses.
			return position;
		}

		/**
		 * Uses the view-holder pattern: a new cell stores its holder in the view tag, so recycled
		 * cells skip the findViewById lookups.
		 */
		@Override
        public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if(convertView == null) {
				final LayoutInflater inflater =
					(LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.dashboard_icon, null);
				holder = new ViewHolder();
				holder.label = convertView.findViewById(R.id.dashboard_icon_text);
				holder.icon = convertView.findViewById(R.id.dashboard_icon_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.icon.setImageResource(items[position].iconRes);
			// Every icon gets the same content description; the label text distinguishes the
			// cells.
			holder.icon.setContentDescription(buttonLabel);
			holder.label.setText(items[position].label);
			return convertView;
		}
	}

	/**
	 * Reassigned on each onCreate and shared with DashboardAdapter.
	 */
	private static DashboardItem[] items;
	private static String buttonLabel;

   
    @TargetApi(Build.VERSION_CODES.M)
	private void requestStoragePermission() {
    	if (checkSelfPermission(
    		android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    		!= PackageManager.PERMISSION_GRANTED)
    		requestPermissions(new String[]{
    			android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
    			WRITE_EXTERNAL_STORAGE_REQUEST_CODE
    		);
	}
	
    
	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up to create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the activity's
	 * previous state, if that state was captured. Always followed by
	 * onStart().
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       
        items = new DashboardItem[] {
                new DashboardItem(R.drawable.custom_dialog_speed, R.string.talvaro_voice_settings, TalvaroVoiceSettings.class, this),
                new DashboardItem(R.drawable.custom_dialog_dictionay, R.string.talvaro_abbr_dict, PlainText.class, this),
                new DashboardItem(R.drawable.custom_dialog_info, R.string.talvaro_about, TalvaroInfoViewer.class, this)
        }; 
        
		buttonLabel = getResources().getString(R.string.talvaro_button);
		// The custom file is created before the dictionaries are loaded; an IOException is only
		// printed, and the dashboard is still shown.
		try {
			TextProcessor.createCustomFile();
			TextProcessor.loadDictionaries();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

        setContentView(R.layout.talvaro_manager);
        GridView gv = findViewById(R.id.dashboard_grid);
        gv.setAdapter(new DashboardAdapter(this));
        gv.setOnItemClickListener(this);

        // Swallow move events so the grid does not scroll
        gv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
        
      // Storage permission is requested at runtime only from Android M; earlier versions grant it
      // at install.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        	requestStoragePermission();

      }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position indexes items in the same order the adapter displays them.
        final Intent intent = new Intent(this, items[position].activity);
        startActivity(intent);

    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch(requestCode) {
        case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
            // An empty results array, as when the request is interrupted, is treated the same as a
            // denial.
            if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                Toast.makeText(this, getResources().getString(R.string.talvaro_permission), Toast.LENGTH_SHORT).show();
            // Granted: the custom file that onCreate could not create yet is made and loaded now.
            else TextProcessor.loadDictionaries();
        }
    }



}
