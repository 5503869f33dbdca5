/*
 * Shows one profile photo thumbnail and reacts to taps on it. newInstance stores its inputs as
 * arguments, and onCreateView reads them back. It sets a background drawable chosen by
 * ResourceUtils from the uid (or from the photo id when uid is null), then loads the thumbnail
 * with Picasso as a 300x300 center crop over a placeholder. A tap opens the gallery on that
 * thumbnail URL or, when there is no usable URL, opens EditCardActivity for the user's own card.
 */
package com.zalrotra.bluebean.activity.Contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.EditCardActivity;
import com.zalrotra.bluebean.entity.ProfilePhoto;
import com.zalrotra.bluebean.fragments.BaseFragment;
import com.zalrotra.bluebean.fragments.RoundedImageView;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.widget.gallery.GalleryLauncher;

public class ProfilePhotoFragment extends BaseFragment {

    private int position;
    private ProfilePhoto photo;
    private boolean isSelf;
    private boolean isSuper;
    private String uid;


    /**
     * The Bundle keys written here must match those read in onCreateView; the framework keeps
     * arguments when the fragment is recreated.
     */
    public static ProfilePhotoFragment newInstance(boolean issuper, ProfilePhoto mPhoto, int position, boolean isself, String uid) {
        ProfilePhotoFragment fragment = new ProfilePhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("user", isself);
        bundle.putSerializable("photokey", mPhoto);
        bundle.putBoolean("super", issuper);
        bundle.putString("uid", uid);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.superrich_photoitem, null);
        try {
            // A missing or wrongly typed "photokey" is caught and leaves photo null, which the
            // rest of the method handles.
            photo = (ProfilePhoto) getArguments().getSerializable("photokey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Missing flags default to false, and a missing position defaults to 0.
        isSelf = getArguments().getBoolean("user", false);
        position = getArguments().getInt("position", 0);
        isSuper = getArguments().getBoolean("super", false);
        uid = getArguments().getString("uid");
        final RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.the_super_icon);

        String picastrForLis = null;
        // With a null photo, giveBestUrlForThum throws here, so picastrForLis stays null and the
        // background call is skipped; the catch keeps the view usable.
        try {
            picastrForLis = photo.giveBestUrlForThum();
            imageView.setBackgroundResource(ResourceUtils.resourceId(uid == null ? photo.getPhotoId() : uid));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (photo != null) {

            if (isSuper) {
                Picasso.with(getActivity()).load(ImageFileUtils.getValidPicassoStr(picastrForLis))
                        .placeholder(R.drawable.create_avatar_trans)
                        .centerCrop()
                        .resize(300, 300)
                        .into(imageView);
            } else {
                Picasso.with(getActivity()).load(ImageFileUtils.getValidPicassoStr(picastrForLis))
                        .placeholder(R.drawable.create_avatar_trans)
                        .centerCrop()
                        .resize(300, 300)
                        .into(imageView);
            }
        } else {
            // Without a photo, the background falls back to the "1" resource key.
            imageView.setBackgroundResource(ResourceUtils.resourceId("1"));
            Picasso.with(getActivity()).load(ImageFileUtils.getValidPicassoStr(picastrForLis))
                    .placeholder(R.drawable.create_avatar_trans)
                    .centerCrop()
                    .resize(300, 300)
                    .into(imageView);
        }
        // picastrForLis is assigned twice, so the anonymous listener needs a final copy to capture
        // it.
        final String picastrForLis2 = picastrForLis;
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clicks after the fragment is detached are ignored, since getActivity() would
                // then return null.
                if (isAdded()) {
                    // A null, empty or "noPicassaUrl" value counts as having no image.
                    if (picastrForLis2 == null || picastrForLis2.isEmpty() || picastrForLis2.equals("noPicassaUrl")) {
                        openEditCardActivity();
                    } else {
                        GalleryLauncher.showInActivity(getActivity(), new String[]{picastrForLis2});
                    }
                }
            }
        });
        return view;
    }

    /**
     * Only the user's own card is editable; for anyone else the tap does nothing. The card
     * position goes in as "CARD_POSITION" and this class name as "fromactivity", with the text
     * "null" as fallback.
     */
    private void openEditCardActivity() {
        if (isAdded()
                && isSelf) {
            Bundle bundle = new Bundle();
            bundle.putInt("CARD_POSITION", position);

            Intent intent = new Intent(getActivity(),
                    EditCardActivity.class);
            try {

                intent.putExtra("fromactivity",
                        getClass().getName());
            } catch (Exception e) {
                intent.putExtra("fromactivity", "null");
            }

            intent.putExtras(bundle);
            startActivity(intent);

            // Uses push_left_out for the screen being left, unlike the push_stay used by
            // ContactLauncher.
            getActivity().overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }

    }


}
