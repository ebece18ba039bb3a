/*
 * Turns a list of Huodong items into ListView rows, picking one of several row layouts for each
 * item. getView asks getItemViewType to classify the item, then hands off to an init method that
 * reuses or inflates that layout and fills it. Classification looks first at how often "w_" occurs
 * in the item's pic string, then at the label and pics fields, then at whether pic and des are
 * empty. Rows use holder classes nested in NewsAdapter, and ListView keeps one recycling pool per
 * type, so a recycled view's tag always matches the method that handles it. Most picture rows set
 * placeholder images on the shared mBitmapUtils just before loading, and send URLs containing
 * ".gif" to AlxGifHelper and a GifImageView instead. Title colour depends on whether the item id
 * is a key in readNewsMap.
 */
package com.ralnoro.wlmq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.activity.AtlasActivity;
import com.ralnoro.wlmq.model.Huodong;
import com.ralnoro.wlmq.model.NewsClassify;
import com.ralnoro.wlmq.utils.AlxGifHelper;
import com.ralnoro.wlmq.utils.DensityUtil;
import com.ralnoro.wlmq.utils.Util;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class NewsJrgzAdapter extends BaseAdapter {
	/**
	 * Pixel width, read once in each constructor; row image sizes are computed from it only when a
	 * layout is first inflated.
	 */
	private int screenWidth;
	private DisplayMetrics metrics;
	private BitmapUtils mBitmapUtils;
	/**
	 * Stays null until setList is called; while it is null, getCount reports 0 rows.
	 */
	private List<Huodong> list;
	private LayoutInflater mInflater;
	/**
	 * Only its keys are checked: an item id present as a key turns that row's title darker gray.
	 * No code here adds entries.
	 */
	private ArrayMap<String, String> readNewsMap;
	/**
	 * Only its id is read, in getItemViewType. The two-argument constructor leaves it null.
	 */
	private NewsClassify newsClassify;

	private Context context;

	static class TtViewHolder {
		TextView title_tv;
	}

	/**
	 * Keeps the caller's map reference rather than copying it, so ids the caller adds later change
	 * title colours on the next bind.
	 */
	public NewsJrgzAdapter(Context context, BitmapUtils mBitmapUtils, ArrayMap<String, String> readNewsMap, NewsClassify newsClassify, LayoutInflater mInflater) {
		this.context = context;
		this.mBitmapUtils = mBitmapUtils;
		this.readNewsMap = readNewsMap;
		this.mInflater = mInflater;
		this.newsClassify = newsClassify;
		// Both constructors read the screen metrics. screenWidth drives the image heights of the
		// two-picture, three-picture, video and 180h rows.
		metrics = Womedia.getInstance(context).getApp().getMetric();
		screenWidth = metrics.widthPixels;
	}

	/**
	 * Gets the inflater from the context and starts with an empty read map. newsClassify stays
	 * null, so the special-column branch of getItemViewType never runs.
	 */
	public NewsJrgzAdapter(Context context, BitmapUtils mBitmapUtils) {
		this.context = context;
		this.mBitmapUtils = mBitmapUtils;
		this.readNewsMap = new ArrayMap<String, String>();
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		metrics = Womedia.getInstance(context).getApp().getMetric();
		screenWidth = metrics.widthPixels;
	}

	@Override
	public int getCount() {
		// setList does not notify the list view, so callers must call notifyDataSetChanged after
		// changing the data.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when there is no list; a position outside the list makes List.get
		// throw.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Types 1 and 4, plus any value without its own case, fall through to initNewsConvertView.
		int itemType = getItemViewType(position);
		switch (itemType) {
			case 3:
				// 图集
				return initAtlasConvertView(position, convertView, parent);
			case 5:
				// 只有title 以及 pic
				return initNewsOnlyPicTitleConvertView(position, convertView, parent);
			case 6:
				// 只有title
				return initNewsOnlyTitle(position, convertView, parent);
			case 7:
				//两张图片的样式
				return initNewsTwoPic(position, convertView, parent);
			case 8:
				//三张图片的样式
				return initNewsThreePic(position, convertView, parent);
			case 9:
				//单张视频图样式
				return initNewsSingleVideoPic(position, convertView, parent);
			case 11:
				//单张高度固定为180的img样式
				return initNewsSinglePic180h(position, convertView, parent);
			// 普通样式
			default:
				return initNewsConvertView(position, convertView, parent);
		}
	}

	/**
	 * ListView keeps one recycling pool per view type, and getItemViewType returns up to 11.
	 */
	@Override
	public int getViewTypeCount() {
		return 12;
	}

	@Override
	public int getItemViewType(int position) {
		// Needs a non-null list and item at this position. The checks run in a fixed order and the
		// first match wins: a pic string with one "w_" gives 11 or 9, two give 7, and three give
		// 8; zero or four or more fall through to the later checks.
		Huodong item = (Huodong) getItem(position);
		// 判断三/两张照片
		if (!TextUtils.isEmpty(item.getPic())) {
			int count = Util.countStr(item.getPic(), "w_");
			if (count == 1) {
				//判断视频或单图
				if (item.getPic().contains("h_180")) {
					return 11;
				} else {
					return 9;
				}
			} else if (count == 2) {
				return 7;
			} else if (count == 3) {
				return 8;
			}
		}
		// Reached only when the "w_" count did not pick a type. A label of "1" with a non-empty
		// pics field makes an atlas row.
		if ("1".equals(item.getLabel()) && !TextUtils.isEmpty(item.getPics())) {
			// 标识为图集
			return 3;
		}
		// For this column id, positions 0 and 1 get type 4, which getView renders through
		// initNewsConvertView. The remaining checks in this branch repeat the general rules below.
		if (newsClassify != null && "2127".equals(newsClassify.getId())) {
			// 特定栏目的定制：前两条单独处理
			if (position == 0 || position == 1) {
				return 4;
			}

			if (TextUtils.isEmpty(item.getPic()) && TextUtils.isEmpty(item.getDes())) {
				return 6;
			}
			if (!TextUtils.isEmpty(item.getPic()) && TextUtils.isEmpty(item.getDes())) {
				return 5;
			}
			return 1;
		}

		// Items with neither picture nor description become title-only rows.
		if (TextUtils.isEmpty(item.getPic()) && TextUtils.isEmpty(item.getDes())) {
			return 6;
		}

		// A picture with no description gives the picture-and-title row. Everything else,
		// including a description with no picture, uses the default type 1.
		if (!TextUtils.isEmpty(item.getPic()) && TextUtils.isEmpty(item.getDes())) {
			return 5;
		}

		return 1;
	}

	// 初始化图集的convertView部分
	private View initAtlasConvertView(int position, View convertView, ViewGroup parent) {
		// The recycled view's tag is an AtlasViewHolder because ListView only hands this method
		// views from the pool for type 3.
		NewsAdapter.AtlasViewHolder holder;
		if (convertView != null) {
			holder = (NewsAdapter.AtlasViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_atlas_layout, parent, false);
			holder = new NewsAdapter.AtlasViewHolder();
			holder.atlas_title = (TextView) convertView.findViewById(R.id.atlas_title);
			holder.atlas_ly = (LinearLayout) convertView.findViewById(R.id.atlas_ly);
			convertView.setTag(holder);
		}
		final Huodong item = (Huodong) getItem(position);
		if (item == null) {
			return convertView;
		}
		holder.atlas_title.setText(item.getTitle());
		// An empty pics field falls back to the single pic field.
		String atlas_pics = item.getPics();
		if (TextUtils.isEmpty(atlas_pics)) {
			atlas_pics = item.getPic();
		}
		if (TextUtils.isEmpty(atlas_pics)) {
			return null;
		}
		// A recycled row still holds the previous item's image views, so they are cleared before
		// new ones are added.
		holder.atlas_ly.removeAllViews();
		// The pipe is escaped because String.split takes a regular expression.
		String[] atlas_pic_array = atlas_pics.split("\\|");
		// 图片总共的宽
		int linearLayoutWidth = Womedia.getInstance(context).getApp().getMetric().widthPixels - (convertView.getPaddingLeft() + convertView.getPaddingRight()) - 40;
		// 三等分后剩余的宽，加到第二张图片的左边距
		int remainder_width = linearLayoutWidth % 3;
		// 每个图片分得的宽
		int each_atlas_width = linearLayoutWidth / 3;
		// 每个图片的高
		int each_atlas_height = each_atlas_width * 3 / 4;
		// Every URL in the split gets its own view. Entries after the third get no left margin.
		for (int i = 0; i < atlas_pic_array.length; i++) {
			ImageView view = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(each_atlas_width, each_atlas_height);
			if (i == 1) {
				// The second image's margin also absorbs the leftover from dividing by three. In
				// the example, 3 × 326 + 22 + 20 = 1020, which fills the 1080 - 60 padded width
				// exactly.
				params.leftMargin = 20 + remainder_width;
			} else if (i == 2) {
				params.leftMargin = 20;
			}
			view.setLayoutParams(params);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Unlike the other row methods, this one sets no placeholder here, so whichever
			// defaults another row method last put on the shared mBitmapUtils are used.
			mBitmapUtils.display(view, atlas_pic_array[i]);
			holder.atlas_ly.addView(view);
		}
		// The strip and the whole row get identical listeners. Both are reset on every bind, so a
		// recycled row opens the item it currently shows.
		holder.atlas_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The transition call below casts context to Activity, so this adapter must be
				// built with an Activity context or a click throws ClassCastException.
				Intent intent = new Intent(context, AtlasActivity.class);
				intent.putExtra("id", item.getId());
				intent.putExtra("title", item.getTitle());
				intent.putExtra("link", item.getLink());
				intent.putExtra("sharelink", item.getShare_url());
				intent.putExtra("sharePic", item.getPic());
				intent.putExtra("des", item.getDes());
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AtlasActivity.class);
				intent.putExtra("id", item.getId());
				intent.putExtra("title", item.getTitle());
				intent.putExtra("link", item.getLink());
				intent.putExtra("sharelink", item.getShare_url());
				intent.putExtra("sharePic", item.getPic());
				intent.putExtra("des", item.getDes());
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
		});
		return convertView;
	}

	// 单张图片的convertView
	private View initNewsOnlyPicTitleConvertView(int position, View convertView, ViewGroup parent) {
		// Used for type 5: a picture with no description.
		NewsAdapter.NewsOnlyPicTitleHolder holder;
		if (convertView != null) {
			holder = (NewsAdapter.NewsOnlyPicTitleHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_only_pic_title_layout_new_for_jrgz, parent, false);
			holder = new NewsAdapter.NewsOnlyPicTitleHolder();

			holder.news_item_image = (ImageView) convertView.findViewById(R.id.news_item_image);
			holder.news_item_image_gif = (GifImageView) convertView.findViewById(R.id.news_item_image_gif);
			holder.news_item_title = (TextView) convertView.findViewById(R.id.news_item_title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.news_item_type = (TextView) convertView.findViewById(R.id.news_item_type);
			holder.line_iv = (ImageView) convertView.findViewById(R.id.line_iv);
			convertView.setTag(holder);
		}

		// The separator is hidden on the last row only. Both branches set visibility because a
		// recycled view keeps the state from its previous position.
		if (position == getCount() - 1) {
			holder.line_iv.setVisibility(View.GONE);
		} else {
			holder.line_iv.setVisibility(View.VISIBLE);
		}

		Huodong item = (Huodong) getItem(position);

		// Placeholders are set on every bind because the video and 180h rows put a different
		// drawable on the same shared mBitmapUtils.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);

		// A URL containing ".gif" shows the GifImageView and hides the plain ImageView; any other
		// URL does the reverse. Only one of the two is visible at a time.
		if (item != null && item.getPic() != null && item.getPic().contains(".gif")) {
			holder.news_item_image_gif.setVisibility(View.VISIBLE);
			holder.news_item_image.setVisibility(View.GONE);
			AlxGifHelper.displayImage(item.getPic(), holder.news_item_image_gif, null, null, 0);
		} else {
			holder.news_item_image_gif.setVisibility(View.GONE);
			holder.news_item_image.setVisibility(View.VISIBLE);
			mBitmapUtils.display(holder.news_item_image, item.getPic());
		}

		holder.news_item_title.setText(item.getTitle());

		//处理已读与未读颜色区别
		if (readNewsMap.containsKey(item.getId())) {
			holder.news_item_title.setTextColor(context.getResources().getColor(R.color.darker_gray));
		} else {
			holder.news_item_title.setTextColor(context.getResources().getColor(R.color.black));
		}
		holder.date.setText(item.getDat());
		holder.news_item_type.setText(item.getLaiyuan());
		convertView.invalidate();

		return convertView;
	}

	// 只有标题的convertView
	private View initNewsOnlyTitle(int position, View convertView, ViewGroup parent) {
		// Used for type 6. Unlike the picture rows, it applies no read-state colouring.
		NewsAdapter.NewsOnlyTitleHolder holder;
		if (convertView != null) {
			holder = (NewsAdapter.NewsOnlyTitleHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_only_title_layout, parent, false);
			holder = new NewsAdapter.NewsOnlyTitleHolder();

			holder.news_item_title = (TextView) convertView.findViewById(R.id.news_item_title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.news_item_type = (TextView) convertView.findViewById(R.id.news_item_type);
			convertView.setTag(holder);
		}
		Huodong item = (Huodong) getItem(position);
		if (item != null) {
			holder.news_item_title.setText(item.getTitle());
			holder.date.setText(item.getDat());
			holder.news_item_type.setText(item.getLaiyuan());
		}
		return convertView;
	}

	/**
	 * Maps infoFlag to an icon and label on ti_type_tv and hides the view for any unlisted flag.
	 * Flags 3 and 4 share the same icon. Only flag 4 also writes laiyuan into sub_title_tv.
	 * setBounds is needed because setCompoundDrawables draws a drawable at its existing bounds.
	 */
	private void setNewsItemType(TextView ti_type_tv, TextView sub_title_tv, String laiyuan, int infoFlag) {
		Drawable drawable = null;
		switch (infoFlag) {
			case 1:
				//图集
				drawable = context.getResources().getDrawable(R.drawable.news_item_atlas_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				ti_type_tv.setCompoundDrawables(drawable, null, null, null);
				ti_type_tv.setText(R.string.atlas);
				ti_type_tv.setVisibility(View.VISIBLE);
				break;
			case 2:
				//专题
				drawable = context.getResources().getDrawable(R.drawable.news_item_special_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				ti_type_tv.setCompoundDrawables(drawable, null, null, null);
				ti_type_tv.setText(R.string.special);
				ti_type_tv.setVisibility(View.VISIBLE);
				break;
			case 3:
				//直播
				drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				ti_type_tv.setCompoundDrawables(drawable, null, null, null);
				ti_type_tv.setText(R.string.live);
				ti_type_tv.setVisibility(View.VISIBLE);
				break;
			case 4:
				//视频
				drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				ti_type_tv.setCompoundDrawables(drawable, null, null, null);
				sub_title_tv.setText(laiyuan);
				ti_type_tv.setText(R.string.video);
				ti_type_tv.setVisibility(View.VISIBLE);
				break;
			case 7:
				drawable = context.getResources().getDrawable(R.drawable.news_item_huodong_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				ti_type_tv.setCompoundDrawables(drawable, null, null, null);
				ti_type_tv.setText(R.string.voice_person_str);
				ti_type_tv.setVisibility(View.VISIBLE);
				break;
			default:
				ti_type_tv.setVisibility(View.GONE);
				break;
		}
	}

	// 两张图片的convertView
	private View initNewsTwoPic(int position, View convertView, ViewGroup parent) {
		// Used for type 7, where the pic string contains "w_" twice.
		NewsAdapter.NewsViewTwoPicHolder holder;
		if (convertView != null) {
			holder = (NewsAdapter.NewsViewTwoPicHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_two_pic_layout, parent, false);
			holder = new NewsAdapter.NewsViewTwoPicHolder();

			// The division by 8 happens before the multiplication, in integers. For example, with
			// 1080 px width and 45 dp at 135 px, (1080 - 135) / 8 = 118, and 118 × 3 = 354. The
			// height is set only when the layout is first inflated.
			int imageHeight = (screenWidth - DensityUtil.dip2px(context, 45)) / 8 * 3;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, imageHeight);
			holder.ll_two = (LinearLayout) convertView.findViewById(R.id.ll_two);
			holder.ll_two.setLayoutParams(params);
			holder.news_first_image = (ImageView) convertView.findViewById(R.id.iv_first);
			holder.news_first_image_gif = (GifImageView) convertView.findViewById(R.id.iv_first_gif);
			holder.subtitle = (TextView) convertView.findViewById(R.id.tv_two_title);
			holder.news_second_image = (ImageView) convertView.findViewById(R.id.iv_second);
			holder.news_second_image_gif = (GifImageView) convertView.findViewById(R.id.iv_second_gif);

			convertView.setTag(holder);
		}

		Huodong item = (Huodong) getItem(position);

		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);

		if (item != null) {
			String picsStr = item.getPic();
			// The pic string is cut at the index Util.getStrPosition returns for occurrence 1 of
			// "#": the first URL is everything before it, the second everything after it.
			// Classification counted "w_", not "#", so the string must also contain the separator
			// where the helper finds it.
			String first_pic_str = picsStr.substring(0, Util.getStrPosition(picsStr, 1, "#"));
			String second_pic_str = picsStr.substring(Util.getStrPosition(picsStr, 1, "#") + 1, picsStr.length());

			// Each half is checked for ".gif" on its own, so one image can be animated while the
			// other is a bitmap.
			if (first_pic_str != null && first_pic_str.contains(".gif")) {
				holder.news_first_image.setVisibility(View.GONE);
				holder.news_first_image_gif.setVisibility(View.VISIBLE);
				AlxGifHelper.displayImage(first_pic_str, holder.news_first_image_gif, null, null, 0);
			} else {
				holder.news_first_image.setVisibility(View.VISIBLE);
				holder.news_first_image_gif.setVisibility(View.GONE);
				mBitmapUtils.display(holder.news_first_image, first_pic_str);
			}

			if (second_pic_str != null && second_pic_str.contains(".gif")) {
				holder.news_second_image.setVisibility(View.GONE);
				holder.news_second_image_gif.setVisibility(View.VISIBLE);
				AlxGifHelper.displayImage(second_pic_str, holder.news_second_image_gif, null, null, 0);
			} else {
				holder.news_second_image.setVisibility(View.VISIBLE);
				holder.news_second_image_gif.setVisibility(View.GONE);
				mBitmapUtils.display(holder.news_second_image, second_pic_str);
			}

			holder.subtitle.setText(item.getTitle());

			//处理已读与未读颜色区别
			if (readNewsMap.containsKey(item.getId())) {
				holder.subtitle.setTextColor(context.getResources().getColor(R.color.darker_gray));
			} else {
				holder.subtitle.setTextColor(context.getResources().getColor(R.color.black));
			}
		}

		return convertView;
	}

	// 三张图片的convertView
	private View initNewsThreePic(int position, View convertView, ViewGroup parent) {
		// Used for type 8, where the pic string contains "w_" three times.
		NewsAdapter.NewsViewThreePicHolder holder;
		if (convertView != null) {
			holder = (NewsAdapter.NewsViewThreePicHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_three_pic_layout, parent, false);
			holder = new NewsAdapter.NewsViewThreePicHolder();

			// 高度 = width*7/24
			int imageHeight = screenWidth * 7 / 24;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, imageHeight);
			holder.ll_three = (LinearLayout) convertView.findViewById(R.id.ll_three);
			holder.ll_three.setLayoutParams(params);
			holder.news_first_image = (ImageView) convertView.findViewById(R.id.iv_first);
			holder.news_first_image_gif = (GifImageView) convertView.findViewById(R.id.iv_first_gif);
			holder.subtitle = (TextView) convertView.findViewById(R.id.tv_three_title);
			holder.news_second_image = (ImageView) convertView.findViewById(R.id.iv_second);
			holder.news_second_image_gif = (GifImageView) convertView.findViewById(R.id.iv_second_gif);
			holder.news_third_image = (ImageView) convertView.findViewById(R.id.iv_third);
			holder.news_third_image_gif = (GifImageView) convertView.findViewById(R.id.iv_third_gif);

			convertView.setTag(holder);
		}

		Huodong item = (Huodong) getItem(position);

		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		if (item != null) {
			String picsStr = item.getPic();

			// The first URL ends at the first "#" found by indexOf. The second and third are
			// bounded by the positions Util.getStrPosition gives for occurrences 1 and 2. For
			// "A#B#C", if the helper returns the first and second "#" indexes, the slices are A, B
			// and C.
			String first_pic_str = picsStr.substring(0, picsStr.indexOf("#"));
			if (first_pic_str != null && first_pic_str.contains(".gif")) {
				holder.news_first_image.setVisibility(View.GONE);
				holder.news_first_image_gif.setVisibility(View.VISIBLE);
				AlxGifHelper.displayImage(first_pic_str, holder.news_first_image_gif, null, null, 0);
			} else {
				holder.news_first_image.setVisibility(View.VISIBLE);
				holder.news_first_image_gif.setVisibility(View.GONE);
				mBitmapUtils.display(holder.news_first_image, first_pic_str);
			}

			String second_pic_str = picsStr.substring(Util.getStrPosition(picsStr, 1, "#") + 1, Util.getStrPosition(picsStr, 2, "#"));
			if (second_pic_str != null && second_pic_str.contains(".gif")) {
				holder.news_second_image.setVisibility(View.GONE);
				holder.news_second_image_gif.setVisibility(View.VISIBLE);
				AlxGifHelper.displayImage(second_pic_str, holder.news_second_image_gif, null, null, 0);
			} else {
				holder.news_second_image.setVisibility(View.VISIBLE);
				holder.news_second_image_gif.setVisibility(View.GONE);
				mBitmapUtils.display(holder.news_second_image, second_pic_str);
			}

			String third_pic_str = picsStr.substring(Util.getStrPosition(picsStr, 2, "#") + 1, picsStr.length());
			if (third_pic_str != null && third_pic_str.contains(".gif")) {
				holder.news_third_image.setVisibility(View.GONE);
				holder.news_third_image_gif.setVisibility(View.VISIBLE);
				AlxGifHelper.displayImage(third_pic_str, holder.news_third_image_gif, null, null, 0);
			} else {
				holder.news_third_image.setVisibility(View.VISIBLE);
				holder.news_third_image_gif.setVisibility(View.GONE);
				mBitmapUtils.display(holder.news_third_image, third_pic_str);
			}

			holder.subtitle.setText(item.getTitle());

			//处理已读与未读颜色区别
			if (readNewsMap.containsKey(item.getId())) {
				holder.subtitle.setTextColor(context.getResources().getColor(R.color.darker_gray));
			} else {
				holder.subtitle.setTextColor(context.getResources().getColor(R.color.black));
			}
		}

		return convertView;
	}

	// 单张视频图片的convertView
	private View initNewsSingleVideoPic(int position, View convertView, ViewGroup parent) {
		// Used for type 9: one "w_" and no "h_180" in the pic string.
		NewsAdapter.NewsViewSingleVideoHolder holder;
		if (convertView != null) {
			holder = (NewsAdapter.NewsViewSingleVideoHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_single_video_layout, parent, false);
			holder = new NewsAdapter.NewsViewSingleVideoHolder();

			// 高度 = width*12/24
			int imageHeight = screenWidth * 12 / 24;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, imageHeight);
			holder.news_image = (ImageView) convertView.findViewById(R.id.iv_video);
			holder.news_image.setLayoutParams(params);
			holder.news_image_gif = (GifImageView) convertView.findViewById(R.id.iv_video_gif);
			holder.news_image_gif.setLayoutParams(params);
			holder.subtitle = (TextView) convertView.findViewById(R.id.tv_single_title);

			convertView.setTag(holder);
		}

		Huodong item = (Huodong) getItem(position);

		// This large placeholder stays on the shared mBitmapUtils until another row method sets
		// its own defaults again.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.activity_webview_app_default_large);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.activity_webview_app_default_large);

		if (item != null) {

			if (item.getPic() != null && item.getPic().contains(".gif")) {
				holder.news_image_gif.setVisibility(View.VISIBLE);
				holder.news_image.setVisibility(View.GONE);
				AlxGifHelper.displayImage(item.getPic(), holder.news_image_gif, null, null, 0);
			} else {
				holder.news_image_gif.setVisibility(View.GONE);
				holder.news_image.setVisibility(View.VISIBLE);
				mBitmapUtils.display(holder.news_image, item.getPic());
			}

			holder.subtitle.setText(item.getTitle());

			//处理已读与未读颜色区别
			if (readNewsMap.containsKey(item.getId())) {
				holder.subtitle.setTextColor(context.getResources().getColor(R.color.darker_gray));
			} else {
				holder.subtitle.setTextColor(context.getResources().getColor(R.color.black));
			}
		}

		return convertView;
	}

	// 单张高度固定为180图片的convertView
	private View initNewsSinglePic180h(int position, View convertView, ViewGroup parent) {
		// Used for type 11. This row sets no title and no read-state colour; it shows only the
		// image.
		Huodong item = (Huodong) getItem(position);

		NewsAdapter.NewsViewSinglePic180hHolder holder;
		if (convertView != null) {
			holder = (NewsAdapter.NewsViewSinglePic180hHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_single_pic_180h_layout, parent, false);
			holder = new NewsAdapter.NewsViewSinglePic180hHolder();

			// 高度 = width*180/655
			int imageHeight = screenWidth * 180 / 655;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, imageHeight);
			holder.news_image = (ImageView) convertView.findViewById(R.id.iv_video);
			holder.news_image.setLayoutParams(params);
			holder.iv_video_gif = (GifImageView) convertView.findViewById(R.id.iv_video_gif);
			holder.iv_video_gif.setLayoutParams(params);

			convertView.setTag(holder);
		}

		mBitmapUtils.configDefaultLoadingImage(R.drawable.activity_webview_app_default_large);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.activity_webview_app_default_large);

		if (item != null) {

			if (item.getPic() != null && item.getPic().contains(".gif")) {
				holder.iv_video_gif.setVisibility(View.VISIBLE);
				holder.news_image.setVisibility(View.GONE);
				AlxGifHelper.displayImage(item.getPic(), holder.iv_video_gif, null, null, 0);
			} else {
				holder.iv_video_gif.setVisibility(View.GONE);
				holder.news_image.setVisibility(View.VISIBLE);
				mBitmapUtils.display(holder.news_image, item.getPic());
			}
		}

		return convertView;
	}

	/**
	 * Renders type 1, type 4 from the special column, and any type without its own case in
	 * getView.
	 */
	private View initNewsConvertView(int position, View convertView, ViewGroup parent) {
		NewsAdapter.NewsViewHolder holder;
		if (convertView != null) {
			holder = (NewsAdapter.NewsViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_layout, parent, false);
			holder = new NewsAdapter.NewsViewHolder();

			holder.news_item_image = (ImageView) convertView.findViewById(R.id.news_item_image);
			holder.news_item_image_gif = (GifImageView) convertView.findViewById(R.id.news_item_image_gif);
			holder.news_item_title = (TextView) convertView.findViewById(R.id.news_item_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			holder.news_item_type = (TextView) convertView.findViewById(R.id.news_item_type);

			convertView.setTag(holder);
		}
		Huodong item = (Huodong) getItem(position);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		if (item != null) {

			if (item.getPic() != null && item.getPic().contains(".gif")) {
				holder.news_item_image.setVisibility(View.GONE);
				holder.news_item_image_gif.setVisibility(View.VISIBLE);
				AlxGifHelper.displayImage(item.getPic(), holder.news_item_image_gif, null, null, 0);
			} else {
				holder.news_item_image.setVisibility(View.VISIBLE);
				holder.news_item_image_gif.setVisibility(View.GONE);
				mBitmapUtils.display(holder.news_item_image, item.getPic());
			}

			holder.news_item_title.setText(item.getTitle());

			//处理已读与未读颜色区别
			if (readNewsMap.containsKey(item.getId())) {
				holder.news_item_title.setTextColor(context.getResources().getColor(R.color.darker_gray));
			} else {
				holder.news_item_title.setTextColor(context.getResources().getColor(R.color.black));
			}

			//设置摘要内容字数，过长时截断
			String itemDes = item.getDes();
			if (itemDes != null && itemDes.length() > 33) {
				holder.subtitle.setText(itemDes.substring(0, 30) + "...");
			} else {
				holder.subtitle.setText(itemDes);
			}

			holder.news_item_type.setText(item.getLaiyuan());
		}

		return convertView;
	}

	/**
	 * Returns the same list object the adapter reads, not a copy.
	 */
	public List<Huodong> getList() {
		return list;
	}

	/**
	 * Stores the reference without copying or notifying; call notifyDataSetChanged afterwards so
	 * the list view picks up the new rows.
	 */
	public void setList(List<Huodong> list) {
		this.list = list;
	}
}
