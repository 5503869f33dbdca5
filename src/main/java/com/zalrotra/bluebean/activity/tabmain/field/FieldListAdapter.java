/*
 * Backs a list view that shows promotion cards first and feed posts after them, each as its own
 * row type. getCount adds the two list sizes, and getItem maps a position into one list or the
 * other. Each ListItem carries a type that picks the layout in createItemView, and its setData
 * binds data into the holder stored as the view's tag. The list-mutation overrides change the
 * superclass's whatsupDatas and then apply the same change to whatsUpItems, so the two stay
 * index-aligned. Post rows also wire handlers for sharing, praise, comments, photos, video,
 * contacts, and deleting or reporting a post.
 */
package com.zalrotra.bluebean.activity.tabmain.field;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tencent.tauth.Tencent;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.Contact.ContactLauncher;
import com.zalrotra.bluebean.activity.WebLauncher;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.activity.field.ActivityRegistry;
import com.zalrotra.bluebean.activity.field.FieldAdapter;
import com.zalrotra.bluebean.activity.field.ObservableValue;
import com.zalrotra.bluebean.activity.field.ReplyActivity_;
import com.zalrotra.bluebean.activity.field.ReportActivity;
import com.zalrotra.bluebean.activity.field.WhatsUpAdapter;
import com.zalrotra.bluebean.activity.field.network.PraiseManager;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.PhotoProxy;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileJob;
import com.zalrotra.bluebean.entity.PromotionProxy;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.entity.im.VideoProxy;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.utils.ShareUtils;
import com.zalrotra.bluebean.utils.ThrottledClickListener;
import com.zalrotra.bluebean.widget.ImageView.RoundCornerImageView;
import com.zalrotra.bluebean.widget.expandableTextView.ExpandableTextView;
import com.zalrotra.bluebean.widget.gallery.GalleryLauncher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FieldListAdapter extends WhatsUpAdapter {
	
	/**
	 * Wrappers around PromotionProxy objects, rendered ahead of every post. setmPromotionList and
	 * resetPromotionList rebuild this list completely.
	 */
	private List<ListItem> promotions = new ArrayList<>();
	/**
	 * Holds one WhatsUpItem per post, in the same order as the superclass's whatsupDatas, so index
	 * i here describes the same post as index i there.
	 */
	private List<ListItem> whatsUpItems = new ArrayList<>();
	public List<WhatsUpProxy> whatsUps = new ArrayList<WhatsUpProxy>();
	boolean dirty = false;

	/**
	 * The mutation overrides below hold this monitor while they change whatsupDatas and
	 * whatsUpItems together, so another caller cannot see one list updated and the other not.
	 */
	private final Object lock = new Object();
	
	/**
	 * Receives the post id after the server confirms a deletion from the long-press dialog. When
	 * it is null, the success path sends no further notification.
	 */
	private ObservableValue deleteCallback;
	/**
	 * Host-supplied callbacks that open the reply panel, delete a reply and start video playback.
	 */
	private FieldAdapter.FieldActionListener replyListener;
	private BaseFragmentActivity activity;

	/**
	 * One map shared by all post rows and keyed by row position. It is handed to
	 * ExpandableTextView with that position on every bind.
	 */
	private final SparseBooleanArray expandedStates;
	private Tencent tencent;
	
	/**
	 * Stores the collaborators, creates the SDK instance from the application context and fills
	 * promotions from pList. A null pList leaves promotions empty.
	 */
	public FieldListAdapter(BaseFragmentActivity mActivity, ObservableValue ob, FieldAdapter.FieldActionListener listener, List<PromotionProxy> pList){
		deleteCallback = ob;
		replyListener = listener;
		activity = mActivity;
		expandedStates = new SparseBooleanArray();
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",mActivity.getApplicationContext());
		this.resetPromotionList(pList);
	}
	
	/**
	 * Returns the live internal list, so any change a caller makes to it alters the adapter's
	 * count and rows directly.
	 */
	public List<ListItem> getmPromotionList() {
		return promotions;
	}
	
	/*
	 * 重置mPromotionList
	 */
	public void setmPromotionList(List<PromotionProxy> mPList) {
		List<PromotionProxy> list;
		// A null argument counts as an empty list, so every promotion card disappears and only
		// posts remain.
		if(mPList == null){
			list = new ArrayList<>();
		}else{
			list = mPList;
		}
		// The list is cleared before refilling, so calling this twice with the same input does not
		// duplicate cards.
		promotions.clear();
		for (PromotionProxy pp : list) {
			promotions.add(new PromotionItem(pp));
		}
		notifyDataSetChanged();
	}
	
	/*
	 * 重置mPromotionList
	 */
	public void resetPromotionList(List<PromotionProxy> mlist){
		promotions.clear();
		// A null list skips the loop and leaves promotions empty, which has the same effect as a
		// null argument to setmPromotionList.
		if(mlist != null){
			for(PromotionProxy p : mlist){
				promotions.add(new PromotionItem(p));
			}
		}
		notifyDataSetChanged();
	}
	
	/*
	 * 重置FieldList
	 */
	public void resetWhatsUpList(List<WhatsUpProxy> mlist){
		// Rebuilds whatsupDatas and whatsUpItems from mlist in the same order. mlist must be
		// non-null whenever whatsupDatas exists. When whatsupDatas is null, nothing is rebuilt but
		// the view still refreshes.
		if(whatsupDatas != null){
			whatsupDatas.clear();
			whatsUpItems.clear();
			for(WhatsUpProxy p : mlist){
				whatsupDatas.add(p);
				whatsUpItems.add(new WhatsUpItem(p));
			}
		}
		notifyDataSetChanged();
	}
	
	/*
	 * 静态获取WhatsUpProxy，取出后清空
	 */
	public static WhatsUpProxy getSataicWhatsUpProxy(){
		// Hands over the post that a click handler parked in FieldAdapter.pendingProxy and clears
		// the slot. A second call therefore returns null until another click sets it again.
		WhatsUpProxy temp = FieldAdapter.pendingProxy;
		FieldAdapter.pendingProxy = null;
		return temp;
	}
	
	public int getPromotionCount(){
		return promotions == null ? 0 : promotions.size();
	}
	
	public int getFieldCount() {
		return whatsUpItems == null ? 0 : whatsUpItems.size();
	}
	
	public void removeWhatsup(WhatsUpProxy proxy){
		// Changes only whatsUpItems: whatsupDatas is left as it is and no refresh is requested,
		// unlike listRemove. Every entry equal to proxy is removed, not just the first.
		Iterator<ListItem> i = whatsUpItems.iterator();
		while (i.hasNext()) {
			// The cast holds because only WhatsUpItem objects are ever added to whatsUpItems.
			WhatsUpItem item = (WhatsUpItem) i.next();
			if(item.whatsUp.equals(proxy)){
				i.remove();
			}
		}
	}

	@Override
	public int getCount() {
		// Promotions come first, then posts. For example, 2 promotions and 3 posts give 5 rows.
		int proCount = promotions == null ? 0 : promotions.size();
		int whatsUpCount = whatsUpItems == null ? 0 : whatsUpItems.size();
		return proCount + whatsUpCount;
	}
	
	@Override
	public Object getItem(int position) {//0  <--  position < getPromotionCount()   1  <--  others
		// With 2 promotions and 3 posts, position 1 is the second promotion, position 2 is post
		// index 0, and position 5 or any negative position returns null.
		Object o = null;
		int proCount = getPromotionCount();
		if(position >= 0){
			if(position < proCount){
				o = promotions.get(position);
			}else{
				int i = position - proCount;
				if(i < getFieldCount()){
					o = whatsUpItems.get(i);
				}
			}
		}
		
		return o;
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift whenever either list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null item here means the position is out of range, and that is treated as fatal.
		ListItem mItem = (ListItem) getItem(position);
		
		if(mItem == null){
			throw new RuntimeException("item in SuperRichcardAdapter is null");
		}
		
		// A recycled convertView is reused as is. This relies on ListView only passing back views
		// of the same type reported by getItemViewType, so the tag cast below matches the item.
		if(convertView == null){
			convertView = createItemView(mItem);
		}
		
		// setParams turns the position into the boxed Integer that WhatsUpItem uses as the key
		// into expandedStates.
		mItem.setData((BaseHolder) convertView.getTag(), mItem.setParams(position));
		return convertView;
	}
	
	/**
	 * Inflates the layout for the item's type and stores a filled holder in the tag, which getView
	 * later casts back. Only types 0 and 1 are ever created, by PromotionItem and WhatsUpItem. Any
	 * other value would return null.
	 */
	private View createItemView(ListItem item){
		View view = null;
		LayoutInflater mInflater = LayoutInflater.from(activity);
		switch (item.getType()) {
			case 0:
				view = mInflater.inflate(R.layout.promotion_item, null ); //promotion
				PromotionHolder mHolder = new PromotionHolder();
				mHolder.rootView = view;
				mHolder.banner = (RoundCornerImageView) view.findViewById(R.id.promotion_banner);
				mHolder.nameText = (TextView) view.findViewById(R.id.promotion_name);
				mHolder.timeText = (TextView) view.findViewById(R.id.promotion_time);
				view.setTag(mHolder);
				break;
			case 1:
				WhatsUpHolder mHolder1 = new WhatsUpHolder();
				view = LayoutInflater.from(activity).inflate(R.layout.field_all_item, null); //whatupItem
				mHolder1.rootView = view;
				mHolder1.videoThumb = (ImageView) view.findViewById(R.id.videoimg);
				mHolder1.videoPanel = view.findViewById(R.id.videopanel);
				mHolder1.avatar = (ImageView) view
					.findViewById(R.id.field_all_pic);
				mHolder1.profileLayout = (RelativeLayout) view
						.findViewById(R.id.field_all_profile_relative_layout);
				mHolder1.nameText = (TextView) view.findViewById(R.id.field_all_name);
				mHolder1.dateText = (TextView) view
						.findViewById(R.id.field_all_data);
				mHolder1.orgTypeText = (TextView) view.findViewById(R.id.field_all_orgtype);
				mHolder1.messageText = (ExpandableTextView) view.findViewById(R.id.text_msg);
				mHolder1.picPanel = (LinearLayout) view.findViewById(R.id.pic_panel);
				mHolder1.picRowOne = (LinearLayout) view.findViewById(R.id.pic_raw_one);
				mHolder1.picRowTwo = (LinearLayout) view.findViewById(R.id.pic_raw_two);
				mHolder1.picRowThree = (LinearLayout) view.findViewById(R.id.pic_raw_tri);
				// The nine picture slots fill three rows in order. setData shows row two only past
				// three pictures and row three only past six.
				mHolder1.pictures[0] = (ImageView) view.findViewById(R.id.pic_one);
				mHolder1.pictures[1] = (ImageView) view.findViewById(R.id.pic_two);
				mHolder1.pictures[2] = (ImageView) view.findViewById(R.id.pic_three);
				mHolder1.pictures[2] = (ImageView) view.findViewById(R.id.pic_three);
				mHolder1.pictures[3] = (ImageView) view.findViewById(R.id.pic_four);
				mHolder1.pictures[4] = (ImageView) view.findViewById(R.id.pic_five);
				mHolder1.pictures[5] = (ImageView) view.findViewById(R.id.pic_six);
				mHolder1.pictures[6] = (ImageView) view.findViewById(R.id.pic_seven);
				mHolder1.pictures[7] = (ImageView) view.findViewById(R.id.pic_eight);
				mHolder1.pictures[8] = (ImageView) view.findViewById(R.id.pic_nine);
				// There are exactly five comment lines, matching the commentLines array size.
				// setData hides the ones that a post's replies don't fill.
				mHolder1.commentLines[0] = (TextView) view.findViewById(R.id.tv_field_comment_line_one);
				mHolder1.commentLines[1] = (TextView) view.findViewById(R.id.tv_field_comment_line_two);
				mHolder1.commentLines[2] = (TextView) view.findViewById(R.id.tv_field_comment_line_three);
				mHolder1.commentLines[3] = (TextView) view.findViewById(R.id.tv_field_comment_line_four);
				mHolder1.commentLines[4] = (TextView) view.findViewById(R.id.tv_field_comment_line_five);
				mHolder1.shareText = (TextView) view.findViewById(R.id.tv_shard_dynamic);
				mHolder1.praiseLayout = (LinearLayout) view.findViewById(R.id.ll_praise_dynamic);
				mHolder1.praiseText = (TextView) view.findViewById(R.id.tv_praise_number);
				mHolder1.commentCount = (TextView) view.findViewById(R.id.tv_comment_number);
				mHolder1.lineImage = (ImageView) view.findViewById(R.id.iv_line);
				mHolder1.praiseIcon = (ImageView) view.findViewById(R.id.iv_praise_top);
				mHolder1.commentIcon = (ImageView) view.findViewById(R.id.iv_comment_top);
				mHolder1.commentLayout = (LinearLayout) view.findViewById(R.id.ll_comment_dynamic);
				mHolder1.commentList = (LinearLayout) view.findViewById(R.id.ll_comment_list);
				mHolder1.interactLayout = (LinearLayout) view.findViewById(R.id.ll_interact);
				mHolder1.commentItemLayout = (LinearLayout) view.findViewById(R.id.ll_comment_item);
				mHolder1.praiseListLayout = (LinearLayout) view.findViewById(R.id.ll_praise_list);
				mHolder1.allPraise = (TextView) view.findViewById(R.id.tv_all_praise);
				mHolder1.allPraisePress = (TextView) view.findViewById(R.id.tv_all_praise_press);
				mHolder1.allComment = (TextView) view.findViewById(R.id.tv_all_comment);
				mHolder1.shareButton = view.findViewById(R.id.shared_btn);
				mHolder1.titleText = (TextView) view.findViewById(R.id.field_all_title);
				mHolder1.orgText = (TextView) view.findViewById(R.id.field_all_organization);
				view.setTag(mHolder1);
				break;
		}
		return view;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Returns 0 or 1, and each value must stay below getViewTypeCount.
		ListItem item = (ListItem) getItem(position);
		return  item.getType();
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct ListItem types, or ListView could hand a recycled view
		// of the wrong type to getView.
		return 2;
	}

	@Override
	public void setmWhatsupDatas(List<WhatsUpProxy> mWhatsupDatas) {
		synchronized (lock) {
			// A null list becomes an empty one before it reaches the superclass, so both lists end
			// up empty together.
			if (mWhatsupDatas == null) {
				mWhatsupDatas = new ArrayList<WhatsUpProxy>();
			}
			super.setmWhatsupDatas(mWhatsupDatas);
			// The items are rebuilt from the same list the superclass just stored, which keeps the
			// indexes aligned.
			whatsUpItems.clear();
			for (WhatsUpProxy w : mWhatsupDatas) {
				whatsUpItems.add(new WhatsUpItem(w));
			}
		}
	}

	@Override
	public void listAdd(WhatsUpProxy w) {
		synchronized (lock) {
			// Each override calls the superclass first and then makes the same change to
			// whatsUpItems, so positions in both lists keep naming the same post.
			super.listAdd(w);
			whatsUpItems.add(new WhatsUpItem(w));
		}
	}

	@Override
	public void listAdd(int position, WhatsUpProxy w) {
		synchronized (lock) {
			// position must be between 0 and size inclusive for both lists, or List.add throws
			// IndexOutOfBoundsException.
			super.listAdd(position, w);
			whatsUpItems.add(position, new WhatsUpItem(w));
		}
	}

	@Override
	public void listRemove(WhatsUpProxy w) {
		synchronized (lock) {
			super.listRemove(w);
			// Removes only the first matching item. The break also ends the for-each loop right
			// after the removal, before its iterator would throw ConcurrentModificationException.
			for (ListItem wup : whatsUpItems) {
				WhatsUpItem temp = (WhatsUpItem) wup;
				if (temp.whatsUp.equals(w)) {
					whatsUpItems.remove(temp);
					break;
				}
			}
		}
	}

	@Override
	public void listRemoveAll(List<WhatsUpProxy> w) {
		synchronized (lock) {
			super.listRemoveAll(w);
			// A null list skips the loop. For each proxy in w, only the first equal item is
			// removed, and the break leaves the inner loop before its iterator runs again.
			if (w != null) {
				for (WhatsUpProxy a : w) {
					for (ListItem wu : whatsUpItems) {
						WhatsUpItem temp = (WhatsUpItem) wu;
						if (temp.whatsUp.equals(a)) {
							whatsUpItems.remove(wu);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void listClear() {

		synchronized (lock) {
			super.listClear();
			whatsUpItems.clear();
		}
	}

	@Override
	public void listAdd(List<WhatsUpProxy> list) {
		synchronized (lock) {
			// The superclass gets the argument as passed, null included. The null-to-empty
			// replacement only protects the local loop that follows.
			super.listAdd(list);
			if (list == null) {
				list = new ArrayList<WhatsUpProxy>();
			}
			for (WhatsUpProxy wup : list) {
				whatsUpItems.add(new WhatsUpItem(wup));
			}
		}
	}

	@Override
	public void listAdd(int pos, List<WhatsUpProxy> list) {
		synchronized (lock) {
			super.listAdd(pos, list);
			if (list == null) {
				list = new ArrayList<WhatsUpProxy>();
			}

			// The items are collected first and then inserted with a single addAll, so they keep
			// their order starting at pos. pos must be between 0 and size inclusive.
			List<ListItem> temp = new ArrayList<ListItem>();

			for (WhatsUpProxy wup : list) {
				temp.add(new WhatsUpItem(wup));
			}
			whatsUpItems.addAll(pos, temp);
		}
	}

	@Override
	public void listSet(int pos, WhatsUpProxy proxy) {
		synchronized (lock) {
			super.listSet(pos, proxy);
			// The item is replaced in place, so no other row moves.
			whatsUpItems.set(pos, new WhatsUpItem(proxy));
		}
	}

	@Override
	public synchronized void sync() {
		super.sync();
		whatsUpItems.clear();
		for (WhatsUpProxy pp : whatsupDatas) {
			whatsUpItems.add(new WhatsUpItem(pp));
		}
	}

	/**
	 * Row model. type picks the layout and holder class, setParams turns the position into the
	 * object passed to setData, and setData writes the data into a recycled holder.
	 */
	private abstract class ListItem{
		private int type;
		private ListItem(int type){
			this.type = type;
		}

		/**
		 * @return the type
		 */
		public int getType() {
			return type;
		}
		
		public Object setParams(int position){
			// The position is returned autoboxed as an Integer, and WhatsUpItem.setData casts it
			// back.
			return position;
		}
		
		public abstract void setData(BaseHolder item, Object params);
	}

	/**
	 * Base of the objects stored as view tags. It keeps the inflated root so binders can attach
	 * row-wide click handlers.
	 */
	private class BaseHolder {
		public View rootView;
	}
	
	private class  PromotionItem extends ListItem{
		private PromotionProxy promotion;
		
		public PromotionItem(PromotionProxy mPromotion) {
			super(0);
			promotion = mPromotion; 
		}

		@Override
		public void setData(BaseHolder baseHolder, Object params) {
			// The instanceof check makes a mismatched holder a silent no-op instead of a
			// ClassCastException.
			if (baseHolder instanceof PromotionHolder) {
				PromotionHolder mHolder = (PromotionHolder) baseHolder;
				Picasso.with(activity)
						.load(ImageFileUtils.getValidPicassoStr(PromotionProxy.givePhoto(promotion)))
						.placeholder(R.drawable.create_activity_card)
						.into(mHolder.banner);
				// An empty name hides the text view rather than leaving a blank line, and the view
				// is shown again when a later promotion bound to it has a name.
				if (TextUtils.isEmpty(promotion.getName())) {
					mHolder.nameText.setVisibility(View.GONE);
				} else {
					mHolder.nameText.setVisibility(View.VISIBLE);
					mHolder.nameText.setText(promotion.getName());
				}
				// A time counts as present only when it is above this cutoff. With both times
				// present, the text is the valid-date label plus "start-end". With only a start,
				// it is the date label plus the start. With only an end, or neither, the time line
				// is hidden.
				boolean starthave = (promotion.getStartTime() > -7000000000000L);
				boolean endhave = (promotion.getEndTime() > -7000000000000L);
				if (starthave && endhave) {
					// 包含起始和截至
					mHolder.timeText.setVisibility(View.VISIBLE);
					mHolder.timeText.setText(activity
							.getString(R.string.activity_vaild_date)
							+ DateUtils.longTodateForPro(promotion
									.getStartTime())
							+ "-"
							+ DateUtils.longTodateForPro(promotion
									.getEndTime()));
				} else if (starthave) {
					// 包含起始
					mHolder.timeText.setVisibility(View.VISIBLE);
					mHolder.timeText.setText(activity
							.getString(R.string.activity_date)
							+ DateUtils.longTodateForPro(promotion
									.getStartTime()));
				} else {
					// 不包含时间
					mHolder.timeText.setVisibility(View.GONE);
				}
				// The listener is replaced on every bind, so a recycled row opens the current
				// promotion. Taps that come too fast are ignored, and an empty URL does nothing.
				mHolder.rootView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (AppContext.isClickTooFast()) {
							return;
						}
						String url = promotion.getUrl();
						if (!TextUtils.isEmpty(url)) {
							WebLauncher.startWebActivtiy(promotion.getName(),activity, url, promotion.getId());
						}
					}
				});
			}
		}
	}
	
	private class PromotionHolder extends BaseHolder {
		public RoundCornerImageView banner;
		public TextView timeText;
		public TextView nameText;
	}
	
	/**
	 * Row model for one feed post; its setData fills every part of a WhatsUpHolder.
	 */
	private class WhatsUpItem extends ListItem{
		public WhatsUpProxy whatsUp;
		public WhatsUpItem(WhatsUpProxy whatsup) {
			super(1);
			whatsUp = whatsup;
		}

		@Override
		public void setData(BaseHolder baseHolder, Object params) {
			if(baseHolder instanceof WhatsUpHolder){
				final WhatsUpHolder mHolder = (WhatsUpHolder)baseHolder;
				final WhatsUpProxy proxy = whatsUp;
				// Both texts are cleared first, so a recycled row whose sender has no job does not
				// keep the previous sender's title and organisation.
				mHolder.titleText.setText("");
				mHolder.orgText.setText("");
				ProfileJob senderJob = proxy.getSenderProfile().getJob();
				if(senderJob != null){
					String  organization = senderJob.getOrganization();
					String senderTitile = senderJob.getTitle();
					String senderDerpartment = senderJob.getDepartment();
					if(TextUtils.isEmpty(organization)){
						organization = "";
					}
					// An empty title falls back to the department, then to "". For example, an
					// empty title with department "Sales" shows "Sales".
					if(TextUtils.isEmpty(senderTitile)){
						senderTitile = senderDerpartment;
						if (TextUtils.isEmpty(senderTitile)){
							senderTitile = "";
						}
					}
					mHolder.titleText.setText(senderTitile);
					mHolder.orgText.setText(organization);
				}
				
				// A count of zero or less shows just the label. Otherwise the count is appended,
				// for example the label followed by 3.
				if( proxy.getReplyCount() <= 0){
					mHolder.commentCount.setText(
							activity.getString(R.string.comment_text) );
				}else{
					mHolder.commentCount.setText(
							 activity.getString(R.string.comment_text)+ proxy.getReplyCount() );
				}
				
				mHolder.shareButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (AppContext.isClickTooFast()) {
							return;
						}
						String picPath = null;
						// A sender without a profile photo throws inside the try. The finally
						// block still runs and falls back to the default logo when
						// getValidPicassoStr returns "noURL".
						try {
							picPath =  proxy.getSenderProfile().getPhoto().giveBestUrlForThum();
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							picPath = ImageFileUtils.getValidPicassoStr( picPath );
							if(picPath.equals("noURL")){
								picPath = "http://cdn.example/img/logo/512.png";
							}
							// The share title is the sender's name plus the app suffix, and the
							// shared link is built from the post id.
							ShareUtils.showShare(activity,   
									Profile.giveName(proxy.getSenderProfile()) + activity.getResources().getString(R.string.blue_bean_activity), 
									"https://app.example:9443/assets/ent/public/share/trends.html?tid=" + proxy.getId(),  
									Profile.giveWechatLine(proxy.getSenderProfile()), 
									picPath, 
									null,
									null);
						}
						
					}
				});
				
				mHolder.commentLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The null third argument opens a top-level comment on the post rather
						// than a reply to a person.
						replyListener.openReplyPanel("  "+ "添加评论...", proxy, null);
					}
				});
				// The interaction block is hidden only when both the praise list and the reply
				// list are empty. The divider, by contrast, depends on both counts being positive.
				if( proxy.getPraiseProxys().size() <=0 && proxy.getReplyProxys().size() <=0){
					mHolder.interactLayout.setVisibility(View.GONE);
					
				}else{
					mHolder.interactLayout.setVisibility(View.VISIBLE);
				}
				if( proxy.getPraiseCount() > 0 && proxy.getReplyCount() > 0){
					mHolder.lineImage.setVisibility(View.VISIBLE);
				}else{
					mHolder.lineImage.setVisibility(View.GONE);
				}
				final List<ReplyProxy> praiseList = proxy.getPraiseProxys();
				if( proxy.getPraiseCount() <=0){
					mHolder.praiseText.setText(activity.getString(R.string.parise_text));
				}else{
					mHolder.praiseText.setText( proxy.getPraiseCount()+"");
				}
				
				// Both values are captured when the row binds. The click handler styles the icon
				// from this captured flag, so repeated taps before the next rebind show the same
				// change. The post is then handed to PraiseManager.
				final boolean ispraise = proxy.isIsPraised();
				final int praiseCount = proxy.getPraiseCount();
				if (ispraise) {
					mHolder.praiseText.setTextColor(FieldListAdapter.this.activity.getResources().getColor(R.color.del_red));
					mHolder.praiseIcon.setBackgroundResource(R.drawable.field_parise_pressed);
				}else {
					mHolder.praiseText.setTextColor(FieldListAdapter.this.activity.getResources().getColor(R.color.dark_brown));
					mHolder.praiseIcon.setBackgroundResource(R.drawable.field_parise);
				}
				
				mHolder.praiseLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(!ispraise){
							
							mHolder.praiseText.setTextColor(FieldListAdapter.this.activity.getResources().getColor(R.color.del_red));
							mHolder.praiseIcon.setBackgroundResource(R.drawable.field_parise_pressed);
							// The icon shrinks from 1.4 times its size back to normal around its
							// centre over 1000 ms.
							ScaleAnimation animation = new ScaleAnimation( 1.4f, 1.0f,1.4f,1.0f,
									Animation.RELATIVE_TO_SELF,0.5f,
									Animation.RELATIVE_TO_SELF,0.5f);
							animation.setDuration(1000);
							mHolder.praiseIcon.startAnimation(animation);
						}else{
							mHolder.praiseText.setTextColor(FieldListAdapter.this.activity.getResources().getColor(R.color.dark_brown));
							mHolder.praiseIcon.setBackgroundResource(R.drawable.field_parise);
						}
						PraiseManager.getInstance().addPraise(proxy);
					}
				});
				if( proxy.getPraiseProxys().size() > 0){
					mHolder.praiseListLayout.setVisibility(View.VISIBLE);
					if(mHolder.praiseListLayout.getVisibility() == View.VISIBLE){
						String strparise = "";
						// A praiser with no name is listed under the post sender's name.
						for(ReplyProxy praise : praiseList){
							if(TextUtils.isEmpty(Profile.giveName(praise.getSenderProfile()))){
								// 点赞人无名字时改用发布者名字
								strparise += Profile.giveName(proxy.getSenderProfile()) +", ";
								continue;
							}
							strparise += Profile.giveName(praise.getSenderProfile()) + ", ";
						}
						// Trimming and dropping the last character removes the trailing ", ". For
						// example, "Ann, Bob, " becomes "Ann, Bob," and then "Ann, Bob".
						strparise = strparise.trim().substring(0, strparise.trim().length()-1);
						mHolder.allPraise.setText(strparise);
						// From five praises on, the "already have N persons" link appears. The
						// check uses the captured praiseCount, while the text reads getPraiseCount
						// again.
						if(praiseCount >= 5){
							mHolder.allPraisePress.setText(activity.getResources().getString(R.string.already_have)+proxy.getPraiseCount()+activity.getResources().getString(R.string.person));
							mHolder.allPraisePress.setVisibility(View.VISIBLE);
						}else{
							mHolder.allPraisePress.setVisibility(View.GONE);
						}
					}
				}else{
					mHolder.praiseListLayout.setVisibility(View.GONE);
				}

				mHolder.allPraisePress.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {//跳转到所有点赞的界面
						// Opens ReplyActivity with type 1. The post is passed both in the bundle
						// and through FieldAdapter.pendingProxy, which getSataicWhatsUpProxy hands
						// over and clears.
						Intent intent = new Intent(activity,ReplyActivity_.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("praise", whatsUp);
						FieldAdapter.pendingProxy = whatsUp;
						mBundle.putInt("type", 1);
						intent.putExtras(mBundle);
						activity.startActivity(intent);
					}
				});
				final List<ReplyProxy> commentList = proxy.getReplyProxys();
				if(commentList != null && commentList.size() > 0){
					mHolder.commentList.setVisibility(View.VISIBLE);
					// Comment i fills commentLines[i]. Each line is built from four spans appended
					// in order: sender name, reply word, receiver name and ": message".
					for (int i = 0; i < commentList.size(); i++) {
						final ReplyProxy comment = commentList.get(i);
						final ReplyProxy finalComment = comment;
						comment.getId();
						mHolder.commentLines[i].setVisibility(View.VISIBLE);
						mHolder.commentLines[i].setOnLongClickListener(new OnLongClickListener() {//删除评论

							@Override
							public boolean onLongClick(View v) {
								// Only the comment's own author gets the delete menu. For anyone
								// else the method returns false, so the long press is not
								// consumed.
								if(AppGlobals.getUSERPROXY(activity).getUid().equals(finalComment.getSenderuId() )){
									AlertDialog.Builder builder = new AlertDialog.Builder(activity);
									String[] items = {
											activity.getString(R.string.del_btn)
									};
									builder.setItems(items,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													switch (which) {
														case 0:
															replyListener.deleteReply(proxy, finalComment);
															break;
													}
												}
											});
									AlertDialog dialog = builder.show();
									dialog.setCanceledOnTouchOutside(true);
									return true;
								}
								return false;
							}
						});
						// The line is recycled and built with append, so it must be emptied first
						// or the previous row's text would stay in front.
						mHolder.commentLines[i].setText("");
						
						String ssName_text = Profile.giveName(comment.getSenderProfile());
						final String context_text = ": " + comment.getMessage().getTextMsg();
						final SpannableString  context  =   new  SpannableString (context_text);
						String hf_text = "";
						String reName_text = "";
						// The reply word and receiver name are added only when a receiver uid
						// exists. Otherwise both spans are empty and the line reads "Sender:
						// message".
						if(!TextUtils.isEmpty(comment.getReceiveruId())){
							hf_text = activity.getString(R.string.reply_text);
							reName_text = Profile.giveName(comment.getReceiverProfile());
						}
						SpannableString ssName = new SpannableString( ssName_text);
						SpannableString reName = new SpannableString(reName_text);
						SpannableString hf = new SpannableString(hf_text);
						// Every span turns off the underline and sets its own colour. The sender
						// name opens that contact only when a bId is present.
						ssName.setSpan(new ClickableSpan() {
							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setUnderlineText(false);
								ds.setColor(activity.getResources().getColor(R.color.field_text1));
							}

							@Override
							public void onClick(View widget) {
								if( finalComment.getSenderbId() != null ){
									ContactLauncher.openContactActivityByGet(activity, "contacts/MBGetContactProxyByBId/" + finalComment.getSenderbId(),finalComment.getSenderuId());
								}
							}
						}, 0, ssName_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mHolder.commentLines[i].append(ssName);

						// This span's click does nothing; it exists only to colour the reply word.
						hf.setSpan(new ClickableSpan() {
							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setUnderlineText(false);
								ds.setColor(activity.getResources().getColor(R.color.field_text2));
							}

							@Override
							public void onClick(View widget) {
							
							}
						}, 0, hf_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mHolder.commentLines[i].append(hf);

						reName.setSpan(new ClickableSpan() {
							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setUnderlineText(false);
								ds.setColor(activity.getResources().getColor(R.color.field_text1));
							}

							@Override
							public void onClick(View widget) {
								if( finalComment.getReceiverbId()!= null ) {
									ContactLauncher.openContactActivityByGet(activity, "contacts/MBGetContactProxyByBId/" + finalComment.getReceiverbId(),finalComment.getReceiveruId());
								}
							}
						}, 0, reName_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mHolder.commentLines[i].append(reName);
						// Tapping the message opens a reply addressed to the comment's sender,
						// except when the current user wrote that comment.
						context.setSpan(new ClickableSpan() {
							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setUnderlineText(false);
								ds.setColor(activity.getResources().getColor(R.color.field_text2));
							}

							@Override
							public void onClick(View widget) {
								if(!AppGlobals .getUSERPROXY(activity).getUid().equals(finalComment.getSenderuId())){
									replyListener.openReplyPanel(activity.getString(R.string.reply_text)
											+ Profile.giveName(finalComment
											.getSenderProfile()),
											proxy, finalComment.getSenderuId());
								}
							}
						}, 0, context_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mHolder.commentLines[i].append(context);
						// LinkMovementMethod is what routes taps to the ClickableSpans. The
						// transparent highlight hides the selection flash on each tap.
						mHolder.commentLines[i].setHighlightColor(Color.TRANSPARENT);
						mHolder.commentLines[i].setMovementMethod(LinkMovementMethod.getInstance());
					}
					// The "all comments" link appears only when the post has more than five
					// replies in total.
					if(proxy.getReplyCount() >5){
						mHolder.allComment.setVisibility(View.VISIBLE);
					}else {
						mHolder.allComment.setVisibility(View.GONE);
					}
					for(int i = commentList.size(); i < 5; i++){
						mHolder.commentLines[i].setVisibility(View.GONE);
						mHolder.commentLines[i].setText("");
					}
				}else{
					mHolder.commentList.setVisibility(View.GONE);
				}

				mHolder.allComment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens ReplyActivity with type 2 and parks the post in pendingProxy, just
						// like the profile tap below.
						Intent intent = new Intent(activity, ReplyActivity_.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("praise", proxy);
						mBundle.putInt("type", 2);
						intent.putExtras(mBundle);
						FieldAdapter.pendingProxy = whatsUp;
						activity.startActivity(intent);
					}
				});
				String userpic = null;
				// A missing profile or photo leaves userpic null, and getValidPicassoStr receives
				// that null.
				try {
					userpic = proxy.getSenderProfile().getPhoto().giveBestUrlForThum();
				} catch (Exception e) {
				}
				
				// Type 0 posts use the organisation placeholder and all others the person
				// placeholder. Both are cropped to 110 by 110 and drawn as circles.
				if(proxy.getType() == 0 ){//组织信息
					Picasso.with(activity)
					.load(ImageFileUtils.getValidPicassoStr(userpic))
					.placeholder(R.drawable.create_org2)
					.centerCrop()
					.resize(110, 110)
					.transform(new CircleTransform())
					.into( mHolder.avatar);
				}else{
					Picasso.with(activity)
					.load(ImageFileUtils.getValidPicassoStr(userpic))
					.placeholder(R.drawable.create_avatar_trans)
					.centerCrop()
					.resize(110, 110)
					.transform(new CircleTransform())
					.into( mHolder.avatar);
				}
				
				// The avatar's background resource is picked by ResourceUtils from the sender id.
				mHolder.avatar.setBackgroundResource(ResourceUtils.resourceId(proxy.getSenderId()));
				mHolder.avatar.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Without a bId nothing opens. Type 0 opens the organisation contact; any
						// other type opens the person contact with the sender id.
						if(proxy.getbIdStr() != null){
							if(proxy.getType()==0){//type 0：组织逸闻，1：个人逸闻
								ContactLauncher.openComContactActivityByGet(activity, "contacts/MBGetContactProxyByBId/" + proxy.getbIdStr(),false);
							}else{
								ContactLauncher.openContactActivityByGet(activity, "contacts/MBGetContactProxyByBId/" + proxy.getbIdStr(),proxy.getSenderId());
							}
						}
					}
				});

				String username = null;
				// Any exception from reading the name leaves username null, and setText then shows
				// an empty name.
				try {
					username = Profile.giveName(proxy.getSenderProfile());
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHolder.nameText.setText(username);

				mHolder.dateText.setText(DateUtils.longDateToString(proxy.getSentTime(), activity));

				String textmsg = proxy.giveTextMsg();
				if(textmsg == null){
					textmsg = "";
				}
				// params is the Integer position from setParams. It is the key ExpandableTextView
				// uses in the shared expandedStates map.
				mHolder.messageText.setText(textmsg, expandedStates,((Integer)params).intValue());

				final VideoProxy video = proxy.giveVideo();
				// A post without a video hides the panel. Otherwise the thumbnail loads from the
				// origin URL, and a tap forwards the video to replyListener when one is set.
				if (video == null) {
					mHolder.videoPanel.setVisibility(View.GONE);
				} else {

					Picasso.with(activity).load(ImageFileUtils.getValidPicassoStr(video.getUrlOrigin())).into(mHolder.videoThumb);

					mHolder.videoPanel.setOnClickListener(new ThrottledClickListener() {

						@Override
						public void onActivityOpenClick() {
							if (replyListener != null) {
								replyListener.onStartVideo(video);
							}
						}
					});

					mHolder.videoPanel.setVisibility(View.VISIBLE);
				}

				// The picture panel shows when there is at least one attachment. Row two appears
				// past three pictures and row three past six. For example, five photos show rows
				// one and two and hide slots 5 to 8.
				final List<PhotoProxy> artlist = proxy.giveAttachments();
				if(artlist.size()>0){
					mHolder.picPanel.setVisibility(View.VISIBLE);
				}else{
					mHolder.picPanel.setVisibility(View.GONE);
				}
				if(proxy.getType() == 0 ){//组织信息
					mHolder.orgTypeText.setVisibility(View.VISIBLE);
				}else if(proxy.getType() == 1){//个人动态
					mHolder.orgTypeText.setVisibility(View.GONE);
				}else{
					mHolder.orgTypeText.setVisibility(View.GONE);
				}
				if(artlist.size()>3){
					mHolder.picRowTwo.setVisibility(View.VISIBLE);
				}else{
					mHolder.picRowTwo.setVisibility(View.GONE);
				}
				if(artlist.size()>6){
					mHolder.picRowThree.setVisibility(View.VISIBLE);
				}else{
					mHolder.picRowThree.setVisibility(View.GONE);
				}

				// The gallery gets origin URLs for at most nine pictures, and tapping slot i opens
				// it at index i.
				final String[] pic = new String[Math.min(artlist.size(), 9)];
				for(int j=0; j<Math.min(artlist.size(), 9); j++){
					pic[j] = ImageFileUtils.getValidPicassoStr(artlist.get(j).getUrlOrigin());
				}
				for(int i = 0; i< 9; i++){
					if(i <artlist.size()){
						final int pospic = i;
						PhotoProxy photoProxy = artlist.get(i);
						mHolder.pictures[i].setVisibility(View.VISIBLE);
						String url;
						// Thumbnails use the best origin for long pictures and the best medium
						// size for others.
						if(photoProxy.isLongPic()){
							url = ImageFileUtils.getValidPicassoStr(photoProxy.giveBestOrigin());
						}else{
							url = ImageFileUtils.getValidPicassoStr(photoProxy.giveBestMedium());
						}
						String urlthum = url;
						
						Picasso.with(activity).load(urlthum)
						.placeholder(R.drawable.create_pic)
		                .into(mHolder.pictures[i]);
						
						mHolder.pictures[i].setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								GalleryLauncher.showInActivity(activity, pic, pospic);
							}
						}); 
						
					}else{
						mHolder.pictures[i].setVisibility(View.GONE);
					}
				}
				
				// Tapping the header opens ReplyActivity with type 2 and the post in pendingProxy.
				mHolder.profileLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {//跳转到所有评论的界面
						Intent intent = new Intent(activity,ReplyActivity_.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("praise", proxy);
						mBundle.putInt("type", 2);
						intent.putExtras(mBundle);
						FieldAdapter.pendingProxy = whatsUp;
						activity.startActivity(intent);
					}
				});
				mHolder.profileLayout.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// A long press on your own post offers deletion. A long press on anyone
						// else's opens the report screen. The handler always consumes the press.
						if (proxy!= null && proxy.getSenderId() != null&& proxy.getSenderId().equals( AppGlobals .getUSERPROXY(activity).getUid())) {//删除逸闻
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setMessage(activity.getString(R.string.tips_comfirm_del_field));
							builder.setNegativeButton(activity.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogInterface, int i) {
										}
									});
							builder.setPositiveButton(activity.getString(R.string.del_btn),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogInterface, int i) {
											// Confirming the delete sends the post id to the
											// server. Result code 0 passes the id to
											// deleteCallback and announces the deletion, but only
											// when the callback is set. Any other code shows the
											// server's error reason, and a failed request shows a
											// generic message.
											HttpManager.getInstance(activity).get(activity, "https://app.example:9443/mybiz/whatsups/MBDelWhatsUp/" + proxy.getId(), new RequestParams(), new ResponseHandler(ResultBean.class) {
														@Override
														public void onSuccess(Object obj) {
															super.onSuccess(obj);
															ResultBean rb = (ResultBean) obj;
															if (rb.getCode() == 0) {
																if (deleteCallback != null) {
																	deleteCallback.setValue(proxy.getId());
																	ActivityRegistry.announceDel(proxy);
																}
															} else {
																Toast.makeText(activity, rb.getErrorreason() + "", Toast.LENGTH_LONG).show();
															}
														}

														@Override
														public void onFail(Object obj) {
															super.onFail(obj);
															Toast.makeText(activity, activity.getString(R.string.HSTR_FAIL), Toast.LENGTH_LONG).show();
														}
													}

											);
										}
									});
							AlertDialog dialog = builder.show();
							dialog.setCanceledOnTouchOutside(true);

						} else {
							// Other users' posts open the report screen, with the post id passed
							// under "wid" and SINGLE_TOP as the flag.
							Intent intent = new Intent(activity, ReportActivity.class);
							intent.putExtra("wid", proxy.getId());
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							activity.startActivity(intent);
						}

						return true;
					}
				});
			}
		}
		
	}
	
	/**
	 * Views of one post row, looked up once in createItemView and rebound on every setData.
	 */
	private class WhatsUpHolder extends BaseHolder  {
		ImageView lineImage;
		ImageView praiseIcon;
		ImageView commentIcon;
		LinearLayout commentLayout;
		TextView commentCount;
		TextView allPraise;
		TextView allPraisePress;
		TextView allComment;
		ImageView videoThumb;
		View videoPanel;
		View shareButton;
		ImageView avatar;
		TextView dateText;
		TextView orgTypeText;
		RelativeLayout profileLayout;
		TextView nameText;
		ExpandableTextView messageText;
		LinearLayout picPanel;
		LinearLayout picRowOne;
		LinearLayout picRowTwo;
		LinearLayout picRowThree;
		
		LinearLayout commentList;
		LinearLayout interactLayout;
		LinearLayout commentItemLayout;
		LinearLayout praiseListLayout;
		TextView orgText;
		TextView titleText;
		TextView shareText;
		
		LinearLayout praiseLayout;
		TextView praiseText;
		
		/**
		 * These sizes match the loop limits in setData: nine picture slots and five comment lines.
		 */
		ImageView[] pictures = new ImageView[9];
		TextView[] commentLines = new TextView[5];
	}

}
