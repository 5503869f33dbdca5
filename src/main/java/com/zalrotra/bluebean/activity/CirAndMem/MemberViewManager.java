/*
 * Keeps a row of member views inside a given container whose last two children are fixed trailing
 * views, and inserts each member view just before them. memberList holds the MemberSlim behind
 * each inserted view in the same order, so list index i normally matches container child i, and
 * each removal path drops the view and the list entry together. A long click turns on edit mode,
 * which only happens in admin mode and shows every member's remove icon. In edit mode a click on
 * the current user's own entry calls activity.exit(); a click on any other entry posts a removal
 * request, and a success response removes that member through removeMember.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.MemberSlim;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberViewManager {

    /**
     * Host activity; it inflates views, receives toasts and exit(), and serves as the context for
     * the HTTP call.
     */
    private NewMemManagerActivity activity;

    private ArrayList<MemberSlim> memberList = new ArrayList<MemberSlim>();

    private boolean adminMode = false;

    private boolean editable = false;

    private LayoutInflater inflater;

    private ViewGroup container;

    /**
     * Set as the tag of each member view; memberId is what the removal scans match on, so children
     * without this tag are skipped by every scan.
     */
    public static class ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public ImageView removeButton;
        public String memberId;
    }

    public boolean getEditStatus() {
        return editable;
    }

    /**
     * Hides the last child unless isAdmin, then removes children from index 0 until two remain, so
     * the trailing pair are the ones kept. The hide comes first but does not conflict, because the
     * loop never removes the last child.
     */
    public MemberViewManager(NewMemManagerActivity activity, boolean isAdmin,
                             ViewGroup parent) {
        this.adminMode = isAdmin;
        this.activity = activity;
        this.container = parent;
        inflater = LayoutInflater.from(this.activity);
        if (!isAdmin) {
            container.getChildAt(container.getChildCount() - 1).setVisibility(View.INVISIBLE);
        }
        while (container.getChildCount() > 2) { // 放进去的时候，多放了2个布局
            container.removeViewAt(0);
        }
    }

    /**
     * Leaving admin mode also calls closeEditable, so remove icons and click-to-delete are off
     * before the trailing child is hidden.
     */
    public void setAdmin(boolean isadmin) {
        this.adminMode = isadmin;
        if (adminMode) {
            container.getChildAt(container.getChildCount() - 1).setVisibility(View.VISIBLE);
        } else {
            closeEditable();
            container.getChildAt(container.getChildCount() - 1).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns uIds in insertion order; a member whose getuId() returns null adds a null entry, and
     * an empty list gives an empty result.
     */
    public List<String> getUidList() {
        List<String> result = new ArrayList<String>();
        if (memberList != null) {
            for (MemberSlim tm : memberList) {
                result.add(tm.getuId());
            }
        }
        return result;
    }

    public void addNewView(View view) {
        // Index childCount - 2 puts the view just before the two trailing children, so they stay
        // last; with only those two present the first member lands at index 0.
        container.addView(view, container.getChildCount() - 2);
    }

    /**
     * Fast path: it assumes child i and list entry i are the same member and checks that by id. If
     * the child has no holder or a different id, it falls back to a search by that entry's mId. i
     * must be a valid memberList index, or get(i) throws IndexOutOfBoundsException.
     */
    public void removeView(int i) {
        View temp = container.getChildAt(i);
        if (temp != null && temp.getTag() != null) {
            ViewHolder vh = (ViewHolder) temp.getTag();
            if (vh.memberId.equals(memberList.get(i).getmId())) {
                container.removeViewAt(i);
                memberList.remove(i);
                return;
            } else {
                removeView(memberList.get(i).getmId());
            }
        } else {
            removeView(memberList.get(i).getmId());
        }
    }

    /**
     * Only member views are scanned, since the two trailing children are excluded. The first view
     * whose tag id equals id is removed together with the first list entry having that id.
     */
    public void removeView(String id) {
        for (int i = 0; i < container.getChildCount() - 2; i++) {
            View temp = container.getChildAt(i);
            if (temp != null && temp.getTag() != null) {
                ViewHolder vh = (ViewHolder) temp.getTag();
                if (vh.memberId.equals(id)) {
                    container.removeViewAt(i);
                    // The list is searched by id instead of reusing i, so the right entry is
                    // dropped even when children and list entries are out of step.
                    for (int j = 0; j < memberList.size(); j++) {
                        if (id.equals(memberList.get(j).getmId())) {
                            memberList.remove(j);
                            break;
                        }
                    }
                    return;
                }
            }
        }
    }

    public void addNewView(final MemberSlim tm) {
        View convertView = inflater.inflate(R.layout.item_mem, null);
        ViewHolder holder = new ViewHolder();
        holder.avatarView = (ImageView) convertView
                .findViewById(R.id.ivgrid);
        holder.nameView = (TextView) convertView.findViewById(R.id.name_grid);
        holder.removeButton = (ImageView) convertView.findViewById(R.id.ic_remove);
        // The icon starts hidden even when edit mode is already on; it only appears on the next
        // openEditable call.
        holder.removeButton.setVisibility(View.INVISIBLE);
        // Matching in both removeView overloads uses mId, not uId.
        holder.memberId = tm.getmId();
        convertView.setTag(holder);
        holder.nameView.setText(tm.getName());
        String picastr = "https://api.service.example:9443" + tm.getAvator();
        // The background key passed to ResourceUtils.resourceId is the uId. A null uId is replaced
        // by a random number string, so no null is ever passed.
        holder.avatarView.setBackgroundResource(ResourceUtils.resourceId(tm.getuId() == null ? "" + Math.random() : tm.getuId()));
        if (picastr == null || picastr.isEmpty()) {
            picastr = "noPicassoUrl";
        }
        Picasso.with(activity).load(picastr).placeholder(R.drawable.create_avatar_trans).transform(new CircleTransform()).into(holder.avatarView);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Outside edit mode a click does nothing. In edit mode the current user's own
                // entry (matched by uId) exits instead of sending a removal request.
                if (editable) {
                    if (AppGlobals.getUSERPROXY(activity).getUid().equals(tm.getuId())) {
                        activity.exit();
                    } else {
                        requestDelMem(tm);
                    }
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // openEditable does nothing unless adminMode is set, so for non-admins the long
                // click is consumed but has no effect. Returning true consumes the long press, so
                // no click follows it.
                openEditable();
                return true;
            }
        });
        // The list entry is added right before the view, so list size and member-child count grow
        // together.
        memberList.add(tm);
        addNewView(convertView);
    }

    public void requestDelMem(final MemberSlim mem) {
        // Posts with empty params to a path built from NewMemManagerActivity.circleId and the
        // member's uId. Nothing local changes until the response arrives.
        HttpManager.getInstance(activity).post(activity, "https://api.service.example:9443/mybiz/circles/MBRemoveMemberByUId/" + NewMemManagerActivity.circleId + "/" + mem.getuId(),
                new RequestParams(), new ResponseHandler(ResultBean.class) {

                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                        ResultBean rb = (ResultBean) obj;
                        // Only code 0 removes the view and list entry. Any other code shows the
                        // server's error reason and leaves them as they are.
                        if (rb.getCode() == 0) {
                            removeMember(mem.getmId());
                            Toast.makeText(activity, activity.getString(R.string.G_remove) + mem.getName(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, rb.getErrorreason(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        super.onFail(obj);
                        Toast.makeText(activity, activity.getString(R.string.G_fail_remove) + mem.getName(),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Entries with a null mId are skipped, and only the first match is removed; if nothing
     * matches, nothing changes.
     */
    public void removeMember(String id) {
        for (int i = 0; i < memberList.size(); i++) {
            if (memberList.get(i).getmId() != null) {
                if (memberList.get(i).getmId().equals(id)) {
                    removeView(i);
                    break;
                }
            }
        }
    }

    /**
     * Clears the flag first, so clicks stop deleting even for views without a holder. The loop
     * stops before the two trailing children.
     */
    public void closeEditable() {
        editable = false;
        for (int i = 0; i < container.getChildCount() - 2; i++) {
            View temp = container.getChildAt(i);
            if (temp != null && temp.getTag() != null) {
                ViewHolder vh = (ViewHolder) temp.getTag();
                vh.removeButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void openEditable() {
        // Both the icons and the editable flag change only in admin mode; otherwise the call is a
        // no-op.
        if (adminMode) {
            for (int i = 0; i < container.getChildCount() - 2; i++) {
                View temp = container.getChildAt(i);
                if (temp != null && temp.getTag() != null) {
                    ViewHolder vh = (ViewHolder) temp.getTag();
                    vh.removeButton.setVisibility(View.VISIBLE);
                }
            }
            editable = true;
        }
    }
}
