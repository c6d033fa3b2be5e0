/*
 * Fills list rows from rowlayout with titles, keeping the title, download button and play icon of
 * each row in a ViewHolder stored as its tag. The row at the static selectedPos is drawn with the
 * pause icon and highlight colour and recorded in MusicDownloaderNew.kohneView, and the rest are
 * drawn with the play icon on black. A download tap shows a toast and starts a DownloadTask for
 * the same index of values and downloadLinks, which must therefore have matching order.
 */
package com.fenvatro.royaltyfree;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class StableArrayAdapterNew extends ArrayAdapter<String> {
	
	private final Context context;
	private final String[] values;
	String[] downloadLinks;
	/**
	 * Static and shared by all instances of this class; -1 stands for no selection.
	 */
	public static int selectedPos = -1;

	public StableArrayAdapterNew(Context context, String[] values, String[] downloadLinks) {
		super(context, R.layout.rowlayout, values);
		this.context = context;
		this.values = values;
		this.downloadLinks = downloadLinks;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.rowlayout, parent, false);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) rowView.findViewById(R.id.museName);
			viewHolder.download = (Button) rowView.findViewById(R.id.download);
			viewHolder.tempPlay = (ImageView) rowView.findViewById(R.id.tempPlay);
			rowView.setTag(viewHolder);
		}
		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.text.setText(values[position]);
		
		// Both branches set the icon and background because a recycled row may still carry the
		// highlight from its previous position.
		if(selectedPos == position) {
			MusicDownloaderNew.kohneView = rowView;
			holder.tempPlay.setBackgroundResource(R.drawable.pausered);
			rowView.setBackgroundResource(R.color.oranjivi);
		} else {
			holder.tempPlay.setBackgroundResource(R.drawable.playred);
			rowView.setBackgroundResource(R.color.black);
		}
		
		// Read back inside onClick rather than captured, so after recycling the button acts on the
		// position it currently displays.
		holder.download.setTag(position);
		holder.download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int position = (Integer) holder.download.getTag();
				Toast.makeText(context, "Downloading...", Toast.LENGTH_LONG).show();
				createNotification(values[position], downloadLinks[position]);
			}
		});
		return rowView;
	}

	public void setSelectedPosition(int pos){
		selectedPos = pos;
	}

	public int getSelectedPosition(){
		return selectedPos;
	}

	private void createNotification(String result, String musicLink) {

		// Before Honeycomb execute() already runs in parallel; later it is serial, hence the
		// explicit thread pool.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			new DownloadTask(context, result, musicLink).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new DownloadTask(context, result, musicLink).execute();
		}

	}

	static class ViewHolder {
		public TextView text;
		public Button download;
		public ImageView tempPlay;
	}

}
