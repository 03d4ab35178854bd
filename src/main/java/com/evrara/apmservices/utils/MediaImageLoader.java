/*
 * Renders reward barcodes and loads burn and gift media into image views, with a placeholder view
 * while loading and an error view once three download attempts have failed. The loading flag and
 * attempt counter are stored on the burn or gift itself, so repeated calls for the same item share
 * them and only one request runs at a time. Retries and view updates are posted to the core
 * handler. In list mode, meaning a non-null parent and a position other than -1, the target views
 * are looked up again in the child currently showing that position, instead of reusing the views
 * from the first call.
 */
package com.evrara.apmservices.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.model.APMBurn;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServicesCore;
import com.evrara.apmservices.sdk.image.APMGetImageListener;
import com.evrara.apmservices.sdk.image.APMServicesImage;
import com.evrara.apmservices.zxing.BarcodeBitmapEncoder;
import com.evrara.apmservices.zxing.BarcodeFormat;
import com.evrara.apmservices.zxing.WriterException;

public class MediaImageLoader {

    /**
     * Encodes the text as a CODE_128 barcode of the given size. Returns null when the text is null
     * or the encoder throws WriterException.
     */
    public static Bitmap createBarcode(String rewardBarcode, int width, int height) {
        Bitmap bitmap = null;

        if (rewardBarcode != null) {
            try {
                bitmap = BarcodeBitmapEncoder.encodeBitmap(
                        rewardBarcode,
                        BarcodeFormat.CODE_128, width, height);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Show the burn media in imageView, downloading it (at most 3 attempts) when missing.
     * When parent and position are given, the currently visible row is updated instead.
     */
    public static void loadBurnImage(final APMBurn burn,
                                     final ImageView imageView,
                                     final int imageViewId,
                                     final int cornerImageRadius,
                                     final View imageHolder,
                                     final int imageHolderId,
                                     final View imageError,
                                     final int imageErrorId,
                                     final AdapterView parent,
                                     final int position) {
        // Set before the null check, so a reused view never keeps an earlier item's image; a null
        // bitmap clears it.
        imageView.setImageBitmap(burn.getBitmapMedia());
        if (burn.getBitmapMedia() == null) {

            // The counter rises once per request. Starting from zero, requests one to three raise
            // it to 3, and the call made after the third failure takes the else branch and shows
            // the error view.
            if (burn.getCountImageMediaLoad() < 3) {
                // The placeholder stays up for the whole download; the return below skips the
                // final hide until a result comes back.
                APMAnimationsUtils.animateShowWithAlpha(imageHolder, false, 500L, null);
                if (imageError != null) {
                    imageError.setVisibility(View.INVISIBLE);
                }

                // A second call for the same burn while a request is in flight only logs a message
                // and leaves the placeholder visible.
                if (!burn.isImageMediaLoading()) {
                    burn.setIsImageMediaLoading(true);
                    // Counted before the request starts, so a failure is already counted when the
                    // retry checks the limit.
                    burn.setCountImageMediaLoad(burn.getCountImageMediaLoad() + 1);

                    APMServicesImage.getImage(burn.getMedia(), new APMGetImageListener() {

                        @Override
                        public void failure(APMException exception) {
                            // Cleared first so the retry posted below may start a new request.
                            burn.setIsImageMediaLoading(false);
                            if (parent != null && position != -1) {
                                // The row may now show different views, so they are resolved again
                                // by id. If no child is visible for this position, no retry is
                                // posted and the counter stays unchanged until the method is
                                // called again.
                                View view = ApmUtils.getVisibleChild(parent, position);
                                if (view != null) {
                                    final ImageView imageView = (ImageView) view
                                            .findViewById(imageViewId);
                                    final View imageHolder = view.findViewById(imageHolderId);
                                    final View imageError = view.findViewById(imageErrorId);

                                    APMServicesCore.getInstance().handler
                                            .post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // Re-entering runs the attempt check again; after
                                                    // the third failed request this call shows the error
                                                    // view instead.
                                                    MediaImageLoader.loadBurnImage(burn,
                                                            imageView,
                                                            imageViewId, cornerImageRadius,
                                                            imageHolder, imageHolderId,
                                                            imageError, imageErrorId, parent,
                                                            position);
                                                }
                                            });
                                }
                            } else {
                                APMServicesCore.getInstance().handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        MediaImageLoader.loadBurnImage(burn,
                                                imageView, imageViewId,
                                                cornerImageRadius, imageHolder,
                                                imageHolderId, imageError,
                                                imageErrorId, parent, position);
                                    }
                                });
                            }
                        }

                        @Override
                        public void getImageSuccess(byte[] bytes) {

                            // Cleared before decoding, so a later call can start another request
                            // if decoding yields no bitmap.
                            burn.setIsImageMediaLoading(false);
                            try {
                                burn.setImageMedia(bytes);
                                burn.setBitmapMedia(BitmapFactory
                                        .decodeByteArray(
                                                burn.getImageMedia(),
                                                0,
                                                burn.getImageMedia().length));
                                // BitmapFactory returns null for bytes it cannot decode. The raw
                                // bytes are dropped then, so the burn never keeps data without a
                                // bitmap.
                                if (burn.getBitmapMedia() == null) {
                                    burn.setImageMedia(null);
                                }

                                if (burn.getBitmapMedia() != null) {
                                    // The rounded copy replaces the decoded bitmap, so the radius
                                    // of the first successful load applies to every later call for
                                    // this burn.
                                    burn.setBitmapMedia(ApmUtils.roundCorners(
                                            cornerImageRadius, burn.getBitmapMedia()));
                                }
                            } catch (Exception e) {
                                // Exceptions while storing or decoding are only printed; the
                                // branches below then use whatever bitmap the burn holds.
                                e.printStackTrace();
                            }

                            // In list mode a missing bitmap skips both branches: no view changes
                            // and the placeholder stays until the next call for this burn.
                            if (parent != null && position != -1
                                    && burn.getBitmapMedia() != null) {

                                View view = ApmUtils.getVisibleChild(parent, position);
                                if (view != null) {
                                    final ImageView imageView = (ImageView) view
                                            .findViewById(imageViewId);
                                    final View imageHolder = view.findViewById(imageHolderId);

                                    // If the row is off-screen or has no view with this id,
                                    // nothing is posted; the next call for this burn sets the
                                    // stored bitmap at the top of the method.
                                    if (imageView != null) {
                                        APMServicesCore.getInstance().handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                // Hidden first so that animateScaleFade brings the
                                                // new image in while the placeholder fades out.
                                                imageView.setVisibility(View.INVISIBLE);
                                                imageView
                                                        .setImageBitmap(burn.getBitmapMedia());
                                                APMAnimationsUtils.animateScaleFade(imageView,
                                                        500L);
                                                APMAnimationsUtils.animateHideWithAlpha(imageHolder, false, 500L, null);
                                            }
                                        });
                                    }
                                }
                            } else if (parent == null || position == -1) {
                                // Outside list mode this is also reached when decoding gave no
                                // bitmap. The original views are then updated without a retry.
                                APMServicesCore.getInstance().handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        imageView.setVisibility(View.INVISIBLE);
                                        imageView.setImageBitmap(burn.getBitmapMedia());
                                        APMAnimationsUtils.animateScaleFade(imageView, 500L);
                                        APMAnimationsUtils.animateHideWithAlpha(imageHolder, false, 500L, null);
                                    }
                                });
                            }
                        }
                    });

                } else {
                    ApmUtils.logDebug("Image is currently in loading...");
                }
                return;
            } else {
                // All three attempts are used up, so the error view is shown and the placeholder
                // is hidden below.
                ApmUtils.logDebug("Impossible to retrieve image...");
                APMAnimationsUtils.animateShowWithAlpha(imageError, true, 500L, null);
            }

        }
        // Reached only when a bitmap is already present or the attempt limit has been hit; in both
        // cases the placeholder is removed.
        APMAnimationsUtils.animateHideWithAlpha(imageHolder, false, 500L, null);
    }

    /**
     * Show the gift media in imageView, downloading it (at most 3 attempts) when missing.
     * When parent and position are given, the currently visible row is updated instead.
     */
    public static void loadGiftImage(final APMGift gift,
                                     final ImageView imageView,
                                     final int imageViewId,
                                     final int cornerImageRadius,
                                     final View imageHolder,
                                     final int imageHolderId,
                                     final View imageError,
                                     final int imageErrorId,
                                     final AdapterView parent,
                                     final int position) {
        // Same flow as loadBurnImage, with the state kept on the gift. Setting the bitmap first
        // clears any image left on a recycled view.
        imageView.setImageBitmap(gift.getBitmapMedia());
        if (gift.getBitmapMedia() == null) {

            // With the counter at 0, 1 or 2 another request is allowed; at 3 the error view is
            // shown.
            if (gift.getCountImageMediaLoad() < 3) {
                APMAnimationsUtils.animateShowWithAlpha(imageHolder, false, 500L, null);
                if (imageError != null) {
                    imageError.setVisibility(View.INVISIBLE);
                }

                // Guards against starting a second request while one is in flight for this gift,
                // for example when the same row is bound twice.
                if (!gift.isImageMediaLoading()) {
                    gift.setIsImageMediaLoading(true);
                    // Incremented before the request, so three failed requests push the counter to
                    // 3.
                    gift.setCountImageMediaLoad(gift.getCountImageMediaLoad() + 1);

                    APMServicesImage.getImage(gift.getMedia(), new APMGetImageListener() {

                        @Override
                        public void failure(APMException exception) {
                            // Reset first so that the posted retry is not stopped by the in-flight
                            // guard.
                            gift.setIsImageMediaLoading(false);
                            if (parent != null && position != -1) {
                                // The views are found again in the child now showing this
                                // position. If none is visible, the retry is skipped and the next
                                // call starts a fresh attempt.
                                View view = ApmUtils.getVisibleChild(parent, position);
                                if (view != null) {
                                    final ImageView imageView = (ImageView) view
                                            .findViewById(imageViewId);
                                    final View imageHolder = view.findViewById(imageHolderId);
                                    final View imageError = view.findViewById(imageErrorId);

                                    APMServicesCore.getInstance().handler
                                            .post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // The recursive call either starts the next request
                                                    // or, once three have failed, shows the error view
                                                    // and hides the placeholder.
                                                    MediaImageLoader.loadGiftImage(gift,
                                                            imageView,
                                                            imageViewId, cornerImageRadius,
                                                            imageHolder, imageHolderId,
                                                            imageError, imageErrorId, parent,
                                                            position);
                                                }
                                            });
                                }
                            } else {
                                APMServicesCore.getInstance().handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        MediaImageLoader.loadGiftImage(gift,
                                                imageView, imageViewId,
                                                cornerImageRadius, imageHolder,
                                                imageHolderId, imageError,
                                                imageErrorId, parent, position);
                                    }
                                });
                            }
                        }

                        @Override
                        public void getImageSuccess(byte[] bytes) {

                            // The flag is released before decoding, so a later call is not blocked
                            // even if decoding fails.
                            gift.setIsImageMediaLoading(false);
                            try {
                                gift.setImageMedia(bytes);
                                gift.setBitmapMedia(BitmapFactory
                                        .decodeByteArray(
                                                gift.getImageMedia(),
                                                0,
                                                gift.getImageMedia().length));
                                // Undecodable bytes give a null bitmap, and the raw bytes are then
                                // discarded as well.
                                if (gift.getBitmapMedia() == null) {
                                    gift.setImageMedia(null);
                                }

                                if (gift.getBitmapMedia() != null) {
                                    // Corners are rounded once here, and the rounded bitmap is
                                    // what every later call displays.
                                    gift.setBitmapMedia(ApmUtils.roundCorners(
                                            cornerImageRadius, gift.getBitmapMedia()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A null bitmap in list mode matches neither branch, so the
                            // placeholder stays visible until the method runs again for this gift.
                            if (parent != null && position != -1
                                    && gift.getBitmapMedia() != null) {

                                View view = ApmUtils.getVisibleChild(parent, position);
                                if (view != null) {
                                    final ImageView imageView = (ImageView) view
                                            .findViewById(imageViewId);
                                    final View imageHolder = view.findViewById(imageHolderId);

                                    // With no matching view in the visible row, nothing is posted;
                                    // the stored bitmap is applied at the start of the next call.
                                    if (imageView != null) {
                                        APMServicesCore.getInstance().handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                // Made invisible so that the scale-and-fade
                                                // animation shows the image appearing while the
                                                // placeholder fades out.
                                                imageView.setVisibility(View.INVISIBLE);
                                                imageView
                                                        .setImageBitmap(gift.getBitmapMedia());
                                                APMAnimationsUtils.animateScaleFade(imageView,
                                                        500L);
                                                APMAnimationsUtils.animateHideWithAlpha(imageHolder, false, 500L, null);
                                            }
                                        });
                                    }
                                }
                            } else if (parent == null || position == -1) {
                                // Outside list mode this is also reached when decoding gave no
                                // bitmap. The original views are then updated without a retry.
                                APMServicesCore.getInstance().handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        imageView.setVisibility(View.INVISIBLE);
                                        imageView.setImageBitmap(gift.getBitmapMedia());
                                        APMAnimationsUtils.animateScaleFade(imageView, 500L);
                                        APMAnimationsUtils.animateHideWithAlpha(imageHolder, false, 500L, null);
                                    }
                                });
                            }
                        }
                    });

                } else {
                    ApmUtils.logDebug("Image is currently in loading...");
                }
                return;
            } else {
                // Three failed requests: the error view is animated in, then the placeholder is
                // hidden.
                ApmUtils.logDebug("Impossible to retrieve image...");
                APMAnimationsUtils.animateShowWithAlpha(imageError, true, 500L, null);
            }

        }
        // Runs when a bitmap was already stored or the attempts are exhausted, never while a
        // request is pending.
        APMAnimationsUtils.animateHideWithAlpha(imageHolder, false, 500L, null);
    }
}
