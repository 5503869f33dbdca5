/*
 * Shows a sectioned contact list with a pinned section header, each row carrying a display name, a
 * remark line, a round avatar and, on the first row of a section, a group title. Section positions
 * come from the SectionCountIndexer, which must describe the same order as data; reset swaps data,
 * allData and the indexer together. A row click opens the personal or enterprise contact screen,
 * at most once per second across the list. SlimContactFilter searches allData by name or its
 * initials and passes the result to the registered SlimFilterCallback, while rows keep being drawn
 * from data.
 */
package com.zalrotra.bluebean.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.Contact.ContactLauncher;
import com.zalrotra.bluebean.activity.tag.ContactTags;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.JobProxy;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.PinyinUtils;
import com.zalrotra.bluebean.utils.PinyinUtils2;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SlimContactAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * Set by openEdit and cleared by closeEdit, each of which refreshes the list.
     */
    public boolean editMode = false;

    public Activity activity;
    /**
     * Rows the adapter draws; getCount, getItem and getView read it, and the indexer's positions
     * refer to its order.
     */
    private List<ContactSlim> data;
    /**
     * Source searched by SlimContactFilter; reset makes it the same list instance as data.
     */
    private List<ContactSlim> allData;
    /**
     * Latest filter result, assigned in publishResults and read by performFiltering only when data
     * is null.
     */
    public List<ContactSlim> visibleData;

    private LayoutInflater inflater;
    private final Object lock = new Object();
    private SectionCountIndexer indexer;
    /**
     * Read and reset in getPinnedHeaderState, where -1 means no remembered position.
     */
    private int pinnedPosition = -1;

    /**
     * Time of the last accepted row click; one value shared by every row, so the one-second window
     * spans the whole list.
     */
    private long lastClickTime = 0;

    public SlimContactAdapter(Activity activity, SectionCountIndexer myIndexer, List<ContactSlim> data, List<ContactSlim> alldata) {
        this.activity = activity;
        this.data = data;
        this.indexer = myIndexer;

        inflater = LayoutInflater.from(this.activity);

        this.allData = alldata;
    }

    public void openEdit() {
        this.editMode = true;
        notifyDataSetChanged();
    }

    public void closeEdit() {
        this.editMode = false;
        notifyDataSetChanged();
    }

    public List<ContactSlim> getData() {
        return data;
    }

    /**
     * Both lists become the same instance, so after this the filter searches exactly the rows on
     * screen; index must match slim's order.
     */
    public void reset(List<ContactSlim> slim, SectionCountIndexer index) {
        this.data = slim;
        this.allData = slim;
        this.indexer = index;
        notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Kept in the row's tag so a recycled row skips the findViewById lookups.
     */
    public class SlimViewHolder {
        public TextView groupTitle;
        public LinearLayout titlePanel;
        public ImageView groupLine;

        public ImageView photo;
        public TextView nameText;
        public TextView remarkText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SlimViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SlimViewHolder();
            convertView = inflater.inflate(R.layout.item_select_contact_item, null);

            viewHolder.groupTitle = (TextView) convertView.findViewById(R.id.group_title2);
            viewHolder.titlePanel = (LinearLayout) convertView.findViewById(R.id.title_panel);
            viewHolder.groupLine = (ImageView) convertView.findViewById(R.id.group_noline);

            viewHolder.photo = (ImageView) convertView.findViewById(R.id.item_photo);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_name);
            viewHolder.remarkText = (TextView) convertView.findViewById(R.id.item_remark);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SlimViewHolder) convertView.getTag();
        }


        final ContactSlim slim = data.get(position);

        // Rows without a contact id get no click handler, and the listener is cleared so a
        // recycled row does not open the previous contact.
        if (data.get(position).getcId() != null) {
            final String cid = data.get(position).getcId();
            final String uid = data.get(position).getuId();
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: after a click accepted at 5000 ms, one at 5800 ms fails 5000 < 4800
                    // and is dropped, while one at 6100 ms passes.
                    long nowtime = System.currentTimeMillis();
                    // ignore clicks within one second of the previous one
                    if(lastClickTime<nowtime-1000){
                        lastClickTime = nowtime;
                        // Enterprise entries open the company contact screen; others open the
                        // personal one and also pass the user id.
                        if(!slim.isIsEnterprise()) {
                            ContactLauncher.openContactActivityByGet(activity, "contacts/MBGetContact/" + cid, true, slim.getuId());
                        }else{
                            ContactLauncher.openComContactActivityByGet(activity, "contacts/MBGetContact/" + cid, false);
                        }
                    }

                }
            });
        } else {
            convertView.setOnClickListener(null);
        }



        String pname = "";
        String premark = "";



        // A null name or nickname is handled by the checks below, which also treat the text "null"
        // as missing.
        try {
            pname = data.get(position).getName();
        } catch (NullPointerException ex) {

        }

        try {
            premark = slim.getNickName();
        } catch (NullPointerException ex) {

        }

        // a nickname is shown as the name, the real name then becomes the remark
        if (premark != null && !premark.isEmpty() && !premark.equals("null")) {
            // With a nickname set, the name line shows the nickname and the real name moves to the
            // remark line, where it outranks tags and job.
            String temp = pname;
            pname = premark;
            premark = temp;
        }

        if (pname == null || pname.isEmpty() || pname.equals("null")) {
            viewHolder.nameText.setText(activity.getString(R.string.HSTR_NO_NAME));
        } else {
            viewHolder.nameText.setText(pname);
        }

        // Made visible first because a recycled row may have had the remark line hidden.
        viewHolder.remarkText.setVisibility(View.VISIBLE);
        if (premark != null && !premark.isEmpty() && !premark.equals("null")) {
            viewHolder.remarkText.setText(premark);
        } else {
            // fall back to the tags, then to the job
            String ptag = "";
            try {
                ptag = ContactTags.makeTagsString(slim.getGroups());
            } catch (NullPointerException ex) {

            }

            // Tags win over the job; when neither yields text the remark line is hidden.
            if (ptag != null && !ptag.isEmpty() && !ptag.equals("null")) {
                viewHolder.remarkText.setText(ptag);
            } else {
                String pjob = "";
                try {
                    pjob = JobProxy.makeJobString(slim.getJob());
                } catch (NullPointerException ex) {

                }

                if (pjob != null && !pjob.isEmpty() && !pjob.equals("null")) {
                    viewHolder.remarkText.setText(pjob);
                } else {
                    viewHolder.remarkText.setVisibility(View.GONE);
                }
            }
        }



        String picastr = null;

        try {
            String phototail = slim.getAvator();

            String photourl = "";
            // Avatar paths starting with "/images/" or "images/" become URLs; the second form
            // gets a slash added; an absolute address stays. Any other value leaves "", and a null
            // avatar throws. Both end up showing the placeholder.
            if (phototail.startsWith("/images/")) {

                photourl = "https://api.server.example:9443" + phototail;


            } else if (phototail.startsWith("images/")) {

                photourl = "https://api.server.example:9443/" + phototail;

            } else if (phototail.startsWith("http://") || phototail.startsWith("https://")) {

                photourl = phototail;

            }

            picastr = photourl;
        }catch(Exception ex){
            picastr = null;
        }

        // Picasso rejects an empty path, hence the non-empty dummy string when no URL was built.
        picastr = (picastr == null || picastr.isEmpty()) ? "noPicassoUrl" : picastr;


        // Enterprise contacts get the organisation placeholder; both requests resize to photo_box,
        // centre-crop and then cut a circle.
        if(slim.isIsEnterprise()) {
            Picasso.with(activity).load(picastr).placeholder(R.drawable.create_org2).resizeDimen(R.dimen.photo_box,R.dimen.photo_box).centerCrop().transform(new CircleTransform()).into(viewHolder.photo);

        }else{
            Picasso.with(activity).load(picastr).placeholder(R.drawable.create_avatar_trans).resizeDimen(R.dimen.photo_box,R.dimen.photo_box).centerCrop().transform(new CircleTransform()).into(viewHolder.photo);

        }


        try {
            // The background is keyed by the user id, or by the contact id when the user id is
            // null; a failed lookup is only logged.
            viewHolder.photo.setBackgroundResource(ResourceUtils.resourceId(slim.getuId()==null?slim.getcId():slim.getuId()));
        } catch (Exception e) {
            e.printStackTrace();
        }



        // section of this position
        final int section = indexer.getSectionForPosition(position);
        // the first item of a section shows the group title
        if (indexer.getPositionForSection(section) == position) {
            // The title text comes from the displayed name, after any nickname swap, run through
            // PinyinUtils.getFirstChinese2, not from the indexer's section labels.
            viewHolder.groupTitle.setVisibility(View.VISIBLE);
            viewHolder.titlePanel.setVisibility(View.VISIBLE);
            viewHolder.groupLine.setVisibility(View.GONE);

            String str = viewHolder.nameText.getText().toString();
            str = PinyinUtils.getFirstChinese2(str);
            viewHolder.groupTitle.setText(str);
        } else {
            // Later rows hide the title and show the divider instead; both branches set all three
            // views because rows are recycled.
            viewHolder.groupTitle.setVisibility(View.GONE);
            viewHolder.titlePanel.setVisibility(View.GONE);
            viewHolder.groupLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    private SlimContactFilter filter;

    /**
     * Created on first use and the same instance is returned afterwards.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new SlimContactFilter();
        }
        return filter;
    }


    public interface SlimFilterCallback {
        void set(List<ContactSlim> filterdata);
    }

    private SlimFilterCallback filterCallback;

    /**
     * publishResults calls this callback directly, so it has to be registered before any filter
     * result is published.
     */
    public void setFilderListener(SlimFilterCallback filderListener) {
        this.filterCallback = filderListener;
    }

    class SlimContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Only when no data list was supplied does it start from a copy of visibleData.
            if (data == null) {
                synchronized (lock) {
                    data = new ArrayList<>(visibleData);
                }
            }
            // An empty query yields a copy of the full allData list.
            if (constraint == null || constraint.length() == 0) {
                synchronized (lock) {
                    ArrayList<ContactSlim> list = new ArrayList<>(allData);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Example: a query of "AN" becomes "an" and keeps a contact named "Anna", since
                // "anna" contains it; names and their initials are lowercased with the English
                // locale.
                String prefixString = constraint.toString().toLowerCase();

                ArrayList<ContactSlim> values = (ArrayList<ContactSlim>) allData;
                final int count = values.size();
                final ArrayList<ContactSlim> newValues = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    ContactSlim value = values.get(i);
                    if (value != null) {
                        try {
                            // A null name throws inside the try, and that entry is left out of the
                            // result without a log.
                            if (PinyinUtils2.cn2FirstSpell(value.getName()).toLowerCase(Locale.ENGLISH).contains(prefixString) || value.getName().toLowerCase(Locale.ENGLISH).contains(prefixString)) {
                                newValues.add(value);
                            }
                        }catch(Exception ex){

                        }
                    }

                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked

            try {
                // Runs on the UI thread; a value of the wrong type leaves visibleData as it was,
                // and a null result becomes an empty list before the callback sees it.
                visibleData = (List<ContactSlim>) results.values;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (visibleData == null) {
                    visibleData = new ArrayList<>();
                }
            }
            filterCallback.set(visibleData);
            // With no matches the adapter is marked invalid instead of changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }
    }


    /* ==============================PinnedHeader====================================== */

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Each scroll event passes the first visible position to the list so it can update its pinned
     * header.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    /**
     * Returns 0 to hide the header, 1 to show it, and 2 when the next section's title should push
     * it up; any negative position hides it.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        if (position < 0 || (pinnedPosition != -1 && pinnedPosition == position)) {
            //hide the pinned header
            return 0;
        }

        // pinnedPosition is cleared first. Example: with sections starting at 0 and 5, position 4
        // lies in section 0 and the next section starts at 5, so 4 == 5 - 1 returns 2, while
        // position 3 returns 1. When the indexer gives -1 for the next section the push-up case is
        // skipped.
        pinnedPosition = -1;
        // section of this position
        final int section = indexer.getSectionForPosition(position);
        // first position of the next section
        final int nextSectionPosition = indexer.getPositionForSection(section + 1);
        // the last item of a section pushes the header up
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            //push up
            return 2;
        }

        //show the pinned header
        return 1;
    }

    /**
     * Writes the label of the position's section, taken from the indexer, into the header's
     * group_title view; a negative section leaves the previous title in place.
     */
    @Override
    public void configurePinnedHeader(View header, final int position, final int alpha) {
        int realPosition = position;
        // section of this position
        final int section = indexer.getSectionForPosition(realPosition);
        if (section >= 0) {
            // title of the section
            String title = (String) indexer.getSections()[section];
            ((TextView) header.findViewById(R.id.group_title)).setText(title);
        }
    }
}
