/*
 * Builds the rows of one ListView that shows a contact's details, then rich card experience and
 * tag sections, and ends with one filler row. buildContactItems and buildRichItems turn an
 * NContactProxy and a RichCardProxy into lists of BaseItem subclasses and add up a dp height
 * estimate for each section. initData stores these lists and calls notifyDataSetChanged. getItem
 * maps a position first into items, then into richItems, then to the shared EmptyItem. getView
 * inflates a holder-tagged view for the item's type code, and the item's setData fills it. Tag and
 * remark rows use click listeners set by the owner, while phone, SMS and email rows start
 * activities on the held Activity.
 */
package com.zalrotra.bluebean.activity.Contact;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.Address;
import com.zalrotra.bluebean.entity.Email;
import com.zalrotra.bluebean.entity.JobProxy;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.TelephoneNumber;
import com.zalrotra.bluebean.entity.ThirdPartyAccount;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.entity.richcard.EducationExperience;
import com.zalrotra.bluebean.entity.richcard.RichCardProxy;
import com.zalrotra.bluebean.entity.richcard.RichTag;
import com.zalrotra.bluebean.entity.richcard.WorkExperience;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.DensityUtils;
import com.zalrotra.bluebean.utils.LabelTypes;
import com.zalrotra.bluebean.utils.ThrottledClickListener;
import com.zalrotra.bluebean.widget.expandableTextView.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Each row is a BaseItem whose type code, 0 to 7, picks both the layout inflated in createItemView
 * and the view type reported to the ListView, so recycled views always arrive with a holder of the
 * matching class.
 */
public class ContactInfoAdapter extends BaseAdapter{
    /**
     * Row model. setParams turns the list position into whatever setData needs. By default that is
     * the position itself, which EducationItem and WorkItem unbox as an int; for ContactLineItem
     * it is the following row.
     */
    private abstract class BaseItem{
        private int type;
        private BaseItem(int type){this.type=type;}
        public int getType(){return type;}
        public Object setParams(int position){
            return position;
        }
        public abstract void setData(ViewHolder holder,Object params);
    }
    /**
     * Contact rows, at positions 0 to items.size()-1; setItems replaces the whole list on each
     * contact rebuild.
     */
    private List<BaseItem> items=new ArrayList<>();
    /**
     * Rich card rows, placed right after the contact rows; setRichItems replaces the whole list.
     */
    private List<BaseItem> richItems=new ArrayList<>();
    /**
     * Section header row, type 5. Only the tags header is built with showTop true. Every other
     * header hides the top line, which also clears a line left on a recycled view.
     */
    private class TitleItem extends BaseItem{
        private String title;
        private boolean showTop;
        public TitleItem(String title,boolean showTop) {
            super(5);
            this.title=title;
            this.showTop=showTop;
        }
        public TitleItem(String title) {
            super(5);
            this.title=title;
            this.showTop=false;
        }
        @Override
        public void setData(ViewHolder holder, Object params) {
            if(holder instanceof TitleHolder){
                TitleHolder mHolder=(TitleHolder) holder;
                mHolder.remarkText.setText(title);
                if(showTop){
                    mHolder.topLine.setVisibility(View.VISIBLE);
                }else{
                    mHolder.topLine.setVisibility(View.GONE);
                }
            }

        }
    }
    /**
     * Education row, type 1, sharing RichHolder with WorkItem. The school goes to the company line
     * and the major to the job line. Each line is hidden when its value is null or empty, so a
     * recycled view never keeps the previous row's text there.
     */
    private class EducationItem extends BaseItem{
        private EducationExperience experience;
        public EducationItem(EducationExperience mExp){
            super(1);
            this.experience=mExp;
        }
        @Override
        public void setData(ViewHolder holder, Object params) {
            if(holder instanceof RichHolder) {
                RichHolder mHolder=(RichHolder) holder;
                mHolder.jobNameTv.setText(experience.giveMessage());
                String school=experience.getSchool();
                if(school==null||school.isEmpty()){
                    mHolder.companyNameTv.setVisibility(View.GONE);
                }else{
                    mHolder.companyNameTv.setText(school);
                    mHolder.companyNameTv.setVisibility(View.VISIBLE);
                }

                String major=experience.getMajor();
                if(major==null||major.isEmpty()){
                    mHolder.jobNameTv.setVisibility(View.GONE);
                }else{
                    mHolder.jobNameTv.setText(major);
                    mHolder.jobNameTv.setVisibility(View.VISIBLE);
                }

                // DateUtils formats the start and end times together, using the Activity as
                // context.
                mHolder.workTimeTv.setText(DateUtils.startAndEndYM(experience.getStartTime(), experience.getEndTime(), context));
                String remark=experience.getRemark();
                if(remark!=null&&!remark.isEmpty()) {
                    // The shared expandedStates array and this row's position go to the widget
                    // along with the text. The array is created once in the constructor and
                    // initData never clears it, so its entries stay keyed by absolute list
                    // position across rebuilds.
                    mHolder.textMsg.setText(remark, expandedStates, (int) params);
                    mHolder.textMsg.setVisibility(View.VISIBLE);
                    mHolder.descriptTitle.setVisibility(View.VISIBLE);
                    mHolder.descriptTitle.setText(context.getString(R.string.model_line_edu_descript));
                }else{
                    mHolder.textMsg.setVisibility(View.GONE);
                    mHolder.descriptTitle.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Work row, type 1. JobProxy derives both the organisation and the job title from
     * experience.getJob(); an empty string hides the matching line.
     */
    private class WorkItem extends BaseItem{
        private WorkExperience experience;
        public WorkItem(WorkExperience mExp){
            super(1);
            this.experience=mExp;
        }
        @Override
        public void setData(ViewHolder holder, Object params) {
            if(holder instanceof RichHolder) {
                RichHolder mHolder=(RichHolder) holder;
                mHolder.jobNameTv.setText(experience.giveMessage());
                String org=JobProxy.giveOrg(experience.getJob());
                if(org.isEmpty()){
                    mHolder.companyNameTv.setVisibility(View.GONE);
                }else{
                    mHolder.companyNameTv.setText(org);
                    mHolder.companyNameTv.setVisibility(View.VISIBLE);
                }

                String job=JobProxy.giveJob(experience.getJob());
                if(job.isEmpty()){
                    mHolder.jobNameTv.setVisibility(View.GONE);
                }else{
                    mHolder.jobNameTv.setText(job);
                    mHolder.jobNameTv.setVisibility(View.VISIBLE);
                }

                mHolder.workTimeTv.setText(DateUtils.startAndEndYM(experience.getStartTime(), experience.getEndTime(), context));
                String remark=experience.getRemark();
                if(remark!=null&&!remark.isEmpty()) {
                    // Same handling as the education remark, but with the work description
                    // heading.
                    mHolder.textMsg.setText(remark, expandedStates, (int) params);
                    mHolder.textMsg.setVisibility(View.VISIBLE);
                    mHolder.descriptTitle.setVisibility(View.VISIBLE);
                    mHolder.descriptTitle.setText(context.getString(R.string.model_line_work_descript));
                }else{
                    mHolder.textMsg.setVisibility(View.GONE);
                    mHolder.descriptTitle.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Self description row, type 4, which shows the text exactly as given.
     */
    private class DescriptionItem extends BaseItem{
        private String description;
        public DescriptionItem(String discript){
            super(4);
            this.description=discript;
        }

        @Override
        public void setData(ViewHolder holder, Object params) {
            if(holder instanceof DescriptHolder) {
                DescriptHolder mHolder=(DescriptHolder) holder;
                mHolder.descriptText.setText(description);
            }
        }
    }
    /**
     * Flow of tag chips for types 2 and 3. The setted flag and the container's view tag together
     * stop the chips from being rebuilt on every bind.
     */
    private class TagsItem extends BaseItem{
        private boolean setted=false;
        private List<RichTag> tags;
        private LayoutInflater inflater;
        public TagsItem(int type,List<RichTag> mData){
            super(type);
            this.tags=mData;
            this.setted=false;
            this.inflater=LayoutInflater.from(context);
        }
        /**
         * Forces the next setData call to rebuild the chips, even on the same container.
         */
        public void resetSetted(){
            this.setted=false;
        }
        /**
         * Inflates one chip with no parent and styles it with the tag background and white text.
         */
        public View createTagView(String tagText){
            View view=inflater.inflate(R.layout.richcardf_fl_tag_layout,null);
            TextView tagTv=(TextView)view.findViewById(R.id.id_tag_text);
            tagTv.setText(tagText);
            tagTv.setBackgroundResource(R.drawable.exp_flowl_tag_shape);
            tagTv.setTextColor(Color.WHITE);
            return view;
        }
        @Override
        public void setData(ViewHolder holder, Object params) {
            // The tag views are added on the first bind to each container after construction or
            // after resetSetted. Later binds to the same container leave it as it is.
            if(holder instanceof TagsHolder&&((!setted)||((TagsHolder) holder).tagsContainer.getTag()!=this)){
                TagsHolder mHolder=(TagsHolder) holder;
                // The container may be a recycled view that still holds another item's chips, so
                // it is emptied before this item's tags are added.
                mHolder.tagsContainer.removeAllViews();
                for(RichTag tag:tags){
                    mHolder.tagsContainer.addView(createTagView(tag.getName()));
                }
                // Marks the container as filled by this item; a later bind compares this tag to
                // decide whether to rebuild.
                mHolder.tagsContainer.setTag(this);
                setted=true;
            }
        }
    }
    /**
     * Career tags use type 2 and personal tags use type 3. createItemView inflates the same layout
     * for both, but the different codes keep their recycled views apart.
     */
    private class CareerTagsItem extends TagsItem{
        public CareerTagsItem(List<RichTag> mData) {
            super(2,mData);
        }

    }
    private class PersonalTagsItem extends TagsItem{
        public PersonalTagsItem(List<RichTag> mData) {
            super(3,mData);
        }

    }
    //Contact
    private class TagGroupItem extends BaseItem{
        /**
         * Group names to show. The constructor turns null into an empty list, but setGroup stores
         * whatever it is given, so setData still checks for null.
         */
        private List<String> group;
        @Override
        public String toString() {
            return "TagSingleItem{" +
                    "mGroup=" + group +
                    '}';
        }
        public TagGroupItem(List<String> mGroup){
            super(6);
            this.group=mGroup==null?new ArrayList<String>():mGroup;
        }
        public void setGroup(List<String> mGroup){
            this.group=mGroup;
        }
        @Override
        public void setData(ViewHolder holder, Object params) {
            if(holder instanceof SingleHolder){
                SingleHolder mHolder=(SingleHolder) holder;
                // Type 6 views are shared by tag, remark and exchange rows. Each of them therefore
                // sets the arrow, top line, color and click listener itself rather than relying on
                // what the recycled view held.
                mHolder.tempArrow.setVisibility(View.VISIBLE);
                mHolder.lineTop.setVisibility(View.GONE);
                // Opaque ARGB color for the link-style text; RemarkItem restores the holder's
                // saved default colors.
                mHolder.groupsText.setTextColor(0xFF0075A9);
                mHolder.editButton.setOnClickListener(tagListener);
                if(group==null||group.isEmpty()){
                    mHolder.groupsText.setText(context.getResources().getString(R.string.add_group));
                }else{
                    // Joins the non-empty names, each followed by a space. For example, [A, empty,
                    // B] becomes "A B " with a trailing space.
                    StringBuffer sb=new StringBuffer();
                    for(String str:group){
                        if(!TextUtils.isEmpty(str)){
                            sb.append(str);
                            sb.append(" ");
                        }
                    }
                    mHolder.groupsText.setText(sb.toString());
                }

            }
        }
    }
    /**
     * Remark row, type 6. setRemark changes the text in place, and updateRemark then redraws the
     * list.
     */
    private class RemarkItem extends BaseItem{
        private String remark;
        private boolean isOnself;
        public void setRemark(String mRemark){
            this.remark=mRemark;
        }
        public RemarkItem(String remark,boolean isOnself){
            super(6);
            this.remark=remark;
            this.isOnself=isOnself;
        }

        @Override
        public void setData(ViewHolder holder, Object params) {
            if(holder instanceof SingleHolder){
                SingleHolder mHolder=(SingleHolder) holder;
                mHolder.lineTop.setVisibility(View.GONE);
                // isOnself is passed in as the user's own card or one not connected (status
                // below 3). When true, the arrow is hidden and clicks are cleared, because this
                // view may have carried a listener before.
                if(isOnself){
                    mHolder.tempArrow.setVisibility(View.GONE);
                    mHolder.editButton.setOnClickListener(null);
                }else{
                    mHolder.tempArrow.setVisibility(View.VISIBLE);
                    mHolder.editButton.setOnClickListener(remarkListener);
                }
                // Restores the colors captured when the holder was created, undoing the blue set
                // by tag or exchange rows that used this view before.
                mHolder.groupsText.setTextColor(mHolder.defaultTextColors);
                mHolder.groupsText.setText(remark);
            }
        }
    }
    /**
     * Placeholder row, type 6, shown in place of contact lines when the contact is neither the
     * user nor connected. It has no click action and no arrow.
     */
    private class ExchangeItem extends BaseItem{
        public ExchangeItem(){
            super(6);
        }

        @Override
        public void setData(ViewHolder holder, Object params) {
            if(holder instanceof SingleHolder){
                SingleHolder mHolder=(SingleHolder) holder;
                mHolder.lineTop.setVisibility(View.GONE);
                mHolder.groupsText.setTextColor(0xFF0075A9);
                mHolder.groupsText.setText(context.getResources().getString(R.string.exchange_for_more_imformation));
                mHolder.editButton.setOnClickListener(null);
                mHolder.tempArrow.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Label and value row, type 0. lineType picks the action buttons in bindLine: 100 for a shown
     * mobile number (call and SMS), 101 for a shown telephone (call), 200 for a shown email
     * (send), and 301 for plain text with no buttons.
     */
    private class ContactLineItem extends BaseItem{
        private LineData lineData;
        /**
         * Defaults to plain text; constructors called with isShow false keep 301.
         */
        private int lineType=301;
        private class LineData{
            public String title;
            public String content;
        }
        @Override
        public Object setParams(int position) {
            return getItem(position+1);
        }

        public ContactLineItem(MobileNumber data,boolean isShow){
            super(0);
            lineData=new LineData();
            lineData.title=context.getResources().getString(R.string.phone);
            lineData.content=data.getInternationalNumber();
            if(isShow){
                lineType=100;
            }else{
                lineType=301;
            }
        }
        public ContactLineItem(TelephoneNumber data,boolean isShow){
            super(0);
            lineData=new LineData();
            lineData.title=context.getResources().getString(R.string.HSTR_TELEPHONE);
            lineData.content=data.getInternationalNumber();
            if(isShow){
                lineType=101;
            }else{
                lineType=301;
            }
        }
        public ContactLineItem(Email data,boolean isShow){
            super(0);
            lineData=new LineData();
            lineData.title= LabelTypes.transEmailType(context,data.getType());
            lineData.content=data.getEmail();
            if(isShow){
                lineType=200;
            }else{
                lineType=301;
            }
        }

        /**
         * Plain row used for profile, address and third-party values, with no buttons.
         */
        public ContactLineItem(String title,String content) {
            super(0);
            lineData=new LineData();
            lineData.title=title;
            lineData.content=content;
            lineType=301;
        }

        @Override
        public void setData(ViewHolder holder, Object next) {
            // Example: when two mobile numbers sit in a row, both have lineType 100, so the first
            // one hides its short line. The second is followed by a telephone (101) or another
            // kind of row, so it shows the line. A row followed by a non-contact row always shows
            // it.
            if(next!=null&&(next instanceof ContactLineItem)){
                ContactLineItem thenext=(ContactLineItem) next;
                if(thenext.lineType==(lineType)){
                    setLineVisibility(holder,false);
                }else{
                    setLineVisibility(holder,true);
                }
            }else{
                setLineVisibility(holder,true);
            }


        }
        private void setLineVisibility(ViewHolder holder,boolean longline){
            if(holder instanceof NormalHolder){
                NormalHolder mHolder=(NormalHolder) holder;
                if(longline){
                    mHolder.lineShort.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE rather than GONE keeps the space the line takes, so the row height
                    // does not change.
                    mHolder.lineShort.setVisibility(View.INVISIBLE);
                }
            }
            // bindLine runs on every bind, whichever way the line was set.
            bindLine(holder);
        }
        private void bindLine(ViewHolder holder){
            // Only type 0 views carry a NormalHolder, and ContactLineItem has type 0, so views
            // from createItemView always pass this check.
            if(!(holder instanceof NormalHolder)){
                throw new RuntimeException("not vaild holder in superrichcardadapter");
            }
            NormalHolder mHolder=(NormalHolder) holder;
            switch (lineType){
                case 100:
                    mHolder.detailBtn.setVisibility(View.VISIBLE);
                    mHolder.extraBtn.setVisibility(View.VISIBLE);
                    mHolder.detailType.setText(lineData.title+": ");
                    mHolder.detailNumber.setText(lineData.content);
                    mHolder.detailBtn.setImageResource(R.drawable.call_btn_touch_icon);
                    // Listeners are created anew on each bind, so a recycled view acts on this
                    // item's lineData and not on the row it showed before.
                    mHolder.extraBtn.setOnClickListener(new ThrottledClickListener() {

                        @Override
                        public void onActivityOpenClick() {
                            if(!lineData.content.isEmpty()) {
                                // The smsto URI targets the number, and the sms_body extra fills
                                // in the default message text.
                                Uri uri = Uri.parse("smsto:" + lineData.content);
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                                sendIntent.putExtra("sms_body", context.getString(R.string.default_sms));
                                context.startActivity(sendIntent);

                            }else{
                                Toast.makeText(context,context.getString(R.string.phone_is_empty),Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    mHolder.detailBtn.setOnClickListener(new ThrottledClickListener() {

                        @Override
                        public void onActivityOpenClick() {
                            if(!lineData.content.isEmpty()) {
                                // This action places the call directly, which Android allows only
                                // with the CALL_PHONE permission. An empty number shows a toast
                                // instead.
                                Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+lineData.content));
                                context.startActivity(phoneIntent);
                            }else{
                                Toast.makeText(context,context.getString(R.string.phone_is_empty),Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    break;
                case 101:
                    mHolder.detailBtn.setVisibility(View.VISIBLE);
                    mHolder.extraBtn.setVisibility(View.GONE);
                    mHolder.detailType.setText(lineData.title+": ");
                    mHolder.detailNumber.setText(lineData.content);
                    mHolder.detailBtn.setImageResource(R.drawable.call_btn_touch_icon);
                    mHolder.detailBtn.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onActivityOpenClick() {
                            if(!lineData.content.isEmpty()) {
                                Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+lineData.content));
                                context.startActivity(phoneIntent);
                            }else{
                                Toast.makeText(context,context.getString(R.string.phone_is_empty),Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    break;
                case 200:
                    mHolder.detailBtn.setVisibility(View.VISIBLE);
                    mHolder.extraBtn.setVisibility(View.GONE);
                    mHolder.detailType.setText(lineData.title+": ");
                    mHolder.detailNumber.setText(lineData.content);
                    mHolder.detailBtn.setImageResource(R.drawable.email_btn_touch_icon);
                    mHolder.detailBtn.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onActivityOpenClick() {
                            if(!lineData.content.isEmpty()) {
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                // The message/rfc822 type narrows the chooser to mail apps. When
                                // no app can handle it, ActivityNotFoundException is caught and a
                                // toast is shown.
                                emailIntent.setType("message/rfc822");
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{lineData.content});
                                try {
                                    context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.T_emailbtn)));
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(context, context.getString(R.string.T_noemailclient), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    break;
                default:
                    // Plain rows hide both buttons, which a recycled view may still show from an
                    // earlier call or email row.
                    mHolder.detailType.setText(lineData.title+": ");
                    mHolder.detailNumber.setText(lineData.content);
                    mHolder.detailBtn.setVisibility(View.GONE);
                    mHolder.extraBtn.setVisibility(View.GONE);
            }
        }

    }
    /**
     * Host Activity, used for resources, inflation and starting call, SMS and email activities.
     */
    private Activity context;
    /**
     * Expanded state for experience remarks, keyed by list position and shared by every
     * EducationItem and WorkItem.
     */
    private final SparseBooleanArray expandedStates;
    /**
     * Kept so updateTag can change the group row without a rebuild; null when no tags row was
     * built.
     */
    private TagGroupItem tagItem;
    /**
     * Kept for updateRemark; null until a non-null contact has been built, and set on every such
     * build.
     */
    private RemarkItem remarkItem;
    /**
     * One filler row, reused at the last position after every rebuild.
     */
    private EmptyItem emptyItem;
    private class EmptyItem extends BaseItem{
        public EmptyItem(){
            super(7);
        }

        @Override
        public void setData(ViewHolder holder, Object params) {
            if(holder instanceof EmptyHolder){
                EmptyHolder mHolder=(EmptyHolder) holder;
                // Fills the rest of a 460 dp area before converting to pixels. With a contact
                // section of 29+44 = 73 dp and no rich card, the filler is 460-73 = 387 dp. Once
                // the two sections add up to 450 dp or more, it stays at the 10 dp minimum.
                mHolder.emptyView.setHeight(DensityUtils.dip2px(context,Math.max(10,460-contactHeight-richHeight)));
            }
        }
    }

    /**
     * Running dp estimates of each section's height, reset to zero by buildContactItems and
     * buildRichItems. The per-row figures added there feed only the filler height.
     */
    private int contactHeight=0;
    private int richHeight=0;
    private int extraHeight=0;
    /**
     * Swaps in a new row list together with the tag and remark rows it contains, so updateTag and
     * updateRemark always act on rows that are in the current list.
     */
    private synchronized void setItems(List<BaseItem> list,TagGroupItem tag,RemarkItem remark){
        this.items=list;
        this.tagItem=tag;
        this.remarkItem=remark;
    }
    private synchronized void setRichItems(List<BaseItem> list){
        this.richItems=list;
    }

    /**
     * Changes the remark text in place and redraws; does nothing before a non-null contact has
     * been built.
     */
    public void updateRemark(String remark){
        if(remarkItem!=null){
            remarkItem.setRemark(remark);
            notifyDataSetChanged();
        }

    }

    /**
     * Same as updateRemark, but for the group row, which exists only for a connected contact who
     * is not the user.
     */
    public void updateTag(List<String> group){
        if(tagItem!=null){
            tagItem.setGroup(group);
            notifyDataSetChanged();
        }
    }
    /**
     * Set by the owner through setTagListener and setRemarkListener and read at bind time, so
     * setting them after initData takes effect on the next redraw.
     */
    private View.OnClickListener tagListener,remarkListener;
    /**
     * Builds the contact section in a fixed order: tags, contact methods, remark, basic profile,
     * third-party accounts. Rows go into a local list that replaces items only at the end, with
     * contactHeight summed alongside: 29 dp per header, 44 per single row, 40 per line.
     */
    private void buildContactItems(NContactProxy contact) {
        List<BaseItem> temp = new ArrayList<>();
        TagGroupItem tag=null;
        RemarkItem remark=null;
        contactHeight = 0;
        // A null contact empties the section and leaves both the tag and remark rows null.
        if (contact == null) {
            setItems(temp,tag,remark);
        }else {
            boolean isUserSelf=false;
            // A null uId also counts as the user's own card; only a uId that differs from the
            // logged-in user's marks someone else.
            if(contact.getuId()!=null&&!AppGlobals.getUSERPROXY(context).getUid().equals(contact.getuId()))
                isUserSelf=false;
            else
                isUserSelf=true;
            //获取标签数据
            if(contact.getConnectionStatus()>=3&&!isUserSelf){
                // Reached only for a connected contact (status 3 or higher) who is not the user,
                // and only here is the header built with its top line.
                temp.add(new TitleItem(context.getResources().getString(R.string.tags), true));
                contactHeight += 29;
                tag=new TagGroupItem(contact.getGroups());
                temp.add(tag);
                contactHeight += 44;
            }
            //获取联系方式
            List<MobileNumber> numlist=contact.getMobileNumbers();
            List<Email> emaillist=contact.getEmails();
            List<TelephoneNumber> phoneNumbers=contact.getPhoneNumbers();
            boolean numempty=numlist==null||numlist.size()==0;
            boolean emailempty=emaillist==null||emaillist.size()==0;
            boolean phoneempty=phoneNumbers==null||phoneNumbers.size()==0;
            // The contact-method header is added whenever any of the three lists has entries, even
            // when the details themselves are withheld.
            if(!(numempty&&emailempty&&phoneempty)){
                temp.add(new TitleItem(context.getResources().getString(R.string.contact_type)));
                contactHeight += 29;
                // Details are shown on the user's own card and for connected contacts; otherwise
                // one exchange row stands in. isShow is false on the user's own card, so the
                // user's own numbers and emails become plain rows without buttons.
                if(isUserSelf||contact.getConnectionStatus()>=3){
                    if(!numempty){
                        ContactLineItem lineItem;
                        for(MobileNumber mn:numlist){
                            temp.add(lineItem=new ContactLineItem(mn,!isUserSelf));
                            contactHeight += 40;
                        }
                    }
                    if(!phoneempty){
                        ContactLineItem lineItem;
                        for(TelephoneNumber tn:phoneNumbers){
                            temp.add(lineItem=new ContactLineItem(tn,!isUserSelf));
                            contactHeight += 40;
                        }
                    }
                    if(!emailempty){
                        ContactLineItem lineItem;
                        for(Email email:emaillist){
                            temp.add(lineItem=new ContactLineItem(email,!isUserSelf));
                            contactHeight += 40;
                        }
                    }
                }else{
                    temp.add(new ExchangeItem());
                    contactHeight += 44;
                }
            }
            //获取备注
            temp.add(new TitleItem(context.getResources().getString(R.string.add_new_remark)));
            contactHeight += 29;
            // The remark row is read-only on the user's own card and for contacts below status 3.
            // A missing or empty remark shows the fixed placeholder text instead.
            if(contact.getProfile()!=null&&(!TextUtils.isEmpty(contact.getProfile().getRemarks()))){
                remark=new RemarkItem(contact.getProfile().getRemarks(),contact.getConnectionStatus() < 3||isUserSelf);
            }else{
                remark=new RemarkItem("暂无备注",contact.getConnectionStatus() < 3||isUserSelf);
            }
            temp.add(remark);
            contactHeight += 44;
            //获取生日等基础信息
            Profile pro = contact.getProfile();
            List<BaseItem> dataList = new ArrayList<>();
            // Gender codes "1" and "2" each map to a label; any other value, or none, adds no row.
            if(pro!=null&&null!=pro.getGender()){
                if(pro.getGender().equals("1")){
                    dataList.add(new ContactLineItem(context.getString(R.string.add_sex), context.getString(R.string.HSTR_IND_GEN_M)));
                }else if(pro.getGender().equals("2")){
                    dataList.add(new ContactLineItem(context.getString(R.string.add_sex), context.getString(R.string.HSTR_IND_GEN_W)));
                }

            }
            // A birthdate of zero, or one at or below the fixed lower bound, adds no row.
            if(pro!=null&&pro.getBirthdate()>-7000000000000L&&pro.getBirthdate()!=0){
                dataList.add(new ContactLineItem(context.getString(R.string.add_birthday), DateUtils.longTodate(pro.getBirthdate())));

            }
            List<Address> addlist=contact.getAddresses();
            if (addlist!=null&&addlist.size()>0){
                for (Address ad : addlist) {
                    // Each address shows only its first line, under a label taken from its type.
                    dataList.add(new ContactLineItem(LabelTypes.transAddressType(context,ad.getType()), ad.getLine1()));
                }
            }
            // The base profile header is added only when at least one of these rows exists, and
            // each row counts 40 dp.
            if(dataList.size()>0){
                temp.add(new TitleItem(context.getResources().getString(R.string.base_profile)));
                contactHeight += 29;
                temp.addAll(dataList);
                contactHeight += 40*dataList.size();
            }
            //获取第三方联系方式
            List<ThirdPartyAccount> tpalist=contact.getThirdPartyAccounts();
            if(tpalist!=null&&tpalist.size()>0){
                temp.add(new TitleItem(context.getString(R.string.contact_info)));
                contactHeight += 29;
                for(ThirdPartyAccount tpa:tpalist){
                    // Each third-party account shows its type label and its account id as a plain
                    // row.
                    temp.add(new ContactLineItem(NContactProxy.giveThirdType(tpa,context),tpa.getThirdPartyId()));
                    contactHeight += 40;
                }
            }
            setItems(temp,tag,remark);
        }
    }
    /**
     * Builds the rich card section: education, work, career tags, personal tags and self
     * description. Each part has its own header and is skipped when empty. Experience rows count
     * 69 dp, tag rows 45 and the description 48, plus 29 per header.
     */
    private void buildRichItems(RichCardProxy rich){
        List<BaseItem> temp = new ArrayList<>();
        richHeight=0;
        // A null card leaves the section empty; the empty temp list is then stored below as well.
        if(rich==null){
            richItems=new ArrayList<>();
        }else {
            if (rich.getEducationExperiences()!=null&&!rich.getEducationExperiences().isEmpty()) {
                temp.add(new TitleItem("教育经历"));
                richHeight+=29;
                for (EducationExperience ee : rich.getEducationExperiences()) {
                    temp.add(new EducationItem(ee));
                    richHeight+=69;
                }
            }
            if (rich.getWorkExperiences()!=null&&!rich.getWorkExperiences().isEmpty()) {
                temp.add(new TitleItem(context.getResources().getString(R.string.work_experience)));
                richHeight+=29;
                for (WorkExperience we : rich.getWorkExperiences()) {
                    temp.add(new WorkItem(we));
                    richHeight+=69;
                }
            }
            if (rich.getCareerTags()!=null&&!rich.getCareerTags().isEmpty()) {
                temp.add(new TitleItem(context.getResources().getString(R.string.work_tag)));
                richHeight+=29;
                temp.add(new CareerTagsItem(rich.getCareerTags()));
                richHeight+=45;
            }
            if (rich.getPersonalTags()!=null&&!rich.getPersonalTags().isEmpty()) {
                temp.add(new TitleItem(context.getResources().getString(R.string.personal_tag)));
                richHeight+=29;
                temp.add(new PersonalTagsItem(rich.getPersonalTags()));
                richHeight+=45;
            }
            if(!TextUtils.isEmpty(rich.getSelfDescription())){
                temp.add(new TitleItem(context.getResources().getString(R.string.model_line_editexperience_title)));
                richHeight+=29;
                temp.add(new DescriptionItem(rich.getSelfDescription()));
                richHeight+=48;
            }
        }
        setRichItems(temp);
    }

    /**
     * 传入数据
     * @param contact
     */
    public void initData(NContactProxy contact) {
        // Rebuilds only the contact section; rich rows from an earlier call stay as they are.
        buildContactItems(contact);
        notifyDataSetChanged();
    }

    /**
     * 加载超级名片
     * @param rich
     */
    public void initData(RichCardProxy rich){
        // Rebuilds only the rich card section; contact rows stay as they are.
        buildRichItems(rich);
        notifyDataSetChanged();
    }

    /**
     * 初始化contact+richcard
     * @param contact
     * @param rich
     */
    public void initData(NContactProxy contact,RichCardProxy rich){
        // Both sections are rebuilt before a single redraw, so the filler height uses both new
        // totals.
        buildContactItems(contact);
        buildRichItems(rich);
        notifyDataSetChanged();
    }
    public void setTagListener(View.OnClickListener mTagListener){
        this.tagListener=mTagListener;
    }
    public void setRemarkListener(View.OnClickListener mRemarkListener){
        this.remarkListener=mRemarkListener;
    }

    /**
     * Starts with both sections empty, so the list shows only the filler row until initData runs.
     */
    public ContactInfoAdapter(Activity context) {
        this.context = context;
        this.expandedStates = new SparseBooleanArray();
        this.richItems = new ArrayList<>();//实例化
        this.items= new ArrayList<>();//实例化
        this.emptyItem=new EmptyItem();
    }


    @Override
    public int getCount() {
        // The extra 1 is the filler row, always last: 5 contact rows and 3 rich rows give 9 rows.
        return items.size()+richItems.size()+1;
    }

    @Override
    public Object getItem(int position) {
        BaseItem result=null;
        // Example with 5 contact rows and 3 rich rows: positions 0 to 4 map to items, 5 to 7 map
        // to richItems 0 to 2, and 8 or beyond map to the empty item, so no position returns null.
        if(position<(items==null?0:items.size())){
            //处于通讯录区域范围
            result=items.get(position);
        }else{
            int tmp=position-items.size();
            if(tmp<(richItems!=null?richItems.size():0)){
                //处于居于区域范围
                result=richItems.get(tmp);
            }else{
                //处于填充区域范围
                result=emptyItem;
            }
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseItem mItem=(BaseItem) getItem(position);
        if(mItem==null){
            throw new RuntimeException("item in SuperRichcardAdapter is null");
        }
        // A recycled convertView is reused as is. getItemViewType ensures it came from an item of
        // the same type, so its tag holds the matching holder.
        if(convertView==null){
            convertView=createItemView(mItem);
        }
        // setParams runs first, so the item receives its position or, for contact lines, the next
        // row.
        mItem.setData((ViewHolder)convertView.getTag(),mItem.setParams(position));
        return convertView;
    }
    /**
     * Empty base class, so one parameter type can carry any holder; each item checks the concrete
     * class before casting.
     */
    private class ViewHolder{

    }
    private class NormalHolder extends ViewHolder{
        TextView detailType,detailNumber;
        ImageView detailBtn,extraBtn,lineShort;
    }
    private class SingleHolder extends ViewHolder{
        RelativeLayout editButton;
        TextView groupsText;
        ImageView tempArrow,lineTop;
        ColorStateList defaultTextColors;
    }
    private class RichHolder extends ViewHolder {
        TextView workTimeTv;
        TextView companyNameTv;
        TextView jobNameTv;
        TextView expandableLabel;
        ExpandableTextView textMsg;
        TextView descriptTitle;
    }
    private class TagsHolder extends ViewHolder{
        FlowLayout tagsContainer;
    }
    private class DescriptHolder extends ViewHolder{
        TextView descriptText;
    }
    private class EmptyHolder extends ViewHolder{
        TextView emptyView;
    }
    private class TitleHolder extends ViewHolder{
        TextView remarkText;
        ImageView topLine;
    }
    /**
     * Inflates the layout for a type code and stores a holder of its child views as the view's
     * tag, which getView passes to setData on every later bind.
     */
    private View createItemView(BaseItem item){
        LayoutInflater mInflater=LayoutInflater.from(context);
        View view=null;
        int type=item.getType();
        switch (type){
            case 0:
                view=mInflater.inflate(R.layout.superrich_item_normal,null);
                NormalHolder mHolder=new NormalHolder();
                mHolder.detailNumber=(TextView)view.findViewById(R.id.detail_number);
                mHolder.detailBtn=(ImageView)view.findViewById(R.id.detail_btn);
                mHolder.extraBtn=(ImageView)view.findViewById(R.id.extra_btn);
                mHolder.lineShort=(ImageView)view.findViewById(R.id.line_short);
                mHolder.detailType=(TextView)view.findViewById(R.id.detail_type);
                view.setTag(mHolder);
                break;
            case 1:
                RichHolder mRichHolder=new RichHolder();
                view=mInflater.inflate(R.layout.superrich_item_rich, null);
                mRichHolder.workTimeTv = (TextView) view.findViewById(R.id.id_work_time_tv);
                mRichHolder.companyNameTv = (TextView) view.findViewById(R.id.id_company_name_tv);
                mRichHolder.expandableLabel=(TextView) view.findViewById(R.id.expandable_text);
                mRichHolder.textMsg = (ExpandableTextView) view.findViewById(R.id.text_msg);
                mRichHolder.jobNameTv = (TextView) view.findViewById(R.id.id_job_name_tv);
                mRichHolder.descriptTitle = (TextView) view.findViewById(R.id.id_descript_title_tv);
                view.setTag(mRichHolder);
                break;
            case 2:case 3:
                view=mInflater.inflate(R.layout.superrich_item_tags, null);
                TagsHolder mTagsHolder=new TagsHolder();
                mTagsHolder.tagsContainer=(FlowLayout) view.findViewById(R.id.id_my_personal_container);
                view.setTag(mTagsHolder);
                break;
            case 4:
                DescriptHolder mDescriptHolder=new DescriptHolder();
                view=mInflater.inflate(R.layout.superrich_item_discript,null);
                mDescriptHolder.descriptText=(TextView) view.findViewById(R.id.id_edu_discript_et);
                view.setTag(mDescriptHolder);
                break;
            case 5:
                view=mInflater.inflate(R.layout.superrich_item_title,null);
                TitleHolder mTitleHolder=new TitleHolder();
                mTitleHolder.topLine=(ImageView)view.findViewById(R.id.topline);
                mTitleHolder.remarkText=(TextView)view.findViewById(R.id.remark);
                view.setTag(mTitleHolder);
                break;
            case  6:
                view=mInflater.inflate(R.layout.superrich_item_single,null);
                SingleHolder mSingleHolder=new SingleHolder();
                mSingleHolder.editButton=(RelativeLayout)view.findViewById(R.id.cp_tag_edit_btn);
                mSingleHolder.groupsText=(TextView)view.findViewById(R.id.cp_tag_groups);
                // The text colors are saved before any item changes them, so RemarkItem can put
                // them back.
                mSingleHolder.defaultTextColors=mSingleHolder.groupsText.getTextColors();
                mSingleHolder.tempArrow=(ImageView)view.findViewById(R.id.cp_tag_temp_arrow);
                mSingleHolder.lineTop=(ImageView)view.findViewById(R.id.line_top);
                view.setTag(mSingleHolder);
                break;
            case 7:
                view=mInflater.inflate(R.layout.superrich_item_empty,null);
                EmptyHolder mEmptyHolder=new EmptyHolder();
                mEmptyHolder.emptyView=(TextView)view.findViewById(R.id.emptyview);
                view.setTag(mEmptyHolder);
                break;
            default:
                view=null;
        }
        return view;
    }
    @Override
    public int getItemViewType(int position) {
        // Returns the item's own code, which the ListView uses to hand back only views created for
        // that code.
        BaseItem item=(BaseItem) getItem(position);
        return item.getType();
    }

    @Override
    public int getViewTypeCount() {
        // Type codes run from 0 to 7, so there are eight. A new item type needs a code below this
        // count and a matching case in createItemView.
        return 8;
    }
}
