/*
 * Backs a checkable contact list in which each row shows a contact's name, round avatar, first
 * mobile number or email, and a checkbox that mirrors the item's checked flag. Rows are read from
 * data, which the caller passes in and which setSelected toggles in place; getSelected and
 * getSelectedWithCheck collect the checked entries from it. ContactFilter searches allData by
 * name, name initials or first mobile number off the UI thread. It then hands the result to the
 * FilterCallback registered through setFilderListener.
 */
package com.zalrotra.bluebean.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.entity.ContactProxyWithCheckStateBean;
import com.zalrotra.bluebean.entity.Email;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.PinyinUtils2;
import com.zalrotra.bluebean.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * Rows the adapter draws and toggles; getCount, getItem, getView, setSelected and both
     * selection getters read this list, not visibleData.
     */
    private List<ContactProxyWithCheckStateBean> data;
    /**
     * Source searched by ContactFilter: a non-empty query is matched against it and an empty one
     * returns a copy of it.
     */
    private List<ContactProxyWithCheckStateBean> allData;
    /**
     * Latest filter result; assigned in publishResults and read back by performFiltering only when
     * data is null.
     */
    private List<ContactProxyWithCheckStateBean> visibleData;

    private LayoutInflater inflater;
    /**
     * Guards the list copies made in performFiltering, which an Android Filter runs on a worker
     * thread.
     */
    private final Object lock = new Object();

    public ContactAdapter2(Context context, List<ContactProxyWithCheckStateBean> data,List<ContactProxyWithCheckStateBean> alldata) {
        this.context = context;
        this.data = data;

        inflater = LayoutInflater.from(this.context);

        this.allData= alldata;
    }

    public List<ContactProxyWithCheckStateBean> getData() {
        return data;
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
        // The id is the row index, so it is not stable if data changes order or size.
        return position;
    }

    /**
     * Kept in the row's tag so a recycled row skips the findViewById lookups.
     */
    public class ContactViewHolder {
        public CheckBox checkBox;
        public ImageView avatar;
        public TextView nameText;
        public TextView departmentText;
    }

    /**
     * Every view is set on each call, including the checkbox in both states, because convertView
     * may still show a previous contact's values.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.send_update_item, null);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbox);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.user_ico);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.userName_txt);
            viewHolder.departmentText = (TextView) convertView.findViewById(R.id.department_txt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }


        //name
        String pname = "";
        // A null anywhere along the profile chain leaves pname empty, and the check below shows
        // the no-name string for that, for null, and for the literal text "null".
        try {
            pname = data.get(position).getCproxy().getProfile().getName().getDefaultDisplayName();
        } catch (NullPointerException ex) {

        }

        if (pname == null || pname.isEmpty() || pname.equals("null")) {
            viewHolder.nameText.setText(context.getString(R.string.HSTR_NO_NAME));
        } else {
            viewHolder.nameText.setText(pname);
        }

        //photo
        String photourl = "";

        try {
            photourl = data.get(position).getCproxy().getProfile().getPhoto().getUrlOrigin();
            // The background is keyed by the row index as a string and is only set when the photo
            // lookup above did not throw.
            viewHolder.avatar.setBackgroundResource(ResourceUtils.resourceId("" + position));
        } catch (NullPointerException ex) {
            photourl = "";
        }

        // Picasso rejects an empty path, so a non-empty dummy string is loaded instead; calling
        // into() on every bind also replaces any request a recycled row still had running.
        String picastr = (photourl == null || photourl.isEmpty()) ? "noPicassoUrl" : photourl;

        Picasso.with(context).load(picastr).placeholder(R.drawable.create_avatar_trans).transform(new CircleTransform()).into(viewHolder.avatar);


        // temp is never null, so a missing entry or proxy only makes the lookups below throw and
        // be caught, ending with an empty line.
        LocalContactProxy temp = new LocalContactProxy();
        if(data.get(position)!=null&&data.get(position).getCproxy()!=null) {
            temp = data.get(position).getCproxy();
        }

        //department: first mobile number, else first email
        pname = null;
        try{
            pname = (temp.getMobileNumbers().get(0).getMobileNumber());
            if(pname == null){
                pname ="";
            }
        }catch(Exception ex){
            ex.printStackTrace();
            if(pname==null){
                pname="";
            }
        }

        // The email is tried only when no mobile number was found; if neither exists the text is
        // set to empty so a recycled row drops its old text.
        if(!pname.isEmpty()) {
            viewHolder.departmentText.setText(pname);
        }else{
            try{
                pname = (temp.getEmails().get(0).getEmail());
                if(pname == null){
                    pname ="";
                }
            }catch(Exception ex){
                ex.printStackTrace();
                if(pname==null){
                    pname="";
                }
            }
            viewHolder.departmentText.setText(pname);
        }

        //checkbox
        if (data.get(position).isChecked()) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }


        return convertView;
    }

    /**
     * Flips the tapped item's checked flag, refreshes the list and returns the new state, so an
     * unchecked item yields true; tapposition must be a valid index into data.
     */
    public boolean setSelected(int tapposition) {
        boolean selected = data.get(tapposition).isChecked();


        data.get(tapposition).setChecked(!selected);

        notifyDataSetChanged();

        return data.get(tapposition).isChecked();
    }

    /**
     * Null entries are skipped and the result keeps data's order.
     */
    public List<LocalContactProxy> getSelected() {
        List<LocalContactProxy> res = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) != null && data.get(i).isChecked()) {
                res.add(data.get(i).getCproxy());
            }
        }
        return res;
    }

    public List<ContactProxyWithCheckStateBean> getSelectedWithCheck() {
        List<ContactProxyWithCheckStateBean> res = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) != null && data.get(i).isChecked()) {
                res.add(data.get(i));
            }
        }
        return res;
    }

    private ContactFilter filter;

    /**
     * Created on first use and the same instance is returned afterwards.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }


    public interface FilterCallback {
        void set(List<ContactProxyWithCheckStateBean> filterdata);
    }

    private FilterCallback filterCallback;

    /**
     * publishResults calls this callback directly, so it has to be registered before any filter
     * result is published.
     */
    public void setFilderListener(FilterCallback filderListener) {
        this.filterCallback = filderListener;
    }

    class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Only when no data list was supplied does it start from a copy of visibleData.
            if (data == null) {
                synchronized (lock) {
                    data = new ArrayList<>(visibleData);
                }
            }
            if (constraint == null || constraint.length() == 0) {
                synchronized (lock) {
                    ArrayList<ContactProxyWithCheckStateBean> list = new ArrayList<>(allData);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Example: a query of "Zh" becomes "zh" and keeps each entry whose name initials,
                // name or first mobile number contains "zh".
                String prefixString = constraint.toString().toLowerCase();

                // allData has to be an ArrayList here or the cast throws.
                ArrayList<ContactProxyWithCheckStateBean> values = (ArrayList<ContactProxyWithCheckStateBean>) allData;
                final int count = values.size();
                final ArrayList<ContactProxyWithCheckStateBean> newValues = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    ContactProxyWithCheckStateBean value = values.get(i);

                    if (value != null) {

                        String firstMobile = null;
                        try {
                            firstMobile = (value.getCproxy().getMobileNumbers().get(0).getMobileNumber());
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }finally {
                            // a missing mobile number matches as an empty one
                            if(firstMobile == null){
                                firstMobile = "";
                            }
                        }

                        //name
                        String pname = "";
                        try {
                            pname = value.getCproxy().getProfile().getName().getDefaultDisplayName();
                            if(pname == null){
                                pname = "";
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // If computing the initials or the name test throws, only the first mobile
                        // number is tested.
                        try{
                            if (PinyinUtils2.cn2FirstSpell(pname).contains(prefixString)||pname.contains(prefixString)||firstMobile.contains(prefixString)) {
                                newValues.add(value);
                            }
                        }catch (Exception ex){
                            if (firstMobile.contains(prefixString)) {
                                newValues.add(value);
                            }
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
                visibleData = (List<ContactProxyWithCheckStateBean>) results.values;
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

}
