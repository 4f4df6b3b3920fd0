/*
 * Shows notification messages as swipeable rows on top of the swipe library's BaseSwipeAdapter,
 * which calls generateView to inflate a row and fillValues to fill it. fillValues keeps a view
 * holder in the row's tag, then sets icon, title, location text, HTML content, time and an
 * optional image, choosing by message type. Rows of type "2" open the map screen with the message
 * attached. The list passed to the constructor is held as given, not copied, and getCount reads
 * its size.
 */
package com.ixlenor.zentenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.select.MapNotificationActivity;
import com.ixlenor.zentenia.bean.MsgItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NotificationAdapter extends BaseSwipeAdapter {
	List<MsgItem> list;
	Context context;

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Names the SwipeLayout id inside each row, which the base adapter uses to handle the
		// swipe.
		return R.id.swipe;
	}
	
	
	public NotificationAdapter(Context context,List<MsgItem> messageEntities) {
		this.context = context;
		this.list = messageEntities;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
	}


	@Override
	public void fillValues(int position, final View convertView) {
		MesssageViewHolder holder;
		// A freshly inflated row has no tag, so the holder is built once and then reused each time
		// the row is recycled.
		if (null == convertView.getTag()) {
			holder = new MesssageViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MesssageViewHolder) convertView.getTag();
		}
		final MsgItem msgItem = list.get(position);
		
		// Types "0" and "2" set the icon and title, other types show none, and only "2" opens the
		// map: a reused row keeps nothing of the message that it showed before.
		convertView.setOnClickListener(null);
		// Cancels any pending load into typeImg so a slow download for an earlier message cannot
		// land on this row.
		MyApplication.getInstance().getImageLoader().cancelDisplayTask(holder.typeImg);
		if ("0".equals(msgItem.getType())) {
			holder.typeImg.setImageResource(R.mipmap.ty2);
			holder.typeView.setText("系统消息");
		} else if ("2".equals(msgItem.getType())) {
			holder.typeView.setText(msgItem.getTitle());
			MyApplication.getInstance().getImageLoader()
				.displayImage(msgItem.getHeadPortraitUrl(), holder.typeImg);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MapNotificationActivity.class);
					// NEW_TASK is needed because context may not be an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The message travels as an Intent extra, so MsgItem must be Serializable or
					// Parcelable.
					intent.putExtra("data", msgItem);
					context.startActivity(intent);
				}
			});
		} else {
			holder.typeImg.setImageDrawable(null);
			holder.typeView.setText("");
		}
		// The location line appears only when a latitude exists, but it shows the description text
		// rather than the coordinates.
		if (TextUtils.isEmpty(msgItem.getLatitude())) {
			holder.positionTextView.setVisibility(View.GONE);
		} else {
			holder.positionTextView.setVisibility(View.VISIBLE);
			holder.positionTextView.setText("位置:" + msgItem.getDescription());
		}
		if (TextUtils.isEmpty(msgItem.getContent())) {
			holder.contentView.setVisibility(View.GONE);
		} else {
			holder.contentView.setVisibility(View.VISIBLE);
			// The content is parsed as HTML, so markup in the message shows up as styled text.
			holder.contentView.setText(Html.fromHtml(msgItem.getContent()));
		}
		holder.timeView.setText("美国:" + msgItem.getCreate_time());
		// 内容是否为图片
		if (TextUtils.isEmpty(msgItem.getUrl())) {
			holder.positionView.setVisibility(View.GONE);
			// Both branches give the icon the same two-pixel border.
			holder.typeImg.setBorderColor(context.getResources().getColor(R.color.title_bg));
			holder.typeImg.setBorderWidth(2);
		} else {
			// With a URL, posView loads that image using getImageOptions, which shows default_pos
			// while loading, for an empty URI or when the load fails.
			holder.positionView.setVisibility(View.VISIBLE);
			holder.typeImg.setBorderColor(context.getResources().getColor(R.color.title_bg));
			holder.typeImg.setBorderWidth(2);
			MyApplication.getInstance().getImageLoader().displayImage(msgItem.getUrl(), holder.positionView,getImageOptions());
		}
		holder.removeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the message.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public DisplayImageOptions getImageOptions() {
		// Each call builds a new options object; images are cached in memory and on disk and
		// rotated according to their EXIF data.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pos)
				.showImageForEmptyUri(R.drawable.default_pos)
				.showImageOnFail(R.drawable.default_pos).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}
	
	class MesssageViewHolder {
		@Bind(R.id.typeImg) CircleImageView typeImg;
		@Bind(R.id.contentView) TextView contentView;
		@Bind(R.id.timeView) TextView timeView;
		@Bind(R.id.typeView) TextView typeView;
		@Bind(R.id.posView) ImageView positionView;
		@Bind(R.id.posTextView) TextView positionTextView;
		@Bind(R.id.message_remove) Button removeBtn;
		SwipeLayout swipeLayout;

		public MesssageViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

}
