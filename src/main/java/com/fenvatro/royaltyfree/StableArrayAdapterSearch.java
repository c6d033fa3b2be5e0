/*
 * Shows search results as list rows from rowlayout, holding each row's title, download button and
 * play icon in a ViewHolder set as the row's tag. The row at the static selectedPos gets the pause
 * drawable and highlight colour and is stored in SearchMusicDownloader.kohneView, and other rows
 * get the play drawable on white. A download tap shows a toast and runs GetSingleLinkSearch with
 * the title and link at that index, so values and downloadLinks must be aligned.
 */
package com.fenvatro.royaltyfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class StableArrayAdapterSearch extends ArrayAdapter<String> {
	
	private final Context context;
	  private final String[] values;
	  String[] downloadLinks;
	  /**
	   * Static, so the selection is shared across every instance of this adapter; -1 means none.
	   */
	  public static int selectedPos = -1;

	  public StableArrayAdapterSearch(Context context, String[] values, String[] downloadLinks) {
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

	    // Each bind resets both icon and background, so a reused row never shows a stale
	    // highlight.
	    if(selectedPos == position) {
	    	SearchMusicDownloader.kohneView = rowView;
	    	holder.tempPlay.setBackgroundResource(R.drawable.pause);
	    	rowView.setBackgroundResource(R.color.oranjivi);
	    } else {
	    	holder.tempPlay.setBackgroundResource(R.drawable.play);
	    	rowView.setBackgroundResource(R.color.white);
	    }
	    
	    // Stored per bind and read in onClick, so a recycled button uses the index it now
	    // displays.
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
	  
	  /**
	   * Uses plain execute(), so on Honeycomb and later these tasks share the default serial
	   * executor instead of running in parallel.
	   */
	  private void createNotification(String result, String musicLink) {
		  GetSingleLinkSearch g = new GetSingleLinkSearch(context, result, musicLink);
		  g.execute();	  
		 }

	  
	  static class ViewHolder {
		    public TextView text;
		    public Button download;
		    public ImageView tempPlay;
		  }
	  
}
