/*
 * Binds an array of titles to list rows inflated from rowlayout, caching each row's title,
 * download button and play icon in a ViewHolder kept as the row's tag. The row whose index equals
 * the static selectedPos gets the pause icon and highlight colour and is stored in
 * MusicDownloader.kohneView, while every other row gets the play icon on black. Tapping a row's
 * download button shows a toast and starts a DownloadTask for the title and link at that index, so
 * values and downloadLinks must line up index for index.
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

public class StableArrayAdapter extends ArrayAdapter<String> {
	
	private final Context context;
	  private final String[] values;
	  String[] downloadLinks;
	  /**
	   * Static, so every instance of this adapter shares one selection; -1 means no row is
	   * selected.
	   */
	  public static int selectedPos = -1;

	  public StableArrayAdapter(Context context, String[] values, String[] downloadLinks) {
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

	    // Rows are recycled, so both branches must reset the icon and background, or a reused row
	    // would keep the look of the row it last showed.
	    if(selectedPos == position) {
	    	MusicDownloader.kohneView = rowView;
	    	holder.tempPlay.setBackgroundResource(R.drawable.pausered);
	    	rowView.setBackgroundResource(R.color.oranjivi);
	    } else {
	    	holder.tempPlay.setBackgroundResource(R.drawable.playred);
	    	rowView.setBackgroundResource(R.color.black);
	    }
	    
	    // The tag is rewritten on each bind and read back in onClick, so a recycled button
	    // downloads the index it shows now, not the one it was first bound to.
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
		  
		// From Honeycomb on, plain execute() runs tasks one after another, so the thread pool lets
		// several downloads run at once.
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
