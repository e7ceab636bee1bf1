/*
 * Declares a recycler adapter for live goods entries and their view holders; it adds no behavior
 * of its own.
 */
package com.kwad.sdk.live.ec.kwai;

import com.kwad.sdk.lib.widget.recycler.adapter.RecyclerAdapter;
import com.kwad.sdk.live.ec.model.LiveGoodsInfo;

public class LiveGoodsListAdapter extends RecyclerAdapter<LiveGoodsInfo, com.kwad.sdk.lib.widget.recycler.adapter.holder.RecyclerViewHolder<LiveGoodsInfo>> {
}
