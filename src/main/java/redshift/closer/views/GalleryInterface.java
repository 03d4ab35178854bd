package redshift.closer.views;

import redshift.closer.fragments.VisualGalleryFragment;

/**
 * Host of the article pictures: told when a picture is tapped. It is the same callback as
 * {@link VisualGalleryFragment.OnGalleryListener}, so a host implementing it serves both the tablet
 * picture fragments and the gallery pager.
 */
public interface GalleryInterface extends VisualGalleryFragment.OnGalleryListener {

    void onPictureClicked();
}
