/*
 * Shows the editor's functions in a RecyclerView, one row per MAINFUNC constant in declaration
 * order. Row i takes its label from the string array main_funcs and its icon tint from
 * main_func_colors at index i. Both arrays therefore need at least as many entries as the enum. A
 * tap passes the row's constant to the listener.
 */
package com.bradalio.newvideo.creator.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.bradalio.newvideo.creator.R;

/**
 * The editor's function menu: one entry per MAINFUNC, each an icon over its word. A tap reports
 * the entry to the listener.
 */
public class MainFuncAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The entries in menu order; the editor switches on the ordinal. */
    public enum MAINFUNC {
        /**
         * Order matters: position i shows names[i] and colors[i] and reports values()[i], so
         * adding or moving a constant means changing both arrays to match.
         */
        TRIM, MUSIC, FILTER, EFFECT, STICKER, GIF, TEXT, SCALE, VOLUME, FLIP, ROTATE, CROP
    }

    public interface OnFuncClickListener {
        void onFuncClick(MAINFUNC func);
    }

    public final OnFuncClickListener listener;
    public final String[] names;
    public final int[] colors;

    /**
     * The type bound makes the one context object serve both as the source of the resources and as
     * the listener.
     */
    public <T extends Context & OnFuncClickListener> MainFuncAdapter(T context) {
        listener = context;
        names = context.getResources().getStringArray(R.array.main_funcs);
        TypedArray array = context.getResources().obtainTypedArray(R.array.main_func_colors);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        // The TypedArray is given back once the colours are copied out, so it is not read after
        // this point.
        array.recycle();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(AppUtils.inflate(parent, R.layout.item_main_func, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView item = (TextView) holder.itemView;
        MAINFUNC func = MAINFUNC.values()[position];
        item.setText(names[position]);
        // mutate() gives this row its own copy of the drawable's state, so tinting one row does
        // not tint the icon shared by the others.
        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(item.getContext(), R.drawable.func_icon).mutate());
        DrawableCompat.setTint(icon, colors[position]);
        item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        item.setOnClickListener(v -> listener.onFuncClick(func));
    }

    @Override
    public int getItemCount() {
        return MAINFUNC.values().length;
    }
}
