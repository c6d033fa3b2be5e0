/*
 * Lists downloaded tracks by name, with a parallel list of file paths at the same indices, and
 * lets each row delete its file after a confirmation dialog. selectedPos is static, so the
 * highlighted row survives rebuilding the adapter; the row at that position is painted as playing
 * and stored in TestFragment.kohneView. After a delete, TestFragment.reloadDownloaded rebuilds the
 * list.
 */
package com.fenvatro.royaltyfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class DownloadedArrayAdapter extends ArrayAdapter<String> {
	Context context;
	/**
	 * -1 means no row is selected; the value is shared by every instance.
	 */
	public static int selectedPos = -1;
	List<String> musicNames;
	List<String> musicPath;
	ListView mList;
	LayoutInflater inflater;

	public DownloadedArrayAdapter(Context context, List<String> musicName,
			List<String> musicPath, ListView mList) {
		// The layout given to the superclass is not what rows show, since getView inflates
		// rowtrashlayout itself.
		super(context, R.layout.rowlayout, musicName);
		this.context = context;
		this.musicNames = musicName;
		this.musicPath = musicPath;
		this.mList = mList;
	}

	static class ViewHolder {
		public TextView text;
		public ImageView tempPlay;
		public Button mRemove;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// reuse views
		if (rowView == null) {
			// inflater is only assigned when a new row is inflated, and the delete handler later
			// passes it to reloadDownloaded.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.rowtrashlayout, parent, false);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) rowView.findViewById(R.id.museName);
			viewHolder.mRemove = (Button) rowView.findViewById(R.id.delete);
			viewHolder.tempPlay = (ImageView) rowView.findViewById(R.id.tempPlay);
			rowView.setTag(viewHolder);
		}

		// fill data
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		// Both branches set the icon and background, because a recycled row still shows whatever
		// position it displayed before.
		if(selectedPos == position){
			TestFragment.kohneView = rowView;
			holder.tempPlay.setBackgroundResource(R.drawable.pausered);
			rowView.setBackgroundResource(R.color.oranjivi);
		}else{
			holder.tempPlay.setBackgroundResource(R.drawable.playred);
			rowView.setBackgroundResource(R.color.black);
		}
		// The position is stored on the button and read back when Yes is pressed, so the deleted
		// path matches the position the row shows at that moment.
		holder.mRemove.setTag(position);
		holder.mRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Detele music").setMessage("Are you sure that you want to delete music?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int position = (Integer) holder.mRemove.getTag();
						File mFile = new File(musicPath.get(position));
						mFile.delete();
						TestFragment.reloadDownloaded(inflater, context);
					}
				}).setNegativeButton("No", null).show();
			}
		});

		holder.text.setText(musicNames.get(position));
		System.out.println(musicNames.get(position));
		return rowView;
	}
	
	public void setSelectedPosition(int pos){
		selectedPos = pos;
	}
	
	public int getSelectedPosition(){		
		return selectedPos;
	}

}
