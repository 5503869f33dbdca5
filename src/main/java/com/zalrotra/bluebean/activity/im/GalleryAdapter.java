/*
 * Backs a grid of device images, each with a selection flag, and can put a camera tile at position
 * 0 ahead of them. The hosting screen fills the grid through addAll, toggles picks through
 * changeSelection with the clicked cell view, and reads the picks back through getSelected. When
 * showCamera is true, each adapter position is one past its index in items, and getItem, getItemId
 * and getView all subtract that one.
 */
package com.zalrotra.bluebean.activity.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.entity.im.CustomGallery;
import com.zalrotra.bluebean.utils.DensityUtils;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    public boolean showCamera = false;
    private LayoutInflater inflater;
    private ArrayList<CustomGallery> items = new ArrayList<>();
    private Context context;
    /**
     * Upper bound on picked items, enforced only by changeSelection; selectAll does not consult
     * it.
     */
    private int limit = 9;

    public class GalleryViewHolder {

        ImageView image;
        ImageView selectedMark;
    }

    public GalleryAdapter(Context c, boolean havePhoto, int limit) {
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = c;
        // Clamped to at least 1, so a limit of 0 or -3 becomes 1.
        this.limit = Math.max(limit, 1);
        showCamera = havePhoto;
    }

    public GalleryAdapter(Context c, boolean havePhoto) {
        this(c, havePhoto, 9);
    }

    @Override
    public int getCount() {
        // The extra slot is the camera tile; with 5 images and showCamera set, the grid shows 6
        // cells.
        return showCamera ? items.size() + 1 : items.size();
    }

    @Override
    public CustomGallery getItem(int position) {
        // With showCamera set, position 0 is the camera tile and has no item, so callers must not
        // ask for it.
        return showCamera ? items.get(position - 1) : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Yields -1 for the camera tile.
        return showCamera ? position - 1 : position;
    }

    public void selectAll(boolean selection) {

        for (int i = 0; i < items.size(); i++) {
            items.get(i).isSeleted = selection;
        }
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        // Starts true, so an empty list reports all selected.
        boolean isAllSelected = true;

        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSeleted) {
                isAllSelected = false;
                break;
            }
        }

        return isAllSelected;
    }

    public boolean isAnySelected() {
        // Starts false, so an empty list reports none selected.
        boolean isAnySelected = false;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSeleted) {
                isAnySelected = true;
                break;
            }
        }

        return isAnySelected;
    }

    /**
     * Builds a fresh list in grid order on each call; changeSelection calls it to count picks, so
     * each toggle scans every item.
     */
    public ArrayList<CustomGallery> getSelected() {
        ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSeleted) {
                dataT.add(items.get(i));
            }
        }

        return dataT;
    }

    public void addAll(ArrayList<CustomGallery> files) {

        try {
            // The old items are cleared first, so if files is null the addAll below throws, the
            // exception is caught and the grid ends up empty.
            this.items.clear();
            this.items.addAll(files);

        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }

    /**
     * position indexes items directly, already shifted past any camera tile, and v must be a cell
     * built by getView so that its tag holds the holder. A picked item is always unpicked; an
     * unpicked one is marked only while fewer than limit are picked, e.g. with limit 9 and 9
     * picked, the tap leaves it unpicked.
     */
    public void changeSelection(View v, int position) {

        if (items.get(position).isSeleted) {
            items.get(position).isSeleted = false;
        } else {
            if (getSelected().size() < limit) {
                items.get(position).isSeleted = true;
            }
        }

        ((GalleryViewHolder) v.getTag()).selectedMark.setSelected(items.get(position).isSeleted);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gallery_item, null);
            holder = new GalleryViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.imgQueue);
            holder.selectedMark = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
            // The mark is visible by default; the camera branch hides it and image cells show it
            // again, because cells are recycled between the two kinds.
            holder.selectedMark.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }

        if (showCamera) {
            if (position == 0) {
                try {
                    // Cancels any load still pending for this recycled view, so that a finished
                    // image request cannot overwrite the camera icon.
                    Picasso.with(context).cancelRequest(holder.image);
                    holder.image.setImageResource(R.drawable.gray_white_ic_camera);
                    holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.image.setPadding(DensityUtils.dip2px(context, 8.0F), DensityUtils.dip2px(context, 8.0F),
                            DensityUtils.dip2px(context, 8.0F), DensityUtils.dip2px(context, 8.0F));
                    holder.selectedMark.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return convertView;
            } else {
                // Undoes the camera tile's styling, in case this recycled cell last showed it.
                holder.selectedMark.setVisibility(View.VISIBLE);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.image.setPadding(0, 0, 0, 0);
                position = position - 1;
            }
        }

        try {
            String path = items.get(position).sdcardPath;
            if (path.startsWith("/storage") || path.startsWith("/mnt")) {
                path = "file://" + path;
            }
            Picasso.with(context).load(path)
                    .placeholder(R.drawable.create_pic)
                    .centerCrop()
                    .resize(100, 100).into(holder.image);
            holder.selectedMark.setSelected(items.get(position).isSeleted);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

}
