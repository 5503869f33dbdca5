/*
 * Binds a list of MeetingSlim entries to card rows, one inflated card_item layout per recycled
 * row. getView builds a CardViewHolder through createHolder or recovers it from the row's tag,
 * then bindHolder pushes one meeting's banner, title, time range, location and organizer card into
 * it. Tapping a card opens MeetingDetailActivity for the meeting id, and tapping the organizer
 * area opens a contact screen for the business card id. MeetingCardFragment reassigns meetingList
 * directly and then calls notifyDataSetChanged, so the field is state shared with its owner.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.Contact.ContactLauncher;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.entity.MeetingSlim;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.utils.RoundedCornerTransform;

import java.util.List;

public class MeetingCardAdapter extends BaseAdapter {
    /**
     * Read on every redraw by getCount and getView. A null list reports zero rows.
     */
    public List<MeetingSlim> meetingList;

    private final Activity activity;

    /**
     * When true, card taps pass the publish state and a join flag to the detail screen, and launch
     * it for a result instead of with a plain start.
     */
    private final boolean needJoin;
    /**
     * Time of the last accepted card tap. It is shared by every card of this adapter, so the
     * two-second guard applies across the whole list, not per row.
     */
    private long lastClickTime = 0;

    public MeetingCardAdapter(Activity mActivity, List<MeetingSlim> mItemList,boolean needJoin) {
        this.activity = mActivity;
        this.meetingList = mItemList;
        this.needJoin = needJoin;
    }

    @Override
    public int getCount() {
        return meetingList == null ? 0 : meetingList.size();
    }

    @Override
    public Object getItem(int i) {
        return meetingList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CardViewHolder mHolder;
        // A reused row carries its holder as its tag, set by the CardViewHolder constructor, so
        // only a fresh row pays for inflation and the findViewById lookups.
        if (view == null) {
            mHolder = createHolder(viewGroup);
        } else {
            mHolder = (CardViewHolder) view.getTag();
        }

        // Binding runs for reused rows too, so each field of a recycled card is overwritten with
        // this position's meeting.
        bindHolder(mHolder, meetingList.get(i));
        return mHolder.getTheView();
    }

    protected void bindHolder(CardViewHolder holder, MeetingSlim data) {
        // A null meeting returns early and leaves a recycled card showing whatever it last
        // displayed.
        if (data==null || holder==null) return;

        // Without a meeting id there is nothing to open, so the listener is cleared rather than
        // left over from a previous binding.
        if (android.text.TextUtils.isEmpty(data.getMeetingId())) {
            holder.setRootViewClick(null);
        } else {
            holder.setRootViewClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if(activity.isFinishing())
                        return;
                    long now = System.currentTimeMillis();
                    // Example: with a tap accepted at 10000 ms, a tap at 11500 ms is ignored
                    // because 1500 < 2000, and one at 12100 ms goes through.
                    if (now - lastClickTime < 2000) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    final Intent intent = new Intent(activity, MeetingDetailActivity.class);
                    intent.putExtra("midstr", data.getMeetingId());
                    intent.putExtra("actname",data.getMeetingName());
                    // unpub is the inverse of isPublished, so an unpublished meeting arrives as
                    // true.
                    if(needJoin)
                    {
                        intent.putExtra("unpub",!data.isPublished());
                        intent.putExtra("needjoin",true);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    if(needJoin) {
                        // The host activity sees request code 7 in its onActivityResult when the
                        // detail screen returns.
                        activity.startActivityForResult(intent, 7);
                    }else {
                        activity.startActivity(intent);
                    }
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        }

        // Any exception while reading the banner, including the NullPointerException from a null
        // banner, falls back to the literal "noURL" passed down the same Picasso path.
        try {
            holder.setPhoto(data.getBanner().giveBestOrigin());
        } catch (Exception ex) {
            holder.setPhoto("noURL");
            ex.printStackTrace();
        }

        holder.setTextTitle(data.getMeetingName());
        holder.setTextTime(data.getStartTime(), data.getEndTime());
        // A missing location passes null, which setTextAddress treats as empty, so the whole
        // location row is hidden.
        try {
            holder.setTextAddress(data.getLocation().getName());
        } catch (Exception ex) {
            holder.setTextAddress(null);
            ex.printStackTrace();
        }
        // The avatar key is the card's owner id, or the card's own id when no owner is set. On any
        // failure the avatar loads as a non-organization card with a null key.
        try {
            holder.setApproverAvator(data.getContactBizCard().givePhoto(), data.getContactBizCard().isOrganizationBizCard(),
                    data.getContactBizCard().getOwnerId()==null?data.getContactBizCard().getId():data.getContactBizCard().getOwnerId());
        } catch (Exception ex) {
            holder.setApproverAvator("noURL", false, null);
        }
        try {
            holder.setApproverName(Profile.giveName(data.getContactBizCard().getProfile()));
        } catch (Exception ex) {
            holder.setApproverName("");
        }
        // On failure a null card id reaches setApproverContact, which then removes the contact tap
        // listener.
        try {
            holder.setApproverContact(data.getContactBizCard().getId(), data.getContactBizCard().isOrganizationBizCard(), data.getOrganizerId());
        } catch (Exception ex) {
            holder.setApproverContact(null, true, data.getOrganizerId());
            ex.printStackTrace();
        }

    }

    private CardViewHolder createHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item, parent, false);

        ImageView stroke = (ImageView) v.findViewById(R.id.stroke);

        // 关闭硬件加速，使用软件绘制
        stroke.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        ImageView photoView = (ImageView) v.findViewById(R.id.card_image_header);
        TextView titleView = (TextView) v.findViewById(R.id.card_name);
        TextView timeView = (TextView) v.findViewById(R.id.card_time_text);
        TextView addressView = (TextView) v.findViewById(R.id.card_address_text);
        ImageView approverAvatarView = (ImageView) v.findViewById(R.id.card_puber_avator);
        TextView approverNameView = (TextView) v.findViewById(R.id.card_puber_name);
        View timeLineView = v.findViewById(R.id.card_time_line);
        View locLineView = v.findViewById(R.id.card_loc_line);
        View approverContactView = v.findViewById(R.id.card_puber_contact);

        return new CardViewHolder(v,
                photoView,
                titleView,
                timeView,
                addressView,
                approverAvatarView,
                approverNameView,
                timeLineView,
                locLineView,
                approverContactView
        );
    }

    /**
     * An inner class, so its setters can reach the adapter's activity for Picasso, resources and
     * finishing checks. Its fields are final because one holder stays bound to one inflated row.
     */
    private class CardViewHolder {
        private final View rootView;
        private final ImageView photoView;
        private final TextView titleView;
        private final TextView timeView;
        private final TextView addressView;
        private final ImageView approverAvatarView;
        private final TextView approverNameView;
        private final View timeLineView;
        private final View locLineView;
        private final View contactView;

        public void setTextTitle(String str) {
            if (str == null) str = "";
            titleView.setText(str);
        }

        public void setPhoto(String str) {
            // The corner radius is 1.4 dp converted to pixels and truncated: at density 2.0 that
            // gives 2.8, so 2 px.
            Picasso.with(activity)
                    .load(ImageFileUtils.getValidPicassoStr(str))
                    .placeholder(R.drawable.create_activity_card)
                    .transform(new RoundedCornerTransform((int) (1.4f * activity.getResources().getDisplayMetrics().density)))
                    .into(photoView);
        }

        public void setTextTime(long start, long end) {
            // Nothing happens while the activity is finishing, so the previous text stays in
            // place.
            if(activity.isFinishing())
                return;
            String theTime = DateUtils.startAndEndDateToStr(start, end, activity);
            // An empty formatted range hides the whole time row view instead of showing a blank
            // label. Null or empty addresses below follow the same rule.
            if (TextUtils.isEmpty(theTime)) {
                timeLineView.setVisibility(View.GONE);
            } else {
                timeLineView.setVisibility(View.VISIBLE);
                timeView.setText(theTime);
            }
        }

        public void setTextAddress(String str) {
            if (TextUtils.isEmpty(str)) {
                locLineView.setVisibility(View.GONE);
            } else {
                locLineView.setVisibility(View.VISIBLE);
                addressView.setText(str);
            }
        }

        public void setApproverAvator(String url, boolean isOrg, String uid) {
            if (isOrg) {
                Picasso.with(activity)
                        .load(ImageFileUtils.getValidPicassoStr(url))
                        .placeholder(R.drawable.create_org2)
                        .transform(new CircleTransform())
                        .into(approverAvatarView);
            } else {
                Picasso.with(activity)
                        .load(ImageFileUtils.getValidPicassoStr(url))
                        .placeholder(R.drawable.create_avatar_trans)
                        .transform(new CircleTransform())
                        .into(approverAvatarView);
            }
            // The background is set on every bind, so a reused row does not keep the previous
            // organizer's background.
            approverAvatarView.setBackgroundResource(ResourceUtils.resourceId(uid));
        }

        public void setApproverName(String str) {
            if (str == null) str = "";
            approverNameView.setText(str);
        }

        public void setApproverContact(final String bid, final boolean isOrg, final String uid) {
            // Returns before touching the listener while the activity is finishing.
            if (activity.isFinishing()) return;
            if (TextUtils.isEmpty(bid)) {
                contactView.setOnClickListener(null);

            } else {
                contactView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A global click throttle in AppContext, separate from the adapter's own
                        // two-second guard on card taps.
                        if(AppContext.isClickTooFast()) {
                            return;
                        }
                        // Both branches request the same contact-proxy path built from the card
                        // id. Organization cards open the company contact screen. Person cards
                        // open the contact screen and also pass the organizer id received as uid.
                        if (isOrg) {
                            ContactLauncher.openComContactActivityByGet(activity, "contacts/MBGetContactProxyByBId/" + bid, false);
                        } else {
                            ContactLauncher.openContactActivityByGet(activity, "contacts/MBGetContactProxyByBId/" + bid, uid);
                        }
                    }
                });
            }

        }

        public void setRootViewClick(View.OnClickListener mListener) {
            rootView.setOnClickListener(mListener);
        }

        public View getTheView() {
            return rootView;
        }

        private CardViewHolder(View itemView,
                               ImageView photo,
                               TextView textTitle,
                               TextView textTime,
                               TextView textAddress,
                               ImageView approverAvator,
                               TextView approverName,
                               View timeLine,
                               View locLine,
                               View approverContact) {
            rootView = itemView;
            photoView = photo;
            titleView = textTitle;
            timeView = textTime;
            addressView = textAddress;
            approverAvatarView = approverAvator;
            approverNameView = approverName;
            timeLineView = timeLine;
            locLineView = locLine;
            contactView = approverContact;

            if (rootView != null) {
                rootView.setTag(this);
            }
        }
    }
}
