/*
 * Feeds a ListView of Newses rows, picking one of many row layouts per row and filling it from
 * that row's list of News entries. getItemViewType reads the row's type string and, for "news"
 * rows, the shape of the first entry's pic string and the newsClassify id; getView switches on
 * that number and hands the row to one init method. Each init method inflates and tags a holder on
 * first use and reuses the tag when the ListView recycles the view. The BitmapUtils instance,
 * readNewsMap and the context are shared by all bind methods, so default images set by one bind
 * stay in force for later display calls. Taps build Intents inline or through openLink, and most
 * of them cast the context to Activity for a slide-in transition.
 */
package com.ralnoro.wlmq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.activity.AtlasActivity;
import com.ralnoro.wlmq.activity.LiveActivity;
import com.ralnoro.wlmq.activity.NewsWebviewActivity;
import com.ralnoro.wlmq.activity.SpecialActivity;
import com.ralnoro.wlmq.animation.Rotate3dAnimation;
import com.ralnoro.wlmq.model.Huodong;
import com.ralnoro.wlmq.model.News;
import com.ralnoro.wlmq.model.NewsClassify;
import com.ralnoro.wlmq.model.Newses;
import com.ralnoro.wlmq.model.Video;
import com.ralnoro.wlmq.tiktok.TikTok2Activity;
import com.ralnoro.wlmq.utils.AlxGifHelper;
import com.ralnoro.wlmq.utils.DensityUtil;
import com.ralnoro.wlmq.utils.Util;
import com.ralnoro.wlmq.view.SingleListview;
import com.ralnoro.wlmq.view.autoscrollview.AutoScrollViewPager;
import com.ralnoro.wlmq.view.viewpagerindicator.CirclePageIndicator;
import com.ralnoro.wlmq.widget.SimpleMarqueeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import pl.droidsonroids.gif.GifImageView;

/**
 * 首页新闻列表的适配器
 */

public class NewsAdapter extends BaseAdapter {
    /**
     * Used to create ImageViews, read resources and build Intents. Every tap path that calls
     * overridePendingTransition casts it to Activity, so those taps need an Activity here or the
     * cast throws.
     */
    private Context context;
    /**
     * One loader shared by every bind method. Its default loading and failed images are settings
     * on this shared object, so a value set by one method still applies to the next display call
     * made anywhere in the adapter.
     */
    private BitmapUtils mBitmapUtils;
    /**
     * Created together with the first AdRunnable in initAdViewHolder. AdRunnable.run sends
     * AD_ROTATION through it, so it is assigned before the first post of the runnable.
     */
    private Handler mHandler;
    /**
     * Stays null until initAdViewHolder first runs; the null check there means at most one
     * rotation loop is started per adapter, and it keeps the holder and entries it was created
     * with.
     */
    private AdRunnable mRunnable;
    /**
     * MyHandler的状态标记
     */
    private static final int AD_ROTATION = 1;
    /**
     * Rows shown by the list, held by reference exactly as passed to setList. While it is null,
     * getCount reports 0 and getItem returns null.
     */
    private List<Newses> list;
    /**
     * Inflates every row layout; the first constructor takes it from the caller, the second
     * fetches it from the system service.
     */
    private LayoutInflater mInflater;
    /**
     * Keys are news ids; only containsKey is used, and a hit paints the title gray. The first
     * constructor keeps the caller's map, so ids the caller adds later show up on the next bind.
     */
    private ArrayMap<String, String> readNewsMap;
    /**
     * Can be null (the second constructor never sets it); only its id is compared, against "2127",
     * and it is handed on to NewsJrgzAdapter.
     */
    private NewsClassify newsClassify;
    /**
     * Taken once from the app singleton in the first constructor; several bind methods fetch the
     * metric again themselves instead of reading this field.
     */
    private DisplayMetrics metrics;
    /**
     * Cached pixel width that drives row heights. Example: 1080 gives a 675 px hd pager, 315 px
     * three-picture strip and 540 px video image.
     */
    private int screenWidth;

    /**
     * Constructor for a specific channel: the caller supplies the shared loader, read-id map,
     * classification and inflater, and the screen width is read here so later sizing uses that
     * fixed value.
     */
    public NewsAdapter(Context context, BitmapUtils mBitmapUtils, ArrayMap<String, String> readNewsMap, NewsClassify newsClassify, LayoutInflater mInflater) {
        this.context = context;
        this.mBitmapUtils = mBitmapUtils;
        this.readNewsMap = readNewsMap;
        this.newsClassify = newsClassify;
        this.mInflater = mInflater;
        // Womedia.getInstance(context).getApp().getMetric() is read once; if the screen width
        // changes later, rows already built keep their old sizes and new ones still use this
        // cached width.
        metrics = Womedia.getInstance(context).getApp().getMetric();
        screenWidth = metrics.widthPixels;
    }

    /**
     * Lighter constructor: makes its own empty read-id map and inflater and leaves newsClassify
     * null, so the "2127" layout branch in getItemViewType cannot apply to adapters built this
     * way.
     */
    public NewsAdapter(Context context, BitmapUtils mBitmapUtils) {
        this.context = context;
        this.mBitmapUtils = mBitmapUtils;
        this.readNewsMap = new ArrayMap<String, String>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView asks for no views before setList has
        // been called.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw Newses; a position outside the list throws from List.get rather than
        // returning null.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when rows are inserted or removed in front
        // of an item.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the listed types count as clickable rows for the ListView's own item click; types
        // 0, 2, 3 and 32 return false, and those rows handle taps through listeners on their inner
        // views instead.
        return getItemViewType(position) == 1 || getItemViewType(position) == 4 || getItemViewType(position) == 5
                || getItemViewType(position) == 6 || getItemViewType(position) == 7 || getItemViewType(position) == 8 || getItemViewType(position) == 9
                || getItemViewType(position) == 10 || getItemViewType(position) == 11 || getItemViewType(position) == 33 || getItemViewType(position) == 21
                || getItemViewType(position) == 31 || getItemViewType(position) == 34;
    }

    @Override
    public int getViewTypeCount() {
        // The ListView keeps a recycle bin per type and requires every value from getItemViewType
        // to be below this count; the largest value returned is 34, well under 112.
        return 112;
    }

    @Override
    public int getItemViewType(int position) {
        // Decides the layout from the row's type string; a null row and any type string not listed
        // fall through to the final return of 1.
        Newses newses = (Newses) getItem(position);
        if (null != newses) {
            if ("hd".equals(newses.getType())) {
                return 0;
            } else if ("news".equals(newses.getType())) {
                // A "news" row must have at least one entry, because the first entry is read
                // without a size check; only that first entry decides the layout.
                News news = newses.getList().get(0);
                if (!TextUtils.isEmpty(news.getPic())) {
                    // The pic shape wins over everything below: a result of 1, 2 or 3 from
                    // Util.countStr for "w_" returns 9 or 11, 7 or 8 before the label is looked
                    // at, so even an atlas-labelled entry with such a pic uses a picture layout.
                    int count = Util.countStr(news.getPic(), "w_");
                    if (count == 1) {
                        // With one match, a pic string that also contains "h_180" gets the short
                        // 180-height single image (11); any other single match gets the
                        // video-style image (9).
                        if (news.getPic().contains("h_180")) {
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
                // Label "1" with a non-empty pics string becomes the atlas row (3), but only when
                // the pic test above returned nothing.
                if ("1".equals(news.getLabel()) && !TextUtils.isEmpty(news.getPics())) {
                    return 3;
                } else {
                    // Same pic/des rules as the other classifications, except that in the
                    // classification whose id is "2127" the rows at positions 0 and 1 become the
                    // plain banner image (4).
                    if (null != newsClassify && "2127".equals(newsClassify.getId())) {
                        if (position == 0 || position == 1) {
                            return 4;
                        }
                        // No pic and no des gives the title-only row (6); a pic without des gives
                        // picture-plus-title (5); every other case, including des without pic,
                        // gives the standard row (1).
                        if (TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {
                            return 6;
                        } else if (!TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {
                            return 5;
                        } else {
                            return 1;
                        }
                    } else {
                        // Identical pic/des rules for every classification other than "2127", and
                        // for adapters built without a classification.
                        if (TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {
                            return 6;
                        } else if (!TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {
                            return 5;
                        } else {
                            return 1;
                        }
                    }
                }
            } else if ("ad".equals(newses.getType())) {
                // A null entry list skips both returns here and ends at the final return of 1.
                if (null != newses.getList()) {
                    if (newses.getList().size() > 1) {
                        // More than one ad entry uses the swiping pager (2).
                        return 2;
                    } else {
                        // Zero or one entry uses the single-image ad row (21); initOneAdViewHolder
                        // only draws when there is exactly one.
                        return 21;
                    }
                }
            } else if ("kuaixun".equals(newses.getType())) {
                return 10;
            } else if ("tt".equals(newses.getType())) {
                return 31;
            } else if ("topic".equals(newses.getType())) {
                return 32;
            }else if ("kb".equals(newses.getType())){
                return 33;
            }else if ("sv".equals(newses.getType())){
                return 34;
            }
        }
        // Default for a null row, an unknown type string or an "ad" row with a null list.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is computed again here, so getView and the ListView's own recycling always
        // agree on which holder a recycled convertView carries.
        int type = getItemViewType(position);
        View view = null;
        switch (type) {
            case 0: // 活动的类型
                view = initHdConvertView(position, convertView, parent);
                break;
            case 1: // 新闻样式
                view = initNewsConvertView(position, convertView, parent);
                break;
            case 2: // 广告样式
                view = initAdViewHolderNew(position, convertView, parent);
                break;
            case 3: // 图集样式
                view = initAtlasConvertView(position, convertView, parent);
                break;
            case 4: // 纯图片样式
                view = initImageViewHolder(position, convertView, parent);
                break;
            case 5:     //只有一张图和新闻标题
                view = initNewsOnlyPicTitleConvertView(position, convertView, parent);
                break;
            case 6:     //无图样式
                view = initNewsOnlyTitle(position, convertView, parent);
                break;
            case 7:
                view = initNewsTwoPic(position, convertView, parent);//两张图
                break;
            case 8:
                view = initNewsThreePic(position, convertView, parent);//三张图
                break;
            case 9:
                view = initNewsSingleVideoPic(position, convertView, parent);//长视频
                break;
            case 11:
                view = initNewsSinglePic180h(position, convertView, parent);//单张图片高度为180的
                break;
            case 10:
                view = initFastNews(position, convertView, parent);//快讯
                break;
            case 21:
                view = initOneAdViewHolder(position, convertView, parent);
                break;
            case 31:
                view = initTt(position, convertView, parent);//听听
                break;
            case 32: //精彩概括
                view = initJrgz(position, convertView, parent);
                break;
            case 33: //看榜
                view = initKb(position,convertView,parent);
                break;
            case 34:    //服务
                view = initFw(position,convertView,parent);
                break;
        }
        // Each value getItemViewType can return has a case above, so the switch itself leaves view
        // null for none of them.
        return view;
    }

    /**
     * Returns the same list object the adapter reads, not a copy.
     */
    public List<Newses> getList() {
        return list;
    }

    /**
     * Only swaps the reference; the caller still has to call notifyDataSetChanged for the ListView
     * to pick up the new rows.
     */
    public void setList(List<Newses> list) {
        this.list = list;
    }


    /**
     * Binds the "hd" row: a full-width auto-scrolling pager with one ImageView per entry, a title
     * bar showing the current entry's title and label icon, and a circle indicator that keeps the
     * title in step with the page.
     */
    private View initHdConvertView(final int position, View convertView, ViewGroup parent) {
        HdViewHolder viewHolder;
        if (null != convertView) {
            viewHolder = (HdViewHolder) convertView.getTag();
        } else {
            // Inflated only when there is no recycled view; the holder is attached with setTag so
            // later binds skip the findViewById calls.
            convertView = mInflater.inflate(R.layout.auto_scroll_view_layout, parent, false);
            viewHolder = new HdViewHolder();
            viewHolder.autoscrollviewpager = (AutoScrollViewPager) convertView.findViewById(R.id.autoscrollviewpager);
            viewHolder.scroll_title = (RelativeLayout) convertView.findViewById(R.id.scroll_title);
            viewHolder.autoscrollviewpager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
            // Height is 15/24 of the screen width; for a 1080 px screen that is 1080 * 15 / 24 =
            // 675 px.
            int height = screenWidth * 15 / 24;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            viewHolder.autoscrollviewpager.setLayoutParams(lp);
            viewHolder.autoscrollview_title = (TextView) convertView.findViewById(R.id.autoscrollview_title);
            viewHolder.indicator = (CirclePageIndicator) convertView.findViewById(R.id.indicator);
            convertView.setTag(viewHolder);
        }

        // New ImageViews and a new pager adapter are built on every bind, including binds of a
        // recycled view, so a pager never keeps pages from a previous row.
        ArrayList<ImageView> listImageView = new ArrayList<ImageView>();
        // Names the entry list "list" here, which shadows the adapter's list field for the rest of
        // this method and inside the listeners.
        final Newses newses = (Newses) getItem(position);
        final List<News> list = newses.getList();
        for (final News news : list) {
            ImageView mImageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mImageView.setLayoutParams(params);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The default images are set on the shared loader before display, so they apply to
            // this call and stay in force for later binds.
            mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_auto_scroll_view);
            mBitmapUtils.configDefaultLoadingImage(R.drawable.default_auto_scroll_view);
            mBitmapUtils.display(mImageView, news.getPic());
            listImageView.add(mImageView);
            // Each page's listener captures its own entry, so a tap opens the entry shown on that
            // page.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detaillIntent = null;
                    // Label "0" opens the web view with the id and comment flag; "1" opens the
                    // atlas screen; "3" opens the live screen with keys and ali_url; "4" opens the
                    // web view.
                    if ("0".equals(news.getLabel())) { // 0-文章
                        detaillIntent = new Intent(context, NewsWebviewActivity.class);
                        detaillIntent.putExtra("id", news.getId());
                        detaillIntent.putExtra("iscomment", news.isIscomment());
                    } else if ("1".equals(news.getLabel())) { // 1-图集
                        detaillIntent = new Intent(context, AtlasActivity.class);
                        detaillIntent.putExtra("title", news.getTitle());
                        detaillIntent.putExtra("id", news.getId());
                    } else if ("2".equals(news.getLabel())) { // 2-专题
                        // A "2" entry with no link opens SpecialActivity with keys as topicid;
                        // with a link it opens in the web view like an article.
                        if (TextUtils.isEmpty(news.getLink())) {
                            detaillIntent = new Intent(context, SpecialActivity.class);
                            detaillIntent.putExtra("topicid", news.getKeys());
                        } else {
                            detaillIntent = new Intent(context, NewsWebviewActivity.class);
                            detaillIntent.putExtra("id", news.getId());
                            detaillIntent.putExtra("iscomment", news.isIscomment());
                        }
                    } else if ("3".equals(news.getLabel())) { // 3-直播
                        detaillIntent = new Intent(context, LiveActivity.class);
                        detaillIntent.putExtra("category", news.getKeys());
                        detaillIntent.putExtra("ali_url", news.getAli_url());
                    } else if ("4".equals(news.getLabel())) { // 4-活动
                        detaillIntent = new Intent(context, NewsWebviewActivity.class);
                        detaillIntent.putExtra("id", news.getId());
                        detaillIntent.putExtra("id", news.getLink());
                        detaillIntent.putExtra("iscomment", news.isIscomment());
                    }
                    // Labels outside "0" to "4" leave the Intent null, so a tap on such a page
                    // does nothing.
                    if (null != detaillIntent) {
                        // These extras are added for every label, so each target screen receives
                        // link, share data, title, des and pic alongside its own keys.
                        detaillIntent.putExtra("link", news.getLink());
                        detaillIntent.putExtra("sharelink", news.getShare_url());
                        detaillIntent.putExtra("title", news.getTitle());
                        detaillIntent.putExtra("share_title", news.getShare_title());
                        detaillIntent.putExtra("sharePic", news.getShare_pic());
                        detaillIntent.putExtra("des", news.getDes());
                        detaillIntent.putExtra("share_des", news.getShare_des());
                        detaillIntent.putExtra("pic", news.getPic());
                        if( null != news.getAudio_url() && ""!=news.getAudio_url()){
                            detaillIntent.putExtra("audio_url", news.getAudio_url());
                        } else {
                            detaillIntent.putExtra("audio_url", "");
                        }
                        // The transition must follow startActivity to apply to the screen just
                        // launched, and it casts context to Activity.
                        context.startActivity(detaillIntent);
                        // 转场动画
                        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                    }
                }
            });

        }

        // With an empty entry list there are no pages and the title, indicator and pager are left
        // as they were.
        if (listImageView.size() > 0) {
            // The first entry's title and label fill the bar before any page change, matching page
            // 0.
            String title = ((Huodong) list.get(0)).getTitle();
            String label = ((Huodong) list.get(0)).getLabel();

            // 设置标签
            viewHolder.autoscrollview_title.setCompoundDrawables(null, null, null, null);
            // Label "0" shows no icon; "1", "2" and "3" add the atlas, special or live icon; any
            // other label also ends with no icon because the drawables were cleared just before.
            if (!"0".equals(label)) {
                Drawable drawable = null;
                if ("1".equals(label)) {
                    drawable = context.getResources().getDrawable(R.drawable.news_item_atlas_icon);
                } else if ("2".equals(label)) {
                    drawable = context.getResources().getDrawable(R.drawable.news_item_special_icon);
                } else if ("3".equals(label)) {
                    drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
                }
                if (null != drawable) {
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first or the icon would have empty bounds.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    viewHolder.autoscrollview_title.setCompoundDrawables(drawable, null, null, null);
                }
            }
            viewHolder.autoscrollview_title.setText(title);
            ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(listImageView);
            // Gives the title bar a translucent black background over the pictures.
            viewHolder.scroll_title.setBackgroundResource(R.color.black_transprent);
            viewHolder.autoscrollviewpager.setAdapter(pagerAdapter);
            // Scrolling starts with 6000 ms and the interval is also set to 6000 ms.
            viewHolder.autoscrollviewpager.startAutoScroll(6000);
            viewHolder.autoscrollviewpager.setInterval(6000);
            // The indicator is tied to the pager, and the page listener is registered on the
            // indicator.
            viewHolder.indicator.setViewPager(viewHolder.autoscrollviewpager);
            // A final copy of the holder so the anonymous listener can reach the title view.
            final HdViewHolder finalViewHolder = viewHolder;
            viewHolder.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The pager has exactly one page per entry in entry order, so the page
                    // position is also the index into the entry list.
                    String title = ((Huodong) list.get(position)).getTitle();
                    String label = ((Huodong) list.get(position)).getLabel();

                    // 设置标签
                    finalViewHolder.autoscrollview_title.setCompoundDrawables(null, null, null, null);
                    // Same icon rules as the first bind: clear, then add an icon only for labels
                    // "1", "2" and "3".
                    if (!"0".equals(label)) {
                        Drawable drawable = null;
                        if ("1".equals(label)) {
                            drawable = context.getResources().getDrawable(R.drawable.news_item_atlas_icon);
                        } else if ("2".equals(label)) {
                            drawable = context.getResources().getDrawable(R.drawable.news_item_special_icon);
                        } else if ("3".equals(label)) {
                            drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
                        }
                        if (null != drawable) {
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            finalViewHolder.autoscrollview_title.setCompoundDrawables(drawable, null, null, null);
                        }
                    }
                    finalViewHolder.autoscrollview_title.setText(title);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        return convertView;
    }

    /*
     * 文章样式
  	 */
    private View initNewsConvertView(int position, View convertView, ViewGroup parent) {
        // Binds the standard row (type 1): one image, title, shortened description and source
        // text.
        NewsViewHolder newsViewHolder;
        if (null != convertView) {
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.news_item_layout, parent, false);
            newsViewHolder = new NewsViewHolder();
            newsViewHolder.news_item_image = (ImageView) convertView.findViewById(R.id.news_item_image);
            newsViewHolder.news_item_image_gif = (GifImageView) convertView.findViewById(R.id.news_item_image_gif);
            newsViewHolder.news_item_title = (TextView) convertView.findViewById(R.id.news_item_title);
            newsViewHolder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            newsViewHolder.news_item_type = (TextView) convertView.findViewById(R.id.news_item_type);
            convertView.setTag(newsViewHolder);
        }
        Newses newses = (Newses) getItem(position);

        // The small news placeholder is set before any display call in this method.
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        // Every entry is written into the same views, so with several entries the last one is what
        // shows.
        for (News news : newses.getList()) {
            // A pic path containing ".gif" goes to the GifImageView through AlxGifHelper; anything
            // else goes to the plain ImageView. Both visibilities are set each time because a
            // recycled row may still show the other view.
            if (news.getPic() != null && news.getPic().contains(".gif")) {
                newsViewHolder.news_item_image.setVisibility(View.GONE);
                newsViewHolder.news_item_image_gif.setVisibility(View.VISIBLE);
                AlxGifHelper.displayImage(news.getPic(),newsViewHolder.news_item_image_gif,null,null,0);
            } else {
                newsViewHolder.news_item_image.setVisibility(View.VISIBLE);
                newsViewHolder.news_item_image_gif.setVisibility(View.GONE);
                mBitmapUtils.display(newsViewHolder.news_item_image, news.getPic());
            }
            newsViewHolder.news_item_title.setText(news.getTitle());
            // Ids already in readNewsMap get the darker gray title; others are reset to black,
            // which a recycled row needs.
            if (readNewsMap.containsKey(news.getId())) {
                newsViewHolder.news_item_title.setTextColor(context.getResources().getColor(R.color.darker_gray));
            } else {
                newsViewHolder.news_item_title.setTextColor(context.getResources().getColor(R.color.black));
            }
            String des = news.getDes();
            // Descriptions longer than 33 characters are cut to 30 plus "...": 34 characters
            // become 33, while exactly 33 are shown whole. A null des is set as is.
            if (null != des && des.length() > 33) {
                newsViewHolder.subtitle.setText(des.substring(0, 30) + "...");
            } else {
                newsViewHolder.subtitle.setText(des);
            }
            // 设置来源
            newsViewHolder.news_item_type.setText(news.getLaiyuan());
        }
        return convertView;
    }

    /**
     * 两张图样式
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    private View initNewsTwoPic(int position, View convertView, ViewGroup parent) {
        // Binds the two-picture row (type 7): two images side by side, each with a GIF fallback
        // view, and a title.
        NewsViewTwoPicHolder newsViewTwoPicHolder;
        if (null != convertView) {
            newsViewTwoPicHolder = (NewsViewTwoPicHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.news_item_two_pic_layout, parent, false);
            newsViewTwoPicHolder = new NewsViewTwoPicHolder();

            // The strip height is (screenWidth - 45dp in px) / 8 * 3, with integer division first.
            // Example: 1080 px and 135 px gives 945 / 8 = 118, times 3 = 354 px.
            int dip2px = DensityUtil.dip2px(context, 45);
            int width = (screenWidth - dip2px) / 8 * 3;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width);
            newsViewTwoPicHolder.ll_two = (LinearLayout) convertView.findViewById(R.id.ll_two);
            newsViewTwoPicHolder.ll_two.setLayoutParams(lp);

            newsViewTwoPicHolder.news_first_image = (ImageView) convertView.findViewById(R.id.iv_first);
            newsViewTwoPicHolder.news_first_image_gif = (GifImageView) convertView.findViewById(R.id.iv_first_gif);
            newsViewTwoPicHolder.subtitle = (TextView) convertView.findViewById(R.id.tv_two_title);
            newsViewTwoPicHolder.news_second_image = (ImageView) convertView.findViewById(R.id.iv_second);
            newsViewTwoPicHolder.news_second_image_gif = (GifImageView) convertView.findViewById(R.id.iv_second_gif);
            convertView.setTag(newsViewTwoPicHolder);
        }
        Newses newses = (Newses) getItem(position);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        for (News news : newses.getList()) {
            // Type 7 is chosen only when the first entry's pic is non-empty, so the string is
            // present at least for that entry.
            String allPic = news.getPic();
            // The pic string is split around the "#" position that Util.getStrPosition reports for
            // occurrence 1. With "a.jpg#b.gif" and a reported index of 5, pic1 is "a.jpg" and pic2
            // "b.gif".
            String pic1 = allPic.substring(0, Util.getStrPosition(allPic, 1, "#"));
            String pic2 = allPic.substring(Util.getStrPosition(allPic, 1, "#") + 1, allPic.length());
            // Each half is checked for ".gif" separately, so one image can be a GIF and the other
            // a bitmap.
            if (pic1 != null && pic1.contains(".gif")) {
                newsViewTwoPicHolder.news_first_image.setVisibility(View.GONE);
                newsViewTwoPicHolder.news_first_image_gif.setVisibility(View.VISIBLE);
                AlxGifHelper.displayImage(pic1,newsViewTwoPicHolder.news_first_image_gif,null,null,0);
            } else {
                newsViewTwoPicHolder.news_first_image.setVisibility(View.VISIBLE);
                newsViewTwoPicHolder.news_first_image_gif.setVisibility(View.GONE);
                mBitmapUtils.display(newsViewTwoPicHolder.news_first_image, pic1);
            }
            if (pic2 != null && pic2.contains(".gif")) {
                newsViewTwoPicHolder.news_second_image.setVisibility(View.GONE);
                newsViewTwoPicHolder.news_second_image_gif.setVisibility(View.VISIBLE);
                AlxGifHelper.displayImage(pic2,newsViewTwoPicHolder.news_second_image_gif,null,null,0);
            } else {
                newsViewTwoPicHolder.news_second_image.setVisibility(View.VISIBLE);
                newsViewTwoPicHolder.news_second_image_gif.setVisibility(View.GONE);
                mBitmapUtils.display(newsViewTwoPicHolder.news_second_image, pic2);
            }
            newsViewTwoPicHolder.subtitle.setText(news.getTitle());
            // Read ids get a gray title, others black; the color is set in both cases so recycled
            // rows do not keep the old one.
            if (readNewsMap.containsKey(news.getId())) {
                newsViewTwoPicHolder.subtitle.setTextColor(context.getResources().getColor(R.color.darker_gray));
            } else {
                newsViewTwoPicHolder.subtitle.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
        return convertView;
    }

    /**
     * 三张图样式
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    private View initNewsThreePic(int position, View convertView, ViewGroup parent) {
        // Binds the three-picture row (type 8): three images in a row, each with a GIF fallback
        // view, plus a title.
        NewsViewThreePicHolder newsViewThreePicHolder;
        if (null != convertView) {
            newsViewThreePicHolder = (NewsViewThreePicHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.news_item_three_pic_layout, parent, false);
            newsViewThreePicHolder = new NewsViewThreePicHolder();

            // Height is 7/24 of the screen width: 1080 px gives 315 px.
            int height = screenWidth * 7 / 24;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            newsViewThreePicHolder.ll_three = (LinearLayout) convertView.findViewById(R.id.ll_three);
            newsViewThreePicHolder.ll_three.setLayoutParams(lp);

            newsViewThreePicHolder.news_first_image = (ImageView) convertView.findViewById(R.id.iv_first);
            newsViewThreePicHolder.news_first_image_gif = (GifImageView) convertView.findViewById(R.id.iv_first_gif);
            newsViewThreePicHolder.subtitle = (TextView) convertView.findViewById(R.id.tv_three_title);
            newsViewThreePicHolder.news_second_image = (ImageView) convertView.findViewById(R.id.iv_second);
            newsViewThreePicHolder.news_second_image_gif = (GifImageView) convertView.findViewById(R.id.iv_second_gif);
            newsViewThreePicHolder.news_third_image = (ImageView) convertView.findViewById(R.id.iv_third);
            newsViewThreePicHolder.news_third_image_gif = (GifImageView) convertView.findViewById(R.id.iv_third_gif);
            convertView.setTag(newsViewThreePicHolder);
        }
        Newses newses = (Newses) getItem(position);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        for (News news : newses.getList()) {
            String allPic = news.getPic();
            // indexOf finds the first "#", so pic1 is everything before it; "a.jpg#b.jpg#c.jpg"
            // gives "a.jpg".
            String pic1 = allPic.substring(0, allPic.indexOf("#"));
            if (pic1 != null && pic1.contains(".gif")) {
                newsViewThreePicHolder.news_first_image.setVisibility(View.GONE);
                newsViewThreePicHolder.news_first_image_gif.setVisibility(View.VISIBLE);
                AlxGifHelper.displayImage(pic1,newsViewThreePicHolder.news_first_image_gif,null,null,0);
            } else {
                newsViewThreePicHolder.news_first_image.setVisibility(View.VISIBLE);
                newsViewThreePicHolder.news_first_image_gif.setVisibility(View.GONE);
                mBitmapUtils.display(newsViewThreePicHolder.news_first_image, pic1);
            }
            // pic2 lies between the positions Util.getStrPosition reports for occurrences 1 and 2
            // of "#", and pic3 runs from just after occurrence 2 to the end.
            String pic2 = allPic.substring(Util.getStrPosition(allPic, 1, "#") + 1, Util.getStrPosition(allPic, 2, "#"));
            if (pic2 != null && pic2.contains(".gif")) {
                newsViewThreePicHolder.news_second_image.setVisibility(View.GONE);
                newsViewThreePicHolder.news_second_image_gif.setVisibility(View.VISIBLE);
                AlxGifHelper.displayImage(pic2,newsViewThreePicHolder.news_second_image_gif,null,null,0);
            } else {
                newsViewThreePicHolder.news_second_image.setVisibility(View.VISIBLE);
                newsViewThreePicHolder.news_second_image_gif.setVisibility(View.GONE);
                mBitmapUtils.display(newsViewThreePicHolder.news_second_image, pic2);
            }
            String pic3 = allPic.substring(Util.getStrPosition(allPic, 2, "#") + 1, allPic.length());
            if (pic3 != null && pic3.contains(".gif")) {
                newsViewThreePicHolder.news_third_image.setVisibility(View.GONE);
                newsViewThreePicHolder.news_third_image_gif.setVisibility(View.VISIBLE);
                AlxGifHelper.displayImage(pic3,newsViewThreePicHolder.news_third_image_gif,null,null,0);
            } else {
                newsViewThreePicHolder.news_third_image.setVisibility(View.VISIBLE);
                newsViewThreePicHolder.news_third_image_gif.setVisibility(View.GONE);
                mBitmapUtils.display(newsViewThreePicHolder.news_third_image, pic3);
            }
            newsViewThreePicHolder.subtitle.setText(news.getTitle());
            // Same read-state coloring as the other rows.
            if (readNewsMap.containsKey(news.getId())) {
                newsViewThreePicHolder.subtitle.setTextColor(context.getResources().getColor(R.color.darker_gray));
            } else {
                newsViewThreePicHolder.subtitle.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
        return convertView;
    }

    /**
     * 长视频角标样式
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    private View initNewsSingleVideoPic(int position, View convertView, ViewGroup parent) {
        // Binds the single wide image row chosen for type 9, with a GIF fallback view and a title.
        NewsViewSingleVideoHolder newsViewSingleVideoHolder;
        if (null != convertView) {
            newsViewSingleVideoHolder = (NewsViewSingleVideoHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.news_item_single_video_layout, parent, false);
            newsViewSingleVideoHolder = new NewsViewSingleVideoHolder();

            // Height is half the screen width: 1080 px gives 540 px.
            int height = screenWidth * 12 / 24;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            newsViewSingleVideoHolder.news_image = (ImageView) convertView.findViewById(R.id.iv_video);
            newsViewSingleVideoHolder.news_image.setLayoutParams(lp);
            newsViewSingleVideoHolder.news_image_gif = (GifImageView) convertView.findViewById(R.id.iv_video_gif);
            // The same LayoutParams object is given to both views, so the plain and GIF images
            // share one size.
            newsViewSingleVideoHolder.news_image_gif.setLayoutParams(lp);
            newsViewSingleVideoHolder.subtitle = (TextView) convertView.findViewById(R.id.tv_single_title);
            convertView.setTag(newsViewSingleVideoHolder);
        }
        Newses newses = (Newses) getItem(position);
        // This row and the 180-height row use the large placeholder instead of the small news one.
        mBitmapUtils.configDefaultLoadingImage(R.drawable.activity_webview_app_default_large);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.activity_webview_app_default_large);
        for (News news : newses.getList()) {
            if (news.getPic() != null && news.getPic().contains(".gif")) {
                newsViewSingleVideoHolder.news_image_gif.setVisibility(View.VISIBLE);
                newsViewSingleVideoHolder.news_image.setVisibility(View.GONE);
                AlxGifHelper.displayImage(news.getPic(),newsViewSingleVideoHolder.news_image_gif,null,null,0);
            } else {
                newsViewSingleVideoHolder.news_image_gif.setVisibility(View.GONE);
                newsViewSingleVideoHolder.news_image.setVisibility(View.VISIBLE);
                mBitmapUtils.display(newsViewSingleVideoHolder.news_image, news.getPic());
            }
            newsViewSingleVideoHolder.subtitle.setText(news.getTitle());
            if (readNewsMap.containsKey(news.getId())) {
                newsViewSingleVideoHolder.subtitle.setTextColor(context.getResources().getColor(R.color.darker_gray));
            } else {
                newsViewSingleVideoHolder.subtitle.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
        return convertView;
    }

    /**
     * 单图高度只有180的
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    private View initNewsSinglePic180h(int position, View convertView, ViewGroup parent) {
        // Binds the short single-image row (type 11), which has an image or GIF view but no title.
        Newses newses = (Newses) getItem(position);
        NewsViewSinglePic180hHolder newsViewSinglePic180hHolder;
        if (null != convertView) {
            newsViewSinglePic180hHolder = (NewsViewSinglePic180hHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.news_item_single_pic_180h_layout, parent, false);
            newsViewSinglePic180hHolder = new NewsViewSinglePic180hHolder();
            // Height keeps a 655:180 ratio to the width: 1080 * 180 / 655 = 194400 / 655, which
            // rounds down to 296 px.
            int height = screenWidth * 180 / 655;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            newsViewSinglePic180hHolder.news_image = (ImageView) convertView.findViewById(R.id.iv_video);
            newsViewSinglePic180hHolder.news_image.setLayoutParams(lp);

            newsViewSinglePic180hHolder.iv_video_gif = (GifImageView) convertView.findViewById(R.id.iv_video_gif);
            newsViewSinglePic180hHolder.iv_video_gif.setLayoutParams(lp);
            convertView.setTag(newsViewSinglePic180hHolder);
        }
        mBitmapUtils.configDefaultLoadingImage(R.drawable.activity_webview_app_default_large);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.activity_webview_app_default_large);
        // As in the other single-image rows, the last entry's picture is the one left showing.
        for (News news : newses.getList()) {
            if (news.getPic() != null && news.getPic().contains(".gif")) {
                newsViewSinglePic180hHolder.iv_video_gif.setVisibility(View.VISIBLE);
                newsViewSinglePic180hHolder.news_image.setVisibility(View.GONE);
                AlxGifHelper.displayImage(news.getPic(),newsViewSinglePic180hHolder.iv_video_gif,null,null,0);
            } else {
                newsViewSinglePic180hHolder.iv_video_gif.setVisibility(View.GONE);
                newsViewSinglePic180hHolder.news_image.setVisibility(View.VISIBLE);
                mBitmapUtils.display(newsViewSinglePic180hHolder.news_image, news.getPic());
            }
        }
        return convertView;
    }

    /*
     * 图集样式
     */
    private View initAtlasConvertView(int position, View convertView, ViewGroup parent) {
        // Binds the atlas row (type 3): the first entry's title and up to its listed pictures laid
        // out in a row, with taps opening the atlas screen.
        final AtlasViewHolder atlasViewHolder;
        if (null != convertView) {
            atlasViewHolder = (AtlasViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.news_item_atlas_layout, parent, false);
            atlasViewHolder = new AtlasViewHolder();
            atlasViewHolder.atlas_title = (TextView) convertView.findViewById(R.id.atlas_title);
            atlasViewHolder.atlas_ly = (LinearLayout) convertView.findViewById(R.id.atlas_ly);
            convertView.setTag(atlasViewHolder);
        }
        final Newses newses = (Newses) getItem(position);
        // The first entry is cast to Huodong for its fields; this row only reads entry 0.
        atlasViewHolder.atlas_title.setText(((Huodong) newses.getList().get(0)).getTitle());
        // The pics string is used when present, otherwise the single pic; with neither, the method
        // returns before touching the image strip.
        String strPics = ((Huodong) newses.getList().get(0)).getPics();
        if (TextUtils.isEmpty(strPics)) {
            strPics = ((Huodong) newses.getList().get(0)).getPic();
        }
        if (TextUtils.isEmpty(strPics)) {
            return null;
        }
        // Images from a previous bind are removed first, because a recycled row would otherwise
        // keep them and add more.
        atlasViewHolder.atlas_ly.removeAllViews();
        // The bar is escaped because split takes a regular expression, where a bare "|" would
        // split between every character.
        String[] pics = strPics.split("\\|");
        // Example: on a 1080 px screen with no row padding, width = 1080 - 40 = 1040; each image
        // is 1040 / 3 = 346 px wide and 346 * 3 / 4 = 259 px high, with 1040 % 3 = 2 px left over.
        DisplayMetrics metrics = Womedia.getInstance(context).getApp().getMetric();
        int width = metrics.widthPixels - (convertView.getPaddingLeft() + convertView.getPaddingRight() + 40);
        int zeroLeft = width % 3;
        int oneLeft = 20;
        int twoLeft = 20;
        int mWidth = width / 3;
        int mHeight = width / 3 * 3 / 4;
        for (int i = 0; i < pics.length; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mHeight);
            // The second image gets a 20 px gap plus the leftover pixels and the third a 20 px
            // gap; the first has none.
            if (i == 1) {
                params.leftMargin = oneLeft + zeroLeft;
            } else if (i == 2) {
                params.leftMargin = twoLeft;
            }
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mBitmapUtils.display(imageView, pics[i]);
            atlasViewHolder.atlas_ly.addView(imageView);
        }
        // The strip and the whole row get the same listener, so a tap anywhere on the row opens
        // AtlasActivity with the first entry's id, title, link, share link, pic and des.
        atlasViewHolder.atlas_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AtlasActivity.class);
                intent.putExtra("id", ((Huodong) newses.getList().get(0)).getId());
                intent.putExtra("title", ((Huodong) newses.getList().get(0)).getTitle());
                intent.putExtra("link", ((Huodong) newses.getList().get(0)).getLink());
                intent.putExtra("sharelink", ((Huodong) newses.getList().get(0)).getShare_url());
                intent.putExtra("sharePic", ((Huodong) newses.getList().get(0)).getPic());
                intent.putExtra("des", ((Huodong) newses.getList().get(0)).getDes());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AtlasActivity.class);
                intent.putExtra("id", ((Huodong) newses.getList().get(0)).getId());
                intent.putExtra("title", ((Huodong) newses.getList().get(0)).getTitle());
                intent.putExtra("link", ((Huodong) newses.getList().get(0)).getLink());
                intent.putExtra("sharelink", ((Huodong) newses.getList().get(0)).getShare_url());
                intent.putExtra("sharePic", ((Huodong) newses.getList().get(0)).getPic());
                intent.putExtra("des", ((Huodong) newses.getList().get(0)).getDes());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
            }
        });
        return convertView;
    }

    /*
     * 广告样式
     */
    private View initAdViewHolder(final int position, View convertView, ViewGroup parent) {
        // Binds the ad row with two stacked images and starts the timed rotation through
        // AdRunnable and MyHandler.
        AdViewHolder mAdViewHolder;
        if (null != convertView) {
            mAdViewHolder = (AdViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.rotate, parent, false);
            mAdViewHolder = new AdViewHolder();
            mAdViewHolder.fl_main = (FrameLayout) convertView.findViewById(R.id.fl_main);
            mAdViewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            mAdViewHolder.image2 = (ImageView) convertView.findViewById(R.id.image2);
            DisplayMetrics metrics = Womedia.getInstance(context).getApp().getMetric();
            // The frame is a quarter of the usable width: 1080 px with no padding gives 270 px.
            int width = metrics.widthPixels - (convertView.getPaddingStart() + convertView.getPaddingEnd());
            int height = width / 4;
            mAdViewHolder.fl_main.getLayoutParams().height = height;
            convertView.setTag(mAdViewHolder);
        }
        Newses newses = (Newses) getItem(position);
        // Only the first call creates the runnable and handler and posts it; later binds of any ad
        // row leave the running loop and its holder and entries as they are.
        if (mRunnable == null) {
            mRunnable = new AdRunnable(mAdViewHolder, newses.getList());
            mHandler = new MyHandler(mRunnable);
            mHandler.post(mRunnable);
        }

        return convertView;
    }

    /**
     * Binds the multi-entry ad row (type 2): a quarter-height auto-scrolling pager with one
     * clickable ImageView per entry and no title bar.
     */
    private View initAdViewHolderNew(final int position, View convertView, ViewGroup parent) {
        AdViewHolderNew mAdViewHolderNew;
        if (null != convertView) {
            mAdViewHolderNew = (AdViewHolderNew) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.ad, parent, false);
            mAdViewHolderNew = new AdViewHolderNew();
            mAdViewHolderNew.autoScrollViewPager = (AutoScrollViewPager) convertView.findViewById(R.id.autoscrollviewpager);
            DisplayMetrics metrics = Womedia.getInstance(context).getApp().getMetric();
            // Usable width is the screen width minus the row's start and end padding; a quarter of
            // it, 270 px on a 1080 px screen with no padding, becomes the pager height.
            int width = metrics.widthPixels - (convertView.getPaddingStart() + convertView.getPaddingEnd());
            int height = width / 4;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            mAdViewHolderNew.autoScrollViewPager.setLayoutParams(lp);
            convertView.setTag(mAdViewHolderNew);
        }
        Newses newses = (Newses) getItem(position);
        ArrayList<ImageView> listImageView = new ArrayList<ImageView>();
        // The pages are rebuilt on every bind and each page listener captures its own entry,
        // following the same label routing as the hd pager.
        for (final News news : newses.getList()) {
            ImageView mImageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mImageView.setLayoutParams(params);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_auto_scroll_view);
            mBitmapUtils.configDefaultLoadingImage(R.drawable.default_auto_scroll_view);
            mBitmapUtils.display(mImageView, news.getPic());
            listImageView.add(mImageView);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detaillIntent = null;
                    if ("0".equals(news.getLabel())) { // 0-文章
                        detaillIntent = new Intent(context, NewsWebviewActivity.class);
                        detaillIntent.putExtra("id", news.getId());
                        detaillIntent.putExtra("iscomment", news.isIscomment());
                    } else if ("1".equals(news.getLabel())) { // 1-图集
                        detaillIntent = new Intent(context, AtlasActivity.class);
                        detaillIntent.putExtra("title", news.getTitle());
                        detaillIntent.putExtra("id", news.getId());
                    } else if ("2".equals(news.getLabel())) { // 2-专题
                        if (TextUtils.isEmpty(news.getLink())) {
                            detaillIntent = new Intent(context, SpecialActivity.class);
                            detaillIntent.putExtra("topicid", news.getKeys());
                        } else {
                            detaillIntent = new Intent(context, NewsWebviewActivity.class);
                            detaillIntent.putExtra("id", news.getId());
                            detaillIntent.putExtra("iscomment", news.isIscomment());
                        }
                    } else if ("3".equals(news.getLabel())) { // 3-直播
                        detaillIntent = new Intent(context, LiveActivity.class);
                        detaillIntent.putExtra("category", news.getKeys());
                        detaillIntent.putExtra("ali_url", news.getAli_url());
                    } else if ("4".equals(news.getLabel())) { // 4-活动
                        detaillIntent = new Intent(context, NewsWebviewActivity.class);
                        detaillIntent.putExtra("id", news.getId());
                        detaillIntent.putExtra("id", news.getLink());
                        detaillIntent.putExtra("iscomment", news.isIscomment());
                    }
                    if (null != detaillIntent) {
                        detaillIntent.putExtra("link", news.getLink());
                        detaillIntent.putExtra("sharelink", news.getShare_url());
                        detaillIntent.putExtra("title", news.getTitle());
                        detaillIntent.putExtra("share_title", news.getShare_title());
                        detaillIntent.putExtra("sharePic", news.getShare_pic());
                        detaillIntent.putExtra("des", news.getDes());
                        detaillIntent.putExtra("share_des", news.getShare_des());
                        detaillIntent.putExtra("pic", news.getPic());
                        if( null != news.getAudio_url() && ""!=news.getAudio_url()){
                            detaillIntent.putExtra("audio_url", news.getAudio_url());
                        } else {
                            detaillIntent.putExtra("audio_url", "");
                        }
                        context.startActivity(detaillIntent);
                        // 转场动画
                        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                    }
                }
            });
        }
        // With no entries the pager keeps whatever adapter it had.
        if (listImageView.size() > 0) {
            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(listImageView);
            mAdViewHolderNew.autoScrollViewPager.setAdapter(imagePagerAdapter);
            mAdViewHolderNew.autoScrollViewPager.startAutoScroll(6000);
            mAdViewHolderNew.autoScrollViewPager.setInterval(6000);
        }
        return convertView;
    }

    /**
     * Binds the single-image ad row (type 21); the image is drawn only when the row has exactly
     * one entry.
     */
    private View initOneAdViewHolder(int position, View convertView, ViewGroup parent) {
        OneAdViewHolder adViewHolder;
        if (null != convertView) {
            adViewHolder = (OneAdViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.one_rotate, parent, false);
            adViewHolder = new OneAdViewHolder();
            adViewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            // Width comes from UIUtil.getScreenWidth, not the cached screen width, minus the row
            // padding; the image height is a quarter of that.
            int width = UIUtil.getScreenWidth(context) - (convertView.getPaddingStart() + convertView.getPaddingEnd());
            int height = width / 4;
            adViewHolder.image.getLayoutParams().height = height;
            convertView.setTag(adViewHolder);
        }
        Newses newses = (Newses) getItem(position);
        if (null != newses && null != newses.getList()) {
            if (newses.getList().size() == 1) {
                mBitmapUtils.display(adViewHolder.image, newses.getList().get(0).getPic());
            }
        }
        return convertView;
    }

    /*
     * 循环广告
     */
    private static class MyHandler extends Handler {
        /**
         * Keeps the runnable through a WeakReference, so the handler itself does not hold the
         * runnable strongly.
         */
        private final WeakReference<AdRunnable> mRunnable;

        public MyHandler(AdRunnable mRunnable) {
            this.mRunnable = new WeakReference<AdRunnable>(mRunnable);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each AD_ROTATION message reschedules the runnable 6000 ms later; together with run
            // sending the message again, this forms the loop.
            if (msg.what == AD_ROTATION) {
                postDelayed(mRunnable.get(), 6000);
            }
        }
    }

    /*
     * 图片
     */
    private View initImageViewHolder(int position, View convertView, ViewGroup parent) {
        // Binds the banner image row (type 4): one full-width picture, or its GIF view, at a
        // quarter of the screen width in height.
        ImageHolder imageHolder;
        if (null != convertView) {
            imageHolder = (ImageHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.image_view_layout, parent, false);
            imageHolder = new ImageHolder();
            DisplayMetrics metrics = Womedia.getInstance(context).getApp().getMetric();
            // Full screen width by a quarter of it: 1080 by 270 px. The same params go to both the
            // image and GIF views.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(metrics.widthPixels, metrics.widthPixels / 4);
            imageHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            imageHolder.imageView.setLayoutParams(params);
            imageHolder.imageView_gif = (GifImageView) convertView.findViewById(R.id.imageView_gif);
            imageHolder.imageView_gif.setLayoutParams(params);
            convertView.setTag(imageHolder);
        }
        Newses newses = (Newses) getItem(position);
        // Draws only when the row, its list, a first entry and that entry's pic are all present;
        // otherwise the views keep what they showed before.
        if (null != newses && null != newses.getList() && newses.getList().size() > 0 && !TextUtils.isEmpty(newses.getList().get(0).getPic())) {
            if (newses.getList().get(0).getPic().contains(".gif")) {
                imageHolder.imageView_gif.setVisibility(View.VISIBLE);
                imageHolder.imageView.setVisibility(View.GONE);
                AlxGifHelper.displayImage(newses.getList().get(0).getPic(),imageHolder.imageView_gif,null,null,0);
            } else {
                imageHolder.imageView_gif.setVisibility(View.GONE);
                imageHolder.imageView.setVisibility(View.VISIBLE);
                // The placeholder here is set only on the bitmap path, just before this display
                // call.
                mBitmapUtils.configDefaultLoadingImage(R.drawable.yaowen_deafult_image);
                mBitmapUtils.configDefaultLoadFailedImage(R.drawable.yaowen_deafult_image);
                mBitmapUtils.display(imageHolder.imageView, newses.getList().get(0).getPic());
            }
        }
        return convertView;
    }

    /*
     * 无图样式
     */
    private View initNewsOnlyTitle(int position, View convertView, ViewGroup parent) {
        // Binds the title-only row (type 6): title, date and source of the first entry.
        NewsOnlyTitleHolder holder;
        if (null != convertView) {
            holder = (NewsOnlyTitleHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.news_item_only_title_layout, parent, false);
            holder = new NewsOnlyTitleHolder();
            holder.news_item_title = (TextView) convertView.findViewById(R.id.news_item_title);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.news_item_type = (TextView) convertView.findViewById(R.id.news_item_type);
            convertView.setTag(holder);
        }
        Newses item = (Newses) getItem(position);
        News news = null;
        // Every step is null-checked, so an empty or missing list simply leaves the views
        // unchanged.
        if (null != item && null != item.getList() && item.getList().size() > 0) {
            news = item.getList().get(0);
        }
        if (null != news) {
            holder.news_item_title.setText(news.getTitle());
            holder.date.setText(news.getDat());
            holder.news_item_type.setText(news.getLaiyuan());
        }
        return convertView;
    }

    /**
     * Binds the picture-plus-title row (type 5): image or GIF, title with read-state color, date
     * and source.
     */
    private View initNewsOnlyPicTitleConvertView(int position, View convertView, ViewGroup parent) {
        NewsOnlyPicTitleHolder newsOnlyPicTitleHolder;
        if (null != convertView) {
            newsOnlyPicTitleHolder = (NewsOnlyPicTitleHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.news_item_only_pic_title_layout_new, parent, false);
            newsOnlyPicTitleHolder = new NewsOnlyPicTitleHolder();
            newsOnlyPicTitleHolder.news_item_image = (ImageView) convertView.findViewById(R.id.news_item_image);
            newsOnlyPicTitleHolder.news_item_image_gif = (GifImageView) convertView.findViewById(R.id.news_item_image_gif);
            newsOnlyPicTitleHolder.news_item_title = (TextView) convertView.findViewById(R.id.news_item_title);
            newsOnlyPicTitleHolder.date = (TextView) convertView.findViewById(R.id.date);
            newsOnlyPicTitleHolder.news_item_type = (TextView) convertView.findViewById(R.id.news_item_type);
            convertView.setTag(newsOnlyPicTitleHolder);
        }
        Newses newses = (Newses) getItem(position);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        // Like the other single-image rows, each entry overwrites the same views and the last one
        // stays.
        for (News news : newses.getList()) {
            if (news.getPic() != null && news.getPic().contains(".gif")) {
                newsOnlyPicTitleHolder.news_item_image_gif.setVisibility(View.VISIBLE);
                newsOnlyPicTitleHolder.news_item_image.setVisibility(View.GONE);
                AlxGifHelper.displayImage(news.getPic(),newsOnlyPicTitleHolder.news_item_image_gif,null,null,0);
            } else {
                newsOnlyPicTitleHolder.news_item_image_gif.setVisibility(View.GONE);
                newsOnlyPicTitleHolder.news_item_image.setVisibility(View.VISIBLE);
                mBitmapUtils.display(newsOnlyPicTitleHolder.news_item_image, news.getPic());
            }
            newsOnlyPicTitleHolder.news_item_title.setText(news.getTitle());
            if (readNewsMap.containsKey(news.getId())) {
                newsOnlyPicTitleHolder.news_item_title.setTextColor(context.getResources().getColor(R.color.darker_gray));
            } else {
                newsOnlyPicTitleHolder.news_item_title.setTextColor(context.getResources().getColor(R.color.black));
            }
            newsOnlyPicTitleHolder.date.setText(news.getDat());
            // 设置来源
            newsOnlyPicTitleHolder.news_item_type.setText(news.getLaiyuan());
        }
        // Asks the row to redraw after its contents change.
        convertView.invalidate();
        return convertView;
    }

    /**
     * Binds the "tt" row (type 31): a nested ListView filled by a fresh NewsTtAdapter on each
     * bind.
     */
    private View initTt(int position, View convertView, ViewGroup parent) {
        TtListviewHolder holder;
        if (null != convertView) {
            holder = (TtListviewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.news_item_tt_layout, parent, false);
            holder = new TtListviewHolder();
            holder.ttListview = convertView.findViewById(R.id.tt_listview);
            convertView.setTag(holder);
        }
        Newses item = (Newses) getItem(position);
        if (null != item && null != item.getList() && item.getList().size() > 0) {
            // A new adapter is made per bind, so the nested list always shows this row's entries
            // rather than a recycled row's.
            final NewsTtAdapter newsTtAdapter = new NewsTtAdapter(context);
            holder.ttListview.setAdapter(newsTtAdapter);
            newsTtAdapter.setList(item.getList());
            newsTtAdapter.notifyDataSetChanged();
            // SingleListview is constructed around the nested list view and its reference is not
            // kept.
            new SingleListview(holder.ttListview);
            holder.ttListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The entry is cast to Huodong and passed to openLink, which takes a News, so
                    // Huodong must be assignable to News for this to compile.
                    Huodong item = (Huodong) newsTtAdapter.getItem(position);
                    openLink(item);
                }
            });
        }

        return convertView;
    }

    /**
     * Binds the "topic" row (type 32): a header image, title and "more" text above a nested list
     * of entries, each opening through openLink.
     */
    private View initJrgz(int position, View convertView, ViewGroup parent) {
        JrgzListviewHolder holder;
        if (null != convertView) {
            holder = (JrgzListviewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.news_item_jrgz_layout, parent, false);
            holder = new JrgzListviewHolder();
            holder.tname_tv = convertView.findViewById(R.id.tname_tv);
            holder.line_iv = convertView.findViewById(R.id.line_iv);
            holder.listView = convertView.findViewById(R.id.list_view);
            holder.ckgd_tv = convertView.findViewById(R.id.ckgd_tv);
            convertView.setTag(holder);
        }

        final Newses newses = (Newses) getItem(position);
        if (null != newses) {
            // The header image is handed to the loader without an empty check, unlike the title
            // and more text.
            mBitmapUtils.display(holder.line_iv, newses.getTimg());
            if (!TextUtils.isEmpty(newses.getTname())) {
                holder.tname_tv.setText(newses.getTname());
            }
            if (!TextUtils.isEmpty(newses.getMore())) {
                holder.ckgd_tv.setText(newses.getMore());
            }
            // The "more" text opens the web view with turl as the link only when turl is
            // non-empty.
            if (!TextUtils.isEmpty(newses.getTurl())) {
                holder.ckgd_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, NewsWebviewActivity.class);
                        intent.putExtra("link", newses.getTurl());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                    }
                });
            }
            if (null != newses.getList() && newses.getList().size() > 0) {
                // The nested adapter gets the same loader, read-id map, classification and
                // inflater as this one, so its read-state colors and defaults match.
                final NewsJrgzAdapter newsJrgzAdapter = new NewsJrgzAdapter(context, mBitmapUtils, readNewsMap, newsClassify, mInflater);
                holder.listView.setAdapter(newsJrgzAdapter);
                newsJrgzAdapter.setList(newses.getList());
                newsJrgzAdapter.notifyDataSetChanged();
                new SingleListview(holder.listView);
                holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Huodong item = (Huodong) newsJrgzAdapter.getItem(position);
                        openLink(item);
                    }
                });

            }
        }
        return convertView;
    }

    /**
     * Binds the "kb" row (type 33): a header and up to three tall cells; tapping a cell opens
     * TikTok2Activity with every entry converted to a Video.
     */
    private View initKb(int position, View convertView, ViewGroup parent) {
        KbHolder holder;
        if (null != convertView) {
            holder = (KbHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.news_item_kb_layout, parent, false);
            holder = new KbHolder();
            holder.kb_iv = (ImageView) convertView.findViewById(R.id.kb_iv);
            holder.kb_tv = convertView.findViewById(R.id.kb_tv);
            holder.ckgd_tv = convertView.findViewById(R.id.ckgd_tv);
            holder.left_fl = (FrameLayout) convertView.findViewById(R.id.left_fl);
            holder.middle_fl = (FrameLayout) convertView.findViewById(R.id.middle_fl);
            holder.right_fl = (FrameLayout) convertView.findViewById(R.id.right_fl);
            holder.left_iv = (ImageView) convertView.findViewById(R.id.left_iv);
            holder.middle_iv = (ImageView) convertView.findViewById(R.id.middle_iv);
            holder.right_iv = (ImageView) convertView.findViewById(R.id.right_iv);
            holder.left_tv = convertView.findViewById(R.id.left_tv);
            holder.middle_tv = convertView.findViewById(R.id.middle_tv);
            holder.right_tv = convertView.findViewById(R.id.right_tv);

            DisplayMetrics metrics = Womedia.getInstance(context).getApp().getMetric();
            // Usable width is the screen width minus row padding and two 5dp gaps. Example: 1080
            // px, no padding and 15 px per gap gives 1050 px.
            int width = metrics.widthPixels - (convertView.getPaddingStart() + convertView.getPaddingEnd()) - (int) UIUtil.dip2px(context, 5.0) * 2;
            int widthItem = width / 3;
            // Cells keep a 1080:1920 ratio: 1050 / 3 = 350 px wide and 350 * 1920 / 1080 = 622 px
            // high.
            int heightItem = widthItem * 1920 / 1080;

            holder.left_fl.getLayoutParams().width = widthItem;
            holder.left_fl.getLayoutParams().height = heightItem;
            holder.middle_fl.getLayoutParams().width = widthItem;
            holder.middle_fl.getLayoutParams().height = heightItem;
            holder.right_fl.getLayoutParams().width = widthItem;
            holder.right_fl.getLayoutParams().height = heightItem;

            convertView.setTag(holder);
        }
        final Newses newses = (Newses) getItem(position);
        if (null != newses) {
            if (!TextUtils.isEmpty(newses.getTimg())) {
                mBitmapUtils.display(holder.kb_iv, newses.getTimg());
            }
            if (!TextUtils.isEmpty(newses.getTname())) {
                holder.kb_tv.setText(newses.getTname());
            }
            if (!TextUtils.isEmpty(newses.getMore())) {
                holder.ckgd_tv.setText(newses.getMore());
            }

            // One entry fills the left cell, two fill left and middle, and any other count fills
            // all three from entries 0 to 2.
            if (null != newses.getList()) {
                if (newses.getList().size() == 1) {
                    News tNews = newses.getList().get(0);
                    mBitmapUtils.display(holder.left_iv, tNews.getPicurl());
                    holder.left_tv.setText(tNews.getDesc());
                    holder.left_fl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tapped cell converts every entry in the row, not just its own,
                            // so the player gets the whole row as its list.
                            ArrayList<Video> videos = new ArrayList<>();
                            for (News tNews : newses.getList()) {
                                Video video = new Video();
                                video.setId(tNews.getId());
                                video.setTitle(tNews.getTitle());
                                video.setPicUrl(tNews.getPicurl());
                                video.setM3u8Fd(tNews.getM3u8_fd());
                                video.setMp4Fd(tNews.getMp4_fd());
                                video.setDuration(tNews.getDuration());
                                video.setHits(tNews.getHits());
                                video.setDesc(tNews.getDesc());
                                video.setShareUrl(tNews.getShare_url());
                                video.setSharePic(tNews.getShare_pic());
                                video.setShareDes(tNews.getShare_des());
                                video.setLinkUrl(tNews.getLink_url());
                                videos.add(video);
                            }

                            // The second argument is the index of the tapped cell inside that
                            // list: 0 for left, 1 for middle, 2 for right.
                            TikTok2Activity.start(context, 0, videos, 1);
                        }
                    });
                } else if (newses.getList().size() == 2) {
                    mBitmapUtils.display(holder.left_iv, newses.getList().get(0).getPicurl());
                    holder.left_tv.setText(newses.getList().get(0).getDesc());

                    mBitmapUtils.display(holder.middle_iv, newses.getList().get(1).getPicurl());
                    holder.middle_tv.setText(newses.getList().get(1).getDesc());

                    holder.left_fl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<Video> videos = new ArrayList<>();
                            for (News tNews : newses.getList()) {
                                Video video = new Video();
                                video.setId(tNews.getId());
                                video.setTitle(tNews.getTitle());
                                video.setPicUrl(tNews.getPicurl());
                                video.setM3u8Fd(tNews.getM3u8_fd());
                                video.setMp4Fd(tNews.getMp4_fd());
                                video.setDuration(tNews.getDuration());
                                video.setHits(tNews.getHits());
                                video.setDesc(tNews.getDesc());
                                video.setShareUrl(tNews.getShare_url());
                                video.setSharePic(tNews.getShare_pic());
                                video.setShareDes(tNews.getShare_des());
                                video.setLinkUrl(tNews.getLink_url());
                                videos.add(video);
                            }

                            TikTok2Activity.start(context, 0, videos, 1);
                        }
                    });

                    holder.middle_fl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<Video> videos = new ArrayList<>();
                            for (News tNews : newses.getList()) {
                                Video video = new Video();
                                video.setId(tNews.getId());
                                video.setTitle(tNews.getTitle());
                                video.setPicUrl(tNews.getPicurl());
                                video.setM3u8Fd(tNews.getM3u8_fd());
                                video.setMp4Fd(tNews.getMp4_fd());
                                video.setDuration(tNews.getDuration());
                                video.setHits(tNews.getHits());
                                video.setDesc(tNews.getDesc());
                                video.setShareUrl(tNews.getShare_url());
                                video.setSharePic(tNews.getShare_pic());
                                video.setShareDes(tNews.getShare_des());
                                video.setLinkUrl(tNews.getLink_url());
                                videos.add(video);
                            }

                            TikTok2Activity.start(context, 1, videos, 1);
                        }
                    });
                } else {
                    // This branch reads entries 0, 1 and 2 directly, so it needs at least three;
                    // entries beyond the third are not drawn but are still passed to the player.
                    mBitmapUtils.display(holder.left_iv, newses.getList().get(0).getPicurl());
                    holder.left_tv.setText(newses.getList().get(0).getDesc());

                    mBitmapUtils.display(holder.middle_iv, newses.getList().get(1).getPicurl());
                    holder.middle_tv.setText(newses.getList().get(1).getDesc());

                    mBitmapUtils.display(holder.right_iv, newses.getList().get(2).getPicurl());
                    holder.right_tv.setText(newses.getList().get(2).getDesc());

                    holder.left_fl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<Video> videos = new ArrayList<>();
                            for (News tNews : newses.getList()) {
                                Video video = new Video();
                                video.setId(tNews.getId());
                                video.setTitle(tNews.getTitle());
                                video.setPicUrl(tNews.getPicurl());
                                video.setM3u8Fd(tNews.getM3u8_fd());
                                video.setMp4Fd(tNews.getMp4_fd());
                                video.setDuration(tNews.getDuration());
                                video.setHits(tNews.getHits());
                                video.setDesc(tNews.getDesc());
                                video.setShareUrl(tNews.getShare_url());
                                video.setSharePic(tNews.getShare_pic());
                                video.setShareDes(tNews.getShare_des());
                                video.setLinkUrl(tNews.getLink_url());
                                videos.add(video);
                            }

                            TikTok2Activity.start(context, 0, videos, 1);
                        }
                    });

                    holder.middle_fl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<Video> videos = new ArrayList<>();
                            for (News tNews : newses.getList()) {
                                Video video = new Video();
                                video.setId(tNews.getId());
                                video.setTitle(tNews.getTitle());
                                video.setPicUrl(tNews.getPicurl());
                                video.setM3u8Fd(tNews.getM3u8_fd());
                                video.setMp4Fd(tNews.getMp4_fd());
                                video.setDuration(tNews.getDuration());
                                video.setHits(tNews.getHits());
                                video.setDesc(tNews.getDesc());
                                video.setShareUrl(tNews.getShare_url());
                                video.setSharePic(tNews.getShare_pic());
                                video.setShareDes(tNews.getShare_des());
                                video.setLinkUrl(tNews.getLink_url());
                                videos.add(video);
                            }

                            TikTok2Activity.start(context, 1, videos, 1);
                        }
                    });

                    holder.right_fl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<Video> videos = new ArrayList<>();
                            for (News tNews : newses.getList()) {
                                Video video = new Video();
                                video.setId(tNews.getId());
                                video.setTitle(tNews.getTitle());
                                video.setPicUrl(tNews.getPicurl());
                                video.setM3u8Fd(tNews.getM3u8_fd());
                                video.setMp4Fd(tNews.getMp4_fd());
                                video.setDuration(tNews.getDuration());
                                video.setHits(tNews.getHits());
                                video.setDesc(tNews.getDesc());
                                video.setShareUrl(tNews.getShare_url());
                                video.setSharePic(tNews.getShare_pic());
                                video.setShareDes(tNews.getShare_des());
                                video.setLinkUrl(tNews.getLink_url());
                                videos.add(video);
                            }

                            TikTok2Activity.start(context, 2, videos, 1);
                        }
                    });
                }
            }
        }
        return convertView;
    }

    /**
     * Binds the "sv" row (type 34): a header and up to three cells, each showing an entry's pic
     * and title and opening it through openLink.
     */
    private View initFw(int position,View convertView,ViewGroup parent){
        FwHolder holder;
        if (null != convertView) {
            holder = (FwHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.news_item_fw_layout, parent, false);
            holder = new FwHolder();
            holder.left_ll = convertView.findViewById(R.id.left_ll);
            holder.middle_ll = convertView.findViewById(R.id.middle_ll);
            holder.right_ll = convertView.findViewById(R.id.right_ll);

            holder.left_iv = convertView.findViewById(R.id.left_iv);
            holder.middle_iv = convertView.findViewById(R.id.middle_iv);
            holder.right_iv = convertView.findViewById(R.id.right_iv);

            holder.left_tv = convertView.findViewById(R.id.left_tv);
            holder.middle_tv = convertView.findViewById(R.id.middle_tv);
            holder.right_tv = convertView.findViewById(R.id.right_tv);

            holder.fw_iv = convertView.findViewById(R.id.fw_iv);
            holder.fw_tv = convertView.findViewById(R.id.fw_tv);
            holder.more_tv = convertView.findViewById(R.id.more_tv);

            convertView.setTag(holder);
        }

        final Newses newses = (Newses) getItem(position);
        // Needs both the row and its list; otherwise the header and cells keep what they showed
        // before.
        if(null != newses && null != newses.getList()){
            if(!TextUtils.isEmpty(newses.getTimg())){
                mBitmapUtils.display(holder.fw_iv,newses.getTimg());
            }
            if(!TextUtils.isEmpty(newses.getTname())){
                holder.fw_tv.setText(newses.getTname());
            }
            if(!TextUtils.isEmpty(newses.getMore())){
                holder.more_tv.setText(newses.getMore());
            }
            // One entry fills the left cell, two fill left and middle, any other count fills all
            // three.
            if(newses.getList().size() == 1){
                mBitmapUtils.display(holder.left_iv,newses.getList().get(0).getPic());
                holder.left_tv.setText(newses.getList().get(0).getTitle());

                holder.left_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink(newses.getList().get(0));
                    }
                });
            } else if (newses.getList().size() == 2) {
                mBitmapUtils.display(holder.left_iv,newses.getList().get(0).getPic());
                holder.left_tv.setText(newses.getList().get(0).getTitle());

                mBitmapUtils.display(holder.middle_iv,newses.getList().get(1).getPic());
                holder.middle_tv.setText(newses.getList().get(1).getTitle());

                holder.left_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink(newses.getList().get(0));
                    }
                });

                holder.middle_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink(newses.getList().get(1));
                    }
                });
            } else {
                // This branch reads entries 0 to 2 directly, so the list must hold at least three
                // entries here.
                mBitmapUtils.display(holder.left_iv,newses.getList().get(0).getPic());
                holder.left_tv.setText(newses.getList().get(0).getTitle());

                mBitmapUtils.display(holder.middle_iv,newses.getList().get(1).getPic());
                holder.middle_tv.setText(newses.getList().get(1).getTitle());

                mBitmapUtils.display(holder.right_iv,newses.getList().get(2).getPic());
                holder.right_tv.setText(newses.getList().get(2).getTitle());

                holder.left_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink(newses.getList().get(0));
                    }
                });

                holder.middle_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink(newses.getList().get(1));
                    }
                });

                holder.right_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink(newses.getList().get(2));
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Sets a type label on a TextView: codes 1, 2 and 3 show the atlas, special and live icons
     * with matching text, 4 shows the live icon with the video text, 7 shows the huodong icon, and
     * any other code hides the view.
     */
    private void setNewsItemType(TextView type, TextView subTitle, String content, int itemType) {
        Drawable drawable = null;
        switch (itemType) {
            case 1:
                drawable = context.getResources().getDrawable(R.drawable.news_item_atlas_icon);
                // Bounds must be set before setCompoundDrawables, which draws with the drawable's
                // existing bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                type.setCompoundDrawables(drawable, null, null, null);
                type.setText(R.string.atlas);
                type.setVisibility(View.VISIBLE);
                break;
            case 2:
                drawable = context.getResources().getDrawable(R.drawable.news_item_special_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                type.setCompoundDrawables(drawable, null, null, null);
                type.setText(R.string.special);
                type.setVisibility(View.VISIBLE);
                break;
            case 3:
                drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                type.setCompoundDrawables(drawable, null, null, null);
                type.setText(R.string.live);
                type.setVisibility(View.VISIBLE);
                break;
            case 4:
                drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                type.setCompoundDrawables(drawable, null, null, null);
                // Only code 4 also writes the given content into the subtitle view.
                subTitle.setText(content);
                type.setText(R.string.video);
                type.setVisibility(View.VISIBLE);
                break;
            case 7:
                drawable = context.getResources().getDrawable(R.drawable.news_item_huodong_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                type.setCompoundDrawables(drawable, null, null, null);
                type.setText(R.string.voice_person_str);
                type.setVisibility(View.VISIBLE);
                break;
            default:
                type.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * 快讯
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    private View initFastNews(int position, View convertView, ViewGroup parent) {
        // Binds the "kuaixun" row (type 10): an icon image and a scrolling marquee fed by a new
        // SimpleMarqueeAdapter built from the row's entries.
        FastNewsHolder holder;
        if (null != convertView) {
            holder = (FastNewsHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.fast_news_item_layout, parent, false);
            holder = new FastNewsHolder();
            holder.kx_iv = (ImageView) convertView.findViewById(R.id.kx_iv);
            holder.simple_marquee_view = (SimpleMarqueeView) convertView.findViewById(R.id.simple_marquee_view);
            convertView.setTag(holder);
        }
        Newses item = (Newses) getItem(position);
        if (null != item) {
            if (!TextUtils.isEmpty(item.getTimg())) {
                mBitmapUtils.display(holder.kx_iv, item.getTimg());
            }
            List<Huodong> list = item.getList();
            if (null != list) {
                // A new marquee adapter is set on each bind, so a recycled row shows only this
                // row's entries.
                SimpleMarqueeAdapter adapter = new SimpleMarqueeAdapter(context, list);
                holder.simple_marquee_view.setAdapter(adapter);
            }
        }
        return convertView;
    }

    /**
     * Views of the quick-news row built by initFastNews.
     */
    static class FastNewsHolder {
        ImageView kx_iv;
        SimpleMarqueeView simple_marquee_view;
    }

    /**
     * Runs one step of the ad rotation: it shows the current entry's picture, points taps at that
     * entry, advances the counter and asks mHandler to run it again.
     */
    class AdRunnable implements Runnable {
        /**
         * The holder present when the runnable was first created; later binds do not change it.
         */
        private AdViewHolder adViewHolder;
        private List<Huodong> newsList;
        /**
         * Index of the shown entry, taken modulo the list size everywhere it is read.
         */
        private int current;
        /**
         * Rotation halves are built once from the frame's center, 0 to 90 and -90 to 0 degrees,
         * each lasting 500 ms and holding its end state.
         */
        private Rotate3dAnimation rotation;
        private Rotate3dAnimation rotation2;

        public AdRunnable(AdViewHolder adViewHolder, List<Huodong> newsList) {
            this.adViewHolder = adViewHolder;
            this.newsList = newsList;
        }

        @Override
        public void run() {
            // With a null or empty list nothing is drawn and no AD_ROTATION is sent, so the loop
            // stops.
            if (!(newsList == null || newsList.size() == 0)) {
                mBitmapUtils.display(adViewHolder.image2, newsList.get(current % newsList.size()).getPic());
                adViewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // current is read when the tap happens, not when the listener was set, so
                        // the intent uses the counter value at tap time.
                        News newHuodong = newsList.get(current % newsList.size());
                        Intent intent = new Intent(context, NewsWebviewActivity.class);
                        intent.putExtra("id", newHuodong.getId());
                        intent.putExtra("link", newHuodong.getLink());
                        intent.putExtra("iscomment", newHuodong.isIscomment());
                        intent.putExtra("title", newHuodong.getTitle());
                        intent.putExtra("sharelink", newHuodong.getShare_url());
                        intent.putExtra("sharePic", newHuodong.getPic());
                        intent.putExtra("des", newHuodong.getDes());
                        context.startActivity(intent);
                        // 转场动画
                        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                    }
                });
                // With a single entry the counter never moves and no animations are built; with
                // more, image2 gets the next entry.
                if (newsList.size() > 1) {
                    mBitmapUtils.display(adViewHolder.image2, newsList.get((current + 1) % newsList.size()).getPic());
                    // 中心点
                    final float centerX = adViewHolder.fl_main.getWidth() / 2.0f;
                    final float centerY = adViewHolder.fl_main.getHeight() / 2.0f;
                    if (rotation == null) {
                        rotation = new Rotate3dAnimation(0, 90, centerX, centerY);
                        rotation.setDuration(500);
                        rotation.setFillAfter(true);
                    }
                    if (rotation2 == null) {
                        rotation2 = new Rotate3dAnimation(-90, 0, centerX, centerY);
                        rotation2.setDuration(500);
                        rotation2.setFillAfter(true);
                    }
                    // Example with three entries: current goes 0, 1, 2, and when it reaches 3 the
                    // check below resets it to 0.
                    current++;
                }
                // Resets the counter whenever it lands on a multiple of the list size, which keeps
                // it from growing without bound.
                if (current % newsList.size() == 0) {
                    current = 0;
                }
                // Triggers MyHandler, which posts this runnable again 6000 ms later.
                mHandler.sendEmptyMessage(AD_ROTATION);
            }
        }
    }

    /**
     * Views of the atlas row: the title and the strip that initAtlasConvertView refills with
     * images.
     */
    static class AtlasViewHolder {
        TextView atlas_title;
        LinearLayout atlas_ly;
    }

    /*
     * 不同情况的Holder
     */
    static class AdViewHolder {
        /**
         * Views of the rotating ad row: the sized frame and two stacked images used by AdRunnable.
         */
        FrameLayout fl_main;
        ImageView image;
        ImageView image2;
    }

    /**
     * The pager of the multi-entry ad row.
     */
    static class AdViewHolderNew {
        AutoScrollViewPager autoScrollViewPager;
    }

    /**
     * The single image of the one-ad row.
     */
    static class OneAdViewHolder {
        ImageView image;
    }

    /**
     * Banner row views: the plain image and its GIF counterpart, toggled by the pic extension.
     */
    static class ImageHolder {
        ImageView imageView;
        GifImageView imageView_gif;
    }

    /**
     * hd row views: the pager, the title bar background, the title text and the page indicator.
     */
    static class HdViewHolder {
        AutoScrollViewPager autoscrollviewpager;
        RelativeLayout scroll_title;
        TextView autoscrollview_title;
        CirclePageIndicator indicator;
    }

    /**
     * Standard row views read by initNewsConvertView.
     */
    static class NewsViewHolder {
        ImageView news_item_image;
        GifImageView news_item_image_gif;
        TextView news_item_title;
        TextView subtitle;
        TextView news_item_type;
    }

    /**
     * Two-picture row views, including the strip whose height is set once when the view is
     * inflated.
     */
    static class NewsViewTwoPicHolder {
        LinearLayout ll_two;
        ImageView news_first_image;
        GifImageView news_first_image_gif;
        TextView subtitle;
        ImageView news_second_image;
        GifImageView news_second_image_gif;
    }

    /**
     * Three-picture row views, with one plain and one GIF view per picture slot.
     */
    static class NewsViewThreePicHolder {
        LinearLayout ll_three;
        ImageView news_first_image;
        GifImageView news_first_image_gif;
        TextView subtitle;
        ImageView news_second_image;
        GifImageView news_second_image_gif;
        ImageView news_third_image;
        GifImageView news_third_image_gif;

    }

    /**
     * Wide single-image row views, with both images sharing one size.
     */
    static class NewsViewSingleVideoHolder {
        ImageView news_image;
        GifImageView news_image_gif;
        TextView subtitle;
    }

    /**
     * 180-height row views: the image and its GIF counterpart, no text.
     */
    static class NewsViewSinglePic180hHolder {
        ImageView news_image;
        GifImageView iv_video_gif;
    }

    /*
     * 无图标题
     */
    static class NewsOnlyTitleHolder {
        /**
         * Title-only row views filled from the first entry.
         */
        TextView news_item_title;
        TextView date;
        TextView news_item_type;
    }

    /*
     * 只有标题和一张图
     */
    static class NewsOnlyPicTitleHolder {
        /**
         * Picture-plus-title row views read by initNewsOnlyPicTitleConvertView.
         */
        ImageView news_item_image;
        GifImageView news_item_image_gif;

        ImageView line_iv;

        TextView news_item_title;
        TextView date;
        TextView news_item_type;
    }

    static class TtListviewHolder {
        /**
         * Nested list of the "tt" row.
         */
        ListView ttListview;
    }

    /**
     * "topic" row views: header text and image, "more" text and the nested list.
     */
    static class JrgzListviewHolder {
        TextView tname_tv;
        TextView ckgd_tv;
        ImageView line_iv;
        ListView listView;
    }

    /**
     * "kb" row views: header, "more" text and three cells, each with a frame sized at inflation,
     * an image and a description.
     */
    static class KbHolder {
        ImageView kb_iv;
        TextView kb_tv;

        TextView ckgd_tv;

        ImageView left_iv;
        ImageView middle_iv;
        ImageView right_iv;

        TextView left_tv;
        TextView middle_tv;
        TextView right_tv;

        FrameLayout left_fl;
        FrameLayout middle_fl;
        FrameLayout right_fl;
    }

    /**
     * "sv" row views: header image, title and "more" text plus three clickable cells with an image
     * and a title.
     */
    static class FwHolder {
        LinearLayout left_ll;
        LinearLayout middle_ll;
        LinearLayout right_ll;

        ImageView left_iv;
        ImageView middle_iv;
        ImageView right_iv;

        TextView left_tv;
        TextView middle_tv;
        TextView right_tv;

        ImageView fw_iv;
        TextView fw_tv;
        TextView more_tv;
    }

    /**
     * Opens one entry: label "4" and any unmatched label go to the web view, "3" to the live
     * screen with keys, id and ali_url, and "2" to SpecialActivity when the link is empty or to
     * the web view otherwise. "1" goes to the atlas screen only when pics is empty; "1" with pics
     * falls back to the web view. Because every path sets an Intent, a tap always opens something.
     */
    private void openLink(News news){
        Intent detaillIntent = null;
        if ("4".equals(news.getLabel())) {
            detaillIntent = new Intent(context, NewsWebviewActivity.class);
            detaillIntent.putExtra("id", news.getId());
            detaillIntent.putExtra("iscomment", news.isIscomment());
        } else if ("3".equals(news.getLabel())) { // 3-直播
            detaillIntent = new Intent(context, LiveActivity.class);
            detaillIntent.putExtra("category", news.getKeys());
            detaillIntent.putExtra("articleId", news.getId());
            detaillIntent.putExtra("ali_url", news.getAli_url());
        } else if ("2".equals(news.getLabel())) { // 2-专题
            if (TextUtils.isEmpty(news.getLink())) {
                detaillIntent = new Intent(context, SpecialActivity.class);
                detaillIntent.putExtra("topicid", news.getKeys());
            } else {
                detaillIntent = new Intent(context, NewsWebviewActivity.class);
                detaillIntent.putExtra("id", news.getId());
                detaillIntent.putExtra("iscomment", news.isIscomment());
            }
        } else if ("1".equals(news.getLabel()) && TextUtils.isEmpty(news.getPics())) {
            detaillIntent = new Intent(context, AtlasActivity.class);
            detaillIntent.putExtra("id", news.getId());
        } else {
            detaillIntent = new Intent(context, NewsWebviewActivity.class);
            detaillIntent.putExtra("id", news.getId());
            detaillIntent.putExtra("iscomment", news.isIscomment());
        }
        // The shared extras follow for every label, so each screen gets link, share data, title,
        // des and pic.
        detaillIntent.putExtra("link", news.getLink());
        detaillIntent.putExtra("sharelink", news.getShare_url());
        detaillIntent.putExtra("title", news.getTitle());
        detaillIntent.putExtra("share_title", news.getShare_title());
        detaillIntent.putExtra("sharePic", news.getShare_pic());
        detaillIntent.putExtra("des", news.getDes());
        detaillIntent.putExtra("share_des", news.getShare_des());
        detaillIntent.putExtra("pic", news.getPic());
        if( null != news.getAudio_url() && ""!=news.getAudio_url()){
            detaillIntent.putExtra("audio_url", news.getAudio_url());
        } else {
            detaillIntent.putExtra("audio_url", "");
        }
        // Launches the screen, then casts context to Activity for the right-to-left transition.
        context.startActivity(detaillIntent);
        // 转场动画
        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }
}
