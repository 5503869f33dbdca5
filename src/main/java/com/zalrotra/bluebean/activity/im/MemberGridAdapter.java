/*
 * Shows members in a grid as circular avatars with names, followed by an add tile and, for an
 * owner with at least one member, a remove tile. Taps go to the supplied Handler: the add tile
 * sends code 442, and a member tap in delete mode sends code 33 with that member's uid. Delete
 * mode is one flag shared by every cell. It is toggled by the remove tile or a long press, only
 * for an owner, and each change rebinds all cells through notifyDataSetChanged.
 */
package com.zalrotra.bluebean.activity.im;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.entity.MemberSlim;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MemberSlim> members = new ArrayList<>();
    private Activity activity;
    /**
     * When true, every member cell shows its remove icon and member taps are forwarded to the
     * handler; when false, member taps do nothing.
     */
    private boolean deleteMode = false;
    private View.OnClickListener addClickListener;
    private View.OnClickListener deleteClickListener;
    private Handler handler;
    /**
     * Fixed at construction; gates both the remove tile in getCount and any change made by
     * setdeleteOn.
     */
    private final boolean owner;

    public List<MemberSlim> getmDatasMember() {
        return this.members;
    }

    /**
     * Stores the reference without refreshing the grid; a later setData clears and refills this
     * same list object.
     */
    public void setmDatasMember(List<MemberSlim> mDatasMember) {
        this.members = mDatasMember;
    }

    public ArrayList<String> getUidList() {
        ArrayList<String> list = new ArrayList<>();
        for (MemberSlim tm : this.members) {
            list.add(tm.getuId());
        }
        return list;
    }

    public void setData(List<MemberSlim> listmem) {
        if (listmem == null) {
            listmem = new ArrayList<>();
        }
        // The copy is taken before clear() so that passing the adapter's own list, such as the one
        // from getmDatasMember, is not emptied before addAll reads it.
        listmem = new ArrayList<>(listmem);
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        this.members.clear();
        this.members.addAll(listmem);
        this.notifyDataSetChanged();

    }

    /**
     * Collects getmId values in grid order, while getUidList collects getuId values; a null list
     * is replaced with an empty one first.
     */
    public List<String> getDatasMember() {
        List<String> result = new ArrayList<>();
        if (this.members == null) {
            this.members = new ArrayList<>();
        }

        for (MemberSlim tm : this.members) {
            result.add(tm.getmId());
        }
        return result;
    }

    public MemberGridAdapter(Activity activity, List<MemberSlim> listMem, final Handler handler, final boolean isOrger) {
        this.activity = activity;
        // Kept by reference and may be null; getCount and bindHolder treat null as zero members.
        this.members = listMem;
        this.owner = isOrger;
        this.handler = handler;
        inflater = LayoutInflater.from(activity);

        addClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that AppContext.isClickTooFast reports as too fast are dropped, so rapid
                // taps send at most one message.
                if (!AppContext.isClickTooFast())
                    handler.sendEmptyMessage(442);

            }
        };

        deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MemberGridAdapter.this.setdeleteOn();
            }
        };
    }

    /**
     * Example: 3 members and an owner give 5 cells, with positions 0 to 2 for members, 3 for add
     * and 4 for remove. An owner with no members, or any non-owner, gets only the extra add cell.
     */
    public int getCount() {
        int i = 0;
        if (this.members != null)
            i += members.size();
        // one extra slot for "add", plus one for "remove" when the owner has members
        if ((i > 0) && (this.owner == true))
            i += 2;
        else {
            i += 1;
        }
        return i;

    }

    /**
     * Returns the mId only when exactly one member is present; otherwise it returns null.
     */
    public String getTheOther() {
        String uid = null;
        if ((this.members != null) && (this.members.size() == 1)) {
            uid = this.members.get(0).getmId();
        }
        return uid;
    }

    /**
     * Cells never look items up through getItem; bindHolder reads members straight from the list
     * by position.
     */
    public Object getItem(int arg0) {

        return null;
    }

    public long getItemId(int arg0) {

        return 0L;
    }

    public View getView(final int position, View convertView, ViewGroup p) {
        if (convertView == null) {
            // A new cell gets its holder and long-press listener once. Recycled cells reuse the
            // holder from the tag and are only rebound, so the long-press toggle stays attached.
            convertView = this.inflater.inflate(R.layout.item_mem, null);
            ViewHolder mHolder = new ViewHolder();
            mHolder.avatarView = ((ImageView) convertView.findViewById(R.id.ivgrid));
            mHolder.removeIcon = ((ImageView) convertView.findViewById(R.id.ic_remove));

            mHolder.nameView = ((TextView) convertView.findViewById(R.id.name_grid));
            bindHolder(position, convertView, mHolder);
            convertView.setTag(mHolder);
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View arg0) {
                    MemberGridAdapter.this.setdeleteOn();
                    return true;
                }
            });
        } else {
            ViewHolder mHolder = (ViewHolder) convertView.getTag();
            bindHolder(position, convertView, mHolder);
            convertView.setTag(mHolder);
        }
        return convertView;
    }

    /**
     * The slot is chosen by comparing position with the member count. position == size is the add
     * tile and size + 1 is the remove tile, which getCount only creates for an owner.
     */
    private void bindHolder(int position, View convertView, ViewHolder mHolder) {
        int size = (this.members == null) ? 0 : this.members.size();
        if (size == position) {
            mHolder.isAddSlot = true;
            mHolder.isRemoveSlot = false;
        } else if (size + 1 == position) {
            mHolder.isAddSlot = false;
            mHolder.isRemoveSlot = true;

        } else {

            mHolder.isAddSlot = false;
            mHolder.isRemoveSlot = false;

        }

        if (mHolder.isAddSlot) {
            mHolder.removeIcon.setVisibility(View.GONE);
            mHolder.avatarView.setImageResource(R.drawable.ic_plus);
            mHolder.nameView.setVisibility(View.INVISIBLE);
            convertView.setOnClickListener(addClickListener);

        } else if (mHolder.isRemoveSlot) {
            mHolder.removeIcon.setVisibility(View.GONE);
            mHolder.avatarView.setImageResource(R.drawable.ic_minus);
            mHolder.nameView.setVisibility(View.INVISIBLE);
            convertView.setOnClickListener(deleteClickListener);

        } else {
            mHolder.nameView.setVisibility(View.VISIBLE);
            final MemberSlim temp = this.members.get(position);
            String picassoStr = null;
            try {
                picassoStr = temp.getAvator();
                // The background resource is keyed by the uid string. A null uid uses a random
                // string, so that member's background can change between binds.
                mHolder.avatarView.setBackgroundResource(ResourceUtils.resourceId((temp.getuId() == null)?("" + Math.random()):temp.getuId()));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The avatar URL is drawn over that background, with a placeholder shown until the
            // image loads and a circular transform applied.
            Picasso.with(activity).load(ImageFileUtils.getValidPicassoStr(picassoStr))
                    .placeholder(R.drawable.create_avatar_trans)
                    .transform(new CircleTransform())
                    .into(mHolder.avatarView);
            String nameStr = null;
            try {
                nameStr = temp.getName();
            } catch (Exception e) {
                e.printStackTrace();
                nameStr ="";
            } finally {
                // A null name, an empty name or an exception from getName all end up as empty
                // text.
                if ((nameStr == null) || (nameStr.isEmpty()))
                    nameStr = "";
            }
            mHolder.nameView.setText(nameStr);
            try {
                // mId and uid are captured at bind time. A tap in delete mode sends code 33 with
                // the uid only if a member with that mId is still in the list when tapped.
                final String thecid = temp.getmId();
                final String uid = temp.getuId();
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        if (MemberGridAdapter.this.deleteMode)
                            for (MemberSlim sc : MemberGridAdapter.this.members)
                                if (thecid.equals(sc.getmId())) {
                                    Message m = new Message();
                                    m.what = 33;
                                    m.obj = uid;
                                    handler.sendMessage(m);
                                    break;
                                }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Recycled member cells must reset the icon both ways, or a stale visible state would
            // survive leaving delete mode.
            if (MemberGridAdapter.this.deleteMode) {
                mHolder.removeIcon.setVisibility(View.VISIBLE);

            } else {
                mHolder.removeIcon.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Clears delete mode whatever the owner flag is, and always refreshes.
     */
    public void setdeleteOff() {
        this.deleteMode = false;
        this.notifyDataSetChanged();
    }

    /**
     * For a non-owner this does nothing and triggers no refresh.
     */
    public void setdeleteOn() {
        if (this.owner) {
            if (this.deleteMode)
                this.deleteMode = false;
            else
                this.deleteMode = true;
            this.notifyDataSetChanged();
        }
    }


    /**
     * Caches the cell's views and which special slot the cell was last bound as.
     */
    private class ViewHolder {
        public ImageView avatarView;
        public ImageView removeIcon;
        public boolean isAddSlot;
        public boolean isRemoveSlot;
        public TextView nameView;

        private ViewHolder() {
        }
    }

}
