/*
 * Shows an About list of app and device details. A background task builds parallel title and
 * detail arrays and posts an InfoAdapter to the UI thread, while a non-cancelable progress dialog
 * is shown before the task and dismissed after it. The row whose title is the "RUNTIME_HEADER"
 * marker is drawn as a section heading rather than a title and detail pair.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class TalvaroInfoViewer extends ListActivity {

	private float elapsedTime = -1;

	private void loadInfo() {

		if (elapsedTime < 0) {
			elapsedTime = 0;
		}

		// Index i of titles and of detail together form one row, so both arrays must keep the same
		// length and order; the empty detail at the marker index is hidden by the header layout.
		final String titles[] = {
				
				"Copyright",
				"Email",
				"URL",
				"Speaker",
				"RUNTIME_HEADER",
				"Android Version",
				"Build ABI",
				"Phone Model",
				getResources().getString(R.string.talvaro_license)
				
		};

		final String detail[] = {
				
				"\u00a9 (2013-2015) Pham Quoc Bao",
				"contact@speechapp.example",
				"http://www.speechapp.example",
				"Trần Minh Châu (Bắc)",
				"",
				Build.VERSION.RELEASE,
				Build.CPU_ABI,				
				Build.MODEL,
				getResources().getString(R.string.talvaro_text_license)
		
		};

		// The adapter must be attached on the UI thread because loadInfo runs from doInBackground.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setListAdapter(new InfoAdapter(TalvaroInfoViewer.this, titles,
						detail));
			}

		});
	}

	
	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground builds the list, and
	 * onPostExecute dismisses the dialog.
	 */
	private class LoadInfoTask extends AsyncTask<Void, Void, Void> {
		
		private ProgressDialog dialog;
		
		
		public LoadInfoTask(ProgressDialog dialog) {
			this.dialog = dialog;
		}


		@Override
		protected Void doInBackground(Void... arg0) {

			loadInfo();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unused) {
			dialog.dismiss();
		}
		
		@Override
		protected void onPreExecute() {
			dialog.show();
		}
		
	};
		
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Benchmarking talvaRo. Wait a few seconds");
		dialog.setCancelable(false);
		new LoadInfoTask(dialog).execute();
	}


	/**
	 * The superclass is built from titles, so the row count comes from titles, and details are
	 * looked up by the same position.
	 */
	private class InfoAdapter extends ArrayAdapter<String> {
		private final Context context;
		private final String[] titles;
		private final String[] details;

		public InfoAdapter(Context context, String[] titles, String[] details) {
			super(context, R.layout.talvaro_info, titles);
			this.context = context;
			this.titles = titles;
			this.details = details;
		}

		/**
		 * Type 0 marks the header and 1 marks ordinary rows, matching getViewTypeCount so recycled
		 * views are reused only for rows of the same kind.
		 */
		@Override
		public int getItemViewType(int position) {
			return (titles[position] == "RUNTIME_HEADER") ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = convertView;

			// Inflates a row only when the list offers no view to recycle.
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.talvaro_info, parent,
						false);
			}

			TextView textTitle = rowView.findViewById(R.id.infotitle);
			TextView textDetail = rowView.findViewById(R.id.infodetail);

			if (titles[position] == "RUNTIME_HEADER") {
				textTitle.setText("Runtime Information");
				textTitle.setClickable(false);
				textTitle.setTextColor(getResources().getColor(R.color.themeblue));
				textTitle.setPadding(0, 20, 0, 5);
				textDetail.setVisibility(View.GONE);
			} else {
				textTitle.setText(titles[position]);
				textDetail.setText(details[position]);
			}

			return rowView;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
	};
}
