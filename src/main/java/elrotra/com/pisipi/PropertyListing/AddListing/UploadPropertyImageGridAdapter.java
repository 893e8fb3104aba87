/*
 * Backs a photo grid for a property listing, showing the images not marked deleted and, while
 * fewer than MAX_PHOTO_NUMBER are shown, one extra blank cell for adding a photo. It keeps two
 * lists: the full list as passed in, including deleted images, and a filtered list of the visible
 * ones. The constructor and setImages rebuild the filtered list. getView binds each cell to it. A
 * tap on a photo is mapped back to that image's index in the full list before
 * AddPropertyImageListener is told. A tap on the blank cell calls addPhotoTapped.
 */
package elrotra.com.pisipi.PropertyListing.AddListing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import elrotra.com.pisipi.Models.Image;
import elrotra.com.pisipi.R;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadPropertyImageGridAdapter extends BaseAdapter {
    private static final int CAMERA_REQ = 1;
    /**
     * Cap on visible photos; once this many are shown, the add cell is no longer counted or drawn.
     */
    public static final int MAX_PHOTO_NUMBER = 5;

    private Context mContext;
    LayoutInflater inflater;
    AddPropertyImageListener mListener;
    /**
     * Full list, deleted images included; indexes passed to photoTapped refer to positions in this
     * list.
     */
    List<Image> propertyImages = new ArrayList<>();
    /**
     * Visible images only; grid positions below its size index into this list.
     */
    List<Image> propertyImagesNotDeleted= new ArrayList<>();

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to it show up in
     * the full list used for tap lookups.
     */
    public UploadPropertyImageGridAdapter(Context c, List<Image> images, AddPropertyImageListener listener) {
        this.mContext=c;
        this.inflater =LayoutInflater.from(mContext);
        propertyImages = images;
        for(Image image:propertyImages){
            if(!image.getIsDeleted()) {
                propertyImagesNotDeleted.add(image);
            }
        }

        mListener = listener;
    }

    @Override
    public int getCount() {
        // Example: 3 visible images give 4 cells, the last being the add cell; 5 visible images
        // give exactly 5 cells with no add cell.
        if(propertyImagesNotDeleted.size() == MAX_PHOTO_NUMBER)
            return MAX_PHOTO_NUMBER;
        else
            return propertyImagesNotDeleted.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers must read images through the lists, not through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the full list and refilters it, then tells the grid to redraw every cell with the
     * new contents.
     */
    public void setImages(List<Image> images) {
        propertyImages = images;
        propertyImagesNotDeleted.clear();
        for(Image image:propertyImages){
            if(!image.getIsDeleted()) {
                propertyImagesNotDeleted.add(image);
            }
        }
        notifyDataSetInvalidated();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View itemView;
        // A fresh view is inflated for every position and convertView is not reused.
        itemView = inflater.inflate(R.layout.grid_upload_image, parent, false);
        ImageView imageView = (ImageView)itemView.findViewById(R.id.imageview_upload_image);

        // The add cell is the position just past the visible images, such as position 3 with 3
        // images. At the cap, position 5 does not exist, so the second test guards that case.
        if(position==propertyImagesNotDeleted.size() && position!= MAX_PHOTO_NUMBER)
        {
            imageView.setVisibility(View.INVISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null)
                        mListener.addPhotoTapped();
                }
            });
        }
        else {
            imageView.setVisibility(View.VISIBLE);
            // A local path takes priority over the URL. If no file exists at that path, the same
            // string is handed to Picasso as a URI string instead.
            if(propertyImagesNotDeleted.get(position).getFilePathString() != null){
                File imageFile = new File(propertyImagesNotDeleted.get(position).getFilePathString());
                if(imageFile.exists()) {
                    Picasso.with(mContext).load(imageFile).into(imageView);
                }
                else {
                    Picasso.with(mContext).load(propertyImagesNotDeleted.get(position).getFilePathString()).into(imageView);
                }
                // Removes the cached bitmap for this file so a photo later replaced at the same
                // path is reloaded rather than shown stale.
                Picasso.with(mContext).invalidate(imageFile);

            }
            else {
                Picasso.with(mContext).load(propertyImagesNotDeleted.get(position).getURLString()).into(imageView);
                Picasso.with(mContext).invalidate(propertyImagesNotDeleted.get(position).getURLString());
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {

                        // Searches the full list for the image whose file path matches the tapped
                        // one to find its full-list index. Example: full list [A deleted, B, C]
                        // and visible [B, C]; tapping C at position 1 reports index 2.
                        for (int i = 0; i < propertyImages.size(); i++) {
                            Image image = propertyImages.get(i);
                            // An image with only a URL gets that URL copied into its file path,
                            // which changes the shared Image object so the equals test below can
                            // match on it.
                            if(propertyImagesNotDeleted.get(position).getFilePathString() == null){
                                propertyImagesNotDeleted.get(position).setFilePathString(propertyImagesNotDeleted.get(position).getURLString());
                            }
                            if (propertyImagesNotDeleted.get(position).getFilePathString().equals(image.getFilePathString())) {
                                if (propertyImagesNotDeleted.get(position).getFilePathString() != null) {
                                    mListener.photoTapped(new File(propertyImagesNotDeleted.get(position).getFilePathString()), i);
                                } else {
                                    mListener.photoTapped(new File(propertyImagesNotDeleted.get(position).getURLString()), i);

                                }
                                return;
                            }
                        }
                    }
                }
            });
        }
        return itemView;
    }

    /**
     * Callback for the host screen: photoTapped receives the image as a File plus its full-list
     * index, and addPhotoTapped fires from the blank add cell.
     */
    public interface AddPropertyImageListener{
        void photoTapped(File imageFile, int fileIndex);
        void addPhotoTapped();
    }
}
