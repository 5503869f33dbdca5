/*
 * Shows one business card as a fragment: the thumbnail photo in a circle, the name, the job line,
 * the organization and a flag marker. newInstance stores the context, card and position in fields,
 * and onCreateView inflates the layout, finds the views and calls bindCard to fill them. bindCard
 * loads the thumbnail with Picasso from a local file or a URL, and sets a click handler that opens
 * the original-size photo in the gallery. Relative image paths are turned into full URLs by
 * prefixing a fixed server base address.
 */
package com.zalrotra.bluebean.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.widget.gallery.GalleryLauncher;

import java.io.File;
import java.util.ArrayList;

public class CardFragment2 extends Fragment {

	private BizCardProxy card;
	private ImageView photoView;
	private ImageView flagView;
	private TextView nameView;
	private TextView jobTitleView;
	private TextView organizationView;
	private View rootView;
	private int position;
	private Context context;

	public CardFragment2() {
	}

	/**
	 * Values are set on fields instead of fragment arguments, so they exist only on this instance.
	 */
	public static final CardFragment2 newInstance(Context context, int cardposition,
			BizCardProxy mUserProxy) {
		CardFragment2 mCardFragment = new CardFragment2();
		mCardFragment.context = context;
		mCardFragment.card = mUserProxy;
		mCardFragment.position = cardposition;

		return mCardFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The views must be found before bindCard runs, because it writes to all of them.
		rootView = inflater.inflate(R.layout.slim_fragment_card, container, false);

		photoView = (ImageView) findView(R.id.my_card_imageView1);
		nameView = (TextView) findView(R.id.my_card_name_textView1);
		jobTitleView = (TextView) findView(R.id.my_card_job_textView1);
		organizationView = (TextView) findView(R.id.my_card_job_textView2);
		flagView = (ImageView) findView(R.id.right_flag);

		bindCard();
		return rootView;
	}

	private View findView(int id) {
		return rootView.findViewById(id);
	}

	private void bindCard() {
		// With a null card every view keeps its layout defaults.
		if (card != null) {
			String imageUrl = null;
	
			try {
				imageUrl = card.getProfile().getPhoto().giveBestUrlForThum();
			// The background comes from the card id, or from a random key when there is no id. If
			// any getter in the chain throws, the URL stays null and no thumbnail is loaded.
			photoView.setBackgroundResource((card.getId() == null) ? ResourceUtils
						.resourceId("" + Math.random()) : ResourceUtils.resourceId(card.getId()));
			} catch (Exception e) {
				e.printStackTrace();
				imageUrl = null;
			}
			if (imageUrl != null) {
						String picassostr;
								// "images/x.jpg" gets the base plus a slash in front;
								// "/images/x.jpg" gets only the base, since it already starts with
								// a slash. Any other value is used as it is.
								if(imageUrl.startsWith("images/")){
									picassostr = "https://mobile.cards.example:9443/"+imageUrl;
								}else if (imageUrl.startsWith("/images/")) {
									picassostr =  "https://mobile.cards.example:9443"+imageUrl;
								}else{
									picassostr = imageUrl;
								}
								// An empty value is replaced with the "noPicassaUrl" marker, which
								// is then handed to Picasso as a URL.
								if (picassostr.isEmpty()) {
								picassostr = "noPicassaUrl";
								}
								// Paths under "/storage" are loaded as local files rather than as
								// URLs.
								if (picassostr.startsWith("/storage")) {
									
									File menuicon = null;
									try {
										menuicon = new  File(picassostr);
									} catch (Exception e) {
										e.printStackTrace();
									}
									
								if (menuicon != null) {
									Picasso.with(context)
									.load(menuicon)
									.placeholder(R.drawable.create_avatar_trans)
									.resizeDimen(R.dimen.photo_cardfrag, R.dimen.photo_cardfrag)
									.centerCrop()
									.transform(new CircleTransform())
									.into(photoView);
								}
								}else{
								Picasso.with(context)
								.load(picassostr)
								.placeholder(R.drawable.create_avatar_trans)
								.resizeDimen(R.dimen.photo_cardfrag, R.dimen.photo_cardfrag)
								.centerCrop()
								.transform(new CircleTransform())
								.into(photoView);
								}
						// Once a thumbnail load starts, the id-based background is replaced with
						// white.
						photoView.setBackgroundColor(Color.WHITE);
			}
			String photoUrl = null;
			
			try {
				photoUrl = card.getProfile().getPhoto().giveBestUrlForOrigin();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A missing or empty original-size URL gets the marker, which the click handler then
			// ignores.
			if (photoUrl == null || photoUrl.isEmpty() ) {
				photoUrl="noPicassaUrl";
			}
			if(photoUrl.startsWith("images/")){
				photoUrl = "https://mobile.cards.example:9443/"+photoUrl;
			}else if (photoUrl.startsWith("/images/")) {
				photoUrl = "https://mobile.cards.example:9443"+photoUrl;
			}
			final String picastrForLis = photoUrl;
			// The handler opens a one-item gallery with the original-size URL and does nothing
			// when only the marker is set.
			photoView.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View arg0) {
					if (picastrForLis != null && !picastrForLis.isEmpty() && !picastrForLis.equals("noPicassaUrl")) {
						ArrayList<String> arrayList = new ArrayList<String>();
						arrayList.add(picastrForLis);
						String[] array = new String[arrayList.size()];
						int i = 0;
						for (String p : arrayList) {
							array[i] = p;
							i++;
						}
						GalleryLauncher.showInActivity(context, array);
					}
				}
			});
			nameView.setText(BizCardProxy.getName(card));

			if (card.getProfile() != null && card.getProfile().getJob() != null) {
				String orgStr = card.getProfile().getJob().getOrganization();
				String jobTitle = card.getProfile().getJob().getTitle();
				String department = card.getProfile().getJob().getDepartment();

				// Empty strings count as missing, so "" for a department gives the same result as
				// null.
				orgStr = (orgStr != null && orgStr.isEmpty()) ? null : orgStr;
				jobTitle = (jobTitle != null && jobTitle.isEmpty()) ? null : jobTitle;
				department = (department != null && department.isEmpty()) ? null : department;
				// With title "Engineer" and department "Sales" the line reads "Engineer | Sales";
				// with only one of them it shows that one, and with neither the view is hidden.
				if (department != null && jobTitle != null) {
					 jobTitleView.setText(jobTitle + " | " + department);
				}else {
				if (department != null && jobTitle == null) {
					jobTitleView.setText(department);
				}else {
				if (department == null && jobTitle != null) {
					jobTitleView.setText(jobTitle);
				}else {
				jobTitleView.setVisibility(View.GONE);
				}
				}
				}
				// The organization view is hidden when the value is empty or missing, but only
				// when a job object exists; otherwise both views keep their layout defaults.
				if (orgStr != null) {
					organizationView.setText(orgStr);
				}else {
					organizationView.setVisibility(View.GONE);
				}
				
			}

			// The flag shows only when the card has a non-empty context id.
			if (card.getContextId() == null || card.getContextId().isEmpty()) {
			flagView.setVisibility(View.GONE);
			}else {
				flagView.setVisibility(View.VISIBLE);
			}
		}
	}

	
}
