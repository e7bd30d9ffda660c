/*
 * Builds grid menu cells from a list of HorizotalItemBean for an AdapterView. Each bind forces the
 * cell to 70dp high and shows a bold label, an optional icon and an optional coloured value. It
 * also shows at most one badge, chosen in the order animated GIF, then red dot, then red tip text.
 * When built for PAGE_RECORD_WORK with a column count, the adapter works out the row count, and
 * clickable cells get a selector background whose rounded corners match their place in the grid;
 * updateList recomputes that count. An optional listener is told each cell's size and window
 * position after layout.
 */
package com.torlanex.jlongg.main.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.hcs.uclient.utils.Utils;
import com.torlanex.jlongg.R;
import com.torlanex.jlongg.main.bean.HorizotalItemBean;
import com.torlanex.library.base.utils.AppTextUtils;
import com.jz.common.utils.DensityUtils;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class CalendarMainTwoAdapter extends BaseAdapter {

    /**
     * 底部模块tab
     */
    public final static int PAGE_RECORD_WORK = 1;

    /**
     * 底部模块：账户管理
     */
    public final static int PAGE_ACCOUNT_MANAGE = 2;

    /**
     * 底部模块：记帐代发
     */
    public final static int PAGE_SUBSTITUTE_ACCOUNT = 3;

    /**
     * Stays 0 when the constructor gets no page arguments, and then every clickable cell gets the
     * plain selector background.
     */
    private int fromPage;
    /**
     * Set only for PAGE_RECORD_WORK, and must be greater than zero because both the row count and
     * setBackground divide by it.
     */
    private int columns;
    /**
     * Ceiling of item count divided by columns, used by setBackground to spot the last row.
     */
    private int rows;
    private List<HorizotalItemBean> list;
    private Context context;
    private boolean needSquare;

    public void setCallBackItemHeightListener(CallBackItemHeightListener callBackItemHeightListener) {
        this.callBackItemHeightListener = callBackItemHeightListener;
    }

    /**
     * When set, every getView call registers its own global layout listener for the returned cell.
     */
    private CallBackItemHeightListener callBackItemHeightListener;

    public interface CallBackItemHeightListener {
        void callBack(int width, int height, int[] xy, int position);
    }


    /**
     * For PAGE_RECORD_WORK, page[1] must hold the column count. With 7 items and 4 columns, rows =
     * (7-1)/4+1 = 2; an empty list still gives (0-1)/4+1 = 1, since integer division truncates
     * toward zero.
     */
    public CalendarMainTwoAdapter(Context context, List<HorizotalItemBean> l, boolean needSquare, int... page) {
        this.list = l;
        this.context = context;
        this.needSquare = needSquare;
        if (page.length > 0) {
            fromPage = page[0];
            if (fromPage == PAGE_RECORD_WORK) {
                columns = page[1];
                rows = (l.size() - 1) / columns + 1;
            }
        }

    }

    @Override
    public int getCount() {
        // A null list reports zero cells, so getItem is never reached for it.
        return list == null ? 0 : list.size();
    }

    @Override
    public HorizotalItemBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HorizotalItemBean itemBean = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            // Views are created only when there is nothing to recycle; a recycled view reuses the
            // ViewHolder stored in its tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar_main_new, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // The cast requires menu_layout to sit inside a RelativeLayout; the height is reset to
        // 70dp on every bind.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.menuLayout.getLayoutParams();
        layoutParams.height = DensityUtils.dp2px(70);
        holder.menuLayout.setLayoutParams(layoutParams);


        AppTextUtils.setTextBold(holder.menu);
        holder.menu.setText(itemBean.getMenu());
        // Clearing the drawable stops a recycled cell from keeping the previous item's icon.
        if (itemBean.getMenuDrawable() != null) {
            holder.imageView.setImageDrawable(itemBean.getMenuDrawable());
        } else {
            holder.imageView.setImageDrawable(null);
        }

        // Only clickable items get a pressed-state selector with rounded corners; the rest get a
        // flat white background.
        if (itemBean.isClick()) {
            setBackground(convertView, position);
        } else {
            Utils.setBackGround(convertView, context.getResources().getDrawable(R.color.white));
        }

        // An empty value hides the view and clears its text, so old text cannot reappear on a
        // recycled cell.
        if (!TextUtils.isEmpty(itemBean.getValue())) {
            holder.value.setVisibility(View.VISIBLE);
            holder.value.setText(itemBean.getValue());
            holder.value.setTextColor(itemBean.getValueColor());
        } else {
            holder.value.setText("");
            holder.value.setVisibility(View.GONE);
        }

        // Badges are exclusive: the GIF hides both red badges, and the red dot hides the tip text.
        if (itemBean.isShowActiveGifBadge()) {
            holder.ivGif.setVisibility(View.VISIBLE);
            holder.ivGif.setBackgroundResource(R.drawable.ic_fulilaile);
            holder.redTips.setVisibility(View.GONE);
            holder.redDot.setVisibility(View.GONE);
        } else {
            holder.ivGif.setVisibility(View.GONE);
            if (itemBean.isShow_little_red_dot()) {
                holder.redTips.setVisibility(View.GONE);
                holder.redDot.setVisibility(View.VISIBLE);
            } else {
                holder.redDot.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(itemBean.getRed_tips())) {
                    holder.redTips.setVisibility(View.VISIBLE);
                    holder.redTips.setText(itemBean.getRed_tips());
                } else {
                    holder.redTips.setVisibility(View.GONE);
                }

            }
        }

        // The listener reports once and is then handed to Utils.removeLoadCallBack. The captured
        // position ties each report to the cell bound here.
        if (callBackItemHeightListener != null) {
            View finalConvertView = convertView;
            convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] location = new int[2];
                    finalConvertView.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                    callBackItemHeightListener.callBack(finalConvertView.getWidth(), finalConvertView.getHeight(), location, position);
                    Utils.removeLoadCallBack(finalConvertView, this);
                }
            });
        }

        return convertView;
    }

    /**
     * 设置背景圆角（只针对点击效果的背景设置）
     *
     * @param convertView
     * @param position
     */
    private void setBackground(View convertView, int position) {
        // x is the column index and y the 1-based row. With 4 columns and 2 rows, position 3 gives
        // x=3, y=1 (top-right corner), and position 4 gives x=0, y=2 (bottom-left). Position 6
        // gives x=2 and stays plain, so a short last row gets no bottom-right corner.
        if (fromPage == PAGE_RECORD_WORK) {
            int x = position % columns;
            // In a single row, the first cell rounds both left corners and the last cell rounds
            // both right corners.
            if (rows == 1) {
                if (x == 0) {
                    Utils.setBackGround(convertView, context.getResources().getDrawable(R.drawable.draw_listview_selector_white_gray_tl_bl_r10));
                } else if (x == columns - 1) {
                    Utils.setBackGround(convertView, context.getResources().getDrawable(R.drawable.draw_listview_selector_white_gray_tr_br_r10));
                } else {
                    Utils.setBackGround(convertView, context.getResources().getDrawable(R.drawable.draw_listview_selector_white_gray));
                }
            } else {
                int y = position / columns + 1;
                if (y == 1) {
                    if (x == 0) {
                        Utils.setBackGround(convertView, context.getResources().getDrawable(R.drawable.draw_listview_selector_white_gray_tl_r10));
                    } else if (x == columns - 1) {
                        Utils.setBackGround(convertView, context.getResources().getDrawable(R.drawable.draw_listview_selector_white_gray_tr_r10));
                    } else {
                        Utils.setBackGround(convertView, context.getResources().getDrawable(R.drawable.draw_listview_selector_white_gray));
                    }
                } else if (y == rows) {
                    if (x == 0) {
                        Utils.setBackGround(convertView, context.getResources().getDrawable(R.drawable.draw_listview_selector_white_gray_bl_r10));
                    } else if (x == columns - 1) {
                        Utils.setBackGround(convertView, context.getResources().getDrawable(R.drawable.draw_listview_selector_white_gray_br_r10));
                    } else {
                        Utils.setBackGround(convertView, context.getResources().getDrawable(R.drawable.draw_listview_selector_white_gray));
                    }
                } else {
                    Utils.setBackGround(convertView, context.getResources().getDrawable(R.drawable.draw_listview_selector_white_gray));
                }
            }

        } else {
            Utils.setBackGround(convertView, context.getResources().getDrawable(R.drawable.draw_listview_selector_white_gray));
        }
    }

    /**
     * Caches the child views of one inflated cell so rebinding skips findViewById.
     */
    static class ViewHolder {
        private TextView menu;
        private View menuLayout;
        private GifImageView ivGif;
        private TextView redTips;
        private AppCompatImageView imageView;
        private TextView value;
        private View redDot;

        public ViewHolder(View convertView) {
            menuLayout = convertView.findViewById(R.id.menu_layout);
            menu = (TextView) convertView.findViewById(R.id.menu);
            value = (TextView) convertView.findViewById(R.id.value);
            redTips = (TextView) convertView.findViewById(R.id.red_tips);
            redDot = convertView.findViewById(R.id.red_dot);
            ivGif = (GifImageView) convertView.findViewById(R.id.ivGif);
            imageView = (AppCompatImageView) convertView.findViewById(R.id.iv_menu);
        }
    }

    public List<HorizotalItemBean> getList() {
        return list;
    }

    /**
     * A null list leaves rows unchanged. notifyDataSetChanged makes the AdapterView rebind its
     * visible cells against the new list.
     */
    public void updateList(List<HorizotalItemBean> list) {
        this.list = list;
        if (fromPage == PAGE_RECORD_WORK && list != null) {
            rows = (list.size() - 1) / columns + 1;
        }
        notifyDataSetChanged();
    }
}
