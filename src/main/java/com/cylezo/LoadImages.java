/*
 * Loads one page image by name on a background thread and puts it into an ImageView. It first
 * tries MemoryCache; otherwise it downloads and decodes the JPEG, then caches it. The constructors
 * only vary the folder, the file prefix thumbs and whether a progress dialog is shown, and the
 * five-argument form needs a Context when _isload is true.
 */
package com.cylezo;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.imgcache.MemoryCache;

import java.io.InputStream;
import java.net.URL;

public class LoadImages extends AsyncTask<String, Void, Bitmap> {
	private ImageView mImgView;
	private String folder = "page_photos/";
	private String thumbs = "btnimg";
	private ProgressDialog pDialog;
	private Boolean isLoad = false;
	private Context mContext;

	public LoadImages(ImageView _view) {
		mImgView = _view;
	}

	public LoadImages(ImageView _view, String _thumbs) {
		mImgView = _view;
		thumbs = _thumbs;
	}

	public LoadImages(ImageView _view, String _thumbs, String _folder) {
		mImgView = _view;
		thumbs = _thumbs;
		folder = _folder;
	}

	public LoadImages(ImageView _view, String _thumbs, String _folder,
			Context _context, Boolean _isload) {
		mImgView = _view;
		thumbs = _thumbs;
		folder = _folder;
		mContext = _context;
		isLoad = _isload;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// the newest load of a view is the one that sets its image
		mImgView.setTag(this);

		if (isLoad) {
			pDialog = new ProgressDialog(mContext);
			pDialog.setMessage("Load image ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap _img = null;
		try {
			// With the defaults, the name "abc" gives URL_IMG + "page_photos/abc/btnimgabc.jpg".
			// The cache key is the name alone, so loads that differ only in folder or thumbs share
			// one entry.
			String url = GlobalFuncClass.URL_IMG + folder + params[0] + "/"
					+ thumbs + params[0] + ".jpg";
			Bitmap bitmap = MemoryCache.get(params[0]);
			if (bitmap != null) {
				_img = bitmap;
			} else {
				try (InputStream in = new URL(url).openStream()) {
					_img = BitmapFactory.decodeStream(in);
				}
				MemoryCache.put(params[0], _img);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isLoad) {
			pDialog.dismiss();
		}

		return _img;
	}

	protected void onPostExecute(Bitmap result) {
		if (mImgView.getTag() == this) {
			mImgView.setImageBitmap(result);
		}
	}

}
