/*
 * Adapter that shows artists as ranked rows with picture, name, work and a sales figure, read from
 * an ArtistList given through setData. Rows are inflated once and reused through a holder kept in
 * the view tag. The loading and observer hooks of RingListAdapter do nothing here.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.DDList;
import com.soldaren.ringdyd.R;
import com.soldaren.util.CommonUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.core.base.log.Logger;
import app.concern.ArtistList;

import java.text.DecimalFormat;

/**
 * 艺人列表适配器
 */
public class ArtistListAdapter extends RingListAdapter{
    private final static String TAG = "ArtistListAdapter";
    private Context context;
    /**
     * Null until setData; while null the adapter reports no rows.
     */
    private ArtistList artists;

    public ArtistListAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        if (artists != null) {
            return artists.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        if (artists != null) {
            return artists.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (artists == null) {
            Logger.d(TAG, "return null");
            // Returns null rather than a row when no list has been set.
            return null;
        }

        ArtistViewHolder artistViewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listitem_artist, viewGroup, false);

            artistViewHolder = new ArtistViewHolder();
            artistViewHolder.picView = view.findViewById(R.id.pic);
            artistViewHolder.titleView = view.findViewById(R.id.title);
            artistViewHolder.contentView = view.findViewById(R.id.content);
            artistViewHolder.saleView = view.findViewById(R.id.sale);
            artistViewHolder.rankView = view.findViewById(R.id.sn);

            // Night-mode tweaks are applied only when a row is first inflated, so they stay with
            // that row when it is reused.
            if (CommonUtils.isNightMode()){
                artistViewHolder.contentView.setLines(1);//设置显示行数为1行
                artistViewHolder.rankView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            }
            view.setTag(artistViewHolder);
        } else {
            artistViewHolder = (ArtistViewHolder) view.getTag();
        }

        ArtistData artist = artists.get(i);

        ImageLoader.getInstance().displayImage(artist.pic, artistViewHolder.picView, ImageOptions.getInstance().getArtistOptions());
        artistViewHolder.titleView.setText(artist.name);
        artistViewHolder.contentView.setText(artist.work);
        // Rank is the 1-based list position.
        artistViewHolder.rankView.setText(i + 1 + "");
        int saleCnt = artist.sale;
        StringBuilder builder = new StringBuilder();
        builder.append("彩铃销售:");
        // Above 10000 the count is shown in units of ten thousand with two decimals: 123456
        // becomes 12.3456, formatted "12.35" plus the 万 suffix. Exactly 10000 takes the plain
        // branch and shows 10000.
        if (saleCnt > 10000) {
            DecimalFormat df = new DecimalFormat("#.00");
            float ss = (float) saleCnt / (float)10000.0;
            String saleString = df.format(ss);
            builder.append(saleString);
            builder.append("万");
        } else {
            builder.append(saleCnt);
        }
        artistViewHolder.saleView.setText(builder.toString());
        return view;
    }

    @Override
    public void setLoading(boolean loading) {
        // NO-OP
    }

    @Override
    public void register() {
        // NO-OP
    }

    @Override
    public void unregister() {
        // NO-OP
    }

    @Override
    public void setData(DDList ringList) {
        // The cast requires an ArtistList; the reference is stored without notifying observers.
        this.artists = (ArtistList) ringList;

    }


    /**
     * Caches a row's child views, so reused rows skip findViewById.
     */
    private static class ArtistViewHolder {
        ImageView picView;
        TextView titleView;
        TextView contentView;
        TextView saleView;
        TextView rankView;
    }
}
