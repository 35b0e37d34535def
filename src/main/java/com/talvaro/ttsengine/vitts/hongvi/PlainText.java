/*
 * Edits the plain-text file talvaRo/custom.txt under external storage. onCreate loads the whole
 * file into the EditText, and options-menu items toggle wrapping, change text size, save, or save
 * and exit. onPause asks TextProcessor to reload the custom dictionary so saved edits take effect
 * when the editor is left. editText and filePath are set in onCreate and then used by the menu
 * handler and saveFile, so onCreate must run first; read and write errors become toasts rather
 * than exceptions.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Simple editor for the custom abbreviation dictionary file.
 */
public class PlainText extends Activity
{
	EditText editText;
	String filePath;
	/**
	 * Holds the value passed to setHorizontallyScrolling on the next wrap toggle; starting at
	 * true, the first toggle turns horizontal scrolling on.
	 */
	boolean wrapText = true;
	/**
	 * Size in dp; every change is converted through dpToPx before being applied.
	 */
	int textSize = 10;
	
	/**
	 * Scales by screen density and truncates: 10 dp at density 2.0 gives 20, at 1.5 gives 15.
	 */
	public int dpToPx(int dp) {
	    float density = getApplicationContext().getResources().getDisplayMetrics().density;
	    return (int)(dp*density);
	}
			
	/**
	 * Appends the file in 4096-character chunks, decoded as one stream with the platform default
	 * charset; on any error it shows a toast and returns what was read so far, or "" if opening failed.
	 */
	public String readFile(String filePath) {
	    String content = "";
	    int read;
	    try
	    {
	    	InputStreamReader reader = new InputStreamReader(new FileInputStream(filePath));
	    	char[] buffer = new char[4096];
	    	while ((read = reader.read(buffer)) >= 0)
	    	{
	    		content += new String(buffer, 0, read);
	    	}
	    	reader.close();
	    } catch (Exception e)
	    {
	    	Toast toast = Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
	    	toast.show();
	    }
	    return content;
	}

	/**
	 * Item ids 1 to 6 must match the cases in handleMenuItem.
	 */
	public void addMenuItems(Menu menu) {
		menu.add(Menu.NONE, 1, 0, R.string.talvaro_menu_wrap);
		menu.add(Menu.NONE, 2, 1, R.string.talvaro_menu_zoom_out);
		menu.add(Menu.NONE, 3, 2, R.string.talvaro_menu_zoom_in);
		menu.add(Menu.NONE, 4, 3, R.string.talvaro_menu_save_exit);
		menu.add(Menu.NONE, 5, 3, R.string.talvaro_menu_save);
		menu.add(Menu.NONE, 6, 4, R.string.talvaro_menu_exit);
	}

	/**
	 * Returns false for unknown ids so onOptionsItemSelected hands them to the superclass.
	 */
	public boolean handleMenuItem(MenuItem item) {
		boolean ok = true;
		switch (item.getItemId()) {
		case 1: {
			editText.setHorizontallyScrolling(wrapText);
			wrapText = !wrapText;
			break;
		}
		case 2: {
			textSize--;
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(textSize));
			break;
		}
		case 3: {
			textSize++;
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(textSize));
			break;
		}
		// Saving before finish makes the file current before onPause reloads the dictionary.
		case 4: {
			saveFile(filePath);
			finish();
			break;
		}
		case 5: {
			saveFile(filePath);
			break;
		}
		case 6: {
			finish();
			break;
		}
		default: {
			ok = false;
			break;
		}
		}
		return ok;
	}

	/**
	 * Replaces the whole file with the editor contents in the platform default charset.
	 */
	public void saveFile(String filePath) {
		try {
			String content = editText.getText().toString();
			FileOutputStream fos = new FileOutputStream(filePath);
			fos.write(content.getBytes());
			fos.close();
		} catch (Exception e) {
			Toast toast = Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
			toast.show();
		}
	}
		
	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up to create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the activity's
	 * previous state, if that state was captured. Always followed by
	 * onStart().
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setContentView(R.layout.dictionary_editor);
        
        // Any setup failure is swallowed, leaving the editor showing whatever was set before the
        // failure.
        try {
        	File root = Environment.getExternalStorageDirectory();
            String path = root.getAbsolutePath() + "/talvaRo";
            filePath = path + "/custom.txt";
            editText = findViewById(R.id.box);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(textSize));
            String text = readFile(filePath);
            editText.setText(text);        	
        } catch (Exception  e) {
        }
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addMenuItems(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (handleMenuItem(item)) ? true : super.onOptionsItemSelected(item);
    }
    
	@Override
	public void onPause() {

		try {
			// Runs on every pause, so only what has been saved to the file is reloaded; unsaved
			// text is ignored.
			TextProcessor.loadCustomDict();
		} catch (IOException e) {
			e.printStackTrace();
		}

		super.onPause();
	}
	

}
