/*
 * Turns one MeetingProxy into a short list of title-and-text rows for time, address and
 * description. The constructor builds the rows once through makeDetailView, and getView only
 * copies them into recycled act_item_detail views.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.entity.MeetingProxy;
import com.zalrotra.bluebean.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class MeetingDetailAdapter extends BaseAdapter {
    List<DetailItem> details = new ArrayList<DetailItem>();

    MeetingProxy meeting;
    Context context;
    int detailIndex = 0;

    /**
     * context is assigned before makeDetailView, because the row titles come from string
     * resources.
     */
    public MeetingDetailAdapter(Context mContext, MeetingProxy meet) {
        this.context = mContext;
        this.meeting = meet;

        this.details = new ArrayList<DetailItem>();
        makeDetailView(meeting);
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        DetailViewHolder mHolder;
        if (view == null) {
            mHolder = new DetailViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.act_item_detail, null);
            mHolder.titleView = (TextView) view.findViewById(R.id.act_item_title);
            mHolder.detailView = (TextView) view.findViewById(R.id.act_item_detail_text);
            // The holder is stored as the tag, so reused rows skip the findViewById lookups.
            view.setTag(mHolder);
        } else {
            mHolder = (DetailViewHolder) view.getTag();

        }

        final DetailItem bean = details.get(i);

        mHolder.titleView.setText(bean.title);
        mHolder.detailView.setText(bean.detail);

        return view;
    }

    /**
     * The end time is appended after " - " only when it is positive, and the address row appears
     * only when a location is set. A null meeting leaves the current rows unchanged. Callers that
     * rebuild a list already on screen must call notifyDataSetChanged themselves.
     */
    public void makeDetailView(MeetingProxy meet) {
        if (meet != null) {
            details = new ArrayList<DetailItem>();
            String date = DateUtils.longTodateMMDDHHMM(meet.getStartTime());
            if (meet.getEndTime() > 0) {
                date = date + " - " + DateUtils.longTodateMMDDHHMM(meet.getEndTime());
            }

            details.add(new DetailItem(context.getString(R.string.acttime), date, 12));
            if (meet.getLocation() != null) {
                details.add(new DetailItem(context.getString(R.string.actaddress), meet.getLocation().getName(), 31));
            }
            details.add(new DetailItem(context.getString(R.string.actdec), meet.getRemark(), 0));
        }
    }

    private class DetailViewHolder {
        TextView titleView;
        TextView detailView;
    }

    private class DetailItem {
        String title;
        String detail;
        /**
         * Stored for each row but never read by this adapter.
         */
        int type;

        private DetailItem(String title, String detail,int type) {
            this.title = title;
            this.detail = detail;
            this.type = type;
            if (title == null) title = "";
            if (detail == null) detail = "";
        }
    }
}
