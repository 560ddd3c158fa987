/*
 * Binds a JSON array of pages to grid cells. Each cell shows the page name and, when the page
 * names a button image, a square image fetched by LoadImages. Count, items and ids come straight
 * from the array, with null and 0 returned for entries that cannot be read.
 */
package com.cylezo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray arrPages;
	private SquareImageView mImageView;
	private TextView mTextView;
	private LayoutInflater inflater = null;

	public ImageAdapter(Context _context, JSONArray _lst) {
		mContext = _context;
		arrPages = _lst;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Recycled cells are rebound in place. Because LoadImages tags the image view with its own
	 * task, a slow earlier load does not overwrite the picture for the cell's new position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;

		if (convertView == null) {
			itemView = inflater.inflate(R.layout.grid_item_img, null);
		}

		mImageView = (SquareImageView)itemView.findViewById(R.id.item_image);
		mTextView = (TextView)itemView.findViewById(R.id.item_image_txt);

		try{
			JSONObject childJSONObject = arrPages.getJSONObject(position);
			String file = childJSONObject.getString("out_file_btn");
			String pname = childJSONObject.getString("out_pname");
			 
			// The literal two characters /n in the name become a real line break, so "Top/nUp"
			// shows on two lines.
			mTextView.setText(pname.replace("/n", "\n"));
			
			if(!file.isEmpty())
			{
				mImageView.setVisibility(View.VISIBLE);
				new LoadImages(mImageView).execute(file);				
			}
			else
			{
				mImageView.setVisibility(View.GONE);
			}	

		}catch(JSONException e){
			e.printStackTrace();
		}	
		
		return itemView;
	}

	@Override
	public int getCount() {
		return arrPages.length();
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		try{
			o = arrPages.get(position);
		}catch (JSONException e) {
			
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		long l = 0;
		try{
			l = arrPages.getJSONObject(position).getInt("out_id");
		}catch (JSONException e) {
			
		}
		return l;
	}

}
