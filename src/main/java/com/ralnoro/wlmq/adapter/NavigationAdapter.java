/*
 * Backs a horizontal navigation strip of news categories, with one text item per NewsClassify
 * showing its cart value. Each getView call measures the bound item at its natural size and caches
 * that width by position. getShowViewNum later sums the cached widths against the width given to
 * setParentWidth to decide how many items fit, storing small-side and big-side threshold positions
 * that the two getters return. notifyItemDataChange rewrites one item's label in place inside the
 * scroll view without rebuilding the list.
 */
package com.ralnoro.wlmq.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.model.NewsClassify;
import com.ralnoro.wlmq.view.NavigationHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class NavigationAdapter extends BaseAdapter {
	private final Context context;
	private List<NewsClassify> list;
	/**
	 * Measured pixel width of each item, keyed by adapter position; filled only as getView renders
	 * items.
	 */
	private final SparseArray<Integer> viewWidthArray = new SparseArray<Integer>();
	private int parentWidth;
	private int smallSideThreshold;
	private int bigSideThreshold;

	public NavigationAdapter(Context context, List<NewsClassify> list) {
		this.context = context;
		if (list == null) {
			this.list = new ArrayList<NewsClassify>();
		} else {
			this.list = list;
		}
	}

	/**
	 * Leaves list null, which getCount and getItem treat as empty until setList is called.
	 */
	public NavigationAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public NewsClassify getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.navigation_item, null);
			holder.column_name = (TextView) convertView.findViewById(R.id.column_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.column_name.setText(getItem(position).getCart());
		// Unspecified specs on both axes let the item report the natural width of its text,
		// independent of the strip's own width.
		convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		viewWidthArray.put(position, Integer.valueOf(convertView.getMeasuredWidth()));
		return convertView;
	}

	static class Holder {
		private TextView column_name;
	}

	public void notifyItemDataChange(NavigationHorizontalScrollView nhs, int position) {
		// Expects the scroll view's first child to be a FrameLayout whose second child is the
		// LinearLayout holding item views in position order, each tagged with a Holder by getView;
		// the cached width is not remeasured here.
		FrameLayout fl = (FrameLayout) nhs.getChildAt(0);
		LinearLayout ll = (LinearLayout) fl.getChildAt(1);
		View view = ll.getChildAt(position);
		Holder viewHolder = (Holder) view.getTag();
		viewHolder.column_name.setText(getItem(position).getCart());
	}

	public int getConvertViewWidth(int position) {
		// Unboxes the cached width, so the position must already have been bound by getView; an
		// absent key gives null and unboxing throws NullPointerException.
		return viewWidthArray.get(position);
	}

	public void setParentWidth(int w) {
		parentWidth = w;
	}

	/**
	 * 
	 * @param smallSideSelectedPosition 小边的元素position
	 * @param canCalculationBigSide 大边是否可以全部显示
	 * @return 小边的显示大小，注意返回的bigSideNum已经包含了smallSide的节点
	 */
	public int getShowViewNum(int smallSideSelectedPosition, boolean canCalculationBigSide) {
		// Forward example with 100-pixel items, parentWidth 350 and start 2: the sums reach 400 at
		// i=3, so bigSideThreshold becomes 4, smallSideThreshold becomes 2 and 3 is returned. If
		// the widths run out first, the loop breaks and 0 is returned with both thresholds
		// unchanged.
		int num = 0;
		if (canCalculationBigSide) {
			int width = 0;
			//小边最少要保留一个视图item
			for (int i = 0;; i++) {
				// Compares against the count of cached widths, which matches the index range only
				// when every position from 0 upward has been measured.
				if (i + smallSideSelectedPosition >= viewWidthArray.size()) {
					break;
				}
				width += viewWidthArray.get(i + smallSideSelectedPosition);
				if (width >= parentWidth) {
					//i此时只是小边最少保留item大小（为1且不会越出scrollview）
					bigSideThreshold = i - 1 + smallSideSelectedPosition;
					smallSideThreshold = smallSideSelectedPosition;
					return i;
				}
			}
		} else {
			int width = 0;
			//先算上最后最小边大小是否还有其他空额
			for (int i = smallSideSelectedPosition; i > 0; i--) {
				num++;
				width += viewWidthArray.get(i);
				if (width >= parentWidth) {
					//大边界的计算回撤一位
					//i+1，可以保证大边界的调整不会越过大边的大小，例如向左赖查询，边界大小不为整数时，如果没有i+1，
					//那么就相当于递归计算到超过了右边的大小，不符合业务逻辑
					//大边界的调整是不定的，当且仅当滑动后剩余的空间无法装下一个完整view的大小而剩余
					bigSideThreshold = smallSideSelectedPosition;
					//后一个i+1等于游标从i+1的位置开始，后面减去num是还原了当前view的位置，此时+1代表
					//加入了1个小边，这样是想让它完整的显示出来，否则界面会有显示의缝隙
					smallSideThreshold = (smallSideSelectedPosition + 1 - num + 1);
					return num;
				}
			}
		}
		return num;
	}

	public List<NewsClassify> getList() {
		return list;
	}

	public void setList(List<NewsClassify> list) {
		if (list == null) {
			this.list = new ArrayList<NewsClassify>();
		} else {
			this.list = list;
		}
	}

	public int getSmallSideThreshold() {
		return smallSideThreshold;
	}

	public int getBigSideThreshold() {
		return bigSideThreshold;
	}

}
