package common.core.base.adapter;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * RecyclerView 通用的 ViewHolder。按 id 缓存子 View，设置方法都返回自身，可以链式调用。
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final Context context;

    public BaseViewHolder(@NonNull View itemView) {
        this(itemView, itemView.getContext());
    }

    public BaseViewHolder(@NonNull View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    /**
     * 用 layoutId 填充一个条目布局，不添加到 parent 上。
     */
    public BaseViewHolder(@NonNull Context context, @LayoutRes int layoutId, @NonNull ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(layoutId, parent, false), context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * 找到条目里的子 View 并缓存；找不到时返回 null。
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return (T) view;
    }

    public BaseViewHolder setText(@IdRes int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setTextColor(@IdRes int id, int color) {
        TextView view = getView(id);
        view.setTextColor(color);
        return this;
    }

    public BaseViewHolder setImageResource(@IdRes int id, @DrawableRes int resId) {
        ImageView view = getView(id);
        view.setImageResource(resId);
        return this;
    }

    public BaseViewHolder setVisibility(@IdRes int id, int visibility) {
        getView(id).setVisibility(visibility);
        return this;
    }

    public BaseViewHolder setVisible(@IdRes int id, int visibility) {
        return setVisibility(id, visibility);
    }

    /**
     * resId 可以是 drawable，也可以是颜色资源。
     */
    public BaseViewHolder setBackgroundRes(@IdRes int id, int resId) {
        getView(id).setBackgroundResource(resId);
        return this;
    }

    public BaseViewHolder setBackgroundColorRes(@IdRes int id, @ColorRes int colorRes) {
        getView(id).setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    /**
     * listener 为 null 时清除点击事件。
     */
    public BaseViewHolder setOnClickListener(@IdRes int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }

    public BaseViewHolder setOnClick(@IdRes int id, View.OnClickListener listener) {
        return setOnClickListener(id, listener);
    }

    public BaseViewHolder setOnTouchListener(@IdRes int id, View.OnTouchListener listener) {
        getView(id).setOnTouchListener(listener);
        return this;
    }

    /**
     * 整个条目的点击事件。
     */
    public BaseViewHolder setOnItemClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
        return this;
    }

    public BaseViewHolder setItemClickListener(View.OnClickListener listener) {
        return setOnItemClickListener(listener);
    }

    /**
     * 整个条目的长按事件。
     */
    public BaseViewHolder setOnItemLongClickListener(View.OnLongClickListener listener) {
        itemView.setOnLongClickListener(listener);
        return this;
    }

    /**
     * 把 stateView 放进 id 对应的容器里。stateView 不能已有父布局。
     */
    public BaseViewHolder bindStateView(@IdRes int id, @NonNull View stateView) {
        ViewGroup container = getView(id);
        container.addView(stateView);
        return this;
    }
}
