/*
 * Turns a list of Video items into grid cells built in code. getView builds a cell only when no
 * recycled one is offered. Either way it fills the cell's first child with the image and its
 * second with the title, so the two children must keep that order.
 */
package cn.albevo.gse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.albevo.gse.bean.Video;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A grid cell per video: its image, loaded by the ImageLoader that MainActivity initialises, and
 * its title. The list is kept by reference; callers change it in place.
 */
public class VideoAdapter extends BaseAdapter {
	private Context mContext;
	private List<Video> mVideos;

	public VideoAdapter(Context context, List<Video> list) {
		mContext = context;
		mVideos = list;
	}

	@Override
	public int getCount() {
		return mVideos.size();
	}

	@Override
	public Video getItem(int position) {
		return mVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is always a cell that this method built, so the cast holds.
		LinearLayout cell = (LinearLayout) convertView;
		if (cell == null) {
			cell = new LinearLayout(mContext);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The image is 120 dp high, turned into pixels: at density 2.0 that is 240 px.
			cell.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (120 * mContext.getResources().getDisplayMetrics().density)));
			cell.addView(new TextView(mContext));
		}
		Video video = getItem(position);
		ImageLoader.getInstance().displayImage(video.getImage(), (ImageView) cell.getChildAt(0));
		((TextView) cell.getChildAt(1)).setText(video.getTitle());
		return cell;
	}
}
